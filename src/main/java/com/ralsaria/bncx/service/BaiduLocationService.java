/*
 * Keeps the device's current position in CustomApp's static fields. It uses the Baidu
 * LocationClient that CustomApp owns. onCreate registers a close-app receiver and takes a partial
 * wake lock. It then configures the shared client, attaches mListener and starts it, and goes
 * foreground. Each accepted fix updates CustomApp.LOCATION_* and locatePreTime. When the user is
 * logged in, the fix is also queued as a LocationInfo in CustomApp.locationInfoQueue for whatever
 * drains it. The restart alarm that onDestroy arms is cancelled again by the next onCreate.
 */
package com.ralsaria.bncx.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ralsaria.bncx.CustomApp;
import com.ralsaria.bncx.entity.LocationInfo;
import com.ralsaria.bncx.utils.AppUtils;
import com.ralsaria.bncx.utils.CommonUtils;
import com.ralsaria.bncx.view.LocationDialogAct;

import java.util.List;

/**
 * Background location service built on the shared Baidu LocationClient. On create it starts the
 * sibling services and the MQTT service, and on destroy, except a close-app stop, it arms an alarm
 * that restarts it 5 seconds later.
 */
public class BaiduLocationService extends MyService {

    /**
     * Created and registered in onCreate; onDestroy unregisters it only when it is non-null.
     */
    private StopLocationReceiver receiver = null;
    private PowerManager.WakeLock mWakeLock;

    /**
     * Cleared in onDestroy to end the loop2b thread. The thread checks it only after its current
     * 60-second sleep, so it can outlive the service by up to a minute.
     */
    private boolean isRun = true;
    /**
     * Set by StopLocationReceiver before stopSelf; onDestroy reads it to decide whether to arm the
     * restart alarm.
     */
    private boolean isClosedByApp = false;
    /**
     * Shared instance taken from CustomApp, not created here. onDestroy stops it and removes this
     * listener, but the object itself stays with CustomApp.
     */
    private LocationClient mLocationClient = null;

