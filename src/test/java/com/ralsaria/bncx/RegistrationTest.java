/*
 * Drives the driver registration screen, opened from login, against the test server. It fills the
 * form, picks a company from a popup, requests the verification code and enters the one the server
 * issued, and attaches three licence images: one from the camera, two from the picker. It then
 * checks the record and files the server kept. Other tests cover phone-number validation and a
 * city with no companies. Setup waits for the company list, so every test starts from the default
 * province-city and first company.
 */
package com.ralsaria.bncx;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.ralsaria.bncx.activity.LoginActivity;
import com.ralsaria.bncx.activity.RegistForAppActivity;
import com.ralsaria.bncx.utils.choosecity.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegistrationTest extends AppTestBase {
    private RegistForAppActivity reg;

    @Before
    public void openRegistration() {
        // Reports external storage mounted before the screen opens, since the photo steps write
        // files under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LoginActivity login = startToLogin();
        login.findViewById(R.id.act_login_regist).performClick();
        reg = opened(RegistForAppActivity.class);
        // The company label changes only after the server's company list arrives, so tests never
        // click before the list exists.
        waitFor("companies", () -> "东营城区出租车公司".equals(text(reg, R.id.select_company_tv)));
        assertEquals("山东省-东营市", text(reg, R.id.select_address_tv));
    }

    @Test
    public void registrationSendsTheFormCompanyAndLicencesToTheServer() throws Exception {
        reg.findViewById(R.id.select_company_tv).performClick();
        ListView companies = latestPopup().getContentView().findViewById(R.id.change_company_lv);
        // Position 1 is the second company; it shows up as company_id "2" in the stored record.
        companies.performItemClick(null, 1, 1);
        assertEquals("东营城区顺达车队", text(reg, R.id.select_company_tv));
        type(R.id.regist_username_et, "driver9");
        type(R.id.regist_userpwd_et, "pass99");
        type(R.id.regist_car_name_et, "捷达");
        type(R.id.regist_carno_et, "鲁E10009");
        type(R.id.regist_phone_et, "13800000009");
        reg.findViewById(R.id.act_regist_getcode).performClick();
        // The countdown at 59 shows the request was accepted; the phone field is locked while it
        // runs, so the number cannot change after the code is sent.
        waitFor("countdown", () -> text(reg, R.id.act_regist_getcode).equals("重新获取(59)"));
        assertFalse(reg.findViewById(R.id.regist_phone_et).isEnabled());
        // Uses the code the server generated for this number rather than a fixed value.
        type(R.id.regist_code_et, server.checkCode("13800000009"));

        ImageView xsz = reg.findViewById(R.id.act_regist_img_xsz);
        xsz.performClick();
        latestPopup().getContentView().findViewById(R.id.takePhotoBtn).performClick();
        // The app started the camera for a result; the test writes a 32x32 image to its
        // EXTRA_OUTPUT path and returns RESULT_OK, as the camera app would.
        ShadowActivity.IntentForResult camera = shadowOf(reg).getNextStartedActivityForResult();
        Uri target = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(target.getPath()), 32, 32);
        shadowOf(reg).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The image view's tag becomes non-null once its upload finishes, which is the signal
        // waited on here and in pick.
        waitFor("xsz upload", () -> xsz.getTag() != null);
        pick(R.id.act_regist_img_jsz);
        pick(R.id.act_regist_img_cyzgz);

        reg.findViewById(R.id.regist_btn).performClick();
        assertEquals("注册成功，请等待审核", dialogMessage());
        List<JsonObject> kept = server.records("regist");
        // Records accumulate across tests, so the last one is this registration's.
        JsonObject r = kept.get(kept.size() - 1);
        assertEquals("driver9", r.get("account").getAsString());
        assertEquals("鲁E10009", r.get("car_license_no").getAsString());
        assertEquals("2", r.get("company_id").getAsString());
        for (String licence : new String[]{"xsz", "jsz", "cyzgz"}) {
            // Strips brackets and quotes, so a value of ["a.png"] and a bare a.png both give
            // a.png; each named file must exist in the upload directory.
            String name = r.get(licence).getAsString().replaceAll("[\\[\\]\"]", "");
            assertTrue(licence, Files.isRegularFile(server.uploadDir().resolve(name)));
        }
    }

    @Test
    public void codeNeedsAnElevenDigitPhoneNumber() {
        // Seven digits, short of the eleven required.
        type(R.id.regist_phone_et, "1380000");
        reg.findViewById(R.id.act_regist_getcode).performClick();
        assertEquals(reg.getString(R.string.RegistForAppActivity_qingshuruyouxiaoshoujihao), ShadowToast.getTextOfLatestToast());
        // No code stored for the number shows the request never reached the server.
        assertNull(server.checkCode("1380000"));
    }

    @Test
    public void cityWithoutCompaniesOffersNone() {
        reg.findViewById(R.id.select_address_tv).performClick();
        PopupWindow cities = latestPopup();
        ((WheelView) cities.getContentView().findViewById(R.id.wv_address_city)).setCurrentItem(1);
        cities.getContentView().findViewById(R.id.btn_myinfo_sure).performClick();
        assertEquals("山东省-济南市", text(reg, R.id.select_address_tv));
        assertEquals(reg.getString(R.string.RegistForAppActivity_gaidiquzanwugongsi), text(reg, R.id.select_company_tv));
        reg.findViewById(R.id.select_company_tv).performClick();
        // Tapping the company label opened no popup, so the latest popup is still the city picker.
        assertSame(cities, latestPopup()); // no company picker
    }

    private void pick(int imageId) throws Exception {
        ImageView image = reg.findViewById(imageId);
        // The view id in the file name keeps the two licences in distinct files.
        pick(reg, imageId, picture("licence" + imageId + ".png", 32, 32));
        waitFor("upload", () -> image.getTag() != null);
    }

    private PopupWindow latestPopup() {
        // Robolectric records popups on the application's shadow.
        return shadowOf(app).getLatestPopupWindow();
    }

    private void type(int id, String text) {
        ((EditText) reg.findViewById(id)).setText(text);
    }
}
