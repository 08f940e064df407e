/*
 * Holds every server endpoint the app calls, as public static strings built from one base URL.
 * That base can be switched between a preferred and a spare host. When the class loads, values
 * saved through SPUtils replace the BuildConfig defaults, then the preferred host is picked and
 * every endpoint is rebuilt. The endpoint fields and the base fields are shared mutable state. To
 * change host, go through changeServiceToPreferred or changeServiceToSpare, which end in
 * refreshAPIs. Assigning SERVICE_URL directly leaves every derived field pointing at the old host.
 */
package com.ralsaria.bncx;

import android.text.TextUtils;

import com.ralsaria.bncx.utils.SPUtils;

public class API {

    public static String SELECT_SERVICE_URL_1="https://web-s1.service-host.example";
    public static String SELECT_SERVICE_URL_2="https://pa.spare-host.example";
    public static String SELECT_SERVICE_URL_3="http://debug1.service-host.example";
    public static String SELECT_SERVICE_URL_4="http://debug2.service-host.example";
    public static String SELECT_MPUSH_URL_1="http://push.service-host.example:9999";
    public static String SELECT_MPUSH_URL_2="http://203.0.113.10:9999";
    public static String SELECT_MPUSH_URL_3="http://203.0.113.11:9999";

    /**
     * Starts as the build default; setServiceUrl and both changeService methods may overwrite it
     * with the stored push address.
     */
    public static String MPUSH_SERVICE_URL=BuildConfig.MPUSH_SERVICE_URL;
    /**
     * Empty until the static block runs changeServiceToPreferred; every endpoint below is built by
     * prefixing this value.
     */
    public static String SERVICE_URL = "";

    public static String SERVICE_URL_PREFERRED = BuildConfig.SERVICE_URL_PREFERRED; //优先域名
    public static String SERVICE_URL_SPARE = BuildConfig.SERVICE_URL_SPARE; //备用域名

    /**
     * This and every endpoint field below start empty and are filled only by refreshAPIs.
     */
    public static String DRIVER_UPDATE_QRCODE_URL = "";

    public static String DRIVER_WITHDRAW_MONEY_HISTORY_URL = "";
    public static String DRIVER_WITHDRAW_MONEY_URL = "";

    // 开户
    public static String RECEAVER_WEB_URL = "";

    //获取验证码
    public static String GET_CHECK_CODE_URL = "";

    //获取排行
    public static String DRIVER_RANKING_URL = "";

    public static String CONFIG_URL = "";

    //提交图片
    public static String UPLOAD_FILE_URL = "";

    public static String UPLOAD_LOG_FILE_URL = "";

    public static String RESOURCES_URL = "";

    public static String GET_DELAY_URL = "";

    public static String LOGIN_URL = "";

    // 更改密码
    public static String CHANGE_PWD_URL = "";

    public static String DRIVER_INFO_LIST_URL = "";

    public static String DRIVER_INFO_URL = "";

    public static String DRIVER_INFO_V2_URL = "";

    public static String INFO_COUNT_URL = "";

    public static String COMPANYS_URL = "";

    public static String REGIST_URL = "";

    public static String DRIVER_INFORM_URL = "";

    public static String SUGGEST_URL = "";

    public static String LOST_AND_FOUND_URL = "";

    public static String EVALUATE_URL = "";
    public static String DRIVER_LOCATIONS_URL = "";

    public static String CHECK_RECEIVE_ORDER_STATUS_URL = "";

    public static String PROMOTE_PASSENGER_URL= "";
    public static String PROMOTE_PASSENGER_ICBC_URL= "";

    public static String NOTIFY_ALL_LIST_URL = "";

    public static String NOTIFY_CATEGORY_LIST_URL = "";

    public static String NOTIFY_SINGLE_URL = "";

    public static String RECHARGE_URL = "";

    public static String ORDER_CHECK_UNFINISHED_URL = "";

    public static String ORDER_GRAB_URL = "";

    public static String ORDER_GRAB_FOR_PHONE_ORDER_URL = "";

    public static String ORDER_GETON_URL = "";

    public static String ORDER_COMPLETE_URL = "";

    public static String ORDER_SUBMIT_PRICE_URL = "";

    public static String ORDER_HISTORY_LIST_URL = "";

    public static String ORDER_INFORM_URL = "";

    public static String ORDER_CANCEL_URL = "";

    public static String ORDER_RETURN_URL = "";

    public static String ORDER_3MINUTES_URL = "";

    public static String ORDER_REPORT_URL = "";

