// Stand-in for the Baidu map SDK's com.baidu.mapapi.CoordType: the coordinate system the map
// works in (App selects GCJ-02).
package com.baidu.mapapi;

public enum CoordType {
    GCJ02
}
