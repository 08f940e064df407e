/*
 * Acts as the process-wide Application and holds a large set of static, mutable globals that other
 * screens and services read and write directly: feature flags, the last location, order lists and
 * queues, cached preferences and configs, and sound pools. onCreate sets ctx and instance first,
 * because the static helpers (getContext, getPref, getLocationClient, the MPush calls) depend on
 * them. It then starts JPush, the sounds, the Baidu map SDK, the log4j logger and the stored
 * settings. Incoming orders pass through addNewOrder2Queue, which broadcasts them to the listening
 * screen and then either queues them or opens a grab screen. Timed Handler posts later broadcast
 * their removal, while a Timer-driven loop keeps polling the driver-info endpoint and pushing the
 * figures to one listener.
 */
package com.ralsaria.bncx;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ralsaria.bncx.activity.GrabOrderActivity;
import com.ralsaria.bncx.activity.GrabOrderSlideActivity;
import com.ralsaria.bncx.activity.LockActivity;
import com.ralsaria.bncx.activity.LoginActivity;
import com.ralsaria.bncx.activity.OrderDetailsActivity;
import com.ralsaria.bncx.biz.order_task.GrabOrderQueue;
import com.ralsaria.bncx.entity.Configs;
import com.ralsaria.bncx.entity.Driver;
import com.ralsaria.bncx.entity.LocationInfo;
import com.ralsaria.bncx.entity.Order;
import com.ralsaria.bncx.mpush.MPush;
import com.ralsaria.bncx.mpush.MPushLog;
import com.ralsaria.bncx.mpush.Notifications;
import com.ralsaria.bncx.service.BaiduLocationService;
import com.ralsaria.bncx.service.LocationLoopService;
import com.ralsaria.bncx.utils.AppUtils;
import com.ralsaria.bncx.utils.CommonUtils;
import com.ralsaria.bncx.utils.ConfigUtil;
import com.ralsaria.bncx.utils.NetUtils;
import com.ralsaria.bncx.utils.SPUtils;
import com.ralsaria.bncx.utils.baidutts.BaiduSyntherizer;
import com.ralsaria.bncx.utils.okhttp.MyDataCallBack;
import com.ralsaria.bncx.utils.okhttp.OkHttpClientManager;
import com.mpush.client.ClientConfig;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Request;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用入口
 */
public class App extends Application {

	/**
	 * Most flags in this block are plain public statics with no synchronization, so any screen can
	 * flip them at runtime and the change is seen process-wide. The final ones are fixed when the
	 * class is built.
	 */
	public static boolean USE_BAIDU_NAVI = false;//true 开启百度语音导航
	public static boolean IS_IN_GRAB_ORDE_SUCCESS_ACT = false;//当前是否在抢单成功页
	public static boolean LISTEN_ACT_GRAB_PHONE_ORDER_TITLE_SHOW_APP_NAME = false;//是否开启抢乘客电话单，标题显示应用名字

	public static final boolean GRAB_CAN_SCROLL                         = false;
	public static boolean LOAD_ACT_SHOW_LOGO                            = true; // 设置启动页logo true显示，false隐藏
	public static boolean LOAD_ACT_SHOW_OLD_LAYOUT                      = false; // 默认false
	public static boolean SHOW_DRIVER_RANKING_NO                        = true; // 设置司机排名 true显示，false隐藏
	public static int     LOAD_ACT_BACK_IMG_ID                          = 0;
	public static boolean PAY_ORDER_NO                                  = true;
	public static boolean ORDER_PLAY_OVER_AFTER_NEED_DELAY_CAN_GRAB     = false; // 默认false
	public static boolean SHOW_AROUND_DRIVER_CAR_NO                     = true; // 抢单页是否显示周围的车辆,默认为true显示
	public static boolean FULL_SCREEN_SWITCH_ON                         = false; // 页面开启全屏  默认false
	public static boolean LISTEN_ACT_MARKER_CAN_ROTATE                  = false; // 默认false,不能旋转
	public static boolean RECHARGE_NO                                   = true; // 默认true
	public static boolean COUNT_DOWN_IS_SHOW                            = true; // 默认true 显示
	public static boolean IS_SHOWING_NO_GRAB_ORDER_DIALOG               = false; // 控制无单就是否显示dialog。默认为false未显示
	public static boolean WITHDRAW_MONEY_NO                             = true; // 默认true
	public static boolean HIDDEN_LISTEN_ORDER_ACT_PAY_BTN               = false; // 默认false 不隐藏，true为隐藏抢单页面收款按钮
	public static boolean ORDER_PLAY_OVER_BEFORE_CAN_GRAB1              = false;
	public static boolean PAY_ACT_SHOW_QISHANG_QRCODE                   = false; // 默认false 不显示奇商二维码，true显示
	public static boolean GRAB_SUCCESS_ACT_SHOW_LOCAL_INFO              = true; // 默认true 显示本地信息
	public static boolean ORDER_DETAILS_ACT_SHOW_PHONE_NO               = false; // 默认false 不显示 订单详情的乘客电话
	public static boolean IS_PLAY_ORDER_ALERT_AUDIO                     = true; // 默认true 不屏蔽 订单提醒音
	public static boolean RANKING_ACT_SHOW_SELF_RANKING                 = true; // 默认true 显示自己的排名
	public static boolean ORDER_LIST_SHOW_PASSENGER_EVALUATE            = true; // 默认true 显示乘客评价
	public static boolean GRAB_SUCCESS_ACT_SHOW_CAR_NO                  = true; // 抢到单是否显示车牌号
	public static boolean GRAB_SUCCESS_ACT_CAN_CALL_PHONE               = true; // 抢单成功后电话可拔
	public static boolean GRAB_SUCCESS_ACT_SHOW_DRIVER_NAME             = true; // 抢单成功后是否显示司机名
	/**
	 * Stores a drawable resource id rather than an image, so whoever reads this must load it with
	 * the resources API.
	 */
	public static int     LISTEN_ORDER_ACT_BACK_IMG_ID                  = R.mipmap.main_back; // 听单页面的背景图设置
	public static boolean GRAB_SUCCESS_AFTER_NEED_PLAY_AUDIO            = true; // 抢单成功后是否需要播放抢单成功的音频
	public static boolean MORE_EVALUATE_BTN_IS_ENABLE                   = true; // 听单页评价是否开启
	public static boolean BILLING_AMOUNT_MODIFY                         = false; // 默认false 不启用,为true 启动计价器金额修改
	public static boolean AUTO_BILLING                                  = false; // 默认false 不启用,为true 启动   自动计价
	public static boolean dclient_ui_location_enable                    = true; // true为显示
	public static boolean dclient_ui_orderplay_enable                   = true; // true为显示
	public static boolean LOG_ON                                        = true; // true为显示
	public static boolean isShow_return_order                           = false; // 是否显示补单按钮
	public static boolean isShow_inform_btn                             = true; // 是否显示中心信息icon
	public static boolean isShow_regist_btn                             = true; // 是否显示下方注册按钮和昵称
	public static final boolean isNanNing = false;
	public static final boolean isDongYing = false;
	public static boolean isMuDanJiang = false;