    public static String DRIVER_BEGIN_TAXIMATER_URL = "";

    public static String DRIVER_DONE_TAXIMATER_URL = "";
    public static String LOCATION_LOOP_SUBMIT_URL = "";

    public static String LOCATION_LOOP_SUBMIT_URL_NEW = "";

    /**
     * Unlike SERVICE_URL, this is a complete endpoint including its path, not a base to append to.
     */
    public static String LOCATION_SERVICE_URL = BuildConfig.LOCATION_SERVICE_URL;
    public static String SELECT_LOCATION_SERVICE_URL = "https://ls1.location-host.example/api/driver/pl2";

    public static String ORDER_GET_INFO_BY_ID_URL = "";

    public static String CONFRIM_DISPLAY_URL = "";

    public static String QUERY_RIVER_CID_URL = "";

    public static String CHINESE_MAINLAND_URL = "";

    public static String SELECT_LOCATION_SERVICE_URL2="http://debug1.service-host.example/api/driver/pl2";
    public static String GO_TO_PICK_UP="";

    // 须在所有字段初始化之后执行
    static {
        // Static initializers run in text order, so this block must follow the field declarations.
        // If it came first, the later "" initializers would wipe the values refreshAPIs had just
        // set.
        setServiceUrl();
        changeServiceToPreferred();
    }

    private static void setServiceUrl() {
        // A null or empty stored preferred host means no override was saved, so all four
        // BuildConfig defaults are kept. Only this key is checked: when it is present, the spare,
        // push and location values are taken as SPUtils returns them, with no check of their own.
        if (TextUtils.isEmpty(SPUtils.getString("SERVICE_URL_PREFERRED"))) {
            return;
        }
        SERVICE_URL_PREFERRED = SPUtils.getString("SERVICE_URL_PREFERRED");
        SERVICE_URL_SPARE = SPUtils.getString("SERVICE_URL_SPARE");
        MPUSH_SERVICE_URL = SPUtils.getString("MPUSH_SERVICE_URL");
        LOCATION_SERVICE_URL= SPUtils.getString("LOCATION_SERVICE_URL");

    }

    public static void changeServiceToPreferred() {
        // Only null is tested here, not empty. A stored "" becomes the base and yields bare paths
        // such as "/api/driver/getToken". The push address is also re-read from storage whenever a
        // preferred host is stored.
        if(SPUtils.getString("SERVICE_URL_PREFERRED")!=null){
            SERVICE_URL=SPUtils.getString("SERVICE_URL_PREFERRED");
            MPUSH_SERVICE_URL=SPUtils.getString("MPUSH_SERVICE_URL");
        }else {
            // Nothing stored, so fall back to the field, which still holds the BuildConfig default
            // unless setServiceUrl replaced it.
            SERVICE_URL = SERVICE_URL_PREFERRED;
        }
        // Must follow the SERVICE_URL assignment; the endpoint fields are copies, not views of the
        // base.
        refreshAPIs();
    }

    public static void changeServiceToSpare() {
        // Mirrors changeServiceToPreferred with the spare key. The push address comes from the
        // same MPUSH_SERVICE_URL key, so both hosts share one push server.
        if(SPUtils.getString("SERVICE_URL_SPARE")!=null){
            SERVICE_URL=SPUtils.getString("SERVICE_URL_SPARE");
            MPUSH_SERVICE_URL=SPUtils.getString("MPUSH_SERVICE_URL");
        }else {
            SERVICE_URL = SERVICE_URL_SPARE;
        }
        refreshAPIs();
    }

