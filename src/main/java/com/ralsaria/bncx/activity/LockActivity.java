/*
 * Shows an incoming order over the lock screen, plays its audio, and lets the driver try to grab
 * it or dismiss it. onCreate fills the views from the "new_order" extra, registers a receiver for
 * grabbed/cancel/cancellation broadcasts and starts playback, whose completion closes the screen
 * no sooner than 10 s after it opened. A tap runs readyGrabOrder, which checks GPS and the order
 * state, calls grabOrder and schedules a second attempt. grabOrder posts to the grab URL and maps
 * the reply code onto order.setState and the shared states field; that state gates the second
 * attempt and the failure retries. Broadcasts for this order's id close the screen, or dial the
 * passenger first when this driver got the order.
 */
package com.ralsaria.bncx.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralsaria.bncx.API;
import com.ralsaria.bncx.App;
import com.ralsaria.bncx.CustomApp;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.entity.Order;
import com.ralsaria.bncx.utils.AppUtils;
import com.ralsaria.bncx.utils.CommonUtils;
import com.ralsaria.bncx.utils.NetUtils;
import com.ralsaria.bncx.utils.okhttp.MyDataCallBack;
import com.ralsaria.bncx.utils.okhttp.OkHttpClientManager;

import java.io.IOException;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lives only as long as one order: the receiver is registered in onCreate and unregistered in
 * onDestroy, and every path that resolves the order calls finish().
 */
public class LockActivity extends BaseActivity {

    /**
     * Counts every grabOrder call, including the first and the second-grab call, and is never
     * reset; requestFailure stops retrying once it reaches 11.
     */
    private int grabTimes = 0;
    private LinearLayout linearLayout;
    private TextView phone;
    private TextView start;
    private TextView end;
    private TextView distance;
    private TextView grab;
    private TextView cancel;
    /**
     * Moves LEISURE → PLAYING (startPlay) → GRABING (readyGrabOrder) and back to LEISURE on a
     * final reply code or once retries run out; the failure retry runs only while this is GRABING.
     */
    private App.AppStates states = App.AppStates.LEISURE;
    private OrderStateChangedReceiver orderStateChangedReceiver = null;
    private Order order;
    /**
     * Created in initPlayers and set to null in onDestroy, so the playback listeners return early
     * once the activity is gone.
     */
    private MediaPlayer player = null;
    /**
     * Assigned in onCompletion just before use, so its value counts only from there.
     */
    private int playTimeout;
    /**
     * Set in initPlayers, during onCreate, so the minimum display time counts from when the screen
     * was created, not from when the audio began.
     */
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These window flags let the activity show, and turn the screen on, while the device is
        // locked.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_lock);
        // Registered before the order is read from the intent, so a broadcast arriving very early
        // meets a null order; the handlers use order for logging before checking it against null.
        registBroadCast();
        initPlayers();
        // App.LOCK_ACTIVITY is a shared static flag: it is cleared here and set to true on a tap,
        // on cancel and when playback completes.
        App.LOCK_ACTIVITY = false;
        // The order arrives as a Serializable under "new_order"; the code below assumes it is
        // non-null.
        order = (Order) getIntent().getSerializableExtra("new_order");
        linearLayout = findViewById(R.id.ll);
        phone = findViewById(R.id.phone);
        start = findViewById(R.id.start);
        end = findViewById(R.id.end);
        distance = findViewById(R.id.distance);
        grab = findViewById(R.id.grab);
        cancel = findViewById(R.id.cancel);

