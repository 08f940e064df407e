/*
 * Runs the driver's order-listening screen: pushed ride orders are listed, read aloud one at a
 * time, and can be grabbed from a pop-up grab window. A new order comes in through onNewIntent,
 * goes to the top of orderList and, while the grab window is hidden, into MyApp.ordersQueue.
 * playNext takes orders from that queue, and playOrder skips any order whose pushed status already
 * changed or whose lifetime has passed, then shows the window, fetches server time to compute the
 * grab-button lockout, and starts the order audio. OrderStateChangedReceiver records grabbed,
 * cancelled and voided orders in orderStatuChangeds and switches the window to the matching view.
 * Two Timers and several Handler posts run countdowns that re-enable the grab button, auto-close
 * the window and drop stale list rows. They share crtOrder, states, orderStateIsChanged and
 * isGrabSuccess.
 */
package com.ralsaria.bncx.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapLoadedCallback;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.ralsaria.bncx.API;
import com.ralsaria.bncx.MyApp;
import com.ralsaria.bncx.MyApp.AppStates;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.activity.bd.OverlayManager;
import com.ralsaria.bncx.adapter.NotifyMessageAdapter;
import com.ralsaria.bncx.adapter.WaitGrabOrderListAdapter;
import com.ralsaria.bncx.adapter.WaitGrabOrderListAdapter.OnGrabBtnClickListener;
import com.ralsaria.bncx.entity.Configs;
import com.ralsaria.bncx.entity.Driver;
import com.ralsaria.bncx.entity.Notify;
import com.ralsaria.bncx.entity.Order;
import com.ralsaria.bncx.service.LocationLoopService;
import com.ralsaria.bncx.service.LocationService;
import com.ralsaria.bncx.service.PushListenService;
import com.ralsaria.bncx.service.TtsOrderService;
import com.ralsaria.bncx.utils.AppUtils;
import com.ralsaria.bncx.utils.CommonUtils;
import com.ralsaria.bncx.utils.NetUtils;
import com.ralsaria.bncx.utils.OkHttpClientManager;
import com.ralsaria.bncx.utils.OkHttpClientManager.ResultCallback;
import com.ralsaria.bncx.utils.PrefUtils;
import com.ralsaria.bncx.utils.TtsUtile;
import com.ralsaria.bncx.utils.TtsUtile.OnTtsStateChangedListener;
import com.ralsaria.bncx.view.LocationDialogAct;
import com.ralsaria.bncx.view.TipRelativeLayout;
import com.ralsaria.bncx.view.TipRelativeLayout.AnimationEndCallback;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onAnimationEnd is the TipRelativeLayout callback that dismisses the notification pop-up built in
 * showTips once its animation finishes.
 */
public class ListenOrderActivity_bak extends BaseActivity implements AnimationEndCallback,BaiduMap.OnMapLoadedCallback{
	
	/**
	 * Grab-button labels. checkOrderStatusToRefreshGrubBtn maps order states 1, 4 and 5 to the
	 * grabbed, cancelled and voided labels here, and changeGrabBtnStates sizes the text by label
	 * length.
	 */
	private static final String GRAB_BUTTON_TEXT_LISTEN_ORDER = "听单中";
	private static final String GRAB_BUTTON_TEXT_GRABING_ORDER = "接单中";
	private static final String GRAB_BUTTON_TEXT_GRAB_ORDER = "接单";
	private static final String GRAB_BUTTON_TEXT_GRABED_ORDER = "已被抢";
	private static final String GRAB_BUTTON_TEXT_CANCELL_ORDER = "已取消";
	private static final String GRAB_BUTTON_TEXT_CANCELLATION_ORDER = "已作废";
	/**
	 * Seconds. It is the delay for removing changed rows from the list and the close delay for an
	 * invalid order in playNext. addRemoveTimeForOrder subtracts it from the order lifetime, so
	 * with 180 s the row is marked voided at 175 s and removed at 180 s.
	 */
	protected static final int ORDER_GRABED_REMOVE_TIME = 5;
	/**
	 * Tags understood by showWindowByTag: 1 is the order info panel, 2 the map, 3 the grabbing
	 * driver's info.
	 */
	private static final int DISPLAY_TAG_ORDER_INFO = 1;
	private static final int DISPLAY_TAG_MAP_INFO = 2;
	private static final int DISPLAY_TAG_DRIVER_INFO = 3;
	private static final int MARKER_ICON_RES_ID_END = R.drawable.end;
	private static final int MARKER_ICON_RES_ID_START = R.drawable.start;
	private static final int MARKER_ICON_RES_ID_DRIVER = R.drawable.icon_marker_user;
	private static final int MARKER_ICON_RES_ID_GRAB_DRIVER = R.drawable.qiang;
	/**
	 * Seconds before the window closes after the order audio finishes. It is static and is
	 * overwritten in onCreate from a millisecond config value, so the last value read holds for
	 * every later instance.
	 */
	private static int DELAY_TIME_ORDER_PLAY_COMP_CLOSE_WINDOW = 10;
	/**
	 * Milliseconds handlerIsFirstPlayEnd waits before refreshing the grab button when no lockout
	 * is configured. At 0 the refresh runs on the next pass of the main looper.
	 */
	private static long GRAG_DELAY_TIME = 0;
	/**
	 * Milliseconds orderStatusChangedDelayNext waits before playing the next queued order.
	 */
	private static long ORDER_STATUS_CHANGED_DELAY_NEXT_TIME = 5000;

	/**
	 * Mirrors whether the left drawer is open. DrawerLayoutStateListener keeps it current, and
	 * menuBtn reads it to choose between closing and opening.
	 */
	private boolean isDirection_left = false;
	public LinearLayout act_main_rl_leftMenu;
	public DrawerLayout act_main_drawerlayout;

	private Context ctx = null;
	
	private Button historyBtn = null;		//历史订单
	private Button payBtn = null;			//付款
	private ImageView staticImg = null;		//首页广告图

	private NotifyMessageAdapter adapter = null;
	private List<Notify> msgs = new ArrayList<Notify>();

	private NewAlertMessageReceiver newAlertMessageReceiver = null;
	private NotificationManager mNotificationManager = null;

	private Button workBtn = null;			//出车按钮
	private TextView driverNameTv = null;

	private RelativeLayout orderListWindow = null;
	private ListView ordersLv = null;
	/**
	 * Newest order at index 0. Every read or change of the list is done while synchronized on the
	 * list itself, and the adapter is notified inside the same block.
	 */
	private List<Order> orderList = null;
	private WaitGrabOrderListAdapter orderListAdapter = null;
	
	/**
	 * Plays synthesized notification speech. Its listeners reset it after completion or error so
	 * startTTS can set a new data source on it.
	 */
	private MediaPlayer alertPlayer = null;

	private Button meBtn = null;			//个人中心按钮	
	private Button menuBtn = null;			//菜单按钮
	
	private ImageView logoIv = null;

	private TextView accountMenu = null;
	private TextView historyMenu = null;
	private TextView evalMenu = null;
	private TextView notifyMenu = null;
	private TextView suggestMenu = null;
	private TextView lostMenu = null;
	private TextView meMenu = null;
	private TextView changePwdMenu = null;
	private TextView aboutMenu = null;
	private TextView locationMenu = null;
	private TextView exitMenu = null;
	
	private View popView;
	private PopupWindow reportVideoPopwindow;
	
	private View showView;

	private RelativeLayout grabMainWindow = null;
	private Button closeBtn = null;
	private Button grabOrderBtn = null;
	
	//抢单主窗口的按钮
	private ImageView speakerOnMapIv = null;
	private LinearLayout titleLl;
	private TextView orderNoTv;
	private TextView titleTv = null;
	private ImageView photoIv = null;
	
	//fullinfo_window
	private RelativeLayout orderInfoWindow = null;
	private TextView startTv = null;
	private TextView endTv = null;
	private ImageView speakerIv = null;			//语音播放喇叭
	private ProgressBar playPbar = null;
	private ImageView speakerIv_phone = null;			//语音播放喇叭
	private ProgressBar playPbar_phone = null;
	
	//map_info_window
	private MapView mMapView = null;
	private BaiduMap mBaiduMap = null;
	private LinearLayout bottomBar = null;
	private LinearLayout passengerPointsLayout;

	private Button informDriverBtn;
	private Button callPhoneBtn;
	
	//map_info_window
	private RelativeLayout lctInfoLayout = null;
	private TextView startNTv = null;
	private TextView endNTv = null;
	
	//driver_info_window
	private TextView grabedLocalTv = null;
	private TextView grabedCarNoTv = null;
	
	//通知tips
	private TipRelativeLayout tvTips = null;
	
	private RelativeLayout driverInfoWindow = null;
	private RelativeLayout phoneLayout;

	/**
	 * Close-window delays in seconds, used by crtOrderIsCancelLation, crtOrderIsCancel and
	 * crtOrderIsGrabed. onCreate replaces them with config milliseconds divided by 1000; for
	 * example "8000" gives 8 and "2500" gives 2.
	 */
	private int DELAY_TIME_ORDER_CANCEL_LATION_CLOSE_WINDOW = 3;
	private int DELAY_TIME_ORDER_CANCEL_CLOSE_WINDOW = 3;
	private int DELAY_TIME_ORDER_GRABED_CLOSE_WINDOW = 8;
	
	/**
	 * Order shown in the grab window. It is set by playOrder and checkOrderStateIsChanged, and
	 * most grab-window methods dereference it, so they assume an order has already been played.
	 */
	private Order crtOrder = null;
	/**
	 * Plays the order's own audio from its URL. Its completion and error listeners drive the step
	 * after playback.
	 */
	private MediaPlayer player = null;
	private OrderStateChangedReceiver orderStateChangedReceiver = null ;
	/**
	 * Listening state machine: PLAYING while an order is being read, WAITING after its audio ends,
	 * GRABING during a grab request, LEISURE otherwise.
	 */
	private AppStates states = AppStates.LEISURE;
	/**
	 * When true, handlerIsNotFirstPlayEnd plays the next queued order instead of returning to
	 * LEISURE.
	 */
	private boolean hasNewOrderWait = false;	//是否有新订单等待
	private boolean isOrderFirstPlay1 = true;
	private boolean isFirstOrder = true;
	
	/**
	 * timer counts down the grab lockout on the button. delayTimeToCloseWindowTimer counts down to
	 * auto-closing the grab window. playOrder cancels both so one order's countdown never runs
	 * into the next.
	 */
	private Timer timer;
	private Timer delayTimeToCloseWindowTimer;
	/**
	 * Grab lockout in milliseconds, measured from order creation by server time. 0, the default
	 * when the config is missing or unreadable, means no lockout.
	 */
	private int limitTimeLen = 0;
	/**
	 * Set to true to stop the lockout countdown in timer(): on a grab click and when the current
	 * order is grabbed, cancelled or voided. showOrderWindow clears it before starting a new
	 * countdown.
	 */
	private boolean orderStateIsChanged = false;
	
	/**
	 * Zoom level moveToPoint applies before centring the map.
	 */
	private float mapZoom = 18;
	/**
	 * Latest pushed status per order id. playOrder uses it to skip orders that changed before
	 * their turn, and onResume uses it to close a window whose order changed meanwhile. A re-put
	 * order removes its entry in addNewOrder.
	 */
	public Map<Integer,Order> orderStatuChangeds = new HashMap<Integer,Order>();
	
