/*
 * Wraps the speech synthesizer engine so that at most one live instance exists: the constructor
 * throws if an earlier instance has not been released, and release() clears that static flag.
 * init() applies parameters and credentials and starts the engine. speak/synthesize store an Order
 * under an utterance id in a shared map. The engine's callbacks then write the synthesized bytes
 * to a PCM file, convert it to the final audio path and report that path to the
 * OnTtsStateChangedListener. The fields order, path and ttsFile are set in onSynthesizeStart and
 * read in onSynthesizeFinish, so each utterance's start must be followed by its finish before the
 * next start overwrites them. Utterance id "0" is the alert sound with fixed paths; any other id
 * takes its paths from its Order.
 */
package com.ralsaria.bncx.utils.baidutts;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizeBag;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.ralsaria.bncx.entity.Order;
import com.ralsaria.bncx.utils.AppUtils;
import com.ralsaria.bncx.utils.CommonUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class BaiduSyntherizer implements SpeechSynthesizerListener {
    private static final String TAG = "BaiduSyntherizer";

    /**
     * Static, so it is shared by every instance: set by the constructor, cleared only by
     * release(), and a construction while it is true throws.
     */
    private static boolean isInitied = false;
    protected Context context;
    protected SpeechSynthesizer mSpeechSynthesizer;
    protected String offlineVoice = "M";
    private Order order;
    /**
     * Holds each Order from the speak/synthesize call until onSynthesizeStart removes it by
     * utterance id; synchronized so puts from callers and removes from engine callbacks do not
     * corrupt the map.
     */
    private final Map<String, Order> orders = Collections.synchronizedMap(new HashMap<String, Order>());
    private String path;
    /**
     * 需要生成mp3的路径
     */
    private String pathMP3;
    /**
     * 临时生成的录音文件
     */
    private File ttsFile;
    /**
     * Receives every data chunk in onSynthesizeDataArrived; close() flushes it and sets it to
     * null.
     */
    private BufferedOutputStream ttsFileBufferedOutputStream;
    private FileOutputStream ttsFileOutputStream;
    private Logger logger = null;

    /**
     * 生成音频的文本
     */
    private String audioText;

    private OnTtsStateChangedListener mOnTtsStateChangedListener = null;

    public BaiduSyntherizer(Context context) {
        if (isInitied) {
            throw new RuntimeException("BaiduSyntherizer 类里面 SpeechSynthesizer还未释放，请勿新建一个新类");
        }
        this.context = context;
        isInitied = true;
        logger = Logger.getLogger(getClass());

    }




    /**
     * Returns false and leaves the engine uninitialized when initTts reports a non-zero code;
     * speak or synthesize calls belong after a true result.
     */
    protected boolean init() {
        LoggerProxy.printable(false); // 关闭SDK日志打印
        sendMessage("初始化开始");
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();//初始化语音合成引擎;

        // Parameters are applied before context, listener and credentials, all before initTts,
        // which uses them.
        Map<String, String> params = getParams(false);

        setParams(params);
        // 设置context
        mSpeechSynthesizer.setContext(context);
        // 设置语音合成状态监听器
        mSpeechSynthesizer.setSpeechSynthesizerListener(this);
        // 设置在线语音合成授权
        mSpeechSynthesizer.setAppId(InitConfigs.appId);
        mSpeechSynthesizer.setApiKey(InitConfigs.appKey, InitConfigs.secretKey);

        CommonUtils.printLogToConsole("------------synthesize setAppId:" +InitConfigs.appId);
        CommonUtils.printLogToConsole("------------synthesize appKey:******");
        CommonUtils.printLogToConsole("------------synthesize secretKey:******");


        logger.info("------------synthesize setAppId:" +InitConfigs.appId);
        logger.info("------------synthesize appKey:******");
        logger.info("------------synthesize secretKey:******");

        // 初始化tts
        int result = mSpeechSynthesizer.initTts(InitConfigs.ttsMode);
        if (result != 0) {
            sendErrorMessage("【error】initTts 初始化失败 + errorCode：" + result);
            return false;
        } else {
            sendMessage("合成引擎初始化成功。");
            // 此时可以调用 synthesize和speak方法
        }
        return true;
    }

    /**
     * Builds a new map on each call with the values as strings: speaker 0, volume 9, speed 5,
     * pitch 5, and the high-speed-network mix mode.
     */
    protected Map<String, String> getParams(boolean isOffline) {
        Map<String, String> params = new HashMap();
        params.put(SpeechSynthesizer.PARAM_SPEAKER, "0");
        params.put(SpeechSynthesizer.PARAM_VOLUME, "9");

        params.put(SpeechSynthesizer.PARAM_SPEED, "5");
        params.put(SpeechSynthesizer.PARAM_PITCH,"5");

        params.put(SpeechSynthesizer.PARAM_MIX_MODE,SpeechSynthesizer.MIX_MODE_HIGH_SPEED_NETWORK);

        return params;
    }

    /**
     * Returns null when the resource cannot be loaded, so callers must check the result.
     */
    protected OfflineResource createOfflineResource(String voiceType) {
        OfflineResource offlineResource = null;
        try {
            offlineResource = new OfflineResource(context, voiceType);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return offlineResource;
    }


    /**
     * Fills the three placeholders in the order's template; for example "{distance}米" with
     * distance "300" gives "300米". Null descriptions become empty strings, but the template itself
     * must be non-null because replace is called on it.
     */
    public String buildAudioStr(Order order, String distance){

        String audio_text = order.getAudio_text();

        String startPoint = order.getSrc_desc();

        String endPoint = order.getDst_desc();

        if(startPoint == null){
            startPoint = "";
        }

        if(endPoint == null){
            endPoint = "";
        }

        String audioStr = audio_text.replace("{distance}",distance)
                .replace("{src_desc}",startPoint)
                .replace("{dst_desc}",endPoint);

        CommonUtils.printLogToConsole("audioStr:"+audioStr);

        return audioStr;
    }

    /**
     * 必须手动设置，不然就是空
     *
     * @param onTtsStateChangedListener
     */
    public void setOnTtsStateChangedListener(OnTtsStateChangedListener onTtsStateChangedListener) {
        this.mOnTtsStateChangedListener = onTtsStateChangedListener;
    }

    /**
     * 合成的同时，播放。
     */
    public int speak(String text) {
        sendMessage("speak text:" + text);
        return mSpeechSynthesizer.speak(text);
    }

    /**
     * The order is kept under the utterance id for the file-path callbacks of that utterance. Ids
     * other than "0" need it set.
     */
    public int speak(String text, String utteranceId, Order order) {
        sendMessage("speak text:" + text + "speak utteranceId:" + utteranceId);
        logger.info("speak text:" + text + "speak utteranceId:" + utteranceId);

        // A repeated utterance id replaces the earlier order before its start callback has run.
        orders.put(utteranceId, order);

        // The listener is set again before each request so that callbacks reach this object.
        mSpeechSynthesizer.setSpeechSynthesizerListener(this);
        return mSpeechSynthesizer.speak(text, utteranceId);
    }

    /**
     * 仅仅合成，不播放。
     *
     * @param text
     * @return
     */
    public int synthesize(String text) {
        sendMessage("synthesize text:" + text);
        logger.info("synthesize text:" + text);
        mSpeechSynthesizer.setSpeechSynthesizerListener(this);
        return mSpeechSynthesizer.synthesize(text);
    }

    public int synthesize(String text, String utteranceId, Order order) {
        sendMessage("synthesize text:" + text + "synthesize utteranceId:" + utteranceId);
        logger.info("synthesize text:" + text + "synthesize utteranceId:" + utteranceId);

        // Same bookkeeping as speak: onSynthesizeStart reads this order to build the PCM and final
        // paths.
        orders.put(utteranceId, order);
        mSpeechSynthesizer.setSpeechSynthesizerListener(this);
        return mSpeechSynthesizer.synthesize(text, utteranceId);
    }

    /**
     * 批量播放。
     *
     * @param
     * @return
     */
    public int batchSpeak(List<Pair<String, String>> texts) {
        // Each pair is (text, utteranceId); a null id leaves the bag's id unset. These ids are not
        // added to the orders map.
        List<SpeechSynthesizeBag> bags = new ArrayList<SpeechSynthesizeBag>();
        for (Pair<String, String> pair : texts) {
            SpeechSynthesizeBag speechSynthesizeBag = new SpeechSynthesizeBag();
            speechSynthesizeBag.setText(pair.first);
            if (pair.second != null) {
                speechSynthesizeBag.setUtteranceId(pair.second);
            }
            bags.add(speechSynthesizeBag);
        }
        return mSpeechSynthesizer.batchSpeak(bags);
    }

    public void setParams(Map<String, String> params) {
        // A null map is ignored; each entry is passed to the engine unchanged.
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                mSpeechSynthesizer.setParam(e.getKey(), e.getValue());
            }
        }
    }

    public int pause() {
        return mSpeechSynthesizer.pause();
    }

    public int resume() {
        return mSpeechSynthesizer.resume();
    }

    public int stop() {
        return mSpeechSynthesizer.stop();
    }

    /**
     * 切换离线发音人模型。
     */
    public int loadModel(String textFilename, String speechFilename) {
        int res = mSpeechSynthesizer.loadModel(textFilename, speechFilename);
        sendMessage("切换离线发音人成功。");
        return res;
    }

    /**
     * 设置双声道。
     */
    public void setStereoVolume(float left, float right) {
        mSpeechSynthesizer.setStereoVolume(left,right);
    }

    /**
     * 停止并释放合成引擎。
     */
    public void release() {
        // After this, mSpeechSynthesizer is null and the static flag is false, so a new instance
        // may be constructed.
        mSpeechSynthesizer.stop();
        mSpeechSynthesizer.release();
        mSpeechSynthesizer = null;
        isInitied = false;
    }

    @Override
    public void onSynthesizeStart(String s) {
        sendMessage("准备开始合成,序列号:" + s);
        logger.info("准备开始合成,序列号:" + s);
        // Takes the order out of the map; it stays null if none was stored for this id, as with
        // the alert id "0".
        order = orders.remove(s);
        if ("0".equals(s)) {
            path = AppUtils.APP_PATH_AUDIOS_FILE + "alert/alert.pcm";
        } else {
            path = CommonUtils.buildAudioPathPCM(order);

        }
        ttsFile = new File(path);
        sendMessage("try to write audio file to " + ttsFile.getAbsolutePath());
        try {
            // mkdirs creates the full path, including a directory at the file's own name. The
            // exists/delete step removes that directory, or an old file from a previous run, so
            // createNewFile can make a regular file while the parent directories stay.
            ttsFile.mkdirs();
            if (ttsFile.exists()) {
                ttsFile.delete();
            }
            ttsFile.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(ttsFile);
            ttsFileBufferedOutputStream = new BufferedOutputStream(fileOutputStream);
        } catch (IOException e) {
            e.printStackTrace();
            sendErrorMessage("创建文件失败:" + path);
            logger.info("创建文件失败:" + path);
            // The failure is rethrown as an unchecked exception from inside the engine callback.
            throw new RuntimeException(e);
        }
        sendMessage("创建文件成功:" + path);
    }

    @Override
    public void onSynthesizeDataArrived(String s, byte[] bytes, int i, int i1) {
        sendMessage("合成进度回调, progress：" + i1 + ";序列号:" + s);
        try {
            if (bytes != null) {
                // Null chunks are skipped; i1 is only logged as progress.
                ttsFileBufferedOutputStream.write(bytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSynthesizeFinish(String s) {
        sendMessage("合成结束回调, 序列号:" + s);
        logger.info("合成结束回调, 序列号:" +s);
        // The PCM stream is flushed and closed before conversion reads the file.
        close();

        // With no listener, nothing is converted and the PCM file stays on disk.
        if(mOnTtsStateChangedListener == null){
            logger.info("mOnTtsStateChangedListener为空");
            return;
        }

        if ("0".equals(s)) {
            pathMP3 = AppUtils.APP_PATH_AUDIOS_FILE + "alert/alert.mp3";
        } else {
            pathMP3 = CommonUtils.buildAudioPath(order);
        }

        logger.info("开始文件格式转换");
        try {
            // The PCM file is deleted only after the conversion returns normally. If it throws,
            // the PCM stays, and the listener is still called with pathMP3 below.
            Pcm2Wave.convertAudioFiles(path, pathMP3);
            if (ttsFile.exists()) {
                ttsFile.delete();
            }
        }catch (Exception e){
            logger.info("文件格式转换异常："+e.getMessage());
            e.printStackTrace();
        }

        logger.info("语音合成成功："+"，pathMP3：" + pathMP3 +"，序列号:" + s);

        if ("0".equals(s)) {

            mOnTtsStateChangedListener.onSynthesizeFinished(pathMP3);
        } else {

            mOnTtsStateChangedListener.onSynthesizeFinished(order, pathMP3);
        }
    }

    @Override
    public void onSpeechStart(String s) {
        sendMessage("播放开始回调, 序列号:" + s);
    }

    @Override
    public void onSpeechProgressChanged(String s, int i) {

    }

    @Override
    public void onSpeechFinish(String s) {
        sendMessage("播放结束回调, 序列号:" + s);
        close();
    }

    @Override
    public void onError(String s, SpeechError speechError) {
        sendErrorMessage("错误发生：" + speechError.description + "，错误编码：" + speechError.code + "，序列号:" + s);
        logger.info("语音合成错误发生：" + speechError.description + "，错误编码：" + speechError.code + "，序列号:" + s);

        // Errors are reported as null paths, using the one-argument form for alert id "0" and the
        // two-argument form for all other ids.
        if (mOnTtsStateChangedListener != null) {
            if("0".equals(s)){
                mOnTtsStateChangedListener.onSynthesizeFinished(null);
            }else{
                mOnTtsStateChangedListener.onSynthesizeFinished(null, null);
            }
        }


        close();
    }

    /**
     * Nulling each stream after closing makes a second call, such as onSpeechFinish after
     * onSynthesizeFinish, skip the close; the log message is sent every time.
     */
    private void close() {
        if (ttsFileBufferedOutputStream != null) {
            try {
                ttsFileBufferedOutputStream.flush();
                ttsFileBufferedOutputStream.close();
                ttsFileBufferedOutputStream = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (ttsFileOutputStream != null) {
            try {
                ttsFileOutputStream.close();
                ttsFileOutputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        sendMessage("关闭文件成功");
    }

    private void sendErrorMessage(String message) {
        sendMessage(message, true);
    }

    private void sendMessage(String message) {
        sendMessage(message, false);
    }

    /**
     * The same tag is used for both levels; isError selects Log.e or Log.i.
     */
    protected void sendMessage(String message, boolean isError) {
        if (isError) {
            Log.e("tag_baidu_ai_tts-->>BaiduSyntherizer", message);
        } else {
            Log.i("tag_baidu_ai_tts-->>BaiduSyntherizer", message);
        }
    }

}
