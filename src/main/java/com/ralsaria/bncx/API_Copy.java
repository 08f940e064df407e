/*
 * Holds the addresses of the server endpoints as string constants. Every address except the push
 * service one is built from SERVICE_URL, so changing that host moves all of them at once. The push
 * service has its own host and port and must be changed separately. The driver order count is the
 * only address built on SERVICE_API_URL rather than on the /api paths.
 */
package com.ralsaria.bncx;

/**
 * There are no methods and no state. Each field is a static final String made only from literals
 * and other such constants, so Java treats it as a compile-time constant and inlines it into the
 * classes that read it. A changed value only reaches those classes when they are recompiled.
 */
public class API_Copy {
	//生产
	public static final String SERVICE_URL = "https://web-s1.app-server.example";
	/**
	 * Points at a different server path, /admin.php/Home/TaxiAPI, instead of /api. Only
	 * DRIVER_ORDER_COUNT_URL below is built on it, so changing this value moves that one address
	 * as well.
	 */
	public static final String SERVICE_API_URL = SERVICE_URL + "/admin.php/Home/TaxiAPI";
	/**
	 * The ORDER_* constants below each concatenate SERVICE_URL themselves rather than building on
	 * this prefix. Changing this value therefore does not change any of them.
	 */
	public static final String SERVICE_API_ORDER_URL = SERVICE_URL + "/api/order";

	//资源路径: images
	public static final String RESOURCES_URL = SERVICE_URL + "/resources/";

	//推送服务
	public static final String MPUSH_SERVICE_URL = "http://push.app-server.example:9999";

	//----------------------------------------------------------
	public static final String CONFIG_URL = SERVICE_URL + "/api/config/get";//应用配置相关
	//----------------------------------------------------------
	public static final String GET_DELAY_URL = SERVICE_URL + "/api/sys/getDelay"; //获取服务器时间

	//登录
	public static final String LOGIN_URL = SERVICE_URL + "/api/driver/getToken";

	//上传司机的坐标
	public static final String LOCATION_LOOP_SUBMIT_URL = SERVICE_URL + "/api/driver/putLocation";
	public static final String DRIVER_LOCATIONS_URL = SERVICE_URL + "/api/driver/driverLocations";
	public static final String DRIVER_INFO_URL = SERVICE_URL + "/api/driver/info";  //司机信息
	public static final String DRIVER_INFO_LIST_URL = SERVICE_URL + "/api/driver/search"; //搜索司机信息

	//立即抢单接口 - 推送
	public static final String ORDER_3MINUTES_URL = SERVICE_URL + "/api/order/fresh";

	//接收接单接口 --
	public static final String ORDER_GRAB_URL = SERVICE_URL + "/api/order/vie";

	//修改价格接口 --
	public static final String ORDER_SUBMIT_PRICE_URL = SERVICE_URL + "/api/order/payment";

	//取消订单 --
	public static final String ORDER_CANCEL_URL = SERVICE_URL + "/api/order/cancel";

	//重新发布订单 --
	public static final String ORDER_RETURN_URL = SERVICE_URL + "/api/order/rePut";

	//完成订单 --
	public static final String ORDER_COMPLETE_URL = SERVICE_URL + "/api/order/complete";

	//乘客上车接口 -- 
	public static final String ORDER_GETON_URL = SERVICE_URL + "/api/order/getOn";

	//历史订单查询
	public static final String ORDER_HISTORY_LIST_URL = SERVICE_URL + "/api/order/history";

	//通知公告
	public static final String NOTIFY_ALL_LIST_URL = SERVICE_URL + "/api/article/findAll";
	/**
	 * Both of these share the /api/article prefix with NOTIFY_ALL_LIST_URL. The category or
	 * article id they look up is not part of the constant, so the caller has to supply it with the
	 * request.
	 */
	public static final String NOTIFY_CATEGORY_LIST_URL = SERVICE_URL + "/api/article/findByCategoryId";
	public static final String NOTIFY_SINGLE_URL = SERVICE_URL + "/api/article/findById";

	//公司列表
	public static final String COMPANYS_URL = SERVICE_URL + "/api/config/companys";

	//股内排行
	public static final String DRIVER_RANKING_URL = SERVICE_URL + "/api/driver/top";

	//司机修改自己的登录密码
	public static final String CHANGE_PWD_URL = SERVICE_URL + "/api/driver/changePwd";

	//司机注册账号
	public static final String REGIST_URL = SERVICE_URL + "/api/driver/register";

	//司机充值
	public static final String RECHARGE_URL = SERVICE_URL + "/api/driver/recharge";

	//司机投诉
	public static final String DRIVER_INFORM_URL = SERVICE_URL + "/api/driver/report";
	//订单投诉
	public static final String ORDER_INFORM_URL = SERVICE_URL + "/api/order/complain";

	//获取司机接单总次数
	public static final String DRIVER_ORDER_COUNT_URL = SERVICE_API_URL + "/driverCount";

	//司机评价
	public static final String EVALUATE_URL = SERVICE_URL + "/api/driver/evaluates";

	//意见建议
	public static final String SUGGEST_URL = SERVICE_URL + "/api/driver/proposal";

	//上传文件，得到url
	public static final String UPLOAD_FILE_URL = SERVICE_URL + "/api/src/put";

	//开始计价
	public static final String DRIVER_BEGIN_TAXIMATER_URL = SERVICE_URL + "/api/driver/billingByOrderId";

	//结束计价
	public static final String DRIVER_DONE_TAXIMATER_URL = SERVICE_URL + "/api/driver/doneBillingOrderId";

	//司机信息及统计
	public static final String INFO_COUNT_URL = SERVICE_URL + "/api/driver/infoAndCount";

	//失物招领
	public static final String LOST_AND_FOUND_URL = SERVICE_URL + "/api/driver/lostAndFound";

	//订单上报
	public static final String ORDER_REPORT_URL = SERVICE_URL + "/api/order/report";

	//检查司机是否允许接单
	public static final String ORDER_CHECK_UNFINISHED_URL =  SERVICE_URL + "/api/driver/isAllowListener";

}
