/*
 * One shared instance whose state depends on call order: checkInit, then setClientConfig, then
 * startPush. Until the first two have run, start and bind return without effect. started records
 * that the client should be connected, and running records that it is connected. pausePush
 * therefore clears only running, which lets resumePush reconnect. The bound account is the
 * ClientConfig's userId, so every connect sends the bind broadcast again, and every state change
 * ends in a broadcast limited to this package.
 */
package com.ralsaria.bncx.mpush;

import android.content.Context;
import android.content.Intent;

import com.mpush.api.Logger;
import com.mpush.client.ClientConfig;

/**
 * The app's MPush client. It keeps the client's state (initialised, started, running, bound
 * account) and reports its changes with the com.mpush.* broadcasts that MPushReceiver handles,
 * as the MPush client does. There is no MPush server here: a start or resume connects at once,
 * and a bind succeeds once connected.
 */
public final class MPush {
    /**
     * Created eagerly; its state is shared by the whole process.
     */
    public static final MPush I = new MPush();

    private Context context;
    private ClientConfig clientConfig;
    private boolean started;
    private boolean running;

    private MPush() {
    }

    /** Keeps the application context; it is the first call before any other. */
    public MPush checkInit(Context context) {
        if (this.context == null) {
            // Only the first context is kept, and it is converted to the application context so
            // that no Activity is held. Later calls return the instance unchanged.
            this.context = context.getApplicationContext();
        }
        return this;
    }

    public void setClientConfig(ClientConfig clientConfig) {
        this.clientConfig = clientConfig;
        // The logger's switch is set from the config's log flag each time a config is set.
        Logger logger = clientConfig.getLogger();
        if (logger != null) {
            logger.enable(clientConfig.isLogEnabled());
        }
    }

    /** True once checkInit and setClientConfig have run. */
    public boolean hasInit() {
        return context != null && clientConfig != null;
    }

    public boolean hasStarted() {
        return started;
    }

    public boolean hasRunning() {
        return running;
    }

    /** Starts and connects; does nothing before init or when already started. */
    public void startPush() {
        if (!hasInit() || started) {
            return;
        }
        started = true;
        connect();
    }

    public void stopPush() {
        if (!started) {
            return;
        }
        // stopPush calls disconnect even when the client is paused, so a second disconnected
        // broadcast goes out.
        started = false;
        disconnect();
    }

    public void pausePush() {
        // started stays true, so resumePush can reconnect later.
        if (running) {
            disconnect();
        }
    }

    public void resumePush() {
        if (started && !running) {
            connect();
        }
    }

    /** Makes userId/tags the account to bind; it is bound now when connected, else on connect. */
    public void bindAccount(String userId, String tags) {
        if (!hasInit()) {
            return;
        }
        // The account is stored even while disconnected; connect sends its bind broadcast later.
        clientConfig.setUserId(userId).setTags(tags);
        if (running) {
            sendBindResult();
        }
    }

    public void unbindAccount() {
        // Returns early when no account is bound, so UNBIND_USER is never broadcast for an empty
        // binding.
        if (!hasInit() || clientConfig.getUserId() == null) {
            return;
        }
        clientConfig.setUserId(null).setTags(null);
        if (running) {
            send(new Intent("com.mpush.UNBIND_USER").putExtra("bind_ret", true));
        }
    }

    /** Acknowledges a received push message. */
    public void ack(int messageId) {
        // Only logs; nothing is sent anywhere.
        log("ack message " + messageId);
    }

    private void connect() {
        running = true;
        log("connected");
        send(new Intent("com.mpush.CONNECTIVITY_CHANGE").putExtra("connect_state", true));
        // Binds again on every connect, so after a pause and resume the receiver gets BIND_USER
        // again.
        if (clientConfig.getUserId() != null) {
            sendBindResult();
        }
    }

    private void disconnect() {
        running = false;
        log("disconnected");
        send(new Intent("com.mpush.CONNECTIVITY_CHANGE").putExtra("connect_state", false));
    }

    private void sendBindResult() {
        send(new Intent("com.mpush.BIND_USER").putExtra("user_id", clientConfig.getUserId()).putExtra("bind_ret", true));
    }

    private void send(Intent intent) {
        // Every path into send first passes hasInit, so context is set here. The category and the
        // explicit package keep the broadcast within this app.
        intent.addCategory(context.getPackageName()).setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private void log(String msg) {
        // Safe to call before setClientConfig; it logs nothing then.
        Logger logger = clientConfig == null ? null : clientConfig.getLogger();
        if (logger != null) {
            logger.i("MPush %s", msg);
        }
    }
}
