/*
 * Wraps the library's circle indicator so that it satisfies PageIndicator with TCViewPager
 * parameters. The three constructors and the two setViewPager overrides only pass through to the
 * superclass.
 */
package com.braletra.smacx.app.util;

import android.content.Context;
import android.support.v4.view.TCViewPager;
import android.util.AttributeSet;

/**
 * Row of circles, one per page of a TCViewPager, with the current page filled. Drawing, touch
 * and the page-change forwarding come from the ViewPagerIndicator library's indicator; this class
 * binds it to the project's PageIndicator.
 */
public class CirclePageIndicator extends com.viewpagerindicator.CirclePageIndicator implements PageIndicator {

    public CirclePageIndicator(Context context) {
        super(context);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setViewPager(TCViewPager view) {
        // Here the library indicator takes over the pager's page change listener, and it needs an
        // adapter already set on the pager.
        super.setViewPager(view);
    }

    @Override
    public void setViewPager(TCViewPager view, int initialPosition) {
        super.setViewPager(view, initialPosition);
    }
}
