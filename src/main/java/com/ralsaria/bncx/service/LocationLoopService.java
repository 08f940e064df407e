/*
 * Runs as a long-lived foreground service that takes location fixes from an app-wide queue and
 * posts them to the server one at a time. A second thread probes a speech synthesis helper every
 * 20 seconds and re-initialises it when the probe fails. It can also show a draggable overlay
 * button whose label follows work-status events. onCreate registers the EventBus subscriber and
 * the close-app receiver, takes a wake lock, starts both threads, cancels any pending restart
 * alarm, starts sibling services and goes foreground. onDestroy sets the shared isStop flag and,
 * unless the close-app broadcast stopped the service, sets an alarm to restart it.
 */
package com.ralsaria.bncx.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsaria.bncx.API;
import com.ralsaria.bncx.App;
import com.ralsaria.bncx.CustomApp;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.activity.GrabOrderSlideActivity;
import com.ralsaria.bncx.activity.ListenOrderActivity;
import com.ralsaria.bncx.entity.LocationInfo;
import com.ralsaria.bncx.entity.MessageBean;
import com.ralsaria.bncx.utils.AppUtils;
import com.ralsaria.bncx.utils.CommonUtils;
import com.ralsaria.bncx.utils.NetUtils;
import com.ralsaria.bncx.utils.SPUtils;
import com.ralsaria.bncx.utils.okhttp.OkHttpClientManager;
import com.ralsaria.bncx.utils.originalsynthesis.OriginalSynthesisHelper;

