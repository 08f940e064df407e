/*
 * Keeps the device's current position in CustomApp's static fields, fed by the fused location
 * provider from Google Play services. onCreate builds a callback that passes each result's last
 * location to onNewLocation. It then builds the request from the configured interval, subscribes,
 * and goes foreground. onNewLocation converts each fix with LocationUtils.gps84_To_Gcj02, stores
 * it, and when the user is logged in queues a LocationInfo in CustomApp.locationInfoQueue. The
 * close-app receiver, wake lock and restart alarm work as in BaiduLocationService: onCreate
 * cancels a pending restart, and onDestroy arms one unless isClosedByApp is set.
 */
package com.ralsaria.bncx.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.ralsaria.bncx.CustomApp;
import com.ralsaria.bncx.entity.LocationInfo;
import com.ralsaria.bncx.utils.AppUtils;
import com.ralsaria.bncx.utils.CommonUtils;
import com.ralsaria.bncx.utils.LocationUtils;

import java.util.List;

public class GoogleLocationService extends MyService {

    /**
     * Prefix for the extra and action names built from it below.
     */
    private static final String PACKAGE_NAME =
            "com.google.android.gms.location.sample.locationupdatesforegroundservice";

    private static final String TAG = "LJC";

    /**
     * The name of the channel for notifications.
     */
    private static final String CHANNEL_ID = "channel_01";

    /**
     * Boolean extra; when it is true, onStartCommand removes location updates and stops the
     * service.
     */
    private static final String EXTRA_STARTED_FROM_NOTIFICATION = PACKAGE_NAME +
            ".started_from_notification";

    public static final String ACTION_BROADCAST = PACKAGE_NAME + ".broadcast";

    public static final String EXTRA_LOCATION = PACKAGE_NAME + ".location";

    /**
     * Contains parameters used by {@link com.google.android.gms.location.FusedLocationProviderApi}.
     */
    private LocationRequest mLocationRequest;

    /**
     * Provides access to the Fused Location Provider API.
     */
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Callback for changes in location.
     */
    private LocationCallback mLocationCallback;

    private Handler mServiceHandler;

    private NotificationManager mNotificationManager;

    private StopLocationReceiver receiver = null;
    private PowerManager.WakeLock mWakeLock;

