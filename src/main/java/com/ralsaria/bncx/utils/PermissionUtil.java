package com.ralsaria.bncx.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.ralsaria.bncx.CustomApp;

public class PermissionUtil {

    /** Opens this app's page in the system settings, where its permissions are granted. */
    public static void showPermissionSettingView() {
        Context ctx = CustomApp.getContext();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", ctx.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }
}
