// Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption. The stand-in
// LocationClient uses the scan span and the coordinate type; it always locates by GPS, and the
// other settings (address, POIs, altitude, process handling...) have nothing to act on.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    int scanSpan;
    String coorType = "gcj02";

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /**
     * GPS is always used here, whereas Baidu's option uses this flag to decide whether GPS may be
     * opened.
     */
    public void setOpenGps(boolean openGps) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean need) {
    }

    public void setIsNeedLocationDescribe(boolean need) {
    }

    public void setNeedDeviceDirect(boolean need) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void setIsNeedLocationPoiList(boolean need) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setIsNeedAltitude(boolean need) {
    }

    public void setEnableSimulateGps(boolean enable) {
    }
}