    /**
     * Cleared in onDestroy; loop2b notices it only after its current 60-second sleep, so the
     * thread can outlive the service by up to a minute.
     */
    private boolean isRun = true;
    /**
     * Set by StopLocationReceiver before stopSelf, so onDestroy skips arming the restart alarm.
     */
    private boolean isClosedByApp = false;
    /**
     * Heartbeat that logs once a minute on its own thread. An interrupt is only printed, so
     * clearing isRun is the only way to end it.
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

    @Override
    public void onCreate() {
        super.onCreate();
        CommonUtils.printLogToConsole("启动服务: Google LocationService");

        receiver = new StopLocationReceiver();
        IntentFilter filter = new IntentFilter("receiver_action_close_app");
        registerReceiver(receiver, filter);

        acquireWakeLock();

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Must exist before requestLocationUpdates, which registers it. onDestroy and
        // removeLocationUpdates pass this same instance to unsubscribe.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Only the newest location in each result is used; any earlier ones in the same
                // batch are dropped.
                onNewLocation(locationResult.getLastLocation());
            }
        };
        // createLocationRequest has to run first because requestLocationUpdates passes
        // mLocationRequest to the client.
        createLocationRequest();
        requestLocationUpdates();

        new Thread(loop2b).start();
        // Removes any restart alarm left by an earlier onDestroy, so it does not fire once the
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

        startMyForeground(102, "定位服务", "GoogleLocationService", "定位服务正在运行", "点击回到主界面");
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

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CommonUtils.printLogToConsole("====================== Google LocationService onStartCommand");

        // A missing extra reads as false, so ordinary starts keep the service running. That
        // includes the startService call in requestLocationUpdates.
        boolean startedFromNotification = intent.getBooleanExtra(EXTRA_STARTED_FROM_NOTIFICATION,
                false);

        // We got here because the user decided to remove location updates from the notification.
        if (startedFromNotification) {
            removeLocationUpdates();
            stopSelf();
        }
        // Tells the system to recreate the service after it's been killed.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        isRun = false;
        // Unsubscribes directly rather than through removeLocationUpdates, which would also call
        // stopSelf and change the saved requesting flag.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        releaseWakeLock();

        if (receiver != null)
            unregisterReceiver(receiver);
        // true also removes the foreground notification.
        stopForeground(true);
        CommonUtils.printLogToConsole("服务已关闭：LocationService");
        // Runs on every destroy except a stop from the close-app broadcast. The service returns
        // after 5 seconds unless cancelAutoStartService runs first.
        if (!isClosedByApp) {
            startServiceAfterClosed(this, 5);
        }
    }

    /**
     * Creates and acquires a partial wake lock only once, held with no timeout until onDestroy; a
     * call while mWakeLock is set does nothing.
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
     * Nulls the field after release, so a second call is a no-op and a later acquire can create a
     * new lock.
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
     * now plus 5000 ms.
     */
    private static void startServiceAfterClosed(Context context, int second) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        //触发服务的起始时间
        long triggerAtTime = System.currentTimeMillis() + (second * 1000);
        PendingIntent operation = getOperation(context);
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, operation);
    }

    /**
     * Uses the same getOperation call as startServiceAfterClosed, so it cancels the alarm armed
     * there.
     */
    public static void cancelAutoStartService(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = getOperation(context);
        am.cancel(operation);
    }

    private static PendingIntent getOperation(Context context) {
        return restartOperation(context, GoogleLocationService.class);
    }

    /**
     * Makes a request for location updates. A {@link SecurityException} is only logged.
     */
    public void requestLocationUpdates() {
        Log.i(TAG, "Requesting location updates");
        // Records the requesting state through LocationUtils before subscribing; the catch below
        // resets it to false if the subscription is refused.
        LocationUtils.setRequestingLocationUpdates(this, true);
        // Starts this same service. When called from onCreate the service already exists, so this
        // only delivers an onStartCommand without the notification extra, and the service keeps
        // running.
        startService(new Intent(getApplicationContext(), GoogleLocationService.class));
        try {
            // Looper.myLooper() is the calling thread's looper. From onCreate that is the main
            // thread, so onLocationResult runs there.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                    mLocationCallback, Looper.myLooper());
        } catch (SecurityException unlikely) {
            LocationUtils.setRequestingLocationUpdates(this, false);
            Log.e(TAG, "Lost location permission. Could not request updates. " + unlikely);
        }
    }

    /**
     * Removes location updates. A {@link SecurityException} is only logged.
     */
    public void removeLocationUpdates() {
        Log.i(TAG, "Removing location updates");
        try {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            // The flag is cleared only after the removal call returns. On SecurityException it is
            // set back to true and stopSelf is not reached.
            LocationUtils.setRequestingLocationUpdates(this, false);
            stopSelf();
        } catch (SecurityException unlikely) {
            LocationUtils.setRequestingLocationUpdates(this, true);
            Log.e(TAG, "Lost location permission. Could not remove updates. " + unlikely);
        }
    }

    private void onNewLocation(Location location) {
        // A null location is ignored; only non-null fixes update CustomApp or the queue.
        if (location != null) {
            CommonUtils.printLogToConsole(true, "定位成功");
            CustomApp.locatePreTime = System.currentTimeMillis();
            // Passes latitude first; the result is read as cords[0] latitude and cords[1]
            // longitude, and only these converted values are stored.
            double[] cords = LocationUtils.gps84_To_Gcj02(location.getLatitude(), location.getLongitude());
            double latitude = cords[0];
            double longitude = cords[1];
            float speed = location.getSpeed();
            // Location reports speed in meters per second and bearing in degrees; both are stored
            // unchanged.
            float bearing = location.getBearing();
            CustomApp.LOCATION_LONGITUDE = longitude;
            CustomApp.LOCATION_LATITUDE = latitude;
            CustomApp.LOCATION_SPEED = speed;
            CustomApp.LOCATION_BEARING = bearing;
            if (AppUtils.getLoginState()) { // 已登录--执行上报参数信息
                LocationInfo locationInfo = new LocationInfo();
                locationInfo.setLongitude(longitude);
                locationInfo.setLatitude(latitude);
                locationInfo.setSpeed(speed);
                locationInfo.setBearing(bearing);
                try {
                    logger.info("添加定位信息队列");
                    CommonUtils.printLogToConsole(true, "添加定位信息队列");
                    // Caps the queue when nothing drains it. At size 11 or more, one head entry is
                    // taken before the put, so with this as the only producer it tops out at 11.
                    // Example: size 11 becomes 10, then 11 again.
                    if (CustomApp.locationInfoQueue.size() > 10)
                        CustomApp.locationInfoQueue.take();
                    CustomApp.locationInfoQueue.put(locationInfo);
                    CommonUtils.printLogToConsole(true, "添加定位信息队列_success");
                    logger.info("添加定位信息队列_success");
                } catch (InterruptedException e) {
                    CommonUtils.printLogToConsole(true, "添加定位信息队列  失败");
                    logger.info("添加定位信息队列  失败");
                    e.printStackTrace();
                }
            } else {
                CommonUtils.printLogToConsole("没有登录，无需将位置信息加入到列队");
                logger.info("没有登录，无需将位置信息加入到列队");
            }

            CommonUtils.printLogToConsole(true, "刷新坐标：" + CustomApp.LOCATION_LONGITUDE + ", " + CustomApp.LOCATION_LATITUDE);
            CommonUtils.printLogToConsole(true, "speed：" + speed + ", bearing" + bearing);
        }
    }

    /**
     * Sets the location request parameters.
     */
    private void createLocationRequest() {
        // Interval in milliseconds from the driver_gps_frequency config; an unparsable value
        // leaves 0 because the exception is swallowed.
        int locationFrequency = 0;
        try {
            locationFrequency = CommonUtils.string2int(CustomApp.getInstance().getConfigs().getDriver_gps_frequency());
        } catch (Exception e) {
        }
        // Any value under 1000 ms, including 0 and negatives, becomes 10000 ms. Example: "500"
        // gives 10000; "30000" stays 30000.
        if (locationFrequency < 1000) {
            locationFrequency = 10 * 1000;
        }
        CommonUtils.printLogToConsole("连续定位时间：" + locationFrequency);

        mLocationRequest = new LocationRequest();
        // The fused provider treats this interval as a target, so updates can arrive faster or
        // slower than it.
        mLocationRequest.setInterval(locationFrequency);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    public class StopLocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on the close-app action. isClosedByApp is set before stopSelf because the
            // onDestroy that follows reads it to skip the restart alarm, and onDestroy also
            // unregisters this receiver.
            if (intent.getAction().equals("receiver_action_close_app")) {
                CommonUtils.printLogToConsole("收到广播，停止定位服务LocationService");
                logger.info("收到广播，停止定位服务LocationService");
                isClosedByApp = true;
                GoogleLocationService.this.stopSelf();
            }
        }
    }
}
