/*
 * Runs the driver's main order-listening screen: a map centred on the car, a slide-out menu of
 * account screens, an on/off-duty button, and a pop-over list of unclaimed orders kept in the
 * shared MyApp.ordersFor3Minutes list. onCreate starts the background services, builds the UI and
 * fires one-off network checks. onResume registers three broadcast receivers and onStop
 * unregisters them, so list updates, order state changes and spoken notices only reach the screen
 * while it is visible. Order rows are pruned, listed and handed off for audio through a broadcast,
 * while the receivers update or drop grabbed and cancelled orders in the same list. Every access
 * to that static list synchronizes on the list object.
 */
package com.ralsaria.bncx.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralsaria.bncx.API;
import com.ralsaria.bncx.MyApp;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.adapter.NotifyMessageAdapter;
import com.ralsaria.bncx.adapter.WaitGrabOrderListAdapter;
import com.ralsaria.bncx.entity.DriversLocation;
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
import com.ralsaria.bncx.utils.TtsUtile;
import com.ralsaria.bncx.view.LocationDialogAct;
import com.ralsaria.bncx.view.TipRelativeLayout;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ListenOrderActivityForMap extends BaseActivity implements TipRelativeLayout.AnimationEndCallback, BaiduMap.OnMapLoadedCallback {

    /**
     * 订单被重置后从列表中删除的时间：单位毫秒
     */
    protected static final int ORDER_GRABED_REMOVE_TIME = 0;
    // 侧滑菜单
    public DrawerLayout act_main_drawerlayout;
    /**
     * The drawer panel; the drawer listener compares against this view to tell this panel's open
     * and close events apart.
     */
    public LinearLayout act_main_rl_leftMenu;
    /**
     * True only while the left drawer is fully open, as reported by DrawerLayoutStateListener; the
     * menu button reads it to choose between closing and opening the drawer.
     */
    private boolean isDirection_left = false;
    private Context ctx = null;
    private Button historyBtn = null;
    private Button payBtn = null;
    private ImageView staticImg = null;
    private NotifyMessageAdapter adapter = null;
    private List<Notify> msgs = new ArrayList<Notify>();
    /**
     * Null whenever the receiver is not registered: onResume creates and registers one only when
     * this is null, and onStop unregisters it and sets it back to null.
     */
    private NewAlertMessageReceiver newAlertMessageReceiver = null;
    private NotificationManager mNotificationManager = null;
    /**
     * This receiver and the one below are created once in onCreate and reused: onResume registers
     * them on every resume and onStop unregisters them, so the same instances cycle through
     * registrations.
     */
    private OrderStateChangedReceiver orderStateChangedReceiver = null;
    private OrdersFor3MinutesChangedReceiver ordersFor3MinutesChangedReceiver = null;
    private Button workBtn = null;
    private TextView driverNameTv = null;
    // 未抢的订单列表
    private View lvWindowBackView = null;
    private RelativeLayout lvWindowMainView = null;
    private Button lvWindowCloseBtn = null;
    private ListView waitGrabOrderLv = null;
    private WaitGrabOrderListAdapter listAdapter = null;
    /**
     * While this player is playing, the spoken-notice path in startTTS and NewAlertMessageReceiver
     * stays silent. Its listeners reset it and return states to LEISURE when playback ends or
     * fails.
     */
    private MediaPlayer player = null;
    /**
     * Plays the speech files produced by startTTS. It is stopped and reset before each new file
     * and on pause, and released in onDestroy.
     */
    private MediaPlayer alertPlayer = null;
    // Map
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    // UI相关
    BitmapDescriptor mCurrentMarker;
    private float mCurrentAccracy;
    public MyLocationListenner myListener = new MyLocationListenner();
    LocationClient mLocClient;
    private MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
    private Double lastX = 0.0;
    /**
     * Heading handed to the map's location layer; nothing in this class writes it, so the overlay
     * always gets a heading of 0.
     */
    private int mCurrentDirection = 0;
    private double mCurrentLat = 0.0;
    private double mCurrentLon = 0.0;
    private MyLocationData locData;
    /**
     * Set to false by the first position in moveDriverLocationToCenter, so only that first
     * position animates the camera to the driver; later positions just move the location dot.
     */
    boolean isFirstLoc = true;// 是否首次定位,
    private Order crtOrder1 = null;
    /**
     * Reset to LEISURE wherever player is reset: on completion, on error, and when the order list
     * window is hidden during playback.
     */
    private MyApp.AppStates states = MyApp.AppStates.LEISURE;
    private Button meBtn = null;
    private Button menuBtn = null;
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
    private PopupWindow reportVideoPopwindow;
    private View popView;
    /**
     * Markers for nearby drivers currently drawn on the map. handleData removes all of them from
     * the map and clears the list before adding a new batch, so old car icons never linger.
     */
    private List<Marker> markers = new ArrayList<Marker>();
    /**
     * Checked by handleData before it redraws nearby cars; onResume sets it back to true.
     */
    private boolean getDriversLocationIsRun = true;
    // 默认5秒钟请求一次服务器
    private int updateDriversLocationDelayTime = 5000;
    /**
     * Created with the activity on the main thread, so tasks posted here, such as
     * updateLocationToMapTask, run on the UI thread where map calls belong.
     */
    private Handler handler = new Handler();
    /**
     * Every 5 seconds reads the shared position from MyApp and recentres the map on it. It is
     * first posted from onMapLoaded, so it never touches the map before the map has loaded.
     */
    private Runnable updateLocationToMapTask = new Runnable() {
        public void run() {
            double lon = MyApp.LOCATION_LONGITUDE;
            double lat = MyApp.LOCATION_LATITUDE;
            float radius = MyApp.LOCATION_BEARING;
            // A coordinate of exactly 0 is treated as no position yet; with either value at 0 the
            // map is left alone, but the task still reschedules, so it keeps polling until a
            // position arrives.
            if (lon != 0 && lat != 0) {
                BDLocation location = new BDLocation();
                location.setCoorType("gcj02");
                location.setLongitude(lon);
                location.setLatitude(lat);
                location.setRadius(radius);
                moveMapToCenter(lon, lat);
            }
            // The unconditional re-post keeps the loop alive; each run schedules the next one 5000
            // ms later, whether or not the map moved.
            handler.postDelayed(this, 5000);// 每5秒执行一次Runnable.
        }
    };

    /**
     * The single car marker placed by moveMapToCenter; keeping it lets each recentre remove the
     * previous car before drawing the new one.
     */
    private Marker centerMarker = null;

    boolean isFirstLocation = true;
    // 初始化左边菜单的点击监听器
    private View.OnClickListener onMenuClickListener = new View.OnClickListener() {

        // The menu button toggles the drawer; every other item opens its screen and then closes
        // the drawer. The identity comparisons rely on initUI having assigned all these views
        // before any click can arrive.
        @Override
        public void onClick(View v) {
            // Uses isDirection_left rather than asking the DrawerLayout, so during a slide the
            // toggle follows the state the drawer last settled in.
            if (v == menuBtn) {
                // 已经打开显示菜单的情况
                if (isDirection_left) {
                    // 快速关闭菜单
                    act_main_drawerlayout.closeDrawer(act_main_rl_leftMenu);
                } else {
                    act_main_drawerlayout.openDrawer(act_main_rl_leftMenu);
                }
            } else {
                if (v == meBtn) {
                    startActivity(new Intent(ctx, MoreMeActivity.class));
                } else if (v == accountMenu) {
                    startActivity(new Intent(ctx, MoreAccountActivity.class));
                } else if (v == historyMenu) {
                    startActivity(new Intent(ctx, MoreHistoryOrderListActivity.class));
                } else if (v == evalMenu) {
                    startActivity(new Intent(ctx, MoreEvaluateListActivity.class));
                } else if (v == notifyMenu) {
                    startActivity(new Intent(ctx, MoreNotifyListActivity.class));
                } else if (v == suggestMenu) {
                    // The suggest and lost items open the same screen; only the action extra
                    // differs, 2 for suggest and 3 for lost.
                    Intent it = new Intent(ctx,
                            MoreInformSuggestCommonActivity.class);
                    it.putExtra("action", 2);
                    startActivity(it);
                } else if (v == lostMenu) {
                    Intent it = new Intent(ctx,
                            MoreInformSuggestCommonActivity.class);
                    it.putExtra("action", 3);
                    startActivity(it);
                } else if (v == meMenu) {
                    startActivity(new Intent(ctx, MoreMeActivity.class));
                } else if (v == changePwdMenu) {
                    startActivity(new Intent(ctx, ChangePwdActivity.class));
                } else if (v == aboutMenu) {
                    startActivity(new Intent(ctx, AboutActivity.class));
                } else if (v == locationMenu) {
                    // Same screen and isLoadPermission flag as showContacts, plus the canCancle
                    // extra, which only this menu path sets.
                    Intent intent = new Intent(ctx, LocationDialogAct.class);
                    intent.putExtra("isLoadPermission", true);
                    intent.putExtra("canCancle", true);
                    startActivity(intent);
                } else {
                    if (v == exitMenu) {
                        // loginOut is called before finish; finish later leads to onDestroy, which
                        // stops the services and saves the login state as false.
                        loginOut();
                        finish();
                    }
                }
                // Reached for every item except the menu button itself, including the exit item
                // right after finish.
                act_main_drawerlayout.closeDrawer(act_main_rl_leftMenu);
            }
        }
    };
    private View.OnClickListener onBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == historyBtn) {
                // Shows the cached orders from MyApp.ordersFor3Minutes without any network
                // request; the on-duty branch below enables this button and the off-duty branch
                // disables it.
                handle3MinutesOrdersData(null);
            } else if (v == lvWindowCloseBtn) {
                hidenWaitGrabOrderWindow();
            } else if (v == workBtn) {
                // 切换按钮状态
                if (workBtn.getText().toString().equals("出车")) {
                    // The button text is the only record of duty state here: "出车" means off duty,
                    // so pressing it switches to listening. onResume reads the same text to
                    // rebuild MyApp.isWorking.
                    workBtn.setText("听单中");
                    workBtn.setTextSize(22);
                    MyApp.isWorking = true;
                    AppUtils.saveLoginState(true);
                    workBtn.setBackgroundResource(R.drawable.btn_back_circle_orange);
                    historyBtn.setBackgroundResource(R.drawable.btn_back_circle_blue);
                    historyBtn.setEnabled(true);
                    MyApp.playAlertAudio(2);
                } else {
                    // Going off duty saves the login state as false, disables the list button and
                    // hides the list window, which also stops any order audio still playing.
                    AppUtils.saveLoginState(false);
                    workBtn.setText("出车");
                    workBtn.setTextSize(26);
                    MyApp.isWorking = false;
                    workBtn.setBackgroundResource(R.drawable.btn_back_circle_green);
                    historyBtn.setBackgroundResource(R.drawable.btn_back_circle_gray);
                    historyBtn.setEnabled(false);
                    hidenWaitGrabOrderWindow();
                    MyApp.playAlertAudio(3);
                }
            } else if (v == payBtn) {
                startActivity(new Intent(ctx, PayActivity.class));
            }
        }
    };
    private long mExitTime;
    private SensorManager mSensorManager;
    private TtsUtile mTtsManager;
    private View showView;

    /**
     * Order matters: setContentView must run before initUI looks up views, and initPlayers must
     * run before onResume registers the receivers that use both players. Services start and the
     * login state is saved as true before the network checks are sent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 应用程序退出
        addAct(ListenOrderActivityForMap.this);
        // ctx is this activity; every Intent, Toast and adapter in this class is built with it.
        ctx = this;
        setContentView(R.layout.act_listen_order_layout);

        ImageView iv = (ImageView) findViewById(R.id.act_main_back_img);
        iv.setImageResource(R.drawable.main_back);

        initPlayers();
        // 启动服务
        startServices();

        AppUtils.saveLoginState(true);
        initUI();
        // 全局变量设置
        MyApp.isCanListenOrder = true;
        // MyApp.isCanListenOrder is set back to false in stopListeningAndServices when the
        // activity is destroyed.
        MyApp.isEmptyCar = true;

        // 设置JPUSH
        if (JPushInterface.isPushStopped(ctx)) {
            // JPush is resumed only if it reports itself stopped, so a running push connection is
            // left as it is.
            JPushInterface.resumePush(ctx);
        }

        orderStateChangedReceiver = new OrderStateChangedReceiver();
        ordersFor3MinutesChangedReceiver = new OrdersFor3MinutesChangedReceiver();

        // 检测是否有未完成 或 未抢的订单
        boolean flag = true;
        // flag defaults to true: if the config is missing or cannot be converted, the exception is
        // swallowed and the unfinished-order check still runs; only a value converting to false
        // skips it.
        try {
            flag = CommonUtils.string2boolean(MyApp.configs.getOrder_undone_and_new_disable());
        } catch (Exception e) {
        }
        if (flag) {
            checkUnfinishedOrder();
        }
        //check host local time diff
        getLocalAndServiceTimeDiff();

        // 6.0需要的权限根据手机版本来判断
        checkPermissionS();
    }

    /**
     * Only starts services; stopListeningAndServices stops these three, plus LocationService, when
     * the activity is destroyed.
     */
    private void startServices() {
        startService(new Intent(ctx, LocationLoopService.class));
        startService(new Intent(ctx, PushListenService.class));
        startService(new Intent(ctx, TtsOrderService.class));
    }

    @TargetApi(23)
    private void checkPermissionS() {
        // Runtime location permissions exist only from API 23; on older versions they are granted
        // at install and no check is made.
        if (Build.VERSION.SDK_INT >= 23) {
            showContacts();
        }
    }

    public void showContacts() {
        //检测是否有定位权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Either missing location permission opens LocationDialogAct with isLoadPermission
            // set; nothing happens when both are granted.
            Intent intent = new Intent(MyApp.getContext(), LocationDialogAct.class);
            intent.putExtra("isLoadPermission", true);
            startActivity(intent);
        }
    }

    /**
     * Estimates the offset between server and device clocks and stores it in
     * MyApp.LOCAL_AND_SERVICE_TIME_DIFF. The server timestamp is taken as stamped halfway through
     * the round trip, so half the elapsed time is added to it before the local clock is
     * subtracted.
     */
    private void getLocalAndServiceTimeDiff() {
        final long before = System.currentTimeMillis();
        String url = API.GET_DELAY_URL;
        Map<String, String> params = NetUtils.buildParams();
        OkHttpClientManager.postAsyn(url,
                new OkHttpClientManager.ResultCallback<String>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        // On a network error the stored difference keeps its previous value.
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jo = new JSONObject(response);
                            // A missing success key, a false success or malformed JSON all leave
                            // the stored difference untouched.
                            if (jo.has("success")) {
                                boolean success = jo.getBoolean("success");
                                if (success) {
                                    long serviceTime = jo.getLong("data");
                                    long after = System.currentTimeMillis();
                                    // Worked example: request sent at local 1000, reply at 1400,
                                    // server data 5000. The delay is (1400 - 1000) / 2 = 200, the
                                    // server time becomes 5200, and with the local clock near 1400
                                    // the stored difference is about 3800 ms, positive when the
                                    // server is ahead.
                                    long delay = (after - before) / 2;
                                    long serverTime = serviceTime + delay;
                                    long local_service_diff = serverTime - System
                                            .currentTimeMillis();
                                    System.out.println("local_service_diff:"
                                            + local_service_diff);
                                    MyApp.LOCAL_AND_SERVICE_TIME_DIFF = local_service_diff;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, params);
    }

    /**
     * Both players start idle with listeners that reset them, so each can accept a new data source
     * after finishing or failing.
     */
    private void initPlayers() {
        player = new MediaPlayer();
        setPlayerListener();

        alertPlayer = new MediaPlayer();
        setAlertPlayerListener();

    }

    private void initMap() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mMapView.showZoomControls(false);
        // 设置地图加载完成监听器
        mBaiduMap.setOnMapLoadedCallback(this);
        // 自定义图标标注
        mCurrentMarker = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_car);

    }

    @Override
    public void onMapLoaded() {
        // Starts the 5-second recentre loop only once the map reports it has loaded.
        handler.post(updateLocationToMapTask);
    }

    private View createCorsor(String string, int img) {
        View v = LayoutInflater.from(ctx).inflate(R.layout.cursor_layout, null);
        TextView tv = (TextView) v.findViewById(R.id.cursor_layout_tv);
        ImageView iv = (ImageView) v.findViewById(R.id.cursor_layout_iv);
        tv.setText(string);
        iv.setImageResource(img);
        return v;
    }

    /**
     * Moves the camera straight to the point at zoom 18, without animation, and redraws the single
     * car marker there. The arguments are longitude first, while LatLng takes latitude first,
     * hence the swapped order below.
     */
    protected void moveMapToCenter(double lon, double lat) {
        LatLng cenpt = new LatLng(lat, lon);
        MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(18)
                .build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(mMapStatus);
        // Any exception from the map calls is swallowed, leaving the camera and marker as far as
        // they got.
        try {
            mBaiduMap.setMapStatus(mMapStatusUpdate);

            // Removing the previous marker first keeps exactly one car icon on the map however
            // often this runs.
            if (centerMarker != null) {
                centerMarker.remove();
            }

            // 添加标注
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(cenpt);
            markerOption.draggable(false);
            markerOption.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.icon_car));
            centerMarker = (Marker) mBaiduMap.addOverlay(markerOption);
        } catch (Exception e) {
        }
    }

    private void setPlayerListener() {
        // Returning the player to idle after completion is what lets the next setDataSource
        // succeed; states goes back to LEISURE so the rest of the class treats the player as free.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                player.reset();
                states = MyApp.AppStates.LEISURE;
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                player.reset();
                states = MyApp.AppStates.LEISURE;
                // Returning false tells MediaPlayer the error was not handled, so it also calls
                // the completion listener, which performs the same reset and state change again.
                return false;
            }
        });
    }

    private void setAlertPlayerListener() {
        alertPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                alertPlayer.reset();
            }
        });
        alertPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                alertPlayer.reset();
                // Same as for player: returning false lets the completion listener run after the
                // error and reset alertPlayer once more.
                return false;
            }
        });
    }

    /**
     * Looks up every view and wires the two click listeners. It must run after setContentView, and
     * since the listeners compare views by identity, these fields have to be set before any click.
     */
    private void initUI() {
        // 获得主布局控件
        driverNameTv = (TextView) findViewById(R.id.act_listen_name_tv);
        driverNameTv.setText(AppUtils.getDriverInfo().getTrue_name());// 设置司机名称
        menuBtn = (Button) findViewById(R.id.act_main_menu_btn);
        meBtn = (Button) findViewById(R.id.act_main_account_btn);
        accountMenu = (TextView) findViewById(R.id.act_listen_menu_account);
        historyMenu = (TextView) findViewById(R.id.act_listen_menu_history);
        evalMenu = (TextView) findViewById(R.id.act_listen_menu_eval);
        notifyMenu = (TextView) findViewById(R.id.act_listen_menu_notify);
        suggestMenu = (TextView) findViewById(R.id.act_listen_menu_suggest);
        lostMenu = (TextView) findViewById(R.id.act_listen_menu_lost);
        meMenu = (TextView) findViewById(R.id.act_listen_menu_me);
        changePwdMenu = (TextView) findViewById(R.id.act_listen_menu_change);
        aboutMenu = (TextView) findViewById(R.id.act_listen_menu_about);
        locationMenu = (TextView) findViewById(R.id.act_listen_menu_location);
        exitMenu = (TextView) findViewById(R.id.act_listen_menu_exit);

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

        // 初始化layout
        act_main_drawerlayout = (DrawerLayout) findViewById(R.id.act_main_drawerlayout);
        act_main_rl_leftMenu = (LinearLayout) findViewById(R.id.act_main_rl_leftMenu);
        // showView starts as the drawer panel and is then overwritten by whichever drawer view
        // last slid.
        showView = act_main_rl_leftMenu;
        // 设置菜单阴影
        act_main_drawerlayout.setDrawerShadow(R.drawable.drawer_shadow,
                GravityCompat.START);

        // 监听菜单状态的监听器
        act_main_drawerlayout.setDrawerListener(new DrawerLayoutStateListener());
        // These four views make up the order list window; showWaitGrabOrderWindow and
        // hidenWaitGrabOrderWindow always toggle all four together.
        lvWindowBackView = findViewById(R.id.act_listen_order_list_window_backview);
        lvWindowMainView = (RelativeLayout) findViewById(R.id.act_listen_order_list_window_view);
        lvWindowCloseBtn = (Button) findViewById(R.id.act_main_list_window_close_btn);
        waitGrabOrderLv = (ListView) findViewById(R.id.act_main_list_window_lv);

        historyBtn = (Button) findViewById(R.id.act_main_history_btn);
        payBtn = (Button) findViewById(R.id.act_listen_pay_btn);
        workBtn = (Button) findViewById(R.id.act_main_work_btn);

        staticImg = (ImageView) findViewById(R.id.act_listen_order_static_iv);

        historyBtn.setOnClickListener(onBtnClickListener);
        payBtn.setOnClickListener(onBtnClickListener);
        workBtn.setOnClickListener(onBtnClickListener);
        lvWindowCloseBtn.setOnClickListener(onBtnClickListener);
        lvWindowBackView.setOnClickListener(onBtnClickListener);

        adapter = new NotifyMessageAdapter(ctx, msgs);

    }

    /**
     * Feeds a position into the map's own location layer with its accuracy radius and heading.
     * Returns at once when the position or the map view is null, so positions arriving before the
     * map exists are dropped.
     */
    public void moveDriverLocationToCenter(BDLocation location) {
        if (location == null || mMapView == null)
            return;
        mCurrentLat = location.getLatitude();
        mCurrentLon = location.getLongitude();
        mCurrentAccracy = location.getRadius();

        locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(mCurrentDirection)
                .latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();

        mBaiduMap.setMyLocationData(locData);
        // Only the first position animates the camera to zoom 18 at the driver; after that the
        // camera is left where it is while the dot keeps moving.
        if (isFirstLoc) {
            isFirstLoc = false;
            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(ll).zoom(18.0f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    /**
     * The global flag tells OrdersFor3MinutesChangedReceiver whether to refresh the list when new
     * orders arrive, so it must stay in step with the window's visibility.
     */
    protected void showWaitGrabOrderWindow() {
        MyApp.IS_SHOWING_NO_GRAB_ORDER_DIALOG = true;
        lvWindowBackView.setVisibility(View.VISIBLE);
        lvWindowMainView.setVisibility(View.VISIBLE);
        lvWindowCloseBtn.setVisibility(View.VISIBLE);
        waitGrabOrderLv.setVisibility(View.VISIBLE);
    }

    protected void hidenWaitGrabOrderWindow() {
        MyApp.IS_SHOWING_NO_GRAB_ORDER_DIALOG = false;
        lvWindowBackView.setVisibility(View.GONE);
        lvWindowMainView.setVisibility(View.GONE);
        lvWindowCloseBtn.setVisibility(View.GONE);
        waitGrabOrderLv.setVisibility(View.GONE);
        // Hiding the window also cuts off order audio in progress, so closing the list, going off
        // duty, stopping the activity or pressing back all silence it.
        if (player != null && player.isPlaying()) {
            player.stop();
            player.reset();
            states = MyApp.AppStates.LEISURE;
        }
    }

    /**
     * Spoken notices stop when the screen leaves the foreground; the order player is left alone
     * here and is stopped in onStop through hidenWaitGrabOrderWindow.
     */
    protected void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
        if (alertPlayer != null && alertPlayer.isPlaying()) {
            alertPlayer.stop();
            alertPlayer.reset();
        }
    }

    /**
     * Receivers are unregistered here and registered again in onResume, so broadcasts sent while
     * the screen is hidden never reach it.
     */
    public void onStop() {
        super.onStop();
        hidenWaitGrabOrderWindow();
        MyApp.IS_SHOWING_NO_GRAB_ORDER_DIALOG = false;
        // Unregistering a receiver that is not registered throws; the catch swallows that, and
        // since one try covers all three, an exception from the first skips the rest.
        try {
            if (newAlertMessageReceiver != null) {
                unregisterReceiver(newAlertMessageReceiver);
                newAlertMessageReceiver = null;
            }
            if (orderStateChangedReceiver != null) {
                unregisterReceiver(orderStateChangedReceiver);
            }
            if (ordersFor3MinutesChangedReceiver != null) {
                unregisterReceiver(ordersFor3MinutesChangedReceiver);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Re-registers the receivers removed in onStop, and rebuilds MyApp.isWorking and the duty
     * button colour from the button text, which survives stop and resume.
     */
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
        if (newAlertMessageReceiver == null) {
            newAlertMessageReceiver = new NewAlertMessageReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(NewAlertMessageReceiver.ACTION_NEW_ALERT_MESSAGE);
            registerReceiver(newAlertMessageReceiver, filter);
        }

        // Both receivers were created in onCreate; registering them here on each resume pairs with
        // unregistering them in onStop.
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(OrderStateChangedReceiver.ACTION_ORDER_IS_GRABED);
        filter1.addAction(OrderStateChangedReceiver.ACTION_ORDER_IS_CANCEL);
        filter1.addAction(OrderStateChangedReceiver.ACTION_ORDER_IS_CANCELLATION);
        registerReceiver(orderStateChangedReceiver, filter1);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(OrdersFor3MinutesChangedReceiver.ACTION_3ORDERS_IS_CHANGED);
        registerReceiver(ordersFor3MinutesChangedReceiver, filter2);

        if (workBtn.getText().toString().equals("出车")) {
            MyApp.isWorking = false;
            workBtn.setBackgroundResource(R.drawable.btn_back_circle_green);
        } else {
            MyApp.isWorking = true;
            workBtn.setBackgroundResource(R.drawable.btn_back_circle_orange);
        }

        // 允许定时获取周围司机的位置点
        getDriversLocationIsRun = true;

    }

    private void updateDriversLocation() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (getDriversLocationIsRun) {
                    try {
                        Thread.sleep(updateDriversLocationDelayTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    getDriversLocation();
                }
            }
        }).start();
    }

    // 获取周围司机的位置
    private void getDriversLocation() {
        // 开始请求服务器
        String url = API.DRIVER_LOCATIONS_URL;
        Map<String, String> params = NetUtils.buildParams();
        params.put("category", "2");

        OkHttpClientManager.postAsyn(url,
                new OkHttpClientManager.ResultCallback<String>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        closeProgressDialog();
                    }

                    @Override
                    public void onResponse(String response) {
                        CommonUtils.printLogToConsole(true, "周围司机：" + response);
                        closeProgressDialog();
                        try {
                            JSONObject jo = new JSONObject(response);
                            if (jo.has("success")) {
                                boolean success = jo.getBoolean("success");
                                if (success) {
                                    List<DriversLocation> list = new Gson()
                                            .fromJson(
                                                    jo.getString("data"),
                                                    new TypeToken<List<DriversLocation>>() {
                                                    }.getType());
                                    handleData(list);
                                } else {
                                    String msg = jo.getString("message");
                                    if (checkLoginTimeout(msg, "MoreEvaluateListActivity")) {
                                        return;
                                    }
                                    Toast.makeText(ctx, jo.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                                updateDriversLocation();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, params);
    }

    // 解析司机位置数据
    protected void handleData(List<DriversLocation> list) {
        // 如果正在请求中
        if (getDriversLocationIsRun == true) {
            // 清除小车
            int size1 = markers.size();
            // Redraws nearby drivers only while the gate flag is true: every old car marker is
            // removed from the map, the list is cleared, then one car marker per entry is added. A
            // null list throws at the loop.
            for (int i = 0; i < size1; i++) {
                markers.get(i).remove();
            }
            markers.clear();// 清空
            // 放置最新位置小车
            for (DriversLocation item : list) {
                // 添加标注
                MarkerOptions markerOption = new MarkerOptions();
                markerOption.position(new LatLng(item.getLat(), item.getLon()));
                markerOption.draggable(false);
                markerOption.icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.car_g));
                markers.add((Marker) mBaiduMap.addOverlay(markerOption));
            }
        }
    }

    /**
     * Destroys the map view and releases and nulls alertPlayer; stopListeningAndServices then
     * clears the global flags, saves the login state as false and stops the background services.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }

        if (alertPlayer != null) {
            alertPlayer.release();
            alertPlayer = null;
        }

        stopListeningAndServices();
    }

    /**
     * Sets isCanListenOrder false and isExit true so the rest of the app sees the listener as
     * gone, then stops LocationService along with the three services started in startServices.
     */
    private void stopListeningAndServices() {
        MyApp.isCanListenOrder = false;
        MyApp.isExit = true;
        // 通知栏删除对应的通知
        if (mNotificationManager != null) {
            mNotificationManager.cancel(1);
        }
        AppUtils.saveLoginState(false);
        CommonUtils.printLogToConsole("听单界面退出 ListenOrder - destroy - isLogin = false");
        stopService(new Intent(ctx, LocationService.class));
        stopService(new Intent(ctx, LocationLoopService.class));
        stopService(new Intent(ctx, PushListenService.class));
        stopService(new Intent(ctx, TtsOrderService.class));
    }

    /**
     * Asks the server whether the driver still has an open order. The result is inverted: success
     * false means an order was found, so its message is shown and the order opens in
     * OrderDetailsActivity.
     */
    private void checkUnfinishedOrder() {
        String url = API.ORDER_CHECK_UNFINISHED_URL;
        Map<String, String> params = NetUtils.buildParams();

        OkHttpClientManager.postAsyn(url,
                new OkHttpClientManager.ResultCallback<String>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        closeProgressDialog();
                    }

                    @Override
                    public void onResponse(String response) {
                        CommonUtils.printLogToConsole(true, "检查是否有未完成订单：" + response);
                        try {
                            JSONObject jo = new JSONObject(response);
                            if (jo.has("success")) {
                                boolean success = jo.getBoolean("success");
                                if (!success) {
                                    Toast.makeText(ctx, jo.getString("message"), Toast.LENGTH_SHORT).show();
                                    // false表示查到了订单
                                    Order order = new Gson().fromJson(jo.getString("data"), Order.class);
                                    // A missing data field throws JSONException, which is caught
                                    // and printed; a null parse result simply opens nothing.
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
                }, params);
    }

    // 点击查看抢单列表后，联网查询最近3分钟内的未抢订单
    private void get3MinutesOrders() {
        showProgressDialog();
        String url = API.ORDER_3MINUTES_URL;
        Map<String, String> params = NetUtils.buildParams();

        OkHttpClientManager.postAsyn(url,
                new OkHttpClientManager.ResultCallback<String>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        closeProgressDialog();
                        showDialogToClose(getString(R.string.service_err));
                    }

                    @Override
                    public void onResponse(String response) {
                        CommonUtils.printLogToConsole(true, "grab-3minutes：" + response);
                        closeProgressDialog();
                        try {
                            JSONObject jo = new JSONObject(response);
                            if (jo.has("success")) {
                                boolean success = jo.getBoolean("success");
                                if (success) {
                                    List<Order> list = new Gson().fromJson(
                                            jo.getString("data"),
                                            new TypeToken<List<Order>>() {
                                            }.getType());
                                    handle3MinutesOrdersData(list);
                                } else {
                                    String msg = jo.getString("message");
                                    if (checkLoginTimeout(msg, "GrabActivity")) {
                                        return;
                                    }
                                    Toast.makeText(ctx, jo.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, params);
    }

    // 清理过期订单并显示未抢订单列表
    protected void handle3MinutesOrdersData(List<Order> list) {
        // Prunes MyApp.ordersFor3Minutes in place, then shows what is left in the list window; the
        // argument is not read. An empty list at entry shows a toast, hides the window and
        // returns. The emptiness test comes before pruning, so if every entry expires the window
        // still opens with no rows.
        synchronized (MyApp.ordersFor3Minutes) {
            if (MyApp.ordersFor3Minutes.size() == 0) {
                Toast.makeText(ctx, "没有未抢订单", Toast.LENGTH_SHORT).show();
                hidenWaitGrabOrderWindow();
                return;
            }
            // Walking from the end lets remove(i) run without shifting the entries not yet
            // visited.
            for (int i = MyApp.ordersFor3Minutes.size() - 1; i >= 0; i--) {
                Order o = MyApp.ordersFor3Minutes.get(i);
                // 依据下单时间
                Date createDate = AppUtils.string2DateTime(o.getCreate_timestamp());
                // Entries are dropped when the creation time does not parse, when the order is
                // flagged robot (isRobot 1), or when it is older than three minutes.
                if (createDate == null) {
                    MyApp.ordersFor3Minutes.remove(i);
                } else if (1 == o.getIsRobot()) {
                    MyApp.ordersFor3Minutes.remove(i);
                } else {
                    long createTime = createDate.getTime();
                    long crtTime = System.currentTimeMillis();
                    // 3 * 60 * 1000 = 180000 ms. An order created 240000 ms ago is removed; one
                    // created 120000 ms ago stays. The comparison uses the device clock as it is.
                    if (crtTime - createTime > 3 * 60 * 1000) {
                        MyApp.ordersFor3Minutes.remove(i);
                    }
                }
            }
        }

        // A new adapter is built on the shared list on each call, so positions in the click
        // callbacks index straight into MyApp.ordersFor3Minutes.
        listAdapter = new WaitGrabOrderListAdapter(ctx, MyApp.ordersFor3Minutes);
        waitGrabOrderLv.setAdapter(listAdapter);
        // Tapping the grab button and tapping the row both go to playOrder with the same position.
        listAdapter.setmOnGrabBtnClickListener(new WaitGrabOrderListAdapter.OnGrabBtnClickListener() {

            @Override
            public void onGrabBtnClickListener(int position) {
                playOrder(position);
            }
        });

        waitGrabOrderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playOrder(position);
            }
        });
        showWaitGrabOrderWindow();
    }

    // 播放订单语音
    protected void playOrder(int position) {
        // Reads the order at the tapped position under the list lock. A state other than 0 means
        // it is no longer open, and the toast calls it grabbed or voided; only a state-0 order is
        // played.
        Order o;
        synchronized (MyApp.ordersFor3Minutes) {
            o = MyApp.ordersFor3Minutes.get(position);
        }
        if (o.getState() != 0) {
            logger.info("\n订单已被抢或作废 " + o.getNo() + ";id:" + o.getId() + "\n");
            Toast.makeText(ctx, "订单已被抢或作废",
                    Toast.LENGTH_SHORT).show();
        } else {
            // The window is hidden first, which stops any audio already playing, before the new
            // order is handed off.
            hidenWaitGrabOrderWindow();
            showPlayAudio(o);
        }
    }

    /**
     * Marks the order with setIs3 and broadcasts it under action_tts_order with
     * isFromListenOrderAct true; this method does no playing itself. The order object comes from
     * the shared list, so the flag is also set on that list entry.
     */
    private void showPlayAudio(Order order) {
        Toast.makeText(ctx, "正在准备播放", Toast.LENGTH_SHORT).show();
        order.setIs3(true);
        logger.info("\n 三分钟订单点击开始准备播放： " + new Gson().toJson(order) + "\n");
        Intent intent = new Intent("action_tts_order");
        intent.putExtra("order", order);
        intent.putExtra("isFromListenOrderAct", true);
        MyApp.getContext().sendBroadcast(intent);
    }

    private void showPlayAudio1(List<Order> list, int position) {
        // 准备播放
        Toast.makeText(ctx, "正在准备播放", Toast.LENGTH_SHORT).show();

        Order o = list.get(position);
        o.getNo();
        double dstLonForUser = o.getSrc_lon();// 起点经度
        double dstLatForUser = o.getSrc_lat();// 起点纬度
        if (dstLonForUser > 0 || dstLatForUser > 0) {// 有起点坐标
            CommonUtils.printLogToConsole("接收到的订单有起点坐标，需要计算距离");
            Intent intent = new Intent("action_tts_order");
            o.setIs3(true);
            Toast.makeText(ctx, "sendBroadcast", Toast.LENGTH_SHORT).show();
            intent.putExtra("order", o);
            MyApp.getContext().sendBroadcast(intent);
        } else {// 没有起点坐标
            try {
                CommonUtils.printLogToConsole("接收到的订单没有起点坐标，直接下载音频");
                if (o != null) {
                    downAudio(o);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void downAudio(final Order order) {
        String url = order.getAudio();
        String downloadUrl = CommonUtils.buildAudioDownloadUrl(url);
        CommonUtils.printLogToConsole("音频文件url:" + downloadUrl);
        final String savePath = CommonUtils.buildAudioPath(order);
        OkHttpClientManager.downloadAsyn(downloadUrl,
                savePath,
                new OkHttpClientManager.ResultCallback<String>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        CommonUtils.printLogToConsole(e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        order.setAudio(response);
                        CommonUtils.printLogToConsole("音频下载完成，保存后的路径：" + response);
                        openGrabOrderAct(order);
                    }

                });


    }

    protected void openGrabOrderAct(Order order) {
    }

    /**
     * Synthesises the text and plays it through alertPlayer. The listener is set on the shared
     * TtsUtile instance before createAudio, so it is in place when synthesis finishes.
     */
    private void startTTS(String str) {
        CommonUtils.printLogToConsole(false, "开始语音合成");
        mTtsManager = TtsUtile.getInstance(MyApp.getContext());
        mTtsManager.setOnTtsStateChangedListener(new TtsUtile.OnTtsStateChangedListener() {

            @Override
            public void onSynthesizeFinished(String response) {
                try {
                    // If order audio is playing when synthesis finishes, the speech and its banner
                    // are dropped, not queued.
                    if (!player.isPlaying()) {
                        showTips(str);
                        // Stopping and resetting first returns alertPlayer to idle; setDataSource
                        // throws on a player still in the started state.
                        if (alertPlayer.isPlaying()) {
                            alertPlayer.stop();
                            alertPlayer.reset();
                        }
                        // 播放合成的语音文件
                        alertPlayer.setDataSource(response);
                        // prepare is synchronous, so the file is loaded before start; any failure
                        // here is caught and printed and nothing plays.
                        alertPlayer.prepare();// 准备同步
                        alertPlayer.start();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSynthesizeFinished(Order order, String audioPath) {
            }
        });
        mTtsManager.createAudio(str);
    }

    /**
     * Shows a banner popup at the top of the drawer layout. The TipRelativeLayout animates it and
     * calls onAnimationEnd when done; tapping it closes it and opens the notification list.
     */
    public void showTips(String msg) {
        // The popup is twice this height: twice the pixel value of 66dp.
        int height = (int) CommonUtils.dip2px(this, 66);

        View parent = this.findViewById(R.id.act_main_drawerlayout);
        popView = LayoutInflater.from(this).inflate(
                R.layout.item_popupwindow_tips, null);
        popView.setVisibility(View.VISIBLE);
        int statusBar = CommonUtils.getStatusBarHeight(this);
        // Each call builds a new popup and overwrites reportVideoPopwindow and popView, so
        // onAnimationEnd and the tap handler always act on the newest banner.
        reportVideoPopwindow = new PopupWindow(popView,
                LayoutParams.MATCH_PARENT, height * 2);

        reportVideoPopwindow.showAtLocation(parent, Gravity.TOP, 0, 0);

        TipRelativeLayout tvTips = (TipRelativeLayout) popView.findViewById(R.id.rl_tips);
        TextView titleTv = (TextView) popView.findViewById(R.id.pop_tip_title);
        titleTv.setText(msg);
        tvTips.setTitleHeight(statusBar);
        tvTips.showTips();
        tvTips.setAnimationEnd(this);
        tvTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 关闭弹框
                reportVideoPopwindow.dismiss();
                startActivity(new Intent(ctx, MoreNotifyListActivity.class));
            }
        });
    }

    /**
     * Closes the banner and hides its view once the tip animation finishes.
     */
    @Override
    public void onAnimationEnd() {
        reportVideoPopwindow.dismiss();
        popView.setVisibility(View.GONE);
    }

    /**
     * Posts the removal on a new Handler tied to the calling thread's looper, so even with time 0
     * the removal runs after the current callback returns.
     */
    public void removeOrderDelay(final Order oldO, int time) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                removeOrder(oldO);
            }
        }, time);

    }

    /**
     * Removes every entry whose id matches, walking backwards so index shifts skip nothing, then
     * refreshes the adapter and hides the window once the list is empty. Matching is by id, so a
     * different Order instance with the same id still removes the list entry.
     */
    public void removeOrder(Order oldO) {
        synchronized (MyApp.ordersFor3Minutes) {
            int count = MyApp.ordersFor3Minutes.size();
            for (int i = count - 1; i >= 0; i--) {
                Order o = MyApp.ordersFor3Minutes.get(i);
                if (o.getId() == oldO.getId()) {
                    MyApp.ordersFor3Minutes.remove(o);
                }
            }
            // 刷新列表
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
            if (MyApp.ordersFor3Minutes.size() == 0) {
                hidenWaitGrabOrderWindow();
            }
        }
    }

    // 返回键响应
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the order list if it is showing; otherwise it asks before exiting the whole
        // app through MyApp.getInstance().exit(). Returning true means the back key alone never
        // finishes this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (lvWindowMainView.isShown()) {
                hidenWaitGrabOrderWindow();
            } else {
                new AlertDialog.Builder(this)
                        .setMessage("确定退出程序吗？")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        MyApp.getInstance().exit();
                                    }
                                }).setNegativeButton("取消", null).show();

            }

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Keeps isDirection_left in line with the left panel's settled open state, and records the
     * drawer view that last slid in showView.
     */
    private class DrawerLayoutStateListener extends
            DrawerLayout.SimpleDrawerListener {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            showView = drawerView;
        }

        // 抽屉被完地完全打开时表回调
        @Override
        public void onDrawerOpened(View drawerView) {
            if (drawerView == act_main_rl_leftMenu) {

                isDirection_left = true;
            }
        }

        // 抽屉被完地完全被隐藏时回调
        @Override
        public void onDrawerClosed(View drawerView) {
            if (drawerView == act_main_rl_leftMenu) {
                isDirection_left = false;

            }
        }
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {
        /**
         * Each position from the Baidu location client goes straight to
         * moveDriverLocationToCenter.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            moveDriverLocationToCenter(location);
        }
    }

    // New_alert_message
    public class NewAlertMessageReceiver extends BroadcastReceiver {

        /**
         * The action this receiver is registered for in onResume; a matching broadcast carries a
         * Notify in the notify extra whose content is spoken.
         */
        public static final String ACTION_NEW_ALERT_MESSAGE = "com.ralsaria.bndz.activity.action_new_alert_message";

        @Override
        public void onReceive(Context context, Intent data) {
            if (data.getAction().equals(ACTION_NEW_ALERT_MESSAGE)) {
                Notify msg = (Notify) data.getSerializableExtra("notify");
                // Notices arriving while order audio plays are dropped; otherwise the text goes to
                // startTTS, which checks the player again when synthesis finishes. A missing
                // notify extra throws at getContent.
                if (!player.isPlaying()) {
                    startTTS(msg.getContent());
                }
            }
        }
    }

    // 订单被抢，作废等状态改变的时候，相应的动作
    public class OrderStateChangedReceiver extends BroadcastReceiver {

        /**
         * The three actions registered in onResume; each broadcast carries the changed order in
         * the new_order extra.
         */
        public static final String ACTION_ORDER_IS_GRABED = "com.ralsaria.bndz.action_order_is_grabed";
        public static final String ACTION_ORDER_IS_CANCEL = "com.ralsaria.bndz.action_order_is_cancel";
        public static final String ACTION_ORDER_IS_CANCELLATION = "com.ralsaria.bndz.action_order_is_cancellation";

        @Override
        public void onReceive(Context context, Intent data) {
            if (data.getAction().equals(ACTION_ORDER_IS_GRABED)) {
                Order o = (Order) data.getSerializableExtra("new_order");
                CommonUtils.printLogToConsole("被抢订单信息：" + o);
                // The loop uses the count taken before it starts, which works only because the
                // removal is posted, not done inline. Matching entries first get the grabbing
                // driver's details copied onto them.
                synchronized (MyApp.ordersFor3Minutes) {
                    int count = MyApp.ordersFor3Minutes.size();
                    for (int i = 0; i < count; i++) {
                        Order oldO = MyApp.ordersFor3Minutes.get(i);
                        int oldId = oldO.getId();
                        int newId = o.getId();
                        if (oldId == newId) {
                            oldO.setState(o.getState());
                            oldO.setDriver_id(o.getDriver_id());
                            oldO.setDriver_true_name(o.getDriver_true_name());
                            oldO.setDriver_phone(o.getDriver_phone());
                            oldO.setCar_license_no(o.getCar_license_no());
                            oldO.setVie_location_desc(o.getVie_location_desc());
                            // With ORDER_GRABED_REMOVE_TIME at 0 the removal still runs on a later
                            // turn of the main looper, after this loop has finished and released
                            // the lock.
                            removeOrderDelay(oldO, ORDER_GRABED_REMOVE_TIME);
                        }
                    }
                }
            } else if (data.getAction().equals(ACTION_ORDER_IS_CANCELLATION)) {
                // For both cancellation actions the incoming order is removed by id directly; no
                // fields are copied, since the entry is dropped anyway.
                Order o = (Order) data.getSerializableExtra("new_order");
                removeOrderDelay(o, ORDER_GRABED_REMOVE_TIME);
            } else if (data.getAction().equals(ACTION_ORDER_IS_CANCEL)) {
                Order o = (Order) data.getSerializableExtra("new_order");
                removeOrderDelay(o, ORDER_GRABED_REMOVE_TIME);
            }
        }
    }

    /**
     * Refreshes the order list when the shared list changes, but only while the window is already
     * open; when it is closed, the next open rebuilds the list anyway.
     */
    public class OrdersFor3MinutesChangedReceiver extends BroadcastReceiver {
        public static final String ACTION_3ORDERS_IS_CHANGED = "com.ralsaria.bndz.OrdersFor3MinutesChangedReceiver";

        @Override
        public void onReceive(Context context, Intent data) {
            if (ACTION_3ORDERS_IS_CHANGED.equals(data.getAction())) {
                // 有新单进来
                if (MyApp.IS_SHOWING_NO_GRAB_ORDER_DIALOG) {
                    // Rebuilds the window from the current shared list; if that list is now empty,
                    // handle3MinutesOrdersData hides the window instead.
                    handle3MinutesOrdersData(null);
                }
            }
        }
    }

}
