/*
 * Presents one incoming ride order at a time in a full-screen window, plays its audio announcement
 * and lets the driver try to take it. playOrder loads an order and asks the server for its clock.
 * The reply leads to showOrderWindow, which fills in the details and starts an unlock countdown
 * for the grab control. When the audio ends, the window either counts down to close or plays the
 * next queued order. Grab replies arrive through grabOrder (and also as events in onEvent), and
 * the broadcast receiver reports orders taken, cancelled or voided elsewhere; these outcomes lead
 * to crtOrderIsGrabed, crtOrderIsCancel, crtOrderIsCancelLation, crtOrderIsOtherAction or
 * grubOrderSuccess. The field states and the shared CustomApp.ordersQueue,
 * CustomApp.orderStatuChangeds and CustomApp.isCanListenOrder decide whether the window may close,
 * play the next order or send another grab.
 */
package com.ralsaria.bncx.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.ralsaria.bncx.API;
import com.ralsaria.bncx.App;
import com.ralsaria.bncx.CustomApp;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.activity.bd.OverlayManager;
import com.ralsaria.bncx.entity.Driver;
import com.ralsaria.bncx.entity.MessageBean;
import com.ralsaria.bncx.entity.Order;
import com.ralsaria.bncx.utils.AppUtils;
import com.ralsaria.bncx.utils.CommonUtils;
import com.ralsaria.bncx.utils.NetUtils;
import com.ralsaria.bncx.utils.PrefUtils;
import com.ralsaria.bncx.utils.SPUtils;
import com.ralsaria.bncx.utils.TimerUtils;
import com.ralsaria.bncx.utils.okhttp.MyDataCallBack;
import com.ralsaria.bncx.utils.okhttp.OkHttpClientManager;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses logger, sysConfig, addAct, showProgressDialog, closeProgressDialog, checkLoginTimeout, call
 * and currentTimeMillis without declaring them, so they are inherited from BaseActivity or above.
 * Because a later order reaches the open window through onNewIntent, most fields describe the
 * order currently on screen and are overwritten per order, not per activity instance.
 */
public class GrabOrderActivity extends BaseActivity {

    /**
     * Panel selectors for showWindowByTag. The order-info tag also starts the server-time request
     * that leads to showOrderWindow, the map tag shows only the map area, and the driver-info tag
     * shows who took the order.
     */
    private static final int DISPLAY_TAG_ORDER_INFO = 1;
    private static final int DISPLAY_TAG_MAP_INFO = 2;
    private static final int DISPLAY_TAG_DRIVER_INFO = 3;
    /**
     * Marker icons for the native map. Start and end mark the route ends, the driver icon marks a
     * lone source point when no start is known, and the grab-driver icon marks where another
     * driver took the order.
     */
    private static final int MARKER_ICON_RES_ID_DRIVER = R.mipmap.icon_marker_user;
    private static final int MARKER_ICON_RES_ID_START = R.mipmap.start;
    private static final int MARKER_ICON_RES_ID_END = R.mipmap.end;

    private static final int MARKER_ICON_RES_ID_GRAB_DRIVER = R.mipmap.qiang;
    protected static final int ORDER_GRABED_REMOVE_TIME = 5;

    /**
     * Button-state texts are resolved once, when the class is first loaded, through the
     * application context. changeGrabBtnStates picks its layout by comparing its text argument
     * with these values using equals, so any other text is shown as is in the close-countdown
     * layout.
     */
    private static final String GRAB_BUTTON_TEXT_GRAB_ORDER =
            CustomApp.getContext().getString(R.string.GrabOrderActivity_jiedan);
    private static final String GRAB_BUTTON_TEXT_LISTEN_ORDER =
            CustomApp.getContext().getString(R.string.GrabOrderActivity_tingdanzhong);
    private static final String GRAB_BUTTON_TEXT_GRABED_ORDER =
            CustomApp.getContext().getString(R.string.GrabOrderActivity_yibeiqiang);
    private static final String GRAB_BUTTON_TEXT_GRABING_ORDER =
            CustomApp.getContext().getString(R.string.GrabOrderActivity_jiedanzhong);
    private static final String GRAB_BUTTON_TEXT_CANCELLATION_ORDER =
            CustomApp.getContext().getString(R.string.GrabOrderActivity_yizuofei);
    private static final String GRAB_BUTTON_TEXT_CANCELL_ORDER =
            CustomApp.getContext().getString(R.string.GrabOrderActivity_yiquxiao);
    private static final String GRAB_BUTTON_TEXT_CHEAT_ORDER =
            CustomApp.getContext().getString(R.string.GrabOrderActivity_zuobixianyi);

    // 订单播放完毕后倒计时关闭窗口时间（秒）
    private static int DELAY_TIME_ORDER_PLAY_COMP_CLOSE_WINDOW = 10;

    // 播放完毕后延时刷新抢单按钮的时间
    private static long GRAG_DELAY_TIME = 3000; // 毫秒
    // 订单状态发生变化后，重新从队列中取订单的延时时间
    private static long ORDER_STATUS_CHANGED_DELAY_NEXT_TIME = 5000; // 毫秒

    private Context ctx = null;
    private Button countDownBtn1;
    private Button countDownBtn2;
    private String dclient_viebtn_click_limit;
    private Button grabOrderBtn;
    private BaiduMap mBaiduMap;
    private MapView mMapView;
    private WebView webView;
    private TextView orderNoTv;
    private TextView personPointsCountTv;
    private LinearLayout orderTypeLayout;
    private TextView orderTypeTv;
    private LinearLayout topDistanceInfoLayout;
    private TextView distanceTv;
    private TextView distanceUnitTv;
    private TextView singleLineInfoTv;
    private TextView createAndAppointTimeTv;
    private RelativeLayout countDownBtn1RL;
    private RelativeLayout driverInfoWindow;
    private Button informDriverBtn;
    private Button callPhoneBtn;
    private LinearLayout bottomOperationLayout;
    private RelativeLayout showMapBtn;
    private RelativeLayout closeBtn;

    private TextView startTv;
    private TextView endTv;
    private RelativeLayout mapInfoLayout;
    private TextView startNTv;
    private TextView endNTv;
    private TextView grabedLocalTv;
    private TextView grabedCarNoTv;
    private ImageView speakerOnMapIv;
    private ImageView playPbarForNoMap;
    private ImageView speakerIvForNoMap;
    private LinearLayout delayTimeLayout;
    private TextView delayTimeLayoutTextTv;

    private TextView delayTime2GgrabTv;
    private LinearLayout delayTime2CloseLayout;
    private TextView delayTime2CloseLayoutStateText;
    private TextView delayTime2CloseLayoutNumText;

    /**
     * Window in milliseconds for the repeated-click check on delayTimeLayout. initTimeCfgs
     * replaces it with the first number of the comma-separated click-limit config.
     */
    private int clockTimes = 3000; // 毫秒

    /**
     * Seconds the window stays open after a void, a cancel and a grab by another driver.
     * initTimeCfgs overwrites them from config values given in milliseconds.
     */
    private int DELAY_TIME_ORDER_CANCEL_LATION_CLOSE_WINDOW = 3;
    private int DELAY_TIME_ORDER_CANCEL_CLOSE_WINDOW = 3;
    private int DELAY_TIME_ORDER_GRABED_CLOSE_WINDOW = 8;
    /**
     * Order on screen. onCreate reads it from the new_order extra, and later only playOrder
     * replaces it, after the new order passes checkOrderStateIsChanged. Outcome handlers copy
     * server data into this object and do not replace it.
     */
    private Order crtOrder = null;

    private MediaPlayer player = null;

    private OrderStateChangedReceiver orderStateChangedReceiver = null;

    /**
     * Activity phase. PLAYING covers queued or running audio, WAITING the time after playback
     * ends, GRABING an outstanding grab request, and CLOSING an empty queue; LEISURE is set on
     * idle paths such as stopPlayer. A non-forced close is refused in GRABING, onNewIntent plays
     * the next order only in LEISURE or CLOSING, and failed requests retry only while GRABING.
     */
    private App.AppStates states = App.AppStates.LEISURE; // 状态：初始化为空闲

    private boolean hasNewOrderWait = false;
    private boolean isOrderFirstPlay1 = true;
    private boolean isFirstOrder = true;

