/*
 * Collects shared constants: display tags, grab-button captions, window-closing delays, broadcast
 * action names, background grab result keys, log tags and WX identifiers. The captions are looked
 * up from string resources through CustomApp.getContext() while the class initialises. So
 * Constants must not be touched before that context exists, and the captions keep the language in
 * force at that moment. Broadcast senders and receivers only find each other if both use these
 * exact strings.
 */
package com.ralsaria.bncx;

public class Constants {


    /**
     * Three distinct integer tags, 1, 2 and 3.
     */
    public final static int DISPLAY_TAG_ORDER_INFO = 1;
    public final static int DISPLAY_TAG_MAP_INFO = 2;
    public final static int DISPLAY_TAG_DRIVER_INFO = 3;

    /**
     * Static final but not a compile-time constant: the resource lookup runs once, so a later
     * locale change does not update these captions.
     */
    public final static String GRAB_BUTTON_TEXT_GRAB_ORDER = CustomApp.getContext().getString(R.string.GrabOrderActivity_jiedan);
    public final static String GRAB_BUTTON_TEXT_LISTEN_ORDER =  CustomApp.getContext().getString(R.string.GrabOrderActivity_tingdanzhong);
    public final static String GRAB_BUTTON_TEXT_GRABED_ORDER = CustomApp.getContext().getString(R.string.GrabOrderActivity_yibeiqiang);
    public final static String GRAB_BUTTON_TEXT_GRABING_ORDER = CustomApp.getContext().getString(R.string.GrabOrderActivity_jiedanzhong);
    public final static String GRAB_BUTTON_TEXT_CANCELLATION_ORDER = CustomApp.getContext().getString(R.string.GrabOrderActivity_yizuofei);
    public final static String GRAB_BUTTON_TEXT_CANCELL_ORDER = CustomApp.getContext().getString(R.string.GrabOrderActivity_yiquxiao);
    public final static String GRAB_BUTTON_TEXT_CHEAT_ORDER = CustomApp.getContext().getString(R.string.GrabOrderActivity_zuobixianyi);
    /**
     * Not final, so other code can reassign these delays at run time.
     */
    public static int DELAY_TIME_ORDER_CANCEL_LATION_CLOSE_WINDOW = 3;
    public static int DELAY_TIME_ORDER_CANCEL_CLOSE_WINDOW = 3;
    public static int DELAY_TIME_ORDER_GRABED_CLOSE_WINDOW = 8;
    public static int DELAY_TIME_ORDER_PLAY_COMP_CLOSE_WINDOW = 10;
    /**
     * 5 * 1000 gives 5000, and GRAG_DELAY_TIME below gives 3000; unlike the window delays above,
     * these are longs.
     */
    public static long ORDER_STATUS_CHANGED_DELAY_NEXT_TIME = 5 * 1000;
    public static long GRAG_DELAY_TIME = 3 * 1000;

    public final static String CLOSE_PUSHDIALOGACTIVITY = "close_pushdialogactivity";//关闭推送界面广播
    public final static String CLOSE_ORDER_DETAIL = "close_order_detail";//关闭订单详情界面广播

    /**
     * Intent action names; their prefix differs from the application ID com.ralsaria.bncx, which
     * has no effect as long as every sender and receiver uses the same constant.
     */
    public static final String ACTION_3MINUTES_ORDERS_ADD = "com.ralsaria.bndz.activity.listen.3minutes_orders_add";
    public static final String ACTION_3MINUTES_ORDERS_CHANGED = "com.ralsaria.bndz.activity.listen.3minutes_orders_changed";
    public static final String ACTION_3MINUTES_ORDERS_DELETE = "com.ralsaria.bndz.activity.listen.3minutes_orders_delete";
    public static final String ACTION_3MINUTES_ORDERS_REMOVE = "com.ralsaria.bndz.activity.listen.3minutes_orders_remove";

    //倒计时5秒回到桌面
    public static final String ACTION_5SECONDS_GO_DESKTOP = "com.ralsaria.bndz.activity.listen.5seconds_go_desktop";
    public static final String ACTION_ORDER_IS_GRABED = "com.ralsaria.bndz.action_order_is_grabed";
    public static final String ACTION_ORDER_IS_CANCELLATION = "com.ralsaria.bndz.action_order_is_cancellation";
    public static final String ACTION_ORDER_IS_CANCEL = "com.ralsaria.bndz.action_order_is_cancel";
    public static final String ACTION_GO_DESKTOP = "com.ralsaria.bndz.action_go_desktop";
    public static final String NETWORK_CHANGE = "com.ralsaria.bndz.network_change";
    public static final String COMPLETE_TTS = "com.ralsaria.bndz.complete_tts";

    /**
     * 后台抢单结果
     */
    public static final String GARB_RESULT_SUCCESS = "garb_result_success";
    public static final String GARB_RESULT_FAILURE = "garb_result_failure";
    public static final String GARB_RESULT_AFTER = "garb_result_after";

    public static final String WORK_STATUS = "work_status";
    public static final String JUMP_PERMISSION = "jump_permission";
    public static final String TTS_INIT_RESULE = "tts_init_resule";

    /**
     * One declaration creates both log tags, and each ends in an arrow so a log line reads as tag,
     * then message.
     */
    public static final String TAG_BAIDU_AI_TTS = "tag_baidu_ai_tts-->>",
        TAG_LOCAL_TTS = "tag_lcoal_tts-->>";

    public static final String WX_APP_ID_OLD = "YOUR_WX_APP_ID_OLD";
    public static final String WX_APP_ID_NEW = "YOUR_WX_APP_ID_NEW";
    //积分商城公众号
    public static final String WX_POINTS_MALL_GH_ID = "YOUR_WX_POINTS_MALL_GH_ID";
    //积分商城ID
    public static final String WX_POINTS_MALL_ID = "YOUR_WX_POINTS_MALL_ID";
    //积分商城path
    public static final String WX_POINTS_MALL_WAY = "pages/start/start";
}
