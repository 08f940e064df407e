// Stand-in for the Baidu TTS SDK's com.baidu.tts.client.SpeechSynthesizer (a Baidu cloud speech
// engine). initTts succeeds (0) once a context, an app id and both keys are set. Each speak or
// synthesize call returns 0 and is reported later, in order, on the main thread, to the listener
// set at call time, as an engine that produces no audio data would: synthesis start and finish,
// and for speak also speech start and finish. Calls without an utterance id report id "0".
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.List;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "spk";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_HIGH_SPEED_NETWORK = "HIGH_SPEED_NETWORK";

    private static final int ERROR_NOT_AUTHORIZED = -1;
    private static SpeechSynthesizer instance;

    private final Handler engine = new Handler(Looper.getMainLooper());
    private Context context;
    private SpeechSynthesizerListener listener;
    private String appId;
    private String apiKey;
    private String secretKey;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    /** Speaker, volume, speed and pitch shape audio, which the stand-in does not produce. */
    public int setParam(String key, String value) {
        // Ignores every key and returns 0; in the SDK these settings shape later synthesis.
        return 0;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setAppId(String appId) {
        this.appId = appId;
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        return 0;
    }

    public int initTts(TtsMode mode) {
        if (context == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(apiKey)
                || TextUtils.isEmpty(secretKey)) {
            return ERROR_NOT_AUTHORIZED;
        }
        return 0;
    }

    public int speak(String text) {
        return speak(text, null);
    }

    /**
     * The text is dropped here; the SDK synthesizes it and plays it aloud.
     */
    public int speak(String text, String utteranceId) {
        return utter(utteranceId, true);
    }

    public int synthesize(String text) {
        return synthesize(text, null);
    }

    public int synthesize(String text, String utteranceId) {
        return utter(utteranceId, false);
    }

    public int batchSpeak(List<SpeechSynthesizeBag> bags) {
        for (SpeechSynthesizeBag bag : bags) {
            speak(bag.getText(), bag.getUtteranceId());
        }
        return 0;
    }

    /**
     * No effect here; the SDK pauses playback.
     */
    public int pause() {
        return 0;
    }

    public int resume() {
        return 0;
    }

    /** Drops the utterances not yet reported. */
    public int stop() {
        engine.removeCallbacksAndMessages(null);
        return 0;
    }

    /** The stand-in has no offline voice models. */
    public int loadModel(String textModelFile, String speechModelFile) {
        return 0;
    }

    /**
     * Ignored here; the SDK sets the two channel volumes.
     */
    public int setStereoVolume(float left, float right) {
        return 0;
    }

    /**
     * Only forgets the singleton here; the SDK also frees its engine.
     */
    public int release() {
        synchronized (SpeechSynthesizer.class) {
            if (instance == this) {
                instance = null;
            }
        }
        return 0;
    }

    private int utter(String utteranceId, final boolean play) {
        final String id = utteranceId != null ? utteranceId : "0";
        final SpeechSynthesizerListener l = listener;
        engine.post(new Runnable() {
            @Override
            public void run() {
                l.onSynthesizeStart(id);
                if (play) {
                    l.onSpeechStart(id);
                }
                l.onSynthesizeFinish(id);
                if (play) {
                    l.onSpeechFinish(id);
                }
            }
        });
        return 0;
    }
}
