// Stand-in for the mpush client's com.mpush.client.ClientConfig: the settings App builds for the
// push client (ClientConfig.build().setX(...)...). Only the logger, log switch and user id are kept,
// for the app's mpush wrapper to read; the other settings are accepted and dropped.
package com.mpush.client;

import com.mpush.api.Logger;

public class ClientConfig {
    private Logger logger;
    private boolean logEnabled;
    private String userId;

    public static ClientConfig build() {
        return new ClientConfig();
    }

    public ClientConfig setPublicKey(String publicKey) {
        return this;
    }

    public ClientConfig setAllotServer(String allotServer) {
        return this;
    }

    public ClientConfig setDeviceId(String deviceId) {
        return this;
    }

    public ClientConfig setClientVersion(String clientVersion) {
        return this;
    }

    public ClientConfig setLogger(Logger logger) {
        this.logger = logger;
        return this;
    }

    public Logger getLogger() {
        return logger;
    }

    public ClientConfig setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
        return this;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public ClientConfig setEnableHttpProxy(boolean enableHttpProxy) {
        return this;
    }

    public ClientConfig setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public ClientConfig setTags(String tags) {
        return this;
    }
}
