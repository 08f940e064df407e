// Stand-in for the JPush Android client's cn.jpush.android.api.JPushInterface (no registry serves
// that SDK). The push service is local: init/resumePush start it, alias and tags are answered
// through TagAliasCallback on the main thread, and a local notification is shown as a platform
// notification whose tap broadcasts ACTION_NOTIFICATION_OPENED with the extras to the app.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

import cn.jpush.android.data.JPushLocalNotification;

public class JPushInterface {
    // The actions are those JPushReceiver is declared for in the manifest.
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static final String CHANNEL_ID = "jpush_local";
    private static volatile boolean started = false;

    /**
     * Ignored here, unlike JPush, where this turns the SDK's debug logging on or off.
     */
    public static void setDebugMode(boolean debug) {
    }

    /**
     * This only sets the flag. JPush's init also registers the device with its push servers, which
     * this stub never contacts.
     */
    public static void init(Context context) {
        started = true;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static boolean getConnectionState(Context context) {
        return started;
    }

    public static boolean isPushStopped(Context context) {
        return !started;
    }

    public static void resumePush(Context context) {
        started = true;
    }

    /**
     * Every alias or tag request is answered with code 0 and nothing is sent anywhere. JPush
     * reports the server's answer, which can be an error code.
     */
    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        answer(callback, alias, null);
    }

    public static void setTags(Context context, final Set<String> tags, final TagAliasCallback callback) {
        answer(callback, null, tags);
    }

    private static void answer(final TagAliasCallback callback, final String alias, final Set<String> tags) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }

    /**
     * The notification is shown at once, and its broadcast time only sets the time it displays.
     * JPush schedules a local notification for that broadcast time.
     */
    public static void addLocalNotification(Context context, JPushLocalNotification ln) {
        int id = (int) ln.getNotificationId();
        Intent opened = new Intent(ACTION_NOTIFICATION_OPENED);
        opened.setPackage(context.getPackageName());
        opened.addCategory(context.getPackageName());
        opened.putExtra(EXTRA_NOTIFICATION_ID, id);
        opened.putExtra(EXTRA_EXTRA, ln.getExtras());
        PendingIntent tap = PendingIntent.getBroadcast(context, id, opened,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "JPush",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(ln.getTitle())
                .setContentText(ln.getContent())
                .setWhen(ln.getBroadcastTime())
                .setContentIntent(tap)
                .setAutoCancel(true);
        nm.notify(id, builder.build());
    }
}
