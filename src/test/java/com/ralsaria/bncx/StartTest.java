/*
 * Tests the start screen: fetching the config, the permission request, the server-time check, the
 * version check and update download, falling back from the preferred address to the spare, the
 * server-address dialog and the hidden channel spinner. Each test launches the screen from
 * scratch. The addresses held in API's statics are saved before each test and restored after it,
 * and the server's clock offset is reset, so no test leaks its changes into the next.
 */
package com.ralsaria.bncx;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.ralsaria.bncx.activity.LoadActivity;
import com.ralsaria.bncx.activity.LoginActivity;
import com.ralsaria.bncx.utils.AppUtils;
import com.ralsaria.bncx.utils.SPUtils;
import com.ralsaria.bncx.view.MyDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {
    /**
     * Copies of the preferred, spare and MPush addresses, in that order, as restoreServer reads
     * them back.
     */
    private String[] addressesBefore;

    @Before
    public void keepAddresses() {
        addressesBefore = new String[]{API.SERVICE_URL_PREFERRED, API.SERVICE_URL_SPARE, API.MPUSH_SERVICE_URL};
    }

    @After
    public void restoreServer() {
        // Undoes any clock skew a test gave the server.
        server.clockOffset(0);
        API.SERVICE_URL_PREFERRED = addressesBefore[0]; // API's statics outlive the test
        API.SERVICE_URL_SPARE = addressesBefore[1];
        API.MPUSH_SERVICE_URL = addressesBefore[2];
    }

    @Test
    public void startFetchesConfigAndOpensLogin() {
        launch();
        started(LoginActivity.class);
        // The fetched config is kept in App.configs.
        assertNotNull(App.configs);
    }

    @Test
    public void permissionsGrantedAtTheStartOpenLoginOnce() throws Exception {
        // A missing permission makes the start screen ask, giving a request to answer.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        ActivityController<LoadActivity> start = launch();
        // The last request carries the code and permissions, which the answer below must echo.
        ShadowActivity.PermissionsRequest asked = shadowOf(start.get()).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // Pausing and resuming around the result reproduces how the screen sees the system dialog,
        // so a check on resume must not open login a second time.
        start.pause(); // the system's permission dialog covers the screen
        start.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]); // all 0: PERMISSION_GRANTED
        start.resume();
        started(LoginActivity.class);
        // Leaves two seconds for a delayed or repeated check to open login again; nextStarted
        // returning null proves login opened once.
        long end = System.nanoTime() + 2_000_000_000L;
        waitFor("two seconds", () -> System.nanoTime() > end);
        assertNull(nextStarted(LoginActivity.class)); // no second check opened it again
    }

    @Test
    public void serverTimeUnreachableStillOpensLogin() throws Exception {
        // Swaps the time address while the server is still held, so it is already dead when the
        // app asks for the time.
        synchronized (server) { // the server answers the config only after the time's address is dead
            launch();
            API.GET_DELAY_URL = deadUrl();
        }
        started(LoginActivity.class);
    }

    @Test
    public void newerServerVersionOffersTheUpdateAndInstallsIt() throws Exception {
        // The bytes are compared after the download to prove the file arrived unchanged.
        byte[] apk = {'P', 'K', 3, 4};
        Files.write(server.uploadDir().resolve("bncx-753.apk"), apk);
        // A server version number the app treats as newer than its own, which makes it offer the
        // update.
        config("app_version", "753");
        config("app_resource_url", server.baseUrl() + "/resources/bncx-753.apk");
        launch();
        AlertDialog update = alert();
        assertEquals(app.getString(R.string.LoadActivity_jianceyouxinbanbengengxin), shadowOf(update).getMessage());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the downloaded package's install activity has been started.
        Intent install = await("install", () -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is shared through the app's FileProvider authority, not a plain file path.
        assertEquals("com.ralsaria.bncx.fileprovider", install.getData().getAuthority());
        // The file is named from the installed version code, e.g. code 12 gives update12.apk.
        String downloaded = "update" + CustomApp.getCurrentVersionCode() + ".apk";
        assertTrue(install.getData().getPath().endsWith("/apk/" + downloaded));
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(AppUtils.APP_PATH_APK_FILE, downloaded)));
    }

    @Test
    public void missingServerVersionShowsTheVersionError() {
        // A null value drops app_version from the served config.
        config("app_version", null);
        LoadActivity load = launch().get();
        AlertDialog error = alert();
        assertEquals(app.getString(R.string.LoadActivity_jianchabanbenfashengcuowu), shadowOf(error).getMessage());
        // The negative answer closes the start screen.
        tap(error, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(load.isFinishing());
    }

    @Test
    public void clockMoreThanFiveSecondsOffAsksBeforeGoingOn() {
        // Puts the server 60 000 ms ahead, far beyond the five-second tolerance.
        server.clockOffset(60_000);
        launch();
        AlertDialog clock = alert();
        assertTrue(shadowOf(clock).getMessage().toString()
                .startsWith(app.getString(R.string.LoadActivity_xitongshijianyufuwuqishijiancunzaichayi) + "-"));
        clock.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // carry on without changing it
        started(LoginActivity.class);
    }

    @Test
    public void serverDownTriesTheSpareThenReportsTheFailure() throws Exception {
        String preferred = deadUrl(), spare;
        // freePort may hand out the same port twice, so it is asked again until the two addresses
        // differ.
        while ((spare = deadUrl()).equals(preferred)) {
            Thread.yield();
        }
        SPUtils.putString("SERVICE_URL_PREFERRED", preferred);
        SPUtils.putString("SERVICE_URL_SPARE", spare);
        // Set both in SPUtils and in API's statics, since only the statics are read by this
        // running process.
        API.SERVICE_URL_PREFERRED = preferred; // as API's static initializer reads them when the process starts
        API.SERVICE_URL_SPARE = spare;
        launch();
        // The failure names the spare address, showing the preferred one was tried first and the
        // spare last.
        assertEquals(spare + "连接失败", dialogMessage());
        assertNull(nextStarted(LoginActivity.class));
    }

    @Test
    public void serverAddressDialogSavesTheAddressesTheNextCallsUse() throws Exception {
        LoadActivity load = launch().get();
        // A long press on the logo opens the address dialog.
        load.findViewById(R.id.image).performLongClick();
        MyDialog dialog = (MyDialog) ShadowDialog.getLatestDialog();
        // The four fields come prefilled with the addresses in use.
        assertEquals(server.baseUrl(), field(dialog, R.id.et1).getText().toString());
        assertEquals(server.baseUrl(), field(dialog, R.id.et2).getText().toString());
        assertEquals(server.mqttUrl(), field(dialog, R.id.et3).getText().toString());
        assertEquals(server.locationUrl(), field(dialog, R.id.et4).getText().toString());
        // The same server reached by name instead of by IP, so the change is visible while calls
        // still succeed.
        String byName = server.baseUrl().replace("127.0.0.1", "localhost");
        field(dialog, R.id.et1).setText(byName);
        dialog.findViewById(R.id.positive).performClick();
        assertEquals(byName, SPUtils.getString("SERVICE_URL_PREFERRED"));
        // Saving the preferred address also sets the spare to the same value.
        assertEquals(byName, SPUtils.getString("SERVICE_URL_SPARE"));

        LoginActivity login = opened(LoginActivity.class);
        // Login offers the same dialog through a long press on its logo.
        login.findViewById(R.id.act_login_lc).performLongClick();
        dialog = (MyDialog) ShadowDialog.getLatestDialog();
        assertEquals(byName, field(dialog, R.id.et1).getText().toString());
        String elsewhere = deadUrl();
        field(dialog, R.id.et1).setText(elsewhere);
        dialog.findViewById(R.id.positive).performClick();
        assertEquals(elsewhere, SPUtils.getString("SERVICE_URL_PREFERRED"));
        // Login now goes to the dead address, and the toast naming it proves the saved address was
        // used.
        typeLogin(login, "driver1", "123456");
        waitFor("failure toast", () -> (elsewhere + "连接失败").equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tappingTheLogoRepeatedlyShowsThePresetChannels() {
        LoadActivity load = launch().get();
        // Five taps do not reveal the spinner and a sixth does; the login screen needs ten.
        tap(load.findViewById(R.id.image), 5);
        Spinner channels = load.findViewById(R.id.spinner);
        assertNotEquals(View.VISIBLE, channels.getVisibility());
        tap(load.findViewById(R.id.image), 1);
        assertEquals(View.VISIBLE, channels.getVisibility());
        // Two preset channels are offered.
        assertEquals(2, channels.getAdapter().getCount());

        LoginActivity login = opened(LoginActivity.class);
        channels = login.findViewById(R.id.spinner);
        tap(login.findViewById(R.id.act_login_lc), 9);
        assertNotEquals(View.VISIBLE, channels.getVisibility());
        tap(login.findViewById(R.id.act_login_lc), 1);
        assertEquals(View.VISIBLE, channels.getVisibility());
    }

    private static EditText field(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    private static void tap(View view, int times) {
        for (int i = 0; i < times; i++) {
            view.performClick();
        }
    }

    /** An address on the server's host where nothing listens. */
    static String deadUrl() throws Exception {
        return server.baseUrl().replaceAll(":\\d+$", ":" + freePort());
    }
}
