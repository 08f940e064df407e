/*
 * Checks, through a fresh login start, the fallbacks used when nothing is saved: the built-in
 * delay and delete times, the built-in server address and no stored driver.
 */
package com.ralsaria.bncx;

import android.widget.TextView;

import com.ralsaria.bncx.activity.ListenOrderActivity;
import com.ralsaria.bncx.activity.LoginActivity;
import com.ralsaria.bncx.utils.AppUtils;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Rules of the own helper classes that the app's jobs rest on, through their callers. */
public class HelperRulesTest extends AppTestBase {

    /**
     * Runs after every test, so a test that changed the service address cannot leave it changed
     * for the next one.
     */
    @After
    public void backToTheServer() {
        API.changeServiceToPreferred();
    }

    @Test
    public void nothingSavedKeepsTheBuiltInAddressTimesAndNoDriver() {
        // App.onCreate read the never-saved delay and delete times (-1) and fell back to its own
        assertEquals(6000, CustomApp.DELAY_TIME);
        assertEquals(8000, CustomApp.DELETE_TIME);
        String builtIn = API.SERVICE_URL_PREFERRED; // API took it when it loaded
        // With the preferences cleared and SERVICE_URL blanked, the login start must choose an
        // address itself, so the check below shows it chose the built-in one.
        app.getSharedPreferences("sp_utils", 0).edit().clear().commit(); // no server address saved
        API.SERVICE_URL = "";
        LoginActivity login = startToLogin(); // LoadActivity fetched the config from the built-in address
        assertEquals(builtIn, API.SERVICE_URL);
        assertEquals(builtIn + "/api/driver/getToken", API.LOGIN_URL);
        assertNull(AppUtils.getDriverInfo());
        assertEquals("", ((TextView) login.findViewById(R.id.login_username_et)).getText().toString());
        // A full second gives any delayed automatic login time to open the main screen before the
        // last check.
        long end = System.nanoTime() + 1_000_000_000L;
        waitFor("a second", () -> System.nanoTime() > end);
        assertNull(nextStarted(ListenOrderActivity.class)); // nobody is logged in
    }
}
