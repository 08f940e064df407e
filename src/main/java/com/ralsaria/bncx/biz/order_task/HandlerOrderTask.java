/*
 * Processes one incoming order: measures how far the current location is from the order's start
 * point, drops distant orders that have no appointment time, obtains a spoken audio file and hands
 * the order to the app's new-order queue. invoke starts the chain. Distance comes either from a
 * local straight-line calculation or, later, from the route utility's listener, and both lead to
 * checkOrderType. checkOrderType picks local speech synthesis when the order carries audio text,
 * and a download otherwise. The task reports its end through the finished listener, which is
 * called without a null check, so setOnOrderTaskFinished must come before invoke.
 */
package com.ralsaria.bncx.biz.order_task;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ralsaria.bncx.CustomApp;
import com.ralsaria.bncx.entity.Order;
import com.ralsaria.bncx.utils.CalculateDistanceUtileForBD;
import com.ralsaria.bncx.utils.CommonUtils;
import com.ralsaria.bncx.utils.baidutts.BaiduSyntherizer;
import com.ralsaria.bncx.utils.okhttp.MyDataCallBack;
import com.ralsaria.bncx.utils.okhttp.OkHttpClientManager;
import com.ralsaria.bncx.utils.originalsynthesis.OriginalSynthesisHelper;

import java.io.File;
import java.io.IOException;

import okhttp3.Request;

import org.apache.log4j.Logger;

public class HandlerOrderTask implements I_OrderTask {

    private final static String TAG = HandlerOrderTask.class.getSimpleName();
    /**
     * Read by the route listener and the download callbacks, which may run on other threads;
     * volatile makes a reassigned order visible to them.
     */
    public volatile Order order;
    private BaiduSyntherizer synthesizer;
    private Logger logger = null;
    /**
     * One utility per task, so each route result reaches only this task's listener.
     */
    private CalculateDistanceUtileForBD calculateDistanceUtile = null;

    public HandlerOrderTask(Order order) {
        this.order = order;
        logger = Logger.getLogger(this.getClass());
        calculateDistanceUtile = new CalculateDistanceUtileForBD(CustomApp.getContext());
        // Registered here, before any startCalDistance call, so no route result can arrive without
        // a receiver.
        calculateDistanceUtile.setOnCalDisResultListener(calDisResultListener);

    }


    /**
     * Stays null until setOnOrderTaskFinished is called; every use dereferences it directly.
     */
    private OnOrderTaskFinished myOnOrderTaskFinished = null;

    @Override
    public void invoke() {
        logger.info("取出一条后开始计算距离");
        calDistance_();
    }


    /**
     * 计算起点与当前定位到的ditance
     */
    private void calDistance_() {

        double src_lat = order.getSrc_lat();
        double src_lon = order.getSrc_lon();

        // A zero latitude or longitude counts as a missing start point. The task then skips the
        // distance filter and local synthesis and goes straight to downloading the server audio.
        if (src_lat == 0 || src_lon == 0) {
            try {
                CommonUtils.printLogToConsole("接收到的订单没有起点坐标，直接下载音频");
                logger.info("接收到的订单没有起点坐标，直接下载音频" + order.getShortNo());
                if (order != null) {
                    downAudio_();
                    Log.i(CustomApp.DEBUG_TAG, "downAudio_();");
                }
            } catch (Exception e) {
                logger.info("接收到的订单没有起点坐标，直接下载音频时抛出异常：" + e.getMessage());
                e.printStackTrace();
            }
        } else {
            logger.info("开始计算距离 " + order.getShortNo());
            logger.info("开始计算距离 - start: lat-" + CustomApp.LOCATION_LATITUDE
                    + ", lon-" + CustomApp.LOCATION_LONGITUDE);
            logger.info("开始计算距离 - end: lat-" + order.getSrc_lat()
                    + ", lon-" + order.getSrc_lon());
            if (!TextUtils.equals("ud464", "d10003")) {
                // Config value "2" selects the local straight-line distance; any other value asks
                // the route utility, whose answer arrives asynchronously in calDisResultListener.
                boolean isCalcTypeLonLat = CustomApp.getInstance().getConfigs()
                        .getDclient_order_distance_calc_type().equals("2");
                logger.info("是否启用按照直线计算距离(否则为实际距离)：" + isCalcTypeLonLat);
                if (isCalcTypeLonLat) {
                    locationCalDis();
                } else {
                    calculateDistanceUtile.startCalDistance(order);
                }
            } else {
                locationCalDis();
            }
        }
    }