import java.io.File;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationLoopService extends MyService {

    /**
     * Set only in onDestroy and read by both worker threads at the top of their loops. A thread
     * blocked in the queue take or in a sleep sees the flag only after it wakes.
     */
    private boolean isStop = false;
    /**
     * Set only by StopLocationReceiver before it calls stopSelf, so onDestroy can tell an
     * app-requested close from any other stop and skip the restart alarm.
     */
    private boolean isClosedByApp = false;

    /**
     * Acquired in onCreate and released in onDestroy, so it is held for the whole life of the
     * service.
     */
    private PowerManager.WakeLock mWakeLock;
    private StopLocationReceiver receiver = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private WindowManager windowManager;
    /**
     * Stays null until showFloatingWindow inflates it. That happens only on M and later with
     * overlay permission, so onDestroy and onEvent both check it for null.
     */
    RelativeLayout mFloatLayout;

    @Override
    public void onCreate() {
        super.onCreate();
        // Paired with the unregister in onDestroy. onEvent is the subscriber method this
        // registration delivers to.
        EventBus.getDefault().register(this);
        acquireWakeLock();
        CommonUtils.printLogToConsole("启动服务: LocationLoopService");
        receiver = new StopLocationReceiver();
        // Assigned before the threads start, because the synthesis thread logs through it.
        logger = Logger.getLogger(this.getClass());
        IntentFilter receiverIntentFilter = new IntentFilter("receiver_action_close_app");
        registerReceiver(receiver, receiverIntentFilter);

        // Both threads are created by field initialisers, so a Thread object can be started only
        // here, once per service instance. A restarted service is a new instance with new thread
        // objects.
        loopSendLocationInfoThread.start();


        //启动原声合成守候线程
        OriginalSynthesisDaemonThread.start();

        // 关闭自启动服务广播
        cancelAutoStartService(LocationLoopService.this);

        // Starting this class's own intent routes through onStartCommand, which is where the
        // overlay is shown. On O and later each of these services is started as a foreground
        // service. The Baidu location service starts only when the built-in map constant or the
        // stored map preference selects Baidu.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, LocationLoopService.class));
            startForegroundService(new Intent(this, PushListenService.class));
            startForegroundService(new Intent(this, TtsOrderService.class));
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
        // Started through its own static helper, on every SDK level.
        MyMqttService.startService(this);
        startMyForeground(102, "位置上传服务", "LocationLoopService", "位置上传服务正在运行", "点击回到主界面");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // FLOATING_VIEW is set true only after addView succeeds and is cleared in onDestroy.
        // Repeated start commands therefore add no second overlay, but they retry while it is
        // still missing.
        if (CustomApp.NEED_FLOATING_VIEW) {
            if (!CustomApp.FLOATING_VIEW) {
                showFloatingWindow();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Sets isClosedByApp before calling stopSelf. That order matters because onDestroy reads the
     * flag to decide whether to schedule the restart alarm.
     */
    public class StopLocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The registered filter admits only this action, so the check matches every broadcast
            // this receiver gets.
            if (action.equals("receiver_action_close_app")) {
                print("收到广播，停止循环发送位置信息到服务器服务LocationLoopService");
                isClosedByApp = true;
                LocationLoopService.this.stopSelf();
            }
        }
    }

    private void print(String message) {
        CommonUtils.printLogToConsole(true, message);
    }

    /**
     * Runs only on Lollipop and later. Every 20 seconds, while the helper reports a successful
     * init, it synthesises a fixed test phrase to a throwaway pcm file. A failed probe triggers up
     * to two re-inits, and if they also fail, init success is set false. From then on the outer
     * check skips the probe, so this thread makes no further re-init attempts itself.
     */
    Thread OriginalSynthesisDaemonThread = new Thread(new Runnable() {
        @Override
        public void run() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    while (true) {
                        if (isStop) {
                            break;
                        }
                        // The sleep comes before the check, so the first probe runs 20 seconds
                        // after the thread starts, and isStop is seen at most 20 seconds late.
                        Thread.sleep(1000 * 20);
                        //这里主要是初始化成功对应的对象，若初始化不成功，不需要grep（）
                        if (OriginalSynthesisHelper.getInstance().initSuccess()) {
                            // Hashing a random UUID gives each probe a distinct file name and work
                            // id, so probes never overwrite each other.
                            String id = CommonUtils.MD5("" + UUID.randomUUID().toString());
                            String audioPath = AppUtils.APP_PATH_AUDIOS_FILE
                                    + CommonUtils.getCrtDate(0) + "/tts/" + id + ".pcm";
                            File audioFile = new File(audioPath);

                            // The parent path is cut at the last slash, so "a/b/tts/x.pcm" gives
                            // "a/b/tts". mkdirs then creates every missing level of the dated tts
                            // directory.
                            File audioParentFile = new File(audioFile.getAbsolutePath().substring(0, audioFile.getAbsolutePath().lastIndexOf("/")));
                            if (!audioParentFile.exists()) {
                                audioParentFile.mkdirs();
                            }
                            logger.info("tag_lcoal_tts-->>守测---audioFile=" + audioFile + "---workId=" + id);
                            File tempFile = OriginalSynthesisHelper.getInstance().synthesis("守测", audioFile, id);
                            if (tempFile != null) {
                                tempFile.delete();
                            } else {

                                // Each retry clears isInitOnec so that init runs again rather than
                                // being skipped, then waits 6 seconds before probing. Two failed
                                // retries add at least 12 seconds before this pass ends.
                                for (int i = 0; i < 2; i++) {//grep 2次
                                    Log.i("tag_lcoal_tts-->>", "TextToSpeech setInitSuccess(false) OriginalSynthesisHelper.getInstance().init");
                                    logger.info("tag_lcoal_tts-->>TextToSpeech setInitSuccess(false) OriginalSynthesisHelper.getInstance().init");
                                    OriginalSynthesisHelper.isInitOnec = false;
                                    OriginalSynthesisHelper.getInstance().init(CustomApp.getContext());
                                    Thread.sleep(1000 * 6);

                                    logger.info("tag_lcoal_tts-->>守测---audioFile=" + audioFile + "---workId=" + id);
                                    tempFile = OriginalSynthesisHelper.getInstance().synthesis("守测", audioFile, id);

                                    if (tempFile != null) {
                                        tempFile.delete();

                                        // Init success is restored only after a retry has actually
                                        // produced a file.
                                        OriginalSynthesisHelper.getInstance().setInitSuccess(true);
                                        Log.i("tag_lcoal_tts-->>", "TextToSpeech setInitSuccess(true)");
                                        logger.info("tag_lcoal_tts-->>TextToSpeech setInitSuccess(true)");
                                        break;
                                    }
                                }
                            }

                            // A null file here means the first probe and both retries failed.
                            if (tempFile == null) {
                                OriginalSynthesisHelper.getInstance().setInitSuccess(false);
                                Log.i("tag_lcoal_tts-->>", "TextToSpeech setInitSuccess(false)");
                                logger.info("tag_lcoal_tts-->>TextToSpeech setInitSuccess(false)");
                            }

                        }


                    }
                } catch (Exception e) {
                    // Any exception, including an interrupt during a sleep, leaves the while loop
                    // and ends this thread for the rest of the service's life.
                    e.printStackTrace();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
    });

    /**
     * Sends fixes in queue order, one at a time. The same fix is retried every second until the
     * send returns true, so while one fix keeps failing, newer fixes pile up in the queue behind
     * it.
     */
    Thread loopSendLocationInfoThread = new Thread() {
        @Override
        public void run() {
            boolean syncResult = false;
            while (true) {
                if (isStop) break;
                try {
                    print("c");
                    // Blocks until a fix is queued, so with an empty queue the isStop check above
                    // is not reached again until something arrives.
                    LocationInfo locationInfo = CustomApp.locationInfoQueue.take();
                    syncResult = false;
                    // Separates the first attempt, which pauses 1 ms, from retries, which pause 1
                    // second.
                    boolean first = true;

                    while (!syncResult) {
                        print("队列：" + CustomApp.locationInfoQueue.size());
                        // 位置提交失败，停留1秒再提交
                        if (!first) {
                            print("上次位置信息提交失败，睡眠 1 秒，继续，队列：" + CustomApp.locationInfoQueue.size());
                            Thread.sleep(1 * 1000);
                            print("继续提交位置信息");
                        } else {
                            //防止pollqueue过快
                            Thread.sleep(1);
                        }
                        first = false;
                        // The new send method returns true whenever the HTTP call does not throw.
                        // Any server response, whatever its content, therefore ends the retry
                        // loop.
                        syncResult = sendLocationInfoToServiceForSyncNew(locationInfo);

                    }
                    CommonUtils.printLogToConsole(true, "提交定位结果");
                    print("本次位置信息提交成功");
                    // Updated only after a fix has been accepted, so it records the time of the
                    // last completed upload.
                    CustomApp.locatePreTime = System.currentTimeMillis();
                } catch (Exception e) {
                    // An exception here, such as an interrupt during take or sleep, drops the fix
                    // already taken from the queue. The thread pauses 1 second and then takes the
                    // next one.
                    e.printStackTrace();
                    try {
                        Thread.sleep(1 * 1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    };



    /**
     * 同步上传位置信息
     */
    private boolean sendLocationInfoToServiceForSync_Old(LocationInfo locationInfo) {
        // Returns true only when the response JSON has a "success" key. A "success" of false still
        // returns true but skips reading data.delay. A non-JSON body fails parsing and returns
        // false, as does an error thrown by the HTTP call.
        String url = API.LOCATION_LOOP_SUBMIT_URL;
        Map<String, String> params = NetUtils.buildParams();
        params.put("id", "" + AppUtils.getDriverId());
        params.put("longitude", "" + locationInfo.getLongitude());
        params.put("latitude", "" + locationInfo.getLatitude());
        params.put("speed", "" + locationInfo.getSpeed());
        params.put("angle", "" + locationInfo.getBearing());

        boolean success = false;
        // Logs the app-wide last coordinates rather than those of the fix being sent.
        print("提交坐标：" + CustomApp.LOCATION_LONGITUDE + ", " + CustomApp.LOCATION_LATITUDE);
        // A longitude below 1 is treated as a bad fix, and the Baidu location service is restarted
        // by stopping and then starting it. The upload still proceeds.
        if (CustomApp.LOCATION_LONGITUDE < 1) {
            // 重启服务B
            print("获取的坐标异常，尝试重启服务");
            Intent i = new Intent(getApplicationContext(), BaiduLocationService.class);
            stopService(i);
            startService(i);
        }
        try {
            // The response text is parsed as soon as the call returns, so this method blocks the
            // upload thread rather than the main thread.
            String result = OkHttpClientManager.getInstance().postAsynBackString(url, params, null);
            print("定位数据提交结果：" + result);
            try {
                JSONObject jsonObjectResult = new JSONObject(result);
                if (jsonObjectResult.has("success")) {
                    if (jsonObjectResult.getBoolean("success")) {
                        String data = jsonObjectResult.getString("data");
                        JSONObject jsonObjectData = new JSONObject(data);
                        long delay = jsonObjectData.getLong("delay");
                        CustomApp.locationDelayTime = delay;
                    }
                    success = true;
                }
                return success;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 同步上传位置信息
     */
    private boolean sendLocationInfoToServiceForSyncNew(LocationInfo locationInfo) {
        // Sends the same parameters as the old variant to a different URL. The response body is
        // only logged, never parsed, so server-side rejections are not retried and
        // locationDelayTime is not updated here.
        String url = API.LOCATION_LOOP_SUBMIT_URL_NEW;
        Map<String, String> params = NetUtils.buildParams();
        params.put("id", "" + AppUtils.getDriverId());
        params.put("longitude", "" + locationInfo.getLongitude());
        params.put("latitude", "" + locationInfo.getLatitude());
        params.put("speed", "" + locationInfo.getSpeed());
        params.put("angle", "" + locationInfo.getBearing());

        print("提交url：" + url);
        print("提交坐标：" + CustomApp.LOCATION_LONGITUDE + ", " + CustomApp.LOCATION_LATITUDE);
        if (CustomApp.LOCATION_LONGITUDE < 1) {
            // 重启服务B
            print("获取的坐标异常，尝试重启服务");
            Intent i = new Intent(getApplicationContext(), BaiduLocationService.class);
            stopService(i);
            startService(i);
        }
        try {
            String result = OkHttpClientManager.getInstance().postAsynBackString(url, params, null);
            print("定位数据提交结果：" + result);
            // Success here means only that the call returned without throwing.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tells both worker threads to leave their loops at their next check.
        isStop = true;
        EventBus.getDefault().unregister(this);
        // The receiver is registered in onCreate, so it is non-null here whenever onCreate
        // completed.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        releaseWakeLock();
        stopForeground(true);

        if (CustomApp.NEED_FLOATING_VIEW) {
            // windowManager is assigned only in showFloatingWindow, so it is fetched here when no
            // overlay was ever attempted.
            if (windowManager == null) {
                logger.info("windowManager == null");
                windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            }
            if (mFloatLayout == null) {
                logger.info("mFloatLayout == null");
                // No overlay was added, so there is no view to remove.
            } else {
                // Removes the overlay that showFloatingWindow added, so the window does not
                // outlive the service.
                windowManager.removeView(mFloatLayout);
            }
        }
        // Cleared so that the next instance's onStartCommand shows the overlay again.
        CustomApp.FLOATING_VIEW = false;
        print("服务已关闭：LocationLoopService");
        // Unless the close-app broadcast stopped it, sets a wake-up alarm to restart the
        // PendingIntent's service; with seconds = 5 it fires at now + 5000 ms.
        if (!isClosedByApp) {
            startServiceAfterClosed(this, 5);
        }
    }

    /**
     * A partial wake lock keeps the CPU running with the screen off, so the upload and probe
     * threads keep working. It is acquired without a timeout and held until releaseWakeLock. The
     * null check stops a second acquire on the same lock.
     */
    private void acquireWakeLock() {
        if (null == mWakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, "");
            if (null != mWakeLock) {

                mWakeLock.acquire();
            }
        }
    }

    /**
     * Nulling the field after release lets acquireWakeLock create and acquire a fresh lock later.
     */
    private void releaseWakeLock() {
        if (null != mWakeLock) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * 关闭服务后，指定时间后重新启动
     */
    private static void startServiceAfterClosed(Context context, int seconds) {
        // RTC_WAKEUP takes wall-clock time and wakes the device when the alarm fires.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000, getOperation(context));
    }

    /**
     * 取消自启动Service广播
     */
    public static void cancelAutoStartService(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancels only alarms whose PendingIntent matches getOperation's. onCreate calls this so
        // that a restart alarm left by a previous instance does not fire while the service is
        // already running.
        alarmManager.cancel(getOperation(context));
    }

    /**
     * 返回自启动Service的PendingIntent
     */
    private static PendingIntent getOperation(Context context) {
        // Scheduling and cancelling both build their PendingIntent here, so the cancel in onCreate
        // matches the alarm set in onDestroy.
        return restartOperation(context, LocationLoopService.class);
    }

    //显示悬浮框
    private void showFloatingWindow() {
        CommonUtils.printLogToConsole("WORK_STATUS　showFloatingWindow");
        logger.info("WORK_STATUS　showFloatingWindow");
        // Below M, or without overlay permission, nothing is added and FLOATING_VIEW stays false,
        // so every later start command tries again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                LayoutInflater inflater = LayoutInflater.from(getApplication());
                //获取浮动窗口视图所在布局
                mFloatLayout = (RelativeLayout) inflater.inflate(R.layout.float_layout, null);

                // Sets the same label and background as onEvent, based on CustomApp.isWorking at
                // the moment the overlay is created.
                final TextView floatingButton = (TextView) mFloatLayout.findViewById(R.id.float_button);
                floatingButton.setTextColor(Color.WHITE);
                if (CustomApp.isWorking) {
                    floatingButton.setText("听单中");
                    floatingButton.setBackgroundResource(R.drawable.circular_up);
                } else {
                    floatingButton.setText("未出车");
                    floatingButton.setBackgroundResource(R.drawable.circular_blue);
                }

                //测量的时候用
                mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                        .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                final WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

                // Not focusable, so key input keeps going to the windows underneath the button.
                wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // O and later require the application-overlay type for windows drawn over
                    // other apps; earlier releases use the phone type.
                    wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                }

                wmParams.format = 1;
                wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                // Drag deltas build up from this starting origin in x and y.
                wmParams.x = 0;
                wmParams.y = 0;
                windowManager.addView(mFloatLayout, wmParams);
                CustomApp.FLOATING_VIEW = true;
                // Returns true only after a drag, which consumes the release so the click listener
                // does not fire. Returning false lets the TextView handle a plain tap as a click.
                floatingButton.setOnTouchListener(new View.OnTouchListener() {
                    float mTouchStartX;
                    float mTouchStartY;
                    float mDownX;
                    float mDownY;
                    float mStopX;
                    float mStopY;
                    boolean isFlot = false;
                    //点击和移动的标志位
                    int flag = 0;

                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();
                        switch (action) {
                            // Records the raw press point twice. The start fields are then updated
                            // on each move, while the down fields keep the original point for the
                            // drag test.
                            case MotionEvent.ACTION_DOWN:
                                flag = 0;
                                isFlot = false;
                                mTouchStartX = event.getRawX();
                                mTouchStartY = event.getRawY();
                                mDownX = mTouchStartX;
                                mDownY = mTouchStartY;
                                break;

                            case MotionEvent.ACTION_MOVE:
                                // Each move adds the raw change since the last event. Start x 100
                                // and a move to 130 shift the window 30 px right.
                                if (mFloatLayout != null) {
                                    //更新浮动窗口位置参数
                                    wmParams.x += (int) event.getRawX() - (int) mTouchStartX;
                                    wmParams.y += (int) event.getRawY() - (int) mTouchStartY;

                                    // From here the start fields hold the last move position; the
                                    // 20 px test on release compares the release point with the
                                    // down point.
                                    mTouchStartX = event.getRawX();
                                    mTouchStartY = event.getRawY();
                                    //刷新//不刷新视图无法更新图标位置
                                    windowManager.updateViewLayout(mFloatLayout, wmParams);
                                    break;
                                }
                                // 布局不存在时按抬起处理

                            case MotionEvent.ACTION_UP:
                                mStopX = (int) event.getRawX();
                                mStopY = (int) event.getRawY();
                                // The drag threshold is 20 px on either axis. A press at x 100
                                // released at 115 stays a click, while a release at 125 counts as
                                // a drag.
                                if (Math.abs(mDownX - mStopX) >= 20
                                        || Math.abs(mDownY - mStopY) >= 20) {
                                    isFlot = true;
                                }
                                break;
                            default:
                                break;
                        }
                        //返回是否发生了拖动
                        return isFlot;
                    }
                });

                // Acts only when App.activityNumber is zero or less; with an activity open, a tap
                // does nothing. It opens the grab-order page when orders are held in
                // newOrdersFor3Minutes, and the listen-order page otherwise.
                floatingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 1。app在前台 2。app在后台彻底没杀掉 3.app彻底被杀掉
                        if (App.activityNumber <= 0) { //app没在前台，直接打开app
                            //按照返回键从前台切到后台进程还在 用户正常退出 不算结束进程
                            //数字代表着打开的activity个数 0的时候说明非正常退出
                            if (CustomApp.newOrdersFor3Minutes.size() > 0) {
                                //打开新单通知页面
                                Intent intentFormAlarm = new Intent(App.getContext(), GrabOrderSlideActivity.class);
                                intentFormAlarm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Opening the page goes through a PendingIntent. If that intent
                                // was cancelled, the same intent is started directly, and
                                // FLAG_ACTIVITY_NEW_TASK is needed because the context is a
                                // service.
                                PendingIntent pendingIntent = PendingIntent.getActivity(App.getContext(), 0, intentFormAlarm, 0);
                                try {
                                    pendingIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                    startActivity(intentFormAlarm);
                                    e.printStackTrace();
                                }
                            } else {
                                //如果用户彻底退出了app 他起来之后只需要有听单页显示他听到的单即可
                                Intent intent = new Intent(App.getContext(), ListenOrderActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Same send-then-fallback path as the grab-order branch, with the
                                // listen-order page as the target.
                                PendingIntent pi = PendingIntent.getActivity(App.getContext(), 0, intent, 0);
                                try {
                                    pi.send();
                                } catch (PendingIntent.CanceledException e) {
                                    startActivity(intent);
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                });
            }
        }
    }

    /**
     * Delivered on the main thread, which the overlay view updates require. A work_status event
     * sets the label from the current isWorking value, and nothing happens when no overlay exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageBean messageBean) {
        String tag = messageBean.getMessage();
        switch (tag) {
            case "work_status":
                CommonUtils.printLogToConsole("悬浮窗接收状态消息 WORK_STATUS =" + CustomApp.isWorking);

                if (mFloatLayout == null) {
                    CommonUtils.printLogToConsole("WORK_STATUS　mFloatLayout == null");
                    return;
                }
                final TextView floatingButton = (TextView) mFloatLayout.findViewById(R.id.float_button);
                floatingButton.setTextColor(Color.WHITE);

                if (CustomApp.isWorking) {
                    floatingButton.setText("听单中");
                    floatingButton.setBackgroundResource(R.drawable.circular_up);
                } else {
                    floatingButton.setText("未出车");
                    floatingButton.setBackgroundResource(R.drawable.circular_blue);
                }
                break;
            case "com.ralsaria.bndz.activity.listen.3minutes_orders_add":
                // Handled whether or not the overlay exists.
                CustomApp.playAlertAudio(9);
                break;
            default:
        }
    }

}
