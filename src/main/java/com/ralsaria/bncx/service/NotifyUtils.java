/*
 * Puts the given service in the foreground under id, with an ongoing, maximum-priority
 * notification on one fixed channel that is created only on API 26+, since channels exist only
 * from that level.
 */
package com.ralsaria.bncx.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ralsaria.bncx.R;

public class NotifyUtils {

    public static void initNotify(int id, Service service) {
        // Fixed id, so every caller shares the same channel, and repeated creation does not
        // duplicate it.
        String channelId = "notify_utils_foreground";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) service.getSystemService(Service.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(channelId, "示例用车", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, channelId);
        builder.setSmallIcon(service.getApplicationInfo().icon);
        builder.setContentTitle("示例用车");
        builder.setContentText(service.getString(R.string.NotifyUtils_shengxuyunxingzhong));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(false);
        // Ongoing and not auto-cancelled, so the user cannot swipe the notification away while the
        // service stays in the foreground.
        builder.setOngoing(true);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        service.startForeground(id, builder.build());
    }
}
