/*
 * Turns each JSON push message into an app action: duplicate and stale checks first, then dispatch
 * on the "type" field. The handlers update the shared order cache, send broadcasts, open screens,
 * post HTTP requests, upload zipped logs or speak a notice. Duplicate detection uses a key list
 * shared through CustomApp, and the push age limit comes from the server config, which a type
 * "111" push can replace. One lazily created MediaPlayer is reused across voice notices, and its
 * listeners reset it after each play or error so the next notice can load new data.
 */
package com.ralsaria.bncx.broadcast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.google.gson.Gson;
import com.ralsaria.bncx.API;
import com.ralsaria.bncx.App;
import com.ralsaria.bncx.CustomApp;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.activity.OrderDetailsActivity;
import com.ralsaria.bncx.activity.PushDialogActivity;
import com.ralsaria.bncx.activity.WebViewActivity;
import com.ralsaria.bncx.entity.Configs;
import com.ralsaria.bncx.entity.Evaluate;
import com.ralsaria.bncx.entity.LoginOut;
import com.ralsaria.bncx.entity.MessageBean;
import com.ralsaria.bncx.entity.Notify;
import com.ralsaria.bncx.entity.Order;
import com.ralsaria.bncx.utils.AppUtils;
import com.ralsaria.bncx.utils.CommonUtils;
import com.ralsaria.bncx.utils.NetUtils;
import com.ralsaria.bncx.utils.XZip;
import com.ralsaria.bncx.utils.baidutts.BaiduSyntherizer;
import com.ralsaria.bncx.utils.okhttp.MyDataCallBack;
import com.ralsaria.bncx.utils.okhttp.OkHttpClientManager;
import com.ralsaria.bncx.utils.originalsynthesis.OriginalSynthesisHelper;
import com.ralsaria.bncx.utils.uploadfile.UploadFileAndParams;
import com.ralsaria.bncx.view.PayInfoDialogAct;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Request;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import static com.ralsaria.bncx.utils.CommonUtils.printLogToConsole;

/**
 * Singleton processor. A caller gets it through getInstance and passes each raw push payload to
 * processCustomMessage, which routes it to the private handlers below.
 */
public class PushCoreProcessor2 {

    private static final String TAG = "PushCoreProcessor2";
    Logger logger = Logger.getLogger(getClass());
    /**
     * Holds the single instance. It is created on the first getInstance call and kept for the life
     * of the process.
     */
    private static PushCoreProcessor2 pushCoreProcessor;
    private BaiduSyntherizer synthesizer;   // 百度语音引擎工具对象
    private PushCoreProcessor2() {}

    /**
     * Lazy singleton accessor. The first call constructs the processor, and every later call
     * returns that same object, along with its shared player state.
     */
    public static PushCoreProcessor2 getInstance() {
        if (pushCoreProcessor == null) {
            pushCoreProcessor = new PushCoreProcessor2();
        }
        return pushCoreProcessor;
    }