	/**
	 * True from a successful grab until the next onResume. While set, the grabbed alert is not
	 * played, a grabbed broadcast for the current order is not handled, and onStop closes the grab
	 * window.
	 */
	private boolean isGrabSuccess = false;
	private TtsUtile mTtsManager;
	
	/**
	 * When true, a new order that arrives while the grab window is hidden is played at once.
	 */
	private boolean isAutoPlayOrder = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addAct(this);
		ctx = this;
		setContentView(R.layout.act_listen_order_layout);
		
		ImageView back_img = (ImageView) this.findViewById(R.id.act_main_back_img);
		back_img.setImageResource(R.drawable.main_back);
		
		// Config durations are millisecond strings converted to whole seconds by integer division.
		// Any exception leaves the defaults in place.
		try {
			Configs cfg = MyApp.configs;
			if(cfg.getOrder_was_vie_show_tleng()!=null) {
				DELAY_TIME_ORDER_GRABED_CLOSE_WINDOW = CommonUtils.string2int(cfg.getOrder_was_vie_show_tleng())/1000;
			}
			if(cfg.getOrder_was_cancel_invalid_show_tleng()!=null) {
				DELAY_TIME_ORDER_CANCEL_LATION_CLOSE_WINDOW = CommonUtils.string2int(cfg.getOrder_was_cancel_invalid_show_tleng())/1000;
			}
			// The cancel delay and the voided delay are both read from the same config key.
			if(cfg.getOrder_was_cancel_invalid_show_tleng()!=null) {
				DELAY_TIME_ORDER_CANCEL_CLOSE_WINDOW = CommonUtils.string2int(cfg.getOrder_was_cancel_invalid_show_tleng())/1000;
			}
			if(cfg.getOrder_play_after_show_tleng()!=null) {
				DELAY_TIME_ORDER_PLAY_COMP_CLOSE_WINDOW = CommonUtils.string2int(cfg.getOrder_play_after_show_tleng())/1000;
			}
		} catch (Exception e) {}
		
		// Players and their listeners exist before any order or notification can arrive.
		initPlayers();
		
		checkOrStartServices();

		AppUtils.saveLoginState(true);
		
		initUI();
		
		// Marks the driver as free and able to receive orders for the services and the push
		// handling that read these MyApp flags.
		MyApp.isCanListenOrder = true;
		MyApp.isEmptyCar = true;
		
		// Restarts push delivery if it was stopped, since new orders reach this screen through
		// pushes.
		if(JPushInterface.isPushStopped(ctx)) {
			JPushInterface.resumePush(ctx);
		}
		
		// Defaults to true, so the unfinished-order check also runs when the config flag is
		// missing or unreadable.
		boolean flag = true;
		try{flag = CommonUtils.string2boolean(MyApp.configs.getOrder_undone_and_new_disable());}catch(Exception e){}
		if(flag) {
			checkUnfinishedOrder();
		}
		
		limitTimeLen = 0;
		// Read as milliseconds: showOrderWindow subtracts an elapsed time in milliseconds from it.
		try{limitTimeLen = CommonUtils.string2int(MyApp.configs.getVie_order_limit_timelen());}catch(Exception e){}

		/* ----- 抢单主界面 及 地图 ----- */
		mMapView = (MapView) this.findViewById(R.id.grabed_map);
		mBaiduMap = mMapView.getMap();
		mMapView.showZoomControls(false);
		
		// Must run after initUI, because it sets the adapter on ordersLv, which initUI looks up.
		initUI_grab();
		
		initMap();
		
		// orderStateChangedReceiver is registered here for the activity's whole life and
		// unregistered in onDestroy. newAlertMessageReceiver is only registered between onResume
		// and onStop.
		orderStateChangedReceiver = new OrderStateChangedReceiver();
		newAlertMessageReceiver = new NewAlertMessageReceiver();
		
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction(OrderStateChangedReceiver.ACTION_ORDER_IS_GRABED);
		filter1.addAction(OrderStateChangedReceiver.ACTION_ORDER_IS_CANCEL); 
		filter1.addAction(OrderStateChangedReceiver.ACTION_ORDER_IS_CANCELLATION); 
		
		registerReceiver(orderStateChangedReceiver,filter1);
		