    // 根据当前SERVICE_URL重新拼接所有接口地址
    public static void refreshAPIs() {
        DRIVER_UPDATE_QRCODE_URL = SERVICE_URL + "/api/driver/updateQrCode";
        DRIVER_WITHDRAW_MONEY_HISTORY_URL = SERVICE_URL + "/api/driver/withdrawalsListOfList";
        DRIVER_WITHDRAW_MONEY_URL = SERVICE_URL + "/api/driver/requestWithdrawals";
        RECEAVER_WEB_URL = SERVICE_URL + "/front/driverRegister";
        GET_CHECK_CODE_URL = SERVICE_URL + "/api/driver/getCheckCode";
        DRIVER_RANKING_URL = SERVICE_URL + "/api/driver/top";
        CONFIG_URL = SERVICE_URL + "/api/config/get";
        UPLOAD_FILE_URL = SERVICE_URL + "/api/src/put";
        UPLOAD_LOG_FILE_URL = SERVICE_URL + "/api/driver/errorReport";
        // The only value ending in "/", so callers append a relative resource name directly.
        RESOURCES_URL = SERVICE_URL + "/resources/";
        GET_DELAY_URL = SERVICE_URL + "/api/sys/getDelay";
        LOGIN_URL = SERVICE_URL + "/api/driver/getToken";
        CHANGE_PWD_URL = SERVICE_URL + "/api/driver/changePwd";
        DRIVER_INFO_LIST_URL = SERVICE_URL + "/api/driver/search";
        DRIVER_INFO_URL = SERVICE_URL + "/api/driver/info";
        DRIVER_INFO_V2_URL = SERVICE_URL + "/api/driver/infoV2";
        INFO_COUNT_URL = SERVICE_URL + "/api/driver/infoAndCount";
        COMPANYS_URL = SERVICE_URL + "/api/config/companys";
        REGIST_URL = SERVICE_URL + "/api/driver/register";
        DRIVER_INFORM_URL = SERVICE_URL + "/api/driver/report";
        SUGGEST_URL = SERVICE_URL + "/api/driver/proposal";
        LOST_AND_FOUND_URL = SERVICE_URL + "/api/driver/lostAndFound";
        EVALUATE_URL = SERVICE_URL + "/api/driver/evaluates";
        DRIVER_LOCATIONS_URL = SERVICE_URL + "/api/driver/driverLocations";
        CHECK_RECEIVE_ORDER_STATUS_URL = SERVICE_URL + "/api/driver/receiveTest";
        PROMOTE_PASSENGER_URL = SERVICE_URL + "/api/driver/promotePassenger";
        PROMOTE_PASSENGER_ICBC_URL = SERVICE_URL + "/api/driver/icbcCenter";
        NOTIFY_ALL_LIST_URL = SERVICE_URL + "/api/article/findAll";
        NOTIFY_CATEGORY_LIST_URL = SERVICE_URL + "/api/article/findByCategoryId";
        NOTIFY_SINGLE_URL = SERVICE_URL + "/api/article/findById";
        RECHARGE_URL = SERVICE_URL + "/api/driver/recharge";
        ORDER_CHECK_UNFINISHED_URL = SERVICE_URL + "/api/driver/isAllowListener";
        ORDER_GRAB_URL = SERVICE_URL + "/api/order/strive";
        ORDER_GRAB_FOR_PHONE_ORDER_URL = SERVICE_URL + "/api/order/vie";
        ORDER_GETON_URL = SERVICE_URL + "/api/order/getOn";
        ORDER_COMPLETE_URL = SERVICE_URL + "/api/order/complete";
        ORDER_SUBMIT_PRICE_URL = SERVICE_URL + "/api/order/payment";
        ORDER_HISTORY_LIST_URL = SERVICE_URL + "/api/order/history";
        ORDER_INFORM_URL = SERVICE_URL + "/api/order/complain";
        ORDER_CANCEL_URL = SERVICE_URL + "/api/order/cancel";
        ORDER_RETURN_URL = SERVICE_URL + "/api/order/rePut";
        ORDER_3MINUTES_URL = SERVICE_URL + "/api/order/fresh";
        ORDER_REPORT_URL = SERVICE_URL + "/api/order/report";
        DRIVER_BEGIN_TAXIMATER_URL = SERVICE_URL + "/api/driver/billingByOrderId";
        DRIVER_DONE_TAXIMATER_URL = SERVICE_URL + "/api/driver/doneBillingOrderId";
        LOCATION_LOOP_SUBMIT_URL = SERVICE_URL + "/api/driver/putLocation";
        // Copied verbatim rather than prefixed, so switching between preferred and spare does not
        // change it. A later change to LOCATION_SERVICE_URL only shows up here after the next
        // refreshAPIs call.
        LOCATION_LOOP_SUBMIT_URL_NEW = LOCATION_SERVICE_URL;
        ORDER_GET_INFO_BY_ID_URL = SERVICE_URL + "/api/order/findById";
        CONFRIM_DISPLAY_URL = SERVICE_URL + "/api/order/confrimDisplay";
        QUERY_RIVER_CID_URL = SERVICE_URL + "/api/driver/queryCid";
        CHINESE_MAINLAND_URL = SERVICE_URL + "/api/sys/isChineseMainland";
        // Uses the "/rhapi" prefix instead of "/api"; the field name also lacks the _URL suffix
        // used elsewhere.
        GO_TO_PICK_UP = SERVICE_URL + "/rhapi/shangche";
    }
}
