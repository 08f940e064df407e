/*
 * Drives the login screen against the test server. The tests cover a good login that stores the
 * driver and opens the main screen, an empty field, a wrong password, automatic re-login of a
 * saved driver and a forced-logout broadcast. The face-recognition path is also covered: a camera
 * photo is taken and uploaded before the main screen opens. Each test reads its outcome from the
 * stored login state, the started activities, toasts, dialogs or the server's upload directory.
 */
package com.ralsaria.bncx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.ralsaria.bncx.activity.ListenOrderActivity;
import com.ralsaria.bncx.activity.LoginActivity;
import com.ralsaria.bncx.utils.AppUtils;
import com.ralsaria.bncx.view.ExitDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {
    @Test
    public void loginSavesDriverAndOpensMainScreen() {
        ListenOrderActivity main = loginAsDriver1();
        assertNotNull(main);
        assertTrue(AppUtils.getLoginState());
        assertEquals("driver1", AppUtils.getDriverInfo().getAccount());
        assertEquals("drv10001", App.getPushId());
    }

    @Test
    public void emptyFieldIsRefusedAndWrongPasswordIsReported() {
        LoginActivity login = startToLogin();
        typeLogin(login, "driver1", "");
        assertEquals(app.getString(R.string.LoginActivity_qingshuruyonghuminghuomima), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // refused before any call

        // A non-empty wrong password does reach the server; the rejection arrives as a dialog
        // message and the login state stays false.
        typeLogin(login, "driver1", "654321");
        assertEquals(app.getString(R.string.LoginActivity_zhanghuminghuomimacuowu), dialogMessage());
        assertFalse(AppUtils.getLoginState());
        assertNull(nextStarted(ListenOrderActivity.class));
    }

    @Test
    public void savedDriverLogsInAgainAtTheNextStart() {
        loginAsDriver1();
        String firstToken = App.getToken();
        // Forgets the activities started so far, so the check below sees only what the second
        // start opens.
        clearStarted();
        startToLogin(); // nothing typed
        started(ListenOrderActivity.class);
        // A new token proves the second start logged in again instead of keeping the first
        // session's token.
        assertNotEquals(firstToken, App.getToken());
    }

    @Test
    public void forcedLogoutShowsItsMessageAndDoesNotLogInAgain() {
        loginAsDriver1();
        clearStarted();
        // The broadcast's message extra must come back unchanged as the title of the exit dialog.
        app.sendBroadcast(new Intent("loginOutReceiver").putExtra("message", "您的账号已在其他设备登录"));
        LoginActivity login = opened(LoginActivity.class);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitDialog);
        assertEquals("您的账号已在其他设备登录", ((TextView) exit.findViewById(R.id.title)).getText().toString());
        exit.findViewById(R.id.positive).performClick();
        // Once the dialog is confirmed, the view with id noTouch must be gone.
        assertEquals(View.GONE, login.findViewById(R.id.noTouch).getVisibility());
        // Idling five seconds lets any delayed automatic login run; none may open the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(nextStarted(ListenOrderActivity.class));
        assertFalse(AppUtils.getLoginState());
    }

    @Test
    public void faceRecognitionUploadsThePhotoBeforeTheLogin() throws Exception {
        // This server switch makes the login ask for a camera photo before the main screen.
        config("driver_face_recognition_enable", "1");
        LoginActivity login = startToLogin();
        typeLogin(login, "driver1", "123456");
        ShadowActivity.IntentForResult camera = waitForCamera(login);
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 64x64 JPEG into the Uri that the capture intent named as EXTRA_OUTPUT, since no
        // camera app runs; the login reads the photo from there.
        try (OutputStream out = app.getContentResolver().openOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(login).receiveResult(camera.intent, Activity.RESULT_OK, null);
        started(ListenOrderActivity.class);
        // The server keeps uploads in its upload directory, so a file ending in _face_001.jpg
        // shows the photo arrived.
        try (Stream<java.nio.file.Path> kept = Files.list(server.uploadDir())) {
            assertTrue(kept.anyMatch(p -> p.getFileName().toString().endsWith("_face_001.jpg")));
        }
    }

    @Test
    public void faceUploadFailureIsShownOnTheLoginScreen() {
        config("driver_face_recognition_enable", "1");
        LoginActivity login = startToLogin();
        typeLogin(login, "driver1", "123456");
        ShadowActivity.IntentForResult camera = waitForCamera(login);
        // Emptying the face photo directory leaves the returned result with no photo, so the
        // upload has to fail.
        for (File photo : new File(AppUtils.APP_PATH_FACE_PHOTO).listFiles()) {
            assertTrue(photo.delete()); // the camera kept no photo
        }
        shadowOf(login).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The failure shows up only as a toast, and the main screen must stay unopened.
        waitFor("toast", () -> ShadowToast.getLatestToast() != null);
        assertNull(nextStarted(ListenOrderActivity.class));
    }

    /**
     * Polls the login's queue of activities started for a result until one is an image capture.
     * The one-element array lets the lambda hand that intent back, since a lambda cannot assign a
     * local. Intents of other actions taken off the queue on the way are dropped.
     */
    private static ShadowActivity.IntentForResult waitForCamera(LoginActivity login) {
        final ShadowActivity.IntentForResult[] camera = new ShadowActivity.IntentForResult[1];
        waitFor("camera", () -> (camera[0] = shadowOf(login).getNextStartedActivityForResult()) != null
                && MediaStore.ACTION_IMAGE_CAPTURE.equals(camera[0].intent.getAction()));
        return camera[0];
    }
}
