/*
 * Turns order broadcasts into queued work handled by two background threads, each of which builds
 * and invokes a HandlerOrderTask per order. An ACTION_TTS_ORDER intent carries a serializable
 * Order under the extra "order". The receiver passes it to putOrderToTask, which puts it on a
 * shared LinkedBlockingQueue, and a worker takes it from there. onCreate also holds a wake lock,
 * cancels its pending restart alarm, starts the companion services and goes foreground. onDestroy
 * interrupts the workers and, unless the close-app broadcast set isClosedByApp, schedules a
 * restart after 5 seconds.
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
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.ralsaria.bncx.App;
import com.ralsaria.bncx.CustomApp;
import com.ralsaria.bncx.biz.order_task.HandlerOrderTask;
import com.ralsaria.bncx.entity.Order;
import com.ralsaria.bncx.utils.CommonUtils;
import com.ralsaria.bncx.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 订单语音合成服务
 *
 */
public class TtsOrderService extends MyService{
    /**
     * Senders must use this action, and on API 33 and later the receiver is not exported, so only
     * in-app broadcasts reach it.
     */
    public static final String ACTION_TTS_ORDER = "action_tts_order";
    private OnTtsOrderReceiver onTtsOrderReceiver = null;

    private PowerManager.WakeLock mWakeLock;

    /**
     * An unbounded queue, so put never waits for space. The receiver adds to it on the main thread
     * and the worker threads read from it.
     */
    private LinkedBlockingQueue<Order> wellTtsOrderQueue = new LinkedBlockingQueue<>();

    /**
     * Kept so that onDestroy can interrupt every worker.
     */
    private final List<Thread> ttsThreads = new ArrayList<>();

    /**
     * Set only by the close-app broadcast, and it suppresses the restart alarm in onDestroy.
     */
    private boolean isClosedByApp = false;

    @Override
    public void onCreate() {
        super.onCreate();

        CommonUtils.printLogToConsole("启动服务: TtsOrderService");
        acquireWakeLock();

        CommonUtils.printLogToConsole("语音合成服务已开启");
        // The workers start before the receiver is registered, so consumers are already waiting
        // when the first order arrives.
        startTTSService();

        onTtsOrderReceiver = new OnTtsOrderReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("receiver_action_close_app");
        intentFilter.addAction(ACTION_TTS_ORDER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(onTtsOrderReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(onTtsOrderReceiver, intentFilter);
        }

        cancelAutoStartService(this);

        // This starts PushListenService, which starts this service in turn. Starting a service
        // that is already running only delivers another onStartCommand.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ){
            startForegroundService(new Intent(TtsOrderService.this, LocationLoopService.class));
            startForegroundService(new Intent(TtsOrderService.this,PushListenService.class));
            if(TextUtils.equals(App.MAP, App.BAIDU_MAP) || TextUtils.equals(SPUtils.getString(App.UES_MAP), App.BAIDU_MAP) ){
                startForegroundService(new Intent(TtsOrderService.this, BaiduLocationService.class));
            }
        }else {
            startService(new Intent(TtsOrderService.this, LocationLoopService.class));
            startService(new Intent(TtsOrderService.this,PushListenService.class));
            if(TextUtils.equals(App.MAP, App.BAIDU_MAP) || TextUtils.equals(SPUtils.getString(App.UES_MAP), App.BAIDU_MAP) ){
                startService(new Intent(TtsOrderService.this, BaiduLocationService.class));
            }
        }
        MyMqttService.startService(this);

        // Uses notification id 102, the same id PushListenService uses.
        startMyForeground(102,"语音合成服务","TtsOrderService","语音合成服务正在运行","点击回到主界面");
    }

