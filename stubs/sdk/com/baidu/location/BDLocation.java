// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation: one result of a
// LocationClient, with its result type, position (in the option's coordinate system), speed and
// direction as the platform fix gave them.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCacheLocation = 65;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final float speed;
    private final float direction;

    BDLocation(int locType, double latitude, double longitude, float speed, float direction) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.direction = direction;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getSpeed() {
        return speed;
    }

    public float getDirection() {
        return direction;
    }
}
