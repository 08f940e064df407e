/*
 * Keeps a driver's MQTT push connection alive and hands each incoming message to a push processor.
 * onCreate starts the companion location, push-listening and TTS services and puts this service in
 * the foreground. Every start command calls init, but only the first pass per lock cycle does
 * anything: it registers a network receiver, builds the single static client and connects. All
 * connection attempts go through doClientConnection, which allows at most one attempt per 3
 * seconds and is re-entered on connect failure, on lost connection and on network changes. A
 * successful connect subscribes both driver topics, and onDestroy resets the shared lock and
 * schedules a restart alarm.
 */
package com.ralsaria.bncx.service;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralsaria.bncx.App;
import com.ralsaria.bncx.CustomApp;
import com.ralsaria.bncx.activity.GrabOrderActivity;
import com.ralsaria.bncx.broadcast.PushCoreProcessor;
import com.ralsaria.bncx.broadcast.PushCoreProcessor2;
import com.ralsaria.bncx.entity.MessageBean;
import com.ralsaria.bncx.entity.Order;
import com.ralsaria.bncx.utils.AppUtils;
import com.ralsaria.bncx.utils.CommonUtils;
import com.ralsaria.bncx.utils.NetUtils;
import com.ralsaria.bncx.utils.SPUtils;
import com.ralsaria.bncx.utils.okhttp.MyDataCallBack;
import com.ralsaria.bncx.utils.okhttp.OkHttpClientManager;
import com.mpush.api.Constants;

import java.io.IOException;
import java.util.Map;

