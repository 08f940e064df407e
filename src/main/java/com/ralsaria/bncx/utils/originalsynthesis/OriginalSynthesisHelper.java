/*
 * Wraps Android's TextToSpeech as one shared instance that picks an engine, checks that its
 * default language is Chinese and proves it can write audio to a file before reporting success.
 * init builds the engine and blocks on initLock while the engine's onInit callback runs the
 * language check and a test synthesis, then clears onInitRunning and notifies. synthesis and
 * onDone meet through a per-utterance monitor in the static locks map, so a file counts as written
 * only if onDone arrives within WAITIMEOUT. The outcome is kept in the static initSuccess and
 * isInitOnec flags and posted on EventBus; speak, stopSpeak and getDefaultEngine need init to have
 * created the engine first.
 */
package com.ralsaria.bncx.utils.originalsynthesis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.util.Log;

import com.ralsaria.bncx.App;
import com.ralsaria.bncx.activity.TTSActivity;
import com.ralsaria.bncx.entity.MessageBean;
import com.ralsaria.bncx.utils.AppUtils;
import com.ralsaria.bncx.utils.CommonUtils;
import com.ralsaria.bncx.utils.SPUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;

public class OriginalSynthesisHelper extends UtteranceProgressListener implements
        TextToSpeech.OnInitListener {
    private String TAG = "OriginalSynthesis";
    private Logger logger = null;
    /**
     * Built when the class loads; with the constructor private, getInstance is the only way to
     * reach it.
     */
    private static OriginalSynthesisHelper instance = new OriginalSynthesisHelper();
    private TextToSpeech mSpeech;
    /**
     * Monitor that guards onInitRunning and that init waits on until onInit has finished.
     */
    private Object initLock = new Object();
    private boolean onInitRunning = false;

    /**
     * Static, so isInitSuccess, initSuccess() and setInitSuccess all share one flag; onInit sets
     * it before the test synthesis and clears it again if that fails.
     */
    private static boolean initSuccess = false;

    private int speakResult;
    private static String ttsPackName = "";
    /**
     * Milliseconds, used for init's first wait and for every synthesis wait.
     */
    private final static int WAITIMEOUT = 5000;
    /**
     * Set only after a test synthesis produces a file; once true, init returns at once and keeps
     * the current engine.
     */
    public static Boolean isInitOnec = false;
    /**
     * Maps an utterance id to the monitor that synthesis waits on and onDone notifies.
     */
    private static HashMap<String, Object> locks = new HashMap<>();

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static String getTtsPackName() {
        return ttsPackName;
    }

    public ArrayList<String> getTtsList() {
        return ttsList;
    }

    public String getDefaultEngine() {
        return mSpeech.getDefaultEngine();
    }

    public ArrayList<String> ttsList = new ArrayList<>();

    private int ttsPostion = -1;

    @Override
    public void onInit(int status) {
        Log.i("tag_lcoal_tts-->>" + TAG,
                "TextToSpeech onInit: status = " + status + "   tname" + Thread.currentThread().getName());
        logger.info("tag_lcoal_tts-->>" + TAG + "TextToSpeech onInit: status = " + status + "   tname" + Thread.currentThread().getName());
        // Marking onInit as running makes init keep waiting past its 5000 ms wait while the test
        // synthesis, which can itself take up to 5000 ms, is still in progress.
        synchronized (initLock) {
            onInitRunning = true;
        }
        try {

            if (status == TextToSpeech.SUCCESS) {

                if (Build.VERSION.SDK_INT >= 21) {
                    // On API 21+ the default voice's locale string must contain "zh", as in zh_CN;
                    // older versions check that the default language starts with "zh". Any other
                    // language leaves initSuccess false.
                    if (mSpeech.getDefaultVoice().getLocale().toString().contains("zh")) {
                        mSpeech.setOnUtteranceProgressListener(this);
                        initSuccess = true;
                    }
                } else {
                    if (mSpeech.getDefaultLanguage().getLanguage().toLowerCase().startsWith("zh")) {
                        mSpeech.setOnUtteranceProgressListener(this);
                        initSuccess = true;
                    }


                }
                if (initSuccess) {

                    // The MD5 of a random UUID serves as both the file name and the utterance id,
                    // so the id that onDone reports matches the key synthesis stored in locks.
                    String uuid = "" + UUID.randomUUID().toString();
                    String name = CommonUtils.MD5(uuid);
                    String filePath = AppUtils.APP_PATH_AUDIOS_FILE +
                            CommonUtils.getCrtDate(0)
                            + "/tts/" + name + ".pcm";
                    File file = new File(filePath);
                    // Takes everything before the last "/" as the parent folder and creates it, so
                    // the engine has a directory to write the .pcm file into.
                    File file1 = new File(file.getAbsolutePath().substring(0, file
                            .getAbsolutePath().lastIndexOf("/")));
                    if (!file1.exists()) {
                        file1.mkdirs();
                    }

                    // A real synthesis is the final test: the engine counts as usable only if
                    // onDone arrives for this text within the timeout.
                    File pcmFile = synthesis("语音合成引擎测试文案", file, name);
                    if (pcmFile != null) {
                        isInitOnec = true;

                        Log.i("tag_lcoal_tts-->>" + TAG,
                                "TextToSpeech 成功使用本地语音引擎 ");
                        logger.info("tag_lcoal_tts-->>" + TAG + "TextToSpeech 成功使用本地语音引擎 ");


                    } else {
                        // A Chinese engine that wrote no file in time is still treated as a
                        // failure.
                        initSuccess = false;
                        Log.i("tag_lcoal_tts-->>" + TAG,
                                "没有合成文件生成  认为合成引擎不支持 下载！   tname" + Thread.currentThread().getName());
                        logger.info("tag_lcoal_tts-->>" + TAG + "没有合成文件生成  认为合成引擎不支持 下载！   tname" + Thread.currentThread().getName());

                    }
                }
            } else {

                Log.i("tag_lcoal_tts-->>" + TAG,
                        "TextToSpeech 初始化失败  status:+" + status);
                logger.info("tag_lcoal_tts-->>" + TAG + "TextToSpeech 初始化失败 status:+" + status);
                initSuccess = false;
            }
        } catch (Exception e) {
            // Any exception or error, for example from a null default voice, marks failure;
            // catching Throwable means the notify below always runs, so init is never left waiting
            // on onInitRunning.
            initSuccess = false;
            e.printStackTrace();
            logger.info("tag_lcoal_tts-->>" + TAG + "TextToSpeech 初始化失败 Exception e:+" + e);
        } catch (Throwable e) {
            initSuccess = false;
            e.printStackTrace();
            logger.info("tag_lcoal_tts-->>" + TAG + "TextToSpeech 初始化失败 Throwable e:+" + e);
        }
        synchronized (initLock) {
            onInitRunning = false;
            // Only init waits on initLock, so a single notify is enough to wake it.
            initLock.notify();
        }
        Log.i("tag_lcoal_tts-->>" + TAG,
                "TextToSpeech notifyAll "
                        + Thread.currentThread().getName());
        logger.info("tag_lcoal_tts-->>" + TAG + "TextToSpeech notifyAll "
                + Thread.currentThread().getName());
    }

    public synchronized void init(Context context) {
        // After one successful test synthesis, later calls skip the rebuild; a failed init leaves
        // isInitOnec false, so the next call tries again.
        if (isInitOnec)
            return;
        // Releases any engine from an earlier attempt before a new one is created.
        shutdown();
        Log.i("tag_lcoal_tts-->>" + TAG,
                "TextToSpeech 初始化 1 "
                        + Thread.currentThread().getName());

        long now = System.currentTimeMillis();
        try {

            // A stored engine package name under "TTS" selects that engine; an empty value falls
            // back to the system default.
            String engineName = SPUtils.getString("TTS");
            if (TextUtils.isEmpty(engineName)) {
                mSpeech = new TextToSpeech(context, this);
                ttsPackName = mSpeech.getDefaultEngine();
                Log.i("tag_lcoal_tts-->>" + TAG, "TextToSpeech 初始化默认引擎 ");
            } else {
                mSpeech = new TextToSpeech(context, this, engineName);
                ttsPackName = engineName;
                Log.i("tag_lcoal_tts-->>" + TAG, "TextToSpeech 初始化指定引擎 " + engineName);
            }
            // The list holds every installed engine's package name and is rebuilt on each init, so
            // it shows only the latest query.
            List<TextToSpeech.EngineInfo> list = mSpeech.getEngines();
            ttsList.clear();
            if (list.size() > 0) {
                for (TextToSpeech.EngineInfo engine : list) {
                    // 系统支持的tts列表
                    ttsList.add(engine.name);
                    Log.i("tag_lcoal_tts-->>" + TAG,
                            "本地语音引擎列表:" + engine.name);
                    logger.info("tag_lcoal_tts-->>" + TAG + "本地语音引擎列表:" + engine.name);
                }
            }

        } catch (Exception e) {
            // If building the chosen engine or listing engines throws, a default engine is created
            // instead and the flow still goes on to the wait below.
            mSpeech = new TextToSpeech(context, this);
            Log.i("tag_lcoal_tts-->>" + TAG,
                    "TextToSpeech 初始化失败，改用" + mSpeech.getDefaultEngine() + "初始化");
            logger.info("tag_lcoal_tts-->>" + TAG + "TextToSpeech 初始化失败，改用" + mSpeech.getDefaultEngine() + "初始化");
        }

        // 等待onInit回调通知或超时
        synchronized (initLock) {
            try {
                // Waits 5000 ms, then longer while onInit is still running. A wait only sees a
                // notify sent after it starts.
                initLock.wait(WAITIMEOUT);
                // Guards against the timed wait ending while onInit is mid-check; for example, if
                // onInit starts at 4000 ms and its test synthesis ends at 8000 ms, init keeps
                // waiting until about 8000 ms.
                while (onInitRunning) {
                    initLock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        now = System.currentTimeMillis() - now;
        Log.i("tag_lcoal_tts-->>" + TAG,
                "TextToSpeech 初始化结果:"
                        + initSuccess + " 所用时长 "
                        + now + " tname "
                        + Thread.currentThread().getName());
        logger.info("tag_lcoal_tts-->>" + TAG + "TextToSpeech 初始化结果:"
                + initSuccess + " 所用时长 "
                + now + " tname "
                + Thread.currentThread().getName());

        if (!initSuccess) {
            // The prompt screen is not opened again when the current activity is already
            // TTSActivity.
            if (!((Activity) App.getmCurrentActivity().get()).getLocalClassName().contains("TTSActivity")) {
                Intent ttsIntent = new Intent(new Intent(
                        context, TTSActivity.class));
                ttsIntent.putExtra("message", "您的手机系统没有本地中文引擎,请下载并启用");
                // NEW_TASK is required because the context passed in need not be an Activity.
                ttsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(ttsIntent);
            }
        }
        // The result is posted whether it succeeded or not, carrying the engine package name and
        // the final flag.
        MessageBean bean = new MessageBean("tts_init_resule");
        bean.setTtsPackName(ttsPackName);
        bean.setInitSuccess(initSuccess);
        EventBus.getDefault().post(bean);
    }

    /**
     * Creates an engine for the given package without waiting for onInit or updating ttsPackName;
     * onInit still runs its usual checks on it.
     */
    private void checkTTS(Context context, String ttsPack) {

        mSpeech = new TextToSpeech(context, this, ttsPack);
        Log.i("tag_lcoal_tts-->>" + TAG,
                "TextToSpeech 初始化：引擎：" + ttsPack + "初始化");

        logger.info("tag_lcoal_tts-->>" + TAG + "TextToSpeech 初始化：引擎：" + ttsPack + "初始化");
    }

    @Override
    public void onStart(String utteranceId) {
        Log.i("tag_lcoal_tts-->>" + TAG,
                "TextToSpeech onStart " + utteranceId);
        logger.info("tag_lcoal_tts-->>" + TAG + "TextToSpeech onStart " + utteranceId);
    }

    @Override
    public void onDone(String utteranceId) {

        Log.i("tag_lcoal_tts-->>" + TAG,
                "TextToSpeech onDone " + utteranceId);
        logger.info("tag_lcoal_tts-->>" + TAG + "TextToSpeech onDone " + utteranceId);
        // Only ids that synthesis registered have a monitor; speak calls find none and return
        // here.
        Object lock = locks.get(utteranceId);
        if (lock == null) {
            return;
        }
        synchronized (lock) {
            // notifyAll wakes the synthesis call blocked in obj.wait, which measures its elapsed
            // time against the timeout to decide success.
            lock.notifyAll();
            Log.i("tag_lcoal_tts-->>" + TAG,
                    "TextToSpeech onDone locks.notifyAll " + utteranceId);
            logger.info("tag_lcoal_tts-->>" + TAG + "TextToSpeech onDone locks.notifyAll " + utteranceId);
        }
    }

    @Override
    public void onStop(String utteranceId, boolean interrupted) {
        Log.i("tag_lcoal_tts-->>" + TAG,
                "TextToSpeech onStop " + utteranceId);
        logger.info("tag_lcoal_tts-->>" + TAG + "TextToSpeech onStop " + utteranceId);
    }

    @Override
    public void onError(String utteranceId, int errorCode) {
        // The default implementation passes the call on to onError(String), so both overloads
        // write their log lines.
        super.onError(utteranceId, errorCode);
        Log.i("tag_lcoal_tts-->>" + TAG,
                "TextToSpeech onError " + utteranceId + "---errorCode = " + errorCode);
        logger.info("tag_lcoal_tts-->>" + TAG + "TextToSpeech onError "
                + utteranceId + "---errorCode = " + errorCode);
    }

    @Override
    public void onError(String utteranceId) {
        Log.i("tag_lcoal_tts-->>" + TAG,
                "TextToSpeech onError " + utteranceId);
        logger.info("tag_lcoal_tts-->>" + TAG + "TextToSpeech onError " + utteranceId);
    }

    @Override
    public void onAudioAvailable(String utteranceId, byte[] audio) {
        Log.i("tag_lcoal_tts-->>" + TAG,
                "TextToSpeech onAudioAvailable " + utteranceId + " audio[] size:" + audio.length);
    }

    @Override
    public void onBeginSynthesis(String utteranceId, int sampleRateInHz, int audioFormat,
                                 int channelCount) {
        Log.i("tag_lcoal_tts-->>" + TAG,
                "TextToSpeech onBeginSynthesis " + utteranceId);

    }

    /**
     * 合成数据到文件
     *
     * @param petName     语音播放文字
     * @param file        文件路径
     * @param utteranceId 语音唯一标识
     */
    public File synthesis(String petName, File file, String utteranceId) {
        // Reuses an existing monitor for a repeated utterance id, so two callers with the same id
        // would share one wait.
        Object obj = locks.get(utteranceId);
        if (obj == null) {
            obj = new Object();
            locks.put(utteranceId, obj);
        }
        // Holding the monitor from synthesizeToFile until wait releases it means onDone cannot
        // notify before the wait starts, so a fast callback is never missed.
        synchronized (obj) {
            int result = mSpeech.synthesizeToFile(petName, null, file,
                    utteranceId);

            if (result == TextToSpeech.SUCCESS) {
                Log.i("tag_lcoal_tts-->>" + TAG, "mSpeech.synthesizeToFile SUCCESS");
                logger.info("tag_lcoal_tts-->>" + TAG + "mSpeech.synthesizeToFile SUCCESS");
            } else if (result == TextToSpeech.ERROR) {
                Log.i("tag_lcoal_tts-->>" + TAG, "mSpeech.synthesizeToFile ERROR");
                logger.info("tag_lcoal_tts-->>" + TAG + "mSpeech.synthesizeToFile ERROR");
            }

            try {
                // 等待onDone通知或超时，超时前完成即视为合成成功
                Log.i("tag_lcoal_tts-->>" + TAG, "TextToSpeech well wait " + utteranceId);
                logger.info("tag_lcoal_tts-->>" + TAG + "TextToSpeech well wait " + utteranceId);
                long now = System.currentTimeMillis();
                // The wait ends on onDone's notify or after 5000 ms; an ERROR result from
                // synthesizeToFile still waits here.
                obj.wait(WAITIMEOUT);
                now = System.currentTimeMillis() - now;
                Log.i("tag_lcoal_tts-->>" + TAG,
                        "TextToSpeech " + utteranceId +
                                "完成完毕 所用时长 " + now);
                logger.info("tag_lcoal_tts-->>" + TAG + "TextToSpeech " + utteranceId
                        + "完成完毕 所用时长 " + now);

                // Success is judged by elapsed time alone: onDone after 1200 ms gives 1200 < 5000
                // and returns the file, while no callback ends the wait at about 5000 and falls
                // through to null.
                if (now < WAITIMEOUT) {
                    Log.i("tag_lcoal_tts-->>" + TAG,
                            "TextToSpeech 合成完毕文件 " + file);
                    logger.info("tag_lcoal_tts-->>" + TAG + "TextToSpeech 合成完毕文件 " + file);
                    return file;
                }

            } catch (InterruptedException e) {
                e.printStackTrace();

                Log.i("tag_lcoal_tts-->>" + TAG,
                        "TextToSpeech 合成文件错误 " + e.getMessage());
                logger.info("tag_lcoal_tts-->>" + TAG + "TextToSpeech 合成文件错误 " + e.getMessage());
            }
        }

        // Reached on timeout or interrupt; the monitor is dropped and null tells the caller that
        // no file was made.
        locks.remove(utteranceId);
        return null;
    }

    public void speak(CharSequence petName, int i, Bundle bundle, String utterId) {
        // API 21+ passes the utterance id so progress callbacks can name it; the older overload
        // takes a String and no id. Both add to the end of the queue.
        if ((Build.VERSION.SDK_INT) >= 21) {
            speakResult = mSpeech.speak(petName,
                    TextToSpeech.QUEUE_ADD, null, utterId);
        } else {
            speakResult = mSpeech.speak(petName.toString(),
                    TextToSpeech.QUEUE_ADD, null);
        }

    }

    public void stopSpeak() {
        // Needs the engine created by init; stopping only clears what is queued, and the engine
        // stays usable.
        mSpeech.stop();

    }

    public void shutdown() {
        // The engine is shut down but the reference and flags stay as they were, so only a new
        // init makes it usable again.
        if (mSpeech != null) {
            mSpeech.shutdown();
        }
    }

    public static OriginalSynthesisHelper getInstance() {
        return instance;
    }

    /**
     * Reads the same static flag as isInitSuccess.
     */
    public boolean initSuccess() {
        return initSuccess;
    }

    public void setInitSuccess(boolean initSuccess) {
        OriginalSynthesisHelper.initSuccess = initSuccess;
    }

    private OriginalSynthesisHelper() {
        // Runs once, for the eager instance, so the logger exists before any engine callback can
        // use it.
        logger = Logger.getLogger(getClass());
    }
}
