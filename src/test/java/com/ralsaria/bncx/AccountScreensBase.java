package com.ralsaria.bncx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsaria.bncx.activity.ListenOrderActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the account-screen jobs (issue 12). */
public abstract class AccountScreensBase extends AppTestBase {

    /**
     * CustomApp.getPref() keeps an earlier test's session in a static; LoginActivity would log in
     * on its own beside the typed login, and the later login ends the other's session. Start
     * logged out, as on a fresh install.
     */
    @Before
    public void startLoggedOut() {
        CustomApp.cleanAllPref();
    }

    /** Logs in as driver1 and taps buttons of the main screen (its panels' buttons included). */
    protected ListenOrderActivity mainAndTap(int... ids) {
        ListenOrderActivity main = loginAsDriver1();
        for (int id : ids) {
            main.findViewById(id).performClick();
        }
        return main;
    }

    /**
     * Waits for the app to start an activity the test looks for. Others it starts meanwhile, such
     * as the speech-engine screen the main screen opens on its own, are passed over.
     */
    protected Intent started(String what, Predicate<Intent> wanted) {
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

    protected Intent started(Class<? extends Activity> cls) {
        return started(cls.getSimpleName(), i -> i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()));
    }

    /** Waits for the app to start the screen, then builds it with the app's intent, as Android would. */
    protected <T extends Activity> T opened(Class<T> cls) {
        return Robolectric.buildActivity(cls, started(cls)).setup().get();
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

    /** The rows of a list (its loading footer left out). */
    protected static int rows(ListView list) {
        return list.getCount() - list.getFooterViewsCount();
    }

    /** A row as the list's adapter shows it. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The position of the row whose view id shows the text, or -1. */
    protected static int position(ListView list, int id, String shown) {
        for (int i = 0; i < rows(list); i++) {
            if (shown.equals(text(row(list, i), id))) {
                return i;
            }
        }
        return -1;
    }

    protected static boolean shows(ListView list, int id, String shown) {
        return position(list, id, shown) >= 0;
    }

    /** A finger drawn slowly up the list, past its end. */
    protected static void swipeUp(ListView list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() - 5;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < 60; i++) {
            y -= 40;
            t += 100;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The message of the next AlertDialog the app shows (its progress dialogs passed over). */
    protected static String dialogMessage() {
        waitFor("a dialog", () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && !(d instanceof ProgressDialog);
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Confirms the latest AlertDialog (its handler runs on the main looper). */
    protected static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the button that offers the image popup, picks "from album", and answers the gallery with the file. */
    protected void pick(Activity screen, int button, File image) {
        screen.findViewById(button).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pickPhotoBtn).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    /** A picture file as the gallery holds one: a small PNG of the given size. */
    protected static File picture(String name, int width, int height) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
