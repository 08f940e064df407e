/*
 * A RelativeLayout that measures itself and its children with the width spec in place of the
 * height spec, so the height gets the width's constraint. For example, an exact width of 300px
 * also yields an exact height of 300px.
 */
package com.ralsaria.bncx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 保持宽高相等的RelativeLayout
 */

public class EqualProportionRelativeLayout extends RelativeLayout {
    public EqualProportionRelativeLayout(Context context) {
        super(context);
    }

    public EqualProportionRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EqualProportionRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
