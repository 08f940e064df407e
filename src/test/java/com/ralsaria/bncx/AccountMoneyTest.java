/*
 * Drives the account and money screens end to end against the base class's server. Each test logs
 * in through mainAndTap, clicks its way to a screen, and picks up the started activity with
 * opened. It waits with waitFor for values that load asynchronously, then compares what is shown
 * with the server's driver row and records. The money tests also read back what the server stored,
 * or, for refusals, that nothing was stored and the balance did not move.
 */
package com.ralsaria.bncx;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ralsaria.bncx.activity.ListenOrderActivity;
import com.ralsaria.bncx.activity.MoreMeActivity;
import com.ralsaria.bncx.activity.QrCodeActivity;
import com.ralsaria.bncx.activity.RankingActivity;
import com.ralsaria.bncx.activity.WithdrawMoneyActivity;
import com.ralsaria.bncx.activity.WithdrawMoneyHistoryActivity;
import com.ralsaria.bncx.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The driver's account, ranking, recharge, withdrawals and receiving QR codes. */
public class AccountMoneyTest extends AccountScreensBase {

    @Test
    public void meShowsTheProfileWithPhotoAndTheRanking() throws Exception {
        // Copied under the file name the seed gives driver 10001, so the profile request finds it.
        // The 40×30 size lets the test tell the loaded photo from the default icon by its width
        // alone.
        Path photo = server.uploadDir().resolve("driver_10001.png"); // the photo the seed names, kept by the server
        Files.copy(picture("driver.png", 40, 30).toPath(), photo, StandardCopyOption.REPLACE_EXISTING);
        MoreMeActivity me = openMe();
        assertEquals("driver1", text(me, R.id.act_me_account_tv));
        assertEquals("鲁E10001", text(me, R.id.act_me_car_no_tv));
        assertEquals("120", text(me, R.id.act_me_score_tv));
        // The screen shows the balance as String.valueOf of the double, so a balance of 100 reads
        // "100.0".
        assertEquals(String.valueOf(server.driver(10001).get("balance").getAsDouble()), text(me, R.id.act_me_balance_tv));
        ImageView photoIv = me.findViewById(R.id.act_me_photo_iv);
        waitFor("the photo in place of the icon", () -> ((BitmapDrawable) photoIv.getDrawable()).getBitmap().getWidth() == 40);

        me.findViewById(R.id.act_me_rantting_btn).performClick();
        RankingActivity ranking = opened(RankingActivity.class);
        waitFor("the ranking", () -> !text(ranking, R.id.act_rank_self_rank).isEmpty());
        // The seed has exactly two drivers, so the top two names hold both, in either order.
        List<String> top = Arrays.asList(text(ranking, R.id.act_rank_name1), text(ranking, R.id.act_rank_name2));
        assertTrue(top.contains("张师傅") && top.contains("李师傅")); // both drivers of the seed
        // The own rank is the logged-in driver's index among the top two plus one, so it is "1" or
        // "2" depending on the ranking order.
        assertEquals(String.valueOf(top.indexOf("张师傅") + 1), text(ranking, R.id.act_rank_self_rank));
        // With only two drivers the third place stays hidden.
        assertEquals(View.GONE, ranking.findViewById(R.id.act_rank_layout3).getVisibility());
    }

    @Test
    public void rechargeHandsTheServersPayRequestToWeChat() throws Exception {
        // Installed before the recharge screen opens, so its WeChat check finds the package.
        installWeChat();
        MoreMeActivity me = openMe();
        me.findViewById(R.id.act_me_recharge_btn).performClick();
        WXEntryActivity recharge = opened(WXEntryActivity.class);
        // The recharge screen shows the same balance text as the profile, wrapped in the two label
        // strings.
        assertEquals(app.getString(R.string.entry) + text(me, R.id.act_me_balance_tv) + app.getString(R.string.entry_yuan),
                text(recharge, R.id.act_recharge_balance));
        assertTrue(recharge.findViewById(R.id.act_recharge_submit_btn).isEnabled());
        // The third amount choice, which the confirmation dialog below shows as 50.0.
        recharge.findViewById(R.id.act_recharge_3_ll).performClick();
        recharge.findViewById(R.id.act_recharge_submit_btn).performClick();
        assertEquals(app.getString(R.string.entry_c_chongzhijine) + "50.0" + app.getString(R.string.entry_yuan), dialogMessage());
        // Counted before confirming, so the new recharge record is the one at index kept.
        int kept = server.records("recharge").size();
        confirm();

        // Any started intent whose component is in the WeChat package counts as the pay hand-off.
        Intent toWeChat = started("WeChat", i -> i.getComponent() != null && i.getComponent().getPackageName().equals("com.tencent.mm"));
        List<JsonObject> recharges = server.records("recharge");
        assertEquals(kept + 1, recharges.size());
        JsonObject order = recharges.get(kept);
        assertEquals("50.0", order.get("amount").getAsString());
        assertEquals("unpaid", order.get("state").getAsString()); // nothing is paid: no WeChat answers here
        // The prepay id the server stored for this order must reach the pay request unchanged;
        // that extra is what ties the payment to the stored order.
        assertEquals(order.get("prepayid").getAsString(), toWeChat.getStringExtra("_wxapi_payreq_prepayid"));
        // The intent has to carry exactly this app id.
        assertEquals("wx00000000000bncx0", toWeChat.getStringExtra("_wxapi_payreq_appid"));
    }

