/*
 * Drives the app through each server push type after a login as driver1, then checks what the user
 * would meet: the screens the app starts, its dialogs, toasts and notifications, the stored
 * config, and the records the replacement server keeps. Each test begins from the fresh process
 * state that AppTestBase's setup rebuilds, so pushes, started screens and config changes don't
 * carry into the next test. Screens are found with nextStarted, which takes the first matching
 * intent and leaves the rest queued, and are then built from the app's own intent, as Android
 * would build them.
 */
package com.ralsaria.bncx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralsaria.bncx.activity.GrabOrderSlideActivity;
import com.ralsaria.bncx.activity.ListenOrderActivity;
import com.ralsaria.bncx.activity.LoginActivity;
import com.ralsaria.bncx.activity.MoreEvaluateListActivity;
import com.ralsaria.bncx.activity.MoreNotifyListActivity;
import com.ralsaria.bncx.activity.OrderDetailsActivity;
import com.ralsaria.bncx.activity.PushDialogActivity;
import com.ralsaria.bncx.activity.WebViewActivity;
import com.ralsaria.bncx.entity.Configs;
import com.ralsaria.bncx.entity.Order;
import com.ralsaria.bncx.service.BaiduLocationService;
import com.ralsaria.bncx.utils.AppUtils;
import com.ralsaria.bncx.utils.CommonUtils;
import com.ralsaria.bncx.view.LocationDialogAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push types 4, 5, 6, 111, 112, 113, 901 and 902 from the server, received through JPush. */
public class PushMessagesTest extends PushTestBase {

    @Test
    public void textNoticeReachesTheNoticeList() throws Exception {
        ListenOrderActivity main = loginAsDriver1();
        push("4", "{\"id\":41,\"type\":1,\"title\":\"年检通知\",\"content\":\"<p>本月完成年检</p>\"}");
        // nextStarted returns null when no PushDialogActivity was started, so a type 1 (text)
        // notice must open no dialog and must only be found in the notice list.
        assertNull(nextStarted(PushDialogActivity.class));

        main.findViewById(R.id.act_listen_more_notify).performClick();
        MoreNotifyListActivity list = opened(MoreNotifyListActivity.class);
        assertTrue(rows(list, R.id.act_notify_listview, R.id.item_notify_title).contains("年检通知"));
    }

    @Test
    public void voiceNoticeIsSpokenShownAndClosedAfterTheAudio() throws Exception {
        loginAsDriver1();
        push("4", "{\"id\":42,\"type\":2,\"content\":\"请到公司领取发票\"}");
        Intent dialog = nextStarted(PushDialogActivity.class);
        assertNotNull("PushDialogActivity started", dialog);
        assertTrue("started from the receiver as a new task", newTask(dialog));
        // The file sits in the day folder from getCrtDate(0) and is named by the MD5 of the notice
        // id "42". ChineseEngine's synthesizeToFile writes the text itself into the file, so the
        // bytes are compared with the notice content; trim ignores surrounding whitespace.
        File spoken = new File(AppUtils.APP_PATH_AUDIOS_FILE + CommonUtils.getCrtDate(0) + "/tts/" + CommonUtils.MD5("42") + ".pcm");
        assertEquals("synthesised", "请到公司领取发票", new String(Files.readAllBytes(spoken.toPath()), StandardCharsets.UTF_8).trim());

        PushDialogActivity shown = Robolectric.buildActivity(PushDialogActivity.class, dialog).setup().get();
        assertEquals("请到公司领取发票", text(shown.getWindow().getDecorView(), R.id.pop_tip_title));
        View title = shown.getWindow().findViewById(android.R.id.title);
        assertTrue("shown without a title bar", title == null || !title.isShown());
        assertFalse(shown.isFinishing());
        // Advancing the main looper's clock by 7 s covers the 1 s of audio plus the 5 s wait, with
        // 1 s to spare, before the screen must finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7)); // 1 s of audio, then 5 s more
        assertTrue("closed after the audio", shown.isFinishing());

        // A second instance is built from the same intent because the first is already finishing,
        // so the tap is checked on a screen that is still live.
        PushDialogActivity tapped = Robolectric.buildActivity(PushDialogActivity.class, dialog).setup().get();
        tapped.findViewById(R.id.rl_tips).performClick();
        assertNotNull(nextStarted(MoreNotifyListActivity.class));
        assertTrue(tapped.isFinishing());
    }