	public static final boolean OPEN_MPUSH                                       = true;
	public static final boolean OPEN_JPUSH                                       = true;
	public static final boolean OPEN_UMENG                                       = false;
	public static final boolean DEBUG_APP_ON                                     = false;
	public static final boolean DEBUG_NET_STATE                                  = false;
	public static final boolean DEBUG_NAVI_STATE                                 = false;
	public static final boolean DEBUG_NET_RESULT                                 = false;
	public static final boolean DEBUG_LOOP_LOCATION_STATE                        = false;
	public static final boolean OPEN_MQTT                                        = true;// 是否开启Mqtt推送
	public static final long    NOTIFY_ID_NOTIFY_INFO                            = 100880000;
	public static final long    NOTIFY_ID_EVALUATE_INFO                          = 100990000;
	public static final String  TAG_PUSH_TIME                                    = "push_time";
	public static final String  RECEIVER_ACTION_CLOSE_APP                        = "receiver_action_close_app";/* 关闭整个应用的广播事件 */
	public static final int     AUDIO_ID_ALERT                                   = 1;
	public static final int     AUDIO_ID_START_WORK                              = 2;
	public static final int     AUDIO_ID_END_WORK                                = 3;
	public static final int     AUDIO_ID_GRAB_SUCCESS                            = 4;
	public static final int     AUDIO_ID_ALERT_LOCK                              = 9;
	public static final int     AUDIO_ID_ORDER_GETON                             = 5;
	public static final int     AUDIO_ID_ORDER_COMP                              = 6;
	public static final int     AUDIO_ID_ORDER_CANCEL                            = 7;
	public static final int     AUDIO_ID_ORDER_GRABED                            = 8;
	public static final String  TAG_GRAB_SUCCESS_TIME                            = "grab_success_time";
	// 订单失效前提前从列表移除的秒数
	protected static final int  ORDER_GRABED_REMOVE_TIME                         = 2;

	/**
	 * These two hold the id and sequence of the last pushed order. They start at -1 and an empty
	 * string, and no code in this class changes them.
	 */
	public static int      PUSH_ORDER_FLAG_REC_ID      = -1;
	public static String   PUSH_ORDER_FLAG_REC_SQ      = "";
	public static boolean  isCanListenOrder            = false;// 是否可以听单（是否登录）
	public static boolean
	                                                   isEmptyCar                     = true;// 标记当前是否空车
	public static boolean  isLogin                     = false;// 是否登录
	/**
	 * Activities register themselves through addActivity/removeActivity, and exit, exit2 and
	 * closeAllActivity walk this list to finish them all. It is a plain ArrayList, so adding and
	 * removing must happen on the main thread.
	 */
	public static           List<Activity> acts               = new ArrayList<Activity>();
	/**
	 * Stays at -1 until a location poll records a time, and checkLocationService does nothing
	 * while it is -1.
	 */
	public static long     locatePreTime                      = -1;// 上次轮询定位的时间，用于定位服务暂停之后，修复服务用
	private static App instance;
	/**
	 * Expected poll interval in milliseconds. checkLocationService only treats the service as
	 * stalled when more than this plus 40 seconds has passed since locatePreTime.
	 */
	public static long    locationDelayTime  = 3000;

	private static Context ctx = null;
	public static int activityNumber = 0;
	/**
	 * Wrapped in Collections.synchronizedList so single calls are thread-safe. Iterating over it
	 * still needs an explicit lock on the list.
	 */
	public static List<String> orderIdLinkedList = Collections
			.synchronizedList(new LinkedList<String>());
	public static boolean isExit               = false;
	public static double LOCATION_LONGITUDE = 0.0;
	public static double LOCATION_LATITUDE = 0.0;
	public static float LOCATION_SPEED = 0f;
	public static float LOCATION_BEARING = 0;
	public static String LOCATION_ADDRESS = "";
	/**
	 * Fixed capacity of 100, so offer() returns false and put() blocks once the producers get 100
	 * fixes ahead of the consumers.
	 */
	public static ArrayBlockingQueue<LocationInfo> locationInfoQueue = new ArrayBlockingQueue<LocationInfo>(100);