    @Test
    public void withdrawWithinTheBalanceThenItsHistory() {
        MoreMeActivity me = openMe();
        // Read before withdrawing, so the expected balance afterwards is balance - 12.5.
        double balance = server.driver(10001).get("balance").getAsDouble();
        WithdrawMoneyActivity withdraw = openWithdraw(me);
        ((EditText) withdraw.findViewById(R.id.act_withdraw_money_et)).setText("12.5");
        withdraw.findViewById(R.id.act_withdraw_money_btn).performClick();
        assertEquals("提现申请已提交，请等待审核", dialogMessage());
        // The server has already deducted the amount by the time the success dialog shows, before
        // it is confirmed.
        assertEquals(balance - 12.5, server.driver(10001).get("balance").getAsDouble(), 0.001);
        confirm();
        assertTrue(withdraw.isFinishing());
        assertEquals(1, shadowOf(withdraw).getResultCode());
        // Robolectric does not deliver activity results by itself, so the test hands result code 1
        // to the profile, which then reloads the balance.
        shadowOf(me).receiveResult(new Intent(me, WithdrawMoneyActivity.class), 1, null); // Android hands the result back
        waitFor("the new balance", () -> text(me, R.id.act_me_balance_tv).equals(String.valueOf(balance - 12.5)));

        openWithdraw(me).findViewById(R.id.act_withdraw_money_history_btn).performClick();
        WithdrawMoneyHistoryActivity history = opened(WithdrawMoneyHistoryActivity.class);
        ListView list = history.findViewById(R.id.act_history_order_listview);
        waitFor("the history", () -> rows(list) > 0);
        // Row 0 is compared with the server's first withdrawal record.
        View last = row(list, 0);
        JsonObject kept = server.records("withdrawal").get(0);
        assertEquals(app.getString(R.string.WithdrawMoneyHistoryListAdapter_caozuo), text(last, R.id.item_withdraw_money_type));
        assertEquals(app.getString(R.string.WithdrawMoneyHistoryListAdapter_zhanghu) + "12.5", text(last, R.id.item_withdraw_money_acount));
        // The shown account number is masked: its first six characters, then four asterisks.
        assertTrue(text(last, R.id.item_withdraw_money_no).contains(kept.get("no").getAsString().substring(0, 6) + "****"));
        // endsWith, because the time text may carry a label in front of the stored timestamp.
        assertTrue(text(last, R.id.item_withdraw_money_time).endsWith(kept.get("create_timestamp").getAsString()));
    }

    @Test
    public void moneyScreensRefuseWithoutWeChatOrBeyondTheBalance() {
        // No installWeChat call here, so the SDK finds no WeChat package.
        MoreMeActivity me = openMe(); // no WeChat on this phone
        me.findViewById(R.id.act_me_recharge_btn).performClick();
        WXEntryActivity recharge = opened(WXEntryActivity.class);
        assertEquals("未安装微信APP", ShadowToast.getTextOfLatestToast());
        assertFalse(recharge.findViewById(R.id.act_recharge_submit_btn).isEnabled());

        int withdrawals = server.records("withdrawal").size();
        double balance = server.driver(10001).get("balance").getAsDouble();
        WithdrawMoneyActivity withdraw = openWithdraw(me);
        EditText amount = withdraw.findViewById(R.id.act_withdraw_money_et);
        // One above the balance, so it is just over the allowed maximum. The refusal names that
        // maximum as the raw double text between two labels.
        amount.setText(String.valueOf(balance + 1));
        withdraw.findViewById(R.id.act_withdraw_money_btn).performClick();
        assertEquals(app.getString(R.string.WithdrawMoneyActivity_zuiduotixianjine) + balance + app.getString(R.string.WithdrawMoneyActivity_yuan),
                dialogMessage());
        confirm();
        // Too small an amount, refused with the message asserted next.
        amount.setText("0.5");
        withdraw.findViewById(R.id.act_withdraw_money_btn).performClick();
        assertEquals(app.getString(R.string.WithdrawMoneyActivity_tixianjinezuishaoyiyuan), dialogMessage());
        // Neither refused attempt created a withdrawal or changed the balance.
        assertEquals(withdrawals, server.records("withdrawal").size());
        assertEquals(balance, server.driver(10001).get("balance").getAsDouble(), 0.001);
    }

