// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap: the map of a MapView. It draws
// nothing and keeps nothing; it reports itself loaded on the main thread once a load callback is
// set.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

public class BaiduMap {
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        boolean onPolylineClick(Polyline polyline);
    }

    BaiduMap() {
    }

    /**
     * The callback is posted at once because nothing loads, whereas Baidu's map calls it after the
     * map has finished loading.
     */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    /** Nothing is drawn, so the padding changes nothing. */
    public void setViewPadding(int left, int top, int right, int bottom) {
    }

    public Overlay addOverlay(OverlayOptions options) {
        return options.newOverlay();
    }

    /** Nothing is kept, so there is nothing to clear. */
    public void clear() {
    }

    /** Nothing is drawn, so where the map looks changes nothing. */
    public void setMapStatus(MapStatusUpdate update) {
    }
}
