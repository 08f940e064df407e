/*
 * Gives the push tests three things. The first is a location service that enforces the
 * fine-location permission. The second is a way to make the test server publish a push to driver
 * 10001 and capture the exact payload the broker carried. The third is a way to hand that payload
 * to the app as a JPush custom-message broadcast. push chains serverPush into jpush, so the app
 * receives the broker's text unchanged. rows reads back a list's row texts once its adapter has
 * rows. The shadows in @Config apply to every subclass.
 */
package com.ralsaria.bncx;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertNotNull;

/**
 * The push jobs' support: the server's pushes to driver1, handed to the app as the JPush and MPush SDKs
 * broadcast them, on a device with a Chinese speech engine and a location service that checks its
 * permission.
 */
@Config(shadows = {AppTestBase.ChineseEngine.class, PushTestBase.DeviceLocationManager.class})
public abstract class PushTestBase extends AppTestBase {

    /** The platform's location service as a device has it: without location permission it refuses. */
    @Implements(LocationManager.class)
    public static class DeviceLocationManager extends ShadowLocationManager {
        /**
         * Checks the permission before registering, so a test that denies ACCESS_FINE_LOCATION
         * sees the SecurityException, while granted calls keep the shadow's normal bookkeeping.
         */
        @Implementation
        protected void requestLocationUpdates(String provider, long minTime, float minDistance,
                                              LocationListener listener, Looper looper) {
            // Asks the running application, so grants and denials made on its shadow decide the
            // outcome.
            if (RuntimeEnvironment.getApplication().checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("needs ACCESS_FINE_LOCATION");
            }
            // Reached only with the permission granted; delegating keeps the listener registered
            // so locations can be fed to it.
            super.requestLocationUpdates(provider, minTime, minDistance, listener, looper);
        }
    }

    /** The server's push to driver1 (the envelope as the broker carries it). */
    static String serverPush(String type, String data) throws Exception {
        // Filled from the MQTT callback thread; the poll below waits on it.
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        // nanoTime makes each client id new, so a call never takes over an earlier session;
        // MemoryPersistence writes no files.
        MqttClient client = new MqttClient(server.mqttUrl(), "relay-" + System.nanoTime(), new MemoryPersistence());
        client.connect();
        try {
            // Subscribing before the server publishes matters: a message sent before the
            // subscription exists would not reach this client and the poll would time out.
            client.subscribe("driver/drv10001", 1, (topic, m) -> got.add(new String(m.getPayload(), StandardCharsets.UTF_8)));
            server.push(type, JsonParser.parseString(data), 10001);
            // Waits at most ten seconds; on timeout payload is null and the assertion names the
            // push type.
            String payload = got.poll(10, TimeUnit.SECONDS);
            assertNotNull("push " + type + " published", payload);
            return payload;
        } finally {
            client.disconnect();
            client.close();
        }
    }

    /** A JPush custom message. */
    void jpush(String message) {
        // The broadcast shape the JPush SDK uses for a custom message, with the text in
        // EXTRA_MESSAGE.
        deliver(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, message));
    }

    /** The server's push of the type and data, received through JPush. */
    void push(String type, String data) throws Exception {
        jpush(serverPush(type, data));
    }

    static boolean newTask(Intent i) {
        // Bit test: true only when FLAG_ACTIVITY_NEW_TASK is among the intent's flags.
        return (i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0;
    }

    /** One text of each row of the list, as the list shows them, once the list is filled. */
    static List<String> rows(Activity act, int listId, int textId) {
        ListView list = act.findViewById(listId);
        // Requires at least one row, so an empty or unset adapter is never read as the result.
        waitFor("list rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        List<String> rows = new ArrayList<>();
        // rows(list) is the ListView overload giving the row count, not a recursive call to this
        // method.
        for (int k = 0; k < rows(list); k++) {
            rows.add(text(row(list, k), textId));
        }
        return rows;
    }
}
