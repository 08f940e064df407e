// Stand-in for the JPush Android client's cn.jpush.android.data.JPushLocalNotification: the
// local notification that JPushInterface.addLocalNotification shows.
package cn.jpush.android.data;

public class JPushLocalNotification {
    private String content;
    private String title;
    private long notificationId;
    private long broadcastTime;
    private String extras;

    /** The stand-in has a single notification style, so the builder id is not used. */
    public void setBuilderId(long builderId) {
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    public long getNotificationId() {
        return notificationId;
    }

    /**
     * This is only the displayed time here, whereas JPush fires the notification at this time.
     */
    public void setBroadcastTime(long broadcastTime) {
        this.broadcastTime = broadcastTime;
    }

    public long getBroadcastTime() {
        return broadcastTime;
    }

    /** The extras as a JSON string; they reach the receiver as JPushInterface.EXTRA_EXTRA. */
    public void setExtras(String extras) {
        this.extras = extras;
    }

    public String getExtras() {
        return extras;
    }
}
