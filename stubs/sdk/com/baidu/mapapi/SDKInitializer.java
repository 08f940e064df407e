// Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer (no registry serves the Baidu
// SDKs). The stand-in map has no native engine to start and works in GCJ-02 only, so both calls
// have nothing to do.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }

    public static void setCoordType(CoordType type) {
    }
}
