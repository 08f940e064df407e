// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient. While started, it asks
// the platform LocationManager for GPS fixes at the option's scan span and hands each one, on the
// main thread, to the registered listeners as a BDLocation of type TypeGpsLocation. With the
// "gcj02" coordinate type (the one the app sets) the WGS-84 fix is converted to GCJ-02; other
// types get the fix as it is. Without location permission the platform refuses, and the listeners
// get a TypeServerError result instead.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started = false;

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            LatLng point = new LatLng(fix.getLatitude(), fix.getLongitude());
            if ("gcj02".equalsIgnoreCase(option.coorType)) {
                point = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON)
                        .coord(point).convert();
            }
            // Speed is passed in metres per second, as Location gives it, whereas Baidu's
            // BDLocation.getSpeed reports km/h.
            deliver(new BDLocation(BDLocation.TypeGpsLocation, point.latitude, point.longitude,
                    fix.getSpeed(), fix.getBearing()));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        try {
            // The scan span goes straight to requestLocationUpdates, so 0 (the option's default)
            // asks for updates as often as GPS gives them. In Baidu's SDK a span under 1000 ms
            // asks for a single fix.
            locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0,
                    gpsListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(new BDLocation(BDLocation.TypeServerError, 0, 0, 0, 0));
                }
            });
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        locationManager().removeUpdates(gpsListener);
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void deliver(BDLocation location) {
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
    }
}
