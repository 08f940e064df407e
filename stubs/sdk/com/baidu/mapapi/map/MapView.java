// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapView: a plain FrameLayout that draws
// no map (the layout inflates it with its attributes).
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The stand-in shows no zoom controls. */
    public void showZoomControls(boolean show) {
    }

    /**
     * The lifecycle calls are empty because no map engine runs here to pause or release.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