    /**
     * Entry point for every push. The payload must be a JSON object with msgId, msgSq and type. It
     * needs sendTimestamp unless it is a duplicate, and most types also need a data field. If any
     * required key is missing, a JSONException is thrown and caught at the end, so the push is
     * dropped silently.
     */
    public void processCustomMessage(Context context, String customContentString) {
        logger.info("####\u3000收到推送:"+customContentString);
        printLogToConsole("**********收到推送**************");
        try {
            JSONObject jsonObject = new JSONObject(customContentString);
            int msgId = jsonObject.getInt("msgId");
            String msgSq = jsonObject.getString("msgSq");
            logger.info("msgId："+msgId+"；msgSq："+msgSq);
            // Returns true when this msgSq/msgId pair was already recorded. In that case the push
            // is ignored. Otherwise the pair is recorded now, before the timestamp check, so even
            // a stale push uses up its key.
            boolean isNewMsg = isNewMsg(msgSq,msgId);
            if (isNewMsg) {
                logger.info("获取了重复的推送订单");
                printLogToConsole("获取了重复的推送订单");
                return;
            } else {
                logger.info("不是重复订单");
                printLogToConsole("不是重复订单！！！！！");
            }
            long sendTimestamp = jsonObject.getLong("sendTimestamp");
            logger.info("服务器推送时间："+sendTimestamp);
            printLogToConsole("服务器推送时间：" + sendTimestamp);

            long timeStampPhone = System.currentTimeMillis();
            logger.info("手机时间：" + timeStampPhone);
            printLogToConsole("手机时间：" + timeStampPhone);
            boolean isSendTime = false;
            // The config value is a millisecond window parsed as a long, so it must be a decimal
            // string. Example: a window of "60000" with a phone time of 1000000 means
            // sendTimestamp must be above 940000 to count as fresh.
            if (sendTimestamp > (timeStampPhone - Long.parseLong(CustomApp.getInstance().getConfigs().getPush_check_time()))) {
                logger.info("服务器推送时间大于（手机时间-60*1000）");
                printLogToConsole("服务器推送时间大于（手机时间-60*1000）");
                isSendTime = true;
            } else {
                isSendTime = false;
            }
            String type = jsonObject.getString("type");
            // Only new-order pushes (type "1") need both freshness and a saved login state. The
            // other types are handled whatever their age.
            if (type.equals("1") && isSendTime) {
                boolean isLogin = AppUtils.getLoginState();
                if (!isLogin) {//没有登录，不推送
                    logger.info("没有登录，不推送");
                    printLogToConsole("没有登录，不推送");
                    return;
                }
                handlerNewOrder(context, jsonObject.getString("data"));
            } else if (type.equals("2")) {
            } else if (type.equals("3")) {
                int delayTime = jsonObject.getInt("data");
                setSubmitLocationInfoDelayTime(delayTime);
            } else if (type.equals("4")) {
                handlerNotifyInfo(context, jsonObject.getString("data"));
            } else if (type.equals("5")) {
                // A forced logout first clears the saved login and stops order listening, so no
                // further type "1" order gets past the listening check in handlerNewOrder.
                AppUtils.saveLoginState(false);
                CustomApp.isCanListenOrder = false;
                // The data object is turned back into a JSON string and mapped to LoginOut. If
                // that gives an object, its message goes out on the "loginOutReceiver" broadcast.
                // Otherwise every activity is closed directly.
                LoginOut loginOut = new Gson().fromJson(jsonObject.getJSONObject("data")+"", LoginOut.class);

                if (loginOut != null) {
                    String message = loginOut.getMessage();
                    Intent intentLoginOut = new Intent("loginOutReceiver");
                    intentLoginOut.putExtra("message", message);
                    CustomApp.getContext().sendBroadcast(intentLoginOut);
                } else {
                    CustomApp.closeAllActivity(false);
                }
                // The forced-logout toast is shown on both paths.
                Toast.makeText(CustomApp.getContext(), R.string.PushCoreProcessor_ninbeiqiangzhituichu,
                        Toast.LENGTH_LONG).show();
            } else if (type.equals("6")) {
                printLogToConsole("用户评价：" + jsonObject.getString("data"));
                handlerEvaluate(jsonObject.getString("data"));
            } else if (type.equals("7")) {
                printLogToConsole("收费成功：" + jsonObject.getString("data"));
                handlerPrice(jsonObject.getString("data"));
            } else if (type.equals("901")) {
                printLogToConsole("上传日志：" + jsonObject.getString("data"));
                handlerLogger();
            } else if (type.equals("902")) {
                // Type "902" data opens a URL, either in a browser or in WebViewActivity.
                checkOrder(jsonObject.getString("data"));

            } else if (type.equals("10")) {
                printLogToConsole("已经接单且未完成的订单,被乘客取消：" + jsonObject.getString("data"));
                logger.info("已经接单且未完成的订单,被乘客取消："+jsonObject.getString("data"));
                handlerCancelOderByUser(context, jsonObject.getString("data"));
            } else if (type.equals("111")) {
                printLogToConsole("获取服务器参数并更新：" + jsonObject.getString("data"));
                // Reloads the server config. The new value affects the freshness window used for
                // later pushes.
                updateConfig(context);

            } else if (type.equals("112")) {
                printLogToConsole("彻底关闭app：" + jsonObject.getString("data"));

                dialogMessage(context,jsonObject.getString("data"));

            } else if (type.equals("113")) {
                printLogToConsole("补发推送，接单成功，直接打开详情页，删除队列中的order" + jsonObject.getString("data"));
                logger.info("补发推送，接单成功，直接打开详情页，删除队列中的order" + jsonObject.getString("data"));
                // Type "113" data is a full Order. It only reaches the details screen if the user
                // is on a grab or listening page.
                Order order = new Gson().fromJson(jsonObject.getString("data"), Order.class);
                OpenDetails(order);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取服务器最新的配置参数并更新
     * @param ctx
     */
    private void updateConfig(final Context ctx) {
        // Posts the standard device parameters to the config endpoint. A network failure is
        // ignored, and the current Configs stay in place.
        String url = API.CONFIG_URL;
        Map<String, String> params = NetUtils.buildParams();

        Set<Map.Entry<String, String>> entrySet = params.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            logger.info("PushCoreProcessor手机信息Key = " + entry.getKey() + ",value=" + entry.getValue());
        }
        logger.info("首次登录重新获取配置信息，使用真实的cid,请求参数："+new Gson().toJson(params));
        OkHttpClientManager.getInstance().postAsynBackString(url, params,
                new MyDataCallBack<String>() {
                    @Override
                    public void onBefore(Request request) {
                    }

                    @Override
                    public void onAfter() {
                    }

                    @Override
                    public void requestFailure(Request request, IOException e) {
                    }

                    @Override
                    public void requestSuccess(String result) {
                        try {
                            JSONObject jsonObj = new JSONObject(result);
                            boolean success = false;
                            // Only a response with success true replaces the app-wide Configs. A
                            // response with success false shows its message instead. A response
                            // without a success key changes nothing.
                            if (jsonObj.has("success")) {
                                success = jsonObj.getBoolean("success");
                                if (success) {
                                    logger.info("获取配置信息："+jsonObj.getString("data"));
                                    Configs configs = new Gson().fromJson(jsonObj.getString("data"), Configs.class);
                                    CustomApp.getInstance().setConfigs(configs);
                                } else {
                                    Toast.makeText(ctx, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Expects data to be a JSON object with a "message" key. The dialog is built on the activity
     * that App currently tracks, so one must exist when this push arrives.
     */
    private void dialogMessage(final Context context, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String message = jsonObject.getString("message");
            // Shown on the current screen (the push's context has no window); confirming exits the app.
            new AlertDialog.Builder(App.getmCurrentActivity().get())
                    .setTitle("提示")
                    .setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CustomApp.getInstance().exit();
                        }
                    })
                    .show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared player for voice notices. It is created on the first voice notice and reused
     * afterwards, with the listeners set once at creation.
     */
    private MediaPlayer alertPlayer = null;

    /**
     * Both the "url" and "type" keys are required. If either is missing, nothing opens.
     */
    private void checkOrder(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String url = jsonObject.getString("url");
            logger.info("url:"+url);
            // "wai2" 用手机浏览器打开，其他用 WebViewActivity 打开
            if (TextUtils.equals(jsonObject.getString("type"),"wai2")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK is required because the start comes from an application context rather
                // than an activity. EXCLUDE_FROM_RECENTS keeps the opened page out of the
                // recent-apps list.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                App.getInstance().startActivity(intent);

            } else {
                Intent intent = new Intent(CustomApp.getContext(), WebViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.putExtra("zoom", "");
                intent.putExtra("title", "");
                intent.putExtra("url", url);
                CustomApp.getContext().startActivity(intent);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传手机日志
     */
    private void handlerLogger() {
        // Zips the external error-log folder and uploads it. Nothing happens when no driver id is
        // stored or the folder is absent. Any exception during zipping or upload setup is only
        // logged.
        logger.info("收到上传日志到服务器的推送");
        try {
            int driverId = AppUtils.getDriverId();
            // A driver id of 0 is treated as "no driver logged in", so no upload takes place.
            if (driverId == 0) {
                logger.info("获取到的司机id为空，不上传日志");
                return;
            } else {
                logger.info("当前司机id："+driverId);
            }
            String localZipFile = String.valueOf(AppUtils.APP_PATH_ROOT + "logs.zip");
            logger.info("设置压缩后的文件："+localZipFile);
            File logsFloderFile = new File(Environment.getExternalStorageDirectory() + "/_ralsaria_err_logs/");
            if (logsFloderFile.exists() && logsFloderFile.isDirectory()) {//文件夹存在
                //文件夹压缩
                logger.info("开始压缩日志文件夹");
                // The archive is written to logs.zip under the app root path. Each run writes to
                // the same path.
                XZip.ZipFolder(Environment.getExternalStorageDirectory() + "/_ralsaria_err_logs/", localZipFile);
                //压缩成功后，上传
                Map<String, String> params = NetUtils.buildParams();
                params.put("driver_id",driverId + "");
                // The upload starts only after ZipFolder returns, so the file being sent is the
                // finished archive.
                uploadLogs(localZipFile,params);
            } else {
                logger.info("要压缩的日志文件夹不存在");
            }
        } catch (Exception e) {
            logger.info("上传日志到服务器发生异常："+ e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 上传文件
     * @param params
     */
    private void uploadLogs(String filePath,Map<String, String> params) {

        // driver_id and cid are taken from params and added to the URL query string, while the
        // same params are also handed to the uploader. Both callbacks only log the server reply.
        logger.info("开始上传日志文件："+filePath);
        String RequestURL = API.UPLOAD_LOG_FILE_URL +"?"
                +"driver_id="+params.get("driver_id") + "&cid="+ params.get("cid");

        new UploadFileAndParams(filePath, RequestURL, params, new UploadFileAndParams.OnUploadResultListener() {
            @Override
            public void success(String message) {
                logger.info("上传日志文件服务器返回结果："+message);
            }
            @Override
            public void failed(String message) {
                logger.info("上传日志文件失败，服务器返回："+message);
            }
        }).start();
    }

    /**
     * 当前订单被取消
     *
     * @param context
     * @param data
     */
    private void handlerCancelOderByUser(Context context, String data) {
        // The data is parsed twice: as a JSONObject for the required "no" key and as an Order
        // through Gson. If "no" is missing, the JSONException stops the method before any cache
        // update or broadcast.
        try {
            JSONObject dataJSON = new JSONObject(data);
            Order o = new Gson().fromJson(data, Order.class);
            String no = dataJSON.getString("no");

            // 发送广播 - 订单被取消
            printLogToConsole("订单被取消");
            printLogToConsole("订单id：" + o.getId());
            printLogToConsole("广播 - 订单被取消，发送改变状态广播");
            // State 4 is set before the cache loop, so any cached order with the same id picks up
            // the cancelled state along with the driver and grab-location fields.
            o.setState(4);  //广播的状态为4， 即为已经取消
            for (Order order : CustomApp.newOrdersFor3Minutes) {   //更新最近3分钟内有效的orders
                if (order.getId() == o.getId()) {
                    order.setState(o.getState());
                    order.setDriver_id(o.getDriver_id());
                    order.setDriver_true_name(o.getDriver_true_name());
                    order.setDriver_phone(o.getDriver_phone());
                    order.setCar_license_no(o.getCar_license_no());
                    order.setVie_location_desc(o.getVie_location_desc());
                    order.setVie_location_x(o.getVie_location_x());
                    order.setVie_location_y(o.getVie_location_y());
                }
            }

            // Listeners get the cancelled order under the "new_order" extra.
            Intent intent = new Intent("com.ralsaria.bndz.action_order_is_cancel");
            intent.putExtra("new_order", o);
            CustomApp.getContext().sendBroadcast(intent);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Payment-received push. All five keys are required, or nothing is done. finishOrder only
     * queues an async request, so the payment dialog opens without waiting for the server reply.
     */
    private void handlerPrice(String data) {
        try {
            JSONObject dataJSON = new JSONObject(data);

            String orderNo = dataJSON.getString("order_no");
            int state = dataJSON.getInt("state");
            int orderId = dataJSON.getInt("order_id");
            String payMethod = dataJSON.getString("platform");
            double price = dataJSON.getDouble("cost_price");

            finishOrder(orderId);

            Intent intent = new Intent(CustomApp.getContext(), PayInfoDialogAct.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.putExtra("no", orderNo);
            intent.putExtra("id", orderId);
            intent.putExtra("state", state);
            intent.putExtra("method", payMethod);
            intent.putExtra("price", price);
            CustomApp.getContext().startActivity(intent);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles a type "1" order push by its state. State 1 (grabbed) and state 5 (voided) update
     * the matching entries in the three-minute order cache and broadcast the change, without
     * running the gates below. Any other state is treated as a new order and must pass three gates
     * before it is broadcast to the speech service.
     */
    private void handlerNewOrder(final Context context, String data) {
        Order o = new Gson().fromJson(data, Order.class);
        printLogToConsole("************************audioStr:" + o.getAudio_text());
        logger.info("收到新订单:" + data);
        logger.info("push new order：state:" + o.getState());
        if (o.getState() == 1) {//已抢单
            printLogToConsole("已抢单");
            printLogToConsole(data);
            printLogToConsole(o.getVie_location_desc()+"");
            printLogToConsole(o.getVie_location_x()+"");
            printLogToConsole(o.getVie_location_y()+"");
            printLogToConsole("广播 - 订单状态为1，发送改变状态广播");
            logger.info("订单已被抢，添加到orderStatuChangeds，发送广播");
            Log.i("订单已被抢", "订单已被抢，添加到orderStatuChangeds，发送广播");
            // The match is by order id. Orders not in the cache are ignored here, but the
            // broadcast still carries the pushed order.
            for (Order order : CustomApp.newOrdersFor3Minutes) {   //更新最近3分钟内有效的orders
                if (order.getId() == o.getId()) {
                    order.setState(o.getState());

                    order.setCreate_unix_timestamp(o.getCreate_unix_timestamp());
                    order.setAssign_unix_timestamp(o.getAssign_unix_timestamp());
                    order.setDriver_id(o.getDriver_id());
                    order.setDriver_true_name(o.getDriver_true_name());
                    order.setDriver_phone(o.getDriver_phone());
                    order.setCar_license_no(o.getCar_license_no());
                    order.setVie_location_desc(o.getVie_location_desc());
                    order.setVie_location_x(o.getVie_location_x());
                    order.setVie_location_y(o.getVie_location_y());
                }
            }

            Intent intent = new Intent("com.ralsaria.bndz.action_order_is_grabed");
            intent.putExtra("new_order", o);
            CustomApp.getContext().sendBroadcast(intent);
            return;
        } else if (o.getState() == 5) { //已作废
            printLogToConsole("订单作废");
            printLogToConsole("订单id：" + o.getId());
            printLogToConsole("广播 - 订单状态为5，发送改变状态广播");
            logger.info("订单作废，添加到orderStatuChangeds，发送广播");
            for (Order order : CustomApp.newOrdersFor3Minutes) {   //更新最近3分钟内有效的orders
                if (order.getId() == o.getId()) {
                    order.setState(o.getState());

                    order.setCreate_unix_timestamp(o.getCreate_unix_timestamp());
                    order.setAssign_unix_timestamp(o.getAssign_unix_timestamp());
                    order.setDriver_id(o.getDriver_id());
                    order.setDriver_true_name(o.getDriver_true_name());
                    order.setDriver_phone(o.getDriver_phone());
                    order.setCar_license_no(o.getCar_license_no());
                    order.setVie_location_desc(o.getVie_location_desc());
                    order.setVie_location_x(o.getVie_location_x());
                    order.setVie_location_y(o.getVie_location_y());
                }
            }

            Intent intent = new Intent("com.ralsaria.bndz.action_order_is_cancellation");
            intent.putExtra("new_order", o);
            CustomApp.getContext().sendBroadcast(intent);

            return;
        }
        // Gate 1: while the ungrabbed-order list is showing, new orders are not announced.
        if (CustomApp.IS_SHOWING_NO_GRAB_ORDER_DIALOG) {     //正在显示未抢订单列表页面
            logger.info("\n\t"+" push new order：state:处于未抢订单列表页面，不推送"+" -"+o.getId()+"\n");
            printLogToConsole("处于未抢订单列表页面，不推送");
            logger.info("处于未抢订单列表页面，不推送");
            return;
        }

        // Gate 2: requires the working flag, which is separate from the saved login state checked
        // in processCustomMessage.
        if (!CustomApp.isWorking) {    //没有登录
            logger.info("\n\t"+" push new order：state:没有登录，不推送"+" -"+o.getId()+"\n");
            printLogToConsole("没有登录，不推送");
            logger.info("isWorking=false，不推送");
            return;
        }
        if (!CustomApp.isCanListenOrder) {
            logger.info("\n\t"+" push new order：state:广播 - 不在听单状态 不听新订单"+" -"+o.getId()+"\n");
            printLogToConsole("广播 - 不在听单状态 不听新订单");
            logger.info("isCanListenOrder=false，不在听单状态 不推送");
            return;
        }
        // Called before the broadcast. The name suggests it unlocks the screen for the
        // announcement, but its code is not shown here.
        CommonUtils.openLock();
        printLogToConsole("广播 - -------------pushing");
        // The guard keeps a failure while building this log line from stopping the broadcast
        // below.
        try {
            logger.info("推送一条新订单信息到TtsOrderService："+o.getShortNo()+"_"+o.getId()+"\n");
        } catch (Exception e) {
            logger.info("PushCoreProcessor - handlerNewOrder -logger.info o.getNo() is null");
        }
        logger.info("push new order to tts_serv -"+ o.getId());
        // The "action_tts_order" broadcast carries the order under the "order" extra for whatever
        // component speaks it.
        Intent intent = new Intent("action_tts_order");
        intent.putExtra("order", o);
        CustomApp.getContext().sendBroadcast(intent);
    }

    /**
     * Only notify type 2 (voice) does anything. The player and its listeners are created once,
     * before the first synthesis.
     */
    private void handlerNotifyInfo(Context context, String data) {

        Notify notify = new Gson().fromJson(data, Notify.class);
        if (notify.getType() == 1) { //文字消息

        } else if (notify.getType() == 2) {  //语音

            if (alertPlayer == null) {
                alertPlayer = new MediaPlayer();
                setAlertPlayerListener();
            }

            startOriginalTTS(context,notify);
        }
    }

    /**
     * 使用本地 语音引擎 播放语音
     *
     * @param context
     * @param notify  这个参数可以从中获取 消息内容 以及消息 id (合成语音文件 的文件名)
     */
    private void startOriginalTTS(Context context, Notify notify) {

        // Synthesizes the notice text to a PCM file, plays it, then shows the text in
        // PushDialogActivity. If synthesis returns null, the engine is re-initialised and
        // synthesis is tried once more. If both attempts fail, nothing plays and no dialog opens.
        logger.info("tag_lcoal_tts-->>PushCoreProcessor2使用 本地 语音引擎");
        CommonUtils.printLogToConsole("tag_lcoal_tts-->>PushCoreProcessor2使用 本地 语音引擎");

        // The file name is the MD5 of the notice id under a per-date tts folder. For example,
        // .../<date>/tts/<md5>.pcm gives the directory .../<date>/tts, and it is created if
        // missing.
        String audioSavePath = AppUtils.APP_PATH_AUDIOS_FILE + CommonUtils.getCrtDate(0) + "/tts/"
                + CommonUtils.MD5(notify.getId() + "") + ".pcm";
        File audioFileSave = new File(audioSavePath);
        File audioDirectory = new File(audioFileSave.getAbsolutePath().substring(0, audioFileSave.getAbsolutePath().lastIndexOf("/")));

        if (!audioDirectory.exists()) {
            audioDirectory.mkdirs();
        }
        File audioFile = OriginalSynthesisHelper.getInstance().synthesis(notify.getContent(), audioFileSave, "" + notify.getId());
        logger.info("audioFile:"+audioFile);
        if (audioFile == null) { //合成失败,重新初始化一下
            OriginalSynthesisHelper.getInstance().init(CustomApp.getContext());
            logger.info("OriginalSynthesisHelper 重试初始化了");
            audioFile = OriginalSynthesisHelper.getInstance().synthesis(notify.getContent(), new File(audioSavePath), "" + notify.getId());
            logger.info("OriginalSynthesisHelper 重试初始化以后的audioFile:"+audioFile);
        }
        if (audioFile != null) {  //尝试播放合成的语音
            try {
                // A playing player is stopped and reset to its idle state, because setDataSource
                // needs that state. After a completed or failed play, the listeners have already
                // reset it.
                if (alertPlayer.isPlaying()){
                    alertPlayer.stop();
                    alertPlayer.reset();
                }
                alertPlayer.setDataSource(audioFile.getAbsolutePath());
                alertPlayer.prepare();
                alertPlayer.start();
                // The dialog opens only after playback starts. If any step of the playback throws,
                // the exception skips the dialog. The completion listener later closes it through
                // EventBus.
                Intent intent = new Intent();
                intent.setClass(context, PushDialogActivity.class);  //里面打开dialog 显示的是服务器返回的文本
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("message", notify.getContent());
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Sends the order id and the last known app-wide latitude and longitude to the order-complete
     * endpoint.
     */
    protected void finishOrder(int orderId) {
        String url = API.ORDER_COMPLETE_URL;
        Map<String, String> params = NetUtils.buildParams();
        params.put("id", orderId + "");
        params.put("lat", CustomApp.LOCATION_LATITUDE + "");
        params.put("lon", CustomApp.LOCATION_LONGITUDE + "");
        String message = CustomApp.getContext().getString(R.string.PushCoreProcessor_dingdanyiwancheng);
        submitRequest(url, params, message);
    }

    /**
     * Posts asynchronously. The reply is only logged and a failure only prints its stack trace, so
     * the caller never learns the result.
     */
    private void submitRequest(String url, final Map<String, String> params, final String message) {

        OkHttpClientManager.getInstance().postAsynBackString(url, params,
                new MyDataCallBack<String>() {
                    @Override
                    public void onBefore(Request request) {
                    }

                    @Override
                    public void onAfter() {
                    }

                    @Override
                    public void requestFailure(Request request, IOException e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void requestSuccess(String result) {
                        printLogToConsole("结束订单：" + result);
                        try {
                            JSONObject jsonObj = new JSONObject(result);
                            jsonObj.has("success");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Turns an evaluation push into a local notification. The id is order_id plus a fixed offset,
     * for example order 42 gives 100990042. Repeat evaluations for one order therefore reuse one
     * id.
     */
    private void handlerEvaluate(String data) {
        Evaluate evaluate = new Gson().fromJson(data, Evaluate.class);
        long notifycationId = evaluate.getOrder_id() + 100990000L;

        Map<String, Object> map = new HashMap<>();
        map.put("type", 6);
        // The extras carry type 6 and the whole Evaluate. Gson serialises them to JSON for the
        // notification.
        map.put("content", evaluate);

        showToNotifycation(CustomApp.getContext().getString(R.string.PushCoreProcessor_shudaoyonghudepingjia), notifycationId, map);
    }

    /**
     * Builds a JPush local notification with builder 0 and a fixed title, set for the current
     * time, and registers it with the application context.
     */
    private void showToNotifycation(String msg, long id, Map<String, Object> extras) {
        JPushLocalNotification ln = new JPushLocalNotification();
        ln.setBuilderId(0);
        ln.setContent(msg);
        ln.setTitle("示例打车");
        ln.setNotificationId(id);
        ln.setBroadcastTime(System.currentTimeMillis());
        String json = new Gson().toJson(extras);
        ln.setExtras(json);
        JPushInterface.addLocalNotification(CustomApp.getContext(), ln);
    }

    /**
     * Records each push under the key "msgSq - msgId", for example "A - 7". It returns true only
     * when the key is already in the list. A new key goes to the front, and when the size goes
     * past 5000 the last entry is removed, so the list stays at or below 5000 with the oldest keys
     * dropped first.
     */
    private synchronized boolean isNewMsg(String msgSq, int msgId) {//判断不是最新的消息
        boolean re = false;
        String no = msgSq+ " - "+ msgId ;

        // A linear scan of the shared list. The synchronized modifier makes concurrent pushes on
        // this instance take turns at the check and the insert.
        for (String id : CustomApp.orderIdLinkedList) {
            if (no.equals(id)) {
                printLogToConsole("重复   ：    " + no);
                return true;
            }
        }
        CustomApp.orderIdLinkedList.add(0, no);
        int listSize =  CustomApp.orderIdLinkedList.size();
        if (listSize > 5000) {
            CustomApp.orderIdLinkedList.remove(listSize - 1);
        }
        printLogToConsole("CustomApp.orderIdLinkedList : " + listSize);
        printLogToConsole("no : " + no);
        return re;
    }
    private void checkResult(int result, String method) {
        if (result != 0) {
            Log.e("tag_baidu_ai_tts-->>PushCoreProcessor", "error code :" + result + " method:" + method + ", 错误码文档:http://yuyin.baidu.com/docs/tts/122 ");
        }
    }
    /**
     * Both listeners reset the shared player so the next voice notice can call setDataSource.
     * onError returns false, so Android also calls the completion listener, which closes the
     * dialog.
     */
    private void setAlertPlayerListener() {
        alertPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                alertPlayer.reset();
                logger.info("播放完毕");
                CommonUtils.printLogToConsole("播放完毕");
                // The "close_pushdialogactivity" event tells the open text dialog that playback
                // has ended.
                EventBus.getDefault().post(new MessageBean("close_pushdialogactivity"));
            }
        });
        alertPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                alertPlayer.reset();
                return false;
            }
        });
    }

    private void setSubmitLocationInfoDelayTime(int delayTime) {

    }

    /**
     * Acts only when the current activity's local class name contains GrabOrderSlideActivity or
     * ListenOrderActivity. In that case the order is removed from the app's pending list and its
     * details screen opens with grabSuccess true. On any other screen the push is dropped. The
     * tracked current object must be an Activity for the cast.
     */
    private void OpenDetails(Order order) {
        String className = ((Activity) App.getmCurrentActivity().get()).getLocalClassName();
        if (className.contains("GrabOrderSlideActivity") || className.contains("ListenOrderActivity")) {//如果当前是抢单页面或未抢单列表
            CustomApp.getInstance().deleteOrderForOrderList(order);
            Intent intent = new Intent(App.getContext(), OrderDetailsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("order", order);
            intent.putExtra("grabSuccess", true);
            App.getInstance().startActivity(intent);
            logger.info("####\u3000收到补发推送:"+order.getId());
            Toast.makeText(App.getInstance(), "收到补发推送", Toast.LENGTH_SHORT).show();
        }
    }


}
