/*
 * Keeps the app's push connections alive and the other background services running. On creation it
 * cancels any pending restart alarm for itself, starts the location, TTS and MQTT services, goes
 * foreground, holds a partial wake lock and starts a watchdog on a Handler. Every 5 seconds the
 * watchdog checks the network, then JPush and MPush, and reconnects whichever is down. The isStop
 * flag is shared between the close-app receiver, the watchdog and onDestroy: once set, it stops
 * the watchdog from rescheduling and stops onDestroy from scheduling a restart 5 seconds later.
 */
package com.ralsaria.bncx.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ralsaria.bncx.App;
import com.ralsaria.bncx.CustomApp;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.mpush.MPush;
import com.ralsaria.bncx.utils.CommonUtils;
import com.ralsaria.bncx.utils.SPUtils;

public class PushListenService extends MyService {
    /**
     * Created with no explicit Looper while the service is built on the main thread, so the
     * watchdog runnable runs on the main thread.
     */
    Handler handler = new Handler();
    Runnable runnable = null;
    /**
     * Delay in milliseconds before the first watchdog run and between later runs.
     */
    private long time = 5000;
    private PowerManager.WakeLock mWakeLock;

    private StopLocationReceiver receiver = null;
    /**
     * Set only by StopLocationReceiver; it separates a deliberate close from any other destroy.
     */
    private boolean isStop = false;
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onCreate() {
        super.onCreate();

        CommonUtils.printLogToConsole("启动服务: PushListenService");

        // Cancels a restart alarm that an earlier onDestroy may have set, so it does not fire
        // while this instance is already running.
        cancelAutoStartService(PushListenService.this);

        // From Android O, a service started with startForegroundService must call startForeground
        // itself within the system time limit, so each companion service is responsible for doing
        // that.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ){

            startForegroundService(new Intent(PushListenService.this, LocationLoopService.class));
            // The Baidu service starts if either the compiled-in map or the map choice saved in
            // SPUtils is Baidu.
            if(TextUtils.equals(App.MAP, App.BAIDU_MAP) || TextUtils.equals(SPUtils.getString(App.UES_MAP), App.BAIDU_MAP) ){
                startForegroundService(new Intent(PushListenService.this, BaiduLocationService.class));
            }
            startForegroundService(new Intent(PushListenService.this, TtsOrderService.class));
            MyMqttService.startService(this);
        }else {
            startService(new Intent(PushListenService.this, LocationLoopService.class));
            if(TextUtils.equals(App.MAP, App.BAIDU_MAP) || TextUtils.equals(SPUtils.getString(App.UES_MAP), App.BAIDU_MAP) ){
                startService(new Intent(PushListenService.this, BaiduLocationService.class));
            }
            startService(new Intent(PushListenService.this, TtsOrderService.class));
            MyMqttService.startService(this);
        }

        // Uses notification id 102, the same id that TtsOrderService passes.
        startMyForeground(102,"推送监听服务","PushListenService","推送监听服务正在运行","点击回到主界面");

        init();
    }

    private void init(){

        acquireWakeLock();

        receiver = new StopLocationReceiver() ;
        IntentFilter intentFilter = new IntentFilter("receiver_action_close_app");
        // On API 33 and later the receiver must be registered with an export flag, and
        // RECEIVER_NOT_EXPORTED limits it to broadcasts sent from within the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }

        runnable = new Runnable() {
            @Override
            public void run() {

                // When there is no network, the run only shows a toast and logs, and no reconnect
                // is tried until the next tick.
                if ( !CommonUtils.checkNet(CustomApp.getContext())){
                    Toast toast = Toast.makeText(PushListenService.this, R.string.PushListenService_shebeimeiyoulianjiedaowangluo, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    logger.info("\n 断线检测：设备没有连接到网络 \n");
                    CommonUtils.printLogToConsole("断线检测：设备没有连接到网络");

                }else{
                    CustomApp.checkLocationService(); // 检查定位服务是否正常
                    boolean isJpuskConn = JPushInterface.getConnectionState(PushListenService.this);
                    if(!isJpuskConn){
                        logger.info("\n 断线检测：网络故障！设备正尝试与推送平台重建链接 Jpush \n");
                        CommonUtils.printLogToConsole("断线检测：网络故障！设备正尝试与推送平台重建链接");
                        // Runs only when JPush reports that it is not connected.
                        JPushInterface.resumePush(PushListenService.this);
                    }else{
                        logger.info("断线检测：JPush 连接正常");
                    }

                    boolean hasRunning = MPush.I.hasRunning();
                    boolean hasStarted = MPush.I.hasStarted();
                    if(hasRunning && hasStarted){
                        logger.info("断线检测：MPush 连接正常");
                    }else{
                        // Each missing state is repaired on its own. For example, hasStarted true
                        // with hasRunning false leads only to mpushResume.
                        if (!hasStarted)
                            CustomApp.mpushStart();
                        if (!hasRunning)
                            CustomApp.mpushResume();

                        logger.info("断线检测：MPush 重连。。。hasRunning:"+hasRunning+" -hasStarted:"+hasStarted+" \n");
                        CommonUtils.printLogToConsole("断线检测：MPush 重连。。。hasRunning:"+hasRunning+" -hasStarted:"+hasStarted);
                    }
                }

                // The runnable re-posts itself, which makes a 5-second loop that ends once isStop
                // is set or onDestroy removes the callback.
                if(!isStop)
                    handler.postDelayed(this,time);
            }
        };
        handler.postDelayed(runnable,time);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonUtils.printLogToConsole("服务已关闭：PushListenService");
        if(receiver!=null)
            unregisterReceiver(receiver);
        // Removes the pending post so the loop cannot run against a destroyed service.
        handler.removeCallbacks(runnable);
        // 解锁
        releaseWakeLock();

        stopForeground(true);
        // Any destroy that did not come from the close-app broadcast schedules this service to
        // restart after 5 seconds.
        if(!isStop)
            startServiceAfterClosed(PushListenService.this,5);

    }

    /**
     * 获取电源锁，保持该服务在屏幕熄灭时仍然获取CPU时，保持运行
     */
    @SuppressLint("InvalidWakeLockTag")
    private void acquireWakeLock() {
        // The null check prevents a second acquire. The lock has no timeout and is held until
        // releaseWakeLock.
        if (null == mWakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "");
            if (null != mWakeLock) {
                mWakeLock.acquire();
            }
        }
    }

    // 释放设备电源锁
    private void releaseWakeLock() {
        if (null != mWakeLock) {
            mWakeLock.release();
            // Cleared so a later acquireWakeLock creates a new lock.
            mWakeLock = null;
        }

    }

    /**
     * closeTime is in seconds; for example, 5 gives now plus 5000 ms on the RTC_WAKEUP clock,
     * which wakes the device.
     */
    private static void startServiceAfterClosed(Context context, int closeTime) {
        AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + closeTime * 1000, getOperation(context));
    }

    public static void cancelAutoStartService(Context context) {

        AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // The cancel only matches an earlier set if getOperation returns a matching PendingIntent
        // each time.
        alarm.cancel(getOperation(context));
    }

    private static PendingIntent getOperation(Context context) {
        return restartOperation(context, PushListenService.class);
    }

    public class StopLocationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("receiver_action_close_app")) {
                CommonUtils.printLogToConsole("收到广播，停止PushListenService");
                logger.info("收到广播，停止PushListenService");
                // Set before stopSelf so that onDestroy sees it and skips the restart alarm.
                isStop = true;
                stopSelf();// 关闭Service

            }
        }

    }
}