    /**
     * Receives the asynchronous route-distance result and either ends the task or continues to
     * audio handling.
     */
    CalculateDistanceUtileForBD.OnCalDisResultListener calDisResultListener = new CalculateDistanceUtileForBD.OnCalDisResultListener() {
        @Override
        public void calSuccess(String distance, int dis) {
            CommonUtils.printLogToConsole("百度计算距离   按照实际计算距离完毕dis：" + dis);
            logger.info("百度计算距离   按照实际计算距离完毕dis：" + dis);
            // The limit is re-read and parsed from config on each result, and the log gives it in
            // metres. With a limit of 3000, dis 3500 drops a non-appointment order, while 2500
            // continues.
            if (dis > Double.parseDouble(CustomApp.getInstance().getConfigs().getDclient_max_handle_distance())) {
                //判断是不是预约单
                if (order.getAppointment_time() == null) {
                    CommonUtils.printLogToConsole("百度计算距离   超过了" + CustomApp.getInstance().getConfigs().getDclient_max_handle_distance() + "米且不是预约订单， 订单不播报");
                    logger.info("百度计算距离   超过了" + CustomApp.getInstance().getConfigs().getDclient_max_handle_distance() + "米且不是预约订单， 订单不播报");
                    myOnOrderTaskFinished.onOrderTaskFinished();
                    return;
                }
            }

            // The formatted text from the route utility is stored as is and is later substituted
            // into the spoken text.
            order.setDistanceStr(distance);
            logger.info("*** 计算距离成功（" + CustomApp.LOCATION_LONGITUDE + ":" + CustomApp.LOCATION_LATITUDE + "," +
                    order.getSrc_lon() + ":" + order.getSrc_lat() + "）：" + order.getShortNo() + "，距离：" + distance);
            Log.i(CustomApp.DEBUG_TAG, "计算距离成功");
            checkOrderType(distance);
        }


        @Override
        public void calFailure(String msg, int dis) {
            logger.info("*** 在线计算距离失败(" + dis + ")：" + msg + "-----单号：" + order.getShortNo());
            try {
                // Pauses 600 ms on the callback thread before releasing the next order; if
                // interrupted, the finished listener is not called.
                Thread.sleep(600);
                myOnOrderTaskFinished.onOrderTaskFinished();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * 通过起点经纬度和当前经纬度计算直线距离
     */
    protected void locationCalDis() {
        // Placeholder that remains if the calculation below throws.
        String distance = "未知";
        try {
            logger.info("按照直线计算距离（起始）：lon:" + CustomApp.LOCATION_LONGITUDE
                    + " - lat:" + CustomApp.LOCATION_LATITUDE);
            logger.info("按照直线计算距离（目的地）：lon:" + order.getSrc_lon() + " - lat:" + order.getSrc_lat());

            // Arguments go longitude before latitude, current position first, then the order's
            // start point.
            double dis = CommonUtils.getDistance(CustomApp.LOCATION_LONGITUDE, CustomApp.LOCATION_LATITUDE, order.getSrc_lon(), order.getSrc_lat());
            CommonUtils.printLogToConsole("本地计算距离   按照直线计算距离完毕dis：" + dis);
            logger.info("本地计算距离   按照直线计算距离完毕dis：" + dis);

            // The limit is parsed from config here too, so an unparsable value lands in the catch
            // below.
            if (dis > Double.parseDouble(CustomApp.getInstance().getConfigs().getDclient_max_handle_distance())) {
                // As on the route path, only orders with a null appointment time are dropped.
                if (order.getAppointment_time() == null) {
                    CommonUtils.printLogToConsole("本地计算距离   超过了" + CustomApp.getInstance().getConfigs().getDclient_max_handle_distance() + "米且不是预约订单， 订单不播报");
                    logger.info("本地计算距离   超过了" + CustomApp.getInstance().getConfigs().getDclient_max_handle_distance() + "米且不是预约订单， 订单不播报");
                    myOnOrderTaskFinished.onOrderTaskFinished();
                    return;
                }
            }
            // The distance is truncated before formatting, so 1234.9 becomes 1234.
            distance = CommonUtils.buildDistanceInfo((int) dis);
            logger.info("按照直线计算距离完毕:" + distance + "=" + distance);
        } catch (Exception e) {
            logger.info("按照直线计算距离失败：" + order.getShortNo() + "; err:" + e);
            try {
                Thread.sleep(600);
                myOnOrderTaskFinished.onOrderTaskFinished();
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

        }
        order.setDistanceStr(distance);
        logger.info("*** 本地计算距离成功（" + CustomApp.LOCATION_LONGITUDE + ":" + CustomApp.LOCATION_LATITUDE + "," +
                order.getSrc_lon() + ":" + order.getSrc_lat() + "）：" + order.getShortNo() + " - 距离：" + distance);
        checkOrderType(distance);
    }


    /**
     * Synchronized on this task, because it can be reached from the route listener thread as well
     * as the caller of invoke.
     */
    private synchronized void checkOrderType(String distance) {
        String audioStr = order.getAudio_text();
        // A null or empty template means the server supplies the audio, so it is downloaded
        // instead of synthesised.
        if (audioStr != null && !audioStr.equals("")) {
            CommonUtils.printLogToConsole("该订单需要本地合成音频");
            logger.info("该订单需要本地合成音频");
            startTTS(distance);
        } else {
            CommonUtils.printLogToConsole("该订单没有audioStr直接下载音频");
            logger.info("该订单没有audioStr直接下载音频");
            downAudio_();
        }
    }


    /**
     * 开始语音合成
     *
     * @param distance 距离
     */
    private void startTTS(String distance) {
        logger.info("音频内容：" + distance);
        logger.info("开始语音合成");
        CommonUtils.printLogToConsole(false, "开始语音合成");
        // Fills the order's audio template with the distance text and the start and destination
        // descriptions.
        String audioStr = buildAudioStr(order, distance);
        logger.info("audioStr:" + audioStr);
        if (OriginalSynthesisHelper.getInstance().initSuccess()) {
            // Synthesis needs API level 21 or higher and an initialised local engine. Otherwise
            // the task ends without queueing the order.
            if (Build.VERSION.SDK_INT >= 21) {
                startOriginalTTS(audioStr);
            } else {
                logger.info("手机版本小于6.0不能进行语音合成");
                myOnOrderTaskFinished.onOrderTaskFinished();
            }
        } else {
            logger.info(" 本地语音引擎初始化失败");
            myOnOrderTaskFinished.onOrderTaskFinished();
        }
    }

    /**
     * 使用本地语音引擎合成音频
     *
     * @param audioStr 音频内容
     */
    private void startOriginalTTS(String audioStr) {
        logger.info("tag_lcoal_tts-->>HandlerOrderTask使用 本地 语音引擎");
        CommonUtils.printLogToConsole("tag_lcoal_tts-->>HandlerOrderTask使用 本地 语音引擎");
        File audioPathFile = new File(CommonUtils.buildAudioPathPCM(order));
        logger.info("合成前audioFile:" + audioPathFile);
        // Parent directory of the target file, cut at the last '/', created so the engine can
        // write the output.
        File baseFile = new File(audioPathFile.getAbsolutePath().substring(0, audioPathFile.getAbsolutePath().lastIndexOf("/")));
        if (!baseFile.exists()) {
            baseFile.mkdirs();
        }
        logger.info("basePathFile:" + baseFile);
        File audioFile = OriginalSynthesisHelper.getInstance().synthesis(audioStr, audioPathFile, "" + order.getId());
        logger.info("合成后audioFile:" + audioFile);
        // A null result means synthesis failed. The engine is re-initialised and one more attempt
        // is made with a fresh path.
        if (audioFile == null) {
            //合成失败，重新初始化后再试一次
            OriginalSynthesisHelper.getInstance().init(CustomApp.getContext());
            logger.info("OriginalSynthesisHelper 重试初始化了");
            audioFile = OriginalSynthesisHelper.getInstance().synthesis(audioStr, new File(CommonUtils.buildAudioPathPCM(order)), "" + order.getId());
            logger.info("OriginalSynthesisHelper 重试初始化以后的audioFile:" + audioFile);
        }
        // If both attempts fail, the audio field keeps its previous value and the order is still
        // queued.
        if (audioFile != null) {
            order.setAudio(audioFile.getAbsolutePath());
        }

        openGrabOrderAct_();
    }


    /**
     * Logs only non-zero codes, together with the method name; zero means the call succeeded.
     */
    private void checkResult(int code, String method) {
        if (code != 0) {
            Log.e("tag_baidu_ai_tts-->>" + TAG, "error code :" + code
                    + " method:" + method
                    + ", 错误码文档:http://yuyin.baidu.com/docs/tts/122 ");
            logger.info("语音合成出现错误：error code :" + code
                    + ", method:" + method
                    + ", 错误码文档:http://yuyin.baidu.com/docs/tts/122 ");
        }
    }


    private void downAudio_() {
        // Without an audio reference there is nothing to fetch, so the task ends here and the
        // order is never queued.
        if (order.getAudio() == null) {
            CommonUtils.printLogToConsole("该订单audio为空");
            logger.info("该订单audio为空");
            myOnOrderTaskFinished.onOrderTaskFinished();
            return;
        }
        // The stored audio value is turned into a full download URL, and the local save path is
        // derived from the order.
        final String url = CommonUtils.buildAudioDownloadUrl(order.getAudio());
        CommonUtils.printLogToConsole("音频文件url:" + url);
        logger.info("音频文件url:" + url);

        String path = CommonUtils.buildAudioPath(order);
        // The download is asynchronous. The task ends only in requestFailure or, through
        // openGrabOrderAct_, in requestSuccess.
        OkHttpClientManager.getInstance().downLoadFileAsyn(url, path, new MyDataCallBack<String>() {

            @Override
            public void onBefore(Request request) {

            }

            @Override
            public void onAfter() {

            }

            @Override
            public void requestFailure(Request request, IOException e) {
                e.printStackTrace();
                logger.info("音频文件下载失败:" + url);
                logger.info("继续解析下一个订单");
                CommonUtils.printLogToConsole(e.getMessage());
                try {
                    Thread.sleep(600);
                    myOnOrderTaskFinished.onOrderTaskFinished();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void requestSuccess(String result) {
                // Replaces the server reference with the local saved path returned by the
                // download.
                order.setAudio(result);
                logger.info("音频文件下载完成:" + result);
                CommonUtils.printLogToConsole("音频下载完成，保存后的路径：" + result);
                openGrabOrderAct_();
                Log.i(CustomApp.DEBUG_TAG, "音频文件下载完成");
            }

        });
    }

    /**
     * Queues the order unless the unhandled-orders dialog or the grab-success screen is showing.
     * Every branch ends by calling the finished listener.
     */
    public void openGrabOrderAct_() {
        logger.info("启动抢单页面 ");
        Log.i(CustomApp.DEBUG_TAG, "openGrabOrderAct_() 启动抢单页面");
        if (CustomApp.IS_SHOWING_NO_GRAB_ORDER_DIALOG) {
            logger.info("处于未抢订单列表页面，不打开抢单页面 ");
            CommonUtils.printLogToConsole("处于未抢订单列表页面，不打开抢单页面");
            myOnOrderTaskFinished.onOrderTaskFinished();
            return;
        }
        if (CustomApp.IS_IN_GRAB_ORDE_SUCCESS_ACT) {
            logger.info("处于抢单成功页面，不可听单 ");
            CommonUtils.printLogToConsole("处于抢单成功页面，不可听单");
            myOnOrderTaskFinished.onOrderTaskFinished();
            return;
        }
        if (order == null) {
            logger.info("openGrabOrderAct_ 推一条 Order is null ");
            myOnOrderTaskFinished.onOrderTaskFinished();
            return;
        }
        logger.info("推一条：" + order.getShortNo());
        // Stamped immediately before queueing, so the time marks when the order entered the app
        // queue.
        order.setLocalBuiledTime(System.currentTimeMillis());
        logger.info("LocalBuiledTime：" + order.getLocalBuiledTime());
        CustomApp.getInstance().addNewOrder2Queue(order);

        // Signals the end of this order's processing to whoever drives the tasks.
        myOnOrderTaskFinished.onOrderTaskFinished();
    }


    public void setOnOrderTaskFinished(OnOrderTaskFinished myOnOrderTaskFinished) {
        this.myOnOrderTaskFinished = myOnOrderTaskFinished;
    }

    /**
     * Single callback through which a task reports that its order has been queued or dropped.
     */
    public interface OnOrderTaskFinished {
        public void onOrderTaskFinished();
    }


    /**
     * 构建音频文件内容
     *
     * @param order 订单
     * @param dis   距离
     * @return 音频内容
     */
    public String buildAudioStr(Order order, String dis) {
        String audioStr = order.getAudio_text();
        String src_desc = order.getSrc_desc();
        String dst_desc = order.getDst_desc();
        // Missing descriptions become empty strings, so the placeholder disappears instead of
        // failing the replace call.
        if (src_desc == null)
            src_desc = "";
        if (dst_desc == null)
            dst_desc = "";
        audioStr = audioStr.replace("{distance}", dis);
        audioStr = audioStr.replace("{src_desc}", src_desc);
        audioStr = audioStr.replace("{dst_desc}", dst_desc);
        CommonUtils.printLogToConsole("audioStr:" + audioStr);

        return audioStr;
    }

}