	/**
	 * Passed to the MPush ClientConfig in mpushInit as the server public key.
	 */
	public static String MPUSH_PUBLIC_KEY            = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC/3SbCs+dDioseT0xg7LnsEnppYf8cm7kUhtgL0F6aXF74TLbjO4E/zqnpor1x68eX22MJzrB6ClOz4MQODYBNntmUjNcvh81Xh6Fs7XoRVCYOCgwEPnkvr19j8J0PAS/t34yjs+9Et4M2kKFTP7tGp1OPOQlfFd81oSkVPJ/yfQIDAQAB";
	/**
	 * Each event sound gets its own single-stream pool, created in initSoundPool. All of them stay
	 * null until onCreate has run, so playAlertAudio must not be called before then.
	 */
	private static SoundPool soundPoolAlert           = null;
	private static SoundPool soundPoolStartWork       = null;
	private static SoundPool soundPoolEndWork         = null;
	private static SoundPool soundPoolSuccess         = null;
	private static SoundPool soundPoolGetOn           = null;
	private static SoundPool soundPoolOrderComp       = null;
	private static SoundPool soundPoolOrderCancel     = null;
	private static SoundPool soundPoolOrderGrabed     = null;
	private static SoundPool soundPoolAlertLock       = null;
	/**
	 * Instance field filled in onCreate, so it can only be reached through getInstance().
	 */
	public        Vibrator   mVibrator;
	public static String  pushTag1                = "";
	public static String  pushId1                 = "";
	public static boolean baiduTTSInitFinished    = false;                // 百度语音音频标志
	// 系统时间 和 本地时间 之间 的差值
	// 系统时间 = 本地时间 +  时间差；或者  本地时间 = 系统时间 -  时间差；
	public static long LOCAL_AND_SERVICE_TIME_DIFF = 0;
	public static boolean isShowedLocationDialog = false;
	//MPush
	public static        String                                 userId                         = null;
	public static        String                                 userTag                        = null;
	/**
	 * Updated in onActivityResumed. Being a WeakReference, it can return null after that activity
	 * is collected, so callers must check get().
	 */
	public static        WeakReference<Activity>                mCurrentActivity               = null;  //保存当前Activity引用
	protected            Logger                                 logger                         = null;
	private static       LocationClient                         mLocationClient                = null;
	/**
	 * Counter start value for refreshInfo. The timer ticks once per second, so 300 means about 300
	 * seconds between driver-info requests.
	 */
	private              int                                    refreshInfoDelayTime           = 300;
	private              OnDriverInfoRefresh                    mOnDriverInfoRefresh           = null;
	public static        Configs                                configs                        = null;
	/**
	 * Set once by the first setOnDriverInfoRefresh call, which keeps later calls from starting a
	 * second polling chain. Later calls only swap the listener.
	 */
	private              boolean                                refreshIsRunning               = false;
	/**
	 * Countdown shared by the timer task and refreshInfo. It is reset each time a new timer is
	 * armed.
	 */
	private              int                                    delayTimeToRefreshInfoTime     = 0;
	private static final String                                 PREF_FILE_NAME                 = "perform_pref";
	private static final String                                 PREF_FILE_NAME_CONFIG          = "perform_pref_config";
	private              Timer                                  refreshInfoTimer;
	/**
	 * Receives new orders only while a grab or settings screen is showing and CustomApp.MODE is
	 * not 1. exit and exit2 clear it.
	 */
	public static       GrabOrderQueue                                                                           ordersQueue                           = new GrabOrderQueue();
	public              BaiduSyntherizer                                                                         synthesizer                           = null;
	/**
	 * Keyed by order id. A re-put order has its entry dropped in addNewOrder2Queue so that earlier
	 * status changes do not apply to it.
	 */
	public static       Map<Integer, Order>                                                                      orderStatuChangeds                    =
			new ConcurrentHashMap<Integer, Order>();                                                                                                                           //乘客单订单状态发生变化的订单，key为订单id
	/**
	 * Vector makes each call synchronized. The for-each loop in addNewOrder2Queue iterates without
	 * a lock, so concurrent changes can raise ConcurrentModificationException.
	 */
	public static       List<Order>                                                                              ordersFor3Minutes                     =
			new Vector<Order>();
	public static       List<Order>                                                                              newOrdersFor3Minutes                  =
			new Vector<Order>();
	public static       boolean                                    grabOrderCountIsChanged        = false;
	public static       boolean                                    grabActIsShowing               = false;
	public static       boolean                                    settingIsShow                  = false;
	public static       long                                       DelayTime                      = 0;
	public static       String                                     driverOrderCountHistory        = null; //司机端总接单数显示
	public static       String                                     driverOrderCountTodayTv        = null; //司机端今日接单数显示
	public static       String                                     driverScore                    = null; //司机积分
	public static       String                                     driverOnlineTime               = null;
	public static       boolean                                    isWorking                      = false; //司机当前是否在开始营运的状态
	public static       String                                     MAP                            = "baidu_map";
	public static       String                                     BAIDU_MAP                      = "baidu_map";
	public static       String                                     GOOGLE_MAP                     = "google_map";
	public static       String                                     UES_MAP                        = "use_map";
	public static       boolean                                    LOCK_ACTIVITY                  = true;
	public static       String                                     LOCK                           = "LOCK_ACTIVITY";
	/**
	 * Fallback values for the delay options, used by setSettingTime when the config has no
	 * delay_next_time_list. Each entry is compared with the config interval after "000" is
	 * appended.
	 */
	public static       String[]                                   numStr                         = {
			"0",
			"1",
			"2",
			"3",
			"4",
			"5",
			"6",
			"7",
			"8",
			"9",
			"10",
			"15",
			"20",
			"25",
			"30",
			"60"};
	/**
	 * Fallback values for the delete options, used when the config's delay_delete_time_list is
	 * empty. They are matched against order_was_vie_show_tleng the same way.
	 */
	public static       String[]                                   numStr2                        = {
			"5",
			"8",
			"10",
			"15",
			"30",
			"60",
			"90",
			"120",
			"180"
	};
	public static WeakReference<Activity> getmCurrentActivity    () {
		return mCurrentActivity;
	}
	public static App getInstance    () {
		return instance;
	}
	/**
	 * Created lazily on first use with the Application context, so getInstance() must already be
	 * set, that is, onCreate must have run.
	 */
	public static  LocationClient getLocationClient    () {
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(App.getInstance());
		}
		return mLocationClient;
	}
	/**
	 * Always stores the new listener, but only the first call starts polling, after a 300-tick
	 * delay. Later calls just redirect where the next result goes.
	 */
	public         void           setOnDriverInfoRefresh(OnDriverInfoRefresh orf) {
		mOnDriverInfoRefresh = orf;
		if (refreshIsRunning) {
			return;
		}
		refreshIsRunning = true;
		refreshInfo(refreshInfoDelayTime);
	}
	/**
	 * Cached in the static field after the first read. If nothing was ever stored under "configs",
	 * an empty Configs is created and cached, and later calls won't re-read the preferences until
	 * setConfigs replaces it.
	 */
	public Configs getConfigs() {
		if (configs == null) {
			SharedPreferences preferences = CustomApp.getPrefForConfig();
			String            dst         = preferences.getString("configs", null);
			logger.info("从SharedPreferences获取的配置信息：" + dst);
			if (dst == null) {
				logger.info("配置信息为NULL，程序出现了问题！！！");
				configs = new Configs();
			} else {
				configs = new Gson().fromJson(dst, Configs.class);
			}
		}
		return configs;
	}
	/**
	 * Writes synchronously with commit() before updating the cache, so a later getConfigs after a
	 * restart reads the same JSON. It then derives the delay and delete times from the new values.
	 */
	public void setConfigs(Configs configs) {
		SharedPreferences.Editor      editor  = CustomApp.getPrefForConfig().edit();
		Gson                          gson    = new Gson();
		String                        con     = gson.toJson(configs);
		editor.putString("configs", con);
		editor.commit();
		logger.info("将配置信息保存到SharedPreferences：" + con);
		App.configs = configs;
		setSettingTime(configs);
	}
	/**
	 * 设置订单延迟和删除时间 延迟列表和删除列表时间选项是从服务器获取,配置信息中有对应关系
	 */
	private void setSettingTime(Configs configs) {
		// Turns the comma-separated option strings from the config into lists, falling back to
		// numStr and numStr2 when a string is null or empty.
		List<String> nextTimeList   = new ArrayList<>();
		List<String> deleteTimeList = new ArrayList<>();
		// Reads through App.configs, which setConfigs has just set to the same object that is
		// passed in as configs.
		String       nextTimeStr    = App.configs.getDelay_next_time_list();
		String       deleteTimeStr  = App.configs.getDelay_delete_time_list();
		String       alertInterval  = configs.getOrder_alert_interval();
		String       showLength     = configs.getOrder_was_vie_show_tleng();
		String[]     nextTimes;
		String[]     deleteTimes;
		if (!TextUtils.isEmpty(nextTimeStr)) {
			nextTimes = nextTimeStr.split(",");
		} else {
			nextTimes = numStr;
		}
		if (!TextUtils.isEmpty(deleteTimeStr)) {
			deleteTimes = deleteTimeStr.split(",");
		} else {
			deleteTimes = numStr2;
		}
		for (int i = 0; i < nextTimes.length; i++) {
			nextTimeList.add(nextTimes[i]);
		}
		for (int i = 0; i < deleteTimes.length; i++) {
			deleteTimeList.add(deleteTimes[i]);
		}
		// Only applies the config's alert interval when the user has never stored a delay of their
		// own. SPUtils returns -1 for that key in that case.
		if (SPUtils.getLong("CustomApp.DELAY_TIME") == -1) {
			Iterator nextIterator = nextTimeList.iterator();
			while (nextIterator.hasNext()) {
				String item = (String) nextIterator.next();
				// Options are in seconds and the config value in milliseconds. For example, option
				// "6" becomes "6000", and if order_alert_interval is "6000" then DELAY_TIME
				// becomes 6000. When nothing matches, DELAY_TIME keeps its value from initSetting.
				String data = item + "000";
				if (TextUtils.equals(data, alertInterval)) {
					CustomApp.DELAY_TIME = Long.parseLong(configs.getOrder_alert_interval());
				}
			}
		}
		// Same matching for the delete time. For example, with show length "8000", option "8"
		// matches and DELETE_TIME becomes 8000.
		if(SPUtils.getLong("CustomApp.DELETE_TIME") == -1){
			Iterator deleteIterator = deleteTimeList.iterator();
			while (deleteIterator.hasNext()){
				String item = (String) deleteIterator.next();
				String data1 = item + "000";
				if(TextUtils.equals(data1,showLength)){
					CustomApp.DELETE_TIME = Long.parseLong(configs.getOrder_was_vie_show_tleng());
				}
			}
		}
	}
	/**
	 * The order is always broadcast to the listening screen first. After that it is either queued
	 * (a grab or settings screen is already up), sent to the lock screen, opened in a grab screen
	 * (state 0), or, for one CID, opened in order details. Every other case is only logged.
	 */
	public               void   addNewOrder2Queue(Order order) {
		CommonUtils.printLogToConsole("******* 新订单 添加到列表 **********");
		Log.i(CustomApp.DEBUG_TAG, "******* 新订单 添加到列表 **********");
		// A re-put order clears any stored status change for its id so that stale cancel or grab
		// events are not applied. This is skipped in MODE 1.
		if (1 == order.getIsRePut() && CustomApp.MODE != 1) {// 补单
			synchronized (orderStatuChangeds) {
				orderStatuChangeds.remove(order.getId());
			}
		}
		logger.info("添加新的订单到三分钟订单列表：orderId:" + order.getId() + "; orderNo:" +
		            order.getRealNo());
		// In MODE 1, a duplicate id returns early, so neither the broadcast nor the screen launch
		// happens for an order that is already listed.
		if (CustomApp.MODE == 1) {
			for (Order order1 : CustomApp.newOrdersFor3Minutes) {
				if (order1.getId() == order.getId()) {
					return;
				}
			}
			CustomApp.newOrdersFor3Minutes.add(order);
		}
		// Carries the whole Order as an extra, so Order must be Serializable or Parcelable.
		Intent intent = new Intent("com.ralsaria.bndz.activity.listen.3minutes_orders_add");
		intent.putExtra("new_order", order);
		App.this.sendBroadcast(intent);
		logger.info("添加新的订单到三分钟订单列表_success");
		// While a grab or settings screen is visible, the order is queued for that screen instead
		// of launching another activity. In MODE 1 it is only added to the list above.
		if (grabActIsShowing || settingIsShow) {
			logger.info("将新订单添加到新订单队列");
			logger.info("ordersQueue队列中加入新订单");
			if (CustomApp.MODE != 1) {
				ordersQueue.enQueue(order);
			}
		} else {
			if (order.getState() == 0) {
				// Applies only when CustomApp.IS_LOCK_ORDER is on and CustomApp.CID equals one of
				// two listed values. Orders with a StrongDClientDisplay skip the lock path.
				if(CustomApp.IS_LOCK_ORDER&&(TextUtils.equals(CustomApp.CID,"u14161")||TextUtils.equals(CustomApp.CID,"u80224"))){
					//锁屏时的新单提示
					if (order.getStrongDClientDisplay() == null) {
						KeyguardManager km        = (KeyguardManager) ctx
								.getSystemService(KEYGUARD_SERVICE);
						// True while the keyguard blocks input, in which case the order goes to
						// LockActivity and the method returns without opening a grab screen.
						boolean         tempState = km.inKeyguardRestrictedInputMode();
						if (tempState) {
							// Locks on the interned string constant and reads LOCK_ACTIVITY inside
							// the lock. Any other code that guards LOCK_ACTIVITY must lock on the
							// same LOCK object.
							synchronized (LOCK) {
								if (LOCK_ACTIVITY) {
									Intent intent1 = new Intent(ctx, LockActivity.class);
									intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
											.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
									intent1.putExtra("new_order", order);
									ctx.startActivity(intent1);
								}
							}
							return;
						}
					}
				}
				logger.info("检查订单状态是0，打开抢单页面");
				Intent intent1;
				if (CustomApp.MODE == 1) { // 滑动确认
					// Returns if the list is empty, for example after exit cleared it between the
					// add and this check.
					if (CustomApp.newOrdersFor3Minutes.size() == 0) return;
					intent1 = new Intent(this, GrabOrderSlideActivity.class);

				} else { // 旧版本或非滑动确认
					intent1 = new Intent(this, GrabOrderActivity.class);
				}
				// FLAG_ACTIVITY_NEW_TASK is required because startActivity is called from the
				// Application context, not from an Activity.
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
						.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				intent1.putExtra("new_order", order);
				startActivity(intent1);
				Log.i(CustomApp.DEBUG_TAG, "******* 新订单 打开抢单页面 **********");
			} else {
				// For that CID, a state-1 order that has a StrongDClientDisplay opens straight
				// into details marked as already grabbed. The log line below runs anyway.
				if (TextUtils.equals("u14161", CustomApp.CID) && order.getState() == 1) {
					if (order.getStrongDClientDisplay() != null) {
						Intent intent1;
						intent1 = new Intent(this, OrderDetailsActivity
								.class);
						intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent1.putExtra("order", order);
						intent1.putExtra("grabSuccess", true);
						startActivity(intent1);
					}
				}
				logger.info("检查订单状态不为0，不打开抢单页面，忽略该条信息");
			}
		}
	}


	/**
	 * 开启线程，刷新信息，订单数量、积分、在线时长
	 */
	private void refreshInfo(int time) {
		// 开启定时器，刷新信息。参数为延迟时间，单位s
		if (refreshInfoTimer != null) {
			// Cancelling any earlier timer first keeps two countdowns from running at once and
			// issuing duplicate requests.
			refreshInfoTimer.cancel();
			refreshInfoTimer = null;
			delayTimeToRefreshInfoTime = 0;
		}
		refreshInfoTimer = new Timer();
		delayTimeToRefreshInfoTime = time;
		// Fires at 0 s and then every second. Starting from 300, the 300th run (about 299 s)
		// brings the counter to 0, cancels the task and sends the request. The Timer thread stays
		// alive until refreshInfo cancels it.
		refreshInfoTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				--delayTimeToRefreshInfoTime;
				if (delayTimeToRefreshInfoTime <= 0) {
					cancel();
					getDriverInfoData();
				}
			}
		}, 0, 1 * 1000);
	}
	/**
	 * 获取司机信息，接单情况、积分、在线时长
	 */
	private void getDriverInfoData() {
		// Runs on the Timer thread, but the request itself is asynchronous. Each success or
		// failure calls refreshInfo again, which keeps the polling loop going indefinitely.
		String              url     = API.DRIVER_INFO_V2_URL;
		Map<String, String> builder = NetUtils.buildParams();
		OkHttpClientManager
				.getInstance()
				.postAsynBackString(url, builder, new MyDataCallBack<String>() {
					@Override
					public void onBefore(Request request) {
					}
					@Override
					public void onAfter() {
					}
					@Override
					public void requestSuccess(String response) {
						// Re-arms before parsing, so a malformed response or a success=false reply
						// still leads to the next poll.
						refreshInfo(refreshInfoDelayTime);
						App.this.logger.info("获取司机信息，接单情况、积分、在线时长（服务器返回的数据）:" + response);
						try {
							JSONObject json = new JSONObject(response);
							// A missing or false "success" field leaves the cached driver figures
							// unchanged and notifies nobody.
							if (!json.has("success") || !json.getBoolean("success")) {
								return;
							}
							String data = json.getString("data");
							Driver driver = new Gson().fromJson(data,
							                                    Driver.class);
							if (driver == null) {
								return;
							}
							// 总订单数
							String driverOrderCountHistory = "" +
									driver.getAll_total();
							// 今日订单数
							String driverOrderCountToday = "" +
									driver.getDay_total();
							String driverScore = "" + driver.getScore();
							double onlineTimeLong = driver
									.getToday_online_timelen();
							// Divides by 60, then truncates (not rounds) to one decimal. For
							// example, 125 gives 125/60 = 2.083, times 10 = 20.83, cast to 20,
							// then 2.0.
							double onlineTime = ((int) (onlineTimeLong / 60.0 *
									10)) / 10.0;
							String driverOnlineTime = onlineTime + "";
							App.driverOrderCountHistory = driverOrderCountHistory;
							App.driverOrderCountTodayTv = driverOrderCountToday;
							App.driverScore = driverScore;
							App.driverOnlineTime = driverOnlineTime;
							// The listener is called on whatever thread the HTTP client delivers
							// on. A listener that touches views must move to the main thread
							// itself.
							if (mOnDriverInfoRefresh != null) {
								mOnDriverInfoRefresh.onDriverInfoRefresh(driverOrderCountHistory, driverOrderCountToday, driverScore, driverOnlineTime);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (JsonParseException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void requestFailure(Request request, IOException e) {
						e.printStackTrace();
						// Re-arms after a network failure too, so polling goes on with the same
						// 300-tick gap.
						refreshInfo(refreshInfoDelayTime);
					}
				});
	}
	/**
	 * Receives the four figures already formatted as strings. Only one listener is held at a time.
	 */
	public interface OnDriverInfoRefresh {
		void onDriverInfoRefresh(String orderCountHistory, String orderCountToday, String score,
		                         String onlineTime);
	}
	//删除三分钟里面的单
	public void deleteOrderForOrderList(Order order) {
		// The "timing"="now" extra is the only difference from the delayed variant and lets the
		// receiver tell an immediate removal apart.
		Intent intents = new Intent("com.ralsaria.bndz.activity.listen.3minutes_orders_remove");
		intents.putExtra("new_order", order);
		intents.putExtra("timing", "now");
		this.sendBroadcast(intents);
	}
	//按设置的删除时间延迟删除
	public void newDeleteOrderForOrderList(final Order order) {
		// Also stores the delay in the public static DelayTime. A later call overwrites that
		// value, but each posted runnable keeps its own delay.
		DelayTime = CustomApp.DELETE_TIME;
		logger.info("延迟" + DelayTime + "删除订单" + order.getRealNo());
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one, normally the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intents = new Intent("com.ralsaria.bndz" + "" +
						".activity.listen.3minutes_orders_remove");
				intents.putExtra("new_order", order);
				App.this.sendBroadcast(intents);
			}
		}, DelayTime);
	}
	//订单失效后从列表删除
	public void newDeleteOrderFor3(final Order order) {
		// Defaults to 180 seconds when the config value is missing or fails to parse. The empty
		// catch leaves the default in place, and a null configs also lands here.
		int invalidTime = 180;
		try {
			invalidTime = CommonUtils.string2int(configs.getOrder_invalid_second());
		} catch (Exception e) {
		}
		Handler d2r = new Handler();
		d2r.postDelayed(new Runnable() {
			@Override
			public void run() {
				deleteOrderForOrderList(order);
				App.this.logger.info("延迟3分钟删除订单: 订单[" + order.getRealNo() + "]");
			}
		}, (invalidTime - ORDER_GRABED_REMOVE_TIME) * 1000);
	}
	/**
	 * 将订单从队列中移除
	 */
	public void orderReturn(Order order) {
		// Removal is only the immediate broadcast, so any list holding the order relies on the
		// receiver to drop it.
		deleteOrderForOrderList(order);//从接单界面中消失
	}
	/**
	 * Null until onCreate has run, and every static helper that uses ctx depends on that.
	 */
	public static Context getContext() {
		return ctx;
	}
	public static String getAppName() {
		return ctx.getString(R.string.app_name);
	}
	public static        String getToken() {
		return AppUtils.getToken();
	}


	public static void setToken(String token) {
		AppUtils.saveToken(token);
	}
	public static void setPushTag(String pushTag) {
		AppUtils.savePushTag(pushTag);
	}
	public static void setPushId(String pushId) {
		AppUtils.savePushId(pushId);
	}
	public static        String getPushTag() {
		return AppUtils.getPushTag();
	}


	public static        String getPushId() {
		return AppUtils.getPushId();
	}
	public static List<Order> getOrdersFor3Minutes             () {
		return ordersFor3Minutes;
	}
	public static void        setOrdersFor3Minutes             (List<Order> ordersFor3Minutes) {
		App.ordersFor3Minutes = ordersFor3Minutes;
	}


	public static List<Order> getNewOrdersFor3Minutes          () {
		return newOrdersFor3Minutes;
	}


	public static void        setNewOrdersFor3Minutes          (List<Order> newOrdersFor3Minutes) {
		App.newOrdersFor3Minutes = newOrdersFor3Minutes;
	}
	public static        int getLocationTime                   () {
		return locationTime;
	}
	public static        void setLocationTime(int locationTime) {
		App.locationTime = locationTime;
	}


	public static int getCurrentVersionCode() {return currentVersionCode;}
	/**
	 * Interval in seconds, read and set through getLocationTime/setLocationTime.
	 */
	private static int     locationTime      = 10;  // 定位时间设置 10秒
	/**
	 * Filled in onCreate from PackageInfo.versionCode. It stays 0 if the package lookup fails.
	 */
	private static int     currentVersionCode;
	public static void addActivity(Activity act) {
		acts.add(act);
	}
	public static void removeActivity(Activity act) {
		acts.remove(act);
	}
	/**
	 * Resets the working and listen flags, clears the order state that the current MODE uses,
	 * finishes every tracked activity and broadcasts RECEIVER_ACTION_CLOSE_APP so that receivers
	 * can shut down.
	 */
	public void exit() {
		CustomApp.isWorking = false;
		CustomApp.isCanListenOrder = false;
		// MODE 1 only keeps newOrdersFor3Minutes. Other modes clear the queue, the status map and
		// the three-minute list together while holding the status-map lock.
		if (CustomApp.MODE == 1) {
			synchronized (newOrdersFor3Minutes) {
				App.newOrdersFor3Minutes.clear();
			}
		} else {
			synchronized (orderStatuChangeds) {
				ordersQueue.clear();
				orderStatuChangeds.clear();
				ordersFor3Minutes.clear();
			}
		}
		// If an activity removes itself from acts while this loop is running, the for-each
		// iterator throws ConcurrentModificationException.
		for (Activity act : acts) {
			if (act != null) {
				act.finish();
			}
		}
		Intent intent = new Intent(RECEIVER_ACTION_CLOSE_APP);
		App.this.logger.info("发送退出广播");
		sendBroadcast(intent);
	}
	/**
	 * Same steps as exit, except that entries are finished without a null check.
	 */
	public void exit2() {
		CustomApp.isWorking = false;
		CustomApp.isCanListenOrder = false;
		if (CustomApp.MODE == 1) {
			synchronized (newOrdersFor3Minutes) {
				newOrdersFor3Minutes.clear();
			}
		} else {
			synchronized (orderStatuChangeds) {
				ordersQueue.clear();
				orderStatuChangeds.clear();
				ordersFor3Minutes.clear();
			}
		}
		for (Activity act : acts) {
			act.finish();
		}
		Intent intent = new Intent(RECEIVER_ACTION_CLOSE_APP);//关闭整个应用
		App.this.logger.info("发送退出广播");
		sendBroadcast(intent);
	}

	/**
	 * Walks the list backwards, finishes each activity, then either opens the login screen in a
	 * new task or ends the process. Any exception is caught and only logged.
	 */
	public static void closeAllActivity(boolean isLogin) {
		try {
			for (int i = acts.size() - 1; i >= 0; i--) {
				acts.get(i).finish();
			}
			if (isLogin) {
				ctx.startActivity(new Intent(ctx, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} else {
				System.exit(0);
			}
		} catch (Exception e) {
			CommonUtils.printLogToConsole("!!!!!!!!!!!!!!!!!!!!!!!!");
		}
	}

	/**
	 * == 检测轮询定位服务是否关闭 ==
	 */
	public static void checkLocationService() {
		// Stays silent until the first location poll has set locatePreTime.
		if (locatePreTime == -1) {
			return;
		}
		long tempTime = System.currentTimeMillis();
		// With locationDelayTime at 3000, the services restart only once more than 43000 ms have
		// passed since the last poll.
		if ((tempTime - locatePreTime) > (locationDelayTime + 40 * 1000)) {
			CommonUtils.printLogToConsole("MyApp - 检测到轮询定位服务暂停，重新启动");
			// BaiduLocationService starts if either the MAP field or the stored "use_map"
			// preference names the Baidu map. LocationLoopService is always started.
			if (TextUtils.equals(MAP, BAIDU_MAP) || TextUtils.equals(SPUtils.getString
					(UES_MAP), BAIDU_MAP)) {
				App.getContext().startService(new Intent(App.getContext(),
				                                         BaiduLocationService.class));
			}
			App.getContext().startService(new Intent(App.getContext(), LocationLoopService.class));
		}
	}
	/**
	 * 清除所有Preferences
	 */
	public static void cleanAllPref() {
		// Clears only the "perform_pref" file. The config file behind getPrefForConfig is left
		// alone.
		SharedPreferences.Editor editor = App.getPref().edit();
		editor.clear();
		editor.commit();
	}
	private static SharedPreferences prefConfig = null;
	private static SharedPreferences pref       = null;
	/**
	 * Opened lazily and cached. ctx must already be set, that is, onCreate must have run.
	 */
	public static SharedPreferences getPref() {
		if (pref == null) {
			pref = ctx.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		}
		return pref;
	}
	public static SharedPreferences getPrefForConfig() {
		if (prefConfig == null) {
			prefConfig = ctx.getSharedPreferences(PREF_FILE_NAME_CONFIG, Context.MODE_PRIVATE);
		}
		return prefConfig;
	}


	@Override
	public void onCreate() {
		// ctx and instance are set before anything else because getContext(), getInstance() and
		// the preference getters return null until then.
		super.onCreate();
		ctx = this;
		instance = this;
		initLifeCycle();
		// The VmPolicy is installed from the builder before detectFileUriExposure is added, so
		// that detection is not part of the installed policy.
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();
		registMiPush();
		try {
			// Left at 0 when the package lookup fails, since the exception is only printed.
			currentVersionCode = getPackageManager().getPackageInfo
					(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		//jPush
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		initSoundPool();
		//如果登录信息存在，则isLogin为true
		isLogin = AppUtils.getLoginState();
		mVibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		SDKInitializer.initialize(this.getApplicationContext());
		// 百度地图SDK使用国测局坐标（GCJ02）
		SDKInitializer.setCoordType(CoordType.GCJ02);
		// The logger is only set here, so anything earlier in onCreate that logs through it would
		// throw.
		logger = Logger.getLogger(getClass());
		// Runs last, so the CustomApp settings are loaded after the SDKs and sound pools are
		// ready.
		initSetting();
	}
	/**
	 * 设置数据初始化
	 */
	private void initSetting() {
		//订单提示声音
		if(TextUtils.equals("ud464","u87157")){
			CustomApp.IS_ORDER_CALL = SPUtils.getBoolean("OrderCall",true);
		}else{
			CustomApp.IS_ORDER_CALL = SPUtils.getBoolean("OrderCall",false);
		}
		//抢单按钮是否长按
		CustomApp.IS_GRAB_BUTTON_LONG = SPUtils.getBoolean("GrabButtonLong",true);
		//车辆状态
		CustomApp.IS_WORK_STATUS = SPUtils.getBoolean("WorkStatus",false);
		CustomApp.ROUTE_PLAN = SPUtils.getBoolean("RoutePlan",false);
		CustomApp.isWorking = CustomApp.IS_WORK_STATUS;
		// SPUtils returns -1 for a key that was never stored. The defaults below then give 6000 ms
		// for the delay and 8000 ms for the delete time, unless setSettingTime later replaces them
		// with config values.
		CustomApp.DELAY_TIME = SPUtils.getLong("CustomApp.DELAY_TIME");
		CustomApp.DELETE_TIME = SPUtils.getLong("CustomApp.DELETE_TIME");
		if(CustomApp.DELAY_TIME==-1){
			CustomApp.DELAY_TIME = 6000;
		}
		if(CustomApp.DELETE_TIME==-1){
			CustomApp.DELETE_TIME = 8000;
		}
	}
	/**
	 * 监听应用生命周期
	 */

	private void initLifeCycle() {
		// Lifecycle callbacks exist from API 14 on, so on older devices activityNumber and
		// mCurrentActivity are never updated.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
					CommonUtils.printLogToConsole(activity.getLocalClassName() +
							"   ActivityLife     Created");
				}
				@Override
				public void onActivityStarted(Activity activity) {
					// Counts started-but-not-stopped activities, so a value above 0 means some
					// activity of the app is visible.
					activityNumber++;
					CommonUtils.printLogToConsole(activity.getLocalClassName() +
							"   ActivityLife     Started");
				}
				@Override
				public void onActivityResumed(Activity activity) {
					CommonUtils.printLogToConsole(activity.getLocalClassName() +
							"   ActivityLife     Resumed");
					// Updated on each resume, so it always points to the most recently resumed
					// activity.
					mCurrentActivity = new WeakReference<>(activity);
				}
				@Override
				public void onActivityPaused(Activity activity) {
					CommonUtils.printLogToConsole(activity.getLocalClassName() +
							"   ActivityLife     Paused");
				}
				@Override
				public void onActivityStopped(Activity activity) {
					activityNumber--;
					CommonUtils.printLogToConsole(activity.getLocalClassName() +
							"   ActivityLife     Stopped");
				}
				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
					CommonUtils.printLogToConsole(activity.getLocalClassName() +
							"   ActivityLife     SaveInstanceState");
				}
				@Override
				public void onActivityDestroyed(Activity activity) {
					CommonUtils.printLogToConsole(activity.getLocalClassName() +
							"   ActivityLife     Destroyed");
				}
			});
		}
	}
	private void initSoundPool() {
		// Each pool allows one stream at a time and loads a single sample with priority 1. Loading
		// is asynchronous, so a play right after startup may be silent until the sample has
		// loaded.
		soundPoolAlert = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundPoolAlert.load(this, R.raw.alert, 1);
		soundPoolStartWork = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundPoolStartWork.load(this, R.raw.start, 1);
		soundPoolEndWork = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundPoolEndWork.load(this, R.raw.stop, 1);
		soundPoolSuccess = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundPoolSuccess.load(this, R.raw.grab_success, 1);
		soundPoolGetOn = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundPoolGetOn.load(this, R.raw.order_geton, 1);
		soundPoolOrderComp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundPoolOrderComp.load(this, R.raw.order_comp, 1);
		soundPoolOrderCancel = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundPoolOrderCancel.load(this, R.raw.order_cancel, 1);
		soundPoolOrderGrabed = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundPoolOrderGrabed.load(this, R.raw.order_grabed, 1);
		soundPoolAlertLock = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundPoolAlertLock.load(this, R.raw.alert_lock, 1);
	}
	/**
	 * Plays at full left and right volume, priority 0, no loop and normal rate, always using sound
	 * id 1, the only sample loaded into each pool. Ids with no case are ignored, and the order
	 * alert also needs IS_PLAY_ORDER_ALERT_AUDIO.
	 */
	public static void playAlertAudio(int id) {
		switch (id) {
			case AUDIO_ID_ALERT:
				if (CustomApp.IS_PLAY_ORDER_ALERT_AUDIO) {
					soundPoolAlert.play(1, 1, 1, 0, 0, 1);
				}
				break;
			case AUDIO_ID_START_WORK:
				soundPoolStartWork.play(1, 1, 1, 0, 0, 1);
				break;
			case AUDIO_ID_END_WORK:
				soundPoolEndWork.play(1, 1, 1, 0, 0, 1);
				break;
			case AUDIO_ID_GRAB_SUCCESS:
				soundPoolSuccess.play(1, 1, 1, 0, 0, 1);
				break;
			case AUDIO_ID_ALERT_LOCK:
				soundPoolAlertLock.play(1, 1, 1, 0, 0, 1);
				break;
			case AUDIO_ID_ORDER_GETON:
				soundPoolGetOn.play(1, 1, 1, 0, 0, 1);
				break;
			case AUDIO_ID_ORDER_COMP:
				soundPoolOrderComp.play(1, 1, 1, 0, 0, 1);
				break;
			case AUDIO_ID_ORDER_CANCEL:
				soundPoolOrderCancel.play(1, 1, 1, 0, 0, 1);
				break;
			case AUDIO_ID_ORDER_GRABED:
				soundPoolOrderGrabed.play(1, 1, 1, 0, 0, 1);
				break;
		}
	}
	/************************Baidu TTS初始化相关********************************************/
	private void initBaiduTts() {
	}
	private void registMiPush() {
	}
	/**
	 * Returns true only when the current pid is listed with the main process name, that is, the
	 * package name. Secondary processes get false.
	 */
	private boolean shouldInit() {
		ActivityManager              am  = ((ActivityManager) getSystemService(Context
				.ACTIVITY_SERVICE));
		List<ActivityManager
				.RunningAppProcessInfo>
				processInfos =
				am.getRunningAppProcesses();
		String                       mainProcessName = getPackageName();
		int                          myPid           = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}
	/*********************MPush**********************/
	public static void mpushInit(String userId, String tags) {
		App.userId = userId;
		App.userTag = tags;
		if (MPush.I.hasInit()) {
			App.getInstance().logger.info("MPush 已经初始化了 直接绑定用户");
			mpushBindUser(userId, tags);
			return;
		}
		App.getInstance().logger.info("MPush 进行初始化");
		Notifications.I.init(ctx);
		// The same resource id is used as the small icon and, decoded to a bitmap, as the large
		// icon.
		Notifications.I.setSmallIcon(App.getAppIcon());
		Notifications.I.setLargeIcon
				(BitmapFactory.decodeResource(ctx.getResources(), App.getAppIcon()));
		ClientConfig config = ClientConfig.build()
		                                  .setPublicKey(App.MPUSH_PUBLIC_KEY)
		                                  .setAllotServer(API.MPUSH_SERVICE_URL)
		                                  .setDeviceId(ConfigUtil.getDeviceId())
		                                  .setClientVersion(ConfigUtil.getAppVersionName())
		                                  .setLogger(new MPushLog())
		                                  .setLogEnabled(false)
		                                  .setEnableHttpProxy(true)
		                                  .setUserId(userId)
		                                  .setTags(tags);
		// setClientConfig must come before mpushStart, which runs checkInit again and then
		// startPush.
		MPush.I.checkInit(App.getContext()).setClientConfig(config);
		mpushStart();
	}
	/**
	 * The empty-string concatenation turns a null id or tags value into the text "null" instead of
	 * passing null.
	 */
	public static void mpushBindUser(String userId, String tags) {
		MPush.I.bindAccount("" + userId, "" + tags);
	}
	public static void mpushStart() {
		MPush.I.checkInit(ctx).startPush();
	}
	public static void mpushStop() {
		MPush.I.stopPush();
	}
	public static void mpushPause() {
		MPush.I.pausePush();
	}
	public static void mpushResume() {
		MPush.I.resumePush();
	}
	public static void mpushUnbindUser() {
		MPush.I.unbindAccount();
	}
	/************************** jPush **********************/
	/**
	 * 获取当前设备的语言
	 */
	public static String getCurrentLauguage() {
		// Logs the lower-cased language-country pair, such as "zh-cn", but returns only the
		// language part, such as "zh".
		Locale    locale      = Locale.getDefault();
		String    language    = locale.getLanguage();
		String    country     = locale.getCountry();
		String    temp        = (language + "-" + country).toLowerCase();
		String    verbose     = "JPush: 返回的语言地区是：" + temp;
		CommonUtils.printLogToConsole(verbose);
		return language;
	}
	/**
	 * Looks up the application info by the fixed package name and returns its logo resource id. It
	 * returns 0 when the package can't be found or no logo is set.
	 */
	public int getAppLogo() {
		PackageManager packageManager = App.getContext().getPackageManager();
		int            logo           = 0;
		try {
			logo = packageManager.getApplicationInfo("com.ralsaria.bncx", 0).logo;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return logo;
	}
	/*获取应用logo*/
	public static int getAppIcon() {
		PackageManager   packageManager = App.getContext().getPackageManager();
		int              icon           = 0;
		try {
			icon = packageManager.getApplicationInfo("com.ralsaria.bncx", 0).logo;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return icon;
	}
	public static  String APP_PACKAGE_NAME = "com.ralsaria.bncx";
	/**
	 * States of a driver in the order flow, from listening and grabbing through carrying a
	 * passenger to going off duty. GRAB_SUCCESS and GRAB_FAILURE are documented as terminal.
	 */
	public enum AppStates {
		/**
		 * 播放中：接人开始  至  送人完结
		 */
		PLAYING,
		/**
		 * 等待中：已听单，但是订单还没有播放完毕，或者订单播放完毕，策略未通知到
		 * 等待可以听单策略的通知
		 */
		WAITING,
		/**
		 * 空闲中：可以听单，但是没有收到订单信息
		 */
		LEISURE,
		/**
		 * 抢单中：抢单已经提交，等待服务器返回数据
		 */
		GRABING,
		/**
		 * 抢单成功-----抢单成功（接人开始之后，终态）
		 */
		GRAB_SUCCESS,
		/**
		 * 抢单失败：抢单失败（可能由于单已被其他人抢或其他人的抢单请求先于你到达服务器，终态）
		 */
		GRAB_FAILURE,
		/**
		 * 司机听单，没有抢单
		 */
		LISTENING,
		/**
		 * 载人中----- 乘客已上车，即提交了送人
		 */
		CARRY_PERSON,
		/**
		 * 打电话
		 */
		CALL_PHONE,
		/**
		 * 下班了
		 */
		CLOSING
	}
}
