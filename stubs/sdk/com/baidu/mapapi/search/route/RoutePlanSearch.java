// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.route.RoutePlanSearch (a Baidu cloud
// service). It answers each search with one route whose length is the great-circle distance
// between the two plan nodes, in whole metres. The answer comes asynchronously: on the caller's
// Looper when its thread has one, otherwise on a new thread.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

public class RoutePlanSearch {
    private static final double EARTH_RADIUS = 6378137.0; // metres

    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        final OnGetRoutePlanResultListener l = listener;
        final DrivingRouteResult result = new DrivingRouteResult(
                new DrivingRouteLine(distance(option.from, option.to)));
        answer(new Runnable() {
            @Override
            public void run() {
                l.onGetDrivingRouteResult(result);
            }
        });
        return true;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        final OnGetRoutePlanResultListener l = listener;
        final WalkingRouteResult result = new WalkingRouteResult(
                new WalkingRouteLine(distance(option.from, option.to)));
        answer(new Runnable() {
            @Override
            public void run() {
                l.onGetWalkingRouteResult(result);
            }
        });
        return true;
    }

    /** Drops the listener; a search already made is still answered. */
    public void destroy() {
        listener = null;
    }

    private static void answer(Runnable r) {
        Looper looper = Looper.myLooper();
        if (looper != null) {
            new Handler(looper).post(r);
        } else {
            new Thread(r).start();
        }
    }

    private static int distance(PlanNode from, PlanNode to) {
        double lat1 = Math.toRadians(from.location.latitude);
        double lat2 = Math.toRadians(to.location.latitude);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(to.location.longitude - from.location.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return (int) Math.round(2 * EARTH_RADIUS * Math.asin(Math.sqrt(h)));
    }
}
