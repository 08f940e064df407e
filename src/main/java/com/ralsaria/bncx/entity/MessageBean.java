/*
 * Carries one message string together with optional extras, namely a text-to-speech package name,
 * an init flag, a JSONObject, an install URI, a timing string and two Order references. Only
 * message is set at construction; every other field stays null or false until its setter is
 * called, and no method checks one field against another.
 */
package com.ralsaria.bncx.entity;

import org.json.JSONObject;

public class MessageBean {
    private String message;

    private boolean initSuccess;
    /**
     * 默认包名
     */
    private String ttsPackName;

    public String getTtsPackName() {
        return ttsPackName;
    }

    public void setTtsPackName(String ttsPackName) {
        this.ttsPackName = ttsPackName;
    }

    public boolean isInitSuccess() {
        return initSuccess;
    }

    public void setInitSuccess(boolean initSuccess) {
        this.initSuccess = initSuccess;
    }

    /**
     * getJsonObject returns the same JSONObject reference that was set, so edits through either
     * holder are seen by the other.
     */
    private JSONObject jsonObject;
    private String installUri;

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public String getInstallUri() {
        return installUri;
    }

    public void setInstallUri(String installUri) {
        this.installUri = installUri;
    }

    /**
     * 预约时间
     */
    private String timing;

    public String getTiming() {
        return timing;
    }

    public void setTiming(String timing) {
        this.timing = timing;
    }

    /**
     * 新消息订单  and 预约单
     */
    private Order newOrder;

    public Order getNewOrder() {
        return newOrder;
    }

    public void setNewOrder(Order newOrder) {
        this.newOrder = newOrder;
    }

    /**
     * 已取消 订单查询
     */
    private Order delOrder;

    public Order getDelOrder() {
        return delOrder;
    }

    public void setDelOrder(Order delOrder) {
        this.delOrder = delOrder;
    }

    /**
     * The only constructor, so every instance is built with a message, which is null if null is
     * passed.
     */
    public MessageBean(String message) {
        this.message = message;
    }


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
