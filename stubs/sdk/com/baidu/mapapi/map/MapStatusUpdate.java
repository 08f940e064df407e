// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapStatusUpdate: a change of centre
// and/or zoom level. Nothing is drawn, so BaiduMap.setMapStatus has nothing to apply it to.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
    MapStatusUpdate() {
    }
}
