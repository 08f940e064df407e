/*
 * Opens a maker-specific system screen. The phone info string, lower-cased, is checked against
 * each table row in order, and the first row whose maker name it contains and whose activity
 * resolves is started. When no row fits, this app's details page opens. BatteryJumpUtils uses
 * startMakerScreen and startAppDetails with its own table. Every intent carries NEW_TASK, because
 * the stored context need not be an Activity.
 */
package com.wellelor.autostart.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the phone maker's auto-start settings, picked from PhoneUtils.getPhoneInfo(). When the
 * phone has none of the screens below, this app's page in the system settings opens instead;
 * if even that fails the exception reaches the caller.
 */
public class AutoStartUtils {
    /** maker (as in the phone info, lower case), package, activity */
    private static final String[][] SCREENS = {
            {"xiaomi", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"huawei", "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"honor", "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"huawei", "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"oppo", "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"oppo", "com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"},
            {"vivo", "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"vivo", "com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"},
            {"meizu", "com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity"},
            {"samsung", "com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity"},
    };

    /**
     * The context used both to resolve and to start the intents. It can only be given through
     * newInstance.
     */
    private final Context context;

    private AutoStartUtils(Context context) {
        this.context = context;
    }

    public static AutoStartUtils newInstance(Context context) {
        return new AutoStartUtils(context);
    }

    public void toTargetActivity() {
        if (startMakerScreen(context, SCREENS)) {
            return;
        }
        startAppDetails(context);
    }

    /** Starts the first screen of this phone's maker that the phone has; false when none. */
    static boolean startMakerScreen(Context context, String[][] screens) {
        // Lower-cased so it matches the lower-case names in the table. Matching is by contains, so
        // a name found anywhere in the info string counts.
        String info = PhoneUtils.getPhoneInfo().toLowerCase();
        // Row order matters when a maker has more than one row: its later rows are tried only when
        // an earlier screen does not resolve.
        for (String[] screen : screens) {
            if (!info.contains(screen[0])) {
                continue;
            }
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(screen[1], screen[2]));
            // Starting an activity from a context that is not an Activity needs this flag; without
            // it startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A null result means no installed activity has that component, so the row is skipped
            // instead of throwing ActivityNotFoundException.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return true;
            }
        }
        // Also reached when no row's maker name appears in the info at all.
        return false;
    }

    /** This app's page in the system settings. */
    public static void startAppDetails(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a package: URI holding this app's package name, the form this settings action
        // reads.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
