// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Polyline: a line overlay (the app only
// names the type in its overlay click handler; it adds no lines).
package com.baidu.mapapi.map;

public class Polyline extends Overlay {
}
