/*
 * Subclasses supply OverlayOptions; addToMap adds each one to the BaiduMap and keeps the Overlay
 * it returns, and zoomToSpan frames the markers among those kept overlays. zoomToSpan therefore
 * changes nothing before addToMap has run.
 */
package com.ralsaria.bncx.activity.bd;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the overlays a subclass gives on a BaiduMap and fits the map to its markers. Marker and
 * line taps are the subclass's (BaiduMap's click listeners).
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener, BaiduMap.OnPolylineClickListener {

    private final BaiduMap mBaiduMap;
    /**
     * Filled only by addToMap and never cleared here, so a second addToMap call adds and keeps
     * another set.
     */
    private final List<Overlay> mOverlayList = new ArrayList<Overlay>();

    public OverlayManager(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    /** The overlays to add to the map. */
    public abstract List<OverlayOptions> getOverlayOptions();

    public final void addToMap() {
        for (OverlayOptions options : getOverlayOptions()) {
            mOverlayList.add(mBaiduMap.addOverlay(options));
        }
    }

    /** Centres the map on the box around the added markers; without markers nothing changes. */
    public void zoomToSpan() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean hasMarker = false;
        for (Overlay overlay : mOverlayList) {
            if (overlay instanceof Marker) {
                hasMarker = true;
                // Only markers count; lines and other overlays do not widen the box.
                builder.include(((Marker) overlay).getPosition());
            }
        }
        // The box around all included positions, built even when none was included; hasMarker
        // decides whether it is used.
        LatLngBounds bounds = builder.build();
        if (hasMarker && bounds != null) {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
        }
    }
}
