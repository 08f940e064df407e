/*
 * Opens a battery settings screen in three tiers. It first tries a maker screen through
 * AutoStartUtils.startMakerScreen with its own table. Next comes the system battery-optimisation
 * list, on API 23 and later when it resolves. Last comes this app's details page through
 * AutoStartUtils.startAppDetails, which is not checked, so a failure there propagates.
 */
package com.wellelor.autostart.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/**
 * Opens the phone maker's battery settings, picked from PhoneUtils.getPhoneInfo(). When the
 * phone has none of the screens below, the system's battery-optimisation list opens (Android 6
 * and later), else this app's page in the system settings; if that fails too the exception
 * reaches the caller.
 */
public class BatteryJumpUtils {
    /** maker (as in the phone info, lower case), package, activity */
    private static final String[][] SCREENS = {
            {"xiaomi", "com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"},
            {"huawei", "com.huawei.systemmanager", "com.huawei.systemmanager.power.ui.HwPowerManagerActivity"},
            {"honor", "com.huawei.systemmanager", "com.huawei.systemmanager.power.ui.HwPowerManagerActivity"},
            {"oppo", "com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity"},
            {"vivo", "com.iqoo.powersaving", "com.iqoo.powersaving.PowerSavingManagerActivity"},
            {"meizu", "com.meizu.safe", "com.meizu.safe.powerui.PowerAppPermissionActivity"},
            {"samsung", "com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"},
    };

    /**
     * The context that resolves and starts every intent. It is set once through newInstance.
     */
    private final Context context;

    private BatteryJumpUtils(Context context) {
        this.context = context;
    }

    public static BatteryJumpUtils newInstance(Context context) {
        return new BatteryJumpUtils(context);
    }

    public void toTargetActivity() {
        // Same first-match rules as the auto-start table: the maker name is found in the phone
        // info and the component resolves.
        if (AutoStartUtils.startMakerScreen(context, SCREENS)) {
            return;
        }
        // The battery-optimisation settings action exists only from API 23, so older phones go
        // straight to the app details page.
        if (Build.VERSION.SDK_INT >= 23) {
            Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If nothing handles the action, control falls through to the details page instead of
            // throwing.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return;
            }
        }
        AutoStartUtils.startAppDetails(context);
    }
}
