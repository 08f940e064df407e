/*
 * Checks the app's background work against the replacement server: fixes captured and queued,
 * upload to the location server with retry, the push watchdog, restarts by alarm and by unlock,
 * and choosing and recovering the speech engine. Each test logs in through AppTestBase, then uses
 * startedService to build the services the app started, so those services are stopped when the
 * test ends. fix() feeds locations through the platform's location manager. The ChineseEngine
 * shadow lets a test make the engine stop answering through its answers flag.
 */
package com.ralsaria.bncx;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ralsaria.bncx.activity.ListenOrderActivity;
import com.ralsaria.bncx.activity.LoginActivity;
import com.ralsaria.bncx.activity.TTSActivity;
import com.ralsaria.bncx.mpush.MPush;
import com.ralsaria.bncx.server.ReplacementServer;
import com.ralsaria.bncx.service.BaiduLocationService;
import com.ralsaria.bncx.service.LocationLoopService;
import com.ralsaria.bncx.service.PushListenService;
import com.ralsaria.bncx.service.TtsOrderService;
import com.ralsaria.bncx.utils.SPUtils;
import com.ralsaria.bncx.utils.originalsynthesis.OriginalSynthesisHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every TextToSpeech in this class is shadowed by ChineseEngine.
 */
@Config(shadows = AppTestBase.ChineseEngine.class)
public class BackgroundServicesTest extends AppTestBase {

    // ---- 1. location capture

    @Test
    public void eachFixSetsLocationAndIsQueuedOldestDroppedPastTen() {
        // Twelve fixes, 0.001 degrees apart starting at 39.90, so the last one is 39.90 + 11 ×
        // 0.001 = 39.911. Only the first is dropped, leaving 11 with the second fix at the head.
        loginAsDriver1();
        startedService(BaiduLocationService.class);
        double[] latitudes = new double[12];
        for (int i = 0; i < 12; i++) {
            fix(39.90 + i * 0.001, 116.40, 8f, 90f);
            latitudes[i] = CustomApp.LOCATION_LATITUDE;
        }
        assertEquals(39.911, latitudes[11], 0.01);
        assertEquals(8f, CustomApp.LOCATION_SPEED, 0f);
        assertEquals(90f, CustomApp.LOCATION_BEARING, 0f);
        assertEquals(11, CustomApp.locationInfoQueue.size());
        assertEquals(latitudes[1], CustomApp.locationInfoQueue.peek().getLatitude(), 0); // the first fix was dropped
    }

    @Test
    public void fixWhileLoggedOutIsNotQueued() {
        // The app is launched but nobody logs in, so the fix updates the current position yet
        // nothing is queued.
        launch();
        startedService(BaiduLocationService.class);
        fix(39.95, 116.30, 0f, 0f);
        assertEquals(39.95, CustomApp.LOCATION_LATITUDE, 0.01);
        assertTrue(CustomApp.locationInfoQueue.isEmpty());
    }

    // ---- 2. location upload

    @Test
    public void eachQueuedFixIsPostedToTheLocationServer() {
        loginAsDriver1();
        startedService(BaiduLocationService.class);
        startedService(LocationLoopService.class);
        fix(39.95, 116.30, 5f, 180f);
        // Polls until the server's last fix for the account matches the coordinates the app holds.
        waitFor("the fix on the server", () -> postedHere(server));
        JsonObject kept = server.lastLocation(10001);
        assertEquals("5.0", kept.get("speed").getAsString());
        assertEquals("180.0", kept.get("angle").getAsString());
    }

    @Test
    public void fixIsRetriedWhileTheLocationServerIsDown() throws Exception {
        // Nothing listens on this port, so the first posts fail to connect.
        int port = freePort();
        LoginActivity login = startToLogin();
        // The location URL is changed through the login screen's dialog before logging in.
        setLocationServer(login, "http://127.0.0.1:" + port + "/api/driver/pl2");
        ReplacementServer later = null;
        try {
            typeLogin(login, "driver1", "123456");
            opened(ListenOrderActivity.class);
            startedService(BaiduLocationService.class);
            startedService(LocationLoopService.class);
            fix(22.54, 114.06, 3f, 45f);
            // An empty queue shows the upload loop has taken the fix, which must then survive the
            // failed posts.
            waitFor("the fix taken for posting", () -> CustomApp.locationInfoQueue.isEmpty());
            Thread.sleep(1500); // a failed post and a retry a second later
            // A second server on the dead port. The retried post has to reach it.
            later = ReplacementServer.start(port, 0);
            final ReplacementServer up = later;
            waitFor("the fix on the server once it is up", () -> postedHere(up));
        } finally {
            if (later != null) {
                later.stop();
            }
            // Runs even when the test fails, pointing the app's location URL back at the shared
            // server through a fresh login screen.
            setLocationServer(Robolectric.buildActivity(LoginActivity.class).setup().get(), server.locationUrl());
        }
    }

