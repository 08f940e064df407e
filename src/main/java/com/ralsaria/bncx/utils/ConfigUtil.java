/*
 * Static lookups: the device id comes from CommonUtils, and the version name is the constant
 * compiled into BuildConfig.
 */
package com.ralsaria.bncx.utils;

import com.ralsaria.bncx.BuildConfig;

/**
 * Device and version values for the MPush client config.
 */
public class ConfigUtil {

    /** the same device number the login sends as device_no */
    public static String getDeviceId() {
        return CommonUtils.getNiuMa();
    }

    public static String getAppVersionName() {
        return BuildConfig.VERSION_NAME;
    }
}
