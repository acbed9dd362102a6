/*
 * Gates both touch entry points on one flag: with swipeable false, intercepting and handling both
 * return false, so a horizontal drag is never taken from a child and the current page stays put.
 */
package com.braletra.smacx.app.util.customcontrol;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose paging can be switched off, e.g. while a comment row is being swiped. When not
 * swipeable it neither intercepts nor handles touches, so they reach its children.
 */
public class CustomViewPager extends ViewPager {

    private boolean swipeable = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The flag is read on every touch event, so switching it mid-gesture affects the events still
     * to come.
     */
    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!swipeable) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeable) {
            return false;
        }
        return super.onTouchEvent(event);
    }
}