    // 网络订单语音播报
    private void startTTSService() {
        // With two workers, two orders can be handled at once, and they may finish in a different
        // order than they arrived.
        int threadCount = 2;

        //启动2个线程，同时处理订单
        for (int i = 0; i < threadCount; i++) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (true) {
                            // Blocks until an order is available. An interrupt from onDestroy
                            // while waiting here throws InterruptedException and ends the loop.
                            Order o = wellTtsOrderQueue.take();
                            Log.i(CustomApp.DEBUG_TAG ,"wellTtsOrderQueue.take();");
                            HandlerOrderTask task = new HandlerOrderTask(o);
                            task.setOnOrderTaskFinished(new HandlerOrderTask.OnOrderTaskFinished() {
                                @Override
                                public void onOrderTaskFinished() {
                                    CommonUtils.printLogToConsole("onOrderTaskFinished");
                                }
                            });
                            // Invoked on this worker thread; the worker takes its next order only
                            // after invoke returns.
                            task.invoke();// 执行任务
                        }
                    } catch (InterruptedException e) {
                        CommonUtils.printLogToConsole("InterruptedException: TtsOrderService");
                        // Each interrupted worker calls stopSelf on its way out, so two calls can
                        // happen.
                        stopSelf();// 关闭服务
                        e.printStackTrace();
                    }
                }
            });
            ttsThreads.add(t);
            t.start();  //启动线程
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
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
            mWakeLock = null;
        }

    }

    private void putOrderToTask(Order order) {
        try {
            logger.info("加入了一条："+order.getShortNo()+"_"+order.getId());
            CommonUtils.printLogToConsole("加入了一条："+order.getShortNo()+"_"+order.getId());
            Log.i(CustomApp.DEBUG_TAG ,"加入了一条："+order.getShortNo()+"_"+order.getId());
            // Orders with isIs3 true are logged and never queued, so they are not processed.
            if(!order.isIs3()) {
                wellTtsOrderQueue.put(order);
                Log.i(CustomApp.DEBUG_TAG ,"wellTtsOrderQueue.put(order);");
            }else{
                logger.info("isIs3 false "+order.getId());
                CommonUtils.printLogToConsole("isIs3 false："+order.getId());
            }
        } catch (InterruptedException e) {
            logger.info("加入一条时出错："+order.getShortNo()+"_"+order.getId());
            Log.i(CustomApp.DEBUG_TAG ,"加入一条时出错："+order.getShortNo()+"_"+order.getId());
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {

        // Unregistering first means no new orders are queued while the workers are being stopped.
        if(onTtsOrderReceiver!=null)
            unregisterReceiver(onTtsOrderReceiver);
        releaseWakeLock();
        // Interrupting wakes workers blocked in take. Orders still queued are lost with this
        // instance, because a restarted instance starts with a new empty queue.
        for (Thread t : ttsThreads) {
            t.interrupt();
        }
        ttsThreads.clear();
        CommonUtils.printLogToConsole("服务已关闭：TtsOrderService");

        stopForeground(true);

        super.onDestroy();

        if (!isClosedByApp) {
            startServiceAfterClosed(TtsOrderService.this, 5);
        }
    }


    private static void startServiceAfterClosed(Context context, int closeTime) {
        AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // closeTime is in seconds; for example, 5 gives now plus 5000 ms on the RTC_WAKEUP clock.
        alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + closeTime * 1000, getOperation(context));
    }

    public static void cancelAutoStartService(Context context) {

        AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(getOperation(context));
    }

    private static PendingIntent getOperation(Context context) {
        return restartOperation(context, TtsOrderService.class);
    }


    public class OnTtsOrderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_TTS_ORDER)) {
                CommonUtils.printLogToConsole("收到合成推送");
                // The sender must put a Serializable Order under the key "order", because it is
                // cast directly.
                Order o = (Order) intent.getSerializableExtra("order");
                logger.info("收到合成推送：order_no:" + o.getShortNo());
                putOrderToTask(o);
            }else if (intent.getAction().equals("receiver_action_close_app")) {
                CommonUtils.printLogToConsole("收到广播，停止TtsOrderService");
                logger.info("收到广播，停止TtsOrderService");
                // Set before stopSelf so that onDestroy skips scheduling a restart.
                isClosedByApp = true;
                stopSelf();// 关闭服务
            }
        }

    }

}
