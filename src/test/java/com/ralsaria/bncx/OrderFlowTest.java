/*
 * Drives the driver app's new-order path end to end in Robolectric against a test server. atWork
 * logs driver1 in, runs the MQTT, speech and location services through an MqttHost, sets a GPS fix
 * and waits until pushes arrive. offer then creates orders on the server, which sends them to the
 * app. open builds each screen from the intent the app queued and records it in screens, so that
 * endProcess can close the screens newest first and stop the host after every test. Waits poll
 * conditions, and find runs host.serve on each poll so that services started along the way get to
 * run.
 */
package com.ralsaria.bncx;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralsaria.bncx.activity.GrabOrderSlideActivity;
import com.ralsaria.bncx.activity.ListenOrderActivity;
import com.ralsaria.bncx.activity.OrderDetailsActivity;
import com.ralsaria.bncx.activity.SubmitPayActivity;
import com.ralsaria.bncx.adapter.MyAdapter;
import com.ralsaria.bncx.entity.Order;
import com.ralsaria.bncx.service.BaiduLocationService;
import com.ralsaria.bncx.service.MyMqttService;
import com.ralsaria.bncx.service.TtsOrderService;
import com.ralsaria.bncx.utils.originalsynthesis.OriginalSynthesisHelper;
import com.ralsaria.bncx.view.PayInfoDialogAct;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new order, from push to grab to fare, from the app's start (MODE 1: the slide screen). */
@Config(shadows = AppTestBase.ChineseEngine.class)
public class OrderFlowTest extends AppTestBase {
    /**
     * Screens built by open, in the order they opened. close removes a screen from this list, so
     * no screen is torn down twice.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Set by atWork; it stays null in a test that never calls it, which is why endProcess checks
     * it.
     */
    private MqttHost host;

    /** The process ends: its screens are destroyed and its services stopped. */
    @After
    public void endProcess() {
        // Newest first, like a back stack unwinding, so a screen on top is destroyed before the
        // one under it.
        for (int i = screens.size() - 1; i >= 0; i--) {
            close(screens.get(i));
        }
        if (host != null) {
            host.stop();
        }
    }

    @Test
    public void newOrdersAreAnnouncedInTheSlideScreen() throws Exception {
        atWork();
        // With phone_order_time 3000, the countdown is expected to read 3 before the grab button
        // shows.
        JsonObject phone = offer("\"phone_order_time\":3000,\"audio\":\"a11.mp3\"");
        GrabOrderSlideActivity slide = slide();
        MyAdapter pager = pager(slide);
        Order first = pager.getItem(0);
        assertEquals(phone.get("id").getAsInt(), first.getId());
        // offer wrote the file's own name as its bytes, so reading the app's local copy back
        // proves that this recording was fetched.
        assertEquals("a11.mp3", read(first.getAudio()));
        waitFor("its sound", () -> playing(first.getAudio()));
        waitFor("its countdown", () -> "3".equals(text(slide, R.id.act_grab_delay2grab_tv)));
        waitFor("the grab button after it", () -> slide.findViewById(R.id.grab).getVisibility() == View.VISIBLE);

        // The next order carries audio_text instead of audio, so the app has to synthesise it; the
        // engine must be ready before the order is offered.
        waitFor("the speech engine", OriginalSynthesisHelper::isInitSuccess);
        JsonObject spoken = offer("\"audio_text\":\"距离{distance}，从{src_desc}到{dst_desc}\"");
        waitFor("both orders in the pager", () -> pager.getCount() == 2);
        Order second = pager.getItem(1);
        assertEquals(spoken.get("id").getAsInt(), second.getId());
        // The placeholders are filled with the order's distance and offer's default pickup and
        // drop-off descriptions. The synthesised file reads back as that filled-in text.
        assertEquals("距离" + second.getDistanceStr() + "，从火车站到市政府", read(second.getAudio()).trim());
        assertEquals(second.getDistanceStr(), text(page(slide, second), R.id.item_grab_page_distance_tv));
        waitFor("the second announced in turn", () -> playing(second.getAudio()));

        // Twenty seconds of main-looper time take the first order past its time on the pager; the
        // second, offered later, is expected to remain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        waitFor("the first order to run out", () -> pager.getCount() == 1);
        assertEquals(second.getId(), pager.getItem(0).getId());
    }

