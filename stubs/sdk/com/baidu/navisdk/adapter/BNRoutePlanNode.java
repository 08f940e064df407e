// Stand-in for the Baidu navigation SDK's com.baidu.navisdk.adapter.BNRoutePlanNode (no registry
// serves it): a route point, which the app uses only as a coordinate holder.
package com.baidu.navisdk.adapter;

public class BNRoutePlanNode {
    /**
     * Only GCJ02 here; the SDK's enum also lists other coordinate systems, such as WGS84 and
     * BD09LL.
     */
    public enum CoordinateType {
        GCJ02
    }

    private final double longitude;
    private final double latitude;

    /** Name, description and coordinate type are not kept: the app reads only the point. */
    public BNRoutePlanNode(double longitude, double latitude, String name, String description,
                           CoordinateType coordinateType) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
