package com.ralsaria.bncx;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import android.widget.EditText;

import com.ralsaria.bncx.activity.ListenOrderActivity;
import com.ralsaria.bncx.activity.LoadActivity;
import com.ralsaria.bncx.activity.LoginActivity;
import com.ralsaria.bncx.server.ReplacementServer;
import com.ralsaria.bncx.utils.SPUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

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

    @Before
    public void pointAppAtServer() throws Exception {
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
    }

    /** Launches LoadActivity as the launcher does. */
    protected ActivityController<LoadActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(LoadActivity.class, intent).setup();
    }

    /** From the start, through LoadActivity, to LoginActivity (not yet logged in). */
    protected LoginActivity startToLogin() {
        launch();
        final Intent[] next = new Intent[1];
        waitFor("LoginActivity", () -> (next[0] = nextStarted(LoginActivity.class)) != null);
        return Robolectric.buildActivity(LoginActivity.class, next[0]).setup().get();
    }

    /** Types the account and password into LoginActivity and taps the login button. */
    protected static void typeLogin(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.login_username_et)).setText(account);
        ((EditText) login.findViewById(R.id.login_userpwd_et)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
    }

    /** Logs in from the start as driver1 of the seed and opens the main screen it starts. */
    protected ListenOrderActivity loginAsDriver1() {
        LoginActivity login = startToLogin();
        typeLogin(login, "driver1", "123456");
        final Intent[] next = new Intent[1];
        waitFor("ListenOrderActivity", () -> (next[0] = nextStarted(ListenOrderActivity.class)) != null);
        return Robolectric.buildActivity(ListenOrderActivity.class, next[0]).setup().get();
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app started, if it is of the given class. */
    protected Intent nextStarted(Class<? extends Activity> cls) {
        Intent next = shadowOf(app).peekNextStartedActivity();
        if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
            return shadowOf(app).getNextStartedActivity();
        }
        return null;
    }
}