        // Phone orders show only the phone label; other orders show start, destination and
        // distance, each filled only when its text is non-empty, so an empty field keeps the
        // layout's default text.
        if (AppUtils.checkOrderIsPhoneOrder(order)) {
            phone.setText("电话订单");
            phone.setVisibility(View.VISIBLE);
            start.setVisibility(View.GONE);
            end.setVisibility(View.GONE);
            distance.setVisibility(View.GONE);
        } else {
            phone.setVisibility(View.GONE);
            start.setVisibility(View.VISIBLE);
            end.setVisibility(View.VISIBLE);
            distance.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(order.getSrc_desc()))
                start.setText("起点：" + order.getSrc_desc());
            if (!TextUtils.isEmpty(order.getDst_desc()))
                end.setText(order.getDst_desc());
            if (!TextUtils.isEmpty(order.getDistanceStr()))
                distance.setText(order.getDistanceStr());
        }

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.LOCK_ACTIVITY = true;
                // Both branches grab with the same argument; the first only greys out the card and
                // blocks further taps first. With version "2" the check passes for type 12 and for
                // any type whose tens part is not 1: 25/10 = 2 passes, while 15/10 = 1 does not.
                if ("2".equals(sysConfig.getSys_vie_order_version()) && (order.getType() == 12 || order.getType()/10!=1)) {
                    linearLayout.setBackgroundResource(R.drawable.lock_loading);
                    linearLayout.setEnabled(false);
                    cancel.setBackgroundResource(R.drawable.lock_loading);
                    readyGrabOrder(false);
                } else {
                    readyGrabOrder(false);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing only closes the screen; the shared listen flag and the order are left
                // unchanged.
                finish();
                App.LOCK_ACTIVITY = true;
            }
        });

        if (player == null) return;
        CustomApp.playAlertAudio(9);
        // The order's audio starts 666 ms after the alert sound fired on the line above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startPlay();
            }
        }, 666);
    }

    /**
     * Uses the order's audio field directly as the data source, so playback needs a URL or path
     * that MediaPlayer accepts; any failure is only printed, and states stays PLAYING.
     */
    private void startPlay() {
        states = App.AppStates.PLAYING;
        CommonUtils.printLogToConsole("开始播放");
        final String audioUrl = order.getAudio();
        // prepare() is synchronous and may fetch a network source, so it runs on a worker thread
        // to keep the UI thread free.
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

    /**
     * Creates the single player and records the screen's start time; both listeners compare
     * against the field, so callbacks that arrive after onDestroy do nothing.
     */
    private void initPlayers() {
        startTime = System.currentTimeMillis();
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (player == null) return;
                player.reset();
                App.LOCK_ACTIVITY = true;
                long endTime = System.currentTimeMillis();
                // Example: playback ends 4000 ms after startTime, so finish() is posted for 10000
                // − 4000 = 6000 ms later; at 12000 ms it finishes at once.
                long haveTime = endTime - startTime;
                playTimeout = 10000;
                // keep the screen shown for at least playTimeout ms after start
                if (haveTime < playTimeout)
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, playTimeout - haveTime);
                else finish();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (player != null) {
                    player.reset();
                }
                // Returning false reports the error as unhandled, so MediaPlayer then calls
                // onCompletion, which schedules the same delayed finish as a normal end.
                return false;
            }
        });
    }

    /**
     * Called from onDestroy just before the player is dropped; it also resets states to LEISURE,
     * which stops any pending failure retry.
     */
    private void stopPlayer() {
        if (player != null) {
            player.stop();
            player.reset();
        }
        states = App.AppStates.LEISURE;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * isTwoMinute is not read; every call sends a first grab and schedules one second attempt.
     */
    protected void readyGrabOrder(boolean isTwoMinute) {
        // Without GPS it offers the location settings and returns before any state changes, so the
        // driver can tap again afterwards.
        if (!CommonUtils.checkGPS(ctx)) {
            new AlertDialog.Builder(ctx).setMessage(R.string.GrabOrderActivity_ninweidakaidingweiquanxian).setPositiveButton(R.string.GrabOrderActivity_qianwangkaiqi, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CommonUtils.openGpsSetting(ctx);
                }
            }).setNegativeButton(R.string.GrabOrderActivity_quxiaos, null).show();
            return;
        }
        // State 0 means still open to grabbing; the reply codes in grabOrder and the broadcast
        // handlers move it away from 0, which blocks later grabs.
        if (order.getState() != 0) {
            logger.info("抢单中断，因为订单状态发生变化，不在等待抢单状态，State：" + order.getState());
            return;
        }
        // Order listening stays off from here; in this class it is turned back on only when the
        // failure retries run out.
        CustomApp.isCanListenOrder = false;
        states = App.AppStates.GRABING;
        grabOrder(order.getId());

        // The second attempt fires 2000 ms (500 + 1500) after the first request. It runs only for
        // vie order version "2", only if grabOrder marked the order as exec-grabbed, and only
        // while the state is still 0 and the screen has not been closed. It is sent with count=2
        // and without a progress dialog.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if ("2".equals(sysConfig.getSys_vie_order_version()) && order.isExecGrab()) {
                            if (order.getState() == 0 && !isFinishing()) {
                                states = App.AppStates.GRABING;
                                order.setSecondGrab(true);
                                logger.info("订单[" + order.getRealNo() + "] 倒计时结束，在抢单状态，没有获取到抢单结果，重新执行抢单操作，自动延时2秒执行");
                                grabOrder(order.getId());
                            }
                        }
                    }
                }, 1500);
            }
        }, 500);
    }

    /**
     * Sends one grab request for the given id; the URL, the count parameter and whether a progress
     * dialog shows depend on sys_vie_order_version and on the order's secondGrab flag.
     */
    protected void grabOrder(int id) {
        logger.info("订单[" + order.getRealNo() + "] 执行抢单");
        grabTimes++;
        logger.info("订单[" + order.getRealNo() + "] 请求抢单接口次数grabTimes：" + grabTimes);
        CommonUtils.printLogToConsole("订单[" + order.getRealNo() + "] 请求抢单接口次数grabTimes：" + grabTimes);
        String url = API.ORDER_GRAB_URL;
        // A missing version or version "1" uses the phone-order URL; any other value uses the
        // regular grab URL.
        if (sysConfig.getSys_vie_order_version() == null || sysConfig.getSys_vie_order_version().equals("1")) {
            url = API.ORDER_GRAB_FOR_PHONE_ORDER_URL;
        }
        logger.info("抢单接口：" + url);
        Map<String, String> params = NetUtils.buildParams();
        params.put("id", id + "");
        params.put("order_id", id + "");


        params.put("lat", CustomApp.LOCATION_LATITUDE + "");
        params.put("lon", CustomApp.LOCATION_LONGITUDE + "");

        // Set before the request is sent; the second-attempt check in readyGrabOrder reads this
        // flag.
        order.setExecGrab(true);
        // The first request sends count=1 with a progress dialog; once readyGrabOrder sets
        // secondGrab, later calls, including failure retries, send count=2 with no dialog.
        if (!order.isSecondGrab()) {
            showProgressDialog(getString(R.string.GrabOrderActivity_qiangdanzhong));
            params.put("count", "1");
            System.out.println("count=1");
            logger.info("抢单接口：count=1");
        } else {
            params.put("count", "2");
            System.out.println("count=2");
            logger.info("抢单接口：count=2");
        }

        CommonUtils.printLogToConsole("抢单==============" + params.toString());
        CommonUtils.printLogToConsole("抢单==============" + System.currentTimeMillis());
        OkHttpClientManager.getInstance().postAsynBackString(url, params, new MyDataCallBack<String>() {
            @Override
            public void requestSuccess(String result) {
                // count is recomputed from secondGrab when the reply arrives, so a first-request
                // reply that arrives after the second attempt started is logged as count=2.
                int count = 1;
                if (order.isSecondGrab()) {
                    count = 2;
                }
                logger.info("订单[" + order.getRealNo() + "] 抢单接口返回结果(count=" + count + ")：" + result);
                CommonUtils.printLogToConsole("接单：" + result);
                System.out.println("接单：" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.has("success")) {
                        if (json.getBoolean("success")) {
                            if (json.has("code")) {
                                // Code "1" leaves the state at 0 and states at GRABING, so the
                                // scheduled second attempt can still run; it only updates the
                                // button text.
                                if (json.getString("code").equals("1")) {
                                    logger.info("订单[" + order.getRealNo() + "] 等待系统分配订单");
                                    grab.setText(getString(R.string.GrabOrderActivity_jiedanzhongs));
                                    if (order.isSecondGrab()) {
                                        logger.info("第二次抢单还是需要等待，直接关闭，订单[" + order.getRealNo() + "]");
                                    }
                                } else if (json.getString("code").equals("2") || json.getString("code").equals("3")) {
                                    states = App.AppStates.LEISURE;
                                    order.setState(1);
                                    Order newOrder = null;
                                    try {
                                        logger.info("订单[" + order.getRealNo() + "] 抢单接口直接返回结果，表示订单已被抢:" + json.getString("data"));
                                        newOrder = new Gson().fromJson(json.getString("data"), Order.class);
                                    } catch (Exception e) {
                                        logger.info("订单[" + order.getRealNo() + "] 抢单接口直接返回结果，表示订单已被抢,但是返回的订单信息转Json报错:" + e.getMessage());
                                    }
                                    // Either branch ends in crtOrderIsGrabed, which closes the
                                    // screen.
                                    if (newOrder == null) {
                                        logger.info("订单[" + order.getRealNo() + "] 抢单接口直接返回结果，表示订单已被抢,但是返回的订单信息为null");
                                        crtOrderIsGrabed(order, false);
                                    } else {
                                        logger.info("订单[" + order.getRealNo() + "] 抢单接口直接返回结果，更新页面，订单已被抢");
                                        crtOrderIsGrabed(newOrder, true);
                                    }
                                } else if (json.getString("code").equals("4")) {
                                    states = App.AppStates.LEISURE;
                                    logger.info("订单[" + order.getRealNo() + "] 抢单接口直接返回结果，表示订单已被取消，更新页面");
                                    order.setState(4);
                                } else if (json.getString("code").equals("5")) {
                                    states = App.AppStates.LEISURE;
                                    logger.info("订单[" + order.getRealNo() + "] 抢单接口直接返回结果，表示订单已作废，更新页面");
                                    order.setState(5);
                                } else if (json.getString("code").equals("99")) {
                                    states = App.AppStates.LEISURE;
                                    String message = json.getString("message");
                                    String data = json.getString("data");
                                    order.setState(5);
                                    if (data != null && !data.equals("null")) {
                                    }
                                    Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
                                } else if (json.getString("code").equals("null")) {
                                } else {
                                    logger.info("订单[" + order.getRealNo() + "] 抢单接口直接返回结果，返回了没有匹配的'code'：" + json.getString("code"));
                                }
                                int state = order.getState();
                            } else {
                                logger.info("订单[" + order.getRealNo() + "] 抢单接口异常，未返回 'code'");
                            }
                        } else {
                            logger.info("订单[" + order.getRealNo() + "] 抢单接口返回success为false，按理来说，不应该返回false");
                            CommonUtils.printLogToConsole("订单[" + order.getRealNo() + "] 抢单接口返回success为false，按理来说，不应该返回false");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                e.printStackTrace();
                logger.info("订单[" + order.getRealNo() + "] 请求抢单接口报错，请求次数grabTimes：" + grabTimes);
                CommonUtils.printLogToConsole("订单[" + order.getRealNo() + "] 请求抢单接口报错，请求次数grabTimes：" + grabTimes);
                // Example: grabTimes is 1 after the first call; each failure below 11 posts one
                // more call 10 s later, so up to 11 requests are sent if every one fails.
                if (grabTimes < 11) {
                    logger.info("订单[" + order.getRealNo() + "] 再次执行抢单接口");
                    CommonUtils.printLogToConsole("订单[" + order.getRealNo() + "] 再次执行抢单接口");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Rechecked at fire time, so a reply code, a cancelled order or
                            // onDestroy in the meantime cancels the retry.
                            if (states == App.AppStates.GRABING && order.getState() == 0) {
                                logger.info("听单状态：" + String.valueOf(states));
                                CommonUtils.printLogToConsole("听单状态：" + String.valueOf(states));
                                grabOrder(order.getId());
                            }
                        }
                    }, 10000);
                } else {
                    logger.info("订单[" + order.getRealNo() + "] 请求抢单接口次数超过2次，更改听单状态");
                    CommonUtils.printLogToConsole("订单[" + order.getRealNo() + "] 请求抢单接口次数超过2次，更改听单状态");
                    Toast.makeText(ctx, getString(R.string.service_err), Toast.LENGTH_SHORT).show();
                    CustomApp.isCanListenOrder = true;
                    states = App.AppStates.LEISURE;
                }
            }

            @Override
            public void onBefore(Request request) {
            }

            @Override
            public void onAfter() {
                // Runs after success and after failure, closing the dialog that only the first
                // request opened.
                closeProgressDialog();
            }
        });
    }

    /**
     * If the current driver's id equals the grabbed order's driver_id, it dials the passenger; in
     * every case it then finishes.
     */
    public void crtOrderIsGrabed(Order newOrder, boolean isNetOrder) {
        if (AppUtils.getDriverInfo().getId() == newOrder.getDriver_id()) {

            // The phone number is taken from the order this screen opened with, not from newOrder.
            call(this,order.getPassenger_phone());

        } else {
            logger.info("receiver: 订单[" + newOrder.getRealNo() + "] 不是当前用户抢单，driverId=" + newOrder.getDriver_id());
        }
        finish();
    }

    /**
     * Handles the three actions registered in registBroadCast, and only for an order whose id
     * matches this screen's order.
     */
    public class OrderStateChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing or unreadable "new_order" extra is logged and ignored; the second try only
            // makes the log show the extra's text when it exists.
            Order newOrder = null;
            try {
                newOrder = (Order) intent.getSerializableExtra("new_order");
                logger.info("receiver: 订单[" + newOrder.getRealNo() + "] 收到广播消息：" + new Gson().toJson(newOrder));
            } catch (Exception e) {
                try {
                    logger.info("receiver: 解析order对象 为null" + intent.getSerializableExtra("new_order").toString());
                } catch (Exception e2) {
                    logger.info("receiver: 解析order对象 为null");
                }
                return;
            }

            // A grabbed notice for this order goes through the same crtOrderIsGrabed path as reply
            // codes "2" and "3".
            if (intent.getAction().equals("com.ralsaria.bndz.action_order_is_grabed")) {
                CommonUtils.printLogToConsole("OrderStateChangedReceiver 推送收到了订单被抢信息：" + newOrder.getId() + " - " + order.getShortNo() + "; order:" + new Gson().toJson(newOrder));
                logger.info("receiver: 订单[" + newOrder.getRealNo() + "] 收到广播消息：订单被抢:" + new Gson().toJson(newOrder));
                if (order != null && order.getId() == newOrder.getId()) {
                    logger.info("receiver: 订单[" + newOrder.getRealNo() + "] 为当前订单");
                    logger.info("receiver: 当前订单：" + new Gson().toJson(order));
                    logger.info("receiver: 被抢订单：" + new Gson().toJson(newOrder));
                    logger.info("receiver: 订单[" + newOrder.getRealNo() + "] 改变订单状态，停止播放订单，显示被抢结果");
                    crtOrderIsGrabed(newOrder, true);
                } else {
                    logger.info("receiver: 订单[" + newOrder.getRealNo() + "] 订单被抢，但是crtOrder为null，异常信息");
                }
            } else if (intent.getAction().equals("com.ralsaria.bndz.action_order_is_cancellation")) {
                // Cancellation notices with id 0 or state 0 are dropped before the id comparison.
                if (newOrder.getId() == 0 || newOrder.getState() == 0) {
                    return;
                }
                logger.info("\n订单状态改变 - 作废 " + new Gson().toJson(newOrder) + "\n******");
                CommonUtils.printLogToConsole("*****作废订单信息：" + newOrder.getId() + " - " + order.getShortNo());
                if (order != null && order.getId() == newOrder.getId()) {
                    finish();
                }
            } else if (intent.getAction().equals("com.ralsaria.bndz.action_order_is_cancel")) {
                CommonUtils.printLogToConsole("*****取消订单信息：" + newOrder.getId() + " - " + order.getShortNo());
                logger.info("\n订单状态改变 - 取消 " + new Gson().toJson(newOrder) + "\n******");
                if (order != null && order.getId() == newOrder.getId()) {
                    finish();
                }
            }
        }
    }

    /**
     * Listens for the three order actions; the receiver stays registered until onDestroy.
     */
    private void registBroadCast() {
        orderStateChangedReceiver = new OrderStateChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralsaria.bndz.action_order_is_grabed");
        filter.addAction("com.ralsaria.bndz.action_order_is_cancel");
        filter.addAction("com.ralsaria.bndz.action_order_is_cancellation");
        // From Android 13 (TIRAMISU) the flag argument exists; RECEIVER_NOT_EXPORTED limits the
        // receiver to broadcasts sent from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(orderStateChangedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(orderStateChangedReceiver, filter);
        }
    }

    /**
     * Stops the player and drops it so its listeners become no-ops, then unregisters the receiver,
     * ignoring any error on unregister.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPlayer();
        player = null;
        if (orderStateChangedReceiver != null) {
            try {
                unregisterReceiver(orderStateChangedReceiver);
            } catch (Exception e) {
            }
        }
    }
}
