/*
 * A button that always reports itself as focused. Text set to marquee ellipsizing therefore keeps
 * scrolling even when the button does not really hold input focus.
 */
package com.ralsaria.bncx.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * 自定义滚动按钮
 */

public class MarqueeButton extends AppCompatButton {

    public MarqueeButton(Context context) {
        super(context);
    }

    public MarqueeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
