/*
 * Shows an order's locations on an AMap map view. The order arrives as a serializable intent
 * extra, the map view is created with the saved state, and markers are drawn only once the map
 * reports it has loaded. With both start and destination set, two markers are added and the camera
 * moves to the destination. With only a start, a single start marker is centred. Otherwise a
 * single driver-icon marker is placed at the source coordinates. The lifecycle overrides forward
 * to the MapView.
 */
package com.ralsaria.bncx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.entity.Order;

import java.util.ArrayList;
import java.util.List;

public class MapActivity extends Activity {
    private MapView mMapView;
    private AMap aMap;
    private Order order;
    /**
     * Zoom level used by every camera move in moveToPoint.
     */
    private float mapZoom = 18;
    private static final int MARKER_ICON_RES_ID_DRIVER = R.mipmap.icon_marker_user;
    private static final int MARKER_ICON_RES_ID_START = R.mipmap.start;
    private static final int MARKER_ICON_RES_ID_END = R.mipmap.end;
    private static final int MARKER_ICON_RES_ID_GRAB_DRIVER = R.mipmap.qiang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // The order is read once here. showMap and the location checks use it without a null
        // check, so the caller must pass an "order" extra.
        order = (Order) getIntent().getSerializableExtra("order");
        initMap(savedInstanceState);
    }

    private void initMap(Bundle savedInstanceState) {
        mMapView = (MapView) findViewById(R.id.mapView);
        mMapView.setVisibility(View.VISIBLE);
        // The MapView gets onCreate with the saved state before getMap is used, matching the
        // lifecycle calls forwarded further down.
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();
        // Markers and camera moves wait until loading completes, so they act on a ready map.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                showMap();
            }
        });
    }

    private void showMap() {
        boolean hasStartLocation = hasStartLocation();
        boolean hasEndLocation = hasEndLocation();
        // Example: start (30.1, 120.2) and destination (30.3, 120.5) both count as set, so two
        // markers are drawn and the camera centres on (30.3, 120.5).
        if(hasStartLocation && hasEndLocation){
            List<MarkerOptions> list = new ArrayList<MarkerOptions>();
            LatLng latlng1 = new LatLng(order.getSrc_lat(),order.getSrc_lon());
            BitmapDescriptor bitmapDescriptor1 = BitmapDescriptorFactory.fromResource(MARKER_ICON_RES_ID_START);
            MarkerOptions markerOption1 = new MarkerOptions().position(latlng1).icon(bitmapDescriptor1).draggable(false);

            LatLng latlng2 = new LatLng(order.getDst_lat(),order.getDst_lon());
            BitmapDescriptor bitmapDescriptor2 = BitmapDescriptorFactory.fromResource(MARKER_ICON_RES_ID_END);
            MarkerOptions markerOption2 = new MarkerOptions().position(latlng2).icon(bitmapDescriptor2).draggable(false);
            list.add(markerOption1);
            list.add(markerOption2);
            addMarker(list);
        }else if(hasStartLocation){
            addOnlyMarkerAndMoveToCenter(order.getSrc_lat(),order.getSrc_lon(), MARKER_ICON_RES_ID_START);
        }else{
            addOnlyMarkerAndMoveToCenter(order.getSrc_lat(),order.getSrc_lon(),MARKER_ICON_RES_ID_DRIVER);
        }
    }

    /**
     * A location counts as set if either coordinate is positive. (0, 0), or two negative values,
     * count as missing.
     */
    private boolean hasStartLocation() {
        double src_lon = order.getSrc_lon();
        double src_lat = order.getSrc_lat();
        if(src_lon > 0 || src_lat > 0){
            return true;
        }else{
            return false;
        }
    }
    private boolean hasEndLocation() {
        double dst_lon = order.getDst_lon();
        double dst_lat = order.getDst_lat();
        if(dst_lon > 0 || dst_lat > 0){
            return true;
        }else{
            return false;
        }
    }
    /**
     * 移动到某一经纬度位置
     *
     * @param latitude
     * @param longitude
     */
    private void moveToPoint(double latitude, double longitude) {
        if (aMap == null) {
            return;
        }
        try {
            // The camera keeps bearing and tilt at 0 and the zoom at mapZoom.
            CameraUpdate mCameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(
                    new LatLng(latitude, longitude), mapZoom, 0, 0));
            aMap.animateCamera(mCameraUpdate);

        } catch (Exception e) {

        }

    }



    /**
     * 添加单个标志并移动到该位置
     */
    private void addOnlyMarkerAndMoveToCenter(double latitude, double longitude, int RES_ID) {
        if (aMap == null) {
            return;
        }
        // clear removes every earlier marker, so only this one remains.
        aMap.clear();
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromResource(RES_ID));
        markerOptions.position(new LatLng(latitude, longitude));
        markerOptions.draggable(false);
        aMap.addMarker(markerOptions);

        moveToPoint(latitude, longitude);
    }
    private void addMarker(List<MarkerOptions> list) {
        if (aMap == null) {
            return;
        }
        aMap.clear();
        for (MarkerOptions markerOptions:list){
            aMap.addMarker(markerOptions);
        }
        // Centres on the destination, not on the midpoint of the two markers.
        moveToPoint(order.getDst_lat(),order.getDst_lon());
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (null != mMapView) {
            mMapView.onResume();
        }
    }

    /*
     * 暂停地图的绘制
     */
    @Override
    public void onStop() {
        super.onStop();
        if (null != mMapView) {
            // The MapView's onPause is forwarded from this activity's onStop.
            mMapView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mMapView) {
            mMapView.onDestroy();
        }
    }

    /*
     * 保存地图当前的状态
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != mMapView) {
            // Forwarding lets the MapView keep its state across recreation, matching the bundle
            // passed to its onCreate.
            mMapView.onSaveInstanceState(outState);
        }
    }
}
