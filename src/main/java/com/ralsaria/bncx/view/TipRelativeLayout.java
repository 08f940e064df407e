/*
 * Shows a tip bar with two chained slides. showTips makes it visible and slides it down by its own
 * height. The end of that slide starts the slide back up, delayed so the bar rests in place; the
 * end of the second slide hides the view and then calls the optional callback. The whole run takes
 * 300 + 2500 + 300 = 3100 ms.
 */
package com.ralsaria.bncx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

/**
 * A tip bar that drops in from the top, stays a moment and slides back up; then it tells its
 * AnimationEndCallback.
 */
public class TipRelativeLayout extends RelativeLayout {
    /**
     * Duration of each slide, in milliseconds.
     */
    private static final long SLIDE_TIME = 300;
    /**
     * How long the bar rests, fully shown, before it slides back up, in milliseconds.
     */
    private static final long SHOW_TIME = 2500;

    public interface AnimationEndCallback {
        void onAnimationEnd();
    }

    private AnimationEndCallback animationEnd;

    public TipRelativeLayout(Context context) {
        super(context);
    }

    public TipRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TipRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Keeps the content below a bar of this height (the status bar).
     */
    public void setTitleHeight(int height) {
        // Only the top padding is replaced; the other three sides keep their current values.
        setPadding(getPaddingLeft(), height, getPaddingRight(), getPaddingBottom());
    }

    public void setAnimationEnd(AnimationEndCallback animationEnd) {
        this.animationEnd = animationEnd;
    }

    public void showTips() {
        setVisibility(VISIBLE);
        // -1 relative to self starts the bar one full height above its place, hidden; 0 is its
        // laid-out position.
        TranslateAnimation in = slide(-1f, 0f);
        in.setAnimationListener(new EndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                TranslateAnimation out = slide(0f, -1f);
                out.setStartOffset(SHOW_TIME);
                // Holds the bar at its raised end position rather than letting it spring back into
                // place before it is set GONE.
                out.setFillAfter(true);
                out.setAnimationListener(new EndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Hidden before the callback runs, so the callback already sees the view
                        // as GONE.
                        setVisibility(GONE);
                        if (animationEnd != null) {
                            animationEnd.onAnimationEnd();
                        }
                    }
                });
                startAnimation(out);
            }
        });
        startAnimation(in);
    }

    private static TranslateAnimation slide(float fromY, float toY) {
        // Only Y moves; both X values are 0, and all four values are fractions of the view's own
        // size.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(SLIDE_TIME);
        return animation;
    }

    /**
     * Empty start and repeat handlers, so the two anonymous listeners only need to write
     * onAnimationEnd.
     */
    private abstract static class EndListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
