package com.ralsaria.bncx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralsaria.bncx.activity.ListenOrderActivity;
import com.ralsaria.bncx.activity.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the main-screen jobs (issue 9). */
public abstract class Issue9Support extends AppTestBase {

    /**
     * CustomApp.getPref() caches its SharedPreferences in a static, so the session an earlier test
     * saved (account, password, token) outlives Robolectric's fresh preferences, and LoginActivity
     * would log in on its own while the test types its login: two logins, the later one ending the
     * session of the other. Start logged out, as on a fresh install.
     */
    @Before
    public void startLoggedOut() {
        CustomApp.cleanAllPref();
        // EventBus's main-thread poster outlives the reset of the main looper between tests: once a
        // message of it is dropped there, no MAIN event reaches a screen again. A fresh process has a
        // fresh EventBus.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** Logs in as driver1 like loginAsDriver1, keeping the main screen's controller (pause/resume). */
    protected ActivityController<ListenOrderActivity> mainOfDriver1() {
        LoginActivity login = startToLogin();
        typeLogin(login, "driver1", "123456");
        Intent next = waitStarted(ListenOrderActivity.class);
        return Robolectric.buildActivity(ListenOrderActivity.class, next).setup();
    }

    /**
     * Waits until the app starts an activity the test looks for. Others started meanwhile are
     * passed over, such as the speech-engine screen the app opens when no engine initialises
     * (Robolectric's TextToSpeech never reports onInit).
     */
    protected Intent waitStarted(String what, Predicate<Intent> wanted) {
        final Intent[] found = new Intent[1];
        waitFor(what, () -> {
            Intent i;
            while (found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null) {
                found[0] = wanted.test(i) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    protected Intent waitStarted(Class<? extends Activity> cls) {
        return waitStarted(cls.getSimpleName(), i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(cls.getName()));
    }

    protected <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls, waitStarted(cls)).setup().get();
    }

    protected static String text(Activity a, int id) {
        return text(a.findViewById(id));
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
}
