// Stand-in for the mpush client's com.mpush.client.ClientConfig: the settings App builds for the
// push client (ClientConfig.build().setX(...)...), kept for the app's mpush wrapper to read.
package com.mpush.client;

import com.mpush.api.Logger;

public class ClientConfig {
    private String publicKey;
    private String allotServer;
    private String deviceId;
    private String clientVersion;
    private Logger logger;
    private boolean logEnabled;
    private boolean enableHttpProxy;
    private String userId;
    private String tags;

    public static ClientConfig build() {
        return new ClientConfig();
    }

    public ClientConfig setPublicKey(String publicKey) {
        this.publicKey = publicKey;
        return this;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public ClientConfig setAllotServer(String allotServer) {
        this.allotServer = allotServer;
        return this;
    }

    public String getAllotServer() {
        return allotServer;
    }

    public ClientConfig setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public ClientConfig setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
        return this;
    }

    public String getClientVersion() {
        return clientVersion;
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
        this.enableHttpProxy = enableHttpProxy;
        return this;
    }

    public boolean isEnableHttpProxy() {
        return enableHttpProxy;
    }

    public ClientConfig setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public ClientConfig setTags(String tags) {
        this.tags = tags;
        return this;
    }

    public String getTags() {
        return tags;
    }
}
