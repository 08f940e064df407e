/*
 * Holds one notification's values as they are set. The class exposes only setters, and nid stays 0
 * until it is set.
 */
package com.ralsaria.bncx.mpush;

import org.json.JSONObject;

/**
 * An MPush notification message (title, ticker, content, notification id and extras), as
 * MPushReceiver reads it from a push.
 */
public class NotificationDO {
    private String content;
    private String title;
    private String ticker;
    private int nid;
    /**
     * This code keeps the given JSONObject reference and does not copy it.
     */
    private JSONObject extras;

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public void setNid(int nid) {
        this.nid = nid;
    }

    public void setExtras(JSONObject extras) {
        this.extras = extras;
    }
}
