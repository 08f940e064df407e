/*
 * Shows the pending orders from CustomApp.newOrdersFor3Minutes as swipeable pages in a ViewPager,
 * reads each shown order's audio through one shared MediaPlayer, and lets the driver request the
 * order from the server. playOrder runs for each newly shown page: it cancels the previous order's
 * timers, skips orders whose state already changed, starts the countdown that unlocks the grab
 * button and starts playback. The countdown is measured against serverTimes, a server clock
 * estimate that getLocalAndServiceTimeDiff resyncs every 60 seconds and timeHandler advances every
 * 100 ms. When audio ends, an EventBus message makes handler move, after COMPLETE_TIME, to the
 * next order still in state 0. Broadcasts and events queue removals for a background thread that
 * applies them on the UI thread, while an upward swipe removes the shown order directly through
 * delete.
 */
package com.ralsaria.bncx.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewConfigurationCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.ralsaria.bncx.API;
import com.ralsaria.bncx.App;
import com.ralsaria.bncx.Constants;
import com.ralsaria.bncx.CustomApp;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.adapter.MyAdapter;
import com.ralsaria.bncx.entity.Driver;
import com.ralsaria.bncx.entity.MessageBean;
import com.ralsaria.bncx.entity.Order;
import com.ralsaria.bncx.utils.AppUtils;
import com.ralsaria.bncx.utils.CommonUtils;
import com.ralsaria.bncx.utils.NetUtils;
import com.ralsaria.bncx.utils.PrefUtils;
import com.ralsaria.bncx.utils.TimerUtils;
import com.ralsaria.bncx.utils.okhttp.MyDataCallBack;
import com.ralsaria.bncx.utils.okhttp.OkHttpClientManager;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class GrabOrderSlideActivity extends BaseActivity {
    /**
     * Handed to the MyAdapter constructor in initView while still empty; initData then fills the
     * adapter through adapter.add, and all later page lookups go through adapter.getList().
     */
    private LinkedList<Order> linkedList=new LinkedList<>();
    /**
     * Last order passed to playOrder. onPageSelected compares its id with the newly selected page,
     * so re-selecting the page of the order already playing (for example after delete rebinds the
     * adapter) does not restart its audio.
     */
    private Order lastPlayOrder;
    private MyAdapter adapter;
    /**
     * Found with findViewById in initView rather than bound, and rebound with setAdapter after
     * every removal so that removed pages disappear.
     */
    ViewPager viewpager;
    /**
     * Assigned in initHandler1 during onCreate. Its messages drive the automatic move to the next
     * order: 0 cancels pending moves, 2 schedules one after COMPLETE_TIME and 3 runs one at once.
     */
    private Handler handler;
    private Runnable runnable2;//定时任务语音播放完毕 手动滑动倒计时开启轮播
    private Runnable runnable3;//定时任务进度条
    private Runnable runnable;//自动轮播
    private Runnable runnable1;//语音播完轮播
    /**
     * Index of the page on screen. Written by onPageSelected, delete and the delete thread; read
     * by runnable1 to pick the next page and by setPage for the page counter, so it must stay
     * within the adapter list's bounds.
     */
    private int Current = 0;
    /**
     * Set to true when the current audio finishes or when a broadcast changes the current order's
     * state, and set back to false whenever runnable1 or stopOldRunable moves on to another order.
     */
    private boolean OrderIsPlayComplete = false;
    /**
     * Milliseconds to wait after playback before moving to the next order; it is also added to the
     * progress bar's maximum. It is turned into an int through
     * Integer.parseInt(String.valueOf(...)), so a value beyond the int range throws there.
     */
    private long COMPLETE_TIME;
    /**
     * Set to true at ACTION_UP after a horizontal swipe and cleared each time runnable1 runs.
     * checkOrderStateIsChanged uses it to choose a delayed move (message 2) instead of an
     * immediate one (message 3) for a grabbed order.
     */
    boolean isTouch=false;
    /**
     * True only while a finger is on the pager, from ACTION_DOWN to ACTION_UP; onEvent uses it so
     * that audio finishing mid-gesture does not schedule a page change.
     */
    private boolean touch = false;
    /**
     * Duration in milliseconds of the slide-out and spring-back animations, and also the delay
     * delete waits before rebinding the adapter, so the animation can finish first.
     */
    private long ANIMATOR_TIME=300;
    /**
     * Period of the self-reposting page-cycling runnable built in initHandler: 15 seconds per
     * page.
     */
    private long LOOP_TIME=15*1000;
    private int DELETE_TIME=10*1000;//滑动删除的时间
    private NotificationManager mNotificationManager=null;
    private OrderStateChangedReceiver orderStateChangedReceiver=null;
    private NetWorkChangedReceiver netWorkChangedReceiver=null;
    /**
     * App state as seen by this window. GRABING blocks closeGrabMainWindow and is the condition
     * for the 10-second retry after a failed grab request; startPlay sets PLAYING and stopPlayer
     * sets LEISURE.
     */
    private App.AppStates states=App.AppStates.LEISURE;
    /**
     * Created in initTimeHandler; carries the countdown text (3), the second grab attempt (4), the
     * 100 ms server-clock tick (5) and the 60-second resync (6).
     */
    private Handler timeHandler;
    /**
     * Milliseconds after creation during which a phone order cannot be grabbed, loaded from the
     * config in initTimeCfgs. Zero, its value if the config cannot be parsed, makes
     * showByPhoneOrder use the order's own phone_order_time instead.
     */
    private int limitTimeLen = 0;
    /**
     * Checked by each 100 ms tick of the countdown started by timer(); once true, the next tick
     * cancels that countdown. Set when a grab starts, a result arrives or cheating is suspected,
     * and cleared when a new countdown is set up.
     */
    private boolean orderStateIsChanged = false;
    /**
     * Cleared in onResume. While false, closeGrabMainWindow resets the state to LEISURE and
     * resumes listening before closing.
     */
    private boolean isGrabSuccess = false;



    //修改为由配置参数加载
    private int DELAY_TIME_ORDER_CANCEL_LATION_CLOSE_WINDOW = 3;//作废时，多少秒自动关闭窗口
    /**
     * Like the field above, overwritten in initTimeCfgs from a config value in milliseconds
     * divided by 1000, so "5000" becomes 5 seconds.
     */
    private int DELAY_TIME_ORDER_CANCEL_CLOSE_WINDOW = 3;//取消时，多少秒自动关闭窗口
    private static int DELAY_TIME_ORDER_PLAY_COMP_CLOSE_WINDOW = 10;//播放完成后，多少秒自动关闭窗口
    private int DELAY_TIME_ORDER_GRABED_CLOSE_WINDOW = 8;//被抢时，多少秒自动关闭窗口
    /**
     * Milliseconds the countdown thread sleeps after reaching zero before asking for a second
     * grab. readyGrabOrder waits 500 ms and then GRAG_DELAY_TIME - 500, so its own second attempt
     * also comes 3000 ms after the click.
     */
    private static long GRAG_DELAY_TIME = 3000;
    /**
     * True while the blocking loading overlay is up; closeGrabMainWindow refuses to close the
     * window while it is set.
     */
    private boolean isLoading = false;
    protected static final int ORDER_GRABED_REMOVE_TIME = 5;
    LinearLayout delayLayoutLl;
    TextView delayLayoutLlTv;
    Button grab;
    TextView actGrabDelay2grabTv;
    LinearLayout actGrabDelay2closeLayout;
    TextView actGrabDelay2closeTv;
    FrameLayout noTouch;
    TextView actGrabDelay2closeOrderStatestrTv;
    ProgressBar loading;
    TextView pageNumber;
    TextView loadingText;
    /**
     * Counts every grabOrder call made by this activity instance, first attempts and retries
     * alike; requestFailure only retries while it is below 11.
     */
    private int grabTimes = 0;//抢单次数记录
    /**
     * Seconds left on the running countdown, kept at one decimal place; timer() lowers it by 0.1
     * on each 100 ms tick and message 3 shows it on the button.
     */
    private double time = 0;//倒计时变量
    /**
     * False while a countdown from timer() is running and true once it reaches zero. It starts as
     * true, so readyGrabOrder's delayed second attempt is also armed when no countdown was ever
     * started.
     */
    private boolean grabOrderTimeIsStoped = true;
    private boolean timerForWaitGrabIsEnd = true;
    /**
     * Times of the most recent clicks on the delay layout, oldest first. Each click shifts the
     * array left and appends the current uptime; its length, set from the config, is how many
     * clicks count as one burst.
     */
    private long mHits[] = new long[15];
    /**
     * Length in milliseconds of the window for the click burst check: if the oldest entry in mHits
     * is newer than now minus clockTimes, the clicks came too fast.
     */
    private int clockTimes = 3000;
    /**
     * Seconds shown by timeHandler message 1 on the close layout; a negative value makes that
     * message do nothing.
     */
    private int delayTimeToCloseWindowTime = 0;
    private boolean startDelayTimeToCloseWindowIsStarting = false;
    // 为倒计时窗口创建计时器
    private Timer timer;

    /**
     * Order on screen and being read aloud, set by playOrder. The countdown, the grab request and
     * every state-change handler read and modify this same object.
     */
    private Order crtOrder=null;
    /**
     * Estimated server time in milliseconds since the epoch. Zero means the first sync has not yet
     * answered, and showWindowByTag then skips the countdown until getLocalAndServiceTimeDiff
     * shows it on its first success.
     */
    private long serverTimes = 0;

    ProgressBar progressBar;
    private Handler progressBarHandler;
    /**
     * Progress value pushed into progressBar every 15 ms. It follows the playback position during
     * audio and then keeps growing through the COMPLETE_TIME wait.
     */
    private int progressNow;
    /**
     * Last playback position seen while audio was playing; the wait after playback is added on top
     * of it, so the bar continues from where the audio stopped.
     */
    private int progressPlayOver;
    private Timer progressBarTimer;
    private TimerTask timerTask;
    /**
     * One player shared by all instances of this activity through getInstancePlayer. onDestroy
     * sets it to null, so the next instance's getInstancePlayer creates a new one.
     */
    private static volatile MediaPlayer player;
    /**
     * Raw config text of two comma-separated numbers: the burst window in milliseconds, then the
     * burst size. For example "3000,15" means 15 clicks within 3 seconds.
     */
    private String dclient_viebtn_click_limit;
    /**
     * Wall-clock time of the previous 100 ms tick. Zero before the first tick, which only records
     * the time and adds nothing to serverTimes.
     */
    private long lastTime;
    private Timer delayTimeToCloseWindowTimer;
    /**
     * Age in seconds after which an order found while showing the window is queued for removal;
     * parsed from App.configs in initConfig.
     */
    private int orderDelayTime;
    private long orderChangedTime;
    /**
     * Ids waiting for removal, taken one at a time by deleteThread. Because the queue is
     * unbounded, put never waits.
     */
    private LinkedBlockingQueue<Integer> deleteQueue = new LinkedBlockingQueue<>();
    /**
     * Ids already queued and not yet removed, so the same order is not queued twice. The delete
     * thread drops an id only when it finds the matching order; an id whose order is gone by then
     * stays here until onDestroy clears the set.
     */
    private HashSet<Integer> deleteSet = new HashSet<>();
    /**
     * Makes the check-add-put sequence in deleteOrderForOrderList one step, so two callers cannot
     * both find an id missing from deleteSet and queue it twice.
     */
    private final ReentrantLock putLock = new ReentrantLock();
    private Thread deleteThread;

    /**
     * Lazily creates the shared player with double-checked locking on the class. The second null
     * check inside the lock stops two threads that both passed the first check from each creating
     * a player; volatile makes the new reference visible to other threads.
     */
    private static MediaPlayer getInstancePlayer() {
        if (player == null) {
            synchronized (GrabOrderSlideActivity.class) {
                if (player == null) {
                    player = new MediaPlayer();
                    return player;
                }
            }
        }
        return player;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared so that the delayed second grab in timeHandler message 4 and the wait in the
        // countdown thread do not stop early; onDestroy sets it to true again.
        App.isExit = false;
        setContentView(R.layout.activity_grab_order_slide);
        ButterKnife.bind(this);
        initTimeHandler();
        initHandler1();
        initProgressBarHandler();
        initDeleteHandler();
        initListener();
        initView();
        initData();
        initTimeCfgs();
        initPlayers();
        initEvent();

        // The first server time sync runs 66 ms after creation. Message 6 then posts the next sync
        // 60 seconds later and sends 6 again from inside it, which keeps the resync repeating
        // until onDestroy clears timeHandler.
        timeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 获取本地与服务器时间差
                getLocalAndServiceTimeDiff();
                timeHandler.sendMessage(timeHandler.obtainMessage(6));
            }
        }, 66);
    }

    /**
     * Removals of queued orders run on one background thread that blocks on deleteQueue.take and
     * hands each id to the UI thread. The UI step treats the order's index in
     * CustomApp.newOrdersFor3Minutes as its page index and compares it with Current.
     */
    private void initDeleteHandler() {
        deleteThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The loop only ends when onDestroy interrupts the thread; take then throws
                    // InterruptedException, which is caught outside the loop.
                    while (true) {
                        final Integer takeOrderId = deleteQueue.take();
                        Log.i(CustomApp.DEBUG_TAG, "deleteQueue 执行删除 takeOrderId = " + takeOrderId);
                        logger.info("deleteQueue 执行删除 takeOrderId = " + takeOrderId);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (CustomApp.newOrdersFor3Minutes.size() > 0) {
                                    for (int i = 0; i < CustomApp.newOrdersFor3Minutes.size(); i++) {
                                        final Order order = CustomApp.newOrdersFor3Minutes.get(i);
                                        if (order.getId() == takeOrderId) {
                                            // The removed order is the one on screen: its page is
                                            // animated off the top, and delete removes it from
                                            // both lists and plays whatever order takes its place.
                                            if (Current==i){
                                                //当前即正在播报且是被删除订单，对当前显示订单UI执行删除动画
                                                View primaryItem = adapter.getPrimaryItem();
                                                slideDel(primaryItem);
                                                //删除数据
                                                delete();

                                            }else{
                                                //更新所有显示窗口，处理 adapter.remove(delOrder.getId());后删除了不该删除item的情况
                                                //获取当前正在播报的订单
                                                Order theOrdernow = adapter.getList().get(Current);
                                                //删除数据
                                                deleteOrderForList(order);
                                                //移除指定订单
                                                adapter.remove(takeOrderId);
                                                adapter.notifyDataSetChanged();
                                                viewpager.setAdapter(adapter);
                                                //定位当前正在播报的订单
                                                for (int j = 0; j < adapter.getList().size(); j++) {
                                                    if (theOrdernow.getId() == adapter.getList().get(j).getId()) {
                                                        Current = j;
                                                    }
                                                }
                                                //从Current指向的页面开始显示
                                                viewpager.setCurrentItem(Current);

                                            }

                                            // Frees the id so that the same order could be queued
                                            // again later, and the page counter is refreshed for
                                            // the shorter list.
                                            deleteSet.remove(order.getId());
                                            logger.info("deleteSet 删除订单 ： " + order.getShortNo());
                                            Log.i(CustomApp.DEBUG_TAG, "deleteSet 删除订单 ： " + order.getShortNo());
                                            Log.i(CustomApp.DEBUG_TAG,"deleteSet 删除 ： " + order.getId());
                                            setPage();
                                            // Stops at the first match, since each id is removed
                                            // once per queued entry.
                                            break;
                                        }
                                    }
                                }
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        deleteThread.start();
    }

    /**
     * The progress bar refreshes every 15 ms. runnable3 runs once on a new thread and then reposts
     * itself through progressBarHandler, which was created in onCreate and so delivers on the main
     * thread; message 0 copies progressNow into the bar.
     */
    private void initProgressBarHandler() {
        progressBarHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    if (progressNow > 0) {
                        progressBar.setProgress(progressNow);
                    }
                }
            }

        };
        runnable3 = new Runnable() {
            @Override
            public void run() {
                // Skipped while progressNow is zero, before any playback has moved it.
                if (progressNow > 0) {
                    progressBarHandler.sendMessage(progressBarHandler.obtainMessage(0));
                }
                progressBarHandler.postDelayed(this, 15);
            }
        };
        new Thread(runnable3).start();
    }

    /**
     * Loads timing settings from sysConfig. Each block swallows its exceptions, so a bad value
     * keeps the defaults; a failure inside the second block also leaves the rest of that block's
     * fields at their defaults.
     */
    private void initTimeCfgs() {
        try {
        limitTimeLen = CommonUtils.string2int(sysConfig.getVie_order_limit_timelen());}catch (Exception e){}
        try {
        dclient_viebtn_click_limit = sysConfig.getDclient_viebtn_click_limit();
        String[] dclient_viebtn_click_limits = dclient_viebtn_click_limit.split(",");
        // The first part is the burst window and the second part sizes mHits. Example: "2000,5"
        // means five clicks within two seconds trigger the cheat lock in onViewClicked.
        clockTimes = CommonUtils.string2int(dclient_viebtn_click_limits[0]);
        mHits = new long[CommonUtils.string2int(dclient_viebtn_click_limits[1])];

        // The config values are in milliseconds and the fields are in seconds, so "3000" becomes
        // 3; integer division drops any remainder, so "3500" also gives 3.
        if (sysConfig.getOrder_was_cancel_invalid_show_tleng() != null) {
            DELAY_TIME_ORDER_CANCEL_LATION_CLOSE_WINDOW = CommonUtils.string2int(sysConfig.getOrder_was_cancel_invalid_show_tleng()) / 1000;
        }
        if (sysConfig.getOrder_was_cancel_invalid_show_tleng() != null) {
            DELAY_TIME_ORDER_CANCEL_CLOSE_WINDOW = CommonUtils.string2int(sysConfig.getOrder_was_cancel_invalid_show_tleng()) / 1000;
        }
        if (sysConfig.getOrder_play_after_show_tleng() != null) {
            DELAY_TIME_ORDER_PLAY_COMP_CLOSE_WINDOW = CommonUtils.string2int(sysConfig.getOrder_play_after_show_tleng()) / 1000;
        }}catch (Exception e){}
    }

    MyAdapter.OnPlayOrderListener playOrderlistener;

    /**
     * Builds the two callbacks handed to MyAdapter. A page's play request restarts playback of
     * crtOrder, and the driver action uses tag 1 to report the order's driver and tag 2 to call
     * that driver's phone; any other tag is ignored.
     */
    private void initListener() {
        playOrderlistener = new MyAdapter.OnPlayOrderListener() {
            @Override
            public void playOrder(Order order) {
                startPlay();
            }
        };
        informDriverlistener=new MyAdapter.OnInformDriverListener() {
            @Override
            public void informDriver(Order order, int tag) {
                switch (tag) {
                    case 1:
                        reportDriver(order);
                        break;
                    case 2:
                        BaseActivity.call(GrabOrderSlideActivity.this,order.getDriver_phone());
                        break;
                }
            }
        };

    }
    MyAdapter.OnInformDriverListener informDriverlistener;

    @Override
    public void onResume() {
        super.onResume();
        isGrabSuccess = false;
    }

    /**
     * Creates timeHandler, the main-thread handler for the countdown display, the automatic second
     * grab, the server clock and its periodic resync.
     */
    private void initTimeHandler() {
        timeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {

                    case 1: {
                        // A negative value means no close countdown is active, so the label is
                        // left as it is.
                        if (delayTimeToCloseWindowTime < 0) {
                            return;
                        }
                        CommonUtils.printLogToConsole("更新按钮显示文本：" + delayTimeToCloseWindowTime + "秒后自动关闭");
                        actGrabDelay2closeTv.setText(
                                (delayTimeToCloseWindowTime + getString(R.string.GrabOrderActivity_zidongguanbi)));
                        break;
                    }

                    // Sent by the countdown thread only when time reaches a whole second, so the
                    // text changes once per second, for example 3.0 then 2.0, not at every tenth.
                    case 3: {
                        if (time >= 0) {
                            // 开始执行倒计时，改变按钮上的文本信息
                            Log.i("倒计时", "订单[" + crtOrder.getRealNo() + "] 倒计时中：" + time);
                            logger.info("订单[" + crtOrder.getRealNo() + "] 倒计时中：" + time);
                            String deleteTwo = TimerUtils.deleteTwo(time);
                            actGrabDelay2grabTv.setText(deleteTwo);
                        }
                        break;
                    }

                    // Sent by timer() when the countdown has ended, a grab was already sent and
                    // the order is still in state 0. Half a second later it sends a second request
                    // with count=2, unless the window has been destroyed.
                    case 4:
                        timeHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //执行第2次抢单
                                if (App.isExit) {
                                    return;
                                }
                                states=App.AppStates.GRABING;
                                crtOrder.setSecondGrab(true);
                                logger.info("订单[" + crtOrder.getRealNo() + "] 倒计时结束，在抢单状态，没有获取到抢单结果，重新执行抢单操作(延时2秒后自动重新抢单)");
                                grabOrder(crtOrder.getId());
                            }
                        }, 500);
                        break;

                    // Each run schedules the next one 100 ms later and adds the wall time since
                    // the previous tick to serverTimes. Example: previous tick at 50,000, this
                    // tick at 50,103, so serverTimes grows by 103. The loop starts once, from the
                    // first successful sync, and ends when onDestroy removes timeHandler's
                    // callbacks.
                    case 5:
                        //每100毫秒按本地流逝的时间推进模拟的服务器时间
                        timeHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (timeHandler == null) {
                                    return;
                                }
                                timeHandler.sendMessage(timeHandler.obtainMessage(5));
                                if (lastTime != 0) {
                                    long dif = System.currentTimeMillis() - lastTime;
                                    serverTimes = serverTimes + dif;
                                }
                                lastTime = System.currentTimeMillis();
                                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
                                String time1 = sDateFormat.format(serverTimes);
                                String time2 = sDateFormat.format(System.currentTimeMillis());
                            }
                        }, 100);


                        break;

                    // Schedules the next server time resync in 60 seconds; each run sends 6 again,
                    // so the cycle continues.
                    case 6:
                        timeHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                timeHandler.sendMessage(timeHandler.obtainMessage(6));
                                // 重新设定服务器与本地时间差
                                getLocalAndServiceTimeDiff();
                            }
                        }, 60000);
                        break;

                }
            }
        };
    }

    /**
     * Gets the shared player, plays the alert sound and attaches the completion and error
     * listeners before any order audio starts. With orders present it shows the last page and, 66
     * ms later, plays that order and registers the broadcast receivers; with none it closes at
     * once and the receivers are never registered.
     */
    private void initPlayers() {
        player = getInstancePlayer();
        playAlertAudio(); //播放提示音乐
        setPlayerListener(); //播报完成
        // Locks the adapter's list object so that other code synchronizing on it cannot change it
        // between the size check and the page selection.
        synchronized (adapter.getList()) {
            if (adapter.getList().size() > 0) {
                viewpager.setCurrentItem(adapter.getList().size() - 1);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playOrder(adapter.getItem(adapter.getList().size() - 1));
                        registBroadCast();
                    }
                }, 66);
            }else{
                finish();
            }
        }
    }

    /**
     * Registers the two receivers as not exported, so broadcasts from other apps do not reach
     * them. Both are registered here together, which is why onDestroy unregisters both when the
     * first one is not null.
     */
    private void registBroadCast() {
        //注册广播接收器
        orderStateChangedReceiver = new OrderStateChangedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralsaria.bndz.action_order_is_grabed");//注册接收被抢订单广播
        intentFilter.addAction("com.ralsaria.bndz.action_order_is_cancel");//注册接收取消订单广播
        intentFilter.addAction("com.ralsaria.bndz.action_order_is_cancellation");//注册接收作废订单广播
        ContextCompat.registerReceiver(this, orderStateChangedReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        //注册网络状态广播接收器
        netWorkChangedReceiver = new NetWorkChangedReceiver();//定义广播接收器
        IntentFilter netIntentFilter = new IntentFilter();
        netIntentFilter.addAction("com.ralsaria.bndz.network_change");
        ContextCompat.registerReceiver(this, netWorkChangedReceiver, netIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * 初始化接单相关显示
     */
    private void initConfig() {
        // A type divided by 10 equal to 1 (types 10 to 19) is treated as a phone order elsewhere
        // in this class; here version "2" uses the grabbing background for type 12 and for every
        // non-phone type. Example: type 15 gives 15/10 = 1 and keeps the default background.
        if ("2".equals(sysConfig.getSys_vie_order_version())
                && (crtOrder.getType() == 12 || crtOrder.getType() / 10 != 1)) {
            delayLayoutLl.setBackgroundResource(R.color.grab_btn_grabing_bk_color);
        }
        // Read again for every order, so a config change applies from the next order shown.
        orderDelayTime = CommonUtils.string2int(App.configs.getOrder_invalid_second());
    }

    /**
     * 播放跳转过来的订单
     *
     * @param order
     */
    private void playOrder(Order order) {
        // Resets the grab button and page counter for the new order before anything can return
        // early, so a skipped order still shows the correct label and page number.
        delayLayoutLl.setEnabled(true);
        delayLayoutLlTv.setText(getString(R.string.GrabOrderActivity_jiedan));
        delayLayoutLl.setBackgroundResource(R.color.grab_btn_grabing_bk_color);
        OrderIsPlayComplete = false;
        crtOrder = order;
        lastPlayOrder = order;
        setPage();
        initConfig();
        String sys_vie_order_version = sysConfig.getSys_vie_order_version();
        logger.info("抢单逻辑开关 1老版(点击抢单直接抢单) 2.新版(服务器控制智能派单)" + sys_vie_order_version);
        // Version null or "1", and phone orders under version "2", start with the grab button
        // hidden; changeGrabBtnStates can show it again once the countdown ends or the user is
        // VIP.
        if (sys_vie_order_version == null || sys_vie_order_version.equals("1")) {
            grab.setVisibility(View.GONE);
        } else {
            if (crtOrder.getType() / 10 == 1) {
                grab.setVisibility(View.GONE);
            }
        }

        // Cancels the previous order's countdown so its ticks cannot write into this order's
        // button. Setting it to null is what lets showByPhoneOrder and showByUnPhoneOrder start a
        // new countdown, since they only start one when timer is null.
        if (timer != null) {
            actGrabDelay2grabTv.setText("");
            timer.cancel();
            timer = null;
        }
        Log.i("倒计时", "playOrder timer = " + timer);
        if (delayTimeToCloseWindowTimer != null) {
            logger.info("执行 playOrder() 取消[倒计时关闭窗口计时器]");
            startDelayTimeToCloseWindowIsStarting = false;
            delayTimeToCloseWindowTimer.cancel();
            delayTimeToCloseWindowTimer = null;
        }

        CommonUtils.printLogToConsole("开始播放下一个");
        logger.info("playOrder() 当前播放订单：" + new Gson().toJson(order));

        // Stops here when the order already shows as grabbed, cancelled or voided in the global
        // list. checkOrderStateIsChanged has then shown the result and already scheduled the move
        // to another page.
        if (checkOrderStateIsChanged(order, true)) {
            CommonUtils.printLogToConsole("订单状态改变，不播放");
            logger.info("playOrder() 订单状态改变，不播放");
            return;
        }
        logger.info("显示抢单页面的订单信息");
        // Does nothing until serverTimes has been synced; the first sync response then shows the
        // window itself.
        showWindowByTag(order, 1);
        if (AppUtils.isVip()) {
            changeGrabBtnStates(Constants.GRAB_BUTTON_TEXT_GRAB_ORDER, true);
        }
        // The previous order's progress timer is stopped before startPlay creates a new one, so
        // two timers never write progressNow at once.
        stopGrogressBar();
        startPlay();
    }

    /**
     * The noTouch overlay blocks input while a grab result is pending. The isRotation flag pairs
     * this call with closeLoading, so message 0, which cancels pending page moves, is sent once
     * per change instead of on every call.
     */
    private void showLoading() {
        noTouch.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);
        isLoading = true;
        if (isRotation) {
            isRotation = false;
            handler.sendMessage(handler.obtainMessage(0));
        }
    }

    /**
     * Sends message 1 only when the overlay was actually up (isRotation false), and sets
     * isRotation so that handlerIsFirstPlayEnd reports finished audio again.
     */
    private void closeLoading() {
        noTouch.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);
        isLoading = false;
        if (!isRotation) {
            isRotation = true;
            handler.sendMessage(handler.obtainMessage(1));
        }
    }

    /**
     * Only tag 1 is handled. It needs a synced serverTimes, since the countdown is computed from
     * server time; before the first sync it shows nothing.
     */
    private void showWindowByTag(Order order, int tag) {
        switch (tag) {
            case 1:
                // 1: 显示单条订单信息
                logger.info("showWindowByTag(DISPLAY_TAG_ORDER_INFO)");
                if (serverTimes != 0) {
                    showOrderWindow(serverTimes, order);
                }
                break;
            default:
                logger.info("showWindowByTag(发生了问题，未知的tag[" + tag + "])");
        }
    }

    /****
     * 获取本地时间与服务器时间的差值
     ***/
    private void getLocalAndServiceTimeDiff() {
        // Estimates the server clock by halving the request's round trip and capping that at 1000
        // ms. Example: sent at 10,000 and answered at 10,400 with server time 20,000: network_t =
        // 200, diff = 20,200 - 10,400 = 9,800, so serverTimes = 20,200. Any failure only shows a
        // toast and leaves serverTimes unchanged.
        String url = API.GET_DELAY_URL;
        Map<String, String> params = NetUtils.buildParams();
        final long startTime = System.currentTimeMillis();
        OkHttpClientManager.getInstance().postAsynBackString(url, params,
                new MyDataCallBack<String>() {
                    @Override
                    public void requestSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.has("success")) {
                                if (!jsonObject.getBoolean("success")) {
                                    // Throwing here sends the unsuccessful and malformed replies
                                    // into the same catch block, so all of them show the same
                                    // weak-network toast.
                                    throw new RuntimeException();
                                } else {
                                    long service_t = jsonObject.getLong("data");
                                    CommonUtils.printLogToConsole("service_t:" + service_t);
                                    long local_t = System.currentTimeMillis();
                                    CommonUtils.printLogToConsole("当前时间：" + local_t);
                                    long network_t = (local_t - startTime) / 2;
                                    if (network_t > 1000) {
                                        network_t = 1000;
                                    }
                                    long local_service_diff = (service_t + network_t) - local_t;
                                    CommonUtils.printLogToConsole("local_service_diff:" + local_service_diff);
                                    logger.info("时间差local_service_diff:" + local_service_diff);
                                    // The first successful sync starts the 100 ms tick and shows
                                    // the countdown that showWindowByTag skipped; later syncs only
                                    // replace the estimate, so the tick loop is never started
                                    // twice.
                                    if (serverTimes == 0) {
                                        serverTimes = local_t + local_service_diff;
                                        timeHandler.sendMessage(timeHandler.obtainMessage(5));
                                        showOrderWindow(serverTimes, crtOrder);
                                    } else {
                                        serverTimes = local_t + local_service_diff;
                                        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
                                        String time1 = sDateFormat.format(serverTimes);
                                    }
                                }
                            } else {
                                throw new RuntimeException();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(ctx, R.string.GrabOrderActivity_dangqianwangluoxinhaocha, Toast.LENGTH_SHORT).show();
                            logger.info("获取服务器时间返回json解析异常");
                        }
                    }

                    @Override
                    public void requestFailure(Request request, IOException e) {
                        e.printStackTrace();
                        Toast.makeText(ctx, R.string.GrabOrderActivity_dangqianwangluoxinhaocha, Toast.LENGTH_SHORT).show();
                        logger.info("获取服务器时间 请求出错");
                    }

                    @Override
                    public void onBefore(Request request) {

                    }

                    @Override
                    public void onAfter() {

                    }
                });
    }

    /**
     * lifeTime is how long ago the order was created, in server milliseconds. Example: created at
     * 100,000, serverTime 190,000, so lifeTime is 90,000, i.e. 90 seconds; if orderDelayTime is 60
     * the order is queued for removal and the scan stops. Afterwards the button starts locked, and
     * one of three paths may unlock it: VIP, phone countdown or non-phone countdown.
     */
    private void showOrderWindow(long serverTime, Order order) {
        logger.info("订单[" + crtOrder.getRealNo() + "]");
        if (CustomApp.COUNT_DOWN_IS_SHOW) {
            long lifeTime = serverTime - crtOrder.getCreate_unix_timestamp();
            for (Order item :
                    CustomApp.newOrdersFor3Minutes) {
                if (crtOrder.getId() == item.getId()) {
                    if ((int) (lifeTime / 1000) > orderDelayTime) {
                        logger.info("检查到超时未删除的订单话将其删除:"+"订单[" + item.getRealNo() + "]lifeTime / 1000 = " + lifeTime / 1000 + "---orderDelayTime = " + orderDelayTime);
                        Log.i(CustomApp.DEBUG_TAG, "检查到超时未删除的订单话将其删除 订单[ = " + item.getShortNo() + "]lifeTime / 1000 = " + lifeTime / 1000 + "---orderDelayTime = " + orderDelayTime);
                        deleteOrderForOrderList(item);
                        break;
                    }
                    // Only phone types get the adapter's count-up timer for this order.
                    if (crtOrder.getType() / 10 == 1) {
                        adapter.showTimerForCountDown(lifeTime, crtOrder.getId());
                    } else {
                        if (TextUtils.equals("ud464", "ua8132")) {
                            adapter.showTimerForCountDown(lifeTime, crtOrder.getId());
                        }
                    }
                }
            }
        }
        changeGrabBtnStates(Constants.GRAB_BUTTON_TEXT_LISTEN_ORDER, false);
        if (AppUtils.isVip()) {
            logger.info("当前用户为VIP用户，直接可以抢单");
            changeGrabBtnStates(Constants.GRAB_BUTTON_TEXT_GRAB_ORDER, true);
        } else {
            String sys_vie_order_version = sysConfig.getSys_vie_order_version();
            logger.info("抢单逻辑开关 1老版(点击抢单直接抢单) 2.新版(服务器控制智能派单)" + sys_vie_order_version);
            // Version null or "1" uses the phone-order countdown for every order, whatever its
            // type.
            if (sys_vie_order_version == null || sys_vie_order_version.equals("1")) {
                showByPhoneOrder(serverTime, order);
            } else if (crtOrder.getType() / 10 == 1) {
                logger.info("订单[" + crtOrder.getRealNo() + "] 是电话订单");
                showByPhoneOrder(serverTime, order);
            } else {
                logger.info("订单[" + crtOrder.getRealNo() + "] 是非电话订单");
                showByUnPhoneOrder(serverTime, order);
            }
        }
    }

    /**
     * 显示电话单倒计时
     *
     * @param serverTime
     * @param order
     */
    private void showByPhoneOrder(long serverTime, Order order) {
        // Two modes. With limitTimeLen set, the lock lasts until limitTimeLen after creation.
        // Without it, the order's phone_order_time is used; timer() keeps writing the remaining
        // time back into that field, so returning to this page later resumes from the time left.
        grab.setVisibility(View.GONE);
        delayLayoutLl.setBackgroundResource(R.drawable.app_theme_btn_def_xml_new);
        logger.info("showByPhoneOrder(" + serverTime + ")");
        if (limitTimeLen > 0) {
            logger.info("limitTimeLen值为：" + limitTimeLen + ",根据该值倒计时，忽略是否播放完毕");
            Date create_time = AppUtils.string2DateTime(crtOrder.getCreate_timestamp());
            // The text timestamp is parsed only to check that it exists; the arithmetic below uses
            // the unix timestamp.
            if (create_time == null) {
                logger.info("订单[" + crtOrder.getRealNo() + "]创建时间：null");
                return;
            }
            long createTime = crtOrder.getCreate_unix_timestamp();
            long sevTime = serverTime;
            long lifeTime = sevTime - createTime;
            // Example: limitTimeLen 30,000 and lifeTime 12,340 give difTime 17,660 ms. f is 17.7
            // for the countdown, f2 is 18 for the first label, and the unlock is posted 17,660 ms
            // later.
            long difTime = limitTimeLen - lifeTime;
            Log.i("LJC", "计时器limitTimeLen =" + limitTimeLen + "---sevTime=" + sevTime + "---createTime=" + createTime + "---lifeTime=" + lifeTime + "---difTime=" + difTime);

            CommonUtils.printLogToConsole("订单创建时间：" + crtOrder.getCreate_unix_timestamp());
            logger.info("订单[" + crtOrder.getRealNo() + "]创建时间：" + crtOrder.getCreate_unix_timestamp());
            logger.info("订单[" + crtOrder.getRealNo() + "]服务器时间：" + sevTime);
            CommonUtils.printLogToConsole("服务器时间：" + serverTime);
            logger.info("订单[" + crtOrder.getRealNo() + "]订单从创建到现在的已消耗时间：" + lifeTime);
            CommonUtils.printLogToConsole("订单从创建到现在的已消耗时间：" + lifeTime);
            logger.info("订单[" + crtOrder.getRealNo() + "]经过计算，该订单在 difTime=  " + difTime + " 秒后，可抢单");

            if (difTime > 0) {
                logger.info("订单[" + crtOrder.getRealNo() + "] difTime > 0,开始执行倒计时");
                CommonUtils.printLogToConsole(difTime + " 毫秒后解封");
                crtOrder.setOrderStateIsChanged(false);
                orderStateIsChanged = false;

                BigDecimal f1 = new BigDecimal(difTime * 0.001);
                final double f = f1.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                final double f2 = f1.setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
                String deleteTwo = TimerUtils.deleteTwo(f2);
                actGrabDelay2grabTv.setText(deleteTwo);
                CommonUtils.printLogToConsole("————————————————————启动倒计时timer");
                // The countdown starts difTime % 100 ms late (60 ms in the example above), so its
                // 100 ms ticks fall on tenths of the remaining time.
                timeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        logger.info("订单[" + crtOrder.getRealNo() + "] 启动倒计时timer");
                        Log.i("倒计时", "启动倒计时timer =" + timer);
                        if (timer == null) {
                            Log.i(CustomApp.DEBUG_TAG, "计时器 f=" + f);
                            Log.i(CustomApp.DEBUG_TAG, "计时器 f2=" + f2);
                            timer(f, order);
                        }
                    }
                }, (difTime % 100));
                delayTimeToChangeGrabBtn(difTime, crtOrder.getId());
            } else {
                logger.info("订单[" + crtOrder.getRealNo() + "] difTime <= 0,可以直接抢单");
                // The lock has already passed; the button is only unlocked when the order is still
                // open (state 0).
                if (crtOrder.getState() == 0) {
                    changeGrabBtnStates(Constants.GRAB_BUTTON_TEXT_GRAB_ORDER, true);
                }
            }
        } else {
            // Integer division turns milliseconds into whole seconds, so 8,500 ms shows as 8 and
            // starts an 8-second countdown, while the unlock below still waits the full 8,500 ms.
            if ((order.getPhone_order_time() / 1000) > 0) {
                actGrabDelay2grabTv.setText("" + (order.getPhone_order_time() / 1000));
            }
            CommonUtils.printLogToConsole("默认解封时间" + (order.getPhone_order_time() / 1000));
            logger.info("limitTimeLen值为：" + limitTimeLen + ",固定" + crtOrder.getPhone_order_time() + "秒后解封");
            CommonUtils.printLogToConsole(crtOrder.getPhone_order_time() + " 毫秒后解封");
            crtOrder.setOrderStateIsChanged(false);
            orderStateIsChanged = false;
            timeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (timer == null) {
                        timer(order.getPhone_order_time() / 1000, order);
                    }
                }
            }, 0);
            delayTimeToChangeGrabBtn(crtOrder.getPhone_order_time(), crtOrder.getId());
        }
    }

    /**
     * Same scheme as the phone path, but the lock length is the dclient_vie_waite_tout config in
     * milliseconds after creation. The countdown label starts at one decimal, e.g. 4.3, instead of
     * a rounded whole second.
     */
    private void showByUnPhoneOrder(long serverTime, Order order) {
        delayLayoutLl.setBackgroundResource(R.color.grab_btn_grabing_bk_color);
        logger.info("showByUnPhoneOrder(" + serverTime + ")");

        Date create_time = AppUtils.string2DateTime(crtOrder.getCreate_timestamp());
        if (create_time == null) {
            logger.info("订单[" + crtOrder.getRealNo() + "]创建时间：null");
            return;
        }
        long createTime = create_time.getTime();
        CommonUtils.printLogToConsole("订单创建时间：" + createTime);
        logger.info("订单[" + crtOrder.getRealNo() + "]创建时间：" + createTime);
        long sevTime = serverTime;
        logger.info("订单[" + crtOrder.getRealNo() + "]服务器时间：" + sevTime);
        CommonUtils.printLogToConsole("服务器时间：" + serverTime);
        long lifeTime = sevTime - crtOrder.getCreate_unix_timestamp();
        logger.info("订单[" + crtOrder.getRealNo() + "]订单从创建到现在的已消耗时间：" + lifeTime);
        CommonUtils.printLogToConsole("订单从创建到现在的已消耗时间：" + lifeTime);

        // The wait time is in milliseconds. A null or non-numeric config value ends this method
        // before any countdown starts.
        int dclient_vie_waite_tout;
        try {
            dclient_vie_waite_tout = Integer.parseInt(sysConfig.getDclient_vie_waite_tout());
        } catch (NumberFormatException e) {
            logger.info("订单[" + crtOrder.getRealNo() + "] dclient_vie_waite_tout: " + sysConfig.getDclient_vie_waite_tout());
            return;
        }
        // Example: wait 20,000 and lifeTime 15,700 give difTime 4,300 ms, a label of 4.3 and an
        // unlock 4,300 ms later; a lifeTime of 25,000 gives -5,000 and unlocks at once when the
        // state is 0.
        long difTime = dclient_vie_waite_tout - lifeTime;
        logger.info("订单[" + crtOrder.getRealNo() + "]经过计算，该订单在 difTime=  " + difTime + " 秒后，可抢单");
        if (difTime > 0) {
            logger.info("订单[" + crtOrder.getRealNo() + "] difTime > 0,开始执行倒计时");
            CommonUtils.printLogToConsole(difTime + " 毫秒后解封");
            crtOrder.setOrderStateIsChanged(false);

            orderStateIsChanged = false;
            BigDecimal f1 = new BigDecimal(difTime * 0.001);
            final double f = f1.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            String deleteTwo = TimerUtils.deleteTwo(f);
            actGrabDelay2grabTv.setText(deleteTwo);
            CommonUtils.printLogToConsole("————————————————————启动倒计时timer");
            timeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    logger.info("订单[" + crtOrder.getRealNo() + "] 启动倒计时timer");
                    if (timer == null) {
                        timer(f, order);
                    }
                }
            }, (difTime % 100));
            delayTimeToChangeGrabBtn(difTime, crtOrder.getId());
        } else {
            logger.info("订单[" + crtOrder.getRealNo() + "] difTime <= 0,可以直接抢单");
            if (crtOrder.getState() == 0) {
                changeGrabBtnStates(Constants.GRAB_BUTTON_TEXT_GRAB_ORDER, true);
            }
        }
        crtOrder.setOrderStateIsChanged(false);
        orderStateIsChanged = false;
    }

    /**
     * 根据倒计时的时间，到时间改变抢单按钮逻辑
     *
     * @param delayMillis 倒计时时间
     * @param orderId     当前显示的订单id
     */
    private void delayTimeToChangeGrabBtn(long delayMillis, final int orderId) {
        // Unlocks or relabels the button after delayMillis. These posts are not cancelled when the
        // page changes, so the id check drops any that fire after another order has taken the
        // screen. A shown cheat warning is left as it is.
        logger.info("订单[" + crtOrder.getRealNo() + "] 将在 " + delayMillis + " 秒后改变抢单按钮状态");
        timeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (orderId != crtOrder.getId()) {
                    //只对当前显示的订单作出反应
                    return;
                }
                CommonUtils.printLogToConsole("按钮解封时间：" + System.currentTimeMillis());
                logger.info("订单[" + crtOrder.getRealNo() + "] 解封倒计时结束，根据订单状态，刷新抢单按钮");

                if (!"作弊嫌疑".equals(actGrabDelay2closeOrderStatestrTv.getText())) {
                    //不更新作弊时的抢单按钮状态
                    checkOrderStatusToRefreshGrubBtn();
                }
            }
        }, delayMillis);
    }

    /***
     * 检查订单状态是否改变
     * @param order       检查的订单
     * @param notifyUi    是否通知界面
     * @return true：改变 false：未改变
     */
    private boolean checkOrderStateIsChanged(Order order, boolean notifyUi) {
        // A null order counts as changed, but nothing is scheduled. Otherwise the last entry in
        // the global list with the same id decides: state 1 moves on at once (after COMPLETE_TIME
        // if the last swipe was horizontal), states 4 and 5 always move on after COMPLETE_TIME,
        // and any other state or no entry returns false.
        if (order == null) {
            return true;
        }
        logger.info("(checkOrderStateIsChanged)在播放之前，检查订单状态是否已改变，从 orderStatuChangeds 取出当前订单");
        Order orderFromOrderStatuChangeds = null;
        for (Order item : CustomApp.newOrdersFor3Minutes
                ) {
            if (item.getId() == order.getId()) {
                orderFromOrderStatuChangeds = item;
            }
        }
        if (orderFromOrderStatuChangeds != null) {
            int state = orderFromOrderStatuChangeds.getState();
            if (state == 1) {
                logger.info("(checkOrderStateIsChanged) State() = 1");
                if (notifyUi) {
                    logger.info("(checkOrderStateIsChanged) 提示订单被抢，显示被抢页面，这里应该把被抢信息添加到当前订单对象中");
                    crtOrderIsGrabed(orderFromOrderStatuChangeds, false);
                }
                //切换到下一个订单
                if (isTouch) {
                    handler.sendMessage(handler.obtainMessage(2));
                } else {
                    handler.sendMessage(handler.obtainMessage(3));
                }
                return true;
            } else if (state == 4) {
                if (notifyUi) {
                    crtOrderIsCancel(orderFromOrderStatuChangeds);
                }
                handler.sendMessage(handler.obtainMessage(2));
                return true;
            } else if (state == 5) {
                if (notifyUi) {
                    crtOrderIsCancelLation(orderFromOrderStatuChangeds);
                }
                logger.info("\n" +
                        "  当前订单（" + orderFromOrderStatuChangeds.getShortNo() + "）属于“作废”订单，自动跳过" +
                        "  \n");
                handler.sendMessage(handler.obtainMessage(2));
                return true;
            }
        } else {
            logger.info("(checkOrderStateIsChanged)在 orderStatuChangeds 中没有找到当前订单，说明订单状态没有改变");
        }
        return false;
    }

    /***
     * 订单被抢的界面处理
     */
    public void crtOrderIsGrabed(Order orderFromServerOrReceiver, boolean fromReceiver) {

        // When the grabbing driver is this driver, the success path opens the order details and
        // closes this window. Otherwise the order is removed from the global list, the grabbed
        // alert plays, its adapter page is marked, and the winner's details are copied into
        // crtOrder and the matching list entry.
        logger.info("receiver: 订单[" + orderFromServerOrReceiver.getRealNo() + "] 订单已被抢，关闭智能派单等待框");
        Driver driver = AppUtils.getDriverInfo();
        logger.info("检查当前被抢订单的签单司机id是否是当前司机，driver：" + new Gson().toJson(driver));

        if (driver.getId() == orderFromServerOrReceiver.getDriver_id()) {
            //抢单用户是当前用户，进入订单详情页
            logger.info("receiver: 订单[" + orderFromServerOrReceiver.getRealNo() + "] 是当前用户抢单，driverId=" + orderFromServerOrReceiver.getDriver_id());

            logger.info("receiver: 订单[" + orderFromServerOrReceiver.getRealNo() + "] 显示抢单成功");
            grubOrderSuccess(orderFromServerOrReceiver);
            if (CustomApp.IS_ORDER_CALL) {
                call(this, orderFromServerOrReceiver.getPassenger_phone());
            }

        } else {
            String s = "订单已被抢";
            Log.i(CustomApp.DEBUG_TAG, s);
            CustomApp.getInstance().newDeleteOrderForOrderList(orderFromServerOrReceiver);
            CustomApp.playAlertAudio(8);

            for (Order order : adapter.getList()) {
                if (order.getId() == orderFromServerOrReceiver.getId()) {
                    adapter.GrabOrder(orderFromServerOrReceiver);
                }
            }


            //订单被别人抢，更新当前订单的被抢信息，播放相应语音
            logger.info("receiver: 订单[" + orderFromServerOrReceiver.getRealNo() + "] 不是当前用户抢单，driverId=" + orderFromServerOrReceiver.getDriver_id() + "而driver.getId=" + driver.getId());
            logger.info("receiver: 订单[" + orderFromServerOrReceiver.getRealNo() + "] 订单不是当前用户抢单，抢单司机driverId=" + orderFromServerOrReceiver.getDriver_id() + "，播放订单被抢提示音");
            logger.info("显示订单被抢窗口（推送的order）：" + new Gson().toJson(orderFromServerOrReceiver));

            crtOrder.setState(orderFromServerOrReceiver.getState());
            crtOrder.setDriver_id(orderFromServerOrReceiver.getDriver_id());
            crtOrder.setDriver_true_name(orderFromServerOrReceiver.getDriver_true_name());
            crtOrder.setDriver_phone(orderFromServerOrReceiver.getDriver_phone());
            crtOrder.setCar_license_no(orderFromServerOrReceiver.getCar_license_no());
            crtOrder.setVie_location_desc(orderFromServerOrReceiver.getVie_location_desc());
            crtOrder.setVie_location_x(orderFromServerOrReceiver.getVie_location_x());
            crtOrder.setVie_location_y(orderFromServerOrReceiver.getVie_location_y());

            // An unparseable creation time returns here, before the expiry check, the list update
            // and the grabbed button label.
            Date create_time = AppUtils.string2DateTime(crtOrder.getCreate_timestamp());
            if (create_time == null) {
                return;
            }

            // Same expiry rule as showOrderWindow: an entry older than orderDelayTime seconds is
            // queued for removal and the scan stops.
            long lifeTime = serverTimes - crtOrder.getCreate_unix_timestamp();
            for (Order item :
                    CustomApp.newOrdersFor3Minutes) {
                if (orderFromServerOrReceiver.getId() == item.getId()) {
                    if ((int) (lifeTime / 1000) > orderDelayTime) {
                        logger.info("检查到超时未删除的订单话将其删除:"+"订单[" + item.getRealNo() + "]lifeTime / 1000 = " + lifeTime / 1000 + "---orderDelayTime = " + orderDelayTime);
                        Log.i(CustomApp.DEBUG_TAG, "检查到超时未删除的订单话将其删除 订单[ = " + item.getShortNo() + "]lifeTime / 1000 = " + lifeTime / 1000 + "---orderDelayTime = " + orderDelayTime);
                        deleteOrderForOrderList(item);
                        break;
                    }
                    if (crtOrder.getType() / 10 == 1) {
                        adapter.showTimerForCountDown(lifeTime, orderFromServerOrReceiver.getId());
                    } else {
                        if (TextUtils.equals("ud464", "ua8132")) {
                            adapter.showTimerForCountDown(lifeTime, crtOrder.getId());
                        }
                    }
                }

            }
            for (Order item:
                    CustomApp.newOrdersFor3Minutes) {
                if (crtOrder.getId() == item.getId()) {
                    item.setState(orderFromServerOrReceiver.getState());
                    item.setDriver_id(orderFromServerOrReceiver.getDriver_id());
                    item.setDriver_true_name(orderFromServerOrReceiver.getDriver_true_name());
                    item.setDriver_phone(orderFromServerOrReceiver.getDriver_phone());
                    item.setCar_license_no(orderFromServerOrReceiver.getCar_license_no());
                    item.setVie_location_desc(orderFromServerOrReceiver.getVie_location_desc());
                    item.setVie_location_x(orderFromServerOrReceiver.getVie_location_x());
                    item.setVie_location_y(orderFromServerOrReceiver.getVie_location_y());
                }
            }

            logger.info("显示订单被抢窗口（更新后的当前order）：" + new Gson().toJson(orderFromServerOrReceiver));
            changeGrabBtnStates(Constants.GRAB_BUTTON_TEXT_GRABED_ORDER, false);
            CustomApp.isCanListenOrder = true;
        }
    }

    /**
     * Category 1 orders let a config flag stop further listening after a win; every other category
     * resumes listening. The window then stops playback, optionally plays the success alert,
     * removes the order from the global list, opens the order details and closes itself, and
     * onDestroy then stops the remaining timers.
     */
    protected void grubOrderSuccess(Order orderFromServerOrReceiver) {
        CustomApp.grabOrderCountIsChanged = true;

        if(orderFromServerOrReceiver.getCategory() == 1){
            boolean order_undone_and_new_disable=false;
            // A missing or unparseable flag leaves it false, so listening resumes.
            try { order_undone_and_new_disable = CommonUtils.string2boolean(sysConfig.getOrder_undone_and_new_disable());}catch (Exception e){}
            if (order_undone_and_new_disable) {
                CustomApp.isCanListenOrder = false;
                PrefUtils.saveLong("push_time", System.currentTimeMillis());

            } else {
                //听单模式，可以继续听单
                CustomApp.isCanListenOrder = true;
            }
            Toast.makeText(ctx, R.string.GrabOrderActivity_jiedanchenggong, Toast.LENGTH_SHORT).show();
            PrefUtils.saveLong("push_time", System.currentTimeMillis());
            PrefUtils.saveLong("grab_success_time", System.currentTimeMillis());
        }else{
            CustomApp.isCanListenOrder = true;

        }


        stopPlayer();//抢单成功后结束播放
        if (CustomApp.GRAB_SUCCESS_AFTER_NEED_PLAY_AUDIO) {
            CustomApp.playAlertAudio(4);
        }
        CustomApp.getInstance().deleteOrderForOrderList(orderFromServerOrReceiver);
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(ctx, OrderDetailsActivity.class);
        // The extra carries the global list's entry, not the passed object, and that entry is
        // marked as grabbed (state 1); if no entry matches, the intent has no "order" extra.
        for (Order item :
                CustomApp.newOrdersFor3Minutes) {
            if (orderFromServerOrReceiver.getId() == item.getId()) {
                intent.putExtra("order", item);
                //从订单列表中取出被抢订单，将订单状态更新为1
                item.setState(1);
            }
        }

        intent.putExtra("grabSuccess", true);

        startActivity(intent);

        finish();

    }

    /**
     * Plays the cancel alert, writes the new state into crtOrder and its list entry, stops the
     * adapter's timer for the page, shows the cancelled label, resumes listening and asks
     * CustomApp to drop the order. Moving to another page is left to the caller.
     */
    public void crtOrderIsCancel(Order orderFromServerOrReceiver) {
        logger.info("receiver: 订单[" + orderFromServerOrReceiver.getRealNo() + "] 订单已被取消，关闭智能派单等待框");
        CustomApp.playAlertAudio(7);
        crtOrder.setState(orderFromServerOrReceiver.getState());
        for (Order item:
                CustomApp.newOrdersFor3Minutes) {
            if (crtOrder.getId() == item.getId()) {
                //将最新的被取消订单保存到list中
                item.setState(orderFromServerOrReceiver.getState());
            }
        }
        adapter.stopTimer(crtOrder.getId());
        changeGrabBtnStates(Constants.GRAB_BUTTON_TEXT_CANCELL_ORDER, false);


        CommonUtils.printLogToConsole("订单被取消，延迟3秒播放下一个");
        CustomApp.isCanListenOrder = true;
        CustomApp.getInstance().deleteOrderForOrderList(orderFromServerOrReceiver);

    }

    /*****
     * 设置播放监听
     */
    private void setPlayerListener() {
        // Completion and error both reset the player to the idle state, which setDataSource needs
        // before the next order can be loaded.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                handlerOrderPlayComp();
            }
        });

        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                handlerOrderPlayError();
                return false;
            }
        });
    }
    /*****
     * 播报完成回调
     */
    protected void handlerOrderPlayComp() {
        // Returns early once onDestroy has cleared the shared player.
        if (player == null) {
            return;
        }
        player.reset();
        handlerIsFirstPlayEnd();
    }

    /*****
     * 播报出错回调
     */
    protected void handlerOrderPlayError() {
        // A playback error moves on after COMPLETE_TIME, as finished audio would, and shows a
        // parsing-error toast.
        if (null != player) {
            player.reset();
        }
        handler.sendMessage(handler.obtainMessage(2));
        Toast.makeText(ctx, R.string.GrabOrderActivity_yinpinjiexichucuo, Toast.LENGTH_SHORT).show();
    }

    //开启播放
    private void startPlay() {
        // prepare() is the blocking form, so the audio loads on the calling (main) thread. Any
        // failure is only printed; the progress timer below still starts and fills the bar through
        // the COMPLETE_TIME wait.
        states = App.AppStates.PLAYING;
        CommonUtils.printLogToConsole("开始播放");
        String path = crtOrder.getAudio();
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
            // The bar spans the audio plus the wait that follows. Example: 8,000 ms of audio and
            // COMPLETE_TIME 5,000 give a maximum of 13,000.
            progressBar.setMax(player.getDuration() + Integer.parseInt(String.valueOf(COMPLETE_TIME)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A one-element array so the anonymous task can change the count; it counts the
        // milliseconds of wait since playback stopped.
        final int[] number = {0};
        final int LEN = Integer.parseInt(String.valueOf(COMPLETE_TIME));
        progressBarTimer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (player != null) {
                            // While audio plays the bar follows its position. Afterwards each 15
                            // ms tick adds 15 to the last position, and once the count passes LEN
                            // the bar is filled and the timer stops; in the example above that is
                            // about 334 ticks after the audio ends.
                            if (player.isPlaying() && player.getCurrentPosition() > 0) {
                                progressNow = player.getCurrentPosition();
                                progressPlayOver = player.getCurrentPosition();
                            } else {
                                number[0] += 15;
                                progressNow = progressPlayOver + number[0];
                                if (number[0] > LEN) {
                                    progressNow = progressBar.getMax();
                                    stopGrogressBar();
                                }
                            }
                        }
                    }
                });
            }
        };
        progressBarTimer.schedule(timerTask, 15, 15);
    }

    /**
     * Cancels both the Timer and its task; cancelling an already cancelled one has no effect, so
     * the many calls to this method are harmless. Exceptions are ignored.
     */
    private void stopGrogressBar() {
        try {
            if (progressBarTimer != null) {
                progressBarTimer.cancel();
            }
            if (timerTask != null) {
                timerTask.cancel();
            }
        } catch (Exception e) {
        }
    }

    //播放提示语音
    protected void playAlertAudio() {
        // Skipped once onDestroy has cleared the player; the sound itself is played by CustomApp,
        // not by this player.
        if (player == null) {
            return;
        }
        CustomApp.playAlertAudio(9);
    }

    private void stopPlayer() {
        // stop then reset puts the shared player back in the idle state, so the next startPlay can
        // call setDataSource on it.
        stopGrogressBar();
        if (player != null) {
            player.stop();
            player.reset();
        }
        states = App.AppStates.LEISURE;
    }

    //监听第一个要播语音
    protected void handlerIsFirstPlayEnd() {
        // Only reports the end of audio while the loading overlay is down (isRotation true); with
        // the overlay up, finished audio does not lead to another page.
        OrderIsPlayComplete = true;
        if (isRotation) {
            MessageBean messageBean = new MessageBean("com.ralsaria.bndz.complete_tts");
            EventBus.getDefault().post(messageBean);
        }
    }

    /***
     * 根据订单的当前属性来更新抢单按钮显示状态
     */
    private void checkOrderStatusToRefreshGrubBtn() {
        // Maps the order state to the button: 0 unlocks the grab button, 1 grabbed, 4 cancelled, 5
        // voided, and any other value is shown as grabbed.
        if (crtOrder.getState() == 0) {
            changeGrabBtnStates(Constants.GRAB_BUTTON_TEXT_GRAB_ORDER, true);
        } else if (crtOrder.getState() == 1) {
            changeGrabBtnStates(Constants.GRAB_BUTTON_TEXT_GRABED_ORDER, false);
        } else if (crtOrder.getState() == 4) {
            changeGrabBtnStates(Constants.GRAB_BUTTON_TEXT_CANCELL_ORDER, false);
        } else if (crtOrder.getState() == 5) {
            changeGrabBtnStates(Constants.GRAB_BUTTON_TEXT_CANCELLATION_ORDER, false);
        } else {
            //异常情况，默认为被抢
            changeGrabBtnStates(Constants.GRAB_BUTTON_TEXT_GRABED_ORDER, false);
        }
    }

    /***
     * 订单被作废的界面处理
     */
    public void crtOrderIsCancelLation(final Order InputOrder) {
        // Same steps as crtOrderIsCancel except that no alert sound plays: the state is copied,
        // the page timer stops, the voided label shows, listening resumes and CustomApp drops the
        // order.
        logger.info("receiver: 订单[" + InputOrder.getRealNo() + "] 订单已作废，关闭智能派单等待框");
        logger.info("\n" +
                " 显示订单作废窗口（推送的order）：" + new Gson().toJson(InputOrder) +
                " \n"
        );

        crtOrder.setState(InputOrder.getState());
        for (Order item:
                CustomApp.newOrdersFor3Minutes) {
            if (crtOrder.getId() == item.getId()) {
                item.setState(InputOrder.getState());
            }
        }
        adapter.stopTimer(crtOrder.getId());

        logger.info("\n" +
                " 显示订单作废窗口（更新后的当前order）：" + new Gson().toJson(crtOrder) +
                " \n"
        );

        changeGrabBtnStates(Constants.GRAB_BUTTON_TEXT_CANCELLATION_ORDER, false);
        CustomApp.isCanListenOrder = true;
        CustomApp.getInstance().deleteOrderForOrderList(InputOrder);
    }

    /***
     * 关闭抢单主窗口
     * @param reason 关闭抢单窗口的原因
     * @param closeSmartDispatchWindow 是否强制关闭（仅记录日志）
     */

    protected void closeGrabMainWindow(String reason, boolean closeSmartDispatchWindow) {
        // The reason and the flag are only logged. Closing is refused with a toast while a grab
        // request or the loading overlay is active; otherwise listening resumes unless a grab
        // succeeded, and the window closes.
        Log.i(CustomApp.DEBUG_TAG, "关闭抢单原因：" + reason);
        Log.i(CustomApp.DEBUG_TAG, "关闭抢单,是否强制：" + closeSmartDispatchWindow);
        logger.info("关闭抢单原因：" + reason);
        logger.info("关闭抢单,是否强制：" + closeSmartDispatchWindow);

        if (states == App.AppStates.GRABING || isLoading) {
            Toast.makeText(ctx, "正在抢单中", Toast.LENGTH_SHORT).show();
        } else {
            if (!isGrabSuccess) {
                //将状态还原
                states = App.AppStates.LEISURE;
                CustomApp.isCanListenOrder = true;

            }
            finish();
        }
    }

    /**
     * 改变抢单按钮的状态
     *
     * @param text_btn        按钮要显示的文本信息
     * @param is_enable_order 按钮是否可点击
     */
    private void changeGrabBtnStates(String text_btn, boolean is_enable_order) {
        // Hides both the grab button and the close layout first, so at most one is shown. The grab
        // constant shows the button, the known state constants show the close layout with a fixed
        // label, and any other text except the listening string is shown as the label itself, as
        // with a server message from code 99.
        logger.info("改变接单按钮状态: text=" + text_btn + ",enable=" + is_enable_order);
        grab.setEnabled(is_enable_order);
        grab.setVisibility(View.GONE);
        actGrabDelay2closeLayout.setVisibility(View.GONE);
        if (text_btn.equals(Constants.GRAB_BUTTON_TEXT_GRAB_ORDER)) {
            grab.setVisibility(View.VISIBLE);
        } else if (text_btn.equals(Constants.GRAB_BUTTON_TEXT_GRABED_ORDER)) {
            actGrabDelay2closeLayout.setVisibility(View.VISIBLE);
            actGrabDelay2closeOrderStatestrTv.setText(R.string.GrabOrderActivity_dingdanyibeiqiang);
        } else if (text_btn.equals(Constants.GRAB_BUTTON_TEXT_CANCELL_ORDER)) {
            actGrabDelay2closeLayout.setVisibility(View.VISIBLE);
            actGrabDelay2closeOrderStatestrTv.setText(R.string.GrabOrderActivity_dingdanyiquxiao);
        } else if (text_btn.equals(Constants.GRAB_BUTTON_TEXT_CANCELLATION_ORDER)) {
            actGrabDelay2closeLayout.setVisibility(View.VISIBLE);
            actGrabDelay2closeOrderStatestrTv.setText(R.string.GrabOrderActivity_dingadanyizuofei);
        } else if (text_btn.equals(Constants.GRAB_BUTTON_TEXT_CHEAT_ORDER)) {
            actGrabDelay2closeLayout.setVisibility(View.VISIBLE);
            actGrabDelay2closeOrderStatestrTv.setText(R.string.GrabOrderActivity_zuobixianyi);
        } else if (!text_btn.equals(getString(R.string.GrabOrderActivity_tingdanzhong))) {
            actGrabDelay2closeLayout.setVisibility(View.VISIBLE);
            actGrabDelay2closeOrderStatestrTv.setText(text_btn);
        }
    }

    /**
     * Sets up a page cycle that moves one page every LOOP_TIME, wrapping from the last page to the
     * first. Message 0 stops it and message 1 posts it again.
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 0:
                        handler.removeCallbacks(runnable);
                        break;
                    case 1:
                        handler.postDelayed(runnable, LOOP_TIME);
                        break;
                }
                super.handleMessage(message);
            }
        };
        runnable = new Runnable() {
            @Override
            public void run() {
                if (adapter.getList().size() - 1 == Current) {
                    viewpager.setCurrentItem(0);
                } else {
                    viewpager.setCurrentItem(Current + 1);
                }
                handler.postDelayed(this, LOOP_TIME);
            }
        };
        handler.postDelayed(runnable, LOOP_TIME);
    }
    private void initHandler1() {
        // Loaded before any order plays, since startPlay and the move messages all read
        // COMPLETE_TIME.
        COMPLETE_TIME=CustomApp.DELAY_TIME;
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 0:
                        handler.removeCallbacks(runnable1);
                        handler.removeCallbacks(runnable2);
                        break;
                    case 1:
                        runnable2 = new Runnable() {
                            @Override
                            public void run() {
                                while (OrderIsPlayComplete == true) {
                                    handler.postDelayed(runnable1, COMPLETE_TIME);
                                }
                            }
                        };
                        break;
                    case 2:
                        handler.postDelayed(runnable1, COMPLETE_TIME);
                        break;
                    case 3:
                        handler.post(runnable1);
                        break;
                }
                super.handleMessage(message);
            }
        };

        // Picks the next page to show. With a single page it checks again after COMPLETE_TIME. On
        // the last page it wraps to page 0 whatever that order's state. Otherwise it searches
        // forward for a state-0 order, then from page 0 up to Current; if none is found the page
        // stays. Example: states [0,0,1,0] with Current 1 selects page 3.
        runnable1 = new Runnable() {
            @Override
            public void run() {
                isTouch=false;
                if (adapter.getList().size() == 1) {
                    handler.postDelayed(runnable1, COMPLETE_TIME);
                    OrderIsPlayComplete = true;
                } else {
                    if (adapter.getList().size() - 1 == Current) {
                        viewpager.setCurrentItem(0);
                        Log.i("Current", "runnable Current=0 "+ Current);
                        OrderIsPlayComplete = false;
                    } else {
                        for (int i = Current + 1; i < adapter.getList().size(); i++) {
                            Order o = adapter.getList().get(i);
                            if (o.getState() == 0) {
                                Log.i("Current", "runnable Current++ "+ Current);
                                OrderIsPlayComplete = false;
                                // Selecting the page fires onPageSelected, which plays that order.
                                viewpager.setCurrentItem(i);
                                return;
                            }
                        }
                        for (int i = 0; i < Current; i++) {
                            Order o = adapter.getList().get(i);
                            if (o.getState() == 0) {
                                Log.i("Current", "runnable Current-- "+ Current);
                                viewpager.setCurrentItem(i);
                                OrderIsPlayComplete = false;
                                return;
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Copies the global list into the adapter in its order, so page indexes start out matching
     * list indexes, which the delete thread relies on.
     */
    private void initData() {
        // Cleared again in onDestroy.
        CustomApp.grabActIsShowing = true;
        //初始订单数据
        for (int i = 0; i < CustomApp.newOrdersFor3Minutes.size(); i++) {
            adapter.add(CustomApp.newOrdersFor3Minutes.get(i));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The listener always returns false, so the ViewPager still handles every event for horizontal
     * paging; it only adds vertical drag-to-remove and pauses page moves while a finger is down.
     * The first axis that passes the paging touch slop locks the gesture: touchFlag 1 is
     * horizontal, 2 is vertical.
     */
    private void initEvent() {
        ViewConfiguration configuration = ViewConfiguration.get(this);
        int mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);

        viewpager.setOnTouchListener(new View.OnTouchListener() {
            // Per-listener state kept between events: the down position, the previous move
            // position and the target y for the dragged page.
            int touchFlag;
            float x, y, rawX, rawY, lastX, lastY;
            float xDiff, yDiff;
            View childAt;
            float nextY;
            boolean isSlideDel;
            private ObjectAnimator mObjectAnimatorY;//Y轴平移动画
            private long TouchTime;

            {
                touchFlag = 0;
                x = 0;
                y = 0;
                rawX = 0;
                rawY = 0;
                lastX = 0;
                lastY = 0;
                xDiff = 0;
                yDiff = 0;
                nextY = 0;
                isSlideDel = false;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.i("MotionEvent", "ACTION_DOWN");
                        // Cancels any pending automatic page move while the user touches the
                        // pager.
                        handler.sendMessage(handler.obtainMessage(0));

                        TouchTime = System.currentTimeMillis();
                        rawX = event.getRawX();//获取相对于屏幕左上角的X坐标值
                        rawY = event.getRawY();//获取相对于屏幕左上角的Y坐标值
                        touchFlag = 0;
                        touch=true;
                        return false;

                    case MotionEvent.ACTION_MOVE:
                        Log.i("MotionEvent", "ACTION_MOVE");
                        synchronized (GrabOrderSlideActivity.class) {
                            childAt = adapter.getPrimaryItem();
                        }
                        if (childAt != null) {
                            // Deltas are measured between successive MOVE events. The zero check
                            // skips the first move after the listener is created, when there is no
                            // previous position yet.
                            if (lastY != 0 && lastX != 0) {
                                float dx = event.getRawX() - lastX;
                                float dy1 = event.getRawY() - lastY;
                                nextY = 0;
                                xDiff = Math.abs(event.getRawX() - rawX);
                                yDiff = Math.abs(event.getRawY() - rawY);
                                // Example: with a slop of 16 px, 30 px right and 5 px down counts
                                // as horizontal, and 10 px in both directions is still a tap.
                                if (xDiff < mTouchSlop && yDiff < mTouchSlop) {
                                    //点击事件
                                    Log.i("MotionEvent", "点击事件");
                                    touchFlag = 0;
                                } else if (xDiff > mTouchSlop && xDiff > yDiff) {
                                    //左右滑动事件
                                    if (touchFlag != 2) {
                                        touchFlag = 1;
                                        Log.i("MotionEvent", "左右滑动事件");
                                        if (Math.abs(dx) > 100) {
                                            Log.i("MotionEvent", "fragment" + Current + "左右滑动");
                                            Log.i("MotionEvent", "fragment" + Current + "左右滑动距离 = " + Math.abs(dx));
                                            lastX = event.getRawX();
                                            lastY = event.getRawY();
                                        }
                                        return false;
                                    }
                                } else if (yDiff > mTouchSlop && yDiff > xDiff) {
                                    //上下滑动事件
                                    if (touchFlag != 1) {
                                        touchFlag = 2;
                                        Log.i("MotionEvent", "上下滑动事件");
                                        if (event.getRawY() < lastY) {
                                            // An upward move of more than 250 px within one MOVE
                                            // event counts as a flick that removes the page on
                                            // release.
                                            if (dy1 < -250) {
                                                nextY = childAt.getY() + dy1;
                                                isSlideDel = true;
                                                Log.i("MotionEvent", "fragment" + Current + "上滑——滑出页面");
                                            } else {
                                                Log.i("MotionEvent", "fragment" + Current + "上滑——弹回原位");
                                                nextY = childAt.getY() + dy1;
                                                isSlideDel = false;
                                            }
                                            slide();
                                        } else if (event.getRawY() > lastY) {
                                            nextY = childAt.getY() + dy1;
                                            // Downward drags stop at y = 200, so a page can only
                                            // be pulled a short way down before it springs back.
                                            if (nextY > 200) {
                                                nextY = 200;
                                            }
                                            isSlideDel = false;
                                            Log.i("MotionEvent", "fragment" + Current + "下滑——弹回原位");
                                            slide();
                                        }
                                        Log.i("MotionEvent", "fragment" + Current + "上下滑动距离 = " + dy1);
                                    }
                                }
                            }
                            lastX = event.getRawX();
                            lastY = event.getRawY();
                            // break is only reached with a page present; with no page, the code
                            // falls through and the event is handled as ACTION_UP.
                            break;
                        }
                        //当前页为空时按抬起处理

                    case MotionEvent.ACTION_UP:
                        Log.i("MotionEvent", "ACTION_UP");
                        Log.i("MotionEvent", "touchFlag =" + touchFlag);
                        touch=false;
                        handler.sendMessage(handler.obtainMessage(1));
                        if (touchFlag == 0) {
                            long Time = System.currentTimeMillis() - TouchTime;
                        } else if (touchFlag == 1) {
                            // After a horizontal swipe, neighbouring child views are animated back
                            // to y = 0 in case an earlier vertical drag left them offset.
                            if (Current - 1 > 0) {
                                back(viewpager.getChildAt(Current - 1));
                            }
                            if (Current + 1 < adapter.getList().size()) {
                                back(viewpager.getChildAt(Current + 1));
                            }
                            isTouch=true;
                        } else if (touchFlag == 2) {
                            Log.i("MotionEvent", "nextY = " + nextY);
                            // The page is removed if it was flicked or dragged above y = -500;
                            // otherwise it springs back.
                            if (isSlideDel || nextY < -500) {
                                synchronized (GrabOrderSlideActivity.class) {
                                    slideDel();
                                    delete();
                                }
                            } else {
                                back(childAt);
                            }
                        }

                        break;
                }

                return false;
            }



            // Zero duration, so the page follows the finger with no lag.
            private void slide() {
                Log.i("MotionEvent", "fragment" + Current + "slide = " + nextY);
                mObjectAnimatorY = ObjectAnimator.ofFloat(childAt, "y", childAt.getY(), nextY);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(mObjectAnimatorY);
                animatorSet.setDuration(0);
                animatorSet.start();
            }

            // Moves the page to y = -2500, far enough above the screen to hide it, over
            // ANIMATOR_TIME.
            private void slideDel() {
                Log.i("MotionEvent", "fragment" + Current + "slideDel = " + nextY);
                //设为负数是因为向上滑动Y值是负数
                mObjectAnimatorY = ObjectAnimator.ofFloat(childAt, "y", childAt.getY(), -2500);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(mObjectAnimatorY);
                animatorSet.setDuration(ANIMATOR_TIME);
                animatorSet.start();

            }

            // Returns a view to y = 0 over ANIMATOR_TIME.
            private void back(View x) {
                mObjectAnimatorY = ObjectAnimator.ofFloat(x, "y", 0);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(mObjectAnimatorY);
                animatorSet.setDuration(ANIMATOR_TIME);
                animatorSet.start();
                Log.i("MotionEvent", "fragment" + Current + "弹回原位");
            }


        });
    }

    /**
     * Removes the order at Current from the global list and the adapter, keeps Current in range,
     * and after ANIMATOR_TIME rebinds the pager and plays the order now at that index. Example:
     * three pages with Current 2 leave two pages and Current 1; Current 0 of three stays 0 and
     * plays the order that moved into slot 0. With one page it removes the last order and closes
     * the window.
     */
    private void delete() {
        try {
            if (adapter.getList().size() > 1) {
                final Order order = adapter.getList().get(Current);
                deleteOrderForList(order);
                adapter.remove(order.getId());
                adapter.notifyDataSetChanged();
                if (adapter.getList().size() == 0) {
                    Log.i(CustomApp.DEBUG_TAG, "Current 没了");
                    logger.info("Current 没了");
                    finish();
                    return;
                } else if (adapter.getList().size() == 1) {
                    Log.i(CustomApp.DEBUG_TAG, "Current 删完只剩一个了");
                    Current = 0;
                } else {
                    if (Current >= (adapter.getList().size() - 1)) {
                        Log.i(CustomApp.DEBUG_TAG, "Current 删的是最后一个");
                        Current = adapter.getList().size() - 1;
                    } else {
                        Log.i(CustomApp.DEBUG_TAG, "Current 后面还有");
                    }
                }
                // The delayed step uses the index as it was at deletion time; if the list shrank
                // in the meantime, the bounds check skips playback.
                final int finalPosition = Current;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // setAdapter rebuilds every page, removing the deleted one and clearing
                        // offsets left by the slide animations.
                        viewpager.setAdapter(adapter);
                        viewpager.setCurrentItem(finalPosition);
                        stopOldRunable();
                        stopPlayer();
                        if (finalPosition < adapter.getList().size()) {
                            playOrder(adapter.getList().get(finalPosition));
                        } else {
                            Log.i(CustomApp.DEBUG_TAG, "300ms后 订单有变化current不对了，放弃本次播放");
                            logger.info("300ms后 订单有变化current不对了，放弃本次播放");
                        }
                    }
                }, ANIMATOR_TIME);
            } else if (adapter.getList().size() == 1) {
                final Order order = adapter.getList().get(0);
                deleteOrderForList(order);
                adapter.remove(order.getId());
                adapter.notifyDataSetChanged();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewpager.setAdapter(adapter);
                        finish();
                    }
                }, ANIMATOR_TIME);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(CustomApp.DEBUG_TAG, "delete() = " + e.getMessage());
            logger.info("delete() = " + e.getMessage());
        }
    }

    /**
     * Cancels pending page moves and clears OrderIsPlayComplete before a new order starts.
     */
    private void stopOldRunable() {
        stopOldRunableForTouch();
        OrderIsPlayComplete=false;
    }
    private void stopOldRunableForTouch(){
        handler.sendMessage(handler.obtainMessage(0));
        handler.sendMessage(handler.obtainMessage(1));
    }

    /**
     * Scans from the end and removes only the last entry with the matching id.
     */
    private void deleteOrderForList(Order delOrder) {
        for (int i = CustomApp.newOrdersFor3Minutes.size() - 1; i >= 0; i--) {
            Order item = CustomApp.newOrdersFor3Minutes.get(i);
            if (item.getId() == delOrder.getId()) {
                CustomApp.newOrdersFor3Minutes.remove(item);
                break;
            }
        }

    }

    /**
     * Maps each EventBus message text to a code; unknown texts are ignored. Delivery is on the
     * main thread, so the adapter can be changed directly.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageBean messageBean) {
        int operationFlag = -1;
        switch (messageBean.getMessage()) {
            case "com.ralsaria.bndz.activity.listen.3minutes_orders_add":
                operationFlag = 0;
                break;
            case "com.ralsaria.bndz.activity.listen.3minutes_orders_remove":
                operationFlag = 1;
                break;
            case "com.ralsaria.bndz.activity.listen.3minutes_orders_delete":
                operationFlag = 2;
                break;
            case "com.ralsaria.bndz.complete_tts":
                operationFlag = 4;
                break;
            case "com.ralsaria.bndz.activity.listen.5seconds_go_desktop":
                operationFlag = 3;
                break;
        }
        switch (operationFlag) {
            case 0:
                Order newOrder0 = messageBean.getNewOrder();
                if (newOrder0 == null) {
                    return;
                }
                // The alert sound plays before the duplicate check, so it also sounds for an order
                // that is already listed.
                playAlertAudio();
                boolean isNewOrder=true;
                for (Order item:
                        adapter.getList()) {
                    if (item.getId() == newOrder0.getId()) {
                        //列表中已存在该订单，不做操作
                        isNewOrder=false;
                        continue;
                    }
                }
                // A new order is appended as the last page and the page counter is refreshed; the
                // page shown does not change.
                if (isNewOrder) {
                    adapter.add(newOrder0);
                    adapter.notifyDataSetChanged();
                    setPage();
                    CustomApp.getInstance().newDeleteOrderFor3(newOrder0);
                }
                break;

            // Both removal events go through the same queue; "remove" reads the order from
            // getNewOrder and "delete" from getDelOrder.
            case 1:
                final Order delOrder = messageBean.getNewOrder();
                logger.info("ACTION_3MINUTES_ORDERS_REMOVE [" + delOrder.getRealNo() + "]" + delOrder.getId());
                CommonUtils.printLogToConsole("ACTION_3MINUTES_ORDERS_REMOVE [" + delOrder.getRealNo() + "]" + delOrder.getId());
                deleteOrderForOrderList(delOrder);
                break;

            case 2:
                final Order delOrder1 = messageBean.getDelOrder();
                logger.info("ACTION_3MINUTES_ORDERS_DELETE [" + delOrder1.getRealNo() + "]" + delOrder1.getId());
                CommonUtils.printLogToConsole("ACTION_3MINUTES_ORDERS_DELETE [" + delOrder1.getRealNo() + "]" + delOrder1.getId());
                deleteOrderForOrderList(delOrder1);
                break;

            case 3:
                //5秒后启动指定应用
                timeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doStartApplicationWithPackageName("com.yho.taxi", ctx);
                    }
                }, 5000);
                break;

            // Sent when audio finishes. During a touch the pending moves are only reset; otherwise
            // the next order comes after COMPLETE_TIME.
            case 4:
                if (touch){
                    //人为滑动中
                    stopOldRunableForTouch();
                }else{
                    handler.sendMessage(handler.obtainMessage(2));
                }
                break;
        }

    }

    /**
     * Queues an order id for removal by deleteThread. An id already waiting is ignored, so
     * repeated removal requests for one order remove it only once.
     */
    private void deleteOrderForOrderList(final Order delOrder) {
        putLock.lock();
        try {
            if(!deleteSet.contains(delOrder.getId())){
                    deleteSet.add(delOrder.getId());
                    deleteQueue.put(delOrder.getId());
                    Log.i(CustomApp.DEBUG_TAG, "deleteQueue.put = " + delOrder.getId());
                    Log.i(CustomApp.DEBUG_TAG, "deleteQueue.put 单号 = -------------------"+ delOrder.getShortNo());
                    logger.info("deleteQueue.put = " + delOrder.getId());
                    logger.info("deleteQueue.put 单号 = " +  delOrder.getShortNo());
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            putLock.unlock();
        }
    }


    /**
     * Same slide-out as the touch listener's slideDel, but for a given view; the delete thread
     * uses it on the page on screen.
     */
    private void slideDel(View x) {
        //设为负数是因为向上滑动Y值是负数
        ObjectAnimator mObjectAnimatorY = ObjectAnimator.ofFloat(x, "y", x.getY(), -2500);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(mObjectAnimatorY);
        animatorSet.setDuration(ANIMATOR_TIME);
        animatorSet.start();

    }

    private void initView() {
        // Unless the long-button setting is on, the three button areas are set to a fixed 400 px
        // width.
        if (!CustomApp.IS_GRAB_BUTTON_LONG) {
            setViewSize(delayLayoutLl, 400, LinearLayout.LayoutParams.WRAP_CONTENT);
            setViewSize(grab, 400, LinearLayout.LayoutParams.WRAP_CONTENT);
            setViewSize(actGrabDelay2closeLayout, 400, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        adapter=new MyAdapter(this,linkedList,playOrderlistener,informDriverlistener);
        viewpager = (ViewPager) this.findViewById(R.id.viewpager);
        // Keeps up to three pages on each side of the current one built, so nearby pages need not
        // be recreated while swiping.
        viewpager.setOffscreenPageLimit(3);
        // -- setOffscreenPageLimit --
        // 类似于ListView设置缓存集合的大小

        viewpager.setAdapter(adapter);
        viewpager.setCurrentItem(0);
        viewpager.setPageMargin(30);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
                //当前状态改变时触发：
                //arg0 ==1 滑动中
                //arg0 ==2 滑动后自动沉降
                //arg0 ==0 静止
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                //arg0 :当前页面 arg1:页面偏移的百分比 arg2:偏移的像素值
            }

            @Override
            public void onPageSelected(int position) {
                //position 显示的页面
                Current = position;
                // Restarts playback only when the selected page holds a different order than the
                // last one played, so rebinding the adapter on the same order leaves its audio
                // running.
                if (lastPlayOrder != null && lastPlayOrder.getId() != adapter.getList().get(Current).getId()) {
                    stopPlayer();
                    playOrder(adapter.getList().get(Current));
                }
            }
        });
    }

    /**
     * Shows a one-based position: Current 0 with four orders reads "1/4".
     */
    private void setPage() {
        String a = String.valueOf(Current + 1);
        String b = String.valueOf(adapter.getList().size());
        pageNumber.setText(a + "/" + b);
    }

    /**
     * App.isExit stops the pending second grab and the countdown's wait. Clearing all three
     * handlers ends the 100 ms clock tick, the 60-second resync, the 15 ms progress loop and
     * pending page moves. The delete thread is interrupted, the adapter's timers stopped, the
     * receivers unregistered, and the shared player stopped and set to null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Glide.with(getApplicationContext()).pauseRequests();
        App.isExit = true;
        if (mNotificationManager != null) {
            mNotificationManager.cancel(1);
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (timeHandler != null) {
            timeHandler.removeCallbacksAndMessages(null);
        }
        if (progressBarHandler != null) {
            progressBarHandler.removeCallbacksAndMessages(null);
        }
        if (deleteThread != null) {
            deleteThread.interrupt();
        }


        // The keys are copied into a new list before stopAllTimer is called with them.
        HashMap<Integer, Timer> timerMap = adapter.getTimerMap();
        ArrayList<Integer> orIds = new ArrayList<>();
        orIds.addAll(timerMap.keySet());
        adapter.stopAllTimer(orIds);

        if (orderStateChangedReceiver != null) {
            try {
                unregisterReceiver(orderStateChangedReceiver);
                unregisterReceiver(netWorkChangedReceiver);
            } catch (Exception e) {

            }
        }

        stopPlayer();

        progressBarTimer = null;
        timerTask = null;
        player = null;

        CustomApp.grabActIsShowing = false;
        deleteQueue.clear();
        deleteSet.clear();

    }
    /**
     * 电话单倒计时
     *
     * @param timer3 时间
     */
    private void timer(final double timer3, final Order order) {
        // A java.util.Timer ticks every 100 ms on its own thread, starting after 100 ms. Each tick
        // lowers time by 0.1 and rounds it to one decimal, because repeated double subtraction of
        // 0.1 would otherwise drift. Example: from 2.0 it shows 1 at the tenth tick and reaches 0
        // at the twentieth, after about 2 seconds.
        timer = new Timer();
        time = timer3;
        grabOrderTimeIsStoped = false;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (orderStateIsChanged) {//订单状态是否已改变
                    logger.info("订单[" + crtOrder.getRealNo() + "] 订单状态发生变化，停止倒计时");
                    if (timer != null) {
                        timer.cancel();
                    }
                    return;
                }
                time = time - 0.1;
                BigDecimal b = new BigDecimal(time);
                time = b.setScale(1, BigDecimal.ROUND_HALF_DOWN).doubleValue();
                long l = b.setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
                // Writes the remaining whole seconds back into the order as milliseconds, so the
                // fixed phone countdown resumes from this value when the order is shown again.
                order.setPhone_order_time(Long.parseLong((l * 1000) + ""));
                if (TimerUtils.isIntegerValue(time)) {
                    timeHandler.sendMessage(timeHandler.obtainMessage(3));
                }
                if (time <= 0) {
                    logger.info("订单[" + crtOrder.getRealNo() + "] 倒计时正常结束");
                    grabOrderTimeIsStoped = true;
                    if (timer != null) {
                        timer.cancel();
                    }
                    // After a grab was sent, the timer thread waits GRAG_DELAY_TIME and then, if
                    // the order is still open, asks timeHandler for a second request with count=2.
                    if (crtOrder.isExecGrab()) {
                        logger.info("订单[" + crtOrder.getRealNo() + "] 倒计时结束，先睡3秒后，再决定是否自动重新抢单");
                        try {
                            Thread.sleep(GRAG_DELAY_TIME);
                            if (App.isExit) {
                                return;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (crtOrder.getState() == 0) {
                            timeHandler.sendMessage(timeHandler.obtainMessage(4));
                        }
                    }
                }
            }
        }, 100, 100);
    }

    /***
     * 抢单请求接口
     * @param orderId
     */
    protected void grabOrder(final int orderId) {
        // Sends one grab request. count is 1 for the first attempt, which also shows the progress
        // dialog, and 2 for a second attempt. A success reply is handled by its code: 1 waits for
        // a broadcast, 2 or 3 means grabbed, 4 cancelled, 5 voided, 99 refused, and a null code
        // falls back to oldGrab. The loading overlay closes for every outcome except code 1.
        logger.info("订单[" + crtOrder.getRealNo() + "] 执行抢单");
        grabTimes++;
        logger.info("订单[" + crtOrder.getRealNo() + "] 请求抢单接口次数grabTimes：" + grabTimes);
        CommonUtils.printLogToConsole("订单[" + crtOrder.getRealNo() + "] 请求抢单接口次数grabTimes：" + grabTimes);
        String url = API.ORDER_GRAB_URL;
        // Version null or "1" uses the phone-order grab URL; any other version uses the default
        // grab URL.
        if (sysConfig.getSys_vie_order_version() == null || sysConfig.getSys_vie_order_version().equals("1")) {
            //老电话单逻辑
            url = API.ORDER_GRAB_FOR_PHONE_ORDER_URL;
        }
        logger.info("抢单接口：" + url);
        Map<String, String> params = NetUtils.buildParams();
        params.put("id", orderId + "");
        params.put("order_id", orderId + "");
        params.put("lat", CustomApp.LOCATION_LATITUDE + "");
        params.put("lon", CustomApp.LOCATION_LONGITUDE + "");
        crtOrder.setExecGrab(true);
        if (!crtOrder.isSecondGrab()) {
            showProgressDialog(getString(R.string.GrabOrderActivity_qiangdanzhong));
            params.put("count", "1");
            System.out.println("count=1");
            logger.info("抢单接口：count=1");
        } else {
            //第2次抢单
            params.put("count", "2");
            System.out.println("count=2");
            logger.info("抢单接口：count=2");
        }
        OkHttpClientManager.getInstance().postAsynBackString(url, params,
                new MyDataCallBack<String>() {
                    @Override
                    public void requestSuccess(String s) {
                        logger.info(
                                "订单["
                                        + crtOrder.getRealNo()
                                        + "] 抢单接口返回结果(count="
                                        + (crtOrder.isSecondGrab() ? 2 : 1)
                                        + ")："
                                        + s
                        );
                        CommonUtils.printLogToConsole("接单：" + s);
                        System.out.println("接单：" + s);
                        try {
                            JSONObject json = new JSONObject(s);
                            if (json.has("success")) {
                                if (json.getBoolean("success")) {
                                    if (json.has("code")) {
                                        //code=1 等待系统分配订单
                                        if (json.getString("code").equals("1")) {
                                            logger.info("订单[" + crtOrder.getRealNo() + "] 等待系统分配订单");
                                            // Only non-phone orders get the waiting label and
                                            // colour; phone orders keep their current button while
                                            // waiting.
                                            if (crtOrder.getType() / 10 != 1) {
                                                //体力单
                                                delayLayoutLlTv.setText(getString(R.string.GrabOrderActivity_jiedanzhongs));
                                                delayLayoutLl.setBackgroundResource(R.color.grab_btn_grabing_v2_bk_color);
                                            }
                                            timerForWaitGrabIsEnd = false;
                                            if (crtOrder.isSecondGrab()) {
                                                logger.info("第二次抢单还是需要等待，直接关闭，订单[" + crtOrder.getRealNo() + "]");
                                            }

                                        }
                                        //code=2或3 订单已被抢
                                        else if (json.getString("code").equals("2") || json.getString("code").equals("3")) {
                                            states = App.AppStates.LEISURE;
                                            crtOrder.setState(1);
                                            // With parseable order data, the countdown is stopped
                                            // and the server's copy of the winner is shown;
                                            // without it, crtOrder itself is passed, now marked
                                            // state 1.
                                            Order data = null;
                                            try {
                                                Gson gson = new Gson();
                                                logger.info("订单[" + crtOrder.getRealNo() + "] 抢单接口直接返回结果，表示订单已被抢:" + json.getString("data"));
                                                data = gson.fromJson(json.getString("data"), Order.class);
                                            } catch (Exception e) {
                                                logger.info("订单[" + crtOrder.getRealNo() + "] 抢单接口直接返回结果，表示订单已被抢,但是返回的订单信息转Json报错:" + e.getMessage());
                                            }
                                            if (data == null) {
                                                logger.info("订单[" + crtOrder.getRealNo() + "] 抢单接口直接返回结果，表示订单已被抢,但是返回的订单信息为null");
                                                crtOrderIsGrabed(crtOrder, false);
                                            } else {
                                                logger.info("订单[" + crtOrder.getRealNo() + "] 抢单接口直接返回结果，更新页面，订单已被抢");
                                                crtOrder.setOrderStateIsChanged(true);
                                                orderStateIsChanged = true;
                                                crtOrderIsGrabed(data, true);
                                            }
                                        }
                                        //订单取消
                                        else if (json.getString("code").equals("4")) {
                                            states = App.AppStates.LEISURE;
                                            logger.info("订单[" + crtOrder.getRealNo() + "] 抢单接口直接返回结果，表示订单已被取消，更新页面");
                                            crtOrder.setState(4);
                                            crtOrderIsCancel(crtOrder);
                                        }
                                        // 订单作废
                                        else if (json.getString("code").equals("5")) {
                                            states = App.AppStates.LEISURE;
                                            logger.info("订单[" + crtOrder.getRealNo() + "] 抢单接口直接返回结果，表示订单已作废，更新页面");
                                            crtOrder.setState(5);
                                            changeGrabBtnStates(Constants.GRAB_BUTTON_TEXT_CANCELLATION_ORDER, false);

                                            CustomApp.isCanListenOrder = true;
                                        }
                                        //code=99 不可抢单，显示服务器返回的信息
                                        else if (json.getString("code").equals("99")) {
                                            states = App.AppStates.LEISURE;
                                            String message = json.getString("message");
                                            String data = json.getString("data");
                                            // Sets state 5 locally, so readyGrabOrder, which
                                            // requires state 0, will not send this order again.
                                            crtOrder.setState(5);
                                            if (data != null && !data.equals("null")) {
                                                changeGrabBtnStates(data, false);
                                                CustomApp.isCanListenOrder = true;
                                            }
                                            Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
                                        }
                                        //code参数空了走老逻辑
                                        else if (json.getString("code").equals("null")) {
                                            oldGrab(json);
                                        } else {
                                            //未能识别json.getString("code")
                                            logger.info("订单[" + crtOrder.getRealNo() + "] 抢单接口直接返回结果，返回了没有匹配的'code'：" + json.getString("code"));
                                        }
                                        if (!json.getString("code").equals("1")) {
                                            closeLoading();
                                        }
                                    } else {
                                        closeLoading();
                                        logger.info("订单[" + crtOrder.getRealNo() + "] 抢单接口异常，未返回 'code'");
                                    }
                                } else {
                                    closeLoading();
                                    logger.info("订单[" + crtOrder.getRealNo() + "] 抢单接口返回success为false，按理来说，不应该返回false");
                                    CommonUtils.printLogToConsole("订单[" + crtOrder.getRealNo() + "] 抢单接口返回success为false，按理来说，不应该返回false");
                                    oldGrab(json);
                                }
                            }
                        } catch (JSONException e) {
                            closeLoading();
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void requestFailure(Request request, IOException e) {
                        e.printStackTrace();
                        logger.info("订单[" + crtOrder.getRealNo() + "] 请求抢单接口报错，请求次数grabTimes：" + grabTimes);
                        CommonUtils.printLogToConsole("订单[" + crtOrder.getRealNo() + "] 请求抢单接口报错，请求次数grabTimes：" + grabTimes);
                        // The counter includes every earlier call, so retries only happen while
                        // the total stays below 11. Each retry waits 10 seconds and is only sent
                        // if the state is still GRABING and the order still open; after that the
                        // button is unlocked and listening resumes.
                        if (grabTimes < 11) {
                            logger.info("订单[" + crtOrder.getRealNo() + "] 再次执行抢单接口");
                            CommonUtils.printLogToConsole("订单[" + crtOrder.getRealNo() + "] 再次执行抢单接口");
                            timeHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (states == App.AppStates.GRABING) {
                                        if (crtOrder.getState() == 0) {
                                            logger.info("听单状态：" + states);
                                            CommonUtils.printLogToConsole("听单状态：" + states);
                                            grabOrder(crtOrder.getId());
                                        }
                                    }
                                }
                            }, 10 * 1000);
                        } else {
                            logger.info("订单[" + crtOrder.getRealNo() + "] 请求抢单接口次数超过2次，更改听单状态");
                            CommonUtils.printLogToConsole("订单[" + crtOrder.getRealNo() + "] 请求抢单接口次数超过2次，更改听单状态");
                            Toast.makeText(ctx, getString(R.string.service_err), Toast.LENGTH_SHORT).show();
                            CustomApp.isCanListenOrder = true;
                            states = App.AppStates.LEISURE;
                            changeGrabBtnStates(Constants.GRAB_BUTTON_TEXT_GRAB_ORDER, true);
                        }
                    }

                    @Override
                    public void onBefore(Request request) {

                    }

                    @Override
                    public void onAfter() {
                        // Runs after both success and failure, so the progress dialog always
                        // closes.
                        closeProgressDialog();
                    }
                });
    }

    /**
     * Handles replies by their message text instead of a code. A missing message throws
     * JSONException, which the caller catches and then closes the overlay. When checkLoginTimeout
     * returns true nothing more happens here; every other unmatched message ends with the grab
     * button unlocked and the message shown in a toast.
     */
    private void oldGrab(JSONObject json) throws JSONException {
        states = App.AppStates.LEISURE;
        CustomApp.isCanListenOrder = true;
        String msg = json.getString("message");
        if (checkLoginTimeout(msg)) {
            return;
        }
        if (msg.equals("抢单成功")) {
            crtOrder.setState(1);
            adapter.stopTimer(crtOrder.getId());
            logger.info("因服务器返回的抢单结果code=null，这里判断 “抢单成功”，认为是成功抢单，直接进入订单详情");
            logger.info("订单[" + crtOrder.getRealNo() + "] 显示抢单成功");
            grubOrderSuccess(crtOrder);
            if (CustomApp.IS_ORDER_CALL) {
                call(this, crtOrder.getPassenger_phone());
            }
        } else if (msg.equals("订单已被抢")) {
            logger.info("oldGrab(订单已被抢) ");
            crtOrder.setState(1);
            adapter.stopTimer(crtOrder.getId());
            Order data = null;
            Order orderFromOrderStatuChangeds = null;
            try {
                Gson gson = new Gson();
                data = gson.fromJson(json.getString("data"), Order.class);
                logger.info("oldGrab(订单已被抢) 解析gson的Order：" + new Gson().toJson(data));
            } catch (Exception e) {
                logger.info("oldGrab(订单已被抢) gson解析失败，gson内容：" + new Gson().toJson(json));
            }
            // Without parseable data, the global list's entry for this order is used, and crtOrder
            // only when no entry exists.
            if (data == null) {
                logger.info("oldGrab(订单已被抢) 因解析gson解析失败，尝试从 orderStatuChangeds 中查询是否存在当前订单状态改变的信息");
                for (Order item : CustomApp.newOrdersFor3Minutes
                        ) {
                    if (item.getId() == crtOrder.getId()) {
                        orderFromOrderStatuChangeds = item;
                    }
                }
                if (orderFromOrderStatuChangeds != null) {
                    logger.info("oldGrab(订单已被抢) 在 orderStatuChangeds 中查询到了当前订单状态改变的信息：" + new Gson().toJson(orderFromOrderStatuChangeds));
                    crtOrderIsGrabed(orderFromOrderStatuChangeds, false);
                } else {
                    logger.info("oldGrab(订单已被抢) 在 orderStatuChangeds 中没有查询到当前订单状态改变的信息");
                    crtOrderIsGrabed(crtOrder, false);
                }
            } else {
                logger.info("oldGrab(订单已被抢) 服务器返回了订单被抢信息：" + new Gson().toJson(data));
                crtOrderIsGrabed(data, false);
            }
        } else if (msg.equals("订单已取消")) {
            crtOrder.setState(4);
            crtOrderIsCancel(crtOrder);
        } else if (msg.equals("订单已作废")) {
            crtOrder.setState(5);
            changeGrabBtnStates(Constants.GRAB_BUTTON_TEXT_CANCELLATION_ORDER, false);
            CustomApp.isCanListenOrder = true;
        } else {
            if (msg.equals("您有未完成的订单")) {
                changeGrabBtnStates("不可抢", false);
            }

            if (msg.equals("您接单的频率太快")) {
                Log.i(CustomApp.DEBUG_TAG, "timer 您接单的频率太快 可以直接抢单");
                changeGrabBtnStates(Constants.GRAB_BUTTON_TEXT_GRAB_ORDER, true);
            }
            Log.i(CustomApp.DEBUG_TAG, "timer 您接单的频率太快2 可以直接抢单");
            changeGrabBtnStates(Constants.GRAB_BUTTON_TEXT_GRAB_ORDER, true);
            Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
        }
    }

    /***
     * @param fromReceiver true - 点击抢单按钮时调用
     */
    protected void readyGrabOrder(boolean fromReceiver) {
        // Refuses to grab until GPS is on, offering a shortcut to the settings, and only sends
        // requests for orders in state 0. Example timeline: click at 0 ms sends count=1, the check
        // at 500 ms finds the countdown stopped, and at 3,000 ms a second request with count=2
        // goes out under version "2" if the order is still open.
        if (!CommonUtils.checkGPS(ctx)) {
            new AlertDialog.Builder(ctx).setMessage(R.string.GrabOrderActivity_ninweidakaidingweiquanxian)
                    .setPositiveButton(R.string.GrabOrderActivity_qianwangkaiqi, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CommonUtils.openGpsSetting(ctx);
                        }
                    }).setNegativeButton(R.string.GrabOrderActivity_quxiaos, null).show();
            return;
        }

        if (crtOrder.getState() != 0) {
            logger.info("抢单中断，因为订单状态发生变化，不在等待抢单状态，State：" + crtOrder.getState());
            return;
        }
        loadingText.setText("接单请求已发送,等待服务器结果...");
        showLoading();
        // For a button click, setting orderStateIsChanged also stops the countdown's next tick, so
        // it cannot unlock the button during the request.
        if (fromReceiver) {
            //代表是点击抢单的按钮
            changeGrabBtnStates(Constants.GRAB_BUTTON_TEXT_GRABING_ORDER, false);
            crtOrder.setOrderStateIsChanged(true);
            orderStateIsChanged = true;
            showProgressDialog(getString(R.string.GrabOrderActivity_jiedanzhongs));
        }

        CustomApp.isCanListenOrder = false;


        // GRABING is what lets requestFailure retry and what makes closeGrabMainWindow refuse to
        // close.
        states = App.AppStates.GRABING;
        grabOrder(crtOrder.getId());
        timeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (grabOrderTimeIsStoped) {
                    //倒计时结束后重新抢单（抢单操作已经有一次了）
                    timeHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if ("2".equals(sysConfig.getSys_vie_order_version())) {
                                //智能抢单图标处理
                                if (crtOrder.isExecGrab() && crtOrder.getState() == 0) {
                                    states = App.AppStates.GRABING;
                                    crtOrder.setSecondGrab(true);
                                    logger.info("订单[" + crtOrder.getRealNo() + "] 倒计时结束，在抢单状态，没有获取到抢单结果，重新执行抢单操作，自动延时2秒执行");
                                    grabOrder(crtOrder.getId());
                                }
                            }
                        }
                    }, GRAG_DELAY_TIME-500);
                }
            }
        }, 500);
    }

    /**
     * Handles the three button areas. Under version "2", non-phone orders (and type 12) grab right
     * away. Phone orders, and all orders under other versions, only record the click for the burst
     * check, which on a burst locks the button, stops audio and the countdown, and unlocks it
     * after the remaining limit plus 3 seconds.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.delay_layout_ll:
                if ("2".equals(sysConfig.getSys_vie_order_version())) {
                    //智能抢单图标处理
                    if (crtOrder.getType() == 12 || crtOrder.getType() / 10 != 1) {
                        //体力单
                        delayLayoutLl.setBackgroundResource(R.color.grab_btn_grabed_bk_2_color);
                        delayLayoutLl.setEnabled(false);
                        readyGrabOrder(false);
                    } else {
                        //电话单抢单逻辑
                        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                        // The oldest stored click is compared with now minus clockTimes. Example:
                        // with 15 slots and 3,000 ms, the 15th click within three seconds triggers
                        // the lock.
                        if (mHits[0] > (SystemClock.uptimeMillis() - clockTimes)) {
                            loadingText.setText(R.string.GrabOrderActivity_xitongjiancedao);
                            showLoading();
                            changeGrabBtnStates(Constants.GRAB_BUTTON_TEXT_CHEAT_ORDER, false);
                            crtOrder.setOrderStateIsChanged(true);
                            orderStateIsChanged = true;
                            stopPlayer();
                            long difTime;
                            if (AppUtils.string2DateTime(crtOrder.getCreate_timestamp()) == null) {
                                logger.info("订单[" + crtOrder.getRealNo() + "]创建时间：null");
                                difTime = 10 * 1000;
                            } else {
                                long createTime = crtOrder.getCreate_unix_timestamp();
                                long sevTime = serverTimes;
                                long lifeTime = sevTime - createTime;
                                difTime = limitTimeLen - lifeTime;
                            }
                            // Adds 3 seconds to the remaining lock. Example: limitTimeLen 30,000
                            // and lifeTime 20,000 give 13,000 ms; with an unparseable creation
                            // time it is 13,000 ms too. If the limit already passed, the delay can
                            // be under 3 seconds or run at once.
                            difTime = difTime + 3000;
                            timeHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    changeGrabBtnStates(Constants.GRAB_BUTTON_TEXT_GRAB_ORDER, true);
                                    closeLoading();
                                }
                            }, difTime);
                        }
                    }
                } else {
                    //老电话单逻辑
                    System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                    mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                    if (mHits[0] > (SystemClock.uptimeMillis() - clockTimes)) {
                        loadingText.setText(R.string.GrabOrderActivity_xitongjiancedao);
                        showLoading();
                        changeGrabBtnStates(Constants.GRAB_BUTTON_TEXT_CHEAT_ORDER, false);
                        crtOrder.setOrderStateIsChanged(true);
                        orderStateIsChanged = true;
                        stopPlayer();
                        long difTime;
                        if (AppUtils.string2DateTime(crtOrder.getCreate_timestamp()) == null) {
                            logger.info("订单[" + crtOrder.getRealNo() + "]创建时间：null");
                            difTime = 10 * 1000;
                        } else {
                            long createTime = crtOrder.getCreate_unix_timestamp();
                            long sevTime = serverTimes;
                            long lifeTime = sevTime - createTime;
                            difTime = limitTimeLen - lifeTime;
                        }
                        difTime = difTime + 3000;
                        timeHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                changeGrabBtnStates(Constants.GRAB_BUTTON_TEXT_GRAB_ORDER, true);
                                closeLoading();

                            }
                        }, difTime);
                    }
                }
                break;

            case R.id.grab:
                readyGrabOrder(true);
                break;


            // Lets the driver retry by hand under version "2", only after a first grab was sent
            // and while the order is still open.
            case R.id.act_grab_delay2close_layout: {
                if ("2".equals(sysConfig.getSys_vie_order_version())) {
                    //智能抢单图标处理
                    if (crtOrder.isExecGrab() && crtOrder.getState() == 0) {
                        states = App.AppStates.GRABING;
                        crtOrder.setSecondGrab(true);
                        logger.info("订单[" + crtOrder.getRealNo() + "] 倒计时结束，在抢单状态，没有获取到抢单结果，重新执行抢单操作，手动执行");
                        grabOrder(crtOrder.getId());
                    }
                }
                break;
            }
        }
    }


    /***
     * 举报司机
     * @param order 存在异常的订单
     */
    protected void reportDriver(final Order order) {
        // Reports the order's driver to the server with a fixed text. The progress dialog opens in
        // onBefore and closes in onAfter, as well as on success.
        String url = API.DRIVER_INFORM_URL;
        Map<String, String> params = NetUtils.buildParams();
        params.put("target_driver_id", order.getDriver_id() + "");
        params.put("order_id", order.getId() + "");
        params.put("content", getString(R.string.GrabOrderActivity_luanjiedan));
        OkHttpClientManager.getInstance().postAsynBackString(url, params,
                new MyDataCallBack<String>() {
                    @Override
                    public void requestSuccess(String s) {
                        CommonUtils.printLogToConsole(true, "举报司机：" + s);
                        closeProgressDialog();
                        try {
                            JSONObject json = new JSONObject(s);
                            if (json.has("success")) {
                                if (json.getBoolean("success")) {
                                    Toast.makeText(ctx, R.string.GrabOrderActivity_tijiaochenggong, Toast.LENGTH_SHORT).show();
                                } else {
                                    String msg = json.getString("message");
                                    if (checkLoginTimeout(msg, "GrabActivity")) {
                                        return;
                                    }
                                    Toast.makeText(ctx, json.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void requestFailure(Request request, IOException e) {
                        e.printStackTrace();
                        Toast.makeText(ctx, getString(R.string.service_err), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onBefore(Request request) {
                        showProgressDialog(getString(R.string.GrabOrderActivity_tijiaozhong));
                    }

                    @Override
                    public void onAfter() {
                        closeProgressDialog();
                    }
                });
    }

    /***
     * 检测按键，实现点击手机返回键隐藏窗口的功能
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed through closeGrabMainWindow, which may refuse while
        // a grab is pending.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeGrabMainWindow("点击了手机返回按钮", false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * True while the loading overlay is down. showLoading and closeLoading switch it so each sends
     * its handler message only once per change, and handlerIsFirstPlayEnd reports finished audio
     * only while it is true.
     */
    private boolean isRotation = true;

    /***
     * 订单状态改变广播接收器
     */
    public class OrderStateChangedReceiver extends BroadcastReceiver {
        /**
         * An unreadable "new_order" extra is logged and ignored. Otherwise the new state,
         * timestamps and winner details are first copied into every adapter entry with the same
         * id, then the action decides: for the order on screen, audio and countdown stop, the
         * result is shown and pending page moves are cancelled; other orders are handed to
         * CustomApp for removal.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Order crtNewOrder;
            try {
                crtNewOrder = (Order) intent.getSerializableExtra("new_order");
                logger.info("receiver: 订单[" + crtNewOrder.getRealNo() + "] 收到广播消息：" + new Gson().toJson(crtNewOrder));
                Log.i("订单状态改变", "receiver: 订单[" + crtNewOrder.getRealNo() + "] 收到广播消息：" + new Gson().toJson(crtNewOrder));
            } catch (Exception e) {
                try {
                    logger.info("receiver: 解析order对象 为null" + intent.getSerializableExtra("new_order").toString());
                } catch (Exception e1) {
                    logger.info("receiver: 解析order对象 为null");
                }
                return;
            }
            orderChangedTime = System.currentTimeMillis();


            for (Order order: adapter.getList()) {
                if (order.getId() == crtNewOrder.getId()) {
                    order.setState(crtNewOrder.getState());
                    order.setCreate_unix_timestamp(crtNewOrder.getCreate_unix_timestamp());
                    order.setAssign_unix_timestamp(crtNewOrder.getAssign_unix_timestamp());
                    order.setDriver_id(crtNewOrder.getDriver_id());
                    order.setDriver_true_name(crtNewOrder.getDriver_true_name());
                    order.setDriver_phone(crtNewOrder.getDriver_phone());
                    order.setCar_license_no(crtNewOrder.getCar_license_no());
                    order.setVie_location_desc(crtNewOrder.getVie_location_desc());
                    order.setVie_location_x(crtNewOrder.getVie_location_x());
                    order.setVie_location_y(crtNewOrder.getVie_location_y());
                }
            }
            // A grabbed order that is not on screen goes through CustomApp's
            // newDeleteOrderForOrderList, while cancelled and voided ones use
            // deleteOrderForOrderList.
            if (intent.getAction().equals("com.ralsaria.bndz.action_order_is_grabed")) {

                CommonUtils.printLogToConsole("OrderStateChangedReceiver 推送收到了订单被抢信息：" + crtNewOrder.getId() + " - " + crtOrder.getShortNo()
                        + "; order:" + new Gson().toJson(crtNewOrder));
                logger.info("receiver: 订单[" + crtNewOrder.getRealNo() + "] 收到广播消息：订单被抢:" + new Gson().toJson(crtNewOrder));
                if (crtOrder != null && crtOrder.getId() == crtNewOrder.getId()) {
                    //当前播放的订单已被抢
                    logger.info("receiver: 订单[" + crtNewOrder.getRealNo() + "] 为当前订单");
                    logger.info("receiver: 当前订单：" + new Gson().toJson(crtOrder));
                    logger.info("receiver: 被抢订单：" + new Gson().toJson(crtNewOrder));
                    logger.info("receiver: 订单[" + crtNewOrder.getRealNo() + "] 改变订单状态，停止播放订单，显示被抢结果");

                    closeLoading();
                    crtOrder.setOrderStateIsChanged(true);
                    orderStateIsChanged = true;
                    stopPlayer();
                    crtOrderIsGrabed(crtNewOrder, true);
                    OrderIsPlayComplete = true;
                    handler.sendMessage(handler.obtainMessage(0));
                } else {
                    CustomApp.getInstance().newDeleteOrderForOrderList(crtNewOrder);
                    logger.info("receiver: 订单[" + crtNewOrder.getRealNo() + "] 订单被抢，但是crtOrder为null，异常信息");
                }

            } else if (intent.getAction().equals("com.ralsaria.bndz.action_order_is_cancellation")) {
                // A void notice with id 0 or state 0 is ignored.
                if (crtNewOrder.getId() == 0 || crtNewOrder.getState() == 0) {
                    return;
                }
                logger.info("\n" +
                        "订单状态改变 - 作废 " + new Gson().toJson(crtNewOrder) +
                        "\n" +
                        "******"
                );
                CommonUtils.printLogToConsole("*****作废订单信息：" + crtNewOrder.getId() + " - " + crtOrder.getShortNo());
                if (crtOrder != null && crtOrder.getId() == crtNewOrder.getId()) {
                    //当前播放的订单被作废
                    crtOrder.setOrderStateIsChanged(true);
                    orderStateIsChanged = true;
                    stopPlayer();
                    crtOrderIsCancelLation(crtNewOrder);
                    OrderIsPlayComplete = true;
                    handler.sendMessage(handler.obtainMessage(0));
                } else {
                    CustomApp.getInstance().deleteOrderForOrderList(crtNewOrder);
                }

            } else if (intent.getAction().equals("com.ralsaria.bndz.action_order_is_cancel")) {

                CommonUtils.printLogToConsole("*****取消订单信息：" + crtNewOrder.getId() + " - " + crtOrder.getShortNo());
                logger.info("\n" +
                        "订单状态改变 - 取消 " + new Gson().toJson(crtNewOrder) +
                        "\n" +
                        "******"
                );
                if (crtOrder != null && crtOrder.getId() == crtNewOrder.getId()) {
                    //当前播放的订单被取消
                    crtOrder.setOrderStateIsChanged(true);
                    orderStateIsChanged = true;
                    stopPlayer();
                    crtOrderIsCancel(crtNewOrder);
                    OrderIsPlayComplete = true;
                    handler.sendMessage(handler.obtainMessage(0));
                } else {
                    CustomApp.getInstance().deleteOrderForOrderList(crtNewOrder);
                }
            }
        }
    }

    /***
     * 网络状态改变广播接收器
     */
    public class NetWorkChangedReceiver extends BroadcastReceiver {
        /**
         * State 0 closes the loading overlay; any other value, including -1 for a missing extra,
         * is ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            int netState = intent.getIntExtra("state", -1);
            if (netState == 0) {
                //重连成功
                CommonUtils.printLogToConsole("网络重连成功关闭loading");
                closeLoading();
            }
        }
    }

}