    @Test
    public void configWithoutVersionShowsOrdersAsTheOldVersion() throws Exception {
        // The server's config loses sys_vie_order_version before login, so the app reads a config
        // without it.
        config("sys_vie_order_version", null);
        atWork();
        offer("\"phone_order_time\":3000,\"audio\":\"v1.mp3\"");
        GrabOrderSlideActivity slide = slide();
        waitFor("its countdown", () -> "3".equals(text(slide, R.id.act_grab_delay2grab_tv)));
        assertEquals(View.GONE, slide.findViewById(R.id.grab).getVisibility()); // no grab button in the old version
    }

    @Test
    public void staleOrFarOrdersAreNotAnnouncedButFarAppointmentsAre() throws Exception {
        atWork();
        // Dated two minutes back and sent straight to the broker, this push is expected to be
        // dropped. Id 9001 never shows up among the pager items checked below.
        stalePush("{\"id\":9001,\"no\":\"BN9001\",\"state\":0,\"type\":51,\"category\":1,\"src_lat\":37.4640,"
                + "\"src_lon\":118.5000,\"src_desc\":\"火车站\",\"audio\":\"stale.mp3\"}");
        // About 0.14 degrees of latitude north of the driver's fix at 37.4613 (roughly 15 km), far
        // enough that an immediate order there is not expected to be announced.
        String far = "\"src_lat\":37.60,\"src_lon\":118.50,";
        offer(far + "\"audio\":\"far1.mp3\"");
        // The same far pickup with an appointment time is kept; the pager check below expects it
        // first.
        JsonObject booked = offer(far + "\"appointment_time\":\"2030-01-01 08:00:00.000\",\"audio\":\"far2.mp3\"");
        GrabOrderSlideActivity slide = slide();
        // Offered after the slide screen opened, so it arrives on the live pager as the second
        // page, behind the booked order.
        JsonObject near = offer("\"audio\":\"near1.mp3\"");
        MyAdapter pager = pager(slide);
        waitFor("the near order", () -> pager.getCount() == 2);
        assertEquals(booked.get("id").getAsInt(), pager.getItem(0).getId());
        assertEquals(near.get("id").getAsInt(), pager.getItem(1).getId());

        // The distance calculation switches to 1 on the server; push type 111 then makes the app
        // fetch its config again.
        config("dclient_order_distance_calc_type", "1"); // the route search
        server.push("111", JsonNull.INSTANCE, 10001);
        waitFor("the new config", () -> "1".equals(CustomApp.getInstance().getConfigs().getDclient_order_distance_calc_type()));
        offer(far + "\"audio\":\"far3.mp3\"");
        JsonObject booked2 = offer(far + "\"appointment_time\":\"2030-01-01 09:00:00.000\",\"audio\":\"far4.mp3\"");
        JsonObject near2 = offer("\"audio\":\"near2.mp3\"");
        // The far immediate order is again left out, so two pages are added. Their order is not
        // asserted, because the ids are compared as sets.
        waitFor("the route-searched orders", () -> pager.getCount() == 4);
        assertEquals(new HashSet<>(Arrays.asList(booked2.get("id").getAsInt(), near2.get("id").getAsInt())),
                new HashSet<>(Arrays.asList(pager.getItem(2).getId(), pager.getItem(3).getId())));
    }