    // ---- 3. push watchdog

    @Test
    public void watchdogSaysWhenOfflineAndKeepsLocationAndPushRunning() {
        loginAsDriver1();
        startedService(PushListenService.class);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the platform reports no connection. Five seconds of looper
        // time let the watchdog notice.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(app.getString(R.string.PushListenService_shebeimeiyoulianjiedaowangluo), ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Two failures are set up together: the push connection has dropped, and the last fix is a
        // minute old.
        CustomApp.mpushPause(); // the MPush connection drops
        CustomApp.locatePreTime = System.currentTimeMillis() - 60_000; // no fix for a minute
        // Cleared so the assertions below see only the starts the watchdog makes.
        shadowOf(app).clearStartedServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(MPush.I.hasRunning());
        Set<String> started = startedServiceNames();
        assertTrue(started.contains(BaiduLocationService.class.getName()));
        assertTrue(started.contains(LocationLoopService.class.getName()));
    }

    // ---- 4. keep-alive

    @Test
    public void stoppedServiceIsStartedAgainByItsRestartAlarm() {
        loginAsDriver1();
        stop(startedService(LocationLoopService.class));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // After destroy, the next scheduled alarm's PendingIntent must target the service itself.
        ShadowAlarmManager.ScheduledAlarm restart = alarms.peekNextScheduledAlarm();
        assertEquals(LocationLoopService.class.getName(),
                shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());
        shadowOf(app).clearStartedServices();
        // Firing the alarm must produce a new start of LocationLoopService, which startedService
        // then finds and builds.
        alarms.fireAlarm(restart);
        startedService(LocationLoopService.class);
        assertNull(alarms.peekNextScheduledAlarm()); // the restarted service clears its alarm
    }

    @Test
    public void unlockStartsTheServices() {
        loginAsDriver1();
        shadowOf(app).clearStartedServices();
        // Idling delivers the unlock broadcast to the app's receiver before the started services
        // are read.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        Set<String> started = startedServiceNames();
        assertTrue(started.contains(LocationLoopService.class.getName()));
        assertTrue(started.contains(BaiduLocationService.class.getName()));
        assertTrue(started.contains(PushListenService.class.getName()));
        assertTrue(started.contains(TtsOrderService.class.getName()));
    }

    // ---- 5. speech engine

    @Test
    public void speechEngineStartsWithTheSavedEngine() {
        // Two engines, with the system one listed first. The saved TTS setting names the
        // non-system engine.
        installEngine("com.google.android.tts", true); // the phone's default
        installEngine("com.iflytek.tts", false);
        SPUtils.putString("TTS", "com.iflytek.tts");
        ListenOrderActivity main = loginAsDriver1();
        // Waits for the engine's first test synthesis, which the login sets off.
        waitFor("the engine's test synthesis", () -> OriginalSynthesisHelper.isInitOnec);

        main.findViewById(R.id.act_listen_more_tts).performClick();
        Intent open = nextStarted(TTSActivity.class);
        // When the screen is opened from the menu, it gets no message extra.
        assertNull(open.getStringExtra("message"));
        TTSActivity screen = Robolectric.buildActivity(TTSActivity.class, open).setup().get();
        assertEquals("已安装 已启用", engineRow(screen, "com.iflytek.tts"));
        assertEquals("已安装 未启用", engineRow(screen, "com.google.android.tts"));
    }