    @Test
    public void receivingQrCodeAddedFromAPickedImageAndShownAgain() throws Exception {
        // Opens the payment panel first, then taps its WeChat entry.
        ListenOrderActivity main = mainAndTap(R.id.act_listen_payment_btn, R.id.act_listen_payment_wx);
        QrCodeActivity qr = opened(QrCodeActivity.class);
        String type = app.getString(R.string.QrCodeActivity_weixinzhifu);
        assertEquals(type, text(qr, R.id.nav_title_title));
        // Before any code is stored, the button reads add + type + suffix and the image is hidden.
        waitFor("no code yet", () -> text(qr, R.id.act_qrcode_btn).equals(app.getString(R.string.QrCodeActivity_tianjia) + type
                + app.getString(R.string.QrCodeActivity_shoukuanma)));
        assertEquals(View.GONE, qr.findViewById(R.id.act_qrcode_img).getVisibility());

        File picked = picture("wx_code.png", 50, 50);
        pick(qr, R.id.act_qrcode_btn, picked);
        String modify = app.getString(R.string.QrCodeActivity_xiugai) + type + app.getString(R.string.QrCodeActivity_shoukuanma);
        waitFor("the new code", () -> text(qr, R.id.act_qrcode_btn).equals(modify));
        assertEquals(View.VISIBLE, qr.findViewById(R.id.act_qrcode_img).getVisibility());
        // The server keeps the uploaded file under the name it records in weixin_qrcode, and its
        // bytes equal the picked file's bytes.
        String saved = server.driver(10001).get("weixin_qrcode").getAsString();
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(server.uploadDir().resolve(saved)));

        // The same main screen opens the page again; the width of 50 then proves the stored image
        // is the one that was picked.
        main.findViewById(R.id.act_listen_payment_wx).performClick(); // the stored code, next time
        QrCodeActivity again = opened(QrCodeActivity.class);
        waitFor("the stored code", () -> text(again, R.id.act_qrcode_btn).equals(modify));
        ImageView shown = again.findViewById(R.id.act_qrcode_img);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(50, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void qrCodeUploadThatFailsShowsWhy() throws Exception {
        mainAndTap(R.id.act_listen_payment_btn, R.id.act_listen_payment_other);
        QrCodeActivity qr = opened(QrCodeActivity.class);
        assertEquals(app.getString(R.string.QrCodeActivity_qitashoukuan), text(qr, R.id.nav_title_title));
        File gone = picture("gone.png", 10, 10);
        // The path is picked, but the file behind it no longer exists, so the upload fails while
        // reading it.
        assertTrue(gone.delete()); // the picked picture is no longer there
        String before = server.driver(10001).get("other_qrcode").getAsString();
        pick(qr, R.id.act_qrcode_btn, gone);
        // String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
        // throwing.
        waitFor("the error", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(gone.getName()));
        // The failed upload leaves the stored other-code entry as it was.
        assertEquals(before, server.driver(10001).get("other_qrcode").getAsString());
    }

    private MoreMeActivity openMe() {
        mainAndTap(R.id.act_listen_me_btn);
        MoreMeActivity me = opened(MoreMeActivity.class);
        // The profile loads asynchronously; the seed driver's name showing marks it as loaded.
        waitFor("the profile", () -> text(me, R.id.act_me_name_tv).equals("张师傅"));
        return me;
    }

    private WithdrawMoneyActivity openWithdraw(MoreMeActivity me) {
        me.findViewById(R.id.act_me_withdraw_money_btn).performClick();
        WithdrawMoneyActivity withdraw = opened(WithdrawMoneyActivity.class);
        // The balance label only gets its currency prefix once the balance has loaded.
        waitFor("the balance", () -> text(withdraw, R.id.act_withdraw_money_balance).startsWith(app.getString(R.string.WithdrawMoneyActivity_renminbi)));
        return withdraw;
    }

    /**
     * WeChat as its SDK finds it on a phone: signed with WeChat's certificate (the one the SDK
     * checks), with an open-SDK level that supports paying and its pay entry. Nothing of it runs.
     */
    private void installWeChat() throws Exception {
        // Read by reflection from the SDK's private static field, so the fake package is signed
        // with exactly the certificate the SDK compares against; get(null) works because the field
        // is static.
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        wechat.applicationInfo.metaData = new Bundle();
        // Meta-data the SDK reads from the installed package before it will hand over a pay
        // request.
        wechat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        // Registers the package with Robolectric's package manager, so both package lookups and
        // the signature check find it.
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }
}
