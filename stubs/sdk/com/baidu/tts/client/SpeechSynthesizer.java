// Stand-in for the Baidu TTS SDK's com.baidu.tts.client.SpeechSynthesizer (a Baidu cloud speech
// engine). initTts succeeds (0) once a context, an app id and both keys are set. Each speak or
// synthesize call returns 0 and is reported, in order, on the engine's own thread to the listener
// set at call time, as an engine that produces no audio data would: synthesis start and finish,
// and for speak also speech start and finish.
package com.baidu.tts.client;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "spk";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_HIGH_SPEED_NETWORK = "HIGH_SPEED_NETWORK";

    private static final int ERROR_NOT_AUTHORIZED = -1;
    private static SpeechSynthesizer instance;

    private final ExecutorService engine = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "tts-engine");
            t.setDaemon(true);
            return t;
        }
    });
    private Context context;
    private SpeechSynthesizerListener listener;
    private String appId;
    private String apiKey;
    private String secretKey;
    private int nextUtteranceId = 0;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    /** Speaker, volume, speed and pitch shape audio, which the stand-in does not produce. */
    public int setParam(String key, String value) {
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

    public int pause() {
        return 0;
    }

    public int resume() {
        return 0;
    }

    /** Utterances finish as soon as they run (there is no audio), so there is nothing to stop. */
    public int stop() {
        return 0;
    }

    /** The stand-in has no offline voice models. */
    public int loadModel(String textModelFile, String speechModelFile) {
        return 0;
    }

    public int setStereoVolume(float left, float right) {
        return 0;
    }

    public int release() {
        engine.shutdown();
        synchronized (SpeechSynthesizer.class) {
            if (instance == this) {
                instance = null;
            }
        }
        return 0;
    }

    private synchronized int utter(String utteranceId, final boolean play) {
        final String id = utteranceId != null ? utteranceId : String.valueOf(nextUtteranceId++);
        final SpeechSynthesizerListener l = listener;
        engine.execute(new Runnable() {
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
