/*
 * Feeds pushes to the app as the MPush and JPush SDKs broadcast them and checks which screen
 * opens. A type-902 open-page push must start WebViewActivity exactly once, even when it arrives
 * through both SDKs. An MPush message without its content wrapper is dropped, and a tapped JPush
 * notification opens a notice screen only for type 4 with readable extras.
 */
package com.ralsaria.bncx;

import android.content.Intent;

import com.ralsaria.bncx.activity.NotifyInfoActivity;
import com.ralsaria.bncx.activity.WebViewActivity;
import com.ralsaria.bncx.entity.Notify;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The MPush and JPush intakes: what their SDKs broadcast reaches PushCoreProcessor2 or a screen. */
public class PushIntakeTest extends PushTestBase {

    static String openPage(String url) {
        // The open-page body; in PushMessagesTest, type nei opens the page in the app's
        // WebViewActivity.
        return "{\"url\":\"" + url + "\",\"type\":\"nei\"}";
    }

    @Test
    public void mpushMessageIsDispatched() throws Exception {
        loginAsDriver1();
        String push = serverPush("902", openPage("http://news.example/mpush"));
        // MPush carries the server's push as the string value of content.
        mpush(new JSONObject().put("content", push).toString(), 17);
        Intent page = nextStarted(WebViewActivity.class);
        assertNotNull(page);
        assertEquals("http://news.example/mpush", page.getStringExtra("url"));
    }

    @Test
    public void theSamePushThroughBothSdksIsHandledOnce() throws Exception {
        loginAsDriver1();
        String push = serverPush("902", openPage("http://news.example/twice"));
        // The identical push string comes first through JPush and then through MPush; only the
        // first may start a screen.
        jpush(push);
        mpush(new JSONObject().put("content", push).toString(), 18);
        assertNotNull(nextStarted(WebViewActivity.class));
        assertNull(nextStarted(WebViewActivity.class));
    }

    @Test
    public void mpushMessageWithoutContentIsDropped() throws Exception {
        loginAsDriver1();
        // The push is handed to MPush bare, without the content wrapper, and is expected to start
        // nothing.
        mpush(serverPush("902", openPage("http://news.example/bare")), 19);
        assertNull(nextStarted(WebViewActivity.class));
    }

    /** JPush's broadcast for a tapped notification whose extras are {type, content}. */
    void jpushOpened(String extras) {
        // The extras are a JSON string under EXTRA_EXTRA, as JPush delivers them.
        deliver(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, extras));
    }

    @Test
    public void openedNoticeNotificationShowsTheNotice() {
        loginAsDriver1();
        jpushOpened("{\"type\":4,\"content\":{\"id\":44,\"type\":1,\"title\":\"停运通知\","
                + "\"content\":\"<p>明日停运</p>\",\"timestamp\":\"2024-06-01 08:00:00\"}}");
        Intent opened = nextStarted(NotifyInfoActivity.class);
        // Started from a receiver rather than an Activity, so the intent needs a new task.
        assertTrue(newTask(opened));
        assertEquals(44, ((Notify) opened.getSerializableExtra(NotifyInfoActivity.TAB_NOTIFY_INFO)).getId());
        NotifyInfoActivity info = Robolectric.buildActivity(NotifyInfoActivity.class, opened).setup().get();
        assertEquals("停运通知", text(info.getWindow().getDecorView(), R.id.act_notify_honor_info_title));
        assertEquals("明日停运", text(info.getWindow().getDecorView(), R.id.act_notify_honor_info_content).trim());
    }

    @Test
    public void openedNotificationOfOtherTypeOrBadExtrasOpensNothing() {
        loginAsDriver1();
        clearStarted(); // past what the main screen started
        jpushOpened("{\"type\":7,\"content\":{}}");
        // Neither another type nor unparseable extras may start an activity, and neither call may
        // throw.
        jpushOpened("not json");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