    @Test
    public void grabOpensTheOrderDetails() throws Exception {
        atWork();
        JsonObject order = offer("\"audio\":\"g1.mp3\"");
        ActivityController<GrabOrderSlideActivity> slide = open(GrabOrderSlideActivity.class);
        awaitGrab(slide.get());
        slide.get().findViewById(R.id.grab).performClick();
        Intent details = awaitStarted(OrderDetailsActivity.class);
        assertTrue(details.getBooleanExtra("grabSuccess", false));
        assertEquals(order.get("id").getAsInt(), ((Order) details.getSerializableExtra("order")).getId());
        assertTrue(slide.get().isFinishing());
        // The server records the grabbing driver, and 10001 is the id that atWork aimed its pushes
        // at.
        assertEquals(10001, server.order(order.get("id").getAsInt()).get("driver_id").getAsInt());
        assertEquals("接单成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laterGrabShowsTheOrderGrabbed() throws Exception {
        atWork();
        JsonObject order = offer("\"audio\":\"g2.mp3\"");
        GrabOrderSlideActivity slide = slide();
        awaitGrab(slide);
        // A second driver logs in over the HTTP API and takes the order first, so driver1's tap
        // below comes after the server has already assigned it.
        String token = new JSONObject(post("/api/driver/getToken", "account=driver2&passwd=123456").body())
                .getJSONObject("data").getString("token");
        int id = order.get("id").getAsInt();
        post("/api/order/strive", "token=" + token + "&id=" + id + "&order_id=" + id + "&lat=37.47&lon=118.51&count=1");
        // The order is already taken on the server, so the app is expected to show the taken label
        // instead of opening the details screen.
        slide.findViewById(R.id.grab).performClick();
        waitFor("the grabbed label", () -> "订单已被抢".equals(text(slide, R.id.act_grab_delay2close_order_statestr_tv)));
        assertEquals("李师傅已接单", text(page(slide, pager(slide).getItem(0)), R.id.item_grab_page_info_tv));
        assertEquals(10002, server.order(id).get("driver_id").getAsInt());
        // find serves the host once and checks the started activities; null means the details
        // screen was never started.
        assertNull(find(OrderDetailsActivity.class));
    }

    @Test
    public void voidedAndCancelledOrdersShowTheirLabels() throws Exception {
        atWork();
        JsonObject voided = offer("\"audio\":\"v1.mp3\"");
        GrabOrderSlideActivity slide = slide();
        JsonObject cancelled = offer("\"audio\":\"c1.mp3\"");
        MyAdapter pager = pager(slide);
        waitFor("both orders in the pager", () -> pager.getCount() == 2);
        // Voided on the server; the waits below need the label to show first, then the remaining
        // order's audio to play.
        server.voidOrder(voided.get("id").getAsInt());
        waitFor("the voided label", () -> "订单已作废".equals(text(slide, R.id.act_grab_delay2close_order_statestr_tv)));
        waitFor("the voided order to leave", () -> pager.getCount() == 1 && playing(pager.getItem(0).getAudio()));
        server.cancelOrder(cancelled.get("id").getAsInt());
        // The cancellation reaches the app as a type-10 push carrying the updated order. With the
        // last order gone, the slide screen finishes.
        server.push("10", server.order(cancelled.get("id").getAsInt()), 10001);
        waitFor("the cancelled label", () -> "订单已取消".equals(text(slide, R.id.act_grab_delay2close_order_statestr_tv)));
        waitFor("the screen to close", slide::isFinishing);
    }

    @Test
    public void fareClosesTheTripAndFreesTheDriver() throws Exception {
        atWork();
        int id = offer("\"audio\":\"t1.mp3\"").get("id").getAsInt();
        // grabbed leaves the details screen open and the slide screen closed.
        ActivityController<OrderDetailsActivity> details = grabbed();
        details.get().findViewById(R.id.act_order_details_pay_btn).performClick();
        ActivityController<SubmitPayActivity> pay = open(SubmitPayActivity.class);
        // The price field is pre-filled from the cost_price of 25.5 that offer sets by default.
        assertEquals("25.5", text(pay.get(), R.id.act_submit_pay_price_et));
        pay.get().findViewById(R.id.act_submit_pay_over_btn).performClick();
        // Two dialogs follow one another, the online-payment confirmation and then the submit
        // result; each is tapped once it shows.
        confirm("确认乘客在线支付？");
        confirm("提交成功");
        assertEquals(25.5, server.order(id).get("cost_price").getAsDouble(), 0);

        // The server reports the fare's outcome for this order, and the app shows it in
        // PayInfoDialogAct.
        server.fareResult(id, 1, "wxpay");
        PayInfoDialogAct result = open(PayInfoDialogAct.class).get();
        assertEquals("支付成功", text(result, R.id.dialog_pay_info_state));
        assertEquals("支付方式：微信", text(result, R.id.dialog_pay_info_type));
        assertEquals("支付金额：25.5 元", text(result, R.id.dialog_pay_info_price));
        result.findViewById(R.id.dialog_pay_info_btn).performClick();
        // Confirming the result closes both trip screens, and the server order reaches state 3,
        // the same state the cash test expects.
        waitFor("the trip screens to close", () -> pay.get().isFinishing() && details.get().isFinishing());
        waitFor("the order completed", () -> server.order(id).get("state").getAsInt() == 3);
        // Closed by hand because both screens already finished, so endProcess does not tear them
        // down again.
        close(pay);
        close(details);

        // The driver is free again: a new offer becomes the first page of a newly opened slide
        // screen.
        JsonObject next = offer("\"audio\":\"t2.mp3\"");
        assertEquals(next.get("id").getAsInt(), pager(slide()).getItem(0).getId());
    }

    @Test
    public void cashPaymentCompletesTheOrder() throws Exception {
        atWork();
        int id = offer("\"audio\":\"t3.mp3\"").get("id").getAsInt();
        ActivityController<OrderDetailsActivity> details = grabbed();
        details.get().findViewById(R.id.act_order_details_pay_btn).performClick();
        SubmitPayActivity pay = open(SubmitPayActivity.class).get();
        // Cash is chosen before submitting, which changes the confirmation asked and completes the
        // order without the pay-result step.
        pay.findViewById(R.id.act_submit_pay_money).performClick();
        pay.findViewById(R.id.act_submit_pay_over_btn).performClick();
        confirm("确认乘客现金支付？");
        waitFor("the trip screens to close", () -> pay.isFinishing() && details.get().isFinishing());
        assertEquals("订单已完成", ShadowToast.getTextOfLatestToast());
        assertEquals(3, server.order(id).get("state").getAsInt());
    }

    // ---- the way there

    /** Logged in as driver1, at work at the station (a GPS fix), with pushes reaching the app. */
    private void atWork() {
        // The order of steps matters here. The host must exist before the work button is tapped,
        // because serve runs the services that tap started. The fix is simulated once those
        // services have run, and awaitPushes comes last to prove the MQTT path works.
        ListenOrderActivity main = loginAsDriver1();
        // Only these three app services are run; any other service the app starts stays unstarted.
        host = new MqttHost(app, MyMqttService.class, TtsOrderService.class, BaiduLocationService.class);
        main.findViewById(R.id.act_main_work_btn).performClick();
        host.serve();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.4613);
        fix.setLongitude(118.4927);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        host.awaitPushes(server, 10001);
    }