    @Test
    public void forcedLogoutBringsEveryScreenBackToLogin() throws Exception {
        ListenOrderActivity main = loginAsDriver1();
        main.findViewById(R.id.act_listen_more_notify).performClick();
        // The notice list is opened over the main screen so that the forced logout is shown to
        // close a screen above it as well.
        MoreNotifyListActivity list = opened(MoreNotifyListActivity.class);
        push("5", "{\"message\":\"账号已在别处登录\"}");

        assertFalse(AppUtils.getLoginState());
        assertTrue(main.isFinishing() && list.isFinishing());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.PushCoreProcessor_ninbeiqiangzhituichu)));
        Intent login = nextStarted(LoginActivity.class);
        assertEquals("账号已在别处登录", login.getStringExtra("message"));
        assertTrue(login.getBooleanExtra(LoginActivity.TAG_IS_BAN_AUTO_LOGIN, false));
        Robolectric.buildActivity(LoginActivity.class, login).setup();
        // The message reaches the login screen as the title view of the latest dialog it shows.
        assertEquals("账号已在别处登录", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title));
    }

    @Test
    public void evaluationNoticeOpensTheEvaluationList() throws Exception {
        loginAsDriver1();
        push("6", "{\"order_id\":61,\"order_no\":\"BN2024060161\",\"type\":1}");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(100990061);
        assertNotNull("local notification for order 61", n);
        assertEquals(app.getString(R.string.PushCoreProcessor_shudaoyonghudepingjia), shadowOf(n).getContentText());

        // Sending the notification's PendingIntent and idling the main looper lets the start it
        // carries land in the started-activity queue.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = nextStarted(MoreEvaluateListActivity.class);
        assertTrue(newTask(opened));
        MoreEvaluateListActivity list = Robolectric.buildActivity(MoreEvaluateListActivity.class, opened).setup().get();
        assertTrue(rows(list, R.id.act_notify_listview, R.id.item_evaluate_no).contains("BN2024060161"));
    }

    @Test
    public void configRefreshFetchesAndStoresTheConfig() throws Exception {
        loginAsDriver1();
        // A stale Configs object with push_check_time 1000 is set so the wait can detect the
        // refresh by object identity; 60000 is what the replacement server's config answers.
        Configs old = new Gson().fromJson("{\"push_check_time\":\"1000\"}", Configs.class);
        CustomApp.getInstance().setConfigs(old);
        push("111", "{}");
        waitFor("config fetched", () -> CustomApp.getInstance().getConfigs() != old);
        assertEquals("60000", CustomApp.getInstance().getConfigs().getPush_check_time());
        assertTrue(CustomApp.getPrefForConfig().getString("configs", "").contains("\"push_check_time\":\"60000\""));
    }

    /** The Activity a context stands for, if any: only a window of an Activity can show on its own. */
    static Activity activityOf(Context c) {
        // This walks the wrapper chain, for example a theme wrapper around an Activity. An
        // Application is a ContextWrapper too, but its base context is not, so the loop ends there
        // and the method returns null.
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    @Test
    public void remoteCloseShowsTheMessageAndConfirmingExits() throws Exception {
        ListenOrderActivity main = loginAsDriver1();
        push("112", "{\"message\":\"系统维护，请关闭应用\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("系统维护，请关闭应用", shadowOf(dialog).getMessage().toString());
        // The dialog must belong to the screen in front, because a dialog without an Activity
        // window could not show.
        assertEquals("shown on the screen in front, the push's context has no window", main, activityOf(dialog.getContext()));

        // tap also idles the main looper, so the positive button's handler has already run before
        // the asserts.
        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        assertFalse(CustomApp.isWorking);
    }

    @Test
    public void resentGrabSuccessTakesTheOrderOffThePagerAndOpensItsDetails() throws Exception {
        loginAsDriver1();
        JsonObject o = new JsonObject();
        o.addProperty("src_desc", "东营火车站");
        o.addProperty("dst_desc", "胜利油田");
        // The server gives back the order with its own id, which the later lookup and the details
        // check rely on.
        o = server.newOrder(o);
        CustomApp.getInstance().addNewOrder2Queue(new Gson().fromJson(o, Order.class));
        GrabOrderSlideActivity slide = opened(GrabOrderSlideActivity.class);
        ViewPager pager = slide.findViewById(R.id.viewpager);
        assertEquals(1, pager.getAdapter().getCount());
        // One second of main-looper time lets the slide screen begin announcing the order before
        // the resent push arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the screen starts announcing it

        // The push carries the server's current JSON of the same order, as a resend would.
        push("113", server.order(o.get("id").getAsInt()).toString());
        Intent details = nextStarted(OrderDetailsActivity.class);
        assertEquals(o.get("id").getAsInt(), ((Order) details.getSerializableExtra("order")).getId());
        assertTrue(details.getBooleanExtra("grabSuccess", false));
        assertEquals("收到补发推送", ShadowToast.getTextOfLatestToast());
        // The pager drops the order after the push has been handled, so the main looper is run
        // until its adapter count reaches 0.
        waitFor("order leaves the pager", () -> pager.getAdapter().getCount() == 0);
    }

    @Test
    public void resentGrabSuccessOnAnotherScreenIsIgnored() throws Exception {
        ListenOrderActivity main = loginAsDriver1();
        // The order goes straight into newOrdersFor3Minutes, so the app knows it, while the notice
        // list, not the slide screen, is in front when the push arrives.
        Order order = new Gson().fromJson(server.newOrder(new JsonObject()), Order.class);
        CustomApp.newOrdersFor3Minutes.add(order);
        main.findViewById(R.id.act_listen_more_notify).performClick();
        opened(MoreNotifyListActivity.class);

        push("113", new Gson().toJson(order));
        assertNull(nextStarted(OrderDetailsActivity.class));
        // Ignored also means the order stays in the app's list of new orders.
        assertTrue(CustomApp.newOrdersFor3Minutes.contains(order));
    }

    @Test
    public void logUploadSendsTheZippedLogFolder() throws Exception {
        loginAsDriver1();
        // External storage was set by AppTestBase to the parent of APP_PATH_ROOT, so the log
        // folder lies under the same root the app uses.
        File logs = new File(Environment.getExternalStorageDirectory(), "_ralsaria_err_logs/log/today.log");
        logs.getParentFile().mkdirs();
        Files.write(logs.toPath(), "driver log".getBytes(StandardCharsets.UTF_8));
        // Counting the records first keeps reports from earlier tests in this JVM out of the
        // check; index before is the first new record.
        int before = server.records("errorReport").size();
        push("901", "{}");
        waitFor("log upload", () -> server.records("errorReport").size() > before);

        JsonObject report = server.records("errorReport").get(before);
        assertEquals(10001, report.get("driver_id").getAsInt());
        // "files" holds a JSON array encoded as a string; its first name is resolved in the
        // server's upload folder and opened as a zip.
        String kept = JsonParser.parseString(report.get("files").getAsString()).getAsJsonArray().get(0).getAsString();
        try (ZipFile zip = new ZipFile(server.uploadDir().resolve(kept).toFile())) {
            assertTrue(zip.stream().anyMatch(e -> e.getName().endsWith("today.log")));
        }
    }

    @Test
    public void openPageShowsTheUrlInTheAppOrTheBrowser() throws Exception {
        loginAsDriver1();
        // With type "nei" the page opens inside the app's WebViewActivity; the second push, with
        // type "wai2", goes to a browser through ACTION_VIEW.
        push("902", "{\"url\":\"http://news.example/notice\",\"type\":\"nei\"}");
        Intent page = nextStarted(WebViewActivity.class);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals("http://news.example/notice", shadowOf((WebView) web.findViewById(R.id.myWebView)).getLastLoadedUrl());

        push("902", "{\"url\":\"http://news.example/out\",\"type\":\"wai2\"}");
        // The first push's intent was already drained by nextStarted, so the shadow queue now
        // holds only what the second push started.
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://news.example/out"), browser.getData());
    }

    @Test
    public void locationRefusedOpensTheLocationDialogAsANewTask() {
        startToLogin();
        // Permissions are denied only after reaching login, so the location service started on the
        // way there finds them refused when it is built.
        shadowOf(app).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // The flag is cleared so that an earlier test's dialog can't keep this one from showing.
        CustomApp.isShowedLocationDialog = false;
        // startedService fails unless the app itself started BaiduLocationService; it builds that
        // latest start and stops it when the test ends.
        startedService(BaiduLocationService.class);
        shadowOf(Looper.getMainLooper()).idle();
        Intent dialog = nextStarted(LocationDialogAct.class);
        assertNotNull(dialog);
        assertTrue(newTask(dialog));
    }
}