    @Test
    public void engineThatCannotStartOpensTheTtsScreenWithTheMessage() {
        ChineseEngine.answers = false; // the engine never connects
        installEngine("com.google.android.tts", true); // no engine saved: the phone's default one
        loginAsDriver1();
        // With null, any engine the app has created counts.
        final TextToSpeech tts = waitForEngine(null);
        final Intent[] open = new Intent[1];
        // The init failure is fed to the engine's listener on each poll, until the app responds by
        // starting TTSActivity.
        waitFor("TTSActivity", () -> {
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.ERROR);
            return (open[0] = nextStarted(TTSActivity.class)) != null;
        });
        // With no engine saved, the app uses the system engine's package.
        assertEquals("com.google.android.tts", OriginalSynthesisHelper.getTtsPackName());
        TTSActivity screen = Robolectric.buildActivity(TTSActivity.class, open[0]).setup().get();
        // The toast and the engine rows are compared against the app's own strings, verbatim.
        assertEquals("您的手机系统没有本地中文引擎,请下载并启用", ShadowToast.getTextOfLatestToast());
        assertEquals("已安装 未启用", engineRow(screen, "com.google.android.tts"));
    }

    @Test
    public void probeReinitialisesTheEngineAfterAFailedSynthesis() {
        installEngine("com.google.android.tts", true);
        loginAsDriver1();
        final TextToSpeech first = waitForEngine(null);
        waitFor("the engine's test synthesis", () -> OriginalSynthesisHelper.isInitOnec);
        startedService(LocationLoopService.class);

        ChineseEngine.answers = false; // the engine stops answering: the probe (every 20 s) waits 5 s, then re-initialises
        // Waits for an instance other than the first, then checks that the first was shut down.
        final TextToSpeech second = waitForEngine(first);
        assertTrue(shadowOf(first).isShutdown());
        ChineseEngine.answers = true;
        // Connected by hand: it was created while answers was false, so it never posts onInit
        // itself.
        shadowOf(second).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Done once the last synthesised text is the probe's text and that output file has been
        // removed.
        waitForLong("the probe's retry on the new engine", () -> "守测".equals(shadowOf(second).getLastSynthesizeToFileText())
                && !shadowOf(second).getLastSynthesizeToFile().exists());
        assertTrue(OriginalSynthesisHelper.isInitSuccess());
    }

    /** The next speech engine the app creates (after the given one). */
    private static TextToSpeech waitForEngine(TextToSpeech after) {
        // A one-element array lets the lambda pass out the instance it saw.
        final TextToSpeech[] tts = new TextToSpeech[1];
        // A reference comparison, so the wait ends only on a different instance.
        waitForLong("a speech engine", () -> (tts[0] = ShadowTextToSpeech.getLastTextToSpeechInstance()) != null && tts[0] != after);
        return tts[0];
    }

    /** Waits (real time, up to a minute) for the app's own sleeps, running the main looper meanwhile. */
    private static void waitForLong(String what, BooleanSupplier condition) {
        // idle() runs only tasks already due and does not move the looper clock, so this waits on
        // real time for the app's sleeps, for up to 60 s.
        waitFor(what, 60, shadowOf(Looper.getMainLooper())::idle, condition);
    }

    /** What TTSActivity's row of that engine shows: installed or not, enabled or not. */
    private static String engineRow(TTSActivity screen, String pkg) {
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // RecyclerView creates row views only after measure and layout. A 480 by 2000 layout
        // leaves room for the rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < screen.ttsList.size(); i++) {
            if (screen.ttsList.get(i).getPackname().equals(pkg)) {
                View row = list.getLayoutManager().findViewByPosition(i);
                return ((TextView) row.findViewById(R.id.tts_install_status)).getText() + " "
                        + ((TextView) row.findViewById(R.id.tts_on_off)).getText();
            }
        }
        return null;
    }

    // ---- helpers

    /** The platform's GPS provider reports a fix (WGS-84) one scan span (10 s) after the last. */
    private void fix(double lat, double lon, float speed, float bearing) {
        // Ten seconds of looper time pass before each fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(speed);
        l.setBearing(bearing);
        // Accuracy, wall time and elapsed-realtime are all set, so the fix is a complete GPS
        // report.
        l.setAccuracy(5f);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow hands the fix to the registered listeners, and idling runs their callbacks.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** True once the server keeps driver1's last fix as the app has it. */
    private static boolean postedHere(ReplacementServer s) {
        JsonObject kept = s.lastLocation(10001);
        // Compares the string forms of the app's doubles; for example, 39.95 must be kept as
        // "39.95".
        return kept != null && kept.get("latitude").getAsString().equals("" + CustomApp.LOCATION_LATITUDE)
                && kept.get("longitude").getAsString().equals("" + CustomApp.LOCATION_LONGITUDE);
    }

    /** The location server address, set in the login screen's server dialog (long press on the logo). */
    private static void setLocationServer(LoginActivity login, String url) {
        // A long press on the logo opens the server dialog, whose field et4 holds the location
        // URL.
        login.findViewById(R.id.act_login_lc).performLongClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et4)).setText(url);
        dialog.findViewById(R.id.positive).performClick();
    }

    private Set<String> startedServiceNames() {
        Set<String> names = new HashSet<>();
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            // Collects names from each intent's component, so duplicate starts collapse to one
            // entry.
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

}