    /** The operator puts in a phone order near the driver; its recording, if it has one, is on the server. */
    private JsonObject offer(String fields) throws Exception {
        // The defaults are type 11, a pickup next to the driver's fix, a drop-off and a fare of
        // 25.5. fields is appended after them as extra JSON members and must not begin with a
        // comma.
        JsonObject order = JsonParser.parseString("{\"type\":11,\"category\":1,\"cost_price\":25.5,"
                + "\"src_lat\":37.4640,\"src_lon\":118.5000,\"src_desc\":\"火车站\","
                + "\"dst_lat\":37.4343,\"dst_lon\":118.6751,\"dst_desc\":\"市政府\"," + fields + "}").getAsJsonObject();
        // The recording is a file in the server's upload directory whose content is its own name,
        // so read can later check that the app fetched exactly that file.
        if (order.has("audio")) {
            String audio = order.get("audio").getAsString();
            Files.write(server.uploadDir().resolve(audio), audio.getBytes(StandardCharsets.UTF_8));
        }
        // Returns the order as the server stored it, including the id the server assigned.
        return server.newOrder(order);
    }

    /** Builds the screen the app started, as Android would. */
    private <T extends Activity> ActivityController<T> open(Class<T> cls) {
        // Waits until the app has started an activity of this class, then builds it from that very
        // intent so the extras the app set are seen; setup runs create through resume.
        ActivityController<T> screen = Robolectric.buildActivity(cls, awaitStarted(cls)).setup();
        screens.add(screen);
        return screen;
    }

