// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.core.RouteLine: one planned route,
// of which the app reads the length in metres.
package com.baidu.mapapi.search.core;

public class RouteLine {
    private final int distance;

    protected RouteLine(int distance) {
        this.distance = distance;
    }

    public int getDistance() {
        return distance;
    }
}
