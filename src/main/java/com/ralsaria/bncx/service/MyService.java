/*
 * Base class for the app's services. Its constructor starts, once per process, a static watchdog
 * thread that every 10 seconds re-starts the location, optional Baidu location, push-listening,
 * TTS and MQTT services, swallowing any failure. It also supplies the PendingIntent used for
 * restart alarms and a helper that puts a subclass in the foreground with a notification that
 * opens ListenOrderActivity.
 */
package com.ralsaria.bncx.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ralsaria.bncx.App;
import com.ralsaria.bncx.CustomApp;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.activity.ListenOrderActivity;
import com.ralsaria.bncx.utils.CommonUtils;
import com.ralsaria.bncx.utils.SPUtils;

import org.apache.log4j.Logger;

/**
 * 判断自己及其他重要service是否在运行,如果没有运行就启动他们
 */
public abstract class MyService extends Service {
    /**
     * Named after the runtime subclass, so log lines show which service wrote them.
     */
    public Logger logger = null;

    public MyService() {
        logger = Logger.getLogger(getClass());
        // The thread field is static, so only the first MyService constructed in the process
        // starts the watchdog; later instances reuse it.
        if (checkOrStartService == null) {
            checkOrStartService = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {

                        // Any exception from a start call is swallowed here, so one refused start
                        // does not end the loop.
                        try {
                            //检测是否关闭  如果被关闭则重启
                            CommonUtils.printLogToConsole("checkOrStartService is run onec");

                            // Plain startService calls, unlike the API-level split in
                            // MyMqttService.onCreate.
                            startService(new Intent(CustomApp.getContext(),LocationLoopService.class));
                            if (TextUtils.equals(App.MAP, App.BAIDU_MAP)||TextUtils.equals(SPUtils.getString(App.UES_MAP), App.BAIDU_MAP)) {

                                startService(new Intent(CustomApp.getContext(),BaiduLocationService.class));
                            }
                            startService(new Intent(CustomApp.getContext(),PushListenService.class));
                            startService(new Intent(CustomApp.getContext(),TtsOrderService.class));
                            // This call applies MyMqttService's own checks for login state and an
                            // already connected client.
                            MyMqttService.startService(CustomApp.getContext());


                        } catch (Exception e) {
                        }

                        // Runs even after a failed start, giving a fixed 10-second period; an
                        // interrupt is only printed and the loop continues.
                        try {
                            //休眠10秒
                            Thread.sleep(10 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });

            checkOrStartService.start();
        }
    }

    private static Thread checkOrStartService;

    /**
     * The PendingIntent that a service's restart alarm fires, and that cancelling the alarm matches:
     * request code 0 and the same intent every time. On Android 8+ it starts the service as a
     * foreground service, as a plain start from the background is refused there.
     */
    protected static PendingIntent restartOperation(Context context, Class<? extends MyService> service) {
        Intent intent = new Intent(context, service);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return PendingIntent.getForegroundService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Chooses the notification by API level: below 18 an empty Notification; on 26+ a channel with
     * the id channl and high importance is created first; in between NotificationCompat is used
     * without a channel. Tapping the notification opens ListenOrderActivity.
     */
    public void startMyForeground(int id, String name, String channl, String title, String content) {
        Log.i(CustomApp.DEBUG_TAG, id+"-"+name+"-"+channl+"-"+title+"-"+content);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent nfIntent = new Intent(MyService.this, ListenOrderActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(MyService.this, 0, nfIntent, 0);
        String CHANNEL_ID = channl;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(id, new Notification());
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(
                    CHANNEL_ID,
                    name,
                    NotificationManager.IMPORTANCE_HIGH);
            // 注册通道
            mNotificationManager.createNotificationChannel(mChannel);
            startForeground(id, new Notification.Builder(MyService.this, CHANNEL_ID)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)// 标题
                    .setContentText(content)
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .build());
        } else {
            startForeground(id, new NotificationCompat.Builder(MyService.this)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .build());
        }
    }

}
