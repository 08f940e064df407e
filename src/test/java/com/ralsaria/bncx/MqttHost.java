package com.ralsaria.bncx;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonNull;
import com.ralsaria.bncx.server.ReplacementServer;
import com.ralsaria.bncx.service.MyMqttService;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 10's host plumbing, Android's part under Robolectric: Paho's MqttService is bound for
 * MqttAndroidClient as the system would, the services the app starts are run when the job needs
 * them, every sound file plays (1 s), and the statics of MyMqttService and App's location client start
 * and end as a process's do.
 */
class MqttHost {
    private final Application app;
    private final List<Class<? extends Service>> needed;
    private final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();
    private final ServiceController<MqttService> paho;

    @SafeVarargs
    MqttHost(Application app, Class<? extends Service>... needed) {
        this.app = app;
        this.needed = Arrays.asList(needed);
        MyMqttService.lock = true;
        MyMqttService.setMqttAndroidClient(null);
        ReflectionHelpers.setStaticField(App.class, "mLocationClient", null); // else it holds an earlier test's app
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        paho = Robolectric.buildService(MqttService.class).create();
        Intent bind = new Intent().setClassName(app, MqttService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, MqttService.class), paho.get().onBind(bind));
    }

    /** Runs the services the app asked for since the last call (others are left unstarted). */
    void serve() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            String name = next.getComponent().getClassName();
            ServiceController<? extends Service> service = name.equals(MqttService.class.getName()) ? paho : running.get(name);
            for (Class<? extends Service> cls : needed) {
                if (service == null && cls.getName().equals(name)) {
                    service = Robolectric.buildService(cls, next).create();
                    running.put(name, service);
                }
            }
            if (service != null) {
                service.withIntent(next).startCommand(0, 1);
            }
        }
    }

    /** Serves the app until pushes reach it: a push of type 2 (which the app ignores) got through. */
    void awaitPushes(ReplacementServer server, int driverId) {
        final int seen = CustomApp.orderIdLinkedList.size();
        final int[] polls = {0};
        AppTestBase.waitFor("pushes to reach the app", () -> {
            serve();
            if (polls[0]++ % 10 == 0 && MyMqttService.getMqttAndroidClient() != null
                    && MyMqttService.getMqttAndroidClient().isConnected()) {
                server.push("2", JsonNull.INSTANCE, driverId);
            }
            return CustomApp.orderIdLinkedList.size() > seen;
        });
    }

    /** Stops what was started, as when the process ends (the MQTT connection closes). */
    void stop() {
        MqttAndroidClient client = MyMqttService.getMqttAndroidClient();
        if (client != null) { // no callbacks from now on: its connection-lost one would reconnect
            LocalBroadcastManager.getInstance(app).unregisterReceiver(client);
        }
        for (ServiceController<? extends Service> service : running.values()) {
            service.destroy();
        }
        paho.destroy();
        MyMqttService.lock = true;
        MyMqttService.setMqttAndroidClient(null);
    }

    /**
     * The device's speech engine (@Config(shadows = MqttHost.Engine.class)): it binds at once, speaks
     * Chinese, and reports each file it synthesises done from its own thread, as an engine service does.
     */
    @Implements(TextToSpeech.class)
    public static class Engine extends ShadowTextToSpeech {
        @Implementation
        @Override
        protected void __constructor__(Context context, TextToSpeech.OnInitListener listener, String engine,
                                       String packageName, boolean useFallback) {
            super.__constructor__(context, listener, engine, packageName, useFallback);
            new Handler(Looper.getMainLooper()).post(() -> listener.onInit(TextToSpeech.SUCCESS));
        }

        @Implementation
        protected Voice getDefaultVoice() {
            return new Voice("zh-CN", Locale.CHINA, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null);
        }

        @Implementation
        @Override
        protected int synthesizeToFile(CharSequence text, Bundle params, File file, String id) throws IOException {
            super.synthesizeToFile(text, params, file, id);
            UtteranceProgressListener done = getUtteranceProgressListener();
            new Thread(() -> done.onDone(id)).start();
            return TextToSpeech.SUCCESS;
        }
    }
}