    /**
     * Heartbeat that logs once a minute on its own thread. An interrupt is only printed and the
     * loop goes on, so clearing isRun is the only way to end it.
     */
    private Runnable loop2b = new Runnable() {
        @Override
        public void run() {
            while (isRun) {
                try {
                    Thread.sleep(60 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                CommonUtils.printLogToConsole("获取位置的服务正在运行...");
            }
        }
    };
    private BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only GPS, network, offline and cache fix types count as results. A null location or
            // any other type leaves the stored position unchanged.
            if (location != null && (location.getLocType() == BDLocation.TypeGpsLocation
                    || location.getLocType() == BDLocation.TypeNetWorkLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocation
                    || location.getLocType() == BDLocation.TypeCacheLocation)) {
                CommonUtils.printLogToConsole(true, "定位成功");
                // Epoch milliseconds of the last accepted fix.
                CustomApp.locatePreTime = System.currentTimeMillis();
                // The local named latitude holds location.getLongitude() and longitude holds
                // getLatitude(). The assignments below pair them back, so LOCATION_LONGITUDE and
                // setLongitude both receive the longitude.
                double latitude = location.getLongitude();
                double longitude = location.getLatitude();
                float speed = location.getSpeed();
                float bearing = location.getDirection();
                CustomApp.LOCATION_LONGITUDE = latitude;
                CustomApp.LOCATION_LATITUDE = longitude;
                CustomApp.LOCATION_SPEED = speed;
                CustomApp.LOCATION_BEARING = bearing;
                if (AppUtils.getLoginState()) { // 已登录--执行上报参数信息
                    LocationInfo locationInfo = new LocationInfo();
                    locationInfo.setLongitude(latitude);
                    locationInfo.setLatitude(longitude);
                    locationInfo.setSpeed(speed);
                    locationInfo.setBearing(bearing);
                    try {
                        logger.info("添加定位信息队列");
                        CommonUtils.printLogToConsole(true, "添加定位信息队列");
                        // Keeps the queue short when nothing drains it. At size 11 or more, one
                        // head entry is taken before the put, so with this as the only producer
                        // the size tops out at 11. Example: size 11, take leaves 10, put makes 11
                        // again; size 10 skips the take and put makes 11.
                        if (CustomApp.locationInfoQueue.size() > 10)
                            CustomApp.locationInfoQueue.take();
                        CustomApp.locationInfoQueue.put(locationInfo);
                        CommonUtils.printLogToConsole(true, "添加定位信息队列_success");
                    } catch (InterruptedException e) {
                        CommonUtils.printLogToConsole(true, "添加定位信息队列  失败");
                        e.printStackTrace();
                    }
                } else {
                    CommonUtils.printLogToConsole("没有登录，无需将位置信息加入到列队");
                    logger.info("没有登录，无需将位置信息加入到列队");
                }

                CommonUtils.printLogToConsole(true, "刷新坐标：" + CustomApp.LOCATION_LONGITUDE + ", " + CustomApp.LOCATION_LATITUDE);
                CommonUtils.printLogToConsole(true, "speed：" + speed + ", bearing" + bearing);
            } else if (location != null && location.getLocType() == 167) {
                Toast.makeText(getApplicationContext(), "请授权软件定位权限", Toast.LENGTH_SHORT).show();
                if (!CustomApp.isShowedLocationDialog) {
                    CustomApp.isShowedLocationDialog = true;
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service
                    // context.
                    startActivity(new Intent(getApplicationContext(), LocationDialogAct.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        }

        public void onConnectHotSpotMessage(String s, int i) {

        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CommonUtils.printLogToConsole("====================== Baidu LocationService onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CommonUtils.printLogToConsole("启动服务: Baidu LocationService");

        // Registered for the receiver_action_close_app action only; that broadcast is the one path
        // that stops the service without a restart.
        receiver = new StopLocationReceiver();
        IntentFilter filter = new IntentFilter("receiver_action_close_app");
        registerReceiver(receiver, filter);

        // Held from here until onDestroy, with no timeout, so the CPU keeps running for location
        // callbacks while the screen is off.
        acquireWakeLock();

        // 初始化服务
        mLocationClient = CustomApp.getLocationClient();
        // Stops the shared client in case an earlier instance left it running. It starts again
        // below with the options from initLocation and this instance's listener.
        mLocationClient.stop();
        CommonUtils.printLogToConsole(true, "location state:" + mLocationClient.isStarted());
        initLocation();
        mLocationClient.registerLocationListener(mListener);    //注册监听函数
        mLocationClient.start();

        new Thread(loop2b).start();
        // Removes any restart alarm armed by an earlier onDestroy, so it does not fire once the
        // service is already back.
        cancelAutoStartService(this);
        // From API 26 a background app must use startForegroundService, and each started service
        // then has to call startForeground itself.
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(new Intent(this, LocationLoopService.class));
            startForegroundService(new Intent(this, PushListenService.class));
            startForegroundService(new Intent(this, TtsOrderService.class));
        } else {
            startService(new Intent(this, LocationLoopService.class));
            startService(new Intent(this, PushListenService.class));
            startService(new Intent(this, TtsOrderService.class));
        }

        MyMqttService.startService(this);

        startMyForeground(102, "定位服务", "BaiduLocationService", "定位服务正在运行", "点击回到主界面");
    }

    /**
     * Walks every running app process and returns true if any name equals proessName exactly. Each
     * match is logged, and the loop does not stop at the first one.
     */
    public static boolean isProessRunning(Context context, String proessName) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lists = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : lists) {
            if (appProcess.processName.equals(proessName)) {
                CommonUtils.printLogToConsole(true, "isProessRunning" + appProcess.processName);
                isRunning = true;
            }
        }
        return isRunning;
    }

    /**
     * 获取定位
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("gcj02");//可选，默认gcj02，设置返回的定位结果坐标系，如果配合百度地图使用，建议设置为bd09ll;
        option.setOpenGps(true); //可选，默认false,设置是否使用gps
        // Scan interval in milliseconds, taken from the driver_gps_frequency config. A missing or
        // unparsable value leaves 0, because the exception is swallowed.
        int locationFrequency = 0;
        try {
            locationFrequency = CommonUtils.string2int(CustomApp.getInstance().getConfigs().getDriver_gps_frequency());
        } catch (Exception e) {
        }
        // Any interval under 1000 ms, including 0 and negatives, becomes 10000 ms. Example: config
        // "500" gives 10000; config "30000" stays 30000.
        if (locationFrequency < 1000) {
            locationFrequency = 10 * 1000;
        }
        CommonUtils.printLogToConsole("连续定位时间：" + locationFrequency);
        option.setScanSpan(locationFrequency);//可选，默认0，即仅定位一次，设置发起连续定位请求的间隔需要大于等于1000ms才是有效的
        option.setIsNeedAddress(false);//可选，设置是否需要地址信息，默认不需要
        option.setIsNeedLocationDescribe(false);//可选，设置是否需要地址描述
        option.setNeedDeviceDirect(true);//可选，设置是否需要设备方向结果
        option.setLocationNotify(false);//可选，默认false，设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setIgnoreKillProcess(true);//可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认不杀死
        option.setIsNeedLocationPoiList(false);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList()中获得
        option.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
        option.setIsNeedAltitude(false);//可选，默认false，设置定位时是否需要海拔信息，默认不需要，除基础定位版本都可用
        option.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤GPS仿真结果，默认需要
        mLocationClient.setLocOption(option);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Lets the loop2b thread exit after its current sleep.
        isRun = false;
        releaseWakeLock();

        if (receiver != null)
            unregisterReceiver(receiver);
        // true also removes the foreground notification.
        stopForeground(true);
        // The shared client is stopped and detached from this listener, so a later instance can
        // attach its own without this one still receiving fixes.
        mLocationClient.stop();
        mLocationClient.unRegisterLocationListener(mListener);    //注销监听函数
        CommonUtils.printLogToConsole("服务已关闭：LocationService");
        // Runs on every destroy except a stop via the close-app broadcast. The service comes back
        // after 5 seconds unless cancelAutoStartService runs first.
        if (!isClosedByApp) {
            startServiceAfterClosed(this, 5);
        }
    }

    /**
     * Creates and acquires the lock only once; a call while mWakeLock is set does nothing.
     */
    private void acquireWakeLock()
    {
        if (null == mWakeLock)
        {
            PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE, "");
            if (null != mWakeLock)
                mWakeLock.acquire();
        }
    }

    /**
     * Nulls the field after release, so a second call is a no-op and a later acquireWakeLock can
     * create a new lock.
     */
    private void releaseWakeLock()
    {
        if (null != mWakeLock)
        {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * Arms a one-shot RTC_WAKEUP alarm at wall-clock now plus second seconds; for example, 5 gives
     * now plus 5000 ms. The alarm wakes the device to fire the PendingIntent from getOperation.
     */
    private static void startServiceAfterClosed(Context context, int second) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        //触发服务的起始时间
        long triggerAtTime = System.currentTimeMillis() + (second * 1000);
        PendingIntent operation = getOperation(context);
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, operation);
    }

    /**
     * Cancels through the same getOperation call that startServiceAfterClosed uses, so it targets
     * the alarm set there.
     */
    public static void cancelAutoStartService(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = getOperation(context);
        am.cancel(operation);
    }

    private static PendingIntent getOperation(Context context) {
        return restartOperation(context, BaiduLocationService.class);
    }

    public class StopLocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on the close-app action. The flag is set before stopSelf because the
            // onDestroy that follows reads it to skip the restart alarm.
            if (intent.getAction().equals("receiver_action_close_app")) {
                CommonUtils.printLogToConsole("收到广播，停止定位服务LocationService");
                logger.info("收到广播，停止定位服务LocationService");
                // stopSelf leads to onDestroy, which unregisters this receiver.
                isClosedByApp = true;
                BaiduLocationService.this.stopSelf();
            }
        }
    }
}
