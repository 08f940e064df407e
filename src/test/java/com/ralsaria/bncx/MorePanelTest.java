/*
 * Goes through the buttons of the main screen's More panel and the back-key exit. These cover web
 * pages with their titles, the check-order and promote calls counted on the test server, the
 * phone's settings screens and logout. They also cover the exit that stops the running services,
 * and the speech-engine chooser with its downloads and installs. Most tests start from
 * mainWithMorePanel, which logs in driver1 and opens the panel. They then inspect the started
 * intents, the dialogs shown or the requests the server recorded.
 */
package com.ralsaria.bncx;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsaria.bncx.activity.CheckPermissionActivity;
import com.ralsaria.bncx.activity.ListenOrderActivity;
import com.ralsaria.bncx.activity.LoginActivity;
import com.ralsaria.bncx.activity.TTSActivity;
import com.ralsaria.bncx.activity.WebViewActivity;
import com.ralsaria.bncx.service.BaiduLocationService;
import com.ralsaria.bncx.service.LocationLoopService;
import com.ralsaria.bncx.service.PushListenService;
import com.ralsaria.bncx.service.TtsOrderService;
import com.ralsaria.bncx.utils.AppUtils;
import com.ralsaria.bncx.utils.SPUtils;
import com.ralsaria.bncx.utils.originalsynthesis.OriginalSynthesisHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The More panel of the main screen and the exits of the app. */
public class MorePanelTest extends AppTestBase {

    /**
     * Logs in driver1 and opens the panel; the check makes sure the panel is visible before any of
     * its buttons is tapped.
     */
    private ListenOrderActivity mainWithMorePanel() {
        ListenOrderActivity main = loginAsDriver1();
        tap(main, R.id.act_listen_more_btn);
        assertEquals(View.VISIBLE, main.findViewById(R.id.act_listen_more_btns_layout).getVisibility());
        return main;
    }