    /**
     * Milliseconds after order creation at which a phone order may be grabbed. A value of 0 or
     * less selects the fixed 6-second unlock in showByPhoneOrder and lets handlerIsFirstPlayEnd
     * refresh the grab button after playback.
     */
    private int limitTimeLen = 0;
    /**
     * Set when the current order reaches an outcome, a suspicion block trips, or a grab starts
     * from the button. The unlock timer and the phone-order elapsed timer both stop on their next
     * tick while it is true. showByPhoneOrder and showByUnPhoneOrder clear it before they start
     * timers.
     */
    private boolean orderStateIsChanged;
    /**
     * Unlock countdown created by timer(). playOrder cancels it and sets it to null so that the
     * delayed start in showByPhoneOrder and showByUnPhoneOrder, which starts a timer only when
     * this is null, can run for the next order.
     */
    private Timer timer;
    /**
     * Per-second timer behind startDelayTimeToCloseWindow. At most one runs: a new countdown
     * cancels the previous one, and playOrder and onDestroy cancel it as well.
     */
    private Timer delayTimeToCloseWindowTimer;
    private float mapZoom = 18;
    private boolean isGrabSuccess = false;
    /**
     * False while the server has answered code 1 and the driver waits for dispatch. In that state
     * the close countdown reaches zero without closing. closeWaitGrabRstDialog sets it back to
     * true.
     */
    private boolean timerForWaitGrabIsEnd = true;
    private boolean isAutoPlayNextOrder = false;
    private AlertDialog waitGrabRstDialog = null;
    private ProgressDialog proDialog1 = null;
    /**
     * Set first thing in onDestroy so that worker threads and delayed runnables that test it stop
     * before touching views or the player.
     */
    private boolean isExit = false;
    // 防连续点击
    private long[] mHits;
    private View.OnClickListener onBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    /**
     * Setup order matters. The progress dialog must exist before playOrder reaches
     * getLocalAndServiceTimeDiff, crtOrder must be read before initUI inspects its type, config
     * must be loaded before playback timing uses it, and the player must exist before
     * playAlertAudio, which returns early on a null player.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.addAct(this);
        ctx = this;

        // Shown while the server time is fetched. It cannot be cancelled by back or outside taps;
        // its only button force-closes the window.
        proDialog1 = new ProgressDialog(this);
        proDialog1.setMessage(getString(R.string.GrabOrderActivity_zhengzaihuoqushuju));
        proDialog1.setCancelable(false);
        proDialog1.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.GrabOrderActivity_guanbi), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                proDialog1.dismiss();
                closeGrabMainWindow("获取系统时间等待框的关闭按钮", true);
            }
        });
        // The order that opened the window. playOrder below applies the same state check as queued
        // orders, so an order already taken, cancelled or voided is handled there and not shown as
        // open.
        crtOrder = (Order) getIntent().getSerializableExtra("new_order");
        // Global flag marking the grab window as showing; onDestroy clears it.
        CustomApp.grabActIsShowing = true;

        setContentView(R.layout.act_grab_order_layout_new);

        initTimeCfgs();
        initUI();
        initMap();
        initPlayers();

        // The receiver is registered before the first order plays, so a grabbed, cancelled or
        // voided broadcast for it is not missed while its audio and details load.
        registBroadCast();

        logger.info("GrabOrderActivity - onCreate() crtOrder:" + new Gson().toJson(crtOrder));
        playOrder(crtOrder);
        Log.i(CustomApp.DEBUG_TAG, "playOrder(crtOrder)");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }

        logger.info("GrabOrderActivity - onResume() crtOrder:" + new Gson().toJson(crtOrder));

        // Reset on every resume; while it is false, closing the window restores the listening
        // flags.
        isGrabSuccess = false;
    }

    /**
     * Listens for three in-app actions. RECEIVER_NOT_EXPORTED keeps other apps from delivering
     * them, and onDestroy unregisters the receiver.
     */
    private void registBroadCast() {
        orderStateChangedReceiver = new OrderStateChangedReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralsaria.bndz.action_order_is_grabed");
        filter.addAction("com.ralsaria.bndz.action_order_is_cancel");
        filter.addAction("com.ralsaria.bndz.action_order_is_cancellation");

        ContextCompat.registerReceiver(this, orderStateChangedReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    // 初始化时间参数
    private void initTimeCfgs() {
        try {
            // limitTimeLen has its own try. If parsing fails it stays 0, which gives the fixed
            // 6-second unlock in showByPhoneOrder, and the rest still runs. The click limit below
            // also has its own try. The delays after it share the outer try, so the first
            // exception skips all later assignments and they keep their defaults.
            limitTimeLen = 0;
            try {
                limitTimeLen = CommonUtils.string2int(sysConfig.getVie_order_limit_timelen());
            } catch (Exception e) {
            }

            // 初始化多次点击的限定参数
            try {
                // The click-limit config is "window,count", both parsed as integers. For "3000,3",
                // clicks are judged over 3000 ms and mHits keeps the last 3 click times. If
                // parsing fails, mHits stays null, which turns off the repeated-click check.
                dclient_viebtn_click_limit = sysConfig.getDclient_viebtn_click_limit();
                clockTimes = CommonUtils.string2int(dclient_viebtn_click_limit.split(",")[0]);
                mHits = new long[CommonUtils.string2int(dclient_viebtn_click_limit.split(",")[1])];
            } catch (Exception e) {
            }

            // Config values are in milliseconds and integer division cuts them to whole seconds,
            // so 8000 gives 8 and 2500 gives 2. A null value keeps the field default.
            if (sysConfig.getOrder_was_vie_show_tleng() != null) {
                DELAY_TIME_ORDER_GRABED_CLOSE_WINDOW = CommonUtils.string2int(sysConfig.getOrder_was_vie_show_tleng()) / 1000;
            }

            if (sysConfig.getOrder_was_cancel_invalid_show_tleng() != null) {
                DELAY_TIME_ORDER_CANCEL_LATION_CLOSE_WINDOW = CommonUtils.string2int(sysConfig.getOrder_was_cancel_invalid_show_tleng()) / 1000;
            }

            // The cancel window length reads the same config entry as the void window length.
            if (sysConfig.getOrder_was_cancel_invalid_show_tleng() != null) {
                DELAY_TIME_ORDER_CANCEL_CLOSE_WINDOW = CommonUtils.string2int(sysConfig.getOrder_was_cancel_invalid_show_tleng()) / 1000;
            }

            if (sysConfig.getOrder_play_after_show_tleng() != null) {
                // This field is static, so the value set here also carries over to later instances
                // of the activity.
                DELAY_TIME_ORDER_PLAY_COMP_CLOSE_WINDOW = CommonUtils.string2int(sysConfig.getOrder_play_after_show_tleng()) / 1000;
            }

        } catch (Exception e) {
        }
    }

    // 获取本地和服务器时间偏移量
    private void getLocalAndServiceTimeDiff() {

        // Shown only while the activity is not finishing. The dialog covers the screen until the
        // reply arrives and offers a force-close button.
        if (!GrabOrderActivity.this.isFinishing()) {
            proDialog1.show();
        }

        String url = API.GET_DELAY_URL;
        Map<String, String> params = NetUtils.buildParams();
        // Request start time, used to estimate the one-way network delay when the reply arrives.
        long reqTime = System.currentTimeMillis();
        OkHttpClientManager.getInstance().postAsynBackString(url, params, new MyDataCallBack<String>() {
            @Override
            public void onBefore(Request request) {
            }

            @Override
            public void requestSuccess(String response) {

                try {

                    // A missing or false success is turned into an exception so that the catch
                    // below handles it like a parse failure: a toast, then a forced close.
                    JSONObject jsonObj = new JSONObject(response);
                    if (!jsonObj.has("success")) {
                        throw new RuntimeException();
                    }
                    boolean success = jsonObj.getBoolean("success");
                    if (!success) {
                        throw new RuntimeException();
                    }
                    long service_t = jsonObj.getLong("data");
                    CommonUtils.printLogToConsole("service_t:" + service_t);

                    long local_t = System.currentTimeMillis();
                    CommonUtils.printLogToConsole("当前时间：" + local_t);

                    // 网络耗时取往返的一半，最多按1秒计
                    long net_consum_delay_t = (local_t - reqTime) / 2;
                    // Half the round trip stands in for the server-to-device travel time, capped
                    // at 1000 ms. Example: sent at 1000 and answered at 1600 gives a delay of 300.
                    if (net_consum_delay_t > 1000) {
                        net_consum_delay_t = 1000;
                    }
                    // Offset to add to the local clock to get server time. Continuing the example
                    // with a server value of 5000: (5000 + 300) - 1600 = 3700, so sevTime = 1600 +
                    // 3700 = 5300.
                    long local_service_diff = (service_t + net_consum_delay_t) - local_t;
                    CommonUtils.printLogToConsole("local_service_diff:" + local_service_diff);

                    long sevTime = local_t + local_service_diff;

                    if (proDialog1 != null) {
                        proDialog1.dismiss();
                    }

                    // Server-aligned current time in milliseconds. showOrderWindow compares it
                    // with the order's creation timestamp, so unlock and elapsed times do not
                    // depend on the device clock.
                    showOrderWindow(sevTime);

                } catch (Exception ee) {
                    ee.printStackTrace();

                    if (proDialog1 != null) {
                        proDialog1.dismiss();
                    }
                    Toast.makeText(ctx, R.string.GrabOrderActivity_dangqianwangluoxinhaocha, Toast.LENGTH_SHORT).show();
                    closeGrabMainWindow("获取服务器时间返回json解析异常", true);
                }
            }

            @Override
            public void onAfter() {
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                e.printStackTrace();
                if (proDialog1 != null) {
                    proDialog1.dismiss();
                }
                Toast.makeText(ctx, R.string.GrabOrderActivity_dangqianwangluoxinhaocha, Toast.LENGTH_SHORT).show();
                closeGrabMainWindow("获取服务器时间 请求出错", true);
            }
        });
    }

    /**
     * Copies the new state onto every entry with the same id in the shared three-minute order
     * list. It holds that list's lock while doing so, so other users of the list see the update as
     * a whole.
     */
    private void removeStateChangedOrder(Order order) {
        synchronized (CustomApp.ordersFor3Minutes) {
            // 同步3分钟订单列表中该订单的状态
            for (Order o : CustomApp.ordersFor3Minutes) {
                if (o.getId() == order.getId()) {
                    o.setState(order.getState());
                }
            }
        }
    }

    /**
     * 初始化播放器
     */
    private void initPlayers() {
        // One MediaPlayer is reused for every order. Completion, error and stopPlayer each reset
        // it to idle, which startPlay needs before it calls setDataSource.
        player = new MediaPlayer();

        setPlayerListener();

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // The map view is paused here, in onStop, not in onPause; a global dialog flag kept in
        // CustomApp is also cleared.
        super.onStop();

        if (mMapView != null) {
            mMapView.onPause();
        }
        CustomApp.IS_SHOWING_NO_GRAB_ORDER_DIALOG = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before anything is cancelled, so a player thread or delayed grab retry that wakes
        // during teardown sees it and stops.
        isExit = true;
        // 退出时候停止计时器
        if (delayTimeToCloseWindowTimer != null) {
            logger.info("执行 onDestroy() 取消[倒计时关闭窗口计时器]");
            startDelayTimeToCloseWindowIsStarting = false;
            delayTimeToCloseWindowTimer.cancel();
        }

        // Also cancels the dispatch-wait and elapsed-time timers and marks the dispatch wait as
        // ended.
        closeWaitGrabRstDialog();

        if (timer != null) {
            timer.cancel();
        }
        // 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        if (mMapView != null) {
            mMapView.onDestroy();
        }

        if (proDialog1 != null) {
            proDialog1.dismiss();
            proDialog1 = null;
        }
        if (orderStateChangedReceiver != null) {
            // unregisterReceiver throws if the receiver is not registered, so the call is wrapped
            // and the failure ignored.
            try {
                unregisterReceiver(orderStateChangedReceiver);
            } catch (Exception e) {

            }
        }
        // stopPlayer also sets the state to LEISURE. The player reference is then dropped, so
        // handlerOrderPlayComp and playAlertAudio, which test for null, do nothing afterwards.
        stopPlayer();
        player = null;

        CustomApp.grabActIsShowing = false;
    }


    /**
     * 关闭抢单页面
     */
    protected void closeGrabMainWindow(String resaon, boolean isForce) {

        // A forced close always finishes. A non-forced close, used by the back key, the close
        // button and the auto-close countdown, is refused with a toast while a grab request is in
        // flight. When the window does close, the shared order queue is emptied, and unless
        // isGrabSuccess is set the state returns to LEISURE and listening is re-enabled.
        logger.info("关闭抢单原因：" + resaon);
        logger.info("关闭抢单,是否强制：" + isForce);

        // For one fixed build id a broadcast is sent on every call, including calls where a
        // non-forced close is then refused.
        if ("u5c97".equals(CustomApp.CID)) {
            sendBroadcast(new Intent("com.ralsaria.bndz.activity.listen.5seconds_go_desktop"));
        }

        if (isForce) {

            if (!isGrabSuccess) {
                states = App.AppStates.LEISURE;
                CustomApp.isCanListenOrder = true;
            }
            logger.info("非强制关闭GrabOrderActivity时CustomApp.ordersQueue清空");
            CustomApp.ordersQueue.clear();

            finish();
        } else {
            if (states == App.AppStates.GRABING) {
                Toast.makeText(ctx, R.string.GrabOrderActivity_zhengzaiqiangdanzhong, Toast.LENGTH_SHORT).show();
            } else {

                if (!isGrabSuccess) {
                    states = App.AppStates.LEISURE;
                    CustomApp.isCanListenOrder = true;
                }
                logger.info("强制关闭GrabOrderActivity时CustomApp.ordersQueue清空");
                CustomApp.ordersQueue.clear();
                finish();
            }
        }

    }

    // 初始化界面
    private void initUI() {
        // Binds the views and routes every clickable control to onBtnClickListenerForGrabs, which
        // tells them apart by identity. It reads crtOrder, so onCreate must set crtOrder first.
        topDistanceInfoLayout = findViewById(R.id.act_grab_top_info_layout);
        distanceTv = findViewById(R.id.act_grab_top_info_distance);
        distanceUnitTv = findViewById(R.id.act_grab_top_info_unit);

        singleLineInfoTv = findViewById(R.id.act_grab_top_info_singleline);
        personPointsCountTv = findViewById(R.id.act_grab_order_person_points_count);

        createAndAppointTimeTv = findViewById(R.id.act_grab_order_create_time_tv);

        orderTypeLayout = findViewById(R.id.act_grab_order_type_layout);
        orderTypeTv = findViewById(R.id.act_grab_order_type_tv);
        orderNoTv = findViewById(R.id.act_grab_order_no_tv);
        startTv = findViewById(R.id.act_grab_order_start);
        endTv = findViewById(R.id.act_grab_order_end);
        speakerIvForNoMap = findViewById(R.id.act_grab_order_speaker_nomap);
        playPbarForNoMap = findViewById(R.id.act_listen_order_progress_nomap);
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        // The animated speaker progress image is loaded once through Glide with resource disk
        // caching. The playback methods then show or hide it.
        Glide.with(ctx)
                .load(R.mipmap.progress_speaker_gif)
                .apply(options)
                .into(playPbarForNoMap);

        mapInfoLayout = findViewById(R.id.act_grab_order_info_map_layout);

        startNTv = findViewById(R.id.act_grab_order_start_m);
        endNTv = findViewById(R.id.act_grab_order_end_m);
        speakerOnMapIv = findViewById(R.id.act_grab_order_speaker_onmap);
        grabedLocalTv = findViewById(R.id.act_grab_order_grabed_local);
        grabedCarNoTv = findViewById(R.id.act_grab_order_grabed_car_no);

        driverInfoWindow = findViewById(R.id.act_grab_order_driverinfo_window);
        informDriverBtn = findViewById(R.id.act_grab_order_jubao);
        callPhoneBtn = findViewById(R.id.act_grab_order_callphone);
        countDownBtn1RL = findViewById(R.id.act_grab_order_countdouwn_window);
        countDownBtn1 = findViewById(R.id.act_grab_order_daojishi1);
        countDownBtn2 = findViewById(R.id.act_grab_order_daojishi2);

        bottomOperationLayout = findViewById(R.id.act_grab_bottom_operation_layout);
        showMapBtn = findViewById(R.id.act_grab_order_show_map);

        delayTime2GgrabTv = findViewById(R.id.act_grab_delay2grab_tv);
        grabOrderBtn = findViewById(R.id.act_grab_btn);

        delayTime2CloseLayout = findViewById(R.id.act_grab_delay2close_layout);
        delayTime2CloseLayoutStateText = findViewById(R.id.act_grab_delay2close_order_statestr_tv);
        delayTime2CloseLayoutNumText = findViewById(R.id.act_grab_delay2close_tv);

        delayTimeLayout = findViewById(R.id.delay_layout_ll);
        delayTimeLayoutTextTv = findViewById(R.id.delay_layout_ll_tv);
        // With dispatch version "2", delayTimeLayout becomes the grab trigger for type 12 and for
        // any type outside 10 to 19, and gets the grabbing background. The test type / 10 != 1
        // gives 25 / 10 = 2 for type 25, so that type qualifies.
        if ("2".equals(sysConfig.getSys_vie_order_version())) {
            if (crtOrder.getType() == 12 || crtOrder.getType() / 10 != 1) {
                delayTimeLayout.setBackgroundResource(R.color.grab_btn_grabing_bk_color);
                delayTimeLayout.setOnClickListener(onBtnClickListenerForGrabs);
            }
        }
        // The listener is attached in every case. The click handler then chooses between grabbing
        // and the repeated-click check using the same version and type test.
        delayTimeLayout.setOnClickListener(onBtnClickListenerForGrabs);

        closeBtn = findViewById(R.id.act_grab_close_btn);


        speakerIvForNoMap.setOnClickListener(onBtnClickListenerForGrabs);
        speakerOnMapIv.setOnClickListener(onBtnClickListenerForGrabs);
        showMapBtn.setOnClickListener(onBtnClickListenerForGrabs);

        closeBtn.setOnClickListener(onBtnClickListenerForGrabs);
        grabOrderBtn.setOnClickListener(onBtnClickListenerForGrabs);
        delayTime2CloseLayout.setOnClickListener(onBtnClickListenerForGrabs);

        informDriverBtn.setOnClickListener(onBtnClickListenerForGrabs);
        callPhoneBtn.setOnClickListener(onBtnClickListenerForGrabs);

        // The report button is shown only when CustomApp.isShow_inform_btn is set.
        if (CustomApp.isShow_inform_btn) {
            informDriverBtn.setVisibility(View.VISIBLE);
        } else {
            informDriverBtn.setVisibility(View.GONE);
        }
    }

    // 初始化地图
    private void initMap() {
        // Uses the native map view when the build default or the saved preference selects the
        // Baidu map; otherwise the WebView shows a static map image built by webViewMap. mBaiduMap
        // stays null in the WebView case, and the marker helpers check for that.
        mMapView = (MapView) findViewById(R.id.grabed_map);
        webView = (WebView) findViewById(R.id.myWebView);
        if (TextUtils.equals(App.MAP, App.BAIDU_MAP) || TextUtils.equals(SPUtils.getString(App.UES_MAP), App.BAIDU_MAP)) {
            webView.setVisibility(View.GONE);
            mMapView.setVisibility(View.VISIBLE);
            mMapView.showZoomControls(false);
            mBaiduMap = mMapView.getMap();
            // Padding is applied once the map has loaded and insets the usable map area by 100,
            // 300, 100 and 100 pixels (left, top, right, bottom), so later camera moves and fitted
            // spans keep markers inside that area.
            mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {//设置地图视图内边界填充值
                    mBaiduMap.setViewPadding(100, 300, 100, 100);
                }
            });
        } else {
            mMapView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            // Wide viewport and overview mode scale the fixed-size static map image to the width
            // of the WebView.
            WebSettings webSettings = webView.getSettings();
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
        }
    }


    private void showWebMap() {
        // Chooses which start and end markers to send to webViewMap from hasStartLocation and
        // hasEndLocation. When neither exists, the end point is still sent.
        boolean hasStartLocation = hasStartLocation();
        boolean hasEndLocation = hasEndLocation();
        new ArrayList<OverlayOptions>();
        LatLng startLocation = new LatLng(crtOrder.getSrc_lat(), crtOrder.getSrc_lon());
        LatLng endLocation = new LatLng(crtOrder.getDst_lat(), crtOrder.getDst_lon());

        if (hasStartLocation && hasEndLocation) {
            webViewMap(startLocation, endLocation, null);
        } else if (hasStartLocation) {
            webViewMap(startLocation, null, null);
        } else {
            webViewMap(null, endLocation, null);
        }

        showWindowByTag(DISPLAY_TAG_MAP_INFO);
    }

    // 当该Activity实例已经在任务栈中存在的情况下，再次打开该Activity（没有关闭），会执行以下方法
    @Override
    protected void onNewIntent(Intent intent) {
        // The intent itself is not read. playNext takes the next order from CustomApp.ordersQueue.
        // In LEISURE or CLOSING that order plays at once, and playOrder cancels any running close
        // countdown; in other states it waits until the current flow calls playNext again.
        super.onNewIntent(intent);
        logger.info("onNewIntent()");
        Log.i("aabb1", "onNewIntent...");

        if (states == App.AppStates.LEISURE || states == App.AppStates.CLOSING) {
            CommonUtils.printLogToConsole("*************onNewIntent 空闲状态，直接播放下一个");
            logger.info("onNewIntent 空闲状态，直接播放下一个，订单队列应该只有一条，当前队列订单条数：" + CustomApp.ordersQueue.QueueLength());
            playNext(false, true, true);
        } else {
            logger.info("onNewIntent 不在空闲状态，不直接播放下一个");
        }
    }

    private void showMap() {
        // Native-map counterpart of showWebMap. With both ends, two markers are added and the
        // camera is fitted to them. With only a start, one start marker is centred. Otherwise one
        // marker with the driver icon is placed at the source coordinates.
        boolean hasStartLocation = hasStartLocation();
        boolean hasEndLocation = hasEndLocation();

        if (hasStartLocation && hasEndLocation) {
            List<OverlayOptions> overlayOptions = new ArrayList<OverlayOptions>();
            LatLng startLocation = new LatLng(crtOrder.getSrc_lat(), crtOrder.getSrc_lon());
            BitmapDescriptor startBD = BitmapDescriptorFactory.fromResource(MARKER_ICON_RES_ID_START);
            MarkerOptions ooStart = new MarkerOptions().position(startLocation).icon(startBD).draggable(false);

            LatLng endLocation = new LatLng(crtOrder.getDst_lat(), crtOrder.getDst_lon());
            BitmapDescriptor endBD = BitmapDescriptorFactory.fromResource(MARKER_ICON_RES_ID_END);
            MarkerOptions ooEnd = new MarkerOptions().position(endLocation).icon(endBD).draggable(false);
            overlayOptions.add(ooStart);
            overlayOptions.add(ooEnd);

            addMarker(overlayOptions);
        } else if (hasStartLocation) {
            addOnlyMarkerAndMoveToCenter(crtOrder.getSrc_lat(), crtOrder.getSrc_lon(), MARKER_ICON_RES_ID_START);
        } else {
            addOnlyMarkerAndMoveToCenter(crtOrder.getSrc_lat(), crtOrder.getSrc_lon(), MARKER_ICON_RES_ID_DRIVER);
        }

        showWindowByTag(DISPLAY_TAG_MAP_INFO);
    }


    private void playAgen() {
        // Replays the current order's audio. Both speaker buttons stay disabled until completion
        // or error re-enables them, so startPlay is not entered again while the player is busy.
        speakerOnMapIv.setEnabled(false);
        speakerIvForNoMap.setEnabled(false);

        speakerIvForNoMap.setVisibility(View.GONE);
        playPbarForNoMap.setVisibility(View.VISIBLE);

        startPlay();
    }

    private View.OnClickListener onBtnClickListenerForGrabs = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Controls are matched by identity against the fields bound in initUI.
            if (v == speakerIvForNoMap) {
                playAgen();
            } else if (v == speakerOnMapIv) {
                playAgen();
            } else if (v == showMapBtn) {
                // Phone orders, as judged by AppUtils.checkOrderIsPhoneOrder, get a toast and no
                // map.
                if (AppUtils.checkOrderIsPhoneOrder(crtOrder)) {
                    Toast.makeText(ctx, "电话订单，地图不可用", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.equals(App.MAP, App.BAIDU_MAP) || TextUtils.equals(SPUtils.getString(App.UES_MAP), App.BAIDU_MAP)) {
                    showMap();
                } else {
                    showWebMap();
                }
            } else if (v == closeBtn) {
                closeGrabMainWindow("返回听单 按钮", false);
            } else if (v == delayTimeLayout) {

                // Under dispatch version "2" for type 12 or types outside 10 to 19, this layout is
                // the grab control. It is greyed and disabled so a second tap cannot send another
                // request, and readyGrabOrder runs without the progress UI that the grab button
                // uses.
                if ("2".equals(sysConfig.getSys_vie_order_version())
                        && (crtOrder.getType() == 12 || crtOrder.getType() / 10 != 1)) {
                    delayTimeLayout.setBackgroundResource(R.color.grab_btn_grabed_bk_2_color);
                    delayTimeLayout.setEnabled(false);
                    readyGrabOrder(false);
                } else if (mHits != null) {
                    // 数组左移一位，最后一位记录本次点击时间
                    System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                    // Records this click. After the shift above, mHits holds the times of the last
                    // N clicks, oldest first.
                    mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                    // Trips when the oldest of the last N clicks falls inside the window. With
                    // "3000,3", clicks at 0, 1000 and 2000 ms leave mHits[0] = 0, and 0 > 2000 -
                    // 3000, so the third click trips it. A third click at 3500 does not, because 0
                    // > 500 is false.
                    if (mHits[0] > SystemClock.uptimeMillis() - clockTimes) {
                        // This dialog cannot be dismissed; its only button force-closes the
                        // window.
                        new AlertDialog.Builder(ctx)
                                .setTitle(R.string.GrabOrderActivity_caozuotishi)
                                .setMessage(R.string.GrabOrderActivity_xitongjiancedao)
                                .setPositiveButton(R.string.GrabOrderActivity_zhidaole, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        closeGrabMainWindow("作弊抢单", true);
                                    }
                                })
                                .setCancelable(false)
                                .show();
                        // Shows the suspicion state in place of the grab button, and setting
                        // orderStateIsChanged stops the unlock countdown on its next tick.
                        changeGrabBtnStates(GRAB_BUTTON_TEXT_CHEAT_ORDER, false);

                        orderStateIsChanged = true;

                        stopPlayer(); // 遇到作弊拦截之后，停止播放
                    }
                }

            } else if (v == grabOrderBtn) {
                // The regular grab button always takes the full path, with the grabbing text and
                // the progress dialog.
                readyGrabOrder(true);
            } else if (v == delayTime2CloseLayout) {
                CommonUtils.printLogToConsole("v == delayTime2CloseLayout");
            } else if (v == informDriverBtn) {
                // A report is sent only after the driver confirms with the positive button.
                new AlertDialog.Builder(GrabOrderActivity.this.ctx)
                        .setTitle(R.string.GrabOrderActivity_caozuotishis)
                        .setMessage("确认举报该司机吗？\n(匿名举报该司机乱接单)")
                        .setPositiveButton(R.string.GrabOrderActivity_jubao, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                informDriver();
                            }
                        }).setNegativeButton(R.string.GrabOrderActivity_quxiao, null).show();
            } else if (v == callPhoneBtn) {
                callPhone();
            }
        }
    };


    /**
     * Seconds left in the close countdown. The timer thread writes it, and the UI thread reads it
     * when updating the label.
     */
    private int delayTimeToCloseWindowTime = 0;
    /**
     * Guard that lets only one close countdown run while the order is still open; see
     * startDelayTimeToCloseWindow.
     */
    private boolean startDelayTimeToCloseWindowIsStarting = false;

    // 抢单次数
    private int grabTimes = 0;


    // 抢单
    protected void readyGrabOrder(boolean fromBtn) {
        // Location services must be on. Otherwise a dialog offers the settings screen and nothing
        // is sent.
        boolean gpsEnable = CommonUtils.checkGPS(ctx);

        if (!gpsEnable) {
            // 提示用户打开定位权限
            new AlertDialog.Builder(ctx).setMessage(R.string.GrabOrderActivity_ninweidakaidingweiquanxian)
                    .setPositiveButton(R.string.GrabOrderActivity_qianwangkaiqi, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CommonUtils.openGpsSetting(GrabOrderActivity.this.ctx);

                        }
                    })
                    .setNegativeButton(R.string.GrabOrderActivity_quxiaos, null)
                    .show();
            return;
        }

        // 在等待抢单状态下才允许抢单
        if (crtOrder.getState() != 0) {
            logger.info("抢单中断，因为订单状态发生变化，不在等待抢单状态，State：" + crtOrder.getState());
            return;
        }

        // Only the grab button changes the UI here; the delayTimeLayout path has already greyed
        // itself.
        if (fromBtn) {
            changeGrabBtnStates(GRAB_BUTTON_TEXT_GRABING_ORDER, false);
            orderStateIsChanged = true;
            showProgressDialog(getString(R.string.GrabOrderActivity_jiedanzhongs));
        }
        // Listening for new orders pauses while the grab is outstanding. Outcome handlers, the
        // final failed retry and closeGrabMainWindow turn it back on.
        CustomApp.isCanListenOrder = false;
        states = App.AppStates.GRABING;


        grabOrder(crtOrder.getId());

        // 倒计时已结束时，稍后检查是否需要再次抢单
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If no unlock countdown is running half a second after sending, a second check
                // 2.5 s later re-sends with count=2. It does so only when dispatch version is "2",
                // a grab was sent and the order is still open. If the countdown is still running,
                // timer() makes the re-grab decision when it ends.
                if (grabOrderTimeIsStoped) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if ("2".equals(sysConfig.getSys_vie_order_version())
                                    && crtOrder.isExecGrab()
                                    && crtOrder.getState() == 0) {
                                states = App.AppStates.GRABING;
                                crtOrder.setSecondGrab(true);
                                logger.info("订单[" + crtOrder.getRealNo() + "] 倒计时结束，在抢单状态，没有获取到抢单结果，重新执行抢单操作，自动延时2秒执行");
                                grabOrder(crtOrder.getId());
                            }
                        }
                    }, 2500);
                }
            }
        }, 500);
    }

    protected void callPhone() {
        // Calls the driver who took the order. Without the CALL_PHONE permission it returns
        // silently; no permission request is made here.
        String driverPhone = crtOrder.getDriver_phone();
        int hasPermissions = ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        if (hasPermissions != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + driverPhone));
        startActivity(intent);
    }

    // 举报司机
    protected void informDriver() {
        // Sends a report about the driver who took the order, with a fixed content text from
        // resources. The progress dialog opens in onBefore and is closed in both requestSuccess
        // and onAfter.
        String url = API.DRIVER_INFORM_URL;
        Map<String, String> params = NetUtils.buildParams();
        params.put("target_driver_id", crtOrder.getDriver_id() + "");
        params.put("order_id", crtOrder.getId() + "");
        params.put("content", getString(R.string.GrabOrderActivity_luanjiedan));

        OkHttpClientManager.getInstance().postAsynBackString(url, params, new MyDataCallBack<String>() {
            @Override
            public void onBefore(Request request) {
                showProgressDialog(getString(R.string.GrabOrderActivity_tijiaozhong));
            }

            @Override
            public void requestSuccess(String response) {
                CommonUtils.printLogToConsole(true, "举报司机：" + response);
                closeProgressDialog();
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    if (jsonObj.has("success")) {
                        boolean success = jsonObj.getBoolean("success");
                        if (success) {
                            Toast.makeText(ctx, R.string.GrabOrderActivity_tijiaochenggong, Toast.LENGTH_SHORT).show();
                        } else {
                            String message = jsonObj.getString("message");
                            // A session-timeout message is handed to checkLoginTimeout, and no
                            // toast is shown when that returns true.
                            if (checkLoginTimeout(message, "GrabActivity")) {
                                return;
                            }
                            Toast.makeText(ctx, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter() {
                closeProgressDialog();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                e.printStackTrace();
                Toast.makeText(ctx, getString(R.string.service_err), Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * 设置播放器监听
     */
    private void setPlayerListener() {
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // 播放完毕
                handlerOrderPlayComp();
            }
        });

        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                handlerOrderPlayError();
                // Returning false makes MediaPlayer also call the completion listener, so an error
                // runs handlerOrderPlayError and then handlerOrderPlayComp.
                return false;
            }
        });
    }


    /**
     * 订单音频播放完毕的处理
     */
    protected void handlerOrderPlayComp() {

        // Restores the speaker controls before the null check, so replay stays possible even after
        // the player has been released. reset then returns the player to idle for the next
        // setDataSource.
        speakerOnMapIv.setEnabled(true);
        speakerIvForNoMap.setEnabled(true);

        speakerIvForNoMap.setVisibility(View.VISIBLE);
        playPbarForNoMap.setVisibility(View.GONE);

        if (player == null) {
            return;
        }
        player.reset();

        handlerIsFirstPlayEnd();
    }

    /**
     * 处理第一次播放结束
     */
    protected void handlerIsFirstPlayEnd() {

        // Runs after every completed playback, including replays from the speaker buttons, so each
        // replay repeats this path; startDelayTimeToCloseWindow keeps a second countdown from
        // starting while the order is open.
        CommonUtils.printLogToConsole("新订单第一次播放完毕，等待接单");

        // WAITING keeps onNewIntent from playing a newly queued order immediately.
        states = App.AppStates.WAITING;


        // With a configured limit, only the unlock countdown refreshes the grab button. Without
        // one, playback end refreshes it either after GRAG_DELAY_TIME (3000 ms) or at once,
        // depending on CustomApp.ORDER_PLAY_OVER_AFTER_NEED_DELAY_CAN_GRAB.
        if (limitTimeLen <= 0) {
            // 根据配置决定延时多长时间刷新抢单按钮，为0则直接执行
            long delayTime = CustomApp.ORDER_PLAY_OVER_AFTER_NEED_DELAY_CAN_GRAB ? GRAG_DELAY_TIME : 0;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkOrderStatusToRefreshGrubBtn();
                }
            }, delayTime);
        }

        // Normally the close countdown starts with DELAY_TIME_ORDER_PLAY_COMP_CLOSE_WINDOW
        // seconds. With auto-play, the next queued order plays after the alert interval instead.
        if (!isAutoPlayNextOrder) {
            CommonUtils.printLogToConsole("handlerIsFirstPlayEnd -> startDelayTimeToCloseWindow:" + DELAY_TIME_ORDER_PLAY_COMP_CLOSE_WINDOW);
            startDelayTimeToCloseWindow(DELAY_TIME_ORDER_PLAY_COMP_CLOSE_WINDOW);
        } else {
            // 音频播放完毕，延迟播放下一个订单
            delayPlayNext();
        }

    }

    /**
     * 音频播放错误
     */
    protected void handlerOrderPlayError() {
        // Resets the player, restores the speaker controls and schedules the next queued order
        // after the alert interval. Because onError returns false, handlerOrderPlayComp follows
        // and also starts the close countdown.
        if (player != null) {
            player.reset();
        }

        speakerOnMapIv.setEnabled(true);
        speakerIvForNoMap.setEnabled(true);

        speakerIvForNoMap.setVisibility(View.VISIBLE);
        playPbarForNoMap.setVisibility(View.GONE);

        delayPlayNext();


        logger.info("\n\t 音频解析出错：" + crtOrder.getShortNo() + " - " + crtOrder.getAudio() + "\n");
        Toast.makeText(ctx, R.string.GrabOrderActivity_yinpinjiexichucuo, Toast.LENGTH_SHORT).show();
    }

    // 从订单队列取出下一个订单播放，没有订单则延时关闭页面
    private void playNext(boolean isFirst, boolean isAuto, boolean delayClose) {
        // Takes orders from CustomApp.ordersQueue until one passes checkOrderStateIsChanged, then
        // plays it; orders already taken, cancelled or voided are skipped by recursion. When the
        // queue is empty, the window enters CLOSING and either counts down 5 seconds or closes at
        // once when delayClose is false.
        logger.info("playNext() 播放下一个");
        // Nothing happens while audio is still playing.
        if (player != null && player.isPlaying()) {
            CommonUtils.printLogToConsole("player isPlaying 不播放下一个");
            logger.info("playNext() player isPlaying 不播放下一个");
            return;
        }
        states = App.AppStates.PLAYING;
        Order nextOrder = CustomApp.ordersQueue.deQueue();
        if (nextOrder != null) {
            logger.info("playNext() 从 ordersQueue队列 中，获取到了下一个订单：" + new Gson().toJson(nextOrder));
            // The recursive call passes delayClose false, so if every remaining order is stale the
            // window closes without the 5-second pause.
            if (checkOrderStateIsChanged(nextOrder, false)) {
                logger.info("playNext() 取出的这个订单状态已改变，继续播放下一个");
                playNext(false, true, false);
            } else {
                logger.info("playNext() 执行playOrder(),开始播放这个订单");
                playOrder(nextOrder);
            }
        } else {
            logger.info("playNext() 没有新订单播放，关闭页面");
            states = App.AppStates.LEISURE;
            CommonUtils.printLogToConsole("没有新订单播放");
            states = App.AppStates.CLOSING;
            CommonUtils.printLogToConsole("playNext isInvalidOrder -> startDelayTimeToCloseWindow:5");
            // startDelayTimeToCloseWindow(0) closes on its first tick, because the count is
            // decremented before the check: 0 becomes -1.
            startDelayTimeToCloseWindow(delayClose ? 5 : 0);
        }
    }

    // 播放订单
    private void playOrder(Order order) {
        // Cancels the previous order's unlock and close timers first, so a countdown left from the
        // old order cannot close or unlock the window for the new one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (delayTimeToCloseWindowTimer != null) {
            logger.info("执行 playOrder() 取消[倒计时关闭窗口计时器]");
            startDelayTimeToCloseWindowIsStarting = false;
            delayTimeToCloseWindowTimer.cancel();
            delayTimeToCloseWindowTimer = null;
        }
        CommonUtils.printLogToConsole("开始播放下一个");
        logger.info("playOrder() 当前播放订单：" + new Gson().toJson(order));
        // With isCurrent true, a changed order is handled here. A taken or cancelled order has its
        // outcome shown, and a voided one is skipped through playNext. crtOrder is not replaced in
        // any of these cases.
        if (checkOrderStateIsChanged(order, true)) {
            CommonUtils.printLogToConsole("订单状态改变，不播放");
            logger.info("playOrder() 订单状态改变，不播放");
            return;
        }
        // From here on, every handler, timer and request works on this order.
        crtOrder = order;
        playAlertAudio();
        logger.info("显示抢单页面的订单信息");
        showWindowByTag(DISPLAY_TAG_ORDER_INFO);
        // VIP drivers get an enabled grab button at once; showOrderWindow repeats this after the
        // server time arrives.
        if (AppUtils.isVip()) {
            changeGrabBtnStates(GRAB_BUTTON_TEXT_GRAB_ORDER, true);
        }
        // Audio starts 666 ms after the playAlertAudio call and the switch to the order panel.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startPlay();
            }
        }, 666);
    }

    // 订单是否已超过失效时间
    private boolean orderIsWellCan(Order order) {
        // Returns true when the order has expired, meaning its creation time plus the configured
        // invalid seconds is at or before now. Example: created at T with 180 configured, it
        // counts as expired from T + 180000 ms. An unreadable date or config yields false.
        Date createDate = AppUtils.string2DateTime(order.getCreate_timestamp());
        boolean isInvalid = false;
        if (createDate == null) {
            return false;
        }
        long createTime = createDate.getTime();
        long now = System.currentTimeMillis();
        try {
            if (createTime + CommonUtils.string2int(sysConfig.getOrder_invalid_second()) * 1000 - now <= 0) {
                isInvalid = true;
            }
        } catch (Exception e) {
        }
        return isInvalid;
    }

    // 倒计时 delayTime 秒后关闭接单界面
    private void startDelayTimeToCloseWindow(int delayTime) {
        // Counts down delayTime seconds, updates the label every second, then asks for a
        // non-forced close. While the order is still open (state not 1, 4 or 5), only the first
        // request counts. For a final outcome the request replaces any running countdown, so each
        // outcome handler gets its own length.
        logger.info("延时关闭接单界面 delayTime=" + delayTime);
        CommonUtils.printLogToConsole("延时关闭接单界面 delayTime=" + delayTime);
        if (crtOrder.getState() != 1 && crtOrder.getState() != 4 && crtOrder.getState() != 5) {
            if (startDelayTimeToCloseWindowIsStarting) {
                logger.info("已经开始 延时关闭接单界面 倒计时了，取消本次倒计时关闭");
                CommonUtils.printLogToConsole("已经开始 延时关闭接单界面 倒计时了，取消本次倒计时关闭");
                return;
            }
            startDelayTimeToCloseWindowIsStarting = true;
        }
        if (delayTimeToCloseWindowTimer != null) {
            logger.info("之前有一个  延时关闭接单界面 计时器正在运行，先关闭，取消本次[倒计时关闭窗口计时器]");
            CommonUtils.printLogToConsole("之前有一个  延时关闭接单界面 计时器正在运行，先关闭，取消本次[倒计时关闭窗口计时器]");
            delayTimeToCloseWindowTimer.cancel();
            delayTimeToCloseWindowTimer = null;
            delayTimeToCloseWindowTime = 0;
        }
        logger.info("开始启动  延时关闭接单界面 计时器");
        CommonUtils.printLogToConsole("开始启动  延时关闭接单界面 计时器");
        delayTimeToCloseWindowTimer = new Timer();
        delayTimeToCloseWindowTime = delayTime;
        // The first tick runs at once and later ticks every 1000 ms. The count drops before it is
        // shown, so with 5 the label reads 4, 3, 2, 1, 0 and the close comes about 4 seconds after
        // the call.
        delayTimeToCloseWindowTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                logger.info(delayTimeToCloseWindowTime + "秒后，自动关闭接单界面");
                CommonUtils.printLogToConsole(delayTimeToCloseWindowTime + "秒后，自动关闭接单界面");
                delayTimeToCloseWindowTime--;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logger.info("更新按钮显示文本：" + delayTimeToCloseWindowTime + "秒后自动关闭");
                        CommonUtils.printLogToConsole("更新按钮显示文本：" + delayTimeToCloseWindowTime + "秒后自动关闭");
                        delayTime2CloseLayoutNumText.setText(delayTimeToCloseWindowTime + getString(R.string.GrabOrderActivity_zidongguanbi));
                    }
                });
                if (delayTimeToCloseWindowTime <= 0) {
                    logger.info("倒计时结束，执行自动关闭接单界面,停止计时器");
                    CommonUtils.printLogToConsole("倒计时结束，执行自动关闭接单界面,停止计时器");
                    // This cancels only the task. The Timer object itself is cancelled by
                    // playOrder, by onDestroy or by the next countdown.
                    cancel();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            logger.info("N秒后没有订单，准备关闭接单界面");
                            CommonUtils.printLogToConsole("N秒后没有订单，关闭接单界面");
                            // A pending dispatch wait (code 1) keeps the window open. The close is
                            // dropped here and not retried.
                            if (!timerForWaitGrabIsEnd) {
                                logger.info("倒计时分配抢单没有结束。不关闭界面");
                                CommonUtils.printLogToConsole("倒计时分配抢单。不关闭界面");
                                return;
                            }
                            // Non-forced, so a grab request still in flight makes
                            // closeGrabMainWindow show a toast instead of finishing.
                            closeGrabMainWindow("N秒后没有订单，关闭接单界面", false);
                        }
                    });
                } else {
                    logger.info("自动关闭接单界面 计时器未结束，当前倒计时数：" + delayTimeToCloseWindowTime);
                }
            }
        }, 0, 1000);
    }

    // 播放之前检查订单状态是否已改变
    private boolean checkOrderStateIsChanged(Order order, boolean isCurrent) {
        // Looks the order up by id in CustomApp.orderStatuChangeds. States 1, 4 and 5 mark it as
        // changed and return true; with isCurrent the outcome is also shown or, for 5, the next
        // order is played. A null order also counts as changed.
        if (order == null) {
            return true;
        }
        logger.info("(checkOrderStateIsChanged)在播放之前，检查订单状态是否已改变，从 orderStatuChangeds 取出当前订单");
        Order changedOrder = CustomApp.orderStatuChangeds.get(order.getId());
        if (changedOrder != null) {
            logger.info("(checkOrderStateIsChanged)在 orderStatuChangeds 中找到了当前订单，说明订单状态已经改变了，orderStatuChangeds中，当前订单：" + new Gson().toJson(changedOrder));
        }
        if (changedOrder != null) {
            if (changedOrder.getState() == 1) {
                logger.info("(checkOrderStateIsChanged) State() = 1");
                if (isCurrent) {
                    logger.info("(checkOrderStateIsChanged) 提示订单被抢，显示被抢页面，这里应该把被抢信息添加到当前订单对象中");
                    crtOrderIsGrabed(changedOrder, false);
                }
                return true;
            }
            if (changedOrder.getState() == 4) {
                if (isCurrent) {
                    crtOrderIsCancel(changedOrder);
                }
                return true;
            }
            if (changedOrder.getState() == 5) {
                logger.info("\n  当前订单（" + order.getShortNo() + "）属于“作废”订单，自动跳过  \n");
                if (isCurrent) {
                    playNext(false, false, true);
                }
                return true;
            }
            // For any other recorded state, the entry is removed under the map's lock, the order
            // is dropped from the app's order list, and the method returns false, so the order is
            // played.
            synchronized (CustomApp.orderStatuChangeds) {
                CustomApp.orderStatuChangeds.remove(Integer.valueOf(changedOrder.getId()));
            }
            CustomApp.getInstance().deleteOrderForOrderList(changedOrder);
        } else {
            logger.info("(checkOrderStateIsChanged)在 orderStatuChangeds 中没有找到当前订单，说明订单状态没有改变");
        }
        return false;
    }

    // 开始播放当前订单音频
    private void startPlay() {
        // Sets PLAYING, locks the speaker controls and shows the progress animation, then loads
        // the audio URL on a worker thread.
        states = App.AppStates.PLAYING;
        speakerOnMapIv.setEnabled(false);
        speakerIvForNoMap.setEnabled(false);
        speakerIvForNoMap.setVisibility(View.GONE);
        playPbarForNoMap.setVisibility(View.VISIBLE);
        CommonUtils.printLogToConsole("开始播放");
        // Read before the thread starts, so the URL belongs to the order that is current at this
        // moment.
        final String audioUrl = crtOrder.getAudio();
        // prepare() blocks while the audio URL loads, so it runs off the main thread. Exceptions
        // here are handled like a player error followed by completion.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    player.setDataSource(audioUrl);
                    player.prepare();
                    player.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // After onDestroy the views and player are gone, so the failure is
                            // ignored.
                            if (isExit) {
                                return;
                            }
                            handlerOrderPlayError();
                            handlerOrderPlayComp();
                        }
                    });
                }
            }
        }).start();
    }

    // 按配置的间隔延时播放下一个
    private void delayPlayNext() {
        // Gap in milliseconds taken from the alert-interval config; it stays 3000 when the value
        // does not parse.
        int interval = 3000;
        try {
            interval = CommonUtils.string2int(sysConfig.getOrder_alert_interval());
        } catch (Exception e) {
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playNext(false, true, true);
            }
        }, interval);
    }

    /**
     * Plays app alert sound 1 for every order shown; isFirstOrder only records that the first
     * order has been seen. Once the player has been released, nothing happens.
     */
    protected void playAlertAudio() {
        if (player == null) {
            return;
        }
        if (isFirstOrder) {
            isFirstOrder = false;
            CustomApp.playAlertAudio(1);
        } else {
            CustomApp.playAlertAudio(1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the non-forced close, so it cannot leave during a grab. The key is
        // consumed either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeGrabMainWindow("点击了手机返回按钮", false);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Receives grab results posted as MessageBean events on the main thread and handles them the
     * same way as grabOrder's callback. garb_result_success carries the reply JSON,
     * garb_result_failure triggers the same 10-second retry, and garb_result_after closes the
     * progress dialog. Any exception in the success branch is swallowed.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageBean messageBean) {
        // 根据发送方的标识执行不同操作
        String msg = messageBean.getMessage();
        switch (msg) {
            case "garb_result_success": {
                JSONObject json = messageBean.getJsonObject();
                if (json.has("success")) {
                    try {
                        boolean success = json.getBoolean("success");
                        if (success) {

                            if (json.has("code")) {
                                String code = json.getString("code");
                                // Code 1 means the driver waits for server dispatch; see the
                                // matching branch in grabOrder for how each code is handled.
                                if (code.equals("1")) {
                                    // 等待系统分配订单
                                    logger.info("订单[" + crtOrder.getRealNo() + "] 等待系统分配订单");

                                    if (crtOrder.getType() / 10 != 1) {
                                        delayTimeLayoutTextTv.setText(getString(R.string.GrabOrderActivity_jiedanzhongs));
                                        delayTimeLayout.setBackgroundResource(R.color.grab_btn_grabing_v2_bk_color);
                                    }

                                    timerForWaitGrabIsEnd = false;

                                    if (crtOrder.isSecondGrab()) {
                                        logger.info("第二次抢单还是需要等待，直接关闭，订单[" + crtOrder.getRealNo() + "]");
                                        closeGrabMainWindow("第二次抢单还是需要等待", true);
                                    }
                                } else if (code.equals("2") || code.equals("3")) {
                                    // 订单已被抢
                                    states = App.AppStates.LEISURE;

                                    crtOrder.setState(1);
                                    removeStateChangedOrder(crtOrder);
                                    Order temp = null;
                                    try {
                                        logger.info("订单[" + crtOrder.getRealNo() + "] 抢单接口直接返回结果，表示订单已被抢:" + json.getString("data"));
                                        temp = new Gson().fromJson(json.getString("data"), Order.class);
                                    } catch (Exception e) {
                                        logger.info("订单[" + crtOrder.getRealNo() + "] 抢单接口直接返回结果，表示订单已被抢,但是返回的订单信息转Json报错:" + e.getMessage());
                                    }

                                    if (temp == null) {
                                        logger.info("订单[" + crtOrder.getRealNo() + "] 抢单接口直接返回结果，表示订单已被抢,但是返回的订单信息为null");
                                        crtOrderIsGrabed(crtOrder, false);
                                    } else {
                                        logger.info("订单[" + crtOrder.getRealNo() + "] 抢单接口直接返回结果，更新页面，订单已被抢");
                                        orderStateIsChanged = true;
                                        crtOrderIsGrabed(temp, true);
                                    }
                                } else if (code.equals("4")) {
                                    states = App.AppStates.LEISURE;
                                    logger.info("订单[" + crtOrder.getRealNo() + "] 抢单接口直接返回结果，表示订单已被取消，更新页面");
                                    crtOrder.setState(4);
                                    removeStateChangedOrder(crtOrder);
                                    crtOrderIsCancel(crtOrder);
                                } else if (code.equals("5")) {
                                    states = App.AppStates.LEISURE;
                                    logger.info("订单[" + crtOrder.getRealNo() + "] 抢单接口直接返回结果，表示订单已作废，更新页面");
                                    crtOrder.setState(5);
                                    removeStateChangedOrder(crtOrder);
                                    crtOrderIsCancelLation(crtOrder);
                                } else if (code.equals("99")) {
                                    states = App.AppStates.LEISURE;
                                    String message = json.getString("message");
                                    String action = json.getString("data");
                                    crtOrder.setState(5);

                                    if (action != null && !action.equals("null")) {
                                        crtOrderIsOtherAction(crtOrder, action);
                                    }

                                    Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();

                                    removeStateChangedOrder(crtOrder);

                                } else if (code.equals("null")) {
                                    oldGrab(json);
                                } else {
                                    logger.info("订单[" + crtOrder.getRealNo() + "] 抢单接口直接返回结果，返回了没有匹配的'code'：" + json.getString("code"));
                                }

                                // 订单状态已改变，通知主页面更新订单列表
                                if (crtOrder.getState() != 0) {
                                    // Any result other than open sends the updated order to the
                                    // main screen, as in grabOrder.
                                    Intent mainTabIntent = new Intent("com.ralsaria.bndz.activity.listen.3minutes_orders_remove");
                                    mainTabIntent.putExtra("new_order", crtOrder);
                                    mainTabIntent.putExtra("timing", "now");
                                    sendBroadcast(mainTabIntent);
                                }

                            } else {
                                logger.info("订单[" + crtOrder.getRealNo() + "] 抢单接口异常，未返回 'code'");
                            }
                        } else {
                            logger.info("订单[" + crtOrder.getRealNo() + "] 抢单接口返回success为false，按理来说，不应该返回false");
                            CommonUtils.printLogToConsole("订单[" + crtOrder.getRealNo() + "] 抢单接口返回success为false，按理来说，不应该返回false");
                            oldGrab(json);
                        }

                    } catch (Exception e) {
                    }
                }
                break;
            }
            case "garb_result_failure": {

                logger.info("订单[" + crtOrder.getRealNo() + "] 抢单接口报错时间:" + currentTimeMillis());
                logger.info("订单[" + crtOrder.getRealNo() + "] 请求抢单接口报错，请求次数grabTimes：" + grabTimes);
                CommonUtils.printLogToConsole("订单[" + crtOrder.getRealNo() + "] 请求抢单接口报错，请求次数grabTimes：" + grabTimes);
                // grabTimes counts every grab call in this activity, across orders. A failure
                // reported after the 11th call therefore ends the retries.
                if (grabTimes < 11) {
                    logger.info("订单[" + crtOrder.getRealNo() + "] 再次执行抢单接口");
                    CommonUtils.printLogToConsole("订单[" + crtOrder.getRealNo() + "] 再次执行抢单接口");

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The retry is dropped if an outcome arrived or the state left GRABING
                            // during the 10 seconds.
                            if (states == App.AppStates.GRABING && crtOrder.getState() == 0) {
                                logger.info("听单状态：" + String.valueOf(states));
                                CommonUtils.printLogToConsole("听单状态：" + String.valueOf(states));
                                grabOrder(crtOrder.getId());
                            }
                        }
                    }, 10000);
                } else {
                    logger.info("订单[" + crtOrder.getRealNo() + "] 请求抢单接口次数超过2次，更改听单状态");
                    CommonUtils.printLogToConsole("订单[" + crtOrder.getRealNo() + "] 请求抢单接口次数超过2次，更改听单状态");
                    Toast.makeText(ctx, getString(R.string.service_err), Toast.LENGTH_SHORT).show();
                    CustomApp.isCanListenOrder = true;
                    states = App.AppStates.LEISURE;

                    // After giving up, the grab button is re-enabled so the driver can try by
                    // hand.
                    changeGrabBtnStates(GRAB_BUTTON_TEXT_GRAB_ORDER, true);
                }
                break;
            }
            case "garb_result_after": {
                closeProgressDialog();
                break;
            }

        }


    }

    /**
     * 以前抢单的逻辑
     *
     * @param result
     * @throws JSONException
     */
    private void oldGrab(JSONObject result) throws JSONException {
        // Handles replies without a usable code by matching the message text: success, taken,
        // cancelled, voided, or anything else shown as a toast. It resets the state to LEISURE and
        // re-enables listening before branching, and a session timeout ends it through
        // checkLoginTimeout.
        states = App.AppStates.LEISURE;

        CustomApp.isCanListenOrder = true;

        String message = result.getString("message");

        if (checkLoginTimeout(message)) {
            return;
        }

        // Success goes straight to the order details screen. When CustomApp.IS_ORDER_CALL is set,
        // the passenger is called at once.
        if (message.equals("抢单成功")) {
            crtOrder.setState(1);

            closeWaitGrabRstDialog();

            logger.info("因服务器返回的抢单结果code=null，这里判断 “抢单成功”，认为是成功抢单，直接进入订单详情");
            logger.info("订单[" + crtOrder.getRealNo() + "] 显示抢单成功");
            grubOrderSuccess();

            if (CustomApp.IS_ORDER_CALL) {
                call(this, crtOrder.getPassenger_phone());
            }

        } else if (message.equals("订单已被抢")) {
            logger.info("oldGrab(订单已被抢) ");

            crtOrder.setState(1);
            Order temp = null;

            try {
                temp = new Gson().fromJson(result.getString("data"), Order.class);
                logger.info("oldGrab(订单已被抢) 解析gson的Order：" + new Gson().toJson(temp));
            } catch (Exception e) {
                logger.info("oldGrab(订单已被抢) gson解析失败，gson内容：" + new Gson().toJson(result));
            }

            // Grabber details come from the reply data, then from CustomApp.orderStatuChangeds. If
            // both fail, the current order itself is shown as taken without them.
            if (temp == null) {
                logger.info("oldGrab(订单已被抢) 因解析gson解析失败，尝试从 orderStatuChangeds 中查询是否存在当前订单状态改变的信息");
                Order temp1 = CustomApp.orderStatuChangeds.get(crtOrder.getId());
                if (temp1 == null) {
                    logger.info("oldGrab(订单已被抢) 在 orderStatuChangeds 中没有查询到当前订单状态改变的信息");
                    crtOrderIsGrabed(crtOrder, false);
                } else {
                    logger.info("oldGrab(订单已被抢) 在 orderStatuChangeds 中查询到了当前订单状态改变的信息：" + new Gson().toJson(temp1));
                    crtOrderIsGrabed(temp1, false);
                }
            } else {
                logger.info("oldGrab(订单已被抢) 服务器返回了订单被抢信息：" + new Gson().toJson(temp));
                crtOrderIsGrabed(temp, false);
            }

        } else if (message.equals("订单已取消")) {

            crtOrder.setState(4);
            crtOrderIsCancel(crtOrder);
        } else if (message.equals("订单已作废")) {
            crtOrder.setState(5);
            crtOrderIsCancelLation(crtOrder);
        } else {
            // For any other message the last call leaves the grab button shown and enabled,
            // whichever earlier text change was made, and the message is toasted.
            if (message.equals("您有未完成的订单")) {
                changeGrabBtnStates("不可抢", false);
            }
            if (message.equals("您接单的频率太快")) {
                changeGrabBtnStates(GRAB_BUTTON_TEXT_GRAB_ORDER, true);
            }
            changeGrabBtnStates(GRAB_BUTTON_TEXT_GRAB_ORDER, true);
            Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
        }
    }


    protected void grubOrderSuccess() {

        // Completes a successful grab. It sets the count-changed flag, decides whether listening
        // resumes, stops the audio, removes the order from the app list, opens
        // OrderDetailsActivity with the order and grabSuccess true, and finishes this window.
        CustomApp.grabOrderCountIsChanged = true;

        // For category 1, the config flag order_undone_and_new_disable decides whether listening
        // stays off while this order is open; an unreadable flag counts as false. Other categories
        // always resume listening.
        if (crtOrder.getCategory() == 1) {
            boolean isForbidListen = false;

            try {
                isForbidListen = CommonUtils.string2boolean(sysConfig.getOrder_undone_and_new_disable());
            } catch (Exception ee) {
            }

            if (isForbidListen) {
                CustomApp.isCanListenOrder = false;
                PrefUtils.saveLong("push_time", System.currentTimeMillis());
            } else {
                CustomApp.isCanListenOrder = true;
            }

            Toast.makeText(ctx, R.string.GrabOrderActivity_jiedanchenggong, Toast.LENGTH_SHORT).show();
            PrefUtils.saveLong("push_time", System.currentTimeMillis());
            PrefUtils.saveLong("grab_success_time", System.currentTimeMillis());
        } else {
            CustomApp.isCanListenOrder = true;
        }


        stopPlayer();

        if(CustomApp.GRAB_SUCCESS_AFTER_NEED_PLAY_AUDIO) {
            CustomApp.playAlertAudio(4); // 订单抢单成功后播放
        }

        CustomApp.getInstance().deleteOrderForOrderList(crtOrder);
        Intent intent = new Intent();
        intent.setClass(ctx, OrderDetailsActivity.class);
        // State 1 is set again just before the order is passed on. crtOrderIsGrabed calls this
        // method before it copies any state, so without this line the details screen could get the
        // order still marked open.
        crtOrder.setState(1);
        intent.putExtra("order", crtOrder);
        intent.putExtra("grabSuccess", true);
        startActivity(intent);
        finish();
    }

    /**
     * Variant that sets the unlock label text and, when updateBtnState is true, the grab button's
     * enabled flag, without touching visibility.
     */
    private void changeGrabBtnStates1(String text, boolean enable, boolean updateBtnState) {
        delayTime2GgrabTv.setText(text);
        if (updateBtnState) {
            grabOrderBtn.setEnabled(enable);
        }
    }

    private void changeGrabBtnStates(String text, boolean enable) {
        // Both controls are hidden first, then one or neither is shown according to the text. The
        // grab text shows the button. The grabbed, cancelled, voided and suspicion texts show the
        // close layout with their own resource message. The listening text shows neither. Any
        // other text goes into the close layout as is, for example the action string from a code
        // 99 reply.
        logger.info("改变接单按钮状态: text=" + text + ",enable=" + enable);

        // enable applies to the grab button even when it ends up hidden.
        grabOrderBtn.setEnabled(enable);

        grabOrderBtn.setVisibility(View.GONE);
        delayTime2CloseLayout.setVisibility(View.GONE);

        if (text.equals(GRAB_BUTTON_TEXT_GRAB_ORDER)) {
            grabOrderBtn.setVisibility(View.VISIBLE);

        } else if (text.equals(GRAB_BUTTON_TEXT_GRABED_ORDER)) {
            delayTime2CloseLayout.setVisibility(View.VISIBLE);
            delayTime2CloseLayoutStateText.setText(R.string.GrabOrderActivity_dingdanyibeiqiang);

        } else if (text.equals(GRAB_BUTTON_TEXT_CANCELL_ORDER)) {
            delayTime2CloseLayout.setVisibility(View.VISIBLE);
            delayTime2CloseLayoutStateText.setText(R.string.GrabOrderActivity_dingdanyiquxiao);

        } else if (text.equals(GRAB_BUTTON_TEXT_CANCELLATION_ORDER)) {
            delayTime2CloseLayout.setVisibility(View.VISIBLE);
            delayTime2CloseLayoutStateText.setText(R.string.GrabOrderActivity_dingadanyizuofei);

        } else if (text.equals(GRAB_BUTTON_TEXT_CHEAT_ORDER)) {
            delayTime2CloseLayout.setVisibility(View.VISIBLE);
            delayTime2CloseLayoutStateText.setText(R.string.GrabOrderActivity_zuobixianyi);

        } else if (!text.equals(getString(R.string.GrabOrderActivity_tingdanzhong))) {
            delayTime2CloseLayout.setVisibility(View.VISIBLE);
            delayTime2CloseLayoutStateText.setText(text);
        }
    }

    // 检查订单状态，从而刷新抢单按钮的text
    private void checkOrderStatusToRefreshGrubBtn() {
        // Maps the order state to the grab area: 0 enables grabbing, 1 and any unknown state show
        // taken, 4 shows cancelled and 5 shows voided.
        logger.info("订单[" + crtOrder.getRealNo() + "] 当前订单状态：" + crtOrder.getState());
        if (crtOrder.getState() == 0) {
            changeGrabBtnStates(GRAB_BUTTON_TEXT_GRAB_ORDER, true);
        } else if (crtOrder.getState() == 1) {
            changeGrabBtnStates(GRAB_BUTTON_TEXT_GRABED_ORDER, false);
        } else if (crtOrder.getState() == 4) {
            changeGrabBtnStates(GRAB_BUTTON_TEXT_CANCELL_ORDER, false);
        } else if (crtOrder.getState() == 5) {
            changeGrabBtnStates(GRAB_BUTTON_TEXT_CANCELLATION_ORDER, false);
        } else {
            changeGrabBtnStates(GRAB_BUTTON_TEXT_GRABED_ORDER, false);
        }
    }

    // 监听订单被抢、取消、作废的广播
    public class OrderStateChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Order recevOrder = null;
            // A missing or unreadable new_order extra ends handling after a log line. Each action
            // then acts only when the broadcast order's id equals the current order's id.
            try {
                recevOrder = (Order) intent.getSerializableExtra("new_order");
                logger.info("receiver: 订单[" + recevOrder.getRealNo() + "] 收到广播消息：" + new Gson().toJson(recevOrder));
            } catch (Exception exGson) {
                try {
                    logger.info("receiver: 解析order对象 为null" + intent.getSerializableExtra("new_order").toString());
                } catch (Exception exGson1) {
                    logger.info("receiver: 解析order对象 为null");
                }
                return;
            }

            // For a taken order, playback stops and crtOrderIsGrabed decides between success for
            // this driver and the taken display.
            if (intent.getAction().equals("com.ralsaria.bndz.action_order_is_grabed")) {

                CommonUtils.printLogToConsole("OrderStateChangedReceiver 推送收到了订单被抢信息：" + recevOrder.getId() + " - " + crtOrder.getShortNo() + "; order:" + new Gson().toJson(recevOrder));

                logger.info("receiver: 订单[" + recevOrder.getRealNo() + "] 收到广播消息：订单被抢:" + new Gson().toJson(recevOrder));

                if (crtOrder != null && crtOrder.getId() == recevOrder.getId()) {
                    logger.info("receiver: 订单[" + recevOrder.getRealNo() + "] 为当前订单");

                    logger.info("receiver: 当前订单：" + new Gson().toJson(crtOrder));
                    logger.info("receiver: 被抢订单：" + new Gson().toJson(recevOrder));
                    logger.info("receiver: 订单[" + recevOrder.getRealNo() + "] 改变订单状态，停止播放订单，显示被抢结果");

                    orderStateIsChanged = true;

                    stopPlayer();

                    crtOrderIsGrabed(recevOrder, true);
                } else {
                    logger.info("receiver: 订单[" + recevOrder.getRealNo() + "] 订单被抢，但是crtOrder为null，异常信息");

                }
            } else if (intent.getAction().equals("com.ralsaria.bndz.action_order_is_cancellation")) {
                // 被作废的单子
                if (recevOrder.getId() == 0) return;
                // Void notices with id 0, or with the order still in state 0, are ignored.
                if (recevOrder.getState() == 0)
                    return;

                logger.info("\n订单状态改变 - 作废 " + new Gson().toJson(recevOrder) + "\n******");

                CommonUtils.printLogToConsole("*****作废订单信息：" + recevOrder.getId() + " - " + crtOrder.getShortNo());

                if (crtOrder != null && crtOrder.getId() == recevOrder.getId()) {
                    orderStateIsChanged = true;

                    stopPlayer();

                    crtOrderIsCancelLation(recevOrder);
                }
            } else if (intent.getAction().equals("com.ralsaria.bndz.action_order_is_cancel")) {
                // 被取消的单子

                CommonUtils.printLogToConsole("*****取消订单信息：" + recevOrder.getId() + " - " + crtOrder.getShortNo());

                logger.info("\n订单状态改变 - 取消 " + new Gson().toJson(recevOrder) + "\n******");

                // A cancel for the current order stops playback and shows the cancelled state with
                // its countdown.
                if (crtOrder != null && crtOrder.getId() == recevOrder.getId()) {
                    orderStateIsChanged = true;

                    stopPlayer();

                    crtOrderIsCancel(recevOrder);


                }
            }
        }
    }

    public void crtOrderIsGrabed(Order newest_order, boolean isPushMethod) {

        // Handles every "taken" outcome, whether from a push, a grab reply or the queued-state
        // check. If the taker is this driver, the grab becomes a success. Otherwise the grabber's
        // details are copied into crtOrder, the taken screen and the grab location are shown, and
        // a close countdown starts.
        logger.info("receiver: 订单[" + newest_order.getRealNo() + "] 订单已被抢，关闭智能派单等待框");
        closeWaitGrabRstDialog();

        Driver driver = AppUtils.getDriverInfo();

        logger.info("检查当前被抢订单的签单司机id是否是当前司机，driver：" + new Gson().toJson(driver));


        // The driver id is compared with the saved driver from AppUtils.getDriverInfo; a match
        // means this driver holds the order.
        if (driver.getId() == newest_order.getDriver_id()) {

            logger.info("receiver: 订单[" + newest_order.getRealNo() + "] 是当前用户抢单，driverId=" + newest_order.getDriver_id());

            logger.info("receiver: 订单[" + newest_order.getRealNo() + "] 显示抢单成功");

            grubOrderSuccess();

            if (CustomApp.IS_ORDER_CALL) {
                call(this, crtOrder.getPassenger_phone());
            }

            return;
        }


        // For types 10 to 19, the count-down buttons show how long assignment took, from creation
        // to assignment. Example: 8460 ms gives 8.46, rounded half up to one decimal as 8.5s.
        if (newest_order.getType() / 10 == 1) {
            double capo = (newest_order.getAssign_unix_timestamp() - newest_order.getCreate_unix_timestamp()) * 0.001;
            capo = new BigDecimal(capo).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            countDownBtn1.setText(capo + "s");
            countDownBtn2.setText(capo + "s");
        }


        logger.info("receiver: 订单[" + newest_order.getRealNo() + "] 不是当前用户抢单，driverId=" + newest_order.getDriver_id());

        // The order is removed from the app's order list before the display is updated.
        CustomApp.getInstance().deleteOrderForOrderList(crtOrder);

        logger.info("receiver: 订单[" + newest_order.getRealNo() + "] 订单不是当前用户抢单，抢单司机driverId=" + newest_order.getDriver_id() + "，播放订单被抢提示音");
        CustomApp.playAlertAudio(8);

        logger.info("显示订单被抢窗口（推送的order）：" + new Gson().toJson(newest_order));
        // Only the grabber fields are copied. crtOrder keeps its route and audio, so the window
        // still shows the same order.
        crtOrder.setState(newest_order.getState());
        crtOrder.setDriver_id(newest_order.getDriver_id());
        crtOrder.setDriver_true_name(newest_order.getDriver_true_name());
        crtOrder.setDriver_phone(newest_order.getDriver_phone());
        crtOrder.setCar_license_no(newest_order.getCar_license_no());
        crtOrder.setVie_location_desc(newest_order.getVie_location_desc());
        crtOrder.setVie_location_x(newest_order.getVie_location_x());
        crtOrder.setVie_location_y(newest_order.getVie_location_y());
        logger.info("显示订单被抢窗口（更新后的当前order）：" + new Gson().toJson(crtOrder));

        changeGrabBtnStates(GRAB_BUTTON_TEXT_GRABED_ORDER, false);

        topDistanceInfoLayout.setVisibility(View.INVISIBLE);
        singleLineInfoTv.setVisibility(View.VISIBLE);

        // Falls back to a generic taken text when the grabber's name is empty.
        if (crtOrder.getDriver_true_name() != null && crtOrder.getDriver_true_name().length() >= 1) {
            singleLineInfoTv.setText(crtOrder.getDriver_true_name() + getString(R.string.GrabOrderActivity_yijiedan));
        } else {
            singleLineInfoTv.setText(R.string.GrabOrderActivity_dingdanyibeiqiangs);
        }

        grabedLocalTv.setText(getString(R.string.GrabOrderActivity_jiedanweizhi) + crtOrder.getVie_location_desc());
        grabedCarNoTv.setText(crtOrder.getCar_license_no());

        showWindowByTag(DISPLAY_TAG_DRIVER_INFO);

        // The grab location uses vie_location_x as latitude and vie_location_y as longitude, for
        // both the native marker and the web map.
        LatLng ll = new LatLng(crtOrder.getVie_location_x(), crtOrder.getVie_location_y());

        if (TextUtils.equals(App.MAP, App.BAIDU_MAP) || TextUtils.equals(SPUtils.getString(App.UES_MAP), App.BAIDU_MAP)) {
            webView.setVisibility(View.GONE);
            mMapView.setVisibility(View.VISIBLE);
            addOnlyMarkerAndMoveToCenter(crtOrder.getVie_location_x(), crtOrder.getVie_location_y(), MARKER_ICON_RES_ID_GRAB_DRIVER);
        } else {
            mMapView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webViewMap(null, null, ll);
        }

        speakerOnMapIv.setEnabled(true);

        logger.info("receiver: 订单[" + newest_order.getRealNo() + "] 订单被抢，延迟 " + DELAY_TIME_ORDER_GRABED_CLOSE_WINDOW + " 秒关闭抢单窗口");

        CommonUtils.printLogToConsole("订单被抢，延迟3秒播放下一个");

        CommonUtils.printLogToConsole("crtOrderIsGrabed -> startDelayTimeToCloseWindow:" + DELAY_TIME_ORDER_GRABED_CLOSE_WINDOW);

        // The state is final here, so this countdown replaces any countdown already running.
        startDelayTimeToCloseWindow(DELAY_TIME_ORDER_GRABED_CLOSE_WINDOW);

        // Listening is re-enabled at once, while the taken screen is still up.
        CustomApp.isCanListenOrder = true;

    }

    public void crtOrderIsCancel(Order newest_order) {

        // Cancel counterpart: closes any dispatch wait, plays alert 7, copies only the state,
        // shows the cancelled text and starts the cancel countdown.
        logger.info("receiver: 订单[" + newest_order.getRealNo() + "] 订单已被取消，关闭智能派单等待框");
        closeWaitGrabRstDialog();

        CustomApp.playAlertAudio(7);  // 播放被取消提示音

        crtOrder.setState(newest_order.getState());
        changeGrabBtnStates(GRAB_BUTTON_TEXT_CANCELL_ORDER, false);

        speakerOnMapIv.setEnabled(true);

        CommonUtils.printLogToConsole("订单被取消，延迟3秒播放下一个");

        CommonUtils.printLogToConsole("crtOrderIsCancel -> startDelayTimeToCloseWindow:" + DELAY_TIME_ORDER_CANCEL_CLOSE_WINDOW);

        logger.info("receiver: 订单[" + newest_order.getRealNo() + "] 订单已被取消，延迟 " + DELAY_TIME_ORDER_CANCEL_CLOSE_WINDOW + " 秒关闭抢单窗口");
        startDelayTimeToCloseWindow(DELAY_TIME_ORDER_CANCEL_CLOSE_WINDOW);

        CustomApp.isCanListenOrder = true;

    }

    public void crtOrderIsCancelLation(Order newest_order) {

        // Void counterpart: works like a cancel, but plays no alert sound and uses the void
        // countdown length.
        logger.info("receiver: 订单[" + newest_order.getRealNo() + "] 订单已作废，关闭智能派单等待框");
        closeWaitGrabRstDialog();

        logger.info("\n 显示订单作废窗口（推送的order）：" + new Gson().toJson(newest_order) + " \n");
        crtOrder.setState(newest_order.getState());

        logger.info("\n 显示订单作废窗口（更新后的当前order）：" + new Gson().toJson(crtOrder) + " \n");
        changeGrabBtnStates(GRAB_BUTTON_TEXT_CANCELLATION_ORDER, false);
        speakerOnMapIv.setEnabled(true);

        CommonUtils.printLogToConsole("订单作废，延迟3秒播放下一个");

        CommonUtils.printLogToConsole("crtOrderIsCancelLation -> startDelayTimeToCloseWindow:" + DELAY_TIME_ORDER_CANCEL_LATION_CLOSE_WINDOW);


        logger.info("receiver: 订单[" + newest_order.getRealNo() + "] 订单已作废，延迟 " + DELAY_TIME_ORDER_CANCEL_LATION_CLOSE_WINDOW + " 秒关闭抢单窗口");
        startDelayTimeToCloseWindow(DELAY_TIME_ORDER_CANCEL_LATION_CLOSE_WINDOW);

        CustomApp.isCanListenOrder = true;
    }

    public void crtOrderIsOtherAction(Order newest_order, String action) {

        // Shows a free action text from a code 99 reply. changeGrabBtnStates writes it into the
        // close layout because it matches none of the fixed texts. The caller passes crtOrder
        // itself, already set to state 5.
        logger.info("crtOrderIsOtherAction()");
        closeWaitGrabRstDialog();


        logger.info("\n 显示订单作废窗口（推送的order）：" + new Gson().toJson(newest_order) + " \n");
        crtOrder.setState(newest_order.getState());

        logger.info("\n 显示订单作废窗口（更新后的当前order）：" + new Gson().toJson(crtOrder) + " \n");
        changeGrabBtnStates(action, false);
        speakerOnMapIv.setEnabled(true);

        CommonUtils.printLogToConsole("订单作废，延迟3秒播放下一个");

        CommonUtils.printLogToConsole("crtOrderIsCancelLation -> startDelayTimeToCloseWindow:" + DELAY_TIME_ORDER_CANCEL_LATION_CLOSE_WINDOW);


        logger.info("receiver: 订单[" + newest_order.getRealNo() + "] 订单已作废，延迟 " + DELAY_TIME_ORDER_CANCEL_LATION_CLOSE_WINDOW + " 秒关闭抢单窗口");
        startDelayTimeToCloseWindow(DELAY_TIME_ORDER_CANCEL_LATION_CLOSE_WINDOW);

        CustomApp.isCanListenOrder = true;
    }

    /**
     * 订单状态改变后，延时播放下一个
     */
    private void orderStatusChangedDelayNext() {
        // Plays the next queued order after ORDER_STATUS_CHANGED_DELAY_NEXT_TIME (5000 ms).
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playNext(false, true, true);
            }
        }, ORDER_STATUS_CHANGED_DELAY_NEXT_TIME);
    }

    /**
     * True when no unlock countdown is running. readyGrabOrder reads it to decide whether it
     * schedules the re-grab itself.
     */
    private boolean grabOrderTimeIsStoped = true;
    /**
     * Seconds left in the unlock countdown, shared between the timer thread and the label update.
     */
    private double time;

    /**
     * 倒计时，时长useTime秒
     *
     * @param useTime 需要使用的时间
     */
    private void timer(double useTime) {
        // Counts useTime seconds down in steps of 0.1 every 100 ms on a Timer thread, updates the
        // unlock label, and stops early when orderStateIsChanged is set.
        logger.info("订单[" + crtOrder.getRealNo() + "] 启动按钮数字解封倒计时 " + useTime + " 秒");

        timer = new Timer();
        time = useTime;

        grabOrderTimeIsStoped = false;

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (orderStateIsChanged) {
                    logger.info("订单[" + crtOrder.getRealNo() + "] 订单状态发生变化，停止倒计时");

                    timer.cancel();
                    return;
                }

                time = time - 0.1;

                BigDecimal b = new BigDecimal(time);


                // Rounding to one decimal after each step keeps floating-point error from building
                // up. 6.0 - 0.1 yields a double just off 5.9, which rounds back to 5.9, so after
                // 60 ticks the value reaches exactly 0.
                time = b.setScale(1, BigDecimal.ROUND_HALF_DOWN).doubleValue();

                // The label updates only for values that TimerUtils.isIntegerValue accepts,
                // formatted by TimerUtils.deleteTwo.
                if (TimerUtils.isIntegerValue(time)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (time >= 0) {
                                logger.info("订单[" + crtOrder.getRealNo() + "] 倒计时中：" + time);
                                String timeStr = TimerUtils.deleteTwo(time);
                                delayTime2GgrabTv.setText("" + timeStr);
                            }
                        }
                    });
                }
                // At zero the countdown marks itself stopped and cancels its Timer. The grab
                // button itself is unlocked separately by delayTimeToChangeGrabBtn.
                if (time <= 0) {
                    logger.info("订单[" + crtOrder.getRealNo() + "] 倒计时正常结束");
                    grabOrderTimeIsStoped = true;
                    timer.cancel();
                    // If a grab was already sent, the timer thread waits 3 s for a result. If the
                    // order is still open, it then re-sends with count=2 half a second later on
                    // the UI thread. isExit is checked after the sleep and again before sending.
                    if (crtOrder.isExecGrab()) {
                        logger.info("订单[" + crtOrder.getRealNo() + "] 倒计时结束，先睡3秒后，再决定是否自动重新抢单");
                        try {
                            Thread.sleep(3000);
                            if (isExit) {
                                return;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (crtOrder.getState() == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isExit) {
                                                return;
                                            }
                                            states = App.AppStates.GRABING;
                                            crtOrder.setSecondGrab(true);
                                            logger.info("订单[" + crtOrder.getRealNo() + "] 倒计时结束，在抢单状态，没有获取到抢单结果，重新执行抢单操作(延时2秒后自动重新抢单)");
                                            grabOrder(crtOrder.getId());
                                        }
                                    }, 500);
                                }
                            });
                        }
                    }
                }
            }

        }, 100, 100);
    }

    /**
     * Timer for the dispatch-wait dialog; closeWaitGrabRstDialog cancels it.
     */
    Timer timerForWaitGrab = null;
    private int time1 = 0;

    // 智能派单等待计时
    private void timerForWaitGrabOrder(final int orderId, final TextView tv, int delayTime) {
        // Counts delayTime down once every 995 ms, first tick at once, and shows the count in tv.
        // It stops as soon as timerForWaitGrabIsEnd is set. If it reaches zero first, the dialog
        // closes and a new grab is sent for orderId.
        timerForWaitGrab = new Timer();
        time1 = delayTime;
        timerForWaitGrab.schedule(new TimerTask() {
            @Override
            public void run() {

                if (timerForWaitGrabIsEnd) {
                    logger.info("订单[" + crtOrder.getRealNo() + "] 智能派单等待框结束等待，强制关闭");
                    closeWaitGrabRstDialog();
                    return;
                }

                time1--;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (time1 >= 0) {
                            tv.setText("智能派单中...(" + time1 + ")");
                        }
                    }
                });

                // time1 drops before this check, so delayTime 3 shows 2, 1, 0 and re-grabs on the
                // third tick, about 2 seconds in.
                if (time1 <= 0) {
                    logger.info("订单[" + crtOrder.getRealNo() + "] 智能派单等待框正常关闭");
                    closeWaitGrabRstDialog();

                    logger.info("订单[" + crtOrder.getRealNo() + "] 智能派单倒计时结束未得到抢单结果，重新执行抢单");
                    grabOrder(orderId);
                }
            }

        }, 0, 995);
    }

    /**
     * Timer for the phone-order elapsed-time display; each call restarts it, and
     * closeWaitGrabRstDialog cancels it.
     */
    Timer timerForCountDown = null;
    private long time2 = 0;

    // 电话订单从创建开始的计时显示
    private void timerForCountDown(final long delayTime, final Order order) {
        // Any previous elapsed timer is cancelled, so only one timer writes the count-down
        // buttons.
        if (timerForCountDown != null) {
            timerForCountDown.cancel();
        }
        timerForCountDown = new Timer();

        int mm = 100;

        // delayTime is milliseconds since creation. Integer division by 100 keeps whole tenths, so
        // 12345 ms becomes 123 * 0.1, about 12.3 seconds.
        double tempD = delayTime / mm * 0.1;

        final double[] minuteIs0 = {tempD};

        timerForCountDown.schedule(new TimerTask() {
            @Override
            public void run() {

                if (orderStateIsChanged) {
                    logger.info("订单[" + crtOrder.getRealNo() + "] 订单状态发生变化，停止倒计时");
                    timerForCountDown.cancel();
                    return;
                }

                // Adds one tenth per 100 ms tick, so the value follows server-aligned elapsed
                // time. The raw value is also stored on crtOrder as state1countdown for the taken
                // display.
                minuteIs0[0] += 0.1;

                BigDecimal b = new BigDecimal(minuteIs0[0]);
                // Two roundings: one decimal decides when a whole second is reached, zero decimals
                // fill buttons that are still empty.
                final double minuteIs1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                final double minuteIs2 = b.setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
                logger.info("订单[" + crtOrder.getRealNo() + "] 显示时间：" + minuteIs0[0]);

                CommonUtils.printLogToConsole("订单[" + crtOrder.getRealNo() + "] 显示时间：" + minuteIs0[0]);
                crtOrder.setState1countdown(minuteIs0[0]);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String timeStr1 = TimerUtils.deleteTwo(minuteIs2);
                        // Empty buttons are filled once right away, so a time is visible before
                        // the first whole second comes round.
                        if (TextUtils.isEmpty(countDownBtn1.getText())) {
                            countDownBtn1.setText(timeStr1 + "s");
                        }
                        if (TextUtils.isEmpty(countDownBtn2.getText())) {
                            countDownBtn2.setText(timeStr1 + "s");
                        }

                    }
                });

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After that first fill, the buttons update only on whole seconds and only
                        // while the passed order is not taken, so a taken order keeps the last
                        // time shown.
                        boolean isOk = TimerUtils.isIntegerValue(minuteIs1);
                        boolean isStateChanged = order.getState() == 1; // 订单已被抢时不更新显示
                        if (isOk && !isStateChanged) {
                            String timeStr = TimerUtils.deleteTwo(minuteIs1);
                            countDownBtn1.setText(timeStr + "s");
                            countDownBtn2.setText(timeStr + "s");
                        }
                    }
                });


            }

        }, 100, 100);
    }


    // 关闭智能派单的等待框
    private void closeWaitGrabRstDialog() {

        // Ends all waiting. It cancels the dispatch and elapsed timers, marks the dispatch wait as
        // ended so the close countdown can finish, and dismisses the wait dialog if it is showing.
        // Dismiss failures are only logged.
        if (timerForWaitGrab != null) {
            timerForWaitGrab.cancel();
        }

        if (timerForCountDown != null) {
            timerForCountDown.cancel();
        }

        timerForWaitGrabIsEnd = true;
        try {
            if (waitGrabRstDialog != null && waitGrabRstDialog.isShowing()) {
                logger.info("订单[" + crtOrder.getRealNo() + "] 智能派单等待框关闭");
                waitGrabRstDialog.dismiss();
            }
        } catch (Exception e) {
            logger.info("订单[" + crtOrder.getRealNo() + "] 智能派单等待框关闭报错：" + e.getMessage());
        }
    }

    private void showWindowByTag(int tag) {
        // The order-info tag hides the driver and map panels and starts the server-time request,
        // so the order details appear only after that reply.
        if (tag == DISPLAY_TAG_ORDER_INFO) {
            logger.info("showWindowByTag(DISPLAY_TAG_ORDER_INFO)");

            driverInfoWindow.setVisibility(View.GONE);
            mapInfoLayout.setVisibility(View.GONE);

            // 获取服务器的时间，然后显示订单信息
            getLocalAndServiceTimeDiff();

        } else if (tag == DISPLAY_TAG_DRIVER_INFO) {

            // 订单号为“--”时直接关闭页面
            if (orderNoTv.getText().equals("--")) {
                // showOrderWindow writes the short order number into this text. A value of "--"
                // leads to a forced close.
                logger.info("当前被抢订单页面出现了“--”，直接关闭抢单页面，当前订单：" + new Gson().toJson(crtOrder));
                closeGrabMainWindow("抢订单页面出现了“--”", true);
            }

            logger.info("showWindowByTag(DISPLAY_TAG_DRIVER_INFO)");
            findViewById(R.id.act_grab_order_additional_fee_layout).setVisibility(View.GONE);
            countDownBtn1RL.setVisibility(View.GONE);

            driverInfoWindow.setVisibility(View.VISIBLE);
            mapInfoLayout.setVisibility(View.VISIBLE);


            // The call button, the grab location and the plate number are each shown according to
            // their own CustomApp flag.
            callPhoneBtn.setVisibility(CustomApp.GRAB_SUCCESS_ACT_CAN_CALL_PHONE ? View.VISIBLE : View.GONE);
            grabedLocalTv.setVisibility(CustomApp.GRAB_SUCCESS_ACT_SHOW_LOCAL_INFO ? View.VISIBLE : View.GONE);
            grabedCarNoTv.setVisibility(CustomApp.GRAB_SUCCESS_ACT_SHOW_CAR_NO ? View.VISIBLE : View.GONE);

        } else if (tag == DISPLAY_TAG_MAP_INFO) {
            logger.info("showWindowByTag(DISPLAY_TAG_MAP_INFO)");

            mapInfoLayout.setVisibility(View.VISIBLE);

            driverInfoWindow.setVisibility(View.GONE);
            countDownBtn1RL.setVisibility(View.GONE);

        } else {
            logger.info("showWindowByTag(发生了问题，未知的tag[" + tag + "])");
        }
    }

    private void showOrderWindow(long sevTime) {

        // Fills the order panel after the server-time reply, then sets up the grab control. VIP
        // drivers can grab at once; otherwise the dispatch version and the order type choose
        // between the phone-order and other-order unlock countdowns. Several early returns skip
        // the grab-control setup and leave it as it was.
        logger.info("showOrderWindow(" + sevTime + ")");
        logger.info("showOrderWindow(" + sevTime + ") crtOrder:" + new Gson().toJson(crtOrder));

        // 地名
        if (hasStartLocation()) {
            // Start and end texts fall back to a dash placeholder when hasStartLocation or
            // hasEndLocation reports no coordinates.
            startTv.setText(crtOrder.getSrc_desc());
            startNTv.setText(crtOrder.getSrc_desc());
            logger.info("订单[" + crtOrder.getRealNo() + "]有起始地信息");
        } else {
            startTv.setText("  - -");
            startNTv.setText("  - -");
            logger.info("订单[" + crtOrder.getRealNo() + "]没有起始地信息");
        }
        // 地名
        if (hasEndLocation()) {
            endTv.setText(crtOrder.getDst_desc());
            endNTv.setText(crtOrder.getDst_desc());
            logger.info("订单[" + crtOrder.getRealNo() + "]有目的地信息");
        } else {
            endTv.setText("  - -");
            endNTv.setText("  - -");
            logger.info("订单[" + crtOrder.getRealNo() + "]没有目的地信息");
        }


        // 订单距离
        String distanceStr = crtOrder.getDistanceStr();


        // 订单编号
        orderNoTv.setText(crtOrder.getShortNo());

        // 订单等级
        int points = 0;
        try {
            points = crtOrder.getPassenger_points();
        } catch (Exception e) {
        }

        // Passenger points default to 0 when reading them throws.
        personPointsCountTv.setText("" + points);

        showAdditionalFee(crtOrder);


        // An empty distance string is treated as a real-time phone order: single-line title,
        // phone-order start text, and no distance or map panel.
        if (distanceStr == null || distanceStr.equals("")) {
            logger.info("订单[" + crtOrder.getRealNo() + "]为实时电话订单");
            // 实时订单
            singleLineInfoTv.setVisibility(View.VISIBLE);
            // The title shows either a fixed app-name text or the phone-call resource, depending
            // on CustomApp.LISTEN_ACT_GRAB_PHONE_ORDER_TITLE_SHOW_APP_NAME.
            if (CustomApp.LISTEN_ACT_GRAB_PHONE_ORDER_TITLE_SHOW_APP_NAME) {
                singleLineInfoTv.setText("示例约车");
            } else {
                singleLineInfoTv.setText(R.string.GrabOrderActivity_dianzhao);
            }
            startTv.setText(R.string.GrabOrderActivity_dianhuadingdan);
            startNTv.setText(R.string.GrabOrderActivity_dianhuadingdan);

            topDistanceInfoLayout.setVisibility(View.INVISIBLE);
            mapInfoLayout.setVisibility(View.GONE);

            // 时间
            String createTimeStr = CommonUtils.dateTime2OrderTimeStr(crtOrder.getCreate_timestamp(), true);
            createAndAppointTimeTv.setText(createTimeStr);
            // 行程类型
            orderTypeTv.setText(R.string.GrabOrderActivity_shishidingdan);
            // 行程类型背景色
            orderTypeLayout.setBackgroundResource(R.color.order_type_layout_bg_def);

        } else {
            // For one fixed build id, the map opens automatically through the map button. For a
            // phone order, that build stops here with a toast, before the grab control is set up.
            if ("u14161".equals(CustomApp.CID)) {
                if (AppUtils.checkOrderIsPhoneOrder(crtOrder)) {
                    Toast.makeText(ctx, "电话订单，地图不可用", Toast.LENGTH_SHORT).show();
                    return;
                }
                showMapBtn.callOnClick();
            }

            topDistanceInfoLayout.setVisibility(View.VISIBLE);
            singleLineInfoTv.setVisibility(View.GONE);

            // 距离
            String danwei = getString(R.string.GrabOrderActivity_mi);
            String disNum = "0";
            // The distance text is split into number and unit by looking for the metre resource
            // text, then the kilometre one. If neither appears, the display is 0 with the metre
            // unit.
            if (distanceStr.contains(getString(R.string.GrabOrderActivity_mi))) {
                danwei = getString(R.string.GrabOrderActivity_mi);
                disNum = distanceStr.replace(getString(R.string.GrabOrderActivity_mi), "");
            } else if (distanceStr.contains(getString(R.string.GrabOrderActivity_gongli))) {
                danwei = getString(R.string.GrabOrderActivity_gongli);
                disNum = distanceStr.replace(getString(R.string.GrabOrderActivity_gongli), "");
            }
            distanceTv.setText(disNum);
            distanceUnitTv.setText(danwei);


            // Appointment orders show the appointment time. Others show the creation time, and the
            // goods category 5 gets its own label and colour.
            if (crtOrder.getAppointment_time() != null) {
                logger.info("订单[" + crtOrder.getRealNo() + "]为预约订单");
                String appointmentTimeStr = CommonUtils.dateTime2OrderTimeStr(crtOrder.getAppointment_time(), false);
                createAndAppointTimeTv.setText(appointmentTimeStr);

                // 行程类型
                orderTypeTv.setText(R.string.GrabOrderActivity_yuyuedingdan);
                // 行程类型背景色
                orderTypeLayout.setBackgroundResource(R.color.order_type_layout_bg_appoint);


            } else {
                // 捎物订单
                if (crtOrder.getCategory() == 5) {
                    logger.info("订单[" + crtOrder.getRealNo() + "]为捎物订单");

                    // 时间
                    String createTimeStr = CommonUtils.dateTime2OrderTimeStr(crtOrder.getCreate_timestamp(), true);
                    createAndAppointTimeTv.setText(createTimeStr);

                    // 行程类型
                    orderTypeTv.setText(R.string.GrabOrderActivity_shaowudingdan);
                    // 行程类型背景色
                    orderTypeLayout.setBackgroundResource(R.color.order_type_layout_bg_goods);
                } else {
                    logger.info("订单[" + crtOrder.getRealNo() + "]为实时订单");

                    // 时间
                    String createTimeStr = CommonUtils.dateTime2OrderTimeStr(crtOrder.getCreate_timestamp(), true);
                    createAndAppointTimeTv.setText(createTimeStr);

                    // 行程类型
                    orderTypeTv.setText(R.string.GrabOrderActivity_shishidingdan);
                    // 行程类型背景色
                    orderTypeLayout.setBackgroundResource(R.color.order_type_layout_bg_def);
                }
            }
        }


        // 服务器传来的行程类型
        String category = AppUtils.getCategory(crtOrder.getCategory());
        // 如果是捎物订单，需要特殊处理
        if (crtOrder.getCategory() == 5) {
            orderTypeTv.setText(category);
        } else {
            // The category label from AppUtils.getCategory replaces the type text. Appointment
            // orders of categories 1 to 4, 6 and 7 get the appointment prefix, added once.
            // Appointment orders of other categories keep the text set above.
            if ("".equals(crtOrder.getAppointment_time()) || crtOrder.getAppointment_time() == null) {
                orderTypeTv.setText(category);
            } else {
                // 预约单在类型前加上“预约”
                if (Arrays.asList(new Integer[]{1, 2, 3, 4, 6, 7}).contains(crtOrder.getCategory())) {
                    if (!category.contains(getString(R.string.GrabOrderActivity_yuyue))) {
                        category = getString(R.string.GrabOrderActivity_yuyue) + category;
                    }
                    orderTypeTv.setText(category);
                }
            }
        }

        // 按系统配置的行程类型颜色设置背景色
        String sys_category_color_set = sysConfig.getSys_category_color_set();
        // The colour config is a list of comma-separated "category:hex" items, and the hex is read
        // from index 2, so each prefix must be one digit and a colon. Example: "1:FF8800,5:00AA00"
        // gives category 5 the colour 00AA00. A value without a comma is ignored.
        if (sys_category_color_set.contains(",")) {
            for (String colorItem : sys_category_color_set.split(",")) {
                if (colorItem.contains(crtOrder.getCategory() + ":")) {
                    Integer[] rgb = CommonUtils.hex2RGB(colorItem.substring(2));
                    orderTypeLayout.setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
                    break;
                }
            }
        }


        // Type 11 orders may show a time counter: while the order is open it counts elapsed
        // server-aligned time since creation; once taken, the saved state1countdown is shown.
        if (crtOrder.getType() == 11) {
            logger.info("订单[" + crtOrder.getRealNo() + "] 是电话订单");

            if (CustomApp.COUNT_DOWN_IS_SHOW) {
                if (crtOrder.getState() == 0) {
                    countDownBtn1RL.setVisibility(View.VISIBLE);
                    countDownBtn2.setVisibility(View.VISIBLE);
                    logger.info("订单[" + crtOrder.getRealNo() + "] 是电话订单，显示倒计时");
                    Date createDate = AppUtils.string2DateTime(crtOrder.getCreate_timestamp());
                    if (createDate == null) {
                        logger.info("订单[" + crtOrder.getRealNo() + "]创建时间：null");
                        CommonUtils.printLogToConsole("订单[" + crtOrder.getRealNo() + "]创建时间：null");
                        // An unreadable creation date returns here, so the grab control below is
                        // not set up for this order.
                        return;
                    }
                    long createTime = createDate.getTime();
                    logger.info("订单[" + crtOrder.getRealNo() + "]创建时间：" + createTime);
                    CommonUtils.printLogToConsole("订单[" + crtOrder.getRealNo() + "]创建时间：" + createTime);
                    logger.info("订单[" + crtOrder.getRealNo() + "]服务器时间：" + sevTime);
                    CommonUtils.printLogToConsole("订单[" + crtOrder.getRealNo() + "]服务器时间：" + sevTime);


                    // Milliseconds the order has existed by server time; the subtraction treats
                    // create_unix_timestamp as milliseconds, like sevTime.
                    timerForCountDown(sevTime - crtOrder.getCreate_unix_timestamp(), crtOrder); // 差值
                } else if (crtOrder.getState() == 1) {
                    countDownBtn2.setVisibility(View.VISIBLE);
                    logger.info("订单[" + crtOrder.getRealNo() + "] 被抢时的显示时间：" + crtOrder.getState1countdown());
                    CommonUtils.printLogToConsole("订单[" + crtOrder.getRealNo() + "] 被抢时的显示时间：" + crtOrder.getState1countdown());

                    countDownBtn2.setText(crtOrder.getState1countdown() + "s");
                }
            }
        }

        // 默认 订单解封倒计时
        changeGrabBtnStates(GRAB_BUTTON_TEXT_LISTEN_ORDER, false);


        // VIP drivers skip the unlock countdown entirely.
        if (AppUtils.isVip()) {

            logger.info("当前用户为VIP用户，直接可以抢单");

            changeGrabBtnStates(GRAB_BUTTON_TEXT_GRAB_ORDER, true);

        } else {

            String sys_vie_order_version = sysConfig.getSys_vie_order_version();
            logger.info("抢单逻辑开关 1老版(点击抢单直接抢单) 2.新版(服务器控制智能派单)" + String.valueOf(sys_vie_order_version));
            // Dispatch version null or "1" uses the phone-order countdown for every order.
            // Otherwise types 10 to 19 use it, and all other types use the wait-timeout countdown.
            if (sys_vie_order_version == null || sys_vie_order_version.equals("1")) {
                // 老版派单逻辑
                showByPhoneOrder(sevTime);
            } else {
                if (crtOrder.getType() / 10 == 1) {
                    logger.info("订单[" + crtOrder.getRealNo() + "] 是电话订单");
                    showByPhoneOrder(sevTime);
                } else {
                    logger.info("订单[" + crtOrder.getRealNo() + "] 是非电话订单");
                    showByUnPhoneOrder(sevTime);
                }
            }
        }


    }

    // 非电话订单
    private void showByUnPhoneOrder(long sevTime) {
        // Unlock delay for non-phone orders: the configured wait timeout minus the order's age,
        // both in milliseconds. Example: a timeout of 15000 and an age of 9200 give 5800, so the
        // label starts at 5.8, the countdown runs from 5.8 s, and the button refresh comes after
        // 5800 ms.
        logger.info("showByUnPhoneOrder(" + sevTime + ")");

        Date crtDate = AppUtils.string2DateTime(crtOrder.getCreate_timestamp());
        if (crtDate == null) {
            logger.info("订单[" + crtOrder.getRealNo() + "]创建时间：null");
            return;
        }
        long createTime = crtDate.getTime();


        CommonUtils.printLogToConsole("订单创建时间：" + createTime);

        logger.info("订单[" + crtOrder.getRealNo() + "]创建时间：" + createTime);
        logger.info("订单[" + crtOrder.getRealNo() + "]服务器时间：" + sevTime);
        CommonUtils.printLogToConsole("服务器时间：" + sevTime);
        long lifeTime = sevTime - crtOrder.getCreate_unix_timestamp();

        logger.info("订单[" + crtOrder.getRealNo() + "]订单从创建到现在的已消耗时间：" + lifeTime);

        CommonUtils.printLogToConsole("订单从创建到现在的已消耗时间：" + lifeTime);
        long difTime;
        try {
            // A non-numeric timeout returns with the grab control still in its locked listening
            // state.
            difTime = Integer.parseInt(sysConfig.getDclient_vie_waite_tout()) - lifeTime;
        } catch (NumberFormatException e) {
            logger.info("订单[" + crtOrder.getRealNo() + "] dclient_vie_waite_tout: " + sysConfig.getDclient_vie_waite_tout());
            return;
        }

        logger.info("订单[" + crtOrder.getRealNo() + "]经过计算，该订单在 difTime=  " + difTime + " 秒后，可抢单");
        // Zero or less means the wait is over, and the button is enabled only if the order is
        // still open.
        if (difTime > 0) {
            logger.info("订单[" + crtOrder.getRealNo() + "] difTime > 0,开始执行倒计时");
            CommonUtils.printLogToConsole(difTime + " 毫秒后解封");
            orderStateIsChanged = false;

            double difTimeDouble = (double) difTime;
            final double diffSeconds = new BigDecimal(difTimeDouble * 0.001d).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            String timeStr = TimerUtils.deleteTwo(diffSeconds);
            delayTime2GgrabTv.setText(String.valueOf(timeStr));
            // The countdown starts after the part of the delay below 100 ms (e.g. 50 ms for 4250),
            // and only if no unlock timer is running.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    logger.info("订单[" + crtOrder.getRealNo() + "] 启动倒计时timer");
                    if (timer == null) {
                        timer(diffSeconds);
                    }
                }
            }, (difTime % 100));

            // The actual unlock is this separate delayed refresh after difTime ms; the countdown
            // only drives the label.
            delayTimeToChangeGrabBtn(difTime);

        } else {
            logger.info("订单[" + crtOrder.getRealNo() + "] difTime <= 0,可以直接抢单");
            if (crtOrder.getState() == 0) {
                changeGrabBtnStates(GRAB_BUTTON_TEXT_GRAB_ORDER, true);
            }
        }
        // Cleared again at the end, so the timers started above are not stopped by a flag left
        // from earlier.
        orderStateIsChanged = false;
    }


    // 电话订单
    private void showByPhoneOrder(long sevTime) {
        // With limitTimeLen set, works like showByUnPhoneOrder but measures the order's age
        // against limitTimeLen, and the label first shows the whole-second value (4250 ms gives 4,
        // then the countdown runs from 4.3). Without it, a fixed 6-second countdown and unlock
        // start at once, whatever the order's age.
        logger.info("showByPhoneOrder(" + sevTime + ")");
        if (limitTimeLen > 0) {  // 根据后台配置的时长倒计时

            logger.info("limitTimeLen值为：" + limitTimeLen + ",根据该值倒计时，忽略是否播放完毕");


            Date crtDate = AppUtils.string2DateTime(crtOrder.getCreate_timestamp());
            if (crtDate == null) {
                logger.info("订单[" + crtOrder.getRealNo() + "]创建时间：null");
                return;
            }
            long createTime = crtDate.getTime();


            CommonUtils.printLogToConsole("订单创建时间：" + createTime);

            logger.info("订单[" + crtOrder.getRealNo() + "]创建时间：" + createTime);
            logger.info("订单[" + crtOrder.getRealNo() + "]服务器时间：" + sevTime);
            CommonUtils.printLogToConsole("服务器时间：" + sevTime);
            long lifeTime = sevTime - crtOrder.getCreate_unix_timestamp();

            logger.info("订单[" + crtOrder.getRealNo() + "]订单从创建到现在的已消耗时间：" + lifeTime);
            CommonUtils.printLogToConsole("订单从创建到现在的已消耗时间：" + lifeTime);
            long difTime = limitTimeLen - lifeTime;

            Log.i("LJC", "计时器limitTimeLen =" + limitTimeLen + "---sevTime=" + sevTime + "---createTime=" + crtOrder.getCreate_unix_timestamp() + "---lifeTime=" + lifeTime + "---difTime=" + difTime);
            logger.info("订单[" + crtOrder.getRealNo() + "]经过计算，该订单在 difTime=  " + difTime + " 秒后，可抢单");


            if (difTime > 0) {
                logger.info("订单[" + crtOrder.getRealNo() + "] difTime > 0,开始执行倒计时");
                CommonUtils.printLogToConsole(difTime + " 毫秒后解封");
                orderStateIsChanged = false;

                double difTimeDouble = (double) difTime;
                BigDecimal b = new BigDecimal(difTimeDouble * 0.001d);
                final double diffSeconds = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue(); // 保留一位小数
                double diffIntegerD = b.setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
                String timeStr = TimerUtils.deleteTwo(diffIntegerD); // 用于显示的剩余时间
                delayTime2GgrabTv.setText(timeStr);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        logger.info("订单[" + crtOrder.getRealNo() + "] 启动倒计时timer");
                        if (timer == null) {
                            timer(diffSeconds);
                        }
                    }
                }, (difTime % 100));

                delayTimeToChangeGrabBtn(difTime);

            } else {
                logger.info("订单[" + crtOrder.getRealNo() + "] difTime <= 0,可以直接抢单");
                if (crtOrder.getState() == 0) {
                    changeGrabBtnStates(GRAB_BUTTON_TEXT_GRAB_ORDER, true);
                }
            }

        } else {  // 固定6秒后解封

            logger.info("limitTimeLen值为：" + limitTimeLen + ",固定6秒后解封");

            int NT = 6000;
            CommonUtils.printLogToConsole(NT + " 毫秒后解封");
            orderStateIsChanged = false;

            // Posted with no delay, so timer() starts from the message loop after this setup
            // finishes. This path does not check whether a timer is already running.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    timer(6.0);
                }
            }, 0);

            delayTimeToChangeGrabBtn(NT);
        }

    }

    /**
     * 显示补贴抢单费用
     */
    private void showAdditionalFee(Order order) {
        // Shows the subsidy line only for fees of 1 or more. The text comes from config, with a
        // resource as fallback, and the placeholder resource text inside it is replaced by the
        // amount followed by a currency suffix.
        findViewById(R.id.act_grab_order_additional_fee_layout).setVisibility(View.GONE);

        double additionalFee = order.getAdditional_fee();
        if (additionalFee < 1) { // 1元钱的时候开始显示
            return;
        }
        findViewById(R.id.act_grab_order_additional_fee_layout).setVisibility(View.VISIBLE);

        TextView additionalFeeTextView = (TextView) findViewById(R.id.act_grab_order_additional_fee_text1);
        String showDispatchFeeShowText = sysConfig.getOrder_dispatch_fee_show_text();
        if (showDispatchFeeShowText == null || showDispatchFeeShowText.equals("")) {
            showDispatchFeeShowText = getString(R.string.GrabOrderActivity_butiesijikongshifei);
        }

        if (TextUtils.equals("ud464", "d10003")) {
            additionalFeeTextView.setText(
                    showDispatchFeeShowText.replace(
                            getString(R.string.OrderDetailsActivity_zixuan),
                            additionalFee + getString(R.string.OrderDetailsActivity_yuans_Lao)));
        } else {
            additionalFeeTextView.setText(
                    showDispatchFeeShowText.replace(
                            getString(R.string.OrderDetailsActivity_zixuan),
                            additionalFee + getString(R.string.OrderDetailsActivity_yuans)));

        }

    }

    // 解封倒计时结束后刷新抢单按钮状态
    private void delayTimeToChangeGrabBtn(long difTime) {
        // After difTime ms, refreshes the grab control from the order state, but only if the same
        // order object is still current, so a delay left from an earlier order cannot unlock the
        // next one.
        logger.info("订单[" + crtOrder.getRealNo() + "] 将在 " + difTime + " 秒后改变抢单按钮状态");
        final Order order = crtOrder;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (order != crtOrder) {
                    return;
                }
                CommonUtils.printLogToConsole("按钮解封时间：" + System.currentTimeMillis());
                logger.info("订单[" + crtOrder.getRealNo() + "] 解封倒计时结束，根据订单状态，刷新抢单按钮");

                // The refresh is skipped while the state text equals the fixed suspicion phrase,
                // so the repeated-click block stays in place.
                if (!"作弊嫌疑".equals(delayTime2CloseLayoutStateText.getText())) {
                    checkOrderStatusToRefreshGrubBtn();
                }
            }
        }, difTime);
    }

    // 停止播放
    private void stopPlayer() {
        // Stops the player and resets it to idle for the next setDataSource. It also sets LEISURE,
        // so afterwards a non-forced close is allowed and onNewIntent may play the next order.
        if (player != null) {
            player.stop();
            player.reset();
        }
        states = App.AppStates.LEISURE;
    }

    // ----------------百度地图显示 内容 start
    private void moveToPoint(double latitude, double longitude) {
        // Zooms to mapZoom (18), then centres on the point, as two separate status updates. Map
        // errors are ignored.
        if (mBaiduMap == null) {
            return;
        }
        try {
            LatLng ll = new LatLng(latitude, longitude);
            new MapStatus.Builder();
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mapZoom));
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));
        } catch (Exception e) {
        }
    }

    /**
     * 添加一个点，移到中心
     *
     * @param latitude
     * @param longitude
     */
    private void addOnlyMarkerAndMoveToCenter(double latitude, double longitude, int markerResId) {
        if (mBaiduMap == null) {
            return;
        }

        // All overlays are cleared first, so only this one marker is on the map.
        mBaiduMap.clear();

        MarkerOptions ooA = new MarkerOptions();
        ooA.icon(BitmapDescriptorFactory.fromResource(markerResId));
        LatLng llStart = new LatLng(latitude, longitude);
        ooA.position(llStart);
        ooA.draggable(false);
        mBaiduMap.addOverlay(ooA);

        moveToPoint(latitude, longitude);
    }


    // 用静态地图接口在WebView中显示位置
    private void webViewMap(LatLng posA, LatLng posB, LatLng posC) {
        // Builds a static map image URL for the WebView with up to three markers: S for posA, E
        // for posB and Q for posC. The centre is the last non-null position in that order. "%7C"
        // is the URL-encoded "|" that separates marker fields. The image uses zoom 15, 300x300 at
        // scale 2, the road map type and Chinese labels.
        Log.e(CustomApp.DEBUG_TAG, "requestRoute");

        String pathA = null;
        String pathB = null;
        String pathC = null;
        String center = null;

        if (posA != null) {
            pathA = "color:blue%7Clabel:S%7C" + posA.latitude + "," + posA.longitude;
            center = posA.latitude + "," + posA.longitude;

        }
        if (posB != null) {
            pathB = "color:green%7Clabel:E%7C" + posB.latitude + "," + posB.longitude;
            center = posB.latitude + "," + posB.longitude;

        }
        if (posC != null) {
            pathC = "color:green%7Clabel:Q%7C" + posC.latitude + "," + posC.longitude;
            center = posC.latitude + "," + posC.longitude;

        }


        // API key from resources; it is masked before the URL is logged.
        String key = getString(R.string.google_webapi_key);
        String zoom = "15"; //当前放大层级
        String size = "300x300"; //输出图像尺寸，宽x高，单位像素
        String maptype = "roadmap"; //地图类型
        String language = "zh-cn"; //地图语言


        StringBuilder url = new StringBuilder("https://maps-proxy.example/maps/api/staticmap");
        url.append("?");
        url.append("center=");
        url.append(center);
        url.append("&");
        url.append("zoom=");
        url.append(zoom);
        url.append("&");
        url.append("size=");
        url.append(size);
        url.append("&");
        url.append("maptype=");
        url.append(maptype);
        url.append("&");
        url.append("language=");
        url.append(language);
        url.append("&");
        url.append("markers=");
        url.append(pathA);
        url.append("&");
        url.append("markers=");
        url.append(pathB);
        url.append("&");
        url.append("markers=");
        url.append(pathC);
        url.append("&");
        url.append("key=");
        url.append(key);
        url.append("&");
        url.append("scale=");
        url.append("2");

        Log.d(CustomApp.DEBUG_TAG, "url = " + url.toString().replace("key=" + key, "key=***"));

        webView.loadUrl(url.toString());
        // The client is set after loadUrl, and from then on link navigation stays inside this
        // WebView.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }


    private void addMarker(List<OverlayOptions> overlayOptions) {
        // Replaces all overlays with the given list and fits the camera to them.
        if (mBaiduMap == null) {
            return;
        }

        mBaiduMap.clear();

        addTasksToBaiduMapAsMarker(overlayOptions);

    }

    /**
     * 添加任务列表到百度地图上 - 标记Overlay
     */
    public void addTasksToBaiduMapAsMarker(List<OverlayOptions> overlayOptions) {

        // OverlayManager receives the list through getOverlayOptions. Marker taps are consumed and
        // do nothing, polyline taps are not consumed, and zoomToSpan fits the view to every added
        // overlay.
        OverlayManager overlayManagerDesk = new OverlayManager(mBaiduMap) {
            @Override
            public List getOverlayOptions() {
                return overlayOptions;

            }

            @Override
            public boolean onMarkerClick(Marker marker) {
                return true;
            }

            @Override
            public boolean onPolylineClick(Polyline polyline) {
                return false;
            }
        };
        overlayManagerDesk.addToMap();
        overlayManagerDesk.zoomToSpan();
    }

    // ----------------百度地图显示 内容 end


    private boolean hasStartLocation() {
        // A coordinate pair counts as present when either value is positive, so (0, 0) reads as
        // missing.
        double lon = crtOrder.getSrc_lon();
        double lat = crtOrder.getSrc_lat();
        if (lon > 0 || lat > 0) {
            return true;
        }
        return false;
    }

    private boolean hasEndLocation() {
        // Same rule for the destination coordinates.
        double lon = crtOrder.getDst_lon();
        double lat = crtOrder.getDst_lat();
        if (lon > 0 || lat > 0) {
            return true;
        }
        return false;
    }


    protected void grabOrder(int orderId) {

        // Sends one grab request for orderId and handles the reply in the callback. The reply code
        // picks the outcome: 1 waits for dispatch, 2 or 3 taken, 4 cancelled, 5 voided, 99 a
        // server action text; "null", or success false, falls back to oldGrab. Failures retry
        // every 10 s while retries are allowed.
        logger.info("订单[" + crtOrder.getRealNo() + "] 执行抢单");
        logger.info("订单[" + crtOrder.getRealNo() + "] 执行抢单时间:" + currentTimeMillis());

        // Counted over the whole life of the activity, across orders; requestFailure stops
        // retrying once it reaches 11.
        grabTimes++;
        logger.info("订单[" + crtOrder.getRealNo() + "] 请求抢单接口次数grabTimes：" + grabTimes);
        CommonUtils.printLogToConsole("订单[" + crtOrder.getRealNo() + "] 请求抢单接口次数grabTimes：" + grabTimes);


        String url = API.ORDER_GRAB_URL;
        // Dispatch version null or "1" uses the phone-order grab endpoint.
        if (sysConfig.getSys_vie_order_version() == null || sysConfig.getSys_vie_order_version().equals("1")) {
            url = API.ORDER_GRAB_FOR_PHONE_ORDER_URL;
        }
        logger.info("抢单接口：" + url);

        Map<String, String> params = NetUtils.buildParams();
        params.put("id", orderId + "");
        params.put("order_id", orderId + "");
        params.put("lat", CustomApp.LOCATION_LATITUDE + "");
        params.put("lon", CustomApp.LOCATION_LONGITUDE + "");

        // execGrab lets timer() and readyGrabOrder decide whether to send an automatic second
        // grab.
        crtOrder.setExecGrab(true); // 标记已执行抢单，用于后续自动重新抢单
        // The first request sends count=1 and shows a progress dialog; a second grab sends count=2
        // without it.
        if (!crtOrder.isSecondGrab()) {
            showProgressDialog(getString(R.string.GrabOrderActivity_qiangdanzhong));
            params.put("count", "1");
            System.out.println("count=1");
            logger.info("抢单接口：count=1");
        } else {
            params.put("count", "2");
            System.out.println("count=2");
            logger.info("抢单接口：count=2");
        }

        OkHttpClientManager.getInstance().postAsynBackString(url, params, new MyDataCallBack<String>() {
            @Override
            public void onBefore(Request request) {
            }

            @Override
            public void requestSuccess(String response) {
                logger.info("订单[" + crtOrder.getRealNo() + "] 抢单接口返回结果时间:" + currentTimeMillis());
                logger.info("订单[" + crtOrder.getRealNo() + "] 抢单接口返回结果(count=" + (crtOrder.isSecondGrab() ? "2" : "1") + ")：" + response);
                CommonUtils.printLogToConsole("接单：" + response);

                System.out.println("接单：" + response);

                try {
                    JSONObject jsonObj = new JSONObject(response);
                    if (jsonObj.has("success")) {
                        boolean success = jsonObj.getBoolean("success");
                        if (success) {

                            if (jsonObj.has("code")) {
                                String code = jsonObj.getString("code");
                                if (code.equals("1")) {
                                    // 等待系统分配订单
                                    logger.info("订单[" + crtOrder.getRealNo() + "] 等待系统分配订单");

                                    if (crtOrder.getType() / 10 != 1) {
                                        delayTimeLayoutTextTv.setText(getString(R.string.GrabOrderActivity_jiedanzhongs));
                                        delayTimeLayout.setBackgroundResource(R.color.grab_btn_grabing_v2_bk_color);
                                    }

                                    // Blocks the close countdown from closing while dispatch runs.
                                    timerForWaitGrabIsEnd = false;

                                    // A second attempt that still has to wait force-closes the
                                    // window instead of waiting again.
                                    if (crtOrder.isSecondGrab()) {
                                        logger.info("第二次抢单还是需要等待，直接关闭，订单[" + crtOrder.getRealNo() + "]");
                                        closeGrabMainWindow("第二次抢单还是需要等待", true);
                                    }
                                } else if (code.equals("2") || code.equals("3")) {
                                    // 订单已被抢
                                    states = App.AppStates.LEISURE;

                                    // The state is set before the grabber details are read, so
                                    // later checks of crtOrder.getState() already see the order as
                                    // taken; the shared three-minute list is updated too.
                                    crtOrder.setState(1);
                                    removeStateChangedOrder(crtOrder);
                                    Order temp = null;
                                    try {
                                        logger.info("订单[" + crtOrder.getRealNo() + "] 抢单接口直接返回结果，表示订单已被抢:" + jsonObj.getString("data"));
                                        temp = new Gson().fromJson(jsonObj.getString("data"), Order.class);
                                    } catch (Exception e) {
                                        logger.info("订单[" + crtOrder.getRealNo() + "] 抢单接口直接返回结果，表示订单已被抢,但是返回的订单信息转Json报错:" + e.getMessage());
                                    }

                                    // Without readable data, the current order itself is passed on
                                    // and crtOrderIsGrabed compares its driver id. With data, the
                                    // server's copy carries the grabber.
                                    if (temp == null) {
                                        logger.info("订单[" + crtOrder.getRealNo() + "] 抢单接口直接返回结果，表示订单已被抢,但是返回的订单信息为null");
                                        crtOrderIsGrabed(crtOrder, false);
                                    } else {
                                        logger.info("订单[" + crtOrder.getRealNo() + "] 抢单接口直接返回结果，更新页面，订单已被抢");
                                        orderStateIsChanged = true;
                                        crtOrderIsGrabed(temp, true);
                                    }
                                } else if (code.equals("4")) {
                                    states = App.AppStates.LEISURE;
                                    logger.info("订单[" + crtOrder.getRealNo() + "] 抢单接口直接返回结果，表示订单已被取消，更新页面");
                                    crtOrder.setState(4);
                                    removeStateChangedOrder(crtOrder);
                                    crtOrderIsCancel(crtOrder);
                                } else if (code.equals("5")) {
                                    states = App.AppStates.LEISURE;
                                    logger.info("订单[" + crtOrder.getRealNo() + "] 抢单接口直接返回结果，表示订单已作废，更新页面");
                                    crtOrder.setState(5);
                                    removeStateChangedOrder(crtOrder);
                                    crtOrderIsCancelLation(crtOrder);
                                } else if (code.equals("99")) {
                                    // Code 99 marks the order voided locally and toasts the server
                                    // message. A data value other than null or the text "null" is
                                    // shown as the state text through crtOrderIsOtherAction.
                                    states = App.AppStates.LEISURE;
                                    String message = jsonObj.getString("message");
                                    String action = jsonObj.getString("data");
                                    crtOrder.setState(5);

                                    if (action != null && !action.equals("null")) {
                                        crtOrderIsOtherAction(crtOrder, action);
                                    }

                                    Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();

                                    removeStateChangedOrder(crtOrder);

                                } else if (code.equals("null")) {
                                    oldGrab(jsonObj);
                                } else {
                                    logger.info("订单[" + crtOrder.getRealNo() + "] 抢单接口直接返回结果，返回了没有匹配的'code'：" + jsonObj.getString("code"));
                                }

                                // 订单状态已改变，通知主页面更新订单列表
                                if (crtOrder.getState() != 0) {
                                    // Any result other than open is broadcast with the updated
                                    // order and timing "now".
                                    Intent mainTabIntent = new Intent("com.ralsaria.bndz.activity.listen.3minutes_orders_remove");
                                    mainTabIntent.putExtra("new_order", crtOrder);
                                    mainTabIntent.putExtra("timing", "now");
                                    sendBroadcast(mainTabIntent);
                                }

                            } else {
                                logger.info("订单[" + crtOrder.getRealNo() + "] 抢单接口异常，未返回 'code'");
                            }
                        } else {
                            // A false success still goes to oldGrab, which acts on the message
                            // text.
                            logger.info("订单[" + crtOrder.getRealNo() + "] 抢单接口返回success为false，按理来说，不应该返回false");
                            CommonUtils.printLogToConsole("订单[" + crtOrder.getRealNo() + "] 抢单接口返回success为false，按理来说，不应该返回false");
                            oldGrab(jsonObj);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter() {
                logger.info("订单[" + crtOrder.getRealNo() + "] 抢单接口onAfter:" + currentTimeMillis());
                // onAfter closes the progress dialog opened for count=1.
                closeProgressDialog();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                e.printStackTrace();
                logger.info("订单[" + crtOrder.getRealNo() + "] 抢单接口报错时间:" + currentTimeMillis());
                logger.info("订单[" + crtOrder.getRealNo() + "] 请求抢单接口报错，请求次数grabTimes：" + grabTimes);
                CommonUtils.printLogToConsole("订单[" + crtOrder.getRealNo() + "] 请求抢单接口报错，请求次数grabTimes：" + grabTimes);
                // Example: a failure on the 3rd call schedules call 4 after 10 s. A failure after
                // grabTimes has reached 11 gives up: it toasts a service error, resumes listening
                // and re-enables the grab button.
                if (grabTimes < 11) {
                    logger.info("订单[" + crtOrder.getRealNo() + "] 再次执行抢单接口");
                    CommonUtils.printLogToConsole("订单[" + crtOrder.getRealNo() + "] 再次执行抢单接口");

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The retry goes out only if nothing changed the state or the order
                            // during the wait.
                            if (states == App.AppStates.GRABING && crtOrder.getState() == 0) {
                                logger.info("听单状态：" + String.valueOf(states));
                                CommonUtils.printLogToConsole("听单状态：" + String.valueOf(states));
                                grabOrder(crtOrder.getId());
                            }
                        }
                    }, 10000);
                } else {
                    logger.info("订单[" + crtOrder.getRealNo() + "] 请求抢单接口次数超过2次，更改听单状态");
                    CommonUtils.printLogToConsole("订单[" + crtOrder.getRealNo() + "] 请求抢单接口次数超过2次，更改听单状态");
                    Toast.makeText(ctx, getString(R.string.service_err), Toast.LENGTH_SHORT).show();
                    CustomApp.isCanListenOrder = true;
                    states = App.AppStates.LEISURE;

                    changeGrabBtnStates(GRAB_BUTTON_TEXT_GRAB_ORDER, true);
                }
            }


        });
    }

}
