/*
 * Checks behaviours of the app's own classes through real screens: CustomApp's order queue while
 * the settings screen is in front, the slide screen's pages and counters as orders change hands,
 * and MPush's start, pause and resume around login. Orders are created on the test server, then
 * fed to the app directly or wrapped as an MPush message.
 */
package com.ralsaria.bncx;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ralsaria.bncx.activity.GrabOrderActivity;
import com.ralsaria.bncx.activity.GrabOrderSlideActivity;
import com.ralsaria.bncx.activity.SettingActivity;
import com.ralsaria.bncx.entity.Order;
import com.ralsaria.bncx.mpush.MPush;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules of the own classes that the app's jobs rest on, through the screens that use them. */
public class OwnClassesRulesTest extends AppTestBase {

    @Test
    public void ordersArrivingOverTheSettingsAreQueuedUntilExit() {
        // The settings screen is in front while the orders arrive.
        Robolectric.buildActivity(SettingActivity.class).setup();
        CustomApp.MODE = 0; // the single-order grab screen's mode, which queues orders
        try {
            // Three orders are queued; one is taken below, and exit must clear the other two.
            for (int i = 0; i < 3; i++) {
                ((CustomApp) app).addNewOrder2Queue(order(11));
            }
            assertNull(nextStarted(GrabOrderActivity.class)); // no grab screen over the settings
            assertNotNull(CustomApp.ordersQueue.deQueue()); // queued, as GrabOrderActivity.playNext takes them
            ((CustomApp) app).exit();
            assertNull(CustomApp.ordersQueue.deQueue());
        } finally {
            // MODE is static, so it is restored even when an assertion fails, leaving later tests
            // in the build's mode.
            CustomApp.MODE = BuildConfig.MODE;
        }
    }

    @Test
    public void grabPagesAddCountPhoneOrdersAndDropAnOrderAnotherDriverTook() {
        loginAsDriver1();
        Order a = order(11); // a phone order: its page counts the seconds since it was made
        ((CustomApp) app).addNewOrder2Queue(a);
        GrabOrderSlideActivity slide = opened(GrabOrderSlideActivity.class);
        View pager = slide.findViewById(R.id.viewpager);
        TextView countDown = pager.findViewById(R.id.item_grab_page_countdown_tv);
        // The counter reads a number followed by s, at least 2, meaning two or more seconds since
        // the order was made.
        waitFor("the count past 1s", () -> countDown.getText().toString().matches("([2-9]|\\d\\d)s"));

        JsonObject took = new Gson().toJsonTree(a).getAsJsonObject();
        took.addProperty("state", 1);
        took.addProperty("driver_id", 10002);
        took.addProperty("driver_true_name", "李师傅");
        // Assigned 8800 ms after creation, so the page's stopped counter reads 8.8s.
        took.addProperty("assign_unix_timestamp", a.getCreate_unix_timestamp() + 8800);
        mpushMessage(took);
        waitFor("driver2 shown", () -> "8.8s".equals(countDown.getText().toString()));
        assertTrue(text(pager, R.id.item_grab_page_info_tv).startsWith("李师傅"));

        // Type 51 adds a second page, while the page taken by another driver is expected to leave
        // after DELETE_TIME.
        Order b = order(51);
        ((CustomApp) app).addNewOrder2Queue(b);
        waitFor("two pages", () -> "1/2".equals(text(pager.getRootView(), R.id.page)));
        assertEquals("8.8s", countDown.getText().toString()); // its count stopped
        // Advancing the main looper by CustomApp.DELETE_TIME lets the taken order's removal run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CustomApp.DELETE_TIME));
        waitFor("one page", () -> "1/1".equals(text(pager.getRootView(), R.id.page)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the slide-out animation
        // With the taken page gone, the remaining page shows b's short number.
        assertEquals(b.getShortNo(), text(pager, R.id.item_grab_page_no_tv));
    }

    @Test
    public void mpushStartsAtLoginAndFollowsPauseAndResume() {
        loginAsDriver1();
        assertTrue(MPush.I.hasStarted() && MPush.I.hasRunning());
        CustomApp.mpushPause();
        assertFalse(MPush.I.hasRunning());
        CustomApp.mpushResume();
        assertTrue(MPush.I.hasRunning());
    }

    /** A push as the MPush SDK hands it to the app: the envelope of a type-1 order message. */
    private void mpushMessage(JsonObject order) {
        JsonObject envelope = new JsonObject();
        // Each message gets a fresh msgId, from the low 24 bits of nanoTime, and a random msgSq.
        envelope.addProperty("msgId", (int) (System.nanoTime() & 0xffffff));
        envelope.addProperty("msgSq", UUID.randomUUID().toString());
        envelope.addProperty("sendTimestamp", System.currentTimeMillis());
        envelope.addProperty("type", "1");
        envelope.add("data", order);
        JsonObject message = new JsonObject();
        // The envelope travels as the string value of content, not as a nested object.
        message.addProperty("content", envelope.toString());
        mpush(message.toString(), 0);
    }

    /** A new passenger order put into the server, as its push would bring it to the app. */
    private static Order order(int type) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("category", 1);
        o.addProperty("src_lat", 37.4613);
        o.addProperty("src_lon", 118.4927);
        o.addProperty("src_desc", "东营火车站");
        o.addProperty("passenger_phone", "13900000009");
        // The server assigns the id and other fields, and Gson maps the result onto an Order.
        return new Gson().fromJson(server.newOrder(o), Order.class);
    }
}
