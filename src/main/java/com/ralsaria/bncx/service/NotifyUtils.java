package com.ralsaria.bncx.service;

import android.app.Service;

import androidx.core.app.NotificationCompat;

import com.ralsaria.bncx.R;

public class NotifyUtils {

    public static void initNotify(int id, Service service) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service);
        builder.setContentTitle("示例用车");
        builder.setContentText(service.getString(R.string.NotifyUtils_shengxuyunxingzhong));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        service.startForeground(id, builder.build());
    }
}
