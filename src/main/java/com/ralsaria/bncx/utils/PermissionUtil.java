/*
 * Opens the app-details settings page, using CustomApp's application context.
 */
package com.ralsaria.bncx.utils;

import com.ralsaria.bncx.CustomApp;
import com.wellelor.autostart.utils.AutoStartUtils;

public class PermissionUtil {

    /** Opens this app's page in the system settings, where its permissions are granted. */
    public static void showPermissionSettingView() {
        AutoStartUtils.startAppDetails(CustomApp.getContext());
    }
}