    /**
     * Taps a panel button and checks that it started WebViewActivity. It then builds that activity
     * from the same intent and checks the title bar, its text and the URL the WebView last loaded.
     */
    private void assertWebPage(ListenOrderActivity main, int button, String url, int title) {
        tap(main, button);
        Intent page = started(WebViewActivity.class);
        // A started intent is only recorded, so the activity must be built and set up here before
        // it can show anything.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals(View.VISIBLE, web.findViewById(R.id.include_title).getVisibility());
        assertEquals(main.getString(title), text(web, R.id.nav_title_title));
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.myWebView)).getLastLoadedUrl());
    }

    @Test
    public void informationServiceAndRoadConditionsOpenTheirPagesWithTitles() {
        ListenOrderActivity main = mainWithMorePanel();
        assertWebPage(main, R.id.act_listen_more_infoservice, "http://driver-service.example/",
                R.string.ListenOrderActivity_sijixinxifuwu);
        assertWebPage(main, R.id.act_listen_more_condition, "http://traffic.example/roads.aspx",
                R.string.ListenOrderActivity_gaosulukuang);
    }

    /**
     * Counts the requests of one kind the test server recorded; tests compare before and after, so
     * earlier calls do not matter.
     */
    private static int calls(String kind) {
        return server.records(kind).size();
    }

    @Test
    public void checkOrderAndPromotePassengersCallTheServer() {
        config("dclinet_promote_passenger_enable", "1"); // shows the promote button
        ListenOrderActivity main = mainWithMorePanel();
        // First tried while off work, check order only shows a refusal dialog.
        int checks = calls("receiveTest");
        tap(main, R.id.act_listen_more_check_order);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.ListenOrderActivity_buzaigongzuozhuangtai), shadowOf(refused).getMessage());
        tap(refused, DialogInterface.BUTTON_POSITIVE);

        // Once the driver is at work, check order asks for confirmation instead.
        tap(main, R.id.act_main_work_btn);
        tap(main, R.id.act_listen_more_check_order);
        AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.ListenOrderActivity_qingnaixindengdai), shadowOf(wait).getMessage());
        // No request goes out while the dialog is open; it is sent only after the negative button
        // is tapped.
        assertEquals(checks, calls("receiveTest"));
        tap(wait, DialogInterface.BUTTON_NEGATIVE);
        waitFor("receiveTest", () -> calls("receiveTest") == checks + 1);

        int promotions = calls("promotePassenger");
        assertEquals(View.VISIBLE, main.findViewById(R.id.act_listen_more_spread_passenger).getVisibility());
        tap(main, R.id.act_listen_more_spread_passenger);
        waitFor("promotePassenger", () -> calls("promotePassenger") == promotions + 1);
    }

    /**
     * Matches the intent that opens this package's own details page in the phone's settings.
     */
    private static boolean appDetails(Intent i) {
        return Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(i.getAction())
                && Uri.fromParts("package", "com.ralsaria.bncx", null).equals(i.getData());
    }

    /** Something the phone has: an activity answering the action. */
    private void phoneHas(ComponentName component, String action) {
        // Implicit activity intents resolve only against filters that include the default
        // category, so the filter needs it.
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void permissionAutoStartAndBatteryOpenThePhonesSettings() {
        // Registers a settings activity answering the battery-optimisation action; without it
        // nothing would answer the battery button's intent.
        phoneHas(new ComponentName("com.android.settings", "com.android.settings.BatteryOptimizationList"),
                Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        ListenOrderActivity main = mainWithMorePanel();

        tap(main, R.id.act_listen_more_checkpermission);
        CheckPermissionActivity permissions = opened(CheckPermissionActivity.class);
        // The permission screen's go button opens the app details page and finishes the permission
        // screen.
        tap(permissions, R.id.act_check_permission_go);
        started("app details", MorePanelTest::appDetails);
        assertTrue(permissions.isFinishing());

        // Auto-start leads to the same app details page.
        tap(main, R.id.act_listen_more_auto_boot);
        started("app details", MorePanelTest::appDetails);
        tap(main, R.id.act_listen_more_battery_setting);
        started("battery list", i -> Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS.equals(i.getAction()));
    }

    @Test
    public void logoutReturnsToLoginWithTheLoginStateCleared() {
        ListenOrderActivity main = mainWithMorePanel();
        tap(main, R.id.act_listen_more_outlogin);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.ListenOrderActivity_quedingyaotuichuma), shadowOf(confirm).getMessage());
        tap(confirm, DialogInterface.BUTTON_POSITIVE);

        Intent login = started(LoginActivity.class);
        // Logout starts the login screen with tag_is_ban_auto_login set, and the login state,
        // token and work flags are cleared before it.
        assertTrue(login.getBooleanExtra("tag_is_ban_auto_login", false));
        assertFalse(AppUtils.getLoginState());
        assertNull(AppUtils.getToken());
        assertFalse(CustomApp.isWorking || CustomApp.isCanListenOrder);
        assertTrue(main.isFinishing());
    }

    /**
     * Presses back and returns the dialog it raises, after checking that the dialog shows the exit
     * question as its title.
     */
    private static Dialog back(ListenOrderActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals(main.getString(R.string.ListenOrderActivity_quedingtuichuchengxuma), text(exit.findViewById(R.id.title)));
        return exit;
    }

    @Test
    public void backOffersExitWhichClosesEveryActivityAndTellsTheApp() {
        ListenOrderActivity main = mainWithMorePanel();
        // The four services are started through controllers, so that after the exit each can be
        // checked to have stopped itself and then be torn down.
        List<ServiceController<? extends Service>> services = new ArrayList<>();
        for (Class<? extends Service> cls : Arrays.asList(LocationLoopService.class, PushListenService.class,
                TtsOrderService.class, BaiduLocationService.class)) {
            services.add(startedService(cls));
        }
        tap(main, R.id.act_main_work_btn);
        // The negative button dismisses the dialog and leaves the main screen running.
        back(main).findViewById(R.id.negtive).performClick();
        assertFalse(main.isFinishing());

        back(main).findViewById(R.id.positive).performClick();
        assertTrue(main.isFinishing());
        assertFalse(CustomApp.isWorking);
        // Exit must send App.RECEIVER_ACTION_CLOSE_APP; idling the main looper afterwards delivers
        // the pending work before the services are checked.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> App.RECEIVER_ACTION_CLOSE_APP.equals(i.getAction())));
        shadowOf(Looper.getMainLooper()).idle();
        for (ServiceController<? extends Service> service : services) {
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            // Tears each controller down so no service outlives the test.
            stop(service);
        }
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm()); // none comes back
    }

    /** Robolectric's engines never call onInit: the initialisation waiting for it hears "failed". */
    private static void engineAnswers() {
        OriginalSynthesisHelper.getInstance().onInit(TextToSpeech.ERROR);
    }

    private TTSActivity openEngineChooser(ListenOrderActivity main) {
        tap(main, R.id.act_listen_more_tts);
        return opened(TTSActivity.class);
    }

    /** The view of one engine's row (in the order TTSActivity lists them). */
    private static TextView row(TTSActivity tts, int position, int view) {
        // Scrolling and then idling 50 ms lets the RecyclerView lay out the row, so its view
        // holder exists when it is looked up.
        RecyclerView list = tts.findViewById(R.id.recyclerview);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(view);
    }

    /**
     * Positions of two rows in TTSActivity's engine list.
     */
    private static final int BAIDU = 2, GOOGLE = 3;

    @Test
    public void engineChooserMarksInstalledEnginesAndSwitchesToOne() {
        // Only this one engine package is installed, so its row must read installed and the row at
        // BAIDU must not.
        installEngine("com.google.android.tts", false);
        TTSActivity tts = openEngineChooser(mainWithMorePanel());
        // the installed engines come from the engine helper's initialisation
        waitFor("installed engines", () -> {
            engineAnswers();
            return text(row(tts, GOOGLE, R.id.tts_install_status)).equals("已安装");
        });
        assertEquals("未安装", text(row(tts, BAIDU, R.id.tts_install_status)));
        assertEquals("未启用", text(row(tts, GOOGLE, R.id.tts_on_off))); // it did not initialise

        row(tts, BAIDU, R.id.tts_on_off).performClick(); // not installed: nothing happens
        assertNull(SPUtils.getString("TTS"));
        row(tts, GOOGLE, R.id.tts_on_off).performClick();
        assertEquals("com.google.android.tts", SPUtils.getString("TTS"));
        // The switch shows on the most recent TextToSpeech: its private requested-engine field
        // must hold the chosen package.
        waitFor("engine re-initialised", () -> "com.google.android.tts".equals(ReflectionHelpers.getField(
                ShadowTextToSpeech.getLastTextToSpeechInstance(), "mRequestedEngine")));
        // Answers the new instance's initialisation so it is not left waiting after the test.
        engineAnswers();
    }

    @Test
    public void installingAnEngineDownloadsItsApkAndUsesItOnceInstalled() throws IOException {
        // Files in the server's upload directory are served under /resources, so this apk can be
        // downloaded and missing.apk cannot.
        byte[] apk = "engine apk".getBytes(StandardCharsets.UTF_8);
        Files.write(server.uploadDir().resolve("duersdk.apk"), apk);
        String url = server.baseUrl() + "/resources/duersdk.apk";
        config("dclient_baidutts", url);
        config("dclient_googletts", server.baseUrl() + "/resources/missing.apk");
        ListenOrderActivity main = mainWithMorePanel();
        // The chooser takes its download addresses from the config fetched at start, so the test
        // waits until the new address has arrived.
        waitFor("the config fetched at start", () -> url.equals(App.configs.getDclient_baidutts()));
        TTSActivity tts = openEngineChooser(main);
        // The GOOGLE row points to the missing file, so its download fails with a toast.
        row(tts, GOOGLE, R.id.tts_install_status).performClick();
        waitFor("download refused", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载异常"));

        row(tts, BAIDU, R.id.tts_install_status).performClick();
        // A finished download starts a view intent with the package-archive type, and TTS.apk
        // under APP_PATH_APK_FILE must hold exactly the served bytes.
        Intent install = started("installer", i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(AppUtils.APP_PATH_APK_FILE, "TTS.apk")));

        // the phone installs it
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.baidu.duersdk.opensdk")));
        // Idling delivers the package-added broadcast, after which the new package is stored as
        // the chosen engine under the TTS key.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.baidu.duersdk.opensdk", SPUtils.getString("TTS"));
    }
}
