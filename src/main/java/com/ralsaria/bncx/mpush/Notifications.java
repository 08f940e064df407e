/*
 * A shared instance that init binds to the application context. clean then cancels notifications
 * through NotificationManager. The icon setters only store their values in fields.
 */
package com.ralsaria.bncx.mpush;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * The MPush notifications of the app: the icons they use, and clean(Intent), which removes the
 * notification that the user opened (its id is the intent's EXTRA_NID).
 */
public final class Notifications {
    public static final Notifications I = new Notifications();
    private static final String EXTRA_NID = "nid";

    private Context context;
    private int smallIcon;
    private Bitmap largeIcon;

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public void setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
    }

    public void clean(Intent intent) {
        // A missing extra gives 0. Any id of 0 or less, or any call before init, does nothing, so
        // intents that do not come from a notification pass through unchanged. For example, nid 7
        // cancels notification 7.
        int nid = intent.getIntExtra(EXTRA_NID, 0);
        if (context != null && nid > 0) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(nid);
        }
    }
}
