/*
 * Opens the sp_utils file through App's context on every call. The getters fall back to their
 * defaults when there is no context yet. The putters call sp() directly, so they need a context.
 * Every put commits synchronously.
 */
package com.ralsaria.bncx.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralsaria.bncx.App;

/**
 * Settings kept across logins (server addresses, map, TTS engine, switches of the settings page).
 * They live in their own file, so App.cleanAllPref on logout leaves them alone.
 * API reads them from its static initializer; before Application.onCreate there is no context
 * yet, and the getters then give their defaults.
 */
public class SPUtils {
    private static final String FILE_NAME = "sp_utils";

    /**
     * The file is looked up on every call, so no instance is cached here; Android itself caches
     * one SharedPreferences object per file name.
     */
    private static SharedPreferences sp() {
        Context ctx = App.getContext();
        return ctx == null ? null : ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** null when the key was never set */
    public static String getString(String key) {
        SharedPreferences sp = sp();
        return sp == null ? null : sp.getString(key, null);
    }

    public static void putString(String key, String value) {
        // The putters do not check for null, unlike the getters, so they must run after App has a
        // context.
        sp().edit().putString(key, value).commit();
    }

    /** -1 when the key was never set */
    public static long getLong(String key) {
        SharedPreferences sp = sp();
        return sp == null ? -1 : sp.getLong(key, -1);
    }

    public static void putLong(String key, long value) {
        sp().edit().putLong(key, value).commit();
    }

    /**
     * The caller's default is returned both when the key is missing and when there is no context.
     */
    public static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences sp = sp();
        return sp == null ? defValue : sp.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).commit();
    }
}
