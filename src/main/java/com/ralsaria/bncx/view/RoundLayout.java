/*
 * Clips the layout and everything drawn in it to a rounded rectangle. The outline provider
 * rebuilds that rectangle from the view's current size whenever the outline is asked for.
 */
package com.ralsaria.bncx.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose content is clipped to rounded corners.
 */
public class RoundLayout extends RelativeLayout {
    private static final int RADIUS_DP = 8;

    public RoundLayout(Context context) {
        super(context);
        init();
    }

    public RoundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Converted to pixels once, at construction: at density 2.0 the radius is 8 × 2 = 16 px.
        final float radius = RADIUS_DP * getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Width and height are read on each call rather than captured, so the corners
                // follow any later resize.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without this the outline would only shape the shadow; clipping the children needs it.
        setClipToOutline(true);
    }
}