    /** A finished screen goes as Android ends it. */
    private void close(ActivityController<?> screen) {
        // remove returns false for a screen that was already closed, which prevents a second
        // teardown.
        if (screens.remove(screen)) {
            screen.pause().stop().destroy();
        }
    }

    private GrabOrderSlideActivity slide() {
        return open(GrabOrderSlideActivity.class).get();
    }

    /** Waits until the order is on show and its grab button too (a phone order's shows once the clocks are set). */
    private void awaitGrab(GrabOrderSlideActivity slide) {
        // R.id.page holds text once an order is on show, so a visible grab button with no page
        // shown does not end the wait.
        waitFor("the grab button", () -> !text(slide, R.id.page).isEmpty()
                && slide.findViewById(R.id.grab).getVisibility() == View.VISIBLE);
    }

    /** The slide screen's order grabbed: its details open, and the closed slide screen is gone. */
    private ActivityController<OrderDetailsActivity> grabbed() {
        ActivityController<GrabOrderSlideActivity> slide = open(GrabOrderSlideActivity.class);
        awaitGrab(slide.get());
        slide.get().findViewById(R.id.grab).performClick();
        ActivityController<OrderDetailsActivity> details = open(OrderDetailsActivity.class);
        close(slide);
        return details;
    }

    /** Taps the positive button of the dialog with this message, once it shows. */
    private static void confirm(String message) {
        // The latest dialog must be showing and must carry this exact message, so an older dialog
        // still on screen does not end the wait.
        waitFor("the dialog " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A new-order push sent two minutes ago, as a broker may still deliver it. */
    private static void stalePush(String order) throws Exception {
        // The push names stale.mp3, so a one-byte file is put there in case the app tries to fetch
        // it.
        Files.write(server.uploadDir().resolve("stale.mp3"), new byte[]{1});
        JsonObject push = JsonParser.parseString("{\"msgId\":1,\"msgSq\":\"stale\",\"type\":\"1\"}").getAsJsonObject();
        // 120000 ms is two minutes before now, the age the app is expected to reject.
        push.addProperty("sendTimestamp", System.currentTimeMillis() - 120000);
        push.add("data", JsonParser.parseString(order));
        // Published straight to the broker on the driver's topic with QoS 1 and no retain flag,
        // bypassing the server's own push path.
        MqttClient broker = new MqttClient(server.mqttUrl(), "stale-sender", new MemoryPersistence());
        broker.connect();
        broker.publish("driver/drv10001", push.toString().getBytes(StandardCharsets.UTF_8), 1, false);
        broker.disconnect();
        broker.close();
    }

    private static MyAdapter pager(GrabOrderSlideActivity slide) {
        return (MyAdapter) ((ViewPager) slide.findViewById(R.id.viewpager)).getAdapter();
    }

    /** The pager's page of this order. */
    private static View page(GrabOrderSlideActivity slide, Order order) {
        ViewPager pager = slide.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages are matched by identity: a page's tag must be the very Order object that the
            // adapter returned.
            if (pager.getChildAt(i).getTag() == order) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page for order " + order.getId());
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /** Whether the slide screen's player is playing this file. */
    private static boolean playing(String path) {
        // The player is read by reflection from a static field of GrabOrderSlideActivity, and it
        // may still be null.
        MediaPlayer player = ReflectionHelpers.getStaticField(GrabOrderSlideActivity.class, "player");
        // Both the data source and the STARTED state must match; a prepared or paused player on
        // the same file does not count.
        return player != null && DataSource.toDataSource(path).equals(shadowOf(player).getDataSource())
                && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
    }

    /** The app's first start of an activity of this class, once the services it asked for ran (see nextStarted). */
    private Intent find(Class<? extends Activity> cls) {
        // Serving first lets a pending service start the activity before it is looked for.
        host.serve();
        return nextStarted(cls);
    }

    private Intent awaitStarted(Class<? extends Activity> cls) {
        return await(cls.getSimpleName(), () -> find(cls));
    }
}
