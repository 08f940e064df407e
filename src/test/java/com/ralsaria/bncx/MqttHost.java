/*
 * Stands in for the Android system around the app's MQTT path in Robolectric tests. The
 * constructor creates Paho's MqttService and registers its binder, so the app's bindService call
 * connects at once. It also gives every media source a fixed length. serve drains the queue of
 * started services, creating only the classes named at construction (plus Paho's own) and reusing
 * each controller on later starts. awaitPushes keeps calling serve while asking the test server to
 * push until an order push lands, and stop must come last to tear everything down.
 */
package com.ralsaria.bncx;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonNull;
import com.ralsaria.bncx.server.ReplacementServer;
import com.ralsaria.bncx.service.MyMqttService;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The order flow's host plumbing, Android's part under Robolectric: Paho's MqttService is bound for
 * MqttAndroidClient as the system would, the services the app starts are run when the job needs
 * them, and every sound file plays (1 s).
 */
class MqttHost {
    private final Application app;
    private final List<Class<? extends Service>> needed;
    /**
     * Controllers keyed by service class name, in creation order. A second start of the same
     * service goes to the same instance, and stop destroys each one once.
     */
    private final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();
    private final ServiceController<MqttService> paho;

    @SafeVarargs
    MqttHost(Application app, Class<? extends Service>... needed) {
        this.app = app;
        this.needed = Arrays.asList(needed);
        // Every data source reports a 1000 ms duration with no prepare delay, so playback ends on
        // its own once a second of looper time passes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        paho = Robolectric.buildService(MqttService.class).create();
        // Registered before the app binds: a bindService intent equal to this one is answered with
        // this ComponentName and the created service's binder, so MqttAndroidClient connects
        // without a real system.
        Intent bind = new Intent().setClassName(app, MqttService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, MqttService.class), paho.get().onBind(bind));
    }

    /** Runs the services the app asked for since the last call (others are left unstarted). */
    void serve() {
        Intent next;
        // Each pass takes one queued start, and the loop ends only when the queue is empty. A
        // start queued by a service during its own startCommand is therefore handled in the same
        // call.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            String name = next.getComponent().getClassName();
            // Paho's service already exists from the constructor; any other name is looked up
            // among the controllers created by earlier calls.
            ServiceController<? extends Service> service = name.equals(MqttService.class.getName()) ? paho : running.get(name);
            // Only classes given to the constructor are created, so a start for any other service
            // is dropped. The service == null check keeps an existing controller from being
            // replaced.
            for (Class<? extends Service> cls : needed) {
                if (service == null && cls.getName().equals(name)) {
                    service = Robolectric.buildService(cls, next).create();
                    running.put(name, service);
                }
            }
            if (service != null) {
                // The intent is set again on every start, so onStartCommand sees this start's
                // extras rather than those of the first one.
                service.withIntent(next).startCommand(0, 1);
            }
        }
    }

    /** Serves the app until pushes reach it: a push of type 2 (which the app ignores) got through. */
    void awaitPushes(ReplacementServer server, int driverId) {
        // Size before waiting; the wait ends once the list grows past it, e.g. from 0 to 1 after
        // the first order arrives.
        final int seen = CustomApp.orderIdLinkedList.size();
        final int[] polls = {0};
        AppTestBase.waitFor("pushes to reach the app", () -> {
            serve();
            // polls[0]++ % 10 == 0 is true on polls 1, 11, 21 and so on, so the server is asked
            // for a push only every tenth poll, and only while the client is connected.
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
        // The app's services are destroyed before Paho's, the reverse of the order in which they
        // were created.
        for (ServiceController<? extends Service> service : running.values()) {
            service.destroy();
        }
        paho.destroy();
    }
}
