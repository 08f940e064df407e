// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.OverlayOptions: the description of
// something to add to a BaiduMap, which makes the Overlay that the map keeps.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay newOverlay();
}
