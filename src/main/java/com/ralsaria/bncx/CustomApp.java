/*
 * Keeps app-wide runtime state as public static fields that any class can read and change, next to
 * fixed debug switches. MODE and CID start as copies of the BuildConfig values, but they are not
 * final and can be reassigned at run time.
 */
package com.ralsaria.bncx;

public class CustomApp extends App {

    //debug模式和自定义模式
    public static final boolean DEBUG_APP_ON = true;

    /**
     * The DEBUG_ flags are compile-time constants, so any branch guarded by them is fixed when the
     * app is built.
     */
    public static final boolean DEBUG_NET_STATE = true;

    public static final boolean DEBUG_LOOP_LOCATION_STATE = true;

    public static final boolean DEBUG_NET_RESULT = true;

    public static final boolean DEBUG_NAVI_STATE = false;

    public static String DEBUG_TAG = "LJC";
    public static String DEVICE_TOKEN;

    public static boolean IS_LOCK_ORDER;

    public static boolean IS_ORDER_CALL =false;

    public static boolean IS_GRAB_BUTTON_LONG = true;

    public static int MODE = BuildConfig.MODE;
    public static boolean SETTING_BTN_ENABLE = true;
    public static boolean IS_WORK_STATUS = false;
    public static boolean FLOATING_VIEW = false;
    public static boolean NEED_FLOATING_VIEW = false;
    public static long DELAY_TIME = 0;
    public static long DELETE_TIME = 0;

    public static String CID = BuildConfig.CID;

    public static boolean IS_PLAY_ORDER_ALERT_AUDIO = true;
    //退单界面的显示
    public static boolean isShow_return_order = true;
    public static boolean ROUTE_PLAN = false;
}
