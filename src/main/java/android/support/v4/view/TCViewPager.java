/*
 * A ViewPager subclass that only passes its two constructors through to ViewPager and adds no
 * behavior of its own.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The ViewPager the tour screen binds its CirclePageIndicator to.
 */
public class TCViewPager extends ViewPager {

    public TCViewPager(Context context) {
        super(context);
    }

    public TCViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
