/*
 * Exercises the main screen after driver1 logs in. It covers the work button switching listening
 * on and off with its sounds and events, and the long-press dialog that closes the app. It also
 * covers the header and statistics counts: orders are grabbed directly through the server API, and
 * the header is then reloaded by cycling the activity with the grab-count flag set. The statistics
 * panel is read only after its progress dialog closes.
 */
package com.ralsaria.bncx;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.SoundPool;
import android.view.View;

import com.google.gson.JsonObject;
import com.ralsaria.bncx.activity.ListenOrderActivity;
import com.ralsaria.bncx.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: going to work and leaving, the driver header and the statistics panel. */
public class MainScreenTest extends AppTestBase {

    /**
     * Reads the static SoundPool field of App with the given name and asks its shadow whether that
     * raw resource was played.
     */
    private static boolean played(String pool, int res) {
        return shadowOf((SoundPool) ReflectionHelpers.getStaticField(App.class, pool)).wasResourcePlayed(res);
    }

    @Test
    public void workButtonGoesToWorkOffWorkLeavesLongPressOffersRestartOrClose() {
        ListenOrderActivity main = loginAsDriver1();
        // Registering the test on the EventBus lets the events the screen posts be collected into
        // events for counting.
        EventBus.getDefault().register(this);
        String idle = main.getString(R.string.ListenOrderActivity_dianjichuche);
        assertEquals(idle, text(main, R.id.act_main_work_btn));

        tap(main, R.id.act_main_work_btn);
        assertEquals(main.getString(R.string.ListenOrderActivity_tingdanzhong), text(main, R.id.act_main_work_btn));
        // Going to work sets both listening flags and the login state together.
        assertTrue(CustomApp.isWorking && CustomApp.isCanListenOrder && AppUtils.getLoginState());
        assertTrue(played("soundPoolStartWork", R.raw.start));
        assertEquals(List.of("work_status"), events);

        tap(main, R.id.act_listen_off_work_btn);
        assertEquals(idle, text(main, R.id.act_main_work_btn));
        // Leaving work clears the login state as well as isWorking.
        assertFalse(CustomApp.isWorking || AppUtils.getLoginState());
        assertTrue(played("soundPoolEndWork", R.raw.stop));
        assertEquals(List.of("work_status", "work_status"), events);
        tap(main, R.id.act_listen_off_work_btn); // already off: nothing happens
        assertEquals(2, events.size());

        main.findViewById(R.id.act_main_work_btn).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.BaseActivity_chongqi), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
        assertEquals(main.getString(R.string.BaseActivity_guanbi), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // Choosing the positive button finishes the main activity.
        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    /** An order of the given type that driver1 grabs through the server's API with the app's token. */
    private static void grabbedOrder(int type) throws Exception {
        // Creates an order on the server, then grabs it with a POST to the strive endpoint using
        // the app's own token, so the server's counts change without the grab screen.
        JsonObject order = new JsonObject();
        order.addProperty("type", type);
        order.addProperty("category", 1);
        int id = server.newOrder(order).get("id").getAsInt();
        assertEquals(200, post("/api/order/strive", "id=" + id + "&token=" + AppUtils.getToken()).statusCode());
        // 10001 is driver1's id on the test server, so this proves the grab was credited to
        // driver1.
        assertEquals(10001, server.order(id).get("driver_id").getAsInt());
    }

    /**
     * View ids in reading order: the crt phone, wx, app and total counts, then the pre counts in
     * the same order.
     */
    private static final int[] COUNTS = {R.id.act_listen_order_crt_phone_count_tv, R.id.act_listen_order_crt_wx_count_tv,
            R.id.act_listen_order_crt_app_count_tv, R.id.act_listen_order_crt_total_count_tv,
            R.id.act_listen_order_pre_phone_count_tv, R.id.act_listen_order_pre_wx_count_tv,
            R.id.act_listen_order_pre_app_count_tv, R.id.act_listen_order_pre_total_count_tv};

    /** Opens the statistics panel and reads its counts once INFO_COUNT_URL has answered. */
    private int[] statistics(ListenOrderActivity main) {
        tap(main, R.id.act_listen_me_statistics);
        assertEquals(View.VISIBLE, main.findViewById(R.id.act_listen_me_statistics_layout).getVisibility());
        // The latest dialog is the progress dialog that the tap opened; once it closes the request
        // has answered and the counts are final.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor("statistics", () -> !progress.isShowing());
        int[] counts = new int[COUNTS.length];
        for (int k = 0; k < COUNTS.length; k++) {
            // Every count view must hold a plain integer, or parseInt throws.
            counts[k] = Integer.parseInt(text(main, COUNTS[k]));
        }
        return counts;
    }

    @Test
    public void headerAndStatisticsShowTheServersCounts() throws Exception {
        // Cleared so that the header values checked below cannot come from an earlier test.
        App.driverOrderCountHistory = null;
        App.driverScore = null;
        ActivityController<ListenOrderActivity> controller = mainOfDriver1();
        ListenOrderActivity main = controller.get();
        // 98 is the score the test server reports for driver1.
        waitFor("driver header", () -> text(main, R.id.act_listen_score).equals("98"));
        int history = Integer.parseInt(text(main, R.id.act_listen_history_order_count));
        int today = Integer.parseInt(text(main, R.id.act_listen_today_order_count));
        assertEquals("0.0", text(main, R.id.act_listen_online_time));
        int[] before = statistics(main);

        for (int type : new int[]{11, 21, 51, 34}) {
            grabbedOrder(type);
        }
        CustomApp.grabOrderCountIsChanged = true; // as the grab screen leaves it after a won grab
        // Stopping and restarting the activity makes the header reload that the flag asks for.
        controller.pause().stop().restart().start().resume();
        // Four grabbed orders raise both the history count and today's count by exactly four.
        waitFor("header refreshed", () -> text(main, R.id.act_listen_history_order_count).equals("" + (history + 4)));
        assertEquals("" + (today + 4), text(main, R.id.act_listen_today_order_count));

        // this month: one more phone (1x), WeChat (2x) and app (5x) order; type 34 counts in none
        int[] after = statistics(main);
        // Traced from before: types 11, 21 and 51 add one each at indices 0, 1 and 2, and the
        // total at index 3 gains 3. Type 34 adds nothing, and the pre counts at 4 to 7 stay as
        // they were.
        int[] expected = before.clone();
        expected[0]++;
        expected[1]++;
        expected[2]++;
        expected[3] += 3;
        assertArrayEquals(expected, after);
    }
}