		CommonUtils.printLogToConsole("*************onCreate 直接播放下一个");
	}

	
	/**
	 * 获取与服务器时间差
	 */
	private void getLocalAndServiceTimeDiff() {

		// 请求参数
		String url = API.GET_DELAY_URL;
		// Estimates the server's current time as the server timestamp plus half the round trip,
		// then hands it to showOrderWindow. For example, sent at 1000 and answered at 1400 with
		// server time 5000: the delay is 200, the estimate 5200 and the difference 3800. If the
		// request fails or success is false, the order panel is not filled and no lockout is
		// computed.
		Map<String, String> params = NetUtils.buildParams();
		/* 记录当前用户发起请求时的时间 */
		final long before = System.currentTimeMillis();
		OkHttpClientManager.postAsyn(url, new ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
			}

			@Override
			public void onResponse(String str) {
				try {
					JSONObject jo = new JSONObject(str);
					if (jo.has("success")) {
						boolean success = jo.getBoolean("success");
						if (success) {
							/* 记录当前服务器时间 */
							long service_t = jo.getLong("data");
							CommonUtils.printLogToConsole("service_t:" + service_t);
							/* 记录当前用户响应结果到达时的时间 */
							long after = System.currentTimeMillis();
							CommonUtils.printLogToConsole("当前时间：" + after);
							/* 记录当前的网络延迟 */
							long delay = (after - before) / 2;
							/* 当前服务器当前绝对时间 */
							long sevTime = service_t + delay;
							/* 客户端时间与服务器时间差 */
							long local_service_diff = sevTime - after;
							CommonUtils.printLogToConsole("local_service_diff:" + local_service_diff);
							
							// after plus the difference just computed equals the estimate above,
							// so the value passed on is unchanged.
							sevTime = after + local_service_diff;
							
							showOrderWindow(sevTime);

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		},params);
	}
	
	private void initPlayers(){

		//alertPlayer
		alertPlayer = new MediaPlayer();
		setAlertPlayerListener();
		
		//main player
		player = new MediaPlayer();
		setPlayerListener();
	}
	
	/**
	 * reset returns the player to its idle state, which setDataSource in startTTS requires.
	 * Returning false from onError makes MediaPlayer call the completion listener too, which
	 * resets it again.
	 */
	private void setAlertPlayerListener(){
		alertPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				alertPlayer.reset();
			}
		});
		
		alertPlayer.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				alertPlayer.reset();
				return false;
			}
		});
	}

	private void initUI() {

		//司机名字
		driverNameTv = (TextView) this.findViewById(R.id.act_listen_name_tv);
		// Shows the logged-in driver's real name from the stored driver info.
		driverNameTv.setText(AppUtils.getDriverInfo().getTrue_name());
		
		/* 主界面---菜单项---start */
		menuBtn = (Button)this.findViewById(R.id.act_main_menu_btn);	 		//菜单按钮
		meBtn = (Button)this.findViewById(R.id.act_main_account_btn);	 		//当前司机信息按钮
		
		accountMenu = (TextView)this.findViewById(R.id.act_listen_menu_account); 		//账目查询
		historyMenu = (TextView)this.findViewById(R.id.act_listen_menu_history); 		//历史订单
		evalMenu = (TextView)this.findViewById(R.id.act_listen_menu_eval); 			//订单评价
		notifyMenu = (TextView)this.findViewById(R.id.act_listen_menu_notify); 		//系统通知
		suggestMenu = (TextView)this.findViewById(R.id.act_listen_menu_suggest); 	//意见申诉
		lostMenu = (TextView)this.findViewById(R.id.act_listen_menu_lost); 			//失物招领
		meMenu = (TextView)this.findViewById(R.id.act_listen_menu_me); 		//个人信息
		changePwdMenu = (TextView)this.findViewById(R.id.act_listen_menu_change);	//修改密码
		aboutMenu = (TextView)this.findViewById(R.id.act_listen_menu_about); 		//关于
		locationMenu = (TextView)this.findViewById(R.id.act_listen_menu_location); 		//上报位置
		exitMenu = (TextView)this.findViewById(R.id.act_listen_menu_exit); 			//退出程序
		
		meBtn.setOnClickListener(onMenuClickListener);
		
		menuBtn.setOnClickListener(onMenuClickListener);
		accountMenu.setOnClickListener(onMenuClickListener);
		historyMenu.setOnClickListener(onMenuClickListener);
		evalMenu.setOnClickListener(onMenuClickListener);
		notifyMenu.setOnClickListener(onMenuClickListener);
		suggestMenu.setOnClickListener(onMenuClickListener);
		lostMenu.setOnClickListener(onMenuClickListener);
		meMenu.setOnClickListener(onMenuClickListener);
		changePwdMenu.setOnClickListener(onMenuClickListener);
		aboutMenu.setOnClickListener(onMenuClickListener);
		locationMenu.setOnClickListener(onMenuClickListener);
		exitMenu.setOnClickListener(onMenuClickListener);
		
		act_main_drawerlayout = (DrawerLayout) findViewById(R.id.act_main_drawerlayout);
		act_main_rl_leftMenu = (LinearLayout) findViewById(R.id.act_main_rl_leftMenu);
		// showView starts as the left menu and is then updated by the drawer slide callback.
		showView = act_main_rl_leftMenu;
		//设置左侧抽屉的阴影
		act_main_drawerlayout.setDrawerShadow(R.drawable.drawer_shadow,Gravity.START);
		
		/* 主界面---菜单项---end */
		
		/* 主界面---弹出抽屉项---start */
		act_main_drawerlayout.setDrawerListener(new DrawerLayoutStateListener());
		
		//订单列表 窗口
		orderListWindow = (RelativeLayout) findViewById(R.id.act_listen_order_list_window_view);
		ordersLv = (ListView) findViewById(R.id.act_main_list_window_lv);
		
		/* 主界面---底部状态栏---start */
		historyBtn = (Button)this.findViewById(R.id.act_main_history_btn);	 		//历史订单
		payBtn = (Button)this.findViewById(R.id.act_listen_pay_btn);			//付款
		workBtn = (Button)this.findViewById(R.id.act_main_work_btn);	 		//出车按钮
		staticImg = (ImageView)this.findViewById(R.id.act_listen_order_static_iv); 		//底部广告图 
		
		historyBtn.setOnClickListener(onBtnClickListener);
		payBtn.setOnClickListener(onBtnClickListener);
		workBtn.setOnClickListener(onBtnClickListener);
		
		adapter = new NotifyMessageAdapter(ctx, msgs);

	}
	
	/**
	 * menuBtn toggles the drawer. Every other item opens its screen and then closes the drawer.
	 * The exit item clears the login through loginOut and finishes, so onDestroy stops the
	 * background services.
	 */
	private View.OnClickListener onMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v==menuBtn) {
				if(isDirection_left) {
					act_main_drawerlayout.closeDrawer(act_main_rl_leftMenu);
				}else {
					act_main_drawerlayout.openDrawer(act_main_rl_leftMenu);
				}
			}else {
				
				if(v==meBtn) {			//当前司机信息按钮
					startActivity(new Intent(ctx,MoreMeActivity.class));
				}else if(v==accountMenu){
					startActivity(new Intent(ctx,MoreAccountActivity.class));
				}else if(v==historyMenu) {		//历史订单
					startActivity(new Intent(ctx,MoreHistoryOrderListActivity.class));
				}else if(v==evalMenu) {			//订单评价
					startActivity(new Intent(ctx,MoreEvaluateListActivity.class));
				}else if(v==notifyMenu) {		//系统通知
					startActivity(new Intent(ctx,MoreNotifyListActivity.class));
				}else if(v==suggestMenu) {		//意见申诉
				    // The same screen serves two menu items, told apart by the action extra: 2
				    // here and 3 for the lost-and-found entry below.
				    Intent it = new Intent(ctx,MoreInformSuggestCommonActivity.class);
	                it.putExtra("action",2);
					startActivity(it);
				}else if(v==lostMenu) {			//失物招领
				    Intent it = new Intent(ctx,MoreInformSuggestCommonActivity.class);
                    it.putExtra("action",3);
					startActivity(it);
				}else if(v==meMenu) {			//个人信息
				    startActivity(new Intent(ctx,MoreMeActivity.class));
				}else if(v==changePwdMenu) { 	//修改密码
					startActivity(new Intent(ctx,ChangePwdActivity.class));
				}else if(v==aboutMenu) {		 //关于
					startActivity(new Intent(ctx,AboutActivity.class));
				}else if(v==locationMenu) {		 //上报当前位置
					Intent intent = new Intent(ctx,LocationDialogAct.class);
					// Asks the location dialog to request permission and to be cancellable.
					intent.putExtra("isLoadPermission", true);
					intent.putExtra("canCancle", true);
					startActivity(intent);
				}else if(v==exitMenu) {			//退出当前账号
					//清空登录状态和关闭界面
					loginOut();
					finish();
				}
				
				//隐藏左侧向导抽屉
				act_main_drawerlayout.closeDrawer(act_main_rl_leftMenu);
			}
		}
	};
	
	// 主界面左侧抽屉的状态监听
	private class DrawerLayoutStateListener extends DrawerLayout.SimpleDrawerListener{
		
		/**
		 * Remembers which drawer view is moving. isDirection_left only changes once a drawer is
		 * fully opened or closed.
		 */
		@Override
	    public void onDrawerSlide(View drawerView, float slideOffset) {
			showView = drawerView;
	    }
	
	    @Override
	    public void onDrawerOpened(View drawerView) {
	        // Only the left menu drawer affects the flag menuBtn reads.
	        if(drawerView == act_main_rl_leftMenu){
	        	isDirection_left = true;
	        }
	    }
	
	    @Override
	    public void onDrawerClosed(View drawerView) {
	    	if(drawerView == act_main_rl_leftMenu){
	    		isDirection_left = false;
	        }
	    }
	}

	// 主界面底部BUTTON 监听
	private View.OnClickListener onBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == historyBtn) {
				
			}else if(v==workBtn) {
				// The button's text is its state: the off-duty label means going on duty now.
				// onResume reads the same text to restore MyApp.isWorking, so both places must use
				// identical strings.
				if(workBtn.getText().toString().equals("出车")) {
					workBtn.setText("听单中");
					workBtn.setTextSize(22f);
					MyApp.isWorking = true;
					AppUtils.saveLoginState(true);
					workBtn.setBackgroundResource(R.drawable.btn_back_circle_orange);
					historyBtn.setBackgroundResource(R.drawable.btn_back_circle_blue);
					historyBtn.setEnabled(true);
					// Alert 2 is played when going on duty and alert 3 when going off duty.
					MyApp.playAlertAudio(2);
				}else {
					AppUtils.saveLoginState(false);
					workBtn.setText("出车");
					workBtn.setTextSize(26f);
					MyApp.isWorking = false;
					workBtn.setBackgroundResource(R.drawable.btn_back_circle_green);
					historyBtn.setBackgroundResource(R.drawable.btn_back_circle_gray);
					historyBtn.setEnabled(false);
					MyApp.playAlertAudio(3);
					
				}
			}else if(v==payBtn) {
				startActivity(new Intent(ctx, PayActivity.class));
			}
		}
	};
	

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// Stops notification speech that is playing. reset makes the player ready for the next
		// startTTS.
		if(alertPlayer!=null && alertPlayer.isPlaying()) {
			alertPlayer.stop();
			alertPlayer.reset();
		}
		
		if (mMapView != null) {
            mMapView.onPause();
        }
		
		// After a successful grab the window is closed as soon as the details screen covers this
		// one.
		if(isGrabSuccess && grabMainWindow.isShown()) {
			closeGrabMainWindow();
		}
		
		MyApp.IS_SHOWING_NO_GRAB_ORDER_DIALOG = false;
		
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; the try keeps onStop going.
		try {
			if(newAlertMessageReceiver!=null) {
				unregisterReceiver(newAlertMessageReceiver);
			}
		} catch (Exception e) {}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		try {
			// If the current order's recorded status became non-zero while the screen was hidden,
			// its window is closed instead of showing a stale grab button.
			if(crtOrder!=null) {
				Order cor = orderStatuChangeds.get(crtOrder.getId());
				if(cor!=null && cor.getState()!=0) {
					closeGrabMainWindow();
				}
			}
		} catch (Exception e) {}
		
		IntentFilter filter = new IntentFilter(NewAlertMessageReceiver.ACTION_NEW_ALERT_MESSAGE);
		registerReceiver(newAlertMessageReceiver, filter);
		
		// Re-derives the on-duty flag and button colour from the button text, because the work
		// button holds that state.
		if(workBtn.getText().toString().equals("出车")) {
			MyApp.isWorking = false;
			workBtn.setBackgroundResource(R.drawable.btn_back_circle_green);
		}else {
			MyApp.isWorking = true;
			workBtn.setBackgroundResource(R.drawable.btn_back_circle_orange);
		}
		
		if(mMapView!=null) {
			mMapView.onResume();
		}
		// Cleared last so the next grab decision starts fresh after coming back from the order
		// details screen.
		isGrabSuccess = false;
		
	}
	@Override
	protected void onDestroy() {
		// Cancels both timers before the player is released, so no countdown touches it
		// afterwards. stopListeningAndServices then clears the login and listening state and stops
		// the background services.
		super.onDestroy();
		
		if(alertPlayer!=null) {
			alertPlayer.release();
			alertPlayer = null;
		}

		if(delayTimeToCloseWindowTimer!=null) {
			delayTimeToCloseWindowTimer.cancel();
		}
		if(timer!=null) {
			timer.cancel();
		}

		if (mMapView != null) {
            mMapView.onDestroy();
        }
		
		if(orderStateChangedReceiver!=null) {
			try {
				unregisterReceiver(orderStateChangedReceiver);
			} catch (Exception e) {}
		}
		
		stopPlayer();
		
		player = null;
		
		stopListeningAndServices();
		
	}
	/**
	 * Ends listening for the whole app: the MyApp flags tell other components to stop, the login
	 * state is cleared, and the location, loop, push and TTS services are stopped.
	 */
	private void stopListeningAndServices() {
		MyApp.isCanListenOrder = false;
		MyApp.isExit = true;
		if(mNotificationManager!=null) {
			mNotificationManager.cancel(1);
		}
		AppUtils.saveLoginState(false);
		CommonUtils.printLogToConsole("听单界面退出 ListenOrder - destroy - isLogin = false");
		//停止定位服务
		stopService(new Intent(ctx,LocationService.class));
		stopService(new Intent(ctx, LocationLoopService.class));
		stopService(new Intent(ctx,PushListenService.class));
		stopService(new Intent(ctx,TtsOrderService.class));
	}
	
	/**
	 *	检查是否有未完成的订单
	 */
	private void checkUnfinishedOrder() {

		// 请求参数
		String url = API.ORDER_CHECK_UNFINISHED_URL;
		// success=false from this endpoint means the driver has an unfinished order. The message
		// is shown and the order in data is opened in the details screen. onError only closes the
		// progress dialog.
		Map<String, String> params = NetUtils.buildParams();
		OkHttpClientManager.postAsyn(url, new ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
				closeProgressDialog();
			}

			@Override
			public void onResponse(String str) {
				CommonUtils.printLogToConsole(true, "检查是否有未完成订单：" + str);
				//有未完成的订单
				try {
					JSONObject jo = new JSONObject(str);
					if (jo.has("success")) {
						boolean success = jo.getBoolean("success");
						if (!success) {
							
								Toast.makeText(ctx, jo.getString("message"), Toast.LENGTH_SHORT).show();

								Order order = new Gson().fromJson(jo.getString("data"), Order.class);
								if (order != null) {
									Intent intent = new Intent(ctx, OrderDetailsActivity.class);
									intent.putExtra("order", order);
									startActivity(intent);
								}
								
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		},params);
	}
	
	/**
	 * TtsUtile is a single shared instance, so each call replaces its listener. When synthesis
	 * finishes, msg is used as the audio source: the tip pop-up is shown and any speech still
	 * playing is stopped first. The order-based overload is left empty.
	 */
	private void startTTS(final String str){
		CommonUtils.printLogToConsole(false, "开始语音合成");
		mTtsManager = TtsUtile.getInstance(MyApp.getContext());
		mTtsManager.setOnTtsStateChangedListener(new OnTtsStateChangedListener() {
			@Override
			public void onSynthesizeFinished(String msg) {
				try {
					ListenOrderActivity_bak.this.showTips(str);
					if(alertPlayer.isPlaying()) {
						alertPlayer.stop();
						alertPlayer.reset();
					}
					// setDataSource is only legal in the idle state, which the stop and reset
					// above or the completion listener guarantee.
					alertPlayer.setDataSource(msg);
					alertPlayer.prepare();
					alertPlayer.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onSynthesizeFinished(Order order, String msg) {
			}
		});
		mTtsManager.createAudio(str);
	}
	
	@SuppressLint("InflateParams")
	public void showTips(String msg){
		int translateHeight = (int) CommonUtils.dip2px(this, 66);
		View parent = findViewById(R.id.act_main_drawerlayout);
		popView = LayoutInflater.from(this).inflate(R.layout.item_popupwindow_tips,null);
		popView.setVisibility(View.VISIBLE);
		//状态栏高度
		int statusBar = CommonUtils.getStatusBarHeight(this);
		reportVideoPopwindow = new PopupWindow(popView, LayoutParams.FILL_PARENT, translateHeight * 2);
		reportVideoPopwindow.showAtLocation(parent, Gravity.TOP, 0, 0);
		tvTips = (TipRelativeLayout) popView.findViewById(R.id.rl_tips);
		TextView titleTv = (TextView) popView.findViewById(R.id.pop_tip_title);   
		titleTv.setText(msg);
		tvTips.setTitleHeight(statusBar);
		tvTips.showTips();
		tvTips.setAnimationEnd(this);
		tvTips.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				reportVideoPopwindow.dismiss();
				startActivity(new Intent(ctx,MoreNotifyListActivity.class));
			}
		});
	}

	@Override
	public void onAnimationEnd() {
		reportVideoPopwindow.dismiss();
		popView.setVisibility(View.GONE);
	}

	/** back 键处理 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open grab window. Otherwise it asks before exiting. Returning true
		// consumes the key, so the activity is never finished directly by back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(grabMainWindow.isShown()) {
				closeGrabMainWindow();
			}else {
				// 提示是否退出
				new AlertDialog.Builder(this).setMessage("确定退出程序吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								MyApp.getInstance().exit();
							}
						}).setNegativeButton("取消", null).show();
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hides the main screen's buttons, order list and logo while the grab window is showing.
	 * closeGrabMainWindow shows them again, except the logo, which stays hidden.
	 */
	protected void showGrabMainWindow() {
		grabMainWindow.setVisibility(View.VISIBLE);
		
		//隐藏非抢单窗口部分
		historyBtn.setVisibility(View.INVISIBLE);
		payBtn.setVisibility(View.INVISIBLE);
		meBtn.setVisibility(View.INVISIBLE);
		menuBtn.setVisibility(View.INVISIBLE);
		workBtn.setVisibility(View.INVISIBLE);
		
		orderListWindow.setVisibility(View.GONE);
		
		findViewById(R.id.act_main_logo).setVisibility(View.GONE);

	}

	protected void closeGrabMainWindow() {
		
		// Only an unsuccessful session returns to LEISURE here. stopPlayer at the end sets LEISURE
		// as well.
		if(!isGrabSuccess) {
			states = AppStates.LEISURE;
		}
		
		// Orders still queued are dropped. They stay in orderList and can be played by tapping
		// their row.
		MyApp.ordersQueue.clear();
		
		grabMainWindow.setVisibility(View.GONE);
		
		historyBtn.setVisibility(View.VISIBLE);
		payBtn.setVisibility(View.VISIBLE);
		meBtn.setVisibility(View.VISIBLE);
		menuBtn.setVisibility(View.VISIBLE);
		workBtn.setVisibility(View.VISIBLE);
		
		orderListWindow.setVisibility(View.VISIBLE);
		
		stopPlayer();
	}
	
	private void initMap() {
		//百度地图
		mBaiduMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {}
		});
		mMapView.showZoomControls(false);
	}
	
	private void initUI_grab() {
		// Binds the grab window's views. Every button in it shares onBtnClickListenerForGrabs,
		// which tells them apart by reference.
		grabMainWindow = (RelativeLayout) findViewById(R.id.act_listen_grab_main_layout);
		closeBtn = (Button)this.findViewById(R.id.act_grab_order_close_btn);	 		//关闭按钮
		grabOrderBtn = (Button)this.findViewById(R.id.act_grab_order_btn);	 		//抢单按钮
		speakerOnMapIv = (ImageView) this.findViewById(R.id.act_grab_order_speaker_onmap);
		photoIv = (ImageView) this.findViewById(R.id.act_grab_order_photo);
		orderInfoWindow = (RelativeLayout) this.findViewById(R.id.act_grab_order_info_window);
		startTv = (TextView)this.findViewById(R.id.act_grab_order_start);
		endTv = (TextView)this.findViewById(R.id.act_grab_order_end);
		speakerIv = (ImageView) this.findViewById(R.id.act_grab_order_speaker);
		playPbar = (ProgressBar)this.findViewById(R.id.act_listen_order_progress);
		speakerIv_phone = (ImageView) this.findViewById(R.id.act_grab_order_speaker_nomap);
		playPbar_phone = (ProgressBar)this.findViewById(R.id.act_listen_order_progress_nomap);
		
		passengerPointsLayout = (LinearLayout)this.findViewById(R.id.act_grab_order_person_points_layout);
		
		bottomBar = (LinearLayout)this.findViewById(R.id.act_grab_order_bottombar);
		
		phoneLayout = (RelativeLayout) this.findViewById(R.id.act_listen_order_phone_layout);
		
		informDriverBtn = (Button) this.findViewById(R.id.act_grab_order_jubao);
		callPhoneBtn = (Button) this.findViewById(R.id.act_grab_order_callphone);
		
		orderNoTv = (TextView)findViewById(R.id.act_grab_order_no);
		titleTv = (TextView)findViewById(R.id.act_grab_order_driverinfo);
		titleLl = (LinearLayout)findViewById(R.id.act_grab_order_title_ll);
		driverInfoWindow = (RelativeLayout)findViewById(R.id.act_grab_order_driverinfo_window);
		
		lctInfoLayout = (RelativeLayout)findViewById(R.id.act_grab_order_lct_info_layout);
		startNTv = (TextView)findViewById(R.id.act_grab_order_start_m);
		endNTv = (TextView)findViewById(R.id.act_grab_order_end_m);
		
		grabedLocalTv = (TextView)findViewById(R.id.act_grab_order_grabed_local);
		grabedCarNoTv = (TextView)findViewById(R.id.act_grab_order_grabed_car_no);
		
		//默认显示标题栏
		titleLl.setVisibility(View.VISIBLE);
		
		//设置按钮监听事件
		closeBtn.setOnClickListener(onBtnClickListenerForGrabs);
		grabOrderBtn.setOnClickListener(onBtnClickListenerForGrabs);
		bottomBar.setOnClickListener(onBtnClickListenerForGrabs);
		speakerIv.setOnClickListener(onBtnClickListenerForGrabs);
		speakerIv_phone.setOnClickListener(onBtnClickListenerForGrabs);
		speakerOnMapIv.setOnClickListener(onBtnClickListenerForGrabs);
		informDriverBtn.setOnClickListener(onBtnClickListenerForGrabs);
		callPhoneBtn.setOnClickListener(onBtnClickListenerForGrabs);
		
		informDriverBtn.setVisibility(View.VISIBLE);
		
		//订单列表
		orderList = new ArrayList<Order>();
		orderListAdapter = new WaitGrabOrderListAdapter(ctx, orderList);
		ordersLv.setAdapter(orderListAdapter);
		orderListAdapter.setmOnGrabBtnClickListener(new OnGrabBtnClickListener() {
			@Override
			public void onGrabBtnClickListener(Order o) {
			}
		});
		
		// Tapping a row plays that order on demand, outside the queue order.
		ordersLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
				playOrderForList(position);
			}
		});
	}
	
	/**
	 * The row is read under the list lock. A non-zero state means grabbed, cancelled or voided, so
	 * the order only gets a short toast (duration 0 is LENGTH_SHORT). Otherwise it is flagged with
	 * setIs3(true), logged and played.
	 */
	protected void playOrderForList(int position){
		Order o = null;
		synchronized (orderList) {
			o = orderList.get(position);
		}
		if(o.getState()!=0) {
			logger.info("\n订单已被抢或作废 " + o.getShortNo()+";id:"+o.getId()+"\n");
			Toast.makeText(ctx, "订单已被抢或作废", 0).show();
		}else {
			o.setIs3(true);
			
			logger.info("\n 订单列表点击开始准备播放： " + new Gson().toJson(o)+"\n");
			
			playOrder(o);
		}
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new order push arrives here as a new intent. setIntent is needed because addNewOrder
		// reads the order back through getIntent.
		Order w = (Order) intent.getSerializableExtra("new_order");
		//正常是有order参数的，如果服务器异常可能会发过来一些不正常的消息，在这种情况下order就为null
		if(w!=null) {
			setIntent(intent);
			//新的订单推送
			CommonUtils.printLogToConsole("onNewIntent - 新订单");
			
			addNewOrder();
			
			if(isAutoPlayOrder) {
				// Auto-plays only when no grab window is open. While one is open the order is
				// listed but not queued.
				if(!grabMainWindow.isShown()) {
					CommonUtils.printLogToConsole("*************onNewIntent 空闲状态，直接播放下一个");
					logger.info("onNewIntent 空闲状态，直接播放下一个，订单队列应该只有一条，当前队列订单条数：" + MyApp.ordersQueue.QueueLength());
					playNext(false,false);
				}
			}
			
		}
	}

	//新订单，添加到列表
	private void addNewOrder(){
		CommonUtils.printLogToConsole("******* 新订单 添加到列表 **********");
		// The order is read from the intent stored by onNewIntent, so this method must only run
		// after that setIntent.
		Order newOrder = (Order)getIntent().getSerializableExtra("new_order");
		
		//如果是重新放回的订单，就删除旧的状态变更
		if(1==newOrder.getIsRePut()) {			//是否是重新放出的订单。0-正常，1-重新放出的订单
			orderStatuChangeds.remove(newOrder.getId());
			deleteOrderForOrderList(newOrder);
		}
		
		synchronized (orderList) {
			orderList.add(0,newOrder);
			//更新订单失效时间
			addRemoveTimeForOrder(newOrder);
			orderListAdapter.notifyDataSetChanged();
		}
		
		// Queued only while no window is open. closeGrabMainWindow clears the queue, so queuing
		// during a window would be lost anyway.
		if(!grabMainWindow.isShown()) {
			MyApp.ordersQueue.enQueue(newOrder);
		}
	}
	
	//订单过期后，更新订单状态
	private void addRemoveTimeForOrder(final Order newOrder) {
		// Lifetime in seconds, 180 when the config is missing. At the lifetime minus
		// ORDER_GRABED_REMOVE_TIME the row is marked voided (5) whatever its state, and it is
		// removed 5 s later. With 180 that is 175 s and 180 s after arrival.
		int timeOut = 180;
		try{timeOut = CommonUtils.string2int(MyApp.configs.getOrder_invalid_second());}catch(Exception e){}
		new Handler().postDelayed(new Runnable() {
			public void run() {
				//订单状态 1-已被抢，2-订单未支付，3-已支付，4-已取消，5-已作废',
				//删除已经过期的非待抢单的数据
				newOrder.setState(5);
				orderListAdapter.notifyDataSetChanged();
				removeOrderDelay(newOrder,5);
			}
		}, (timeOut-ORDER_GRABED_REMOVE_TIME)*1000);
	}
	
	//根据订单id，删除某个订单
	private void deleteOrderForOrderList(Order newOrder) {
		synchronized (orderList) {
			// Walks backwards so removing an element never skips the next one. Every row with the
			// same id is removed, duplicates included.
			for (int i = orderList.size()-1; i >= 0; i--) {
				Order o = orderList.get(i);
				if(o.getId()==newOrder.getId()) {
					orderList.remove(o);
				}
			}
			orderListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Replays the current order's audio and disables the speaker controls until playback ends.
	 * startPlay does nothing unless the order info panel is visible.
	 */
	private void playAgen(){
		//隐藏播放记录
		speakerIv.setEnabled(false);
		speakerOnMapIv.setEnabled(false);
		speakerIv_phone.setEnabled(false);
		speakerIv_phone.setVisibility(View.GONE);
		playPbar_phone.setVisibility(View.VISIBLE);
		startPlay();
	}
	
	protected void callPhone(){
		String phone = crtOrder.getDriver_phone();
		// ACTION_CALL dials the grabbing driver's number directly, which needs the CALL_PHONE
		// permission.
		startActivity(new Intent(Intent.ACTION_CALL , Uri.parse("tel:"+phone)));
	}

	/**
	 * 举报司机
	 */
	protected void informDriver() {

		// 请求参数
		String url = API.DRIVER_INFORM_URL;
		// Reports the driver who grabbed the current order, with fixed complaint text. A failure
		// message that checkLoginTimeout does not handle is shown as a toast.
		Map<String, String> params = NetUtils.buildParams();
		params.put("target_driver_id", crtOrder.getDriver_id() + "");
		params.put("order_id", crtOrder.getId() + "");
		params.put("content", "乱接单(系统自动指定内容)");
		
		showProgressDialog("提交中...");
		OkHttpClientManager.postAsyn(url, new ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
				closeProgressDialog();
				Toast.makeText(ctx, getString(R.string.service_err), 0).show();
			}

			@Override
			public void onResponse(String str) {
				CommonUtils.printLogToConsole(true, "举报司机：" + str);
				closeProgressDialog();
				try {
					JSONObject jo = new JSONObject(str);
					if (jo.has("success")) {
						boolean success = jo.getBoolean("success");
						if (success) {
							Toast.makeText(ctx, "提交成功", 0).show();
						} else {
							String msg = jo.getString("message");
							if (!checkLoginTimeout(msg, "GrabActivity")) {

								Toast.makeText(ctx, jo.getString("message"), 0).show();

							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, params);
	}


	// 抢单窗口按钮监听
	private View.OnClickListener onBtnClickListenerForGrabs = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == closeBtn) {
				closeGrabMainWindow();
			} else if (v == speakerOnMapIv) {
				playAgen();
			} else if (v == speakerIv) {
				playAgen();
			} else if (v == speakerIv_phone) {
				playAgen();
			} else if (v == callPhoneBtn) {
				callPhone();
			} else if (v == informDriverBtn) {
				// 提示是否举报
				new AlertDialog.Builder(ctx).setTitle("操作提示").setMessage("确认举报该司机吗？\n(匿名举报该司机乱接单)").setPositiveButton("举报", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						informDriver();
					}
				}).setNegativeButton("取消", null).show();
			} else if (v == bottomBar) {
				// Start and end both present: two markers are placed and the map is zoomed to fit
				// them. Only a start: one start marker, centred. Neither: one marker with the
				// driver icon at the source coordinates.
				boolean start = hasStartLocation();
				boolean end = hasEndLocation();

				if (start && end) {
					List<OverlayOptions> markers = new ArrayList<OverlayOptions>();
					LatLng startPoint = new LatLng(crtOrder.getSrc_lat(), crtOrder.getSrc_lon());
					BitmapDescriptor startBitmap = BitmapDescriptorFactory.fromResource(MARKER_ICON_RES_ID_START);
					OverlayOptions startOption = new MarkerOptions().position(startPoint).icon(startBitmap).draggable(false);

					LatLng endPoint = new LatLng(crtOrder.getDst_lat(), crtOrder.getDst_lon());
					BitmapDescriptor endBitmap = BitmapDescriptorFactory.fromResource(MARKER_ICON_RES_ID_END);
					OverlayOptions endOption = new MarkerOptions().position(endPoint).icon(endBitmap).draggable(false);

					markers.add(startOption);
					markers.add(endOption);

					addMarker(markers);

				} else if (start) {
					addOnlyMarkerAndMoveToCenter(crtOrder.getSrc_lat(), crtOrder.getSrc_lon(), MARKER_ICON_RES_ID_START);

				} else {
					addOnlyMarkerAndMoveToCenter(crtOrder.getSrc_lat(), crtOrder.getSrc_lon(), MARKER_ICON_RES_ID_DRIVER);
				}
				
				//显示地图
				showWindowByTag(DISPLAY_TAG_MAP_INFO);

			} else if (v == grabOrderBtn) {
				
				// Grabbing requires GPS, because the request sends the driver's location.
				if(!CommonUtils.checkGPS(ctx)) {
					new AlertDialog.Builder(ctx)
					.setMessage("您未打开定位权限，请先开启定位权限")
					.setPositiveButton("前往开启", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							//打开gps设置
							CommonUtils.openGpsSetting(ctx);
						}
					}).setNegativeButton("取消", null).show();
				}else {
					
					// The button is disabled during the request. Setting orderStateIsChanged stops
					// the lockout countdown, and MyApp.isCanListenOrder pauses listening until
					// grabOrder's callbacks decide.
					changeGrabBtnStates(GRAB_BUTTON_TEXT_GRABING_ORDER,false);
					orderStateIsChanged = true;
					MyApp.isCanListenOrder = false;
					states = AppStates.GRABING;
					showProgressDialog("接单中...");
					grabOrder(crtOrder.getId());
				}
				
			}
		}
	};

	private void setPlayerListener() {
		// Completion moves the flow on to waiting for a grab. Because onError returns false,
		// MediaPlayer also calls the completion listener after an error, so both handlers run
		// then.
		player.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				handlerOrderPlayComp();
			}
		});
		
		player.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				handlerOrderPlayError();
				return false;
			}
		});
	}

	/**
	 * Restores the speaker controls and resets the player so startPlay can set a new source. Every
	 * completion, replays included, goes through handlerIsFirstPlayEnd.
	 */
	protected void handlerOrderPlayComp() {
		speakerIv.setEnabled(true);
		speakerOnMapIv.setEnabled(true);
		speakerIv.setVisibility(View.VISIBLE);
		playPbar.setVisibility(View.GONE);
		speakerIv_phone.setEnabled(true);
		speakerIv_phone.setVisibility(View.VISIBLE);
		playPbar_phone.setVisibility(View.GONE);
		
		if(player!=null) {
			player.reset();
			handlerIsFirstPlayEnd();
		}
	}

	/**
	 * With no lockout configured the button is refreshed from the order state here; with a
	 * lockout, showOrderWindow's delayed refresh does it. The close countdown starts in both cases
	 * and does not close the window while audio is playing.
	 */
	protected void handlerIsFirstPlayEnd() {
		CommonUtils.printLogToConsole("新订单第一次播放完毕，等待接单");
		states = AppStates.WAITING;
		
		if(limitTimeLen<=0) {
			long delayTimeToOpenGrabBtn = GRAG_DELAY_TIME;
			new Handler().postDelayed(new Runnable() {
				public void run() {
					checkOrderStatusToRefreshGrubBtn();
				}
			}, delayTimeToOpenGrabBtn);
			
		}
		CommonUtils.printLogToConsole("handlerIsFirstPlayEnd -> startDelayTimeToCloseWindow:"+ DELAY_TIME_ORDER_PLAY_COMP_CLOSE_WINDOW);
		startDelayTimeToCloseWindow(DELAY_TIME_ORDER_PLAY_COMP_CLOSE_WINDOW);
	}

	/**
	 * Refreshes the button, then either plays the order marked as waiting or goes back to LEISURE.
	 */
	protected void handlerIsNotFirstPlayEnd() {
		CommonUtils.printLogToConsole("重复听单播放完毕，直接空闲状态");
		checkOrderStatusToRefreshGrubBtn();
		if(hasNewOrderWait) {
			hasNewOrderWait = false;
			playNext(false,false);
		}else {
			states = AppStates.LEISURE;
		}
	}

	/**
	 * Resets the player and restores the controls, then plays the next queued order after the
	 * configured alert interval.
	 */
	protected void handlerOrderPlayError() {
		player.reset();
		speakerIv.setEnabled(true);
		speakerOnMapIv.setEnabled(true);
		speakerIv.setVisibility(View.VISIBLE);
		playPbar.setVisibility(View.GONE);
		
		speakerIv_phone.setEnabled(true);
		speakerIv_phone.setVisibility(View.VISIBLE);
		playPbar_phone.setVisibility(View.GONE);
		delayPlayNext();
		logger.info("\n\t 音频解析出错："+ crtOrder.getShortNo() + " - " + crtOrder.getAudio()+"\n");
		Toast.makeText(ctx, "音频解析出错", 0).show();
	}

	/**
	 * States per the order status codes: 0 open, enabled grab; 1 grabbed; 4 cancelled; 5 voided.
	 * Any other state gets the grabbed label, disabled.
	 */
	private void checkOrderStatusToRefreshGrubBtn() {
		if(crtOrder.getState()==0) {
			changeGrabBtnStates(GRAB_BUTTON_TEXT_GRAB_ORDER,true);
		}else if(crtOrder.getState()==1) {
			changeGrabBtnStates(GRAB_BUTTON_TEXT_GRABED_ORDER,false);
		}else if(crtOrder.getState()==4) {
			changeGrabBtnStates(GRAB_BUTTON_TEXT_CANCELL_ORDER,false);
		}else if(crtOrder.getState()==5) {
			changeGrabBtnStates(GRAB_BUTTON_TEXT_CANCELLATION_ORDER,false);
		}else {
			changeGrabBtnStates(GRAB_BUTTON_TEXT_GRABED_ORDER,false);
		}
	}

	/**
	 * Never interrupts order audio that is playing. isFirstOpenAct is not read. isInvalidOrder
	 * true with an empty queue closes an open window after ORDER_GRABED_REMOVE_TIME seconds. With
	 * an empty queue and no current order, states stays PLAYING.
	 */
	private void playNext(boolean isFirstOpenAct,boolean isInvalidOrder) {
		if(player!=null && player.isPlaying()) {
			CommonUtils.printLogToConsole("player isPlaying 不播放下一个");
		}else {
			states = AppStates.PLAYING;
			Order tOrder = MyApp.ordersQueue.deQueue();
			if(tOrder!=null) {
				playOrder(tOrder);
			}else {
				if(crtOrder!=null) {
					//没有要播放的订单了，就把状态设置为空闲状态 
					states = AppStates.LEISURE;
					CommonUtils.printLogToConsole("没有新订单播放");
					if(isInvalidOrder) {
						if(grabMainWindow.isShown()) {
							CommonUtils.printLogToConsole("playNext isInvalidOrder -> startDelayTimeToCloseWindow:"+ORDER_GRABED_REMOVE_TIME);
							startDelayTimeToCloseWindow(ORDER_GRABED_REMOVE_TIME);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Seconds left before auto-close, decremented on the Timer thread.
	 */
	private int delayTimeToCloseWindowTime = 0;
	private void playOrder(Order tOrder) {
		// Cancelling both timers first keeps the previous order's lockout countdown and auto-close
		// from acting on the new order.
		if(timer!=null) {
			timer.cancel();
		}
		if(delayTimeToCloseWindowTimer!=null) {
			delayTimeToCloseWindowTimer.cancel();
			delayTimeToCloseWindowTimer = null;
		}
		CommonUtils.printLogToConsole("开始播放下一个");
		//解决状态已改变还播放问题
		if(checkOrderStateIsChanged(tOrder)){
			CommonUtils.printLogToConsole("订单状态改变，不播放");
			Toast.makeText(ctx, "订单状态改变:"+tOrder.getState(), 0).show();
		}else {
			if(orderIsWellCan(tOrder)) {
				Toast.makeText(ctx, "订单已作废ing", 0).show();
				playNext(false,false);
			}else {
				crtOrder = tOrder;
				playAlertAudio();
				
				//显示订单信息窗口
				showWindowByTag(DISPLAY_TAG_ORDER_INFO);
				if(AppUtils.isVip()) {
					changeGrabBtnStates(GRAB_BUTTON_TEXT_GRAB_ORDER,true);
				}
				
				//延迟后再播报主体内容
				new Handler().postDelayed(new Runnable() {
					public void run() {
						startPlay();
					}
				}, 666);
			}
		}
	}
	
	/**
	 * 订单从创建起已超过失效时间则视为已作废
	 */
	private boolean orderIsWellCan(Order tOrder) {
		// Uses the device clock, not the server time estimate. Example: created 10:00:00 with a
		// 180 s lifetime, checked at 10:03:00, gives 0, so the order counts as expired. No
		// parsable timestamp, or an unreadable config, gives false.
		boolean flag = false;
		//防止已过期的订单再次推送带来的不快
		Date createDate = AppUtils.string2DateTime(tOrder.getCreate_timestamp());
		if(createDate==null) {
			flag = false;
		}else {
			long createTime = createDate.getTime();
			long crtTime = System.currentTimeMillis();
			try {
				if((createTime+(CommonUtils.string2int(MyApp.configs.getOrder_invalid_second())*1000)-crtTime)<=0) {
					flag = true;
				}else {
					flag = false;
				}
				
				if(flag) {
					// A delay of 0 removes the expired rows on the next pass of the main looper.
					removeOrderDelay(tOrder, 0);
				}
			} catch (Exception e) {}
		}
		return flag;
	}

	/**
	 * Any running countdown is replaced. The first tick runs at once, so delayTime 8 reaches 0 on
	 * the eighth tick, about 7 s later. Closing is done on the UI thread and is skipped while
	 * order audio plays; the timer is cancelled either way.
	 */
	private void startDelayTimeToCloseWindow(int delayTime){
		
		if(delayTimeToCloseWindowTimer!=null) {
			delayTimeToCloseWindowTimer.cancel();
			delayTimeToCloseWindowTimer = null;
			delayTimeToCloseWindowTime = 0;
		}
		delayTimeToCloseWindowTimer = new Timer();
		delayTimeToCloseWindowTime = delayTime;
		delayTimeToCloseWindowTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					CommonUtils.printLogToConsole(delayTimeToCloseWindowTime+"秒后，自动关闭接单界面");
					delayTimeToCloseWindowTime--;
					if(delayTimeToCloseWindowTime<=0) {
						cancel();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								CommonUtils.printLogToConsole("N秒后没有订单，关闭接单界面");
								if(player!=null && player.isPlaying()) {
									CommonUtils.printLogToConsole("正在播放语音。不关闭界面");
								}else {
									closeGrabMainWindow();
								}
							}
						});
					}
				}
			}, 0, 1*1000);
	}

	/**
	 * The parameter shadows the field. State 1 makes it the current order and shows the grabbed
	 * view; 4 shows the cancelled view; 5 skips to the next order. Any other recorded state is
	 * dropped and playing goes ahead.
	 */
	private boolean checkOrderStateIsChanged(Order crtOrder) {
		Order tOrder = orderStatuChangeds.get(crtOrder.getId());
		if(tOrder!=null) {
			if(tOrder.getState()==1) {
				this.crtOrder = crtOrder;
				crtOrderIsGrabed(tOrder,false);
				return true;
			}else if(tOrder.getState()==4) {
				crtOrderIsCancel(crtOrder);
				return true;
			}else if(tOrder.getState()==5) {
				logger.info("\n  当前订单（" + crtOrder.getShortNo() + "）属于“作废”订单，自动跳过  \n");
				Toast.makeText(ctx, "当前订单（" + crtOrder.getShortNo() + "）属于“作废”订单，自动跳过", 0).show();
				playNext(false,false);
				return true;
			}else {
				orderStatuChangeds.remove(tOrder);
			}
		}
		return false;
	}

	/**
	 * Only plays while the order info panel is visible. prepare on a URL blocks until the stream
	 * is ready, so it runs on a new thread; completion and error come back through the listeners
	 * set in setPlayerListener. A source error is only printed.
	 */
	private void startPlay() {
		if(orderInfoWindow.isShown()) {
			states = AppStates.PLAYING;
			//隐藏播放记录
			speakerIv.setEnabled(false);
			speakerOnMapIv.setEnabled(false);
			speakerIv.setVisibility(View.GONE);
			playPbar.setVisibility(View.VISIBLE);
			
			speakerIv_phone.setEnabled(false);
			speakerIv_phone.setVisibility(View.GONE);
			playPbar_phone.setVisibility(View.VISIBLE);
			
			CommonUtils.printLogToConsole("开始播放");
			final String audioUrl = crtOrder.getAudio();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						player.setDataSource(audioUrl);
						player.prepare();
						player.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Config value in milliseconds, 3000 by default.
	 */
	private void delayPlayNext() {
		int delayTime = 3000;
		try {delayTime = CommonUtils.string2int(MyApp.configs.getOrder_alert_interval());}catch(Exception e){}
		new Handler().postDelayed(new Runnable() {
			public void run() {
				playNext(false,false);
			}
		}, delayTime);
	}
	
	protected void playAlertAudio() {
		if(player!=null) {
			// Alert type 1 marks the start of a new order.
			MyApp.playAlertAudio(1);		//新订单开始推送，单次播放
		}
	}
	
	/**
	 * Always opens the grab window first. Tag 1 also starts the server time request that fills the
	 * order panel.
	 */
	private void showWindowByTag(int tag){
		//显示或隐藏窗口
		showGrabMainWindow();
		//隐藏另外一个状态窗口
		if(tag==DISPLAY_TAG_ORDER_INFO) {			//显示订单信息
			orderInfoWindow.setVisibility(View.VISIBLE);
			driverInfoWindow.setVisibility(View.GONE);
			lctInfoLayout.setVisibility(View.GONE);
			//获取服务器时间后显示订单信息
			getLocalAndServiceTimeDiff();
		}else if(tag==DISPLAY_TAG_DRIVER_INFO) {	//显示司机信息
			orderInfoWindow.setVisibility(View.GONE);
			driverInfoWindow.setVisibility(View.VISIBLE);
			lctInfoLayout.setVisibility(View.GONE);
			
			// Integer division: type 12 gives 1, so the phone row is shown; type 21 gives 2, so it
			// is hidden.
			if(crtOrder.getType()/10==1) {
				phoneLayout.setVisibility(View.VISIBLE);
			}else {
				phoneLayout.setVisibility(View.GONE);
			}
			
			callPhoneBtn.setVisibility(View.VISIBLE);
			grabedLocalTv.setVisibility(View.VISIBLE);
			grabedCarNoTv.setVisibility(View.VISIBLE);
			
			callPhoneBtn.setVisibility(View.VISIBLE);
		}else if(tag==DISPLAY_TAG_MAP_INFO) {		//显示地图
			orderInfoWindow.setVisibility(View.GONE);
			driverInfoWindow.setVisibility(View.GONE);
			lctInfoLayout.setVisibility(View.VISIBLE);
		}
		
	}
	
	private void showOrderWindow(long sevTime) {
		
		passengerPointsLayout.setVisibility(View.GONE);
		//显示订单信息窗口中的信息
		orderInfoWindow.setVisibility(View.VISIBLE);

		//地址信息,如果无经纬度，就不展开
		if(hasStartLocation()) {
			startTv.setText(CommonUtils.filterBracket(crtOrder.getSrc_desc()));
			startNTv.setText(CommonUtils.filterBracket(crtOrder.getSrc_desc()));
		}else {
			startTv.setText("  - -");
			startNTv.setText("  - -");
		}
		
		if(hasEndLocation()) {
			endTv.setText(CommonUtils.filterBracket(crtOrder.getDst_desc()));
			endNTv.setText(CommonUtils.filterBracket(crtOrder.getDst_desc()));
		}else {
			endTv.setText("  - -");
			endNTv.setText("  - -");
		}
		
		String dist = crtOrder.getDistanceStr();

		titleLl.setBackgroundColor(Color.parseColor("#00abfb"));
		orderNoTv.setText(crtOrder.getShortNo());
		
		showPassengerPoints(crtOrder);
		showAdditionalFee(crtOrder);

		// An empty distance shows the phone-call title and hides the addresses and the map bar.
		// Category 2 is an appointment: orange title, appointment time when it can be formatted,
		// and the matching close icon.
		if(dist==null || dist.equals("")) {
			titleTv.setText("电    召");
			startTv.setVisibility(View.GONE);
			startNTv.setVisibility(View.GONE);
			endTv.setVisibility(View.GONE);
			endNTv.setVisibility(View.GONE);
			bottomBar.setVisibility(View.INVISIBLE);
		}else {
			if(crtOrder.getCategory()==2) {
				String appointTime = CommonUtils.dateTime2appointmentStr(crtOrder.getAppointment_time(),true);
				if(appointTime==null) {
					titleTv.setText("[预约]"+"距离"+dist);
				}else {
					titleTv.setText("[预约]"+appointTime+"\n"+"距离"+dist);
				}
				titleLl.setBackgroundColor(Color.parseColor("#fb9400"));
				closeBtn.setBackgroundResource(R.drawable.icon_dialog_close_h);
				
			}else {
				titleLl.setBackgroundColor(Color.parseColor("#00abfb"));
				titleTv.setText("距离"+dist);
				closeBtn.setBackgroundResource(R.drawable.icon_dialog_close);
			}
			startTv.setVisibility(View.VISIBLE);
			startNTv.setVisibility(View.VISIBLE);
			endTv.setVisibility(View.VISIBLE);
			endNTv.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
		}
		// The button starts as the disabled listening label. VIP drivers get an enabled grab
		// button at once; others wait for the lockout or the end of the audio.
		changeGrabBtnStates(GRAB_BUTTON_TEXT_LISTEN_ORDER,false);

		if(AppUtils.isVip()) {			//VIP司机直接可接单
			logger.info("\n !!!isVip!!! \n");
			changeGrabBtnStates(GRAB_BUTTON_TEXT_GRAB_ORDER,true);
		}else {
			//检查配置时间
			if(limitTimeLen>0) {
				//获取订单服务器的将创建时间，和时间间隔，得到订单还剩药余几毫秒
				Date createDate = AppUtils.string2DateTime(crtOrder.getCreate_timestamp());
				if(createDate!=null) {
					final long createTime = createDate.getTime();
					CommonUtils.printLogToConsole("订单创建时间："+createTime);
					CommonUtils.printLogToConsole("服务器时间："+sevTime);
					// Example: limit 15000 ms, order created 9200 ms ago by server time, so
					// difTime is 5800. The second countdown starts 800 ms later at 5 and shows 4
					// to 0, and the button is refreshed at 5800 ms. If the time is already used
					// up, an open order is enabled at once. An unparsable timestamp leaves the
					// button disabled.
					final long lifeTime = sevTime-createTime;
					CommonUtils.printLogToConsole("订单从创建到现在的已消耗时间："+lifeTime);
					final long difTime = limitTimeLen-lifeTime;
					if(difTime>0) {
						
						CommonUtils.printLogToConsole(difTime+" 毫秒后解封");
						// Cleared so the new countdown is not stopped by a flag left over from the
						// previous order.
						orderStateIsChanged = false;
						//然后可以发送一个handler消息；
						new Handler().postDelayed(new Runnable() {
							public void run() {
								timer((int) (difTime/1000));
							}
						}, difTime%1000);
						
						delayTimeToChangeGrabBtn(difTime);
						
					}else {
						if(crtOrder.getState()==0) {
							changeGrabBtnStates(GRAB_BUTTON_TEXT_GRAB_ORDER,true);
						}
					}
				}
			}
		}
	}

	private void showAdditionalFee(Order order) {
		findViewById(R.id.act_grab_order_additional_fee_layout).setVisibility(View.GONE);
		// The fee row shows only for a fee of 1 or more, with the configured label or a default
		// one.
		double additionalFee = order.getAdditional_fee();
		if(additionalFee<1) {
			
		}else {
			findViewById(R.id.act_grab_order_additional_fee_layout).setVisibility(View.VISIBLE);
			
			TextView tv1 = (TextView) findViewById(R.id.act_grab_order_additional_fee_text1);
			TextView numTv = (TextView) findViewById(R.id.act_grab_order_additional_fee_count);
			
			String str = MyApp.configs.getOrder_dispatch_fee_show_text();
			if(str==null) {
				str = "调度费";
			}
			
			tv1.setText(str);
			numTv.setText(additionalFee+"");
		}
	}

	/**
	 * Runs when the lockout ends and sets the button from crtOrder's state at that moment.
	 */
	private void delayTimeToChangeGrabBtn(long difTime){
		new Handler().postDelayed(new Runnable() {
			public void run() {
				CommonUtils.printLogToConsole("按钮解封时间："+System.currentTimeMillis());
				//如果未被抢，就是未被抢按钮，如果已被抢，就是被抢按钮
				checkOrderStatusToRefreshGrubBtn();
			}
		}, difTime);
	}
	
	private void showPassengerPoints(Order order) {
		TextView tv1 = (TextView) findViewById(R.id.act_grab_order_person_points_text1);
		TextView numTv = (TextView) findViewById(R.id.act_grab_order_person_points_count);
		TextView tv2 = (TextView) findViewById(R.id.act_grab_order_person_points_text2);
		
		// The value is truncated to int. -1 hides the row, 0 shows the first-ride text, and any
		// other value shows the ride count.
		int points = 0;
		try{
			points = (int)crtOrder.getPassenger_points();
		}catch(Exception e){
			passengerPointsLayout.setVisibility(View.GONE);
			return;
		}

		if(points==-1) {
			passengerPointsLayout.setVisibility(View.GONE);
		}else {
			
			passengerPointsLayout.setVisibility(View.VISIBLE);
			
			if(points==0) {
				tv1.setText("首次打车（新乘客）");
				numTv.setVisibility(View.GONE);
				tv2.setVisibility(View.GONE);
			}else {
				tv1.setVisibility(View.VISIBLE);
				numTv.setVisibility(View.VISIBLE);
				tv2.setVisibility(View.VISIBLE);
				
				tv1.setText("该乘客累计打车 ");
				numTv.setText(points+"");
				tv2.setText(" 次");
			}
		}
	}
	
	/**
	 * Also sets LEISURE, so every caller ends the playing state through it.
	 */
	private void stopPlayer(){
		if(player!=null) {
			player.stop();
			player.reset();
		}
		states = AppStates.LEISURE;
	}
	
	/**
	 * Zoom and centre are applied as two separate updates. Map exceptions are ignored.
	 */
	private void moveToPoint(double lat,double lng){
		if(mBaiduMap!=null) {
			try{
				LatLng centerPoint = new LatLng(lat, lng);
				MapStatusUpdate mMapStatusUpdate;
				MapStatus.Builder builder = new MapStatus.Builder();
				mMapStatusUpdate = MapStatusUpdateFactory.zoomTo(mapZoom);
				mBaiduMap.setMapStatus(mMapStatusUpdate);
				mMapStatusUpdate = MapStatusUpdateFactory.newLatLng(centerPoint);
				mBaiduMap.setMapStatus(mMapStatusUpdate);
			}catch(Exception e){}
		}
		
	}
	
	/**
	 * Clears every overlay before adding the single marker.
	 */
	private void addOnlyMarkerAndMoveToCenter(double lat, double lng,int markerId) {
		if(mBaiduMap!=null) {
			mBaiduMap.clear();
			MarkerOptions markerOption = new MarkerOptions();
			markerOption.icon(BitmapDescriptorFactory.fromResource(markerId));
			markerOption.position(new LatLng(lat, lng));
			markerOption.draggable(false);
			mBaiduMap.addOverlay(markerOption);
			moveToPoint(lat, lng);
		}
		
	}

	private void addMarker(List<OverlayOptions> markers) {
		if(mBaiduMap!=null) {
			mBaiduMap.clear();
			addTasksToBaiduMapAsMarker(markers);
		}
	}
	
	/**
	 * OverlayManager adds the given options and zooms to fit them all. Marker clicks are consumed
	 * and polyline clicks are passed on.
	 */
	public void addTasksToBaiduMapAsMarker(final List<OverlayOptions> overlays) { 
		OverlayManager overlayManager = new OverlayManager(mBaiduMap) {
			@Override
			public List getOverlayOptions() {
				return overlays;
			}
			@Override
			public boolean onMarkerClick(Marker arg0) {
				return true;
			}
			@Override
			public boolean onPolylineClick(Polyline arg0) {
				return false;
			}
		};
		overlayManager.addToMap();
		overlayManager.zoomToSpan();
	} 
	
	/** 是否有开始地点 **/
	private boolean hasStartLocation(){
		// Treated as present when either coordinate is positive, so 0,0 or negative values count
		// as missing.
		double lon = crtOrder.getSrc_lon();
		double lat = crtOrder.getSrc_lat();
		if(lon>0 || lat>0) {
			return true;
		}else {
			return false;
		}
	}
	
	/** 是否有抵达地点 **/
	private boolean hasEndLocation(){
		double lon = crtOrder.getDst_lon();
		double lat = crtOrder.getDst_lat();
		if(lon>0 || lat>0) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 *	接单
	 */
	protected void grabOrder(int id) {

		// 请求参数
		String url = API.ORDER_GRAB_URL;
		// Sends the order id and the driver's last known coordinates. onError restores listening,
		// LEISURE and the enabled grab button.
		Map<String, String> params = NetUtils.buildParams();
		params.put("id", id + "");
		params.put("lat", MyApp.LOCATION_LATITUDE + "");
		params.put("lon", MyApp.LOCATION_LONGITUDE + "");

		OkHttpClientManager.postAsyn(url, new ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
				closeProgressDialog();
				Toast.makeText(ctx, getString(R.string.service_err), 0).show();
				MyApp.isCanListenOrder = true;
				states = AppStates.LEISURE;
				changeGrabBtnStates(GRAB_BUTTON_TEXT_GRAB_ORDER,true);
			}

			@Override
			public void onResponse(String str) {
				CommonUtils.printLogToConsole("接单：" + str);
				closeProgressDialog();
				try {
					JSONObject jo = new JSONObject(str);
					if (jo.has("success")) {
						boolean success = jo.getBoolean("success");
						if (success) {
							grubOrderSuccess();		//接单成功
						} else {
							states = AppStates.LEISURE;
							MyApp.isCanListenOrder = true;
							String msg = jo.getString("message");
							if (!checkLoginTimeout(msg)) {
								// The three known refusal messages update crtOrder, show the
								// matching view and schedule the list row's removal. For other
								// messages the unconditional call below leaves the button as an
								// enabled grab button. orderStateIsChanged stays true, so the
								// lockout countdown does not resume.
								if(msg.equals("订单已被抢")) {
									crtOrder.setState(1);
									Order tOrder = null;
									try{tOrder= new Gson().fromJson(jo.getString("data"), Order.class);}catch(Exception e){}
									if(tOrder==null) {
										crtOrderIsGrabed(crtOrder,false);
									}else {
										crtOrderIsGrabed(tOrder,false);
									}
									removeChangedOrder(crtOrder);
								}else if(msg.equals("订单已取消")){
									crtOrder.setState(4);
									crtOrderIsCancel(crtOrder);
									removeChangedOrder(crtOrder);
								}else if(msg.equals("订单已作废")){
									crtOrder.setState(5);
									crtOrderIsCancelLation(crtOrder);
									removeChangedOrder(crtOrder);
								}else {
									if(msg.equals("您有未完成的订单")) {
										changeGrabBtnStates("不可抢",false);
									}
									if(msg.equals("您接单的频率太快")) {
										changeGrabBtnStates(GRAB_BUTTON_TEXT_GRAB_ORDER,true);
									}
									changeGrabBtnStates(GRAB_BUTTON_TEXT_GRAB_ORDER,true);
								}
								Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		},params);
	}

	/**
	 * 接单成功
	 */
	protected void grubOrderSuccess() {
		// Marks success for onStop and the receiver, then removes the order's rows. For an
		// immediate order (category 1) listening continues only when the unfinished-order config
		// is off, and the push and grab times are saved; appointment orders keep listening. Audio
		// stops, alert 4 plays and the details screen opens with the order marked grabbed.
		isGrabSuccess = true;
		//更新列表 -- 删除掉当前订单
		deleteOrderForOrderList(crtOrder);
		if(crtOrder.getCategory()==1) { // 1-立即订单，2-预约订单
			//停止轮询
			boolean flag = false;
			try{flag = CommonUtils.string2boolean(MyApp.configs.getOrder_undone_and_new_disable());}catch(Exception e){}
			if(flag) {
				MyApp.isCanListenOrder = false;
				PrefUtils.saveLong("push_time", System.currentTimeMillis());
			}else {
				MyApp.isCanListenOrder = true;
			}
			Toast.makeText(ctx, "接单成功", 0).show();
			PrefUtils.saveLong("push_time", System.currentTimeMillis());
			PrefUtils.saveLong("grab_success_time", System.currentTimeMillis());
		}else {
			//接单继续轮训
			MyApp.isCanListenOrder = true;
		}
		
		stopPlayer();
		MyApp.playAlertAudio(4);
		Intent intent = new Intent();
		intent.setClass(ctx, OrderDetailsActivity.class);
		crtOrder.setState(1);
		intent.putExtra("order", crtOrder);
		intent.putExtra("grabSuccess", true);
		startActivity(intent);
	}
	
	/**
	 * Labels longer than one character use 22 and a single digit uses 32, so "10" is smaller than
	 * "9". With changeBtnState false only the text changes, which the countdown uses to show
	 * numbers without enabling the button.
	 */
	private void changeGrabBtnStates(String text,boolean enable,boolean changeBtnState){
		if(text.length()>1) {
			grabOrderBtn.setTextSize(22);
		}else {
			grabOrderBtn.setTextSize(32);
		}
		grabOrderBtn.setText(text);
		if(changeBtnState) {
			if(enable) {
				grabOrderBtn.setBackgroundResource(R.drawable.btn_back_circle_orange);
			}else {
				grabOrderBtn.setBackgroundResource(R.drawable.btn_back_circle_gray);
			}
			grabOrderBtn.setEnabled(enable);
		}
	}
	
	private void changeGrabBtnStates(String text,boolean enable){
		changeGrabBtnStates(text,enable,true);
	}
	
	/**
	 * Copies the new state to matching rows and removes them ORDER_GRABED_REMOVE_TIME seconds
	 * later. The removal is deferred, so the for-each loop never changes the list it is walking.
	 */
	public void removeChangedOrder(final Order o){
		synchronized (orderList) {
			for (Order order : orderList) {
				if(order.getId()==o.getId()) {
					order.setState(o.getState());
					removeOrderDelay(order, ORDER_GRABED_REMOVE_TIME);
				}
			}
			orderListAdapter.notifyDataSetChanged();
		}
	}

	public class NewAlertMessageReceiver extends BroadcastReceiver {

		public static final String ACTION_NEW_ALERT_MESSAGE = "com.ralsaria.bndz.activity.action_new_alert_message";

		/**
		 * Each alert broadcast's notification content is spoken and shown as a tip.
		 */
		@Override
		public void onReceive(Context context, Intent data) {
			if (data.getAction().equals(ACTION_NEW_ALERT_MESSAGE)) {
				Notify msg = (Notify) data.getSerializableExtra("notify");
				ListenOrderActivity_bak.this.startTTS(msg.getContent());
			}
		}
	}

	// 订单状态改变（被抢、取消、作废）的广播
	public class OrderStateChangedReceiver extends BroadcastReceiver {

		public static final String ACTION_ORDER_IS_CANCEL = "com.ralsaria.bndz.action_order_is_cancel";
		public static final String ACTION_ORDER_IS_CANCELLATION = "com.ralsaria.bndz.action_order_is_cancellation";
		public static final String ACTION_ORDER_IS_GRABED = "com.ralsaria.bndz.action_order_is_grabed";

		/**
		 * Each broadcast carries the changed order under new_order. If crtOrder is null the second
		 * log line throws and the broadcast is dropped, so changes arriving before any order is
		 * played are not recorded.
		 */
		@Override
		public void onReceive(Context context, Intent data) {
			Order o;
			try {
				o = (Order) data.getSerializableExtra("new_order");
			} catch (Exception e) {
				try {
					logger.info("\n OrderStateChangedReceiver 解析order对象 为null " + data.getSerializableExtra("new_order").toString() + " \n");
					return;
				} catch (Exception e1) {
					logger.info("\n OrderStateChangedReceiver 解析order对象 为null  \n");
					return;
				}
			}
			
			try {
				logger.info("\n ****** \n订单状态改变：" + new Gson().toJson(o) + "\n******");
				logger.info("\n 当前订单id：" + crtOrder.getId() + "  no:" + crtOrder.getShortNo() + "\n");
			} catch (Exception e) {
				logger.info("\n OrderStateChangedReceiver 当前订单id：报错，打印gson信息：" + new Gson().toJson(o) + "\n");
				return;
			}
			
			if (data.getAction().equals(ACTION_ORDER_IS_GRABED)) {
				CommonUtils.printLogToConsole("*****被抢订单信息：" + o.getId() + " - " + crtOrder.getShortNo());
				logger.info("\n订单状态改变 - 被抢\n******");
				// The current order is only handled when this driver has not just grabbed it. The
				// grabbed state is recorded for every order.
				if (crtOrder != null && crtOrder.getId() == o.getId() && !isGrabSuccess) {
					orderStateIsChanged = true;
					stopPlayer();
					if (grabMainWindow.isShown()) {
						crtOrderIsGrabed(o, true);
					}
				}
				orderStatuChangeds.put(o.getId(), o);
			} else if (data.getAction().equals(ACTION_ORDER_IS_CANCELLATION)) {
				// A voiding broadcast with id 0 or state 0 is ignored.
				if (o.getId() == 0 || o.getState() == 0) {
					return;
				}
				logger.info("\n订单状态改变 - 作废 " + new Gson().toJson(o) + "\n******");
				CommonUtils.printLogToConsole("*****作废订单信息：" + o.getId() + " - " + crtOrder.getShortNo());
				orderStatuChangeds.put(o.getId(), o);
				if (crtOrder != null && crtOrder.getId() == o.getId()) {
					orderStateIsChanged = true;
					stopPlayer();
					if (grabMainWindow.isShown()) {
						crtOrderIsCancelLation(o);
					}
				}
			} else if (data.getAction().equals(ACTION_ORDER_IS_CANCEL)) {
				CommonUtils.printLogToConsole("*****取消订单信息：" + o.getId() + " - " + crtOrder.getShortNo());
				logger.info("\n订单状态改变 - 取消 " + new Gson().toJson(o) + "\n******");
				orderStatuChangeds.put(o.getId(), o);
				if (crtOrder != null && crtOrder.getId() == o.getId()) {
					orderStateIsChanged = true;
					stopPlayer();
					if (grabMainWindow.isShown()) {
						crtOrderIsCancel(o);
					}
				}
			}
			// Every accepted broadcast also updates and schedules removal of the matching list
			// rows.
			removeChangedOrder(o);
		}
	}
	
	@Override
	public void onMapLoaded() {
		// Leaves room around the map content for the panels drawn over it.
		mBaiduMap.setViewPadding(100, 300, 100, 100);
	}
	
	public void crtOrderIsGrabed(final Order o,boolean isPush){
		Driver driver = AppUtils.getDriverInfo();
		// A grabbed broadcast naming this driver is treated as this driver's own successful grab.
		if(driver.getId()==o.getDriver_id()) {
			grubOrderSuccess();
		}else {
		
			if(!isGrabSuccess) {
				MyApp.playAlertAudio(8);
			}
			
			logger.info("\n 显示订单被抢窗口（推送的order）：" + new Gson().toJson(o) +" \n");
			
			// Copies the winner's details into crtOrder so the driver panel and the map can show
			// them.
			crtOrder.setState(o.getState());
			//需要显示的信息 司机姓名 电话 车牌 位置 
			crtOrder.setDriver_id(o.getDriver_id());
			crtOrder.setDriver_true_name(o.getDriver_true_name());
			crtOrder.setDriver_phone(o.getDriver_phone());
			crtOrder.setCar_license_no(o.getCar_license_no());
			crtOrder.setVie_location_desc(o.getVie_location_desc());
			crtOrder.setVie_location_x(o.getVie_location_x());
			crtOrder.setVie_location_y(o.getVie_location_y());
			
			logger.info("\n 显示订单被抢窗口（更新后的当前order）：" + new Gson().toJson(crtOrder) +" \n");
			
			//显示接单信息
			changeGrabBtnStates(GRAB_BUTTON_TEXT_GRABED_ORDER,false);
			if(crtOrder.getDriver_true_name()==null || crtOrder.getDriver_true_name().length()<1) {
				titleTv.setText("订单已被抢");
			}else {
				// Uses only the first character of the winner's name before the accepted text.
				titleTv.setText(crtOrder.getDriver_true_name().substring(0,1)+"师傅已接单");
			}
			
			grabedLocalTv.setText("接单位置："+crtOrder.getVie_location_desc());
			grabedCarNoTv.setText(crtOrder.getCar_license_no());
			
			showWindowByTag(DISPLAY_TAG_DRIVER_INFO);
			titleLl.setBackgroundColor(Color.parseColor("#c5c6c5"));
			
			//地图标记司机位置
			addOnlyMarkerAndMoveToCenter(crtOrder.getVie_location_x(), crtOrder.getVie_location_y(), MARKER_ICON_RES_ID_GRAB_DRIVER);
			
			//恢复播放按钮
			speakerIv.setEnabled(true);
			speakerOnMapIv.setEnabled(true);
			speakerIv.setVisibility(View.VISIBLE);
			playPbar.setVisibility(View.GONE);
			
			CommonUtils.printLogToConsole("订单被抢，延迟3秒播放下一个");
			CommonUtils.printLogToConsole("crtOrderIsGrabed -> startDelayTimeToCloseWindow:"+DELAY_TIME_ORDER_GRABED_CLOSE_WINDOW);
			startDelayTimeToCloseWindow(DELAY_TIME_ORDER_GRABED_CLOSE_WINDOW);
		}
	}
	
	/**
	 * Alert 7 marks a cancelled order. The view switches to the cancelled label and the close
	 * countdown starts.
	 */
	public void crtOrderIsCancel(final Order o){
		MyApp.playAlertAudio(7);//7.订单被取消
		crtOrder.setState(o.getState());
		changeGrabBtnStates(GRAB_BUTTON_TEXT_CANCELL_ORDER,false);
		
		//恢复播放按钮
		speakerIv.setEnabled(true);
		speakerOnMapIv.setEnabled(true);
		speakerIv.setVisibility(View.VISIBLE);
		playPbar.setVisibility(View.GONE);
		
		CommonUtils.printLogToConsole("订单被取消，延迟3秒播放下一个");
		CommonUtils.printLogToConsole("crtOrderIsCancel -> startDelayTimeToCloseWindow:"+DELAY_TIME_ORDER_CANCEL_CLOSE_WINDOW);
		startDelayTimeToCloseWindow(DELAY_TIME_ORDER_CANCEL_CLOSE_WINDOW);
	}

	/**
	 * Same steps as the cancel view, with the voided label and no alert sound.
	 */
	public void crtOrderIsCancelLation(final Order o){
		logger.info("\n 显示订单作废窗口（推送的order）：" + new Gson().toJson(o) +" \n");
		
		crtOrder.setState(o.getState());
		
		logger.info("\n 显示订单作废窗口（更新后的当前order）：" + new Gson().toJson(crtOrder) +" \n");
		
		changeGrabBtnStates(GRAB_BUTTON_TEXT_CANCELLATION_ORDER,false);
		
		//恢复播放按钮
		speakerIv.setEnabled(true);
		speakerOnMapIv.setEnabled(true);
		speakerIv.setVisibility(View.VISIBLE);
		playPbar.setVisibility(View.GONE);
		
		CommonUtils.printLogToConsole("订单作废，延迟3秒播放下一个");
		CommonUtils.printLogToConsole("crtOrderIsCancelLation -> startDelayTimeToCloseWindow:"+DELAY_TIME_ORDER_CANCEL_LATION_CLOSE_WINDOW);
		startDelayTimeToCloseWindow(DELAY_TIME_ORDER_CANCEL_LATION_CLOSE_WINDOW);
	}
	
	/**
	 * After 5 s the next order is played with isInvalidOrder set, so an empty queue closes the
	 * window 5 s after that.
	 */
	private void orderStatusChangedDelayNext() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				playNext(false,true);
			}
		}, ORDER_STATUS_CHANGED_DELAY_NEXT_TIME);
	}
	
	private int time = 0;
	/**
	 * t is in seconds. The first tick runs at once and shows t-1, so t=5 shows 4, 3, 2, 1, 0 and
	 * then cancels. A set orderStateIsChanged cancels it at the next tick.
	 */
	private void timer(int t) {
		timer = new Timer();
		time = t;
		timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// 判断订单是否被更改状态，比如已被抢、已经过期等。如果更改了，就停止该线程
					if(orderStateIsChanged) {
						timer.cancel();
					}else {
						time--;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(time>=0) {
									changeGrabBtnStates(time+"",false,false);
								}
							}
						});
						
						if(time<=0) {
							timer.cancel();
						}
					}
				}
			}, 0, 995);	//整体时间要减掉每次轮询的耗时时间
	}

	// 延迟time秒后，从订单列表中删除该订单
	public void removeOrderDelay(final Order oldO, int time) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				deleteOrderForOrderList(oldO);
			}
		}, time * 1000);
	}
	
}
