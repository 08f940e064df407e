package com.ralsaria.bncx;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralsaria.bncx.activity.ListenOrderActivity;
import com.ralsaria.bncx.activity.LoginActivity;
import com.ralsaria.bncx.entity.LocationInfo;
import com.ralsaria.bncx.service.LocationLoopService;
import com.ralsaria.bncx.utils.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Rules of the own helper classes (issue 4) that the app's jobs rest on, through their callers. */
public class HelperRulesTest extends AppTestBase {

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
        app.getSharedPreferences("sp_utils", 0).edit().clear().commit(); // no server address saved
        API.SERVICE_URL = "";
        LoginActivity login = startToLogin(); // LoadActivity fetched the config from the built-in address
        assertEquals(builtIn, API.SERVICE_URL);
        assertEquals(builtIn + "/api/driver/getToken", API.LOGIN_URL);
        assertNull(AppUtils.getDriverInfo());
        assertEquals("", ((TextView) login.findViewById(R.id.login_username_et)).getText().toString());
        long end = System.nanoTime() + 1_000_000_000L;
        waitFor("a second", () -> System.nanoTime() > end);
        assertNull(nextStarted(ListenOrderActivity.class)); // nobody is logged in
    }

    @Test
    public void unreachableServerIsReportedOnTheLoginScreenAndTheNextTryLogsIn() throws IOException {
        LoginActivity login = startToLogin();
        API.SERVICE_URL = "http://127.0.0.1:" + freePort();
        API.refreshAPIs();
        typeLogin(login, "driver1", "123456");
        // the failure callback shows a toast and hides a view: it runs on the main thread
        waitFor("toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(API.SERVICE_URL + "连接失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.act_login_facegif_layout).getVisibility());

        API.changeServiceToPreferred();
        CustomApp.DEVICE_TOKEN = null; // no push token: the login form carries device_token null
        typeLogin(login, "driver1", "123456");
        started(ListenOrderActivity.class);
        // saved through CustomApp.getPref(), read back through PrefUtils
        assertEquals(10001, AppUtils.getDriverInfo().getId());
    }

    @Test
    public void locationAnsweredWithAnErrorIsPostedAgainUntilTheServerTakesIt() {
        loginAsDriver1();
        String url = API.LOCATION_LOOP_SUBMIT_URL_NEW;
        API.LOCATION_LOOP_SUBMIT_URL_NEW = server.baseUrl() + "/api/driver/nowhere"; // answers 404
        CustomApp.locationInfoQueue.clear();
        running(Robolectric.buildService(LocationLoopService.class).create());
        LocationInfo fix = new LocationInfo();
        fix.setLatitude(37.4321);
        fix.setLongitude(118.6543);
        CustomApp.locationInfoQueue.add(fix);
        long end = System.nanoTime() + 1_500_000_000L;
        waitFor("a try or two", () -> System.nanoTime() > end);
        API.LOCATION_LOOP_SUBMIT_URL_NEW = url;
        waitFor("the fix on the server", () -> {
            JsonObject kept = server.lastLocation(10001);
            return kept != null && kept.get("latitude").getAsString().equals("37.4321");
        });
    }
}