import okhttp3.Request;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMqttService extends MyService {

    /**
     * Default broker URI, used by init only when SPUtils holds no "MQTT_URL" value.
     */
    public static String HOST = "tcp://mqtt2.push-server.example:1883";

    //lao taxi
    public static String LAO_TAXI_HOST = "tcp://203.0.113.68";
    private String USERNAME = "YOUR_MQTT_USERNAME";
    private String PASSWORD = "YOUR_MQTT_PASSWORD";
    /**
     * Topic used only by response(); unlike PUBLISH_TOPIC it is fixed rather than derived in init.
     */
    private String RESPONSE_TOPIC = "drive test";
    /**
     * Set by init to "driver/" plus the push id, and used both for publish() and as the first
     * subscription, so it is null until init has passed its checks.
     */
    private String PUBLISH_TOPIC;       //发布消息的主题
    private String PUBLISH_TOPIC2;
    /**
     * QoS 1 (at least once) applies to both publishing and the two subscriptions.
     */
    private Integer QOS = 1;
    /**
     * Rebuilt on every effective init from the driver id plus AppUtils.randomNum(4), so each new
     * client gets a fresh id.
     */
    private String CLIENTID = "";
    /**
     * Static so that startService can see whether a connected client already exists and skip
     * starting the service again; init replaces it on each effective pass.
     */
    private static MqttAndroidClient mqttAndroidClient;
    private MqttConnectOptions mMqttConnectOptions;
    /**
     * Seconds between onDestroy and the restart alarm, turned into 5 × 1000 = 5000 ms in
     * startServiceAfterClosed.
     */
    private int SERVICE_START_DELAYED = 5;

    /**
     * True means the next init may register the receiver and build the client; init clears it and
     * onDestroy sets it back. Being static, it carries over to a later instance of the service.
     */
    public static boolean lock = true;
    private String push_id;
    private String push_tag;
    /**
     * Wall-clock ms of the last attempt that passed the 3-second gate; it starts at 0, so the
     * first call always passes.
     */
    private long lastConnectionTime;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Bound to the looper of the thread that constructs the service; used only for the throttled
     * retry below.
     */
    private final Handler retryHandler = new Handler();
    /**
     * One shared Runnable, so removeCallbacks before postDelayed keeps at most one throttled retry
     * queued.
     */
    private final Runnable retryConnection = new Runnable() {
        @Override
        public void run() {
            doClientConnection();
        }
    };

    public MyMqttService() {
    }

    public static MqttAndroidClient getMqttAndroidClient() {
        return mqttAndroidClient;
    }

    public static void setMqttAndroidClient(MqttAndroidClient mqttAndroidClient) {

        MyMqttService.mqttAndroidClient = mqttAndroidClient;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CommonUtils.printLogToConsole("启动服务: MyMqttService");
        // Cancels any restart alarm left by an earlier onDestroy, so the alarm does not start the
        // service again while it is running.
        cancelAutoStartService(this);

        // On API 26+ the companion services are started with startForegroundService, because plain
        // background starts are restricted there.
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(new Intent(this, LocationLoopService.class));
            startForegroundService(new Intent(this, PushListenService.class));
            startForegroundService(new Intent(this, TtsOrderService.class));
            // The Baidu location service is started only when either the app-wide map or the
            // stored map choice is Baidu.
            if (TextUtils.equals(App.MAP, App.BAIDU_MAP) || TextUtils.equals(SPUtils.getString(App.UES_MAP), App.BAIDU_MAP)) {
                startForegroundService(new Intent(this, BaiduLocationService.class));
            }
        } else {
            startService(new Intent(this, LocationLoopService.class));
            startService(new Intent(this, PushListenService.class));
            startService(new Intent(this, TtsOrderService.class));
            if (TextUtils.equals(App.MAP, App.BAIDU_MAP) || TextUtils.equals(SPUtils.getString(App.UES_MAP), App.BAIDU_MAP)) {
                startService(new Intent(this, BaiduLocationService.class));
            }
        }

        // Needed because this service itself is started with startForegroundService on API 26+,
        // which requires a startForeground call soon after.
        startMyForeground(101, "推送服务", "MyMqttService", "推送服务正在运行", "点击回到主界面");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        CommonUtils.printLogToConsole("mqtt onStartCommand");
        // Runs on every start command; the lock makes every call after the first effective one
        // return early.
        init();
        // START_STICKY asks the system to recreate the service after it is killed; onStartCommand
        // then runs init again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called every 10 seconds by MyService's watchdog thread. It does nothing when the driver is
     * not logged in or when the static client is already connected.
     */
    public static void startService(Context context) {

        if (!AppUtils.getLoginState()) return;

        if (mqttAndroidClient != null && mqttAndroidClient.isConnected()) {
            CommonUtils.printLogToConsole("mqtt已连接，停止重复启动");
            return;
        }

        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(new Intent(context, MyMqttService.class));
        } else {
            context.startService(new Intent(context, MyMqttService.class));
        }
    }

    private void registerReceiver() {
        // A burst of broadcasts becomes at most one connect attempt, because each call passes
        // through the 3-second gate in doClientConnection.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) { //数据流量状态改变,也就是开关网络引起的状态改变
                    if (NetUtils.isNetworkAvailable()) { // 网络可用
                        CommonUtils.printLogToConsole("mqtt 数据流量 连接 doClientConnection");
                        doClientConnection();
                    }
                }

                if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) { //WIFI开关状态发生改变
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                    // Intermediate Wi-Fi states such as enabling or disabling are ignored; only
                    // the enabled state triggers a connection attempt.
                    if (wifiState != WifiManager.WIFI_STATE_ENABLED) return; //wifi 未启用

                    WifiManager systemService = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    systemService.getConnectionInfo().getSSID();
                    CommonUtils.printLogToConsole("mqtt wifi 连接 doClientConnection");
                    doClientConnection();
                }

            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);//wifi 状态改变
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);  //网络状态改变
        // Registered once per lock cycle from init and unregistered in onDestroy.
        registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Publishes msg to PUBLISH_TOPIC with QoS 1, not retained, using the static client, so init
     * must have created that client first. getBytes() encodes the text with the platform default
     * charset.
     */
    public void publish(String msg) {

        String topic = PUBLISH_TOPIC;
        Integer qos = QOS;
        Boolean retained = false;
        try {
            mqttAndroidClient.publish(topic, msg.getBytes(), qos.intValue(), retained.booleanValue());
        } catch (MqttException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same as publish() but sent to the fixed RESPONSE_TOPIC.
     */
    public void response(String msg) {
        String topic = RESPONSE_TOPIC;
        Integer qos = QOS;
        Boolean retained = false;
        try {
            mqttAndroidClient.publish(topic, msg.getBytes(), qos.intValue(), retained.booleanValue());
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    private void init() {
        push_id = CustomApp.getPushId();
        push_tag = CustomApp.getPushTag();

        // Returning here leaves lock set to true, so a later start command retries the whole setup
        // once the push id and tag exist.
        if (push_id == null || push_tag == null) {
            CommonUtils.printLogToConsole("mqtt push_id.isEmpty()");
            return;
        }

        // The lock is taken only after the push id and tag are known, so the receiver is
        // registered at most once per lock cycle.
        if (lock) {
            registerReceiver();
            lock = false;
        } else {
            return;
        }

        CommonUtils.printLogToConsole("mqtt push_id " + CustomApp.getPushId() + "-get-push_tag " + CustomApp.getPushTag());
        logger.info("mqtt push_id " + CustomApp.getPushId() + "-get-push_tag " + CustomApp.getPushTag());

        //订阅消息的话题 alias
        PUBLISH_TOPIC = "driver/" + push_id;
        // For example, a tag "t1" gives "driver/t1"; both derived topics are subscribed after each
        // successful connect.
        PUBLISH_TOPIC2 = "driver/" + push_tag;

        String HOST_TEMP;
        // A non-empty stored "MQTT_URL" overrides the built-in hosts.
        if (TextUtils.isEmpty(SPUtils.getString("MQTT_URL"))) {
            if (TextUtils.equals("ud464", "d10003")) {
                HOST_TEMP = LAO_TAXI_HOST;
            } else {
                HOST_TEMP = HOST;
            }
        } else {
            HOST_TEMP = SPUtils.getString("MQTT_URL");
        }

        // A fresh suffix for each client keeps two clients for the same driver from sharing a
        // client id, which an MQTT broker treats as one session.
        CLIENTID = AppUtils.getDriverId() + AppUtils.randomNum(4);
        mqttAndroidClient = new MqttAndroidClient(App.getInstance(), HOST_TEMP, CLIENTID);
        // The callback is set before connecting, so incoming messages and lost connections reach
        // mqttCallback.
        mqttAndroidClient.setCallback(mqttCallback);

        mMqttConnectOptions = new MqttConnectOptions();
        // With a clean session the broker keeps no subscriptions between connections, which is why
        // onSuccess subscribes again after every connect.
        mMqttConnectOptions.setCleanSession(true);
        // The client does not reconnect on its own; connectionLost, onFailure and the network
        // receiver all call doClientConnection instead.
        mMqttConnectOptions.setAutomaticReconnect(false);
        // Connect timeout and keepalive ping interval are both 30 seconds.
        mMqttConnectOptions.setConnectionTimeout(30);
        mMqttConnectOptions.setKeepAliveInterval(30);
        mMqttConnectOptions.setUserName(USERNAME);
        mMqttConnectOptions.setPassword(PASSWORD.toCharArray());

        String testTopic = PUBLISH_TOPIC;
        String message = "{\"terminal_uid\":\"" + CLIENTID + "\"}";
        Boolean retain = false;
        if ((!message.equals("")) || (testTopic.equals(""))) {
        }

        //连接
        doClientConnection();
    }

    /**
     * Calls less than 3000 ms after the last passing attempt queue one retryConnection 3 s later.
     * For example, calls at t=0 and t=1000 give an attempt at 0 and a retry at 4000, and that
     * retry passes because 4000 − 0 > 3000.
     */
    private void doClientConnection() {
        CommonUtils.printLogToConsole("mqtt 连接");
        if (System.currentTimeMillis() - lastConnectionTime > 3000) {
            lastConnectionTime = System.currentTimeMillis();

            CommonUtils.printLogToConsole("mqtt 连接> 3000");
            // Before init has built a client the attempt ends here, but lastConnectionTime has
            // already been stamped.
            if (mqttAndroidClient == null) return;

            // isConnectIsNomarl is evaluated only while disconnected, because && stops early when
            // the client is connected.
            if (!mqttAndroidClient.isConnected() && isConnectIsNomarl()) {
                try {
                    CommonUtils.printLogToConsole("mqtt connect");

                    // Asynchronous: the outcome arrives in iMqttActionListener, not as a return
                    // value.
                    mqttAndroidClient.connect(mMqttConnectOptions, null, iMqttActionListener);
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            } else {
                //已连接或无网络时，3秒后再检查
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doClientConnection();
                    }
                }, 3000);
            }
        } else {
            // Removing first keeps a single retry pending, however often this branch is hit.
            retryHandler.removeCallbacks(retryConnection);
            retryHandler.postDelayed(retryConnection, 3000);
        }
    }

    //判断网络是否连接
    private boolean isConnectIsNomarl() {
        // Returns true when an active network exists and is available. Each true result also sends
        // the "com.ralsaria.bndz.network_change" broadcast with state 0, and because of the short
        // circuit above that happens only while the client is disconnected.
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            String name = info.getTypeName();
            CommonUtils.printLogToConsole("mqtt 当前网络：" + name);
            logger.info("mqtt 当前网络：" + name);

            Intent intent = new Intent("com.ralsaria.bndz.network_change");
            intent.putExtra("state", 0);
            CustomApp.getContext().sendBroadcast(intent);
            return true;
        } else {
            CommonUtils.printLogToConsole("mqtt 没有可用网络");
            logger.info("mqtt 没有可用网络");
            return false;
        }
    }

    /**
     * The topic is not consulted, so messages on either driver topic are handled the same way.
     */
    private MqttCallback mqttCallback = new MqttCallback() {
        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            //收到消息数据
            byte[] retMsg = message.getPayload();
            long messageId = message.getId();
            // The payload is decoded as UTF-8 for processing, whereas the log lines below use the
            // platform default charset.
            String content = new String(retMsg, Constants.UTF_8);

            CommonUtils.printLogToConsole("MqttPush >>> >>> 时间:" + System.currentTimeMillis() + ">>> >>>" + "收到消息： " + new String(message.getPayload()));
            CommonUtils.printLogToConsole("MqttPush data");
            CommonUtils.printLogToConsole("MqttPush data");
            CommonUtils.printLogToConsole("MqttPush data");
            CommonUtils.printLogToConsole("MqttPush data");
            CommonUtils.printLogToConsole("MqttPush data");

            logger.info("MqttPush >>> >>> 时间:" + System.currentTimeMillis() + ">>> >>>" + "收到消息： " + new String(message.getPayload()));

            // MODE 1 routes to PushCoreProcessor2; any other value goes to PushCoreProcessor.
            if (CustomApp.MODE == 1) {
                PushCoreProcessor2.getInstance().processCustomMessage(MyMqttService.this, content);
            } else {
                PushCoreProcessor.getInstance().processCustomMessage(MyMqttService.this, content);
            }
        }

        @Override
        public void connectionLost(Throwable cause) {
            CommonUtils.printLogToConsole("连接断开");
            logger.info("连接断开");
            // A reconnect attempt still passes the 3-second gate, so repeated losses give at most
            // one attempt per 3 s.
            doClientConnection();
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    };

    /**
     * Result of each connect call made in doClientConnection.
     */
    private IMqttActionListener iMqttActionListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken mqttToken) {
            CommonUtils.printLogToConsole("mqtt 连接成功");
            logger.info("mqtt 连接成功");
            try {
                CommonUtils.printLogToConsole("mqtt subscribe " + PUBLISH_TOPIC + "-use-" + PUBLISH_TOPIC2);
                logger.info("mqtt subscribe " + PUBLISH_TOPIC + "-use-" + PUBLISH_TOPIC2);

                // Both topics must be subscribed on every successful connect, because the clean
                // session drops earlier subscriptions.
                mqttAndroidClient.subscribe(PUBLISH_TOPIC, QOS);
                mqttAndroidClient.subscribe(PUBLISH_TOPIC2, QOS);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(IMqttToken mqttToken, Throwable throwable) {
            throwable.printStackTrace();
            CommonUtils.printLogToConsole("mqtt 连接失败");
            logger.info("mqtt 连接失败");
            // lastConnectionTime was stamped just before connect. A failure at t=500 after an
            // attempt at t=0 therefore posts a retry for t=3500, which passes the gate.
            doClientConnection();
        }
    };


    @Override
    public void onDestroy() {

        try {
            CommonUtils.printLogToConsole("mqtt onDestroy");
            // Lets init on the next service instance register the receiver and build a new client.
            lock = true;
            retryHandler.removeCallbacks(retryConnection);
            // If disconnect throws, the catch below skips the restart alarm, stopForeground and
            // receiver removal.
            if (mqttAndroidClient != null) mqttAndroidClient.disconnect();

            //自启
            startServiceAfterClosed(this, SERVICE_START_DELAYED);

            stopForeground(true);

            //移除广播
            if (broadcastReceiver != null) unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;

        } catch (MqttException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Uses an RTC_WAKEUP alarm at now + seconds × 1000 ms. Because set() is given the same
     * PendingIntent each time, it replaces any alarm already pending for this service.
     */
    private static void startServiceAfterClosed(Context context, int seconds) {

        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mAlarmManager.set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + seconds * 1000, getOperation(context));
    }

    /**
     * The cancel matches the scheduled alarm because getOperation rebuilds the same intent with
     * the same request code.
     */
    public static void cancelAutoStartService(Context context) {
        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mAlarmManager.cancel(getOperation(context));
    }

    private static PendingIntent getOperation(Context context) {
        return restartOperation(context, MyMqttService.class);
    }

    /**
     * Posts params to url asynchronously and reports the result as EventBus MessageBean events:
     * "garb_result_failure" on failure, "garb_result_after" when the request ends, and
     * "garb_result_success" carrying the parsed JSON.
     */
    public static void grabOrder(String url, Map params) {
        OkHttpClientManager.getInstance().postAsynBackString(url, params, new MyDataCallBack<String>() {

            @Override
            public void onBefore(Request request) { }

            @Override public void requestFailure(Request request, IOException e) {
                e.printStackTrace();
                MessageBean data = new MessageBean("garb_result_failure");
                EventBus.getDefault().post(data);
            }

            @Override public void onAfter() {
                MessageBean data = new MessageBean("garb_result_after");
                EventBus.getDefault().post(data);
            }

            @Override public void requestSuccess(String result) {
                CommonUtils.printLogToConsole("接单：" + result);
                System.out.println("接单：" + result);

                try {
                    final JSONObject jo = new JSONObject(result);
                    // Only the presence of the "success" key is checked, not its value; without
                    // it, no success event is posted.
                    if (jo.has("success")) {
                        String localClassName = ((Activity) App.getmCurrentActivity().get()).getLocalClassName();
                        // When an order-grab screen is already in front, it receives the result
                        // directly over EventBus.
                        if (localClassName.contains("GrabOrderSlideActivity") || localClassName.contains("GrabOrderActivity")) {
                            MessageBean messageEvent = new MessageBean("garb_result_success");
                            messageEvent.setJsonObject(jo);
                            EventBus.getDefault().post(messageEvent);

                        } else {
                            // A missing "data" key throws a JSONException, which the catch below
                            // only prints.
                            Order order = new Gson().fromJson(jo.getString("data"), Order.class);
                            if (order != null) {
                                Intent intent = new Intent(App.getContext(), GrabOrderActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("new_order", order);
                                App.getContext().startActivity(intent);

                                // The success event is posted 1000 ms after GrabOrderActivity is
                                // started, so it arrives after the launch request rather than
                                // alongside it.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        MessageBean messageEvent = new MessageBean("garb_result_success");
                                        messageEvent.setJsonObject(jo);
                                        EventBus.getDefault().post(messageEvent);
                                    }
                                }, 1000);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
