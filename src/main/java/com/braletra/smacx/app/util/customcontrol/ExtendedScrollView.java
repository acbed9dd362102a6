/*
 * Checks on every scroll change whether the view's bottom edge has reached the end of its content
 * and, if so, calls the listener, so each further scroll event at the bottom calls it again.
 */
package com.braletra.smacx.app.util.customcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that calls its OnBottomReachedListener whenever a scroll brings the bottom of its
 * content into view.
 */
public class ExtendedScrollView extends ScrollView {

    private OnBottomReachedListener bottomReachedListener;

    public ExtendedScrollView(Context context) {
        super(context);
    }

    public ExtendedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBottomReachedListener(OnBottomReachedListener listener) {
        this.bottomReachedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (bottomReachedListener != null && getChildCount() > 0) {
            View child = getChildAt(getChildCount() - 1);
            // Gives the distance from the view's bottom edge to the content's end: with the
            // child's bottom at 2000, no padding, a height of 800 and a scrollY of 1200, diff is 0
            // and the listener fires.
            int diff = child.getBottom() + getPaddingBottom() - (getHeight() + t);
            if (diff <= 0) {
                bottomReachedListener.onBottomReached();
            }
        }
    }
}
