/*
 * Tests the settings screen and the password change, each reached by logging in as driver1 and
 * tapping a main-screen button. Settings choices take effect only when the confirmation is
 * answered positively. Saving writes the CustomApp statics and the SPUtils values, posts the
 * work_status event and closes the screen. Cancelling leaves the statics and the stored values as
 * they were. The password tests change driver1's password on the server and put it back
 * afterwards, because other tests log in with it.
 */
package com.ralsaria.bncx;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.ralsaria.bncx.activity.ChangePwdActivity;
import com.ralsaria.bncx.activity.ListenOrderActivity;
import com.ralsaria.bncx.activity.SettingActivity;
import com.ralsaria.bncx.utils.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen and the change of password, both opened from the main screen. */
public class SettingsTest extends AppTestBase {

    private SettingActivity openSettings() {
        ListenOrderActivity main = loginAsDriver1();
        tap(main, R.id.act_listen_setting_btn);
        return opened(SettingActivity.class);
    }

    private static void select(SettingActivity s, int spinner, int position) {
        ((Spinner) s.findViewById(spinner)).setSelection(position);
        // setSelection only queues the spinner's selection callback; idling the main looper runs
        // it before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps save and answers the confirmation. */
    private static void save(SettingActivity s, int answer) {
        tap(s, R.id.act_setting_save_btn);
        // The latest dialog is the confirmation that the save tap just opened.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(s.getString(R.string.quedingbaocunma), text(confirm.findViewById(R.id.title)));
        // answer is the positive or the negtive button id; either one must close the dialog.
        confirm.findViewById(answer).performClick();
        assertFalse(confirm.isShowing());
    }

    @Test
    public void settingsSaveStoresChoicesAndSetsTheFlags() {
        // Server config value for the order-distance calculation type.
        config("dclient_order_distance_calc_type", "1"); // shows the route rows
        SettingActivity s = openSettings();
        // Registers this test so the event posted on save is recorded in events.
        EventBus.getDefault().register(this);
        assertEquals(View.VISIBLE, s.findViewById(R.id.routeLinearLayout).getVisibility());
        tap(s, R.id.act_setting_order_type_yy);
        tap(s, R.id.act_setting_order_call_on);
        tap(s, R.id.short_button);
        tap(s, R.id.work_true);
        tap(s, R.id.route_walk);
        select(s, R.id.spinner, 2);  // "9" s
        select(s, R.id.spinner2, 2); // "10" s
        save(s, R.id.positive);

        assertTrue(CustomApp.IS_ORDER_CALL && !CustomApp.IS_GRAB_BUTTON_LONG && CustomApp.IS_WORK_STATUS && CustomApp.ROUTE_PLAN);
        // Spinner seconds are applied in milliseconds: 9 s gives 9000.
        assertEquals(9000, CustomApp.DELAY_TIME);
        assertEquals(10000, CustomApp.DELETE_TIME);
        assertTrue(SPUtils.getBoolean("OrderCall", false) && SPUtils.getBoolean("WorkStatus", false)
                && SPUtils.getBoolean("RoutePlan", false) && !SPUtils.getBoolean("GrabButtonLong", true));
        // Stored under a key spelled like the static it mirrors.
        assertEquals(9000, SPUtils.getLong("CustomApp.DELAY_TIME"));
        assertEquals(10000, SPUtils.getLong("CustomApp.DELETE_TIME"));
        // Exactly one event: only the work-status change posts one.
        assertEquals(List.of("work_status"), events);
        // A confirmed save closes the screen.
        assertTrue(s.isFinishing());
    }

    @Test
    public void settingsShowTheTimesInUseAndCancelKeepsThem() {
        SettingActivity s = openSettings();
        // nothing saved yet: the config's 6000 ms interval and 8000 ms show length are in use
        assertEquals(1, ((Spinner) s.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) s.findViewById(R.id.spinner2)).getSelectedItemPosition());
        tap(s, R.id.act_setting_order_call_on);
        tap(s, R.id.short_button);
        select(s, R.id.spinner, 0);
        save(s, R.id.negtive);

        // The taps changed only the screen, so both flags keep the values they had.
        assertTrue(!CustomApp.IS_ORDER_CALL && CustomApp.IS_GRAB_BUTTON_LONG);
        assertEquals(6000, CustomApp.DELAY_TIME);
        // -1 shows no interval was stored by the cancelled save.
        assertEquals(-1, SPUtils.getLong("CustomApp.DELAY_TIME"));
        // Cancelling leaves the screen open for more edits.
        assertFalse(s.isFinishing());
    }

    private ChangePwdActivity openChangePwd() {
        ListenOrderActivity main = loginAsDriver1();
        tap(main, R.id.act_listen_me_repwd);
        return opened(ChangePwdActivity.class);
    }

    private static void submit(ChangePwdActivity pwd, String old, String new1, String new2) {
        ((EditText) pwd.findViewById(R.id.act_changepwd_old)).setText(old);
        ((EditText) pwd.findViewById(R.id.act_changepwd_new1)).setText(new1);
        ((EditText) pwd.findViewById(R.id.act_changepwd_new2)).setText(new2);
        tap(pwd, R.id.act_changepwd_btn);
    }

    private static String password() {
        // Reads what the server actually stores for driver 10001, not what the screen showed.
        return server.driver(10001).get("passwd").getAsString();
    }

    @Test
    public void changePasswordShowsTheServersMessage() {
        ChangePwdActivity pwd = openChangePwd();
        // The restore in finally runs even when an assertion fails, so later logins keep working.
        try {
            submit(pwd, "123456", "654321", "654321");
            AlertDialog done = alert();
            assertEquals("密码修改成功", shadowOf(done).getMessage().toString());
            assertEquals("654321", password());
            // Acknowledging the success message closes the screen.
            tap(done, DialogInterface.BUTTON_POSITIVE);
            assertTrue(pwd.isFinishing());
        } finally {
            if (!password().equals("123456")) { // the seed's password, which the other tests log in with
                // The first screen may already be finishing, so a new one is built directly to
                // submit the reverse change. The wait covers the request completing
                // asynchronously.
                ChangePwdActivity back = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
                submit(back, "654321", "123456", "123456");
                waitFor("password restored", () -> password().equals("123456"));
            }
        }
    }

    @Test
    public void changePasswordRefusesEmptyAndMismatched() {
        ChangePwdActivity pwd = openChangePwd();
        // A confirmation of a single space counts as incomplete input.
        submit(pwd, "123456", "654321", " ");
        assertEquals(pwd.getString(R.string.ChangePwdActivity_qingshuruwanzhengxinxi), ShadowToast.getTextOfLatestToast());
        submit(pwd, "123456", "654321", "654322");
        assertEquals(pwd.getString(R.string.ChangePwdActivity_liangcimimabuyizhi), ShadowToast.getTextOfLatestToast());
        // Neither refused submission reached the server.
        assertEquals("123456", password());
        assertFalse(pwd.isFinishing());
    }
}
