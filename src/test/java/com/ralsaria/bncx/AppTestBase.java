package com.ralsaria.bncx;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsaria.bncx.activity.ListenOrderActivity;
import com.ralsaria.bncx.activity.LoadActivity;
import com.ralsaria.bncx.activity.LoginActivity;
import com.ralsaria.bncx.entity.MessageBean;
import com.ralsaria.bncx.mpush.MPush;
import com.ralsaria.bncx.server.ReplacementServer;
import com.ralsaria.bncx.service.LocationLoopService;
import com.ralsaria.bncx.service.MyMqttService;
import com.ralsaria.bncx.utils.AppUtils;
import com.ralsaria.bncx.utils.SPUtils;
import com.ralsaria.bncx.utils.okhttp.OkHttpClientManager;
import com.ralsaria.bncx.utils.originalsynthesis.OriginalSynthesisHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would here: CustomApp is the Application (from the manifest), LoadActivity is
 * launched, and the app is pointed at the replacement server and broker through its own settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static ReplacementServer server;
    protected Application app;
    /** The MessageBean events of the app, once the test registers with EventBus.getDefault(). */
    protected final List<String> events = new ArrayList<>();
    private final List<Intent> startedActivities = new ArrayList<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private final Map<String, String> configBefore = new HashMap<>();

    /** Starts as a fresh process would (statics of an earlier test in this JVM reset), at the server. */
    @Before
    public void freshProcessAtTheServer() throws Exception {
        if (server == null) {
            server = ReplacementServer.start(0, 0);
        }
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SPUtils.putString("SERVICE_URL_PREFERRED", server.baseUrl());
        SPUtils.putString("SERVICE_URL_SPARE", server.baseUrl());
        SPUtils.putString("MPUSH_SERVICE_URL", server.baseUrl());
        SPUtils.putString("LOCATION_SERVICE_URL", server.locationUrl());
        SPUtils.putString("MQTT_URL", server.mqttUrl());

        CustomApp.cleanAllPref(); // App caches its preferences: a saved login would log in on its own
        // AppUtils built its paths in the first test; FileProvider's roots must lie under them
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(AppUtils.APP_PATH_ROOT).getParent());
        // EventBus's main-thread poster outlives the main looper's reset: no MAIN event would arrive
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(App.class, "mLocationClient", null); // else it holds an earlier app
        ReflectionHelpers.setField(MPush.I, "context", null);
        ReflectionHelpers.setField(MPush.I, "clientConfig", null);
        ReflectionHelpers.setField(MPush.I, "started", false);
        ReflectionHelpers.setField(MPush.I, "running", false);
        CustomApp.newOrdersFor3Minutes.clear();
        CustomApp.ordersQueue.clear();
        CustomApp.locationInfoQueue.clear();
        CustomApp.grabActIsShowing = false;
        CustomApp.settingIsShow = false;
        CustomApp.IS_IN_GRAB_ORDE_SUCCESS_ACT = false;
        CustomApp.isWorking = false;
        OriginalSynthesisHelper.isInitOnec = false;
        OriginalSynthesisHelper.getInstance().setInitSuccess(false);
        MyMqttService.lock = true;
        MyMqttService.setMqttAndroidClient(null);
        ChineseEngine.answers = true;
    }

    /**
     * Ends what the process's end would: the services the test ran, then an engine init a login
     * started (as an engine that can't start), so that it ends here and not in the next test; and
     * puts back the server config the test changed.
     */
    @After
    public void processEnds() throws InterruptedException {
        for (int i = services.size() - 1; i >= 0; i--) {
            stop(services.get(i));
        }
        // a request still on its way answers on this test's screens, not on the next test's
        OkHttpClient http = ReflectionHelpers.getField(OkHttpClientManager.getInstance(), "client");
        waitFor("the requests in flight", () -> http.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        Thread done = new Thread(() -> {
            synchronized (OriginalSynthesisHelper.getInstance()) {
                // init() holds the helper while it runs
            }
        });
        done.start();
        while (done.isAlive()) {
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            if (tts != null) {
                shadowOf(tts).getOnInitListener().onInit(TextToSpeech.ERROR);
            }
            done.join(20);
        }
        configBefore.forEach(server::config);
    }

    /** Changes what the server's config answers, for this test only: processEnds puts it back. */
    protected void config(String key, String value) {
        String before = server.config(key, value);
        if (!configBefore.containsKey(key)) {
            configBefore.put(key, before);
        }
    }

    @Subscribe
    public void onEvent(MessageBean bean) {
        events.add(bean.getMessage());
    }

    /** Sends a broadcast as an SDK does (to the app's package, with its category) and delivers it. */
    void deliver(Intent intent) {
        app.sendBroadcast(intent.setPackage(app.getPackageName()).addCategory(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The broadcast MPush's client sends for a received message: JSON whose "content" is the push. */
    void mpush(String pushMessage, int id) {
        deliver(new Intent("com.mpush.MESSAGE_RECEIVED")
                .putExtra("push_message", pushMessage.getBytes(StandardCharsets.UTF_8)).putExtra("push_message_id", id));
    }

    /** The rows of a list (its loading footer left out). */
    protected static int rows(ListView list) {
        return list.getCount() - list.getFooterViewsCount();
    }

    /** A row as the list's adapter shows it. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Launches LoadActivity as the launcher does. */
    protected ActivityController<LoadActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(LoadActivity.class, intent).setup();
    }

    /** From the start, through LoadActivity, to LoginActivity (not yet logged in). */
    protected LoginActivity startToLogin() {
        launch();
        return opened(LoginActivity.class);
    }

    /** Types the account and password into LoginActivity and taps the login button. */
    protected static void typeLogin(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.login_username_et)).setText(account);
        ((EditText) login.findViewById(R.id.login_userpwd_et)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
    }

    /** Logs in from the start as driver1 of the seed and opens the main screen it starts. */
    protected ListenOrderActivity loginAsDriver1() {
        return mainOfDriver1().get();
    }

    /** As loginAsDriver1, keeping the main screen's controller (pause/resume). */
    protected ActivityController<ListenOrderActivity> mainOfDriver1() {
        typeLogin(startToLogin(), "driver1", "123456");
        return Robolectric.buildActivity(ListenOrderActivity.class, started(ListenOrderActivity.class)).setup();
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, 20, () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)), condition);
    }

    /** Runs the step (the main looper) until the condition holds, for up to the seconds. */
    protected static void waitFor(String what, int seconds, Runnable step, BooleanSupplier condition) {
        long end = System.nanoTime() + seconds * 1_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.nanoTime() < end);
            step.run();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** As waitFor, until the supplier gives something, which it returns. */
    protected static <T> T await(String what, Supplier<T> next) {
        AtomicReference<T> got = new AtomicReference<>();
        waitFor(what, () -> {
            got.set(next.get());
            return got.get() != null;
        });
        return got.get();
    }

    /**
     * The first activity, in start order, that the app started of the given kind since the test last
     * took one; it is taken, the others stay (a stray speech-engine or settings screen hides nothing).
     */
    protected Intent nextStarted(Predicate<Intent> wanted) {
        List<Intent> newest = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            newest.add(0, i); // Robolectric hands out the latest first
        }
        startedActivities.addAll(newest);
        for (Intent i : startedActivities) {
            if (wanted.test(i)) {
                startedActivities.remove(i);
                return i;
            }
        }
        return null;
    }

    protected Intent nextStarted(Class<? extends Activity> cls) {
        return nextStarted(i -> i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()));
    }

    /** Waits for the app to start an activity of the kind (see nextStarted). */
    protected Intent started(String what, Predicate<Intent> wanted) {
        return await(what, () -> nextStarted(wanted));
    }

    protected Intent started(Class<? extends Activity> cls) {
        return await(cls.getSimpleName(), () -> nextStarted(cls));
    }

    /** Waits for the app to start the screen, then builds it with the app's intent, as Android would. */
    protected <T extends Activity> T opened(Class<T> cls) {
        return Robolectric.buildActivity(cls, started(cls)).setup().get();
    }

    /** Forgets the activities the app started so far. */
    protected void clearStarted() {
        shadowOf(app).clearNextStartedActivities();
        startedActivities.clear();
    }

    /** The service, built by the test, is stopped when the test ends. */
    protected <T extends Service> ServiceController<T> running(ServiceController<T> service) {
        services.add(service);
        return service;
    }

    /** Builds and starts, as Android would, the app's latest start of the service. */
    protected <T extends Service> ServiceController<T> startedService(Class<T> cls) {
        Intent found = null;
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                found = i;
            }
        }
        assertNotNull(cls.getSimpleName() + " was not started", found);
        return running(Robolectric.buildService(cls, found).create().startCommand(0, 1));
    }

    /** Stops the service as the system does; its worker threads end as they would with the process. */
    protected void stop(ServiceController<? extends Service> c) {
        services.remove(c);
        Service service = c.get();
        c.destroy();
        if (service instanceof LocationLoopService) {
            ((Thread) ReflectionHelpers.getField(service, "loopSendLocationInfoThread")).interrupt();
            ((Thread) ReflectionHelpers.getField(service, "OriginalSynthesisDaemonThread")).interrupt();
        }
    }

    protected static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    protected static String text(View v, int id) {
        return text(v.findViewById(id));
    }

    protected static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    protected static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Taps a button of an AlertDialog (its handler runs on the main looper). */
    protected static void tap(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The AlertDialog the app shows (its progress dialogs passed over), once it shows. */
    protected static AlertDialog alert() {
        return await("a dialog", () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && !(d instanceof ProgressDialog) ? d : null;
        });
    }

    protected static String dialogMessage() {
        return shadowOf(alert()).getMessage().toString();
    }

    /** Taps the button that offers the image popup, picks "from album", and answers the gallery with the file. */
    protected void pick(Activity screen, int button, File image) {
        screen.findViewById(button).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pickPhotoBtn).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    /** A picture file as a camera or gallery keeps one: a small PNG of the given size. */
    protected static File picture(File f, int width, int height) throws IOException {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    protected static File picture(String name, int width, int height) throws IOException {
        return picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), name), width, height);
    }

    /** A speech engine on the phone: an app's TTS service, as the platform lists engines (a system one ranks first). */
    protected void installEngine(String pkg, boolean system) {
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = pkg;
        info.serviceInfo.name = pkg + ".TtsService";
        info.serviceInfo.nonLocalizedLabel = pkg;
        info.serviceInfo.applicationInfo = new ApplicationInfo();
        info.serviceInfo.applicationInfo.packageName = pkg;
        info.serviceInfo.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), info);
    }

    /** A port on this host where nothing listens. */
    protected static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Another app calling the server: the form posted to the path. */
    protected static HttpResponse<String> post(String path, String form) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(server.baseUrl() + path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }

    /**
     * A device's Chinese speech engine (@Config(shadows = AppTestBase.ChineseEngine.class)): it connects
     * after construction (onInit on the main thread) and reports each file it synthesises done from its
     * own thread, as an engine service does. While answers is false it does neither.
     */
    @Implements(TextToSpeech.class)
    public static class ChineseEngine extends ShadowTextToSpeech {
        static volatile boolean answers = true;

        @Implementation
        @Override
        protected void __constructor__(Context context, TextToSpeech.OnInitListener listener, String engine,
                                       String packageName, boolean useFallback) {
            boolean connects = answers;
            super.__constructor__(context, listener, engine, packageName, useFallback);
            if (connects) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onInit(TextToSpeech.SUCCESS));
            }
        }

        @Implementation
        protected Voice getDefaultVoice() {
            return new Voice("zh-CN", Locale.CHINA, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null);
        }

        @Implementation
        @Override
        protected int synthesizeToFile(CharSequence text, Bundle params, File file, String id) throws IOException {
            super.synthesizeToFile(text, params, file, id); // writes the text, playable by MediaPlayer
            UtteranceProgressListener done = getUtteranceProgressListener();
            if (answers) {
                new Thread(() -> done.onDone(id)).start();
            }
            return TextToSpeech.SUCCESS;
        }
    }
}
