/*
 * Each getter does one read with a fixed default. Each saver opens an editor and commits
 * synchronously, so the value is on disk when the call returns. Saves are not batched: several
 * saves mean several writes.
 */
package com.ralsaria.bncx.utils;

import com.ralsaria.bncx.CustomApp;

/**
 * Reads and writes the driver session in the same preferences file as CustomApp.getPref()
 * ("perform_pref"): AppUtils.saveDriverInfo writes through getPref() and getDriverInfo reads back
 * through this class. Missing keys give null, -1 or false.
 */
public class PrefUtils {

    public static String getString(String key) {
        return CustomApp.getPref().getString(key, null);
    }

    public static int getInt(String key) {
        return CustomApp.getPref().getInt(key, -1);
    }

    /**
     * The int literal -1 is widened to -1f.
     */
    public static float getFloat(String key) {
        return CustomApp.getPref().getFloat(key, -1);
    }

    public static boolean getBoolean(String key) {
        return CustomApp.getPref().getBoolean(key, false);
    }

    public static void saveString(String key, String value) {
        // commit blocks until the write finishes; its success flag is not returned to the caller.
        CustomApp.getPref().edit().putString(key, value).commit();
    }

    public static void saveInt(String key, int value) {
        CustomApp.getPref().edit().putInt(key, value).commit();
    }

    /**
     * A key keeps the type it was saved with, so reading a long saved here through getInt throws
     * ClassCastException from SharedPreferences.
     */
    public static void saveLong(String key, long value) {
        CustomApp.getPref().edit().putLong(key, value).commit();
    }

    public static void saveBoolean(String key, boolean value) {
        CustomApp.getPref().edit().putBoolean(key, value).commit();
    }
}
