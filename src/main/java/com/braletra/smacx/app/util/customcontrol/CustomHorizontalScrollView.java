/*
 * Shows a row of chart pages side by side in a horizontal scroller and snaps to whole pages.
 * setFeatureItems builds a horizontal LinearLayout holding one inflated poll_graph page per item,
 * each with a web view loading a local chart page and a progress bar that is hidden once loading
 * finishes. Touches go first to a gesture detector whose fling handler moves one page left or
 * right; if no fling is recognized, lifting the finger snaps to the nearest page. Both paths share
 * mActiveFeature as the current page index and take the page width from the view's measured width.
 */
package com.braletra.smacx.app.util.customcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.velbevel.bulbul.R;
import com.braletra.smacx.cues.WebAppInterface;

/***
 *Extends HorizontalScrollView to implement X position of
 * scrollview content
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

    /**
     * A fling counts only if the horizontal movement exceeds 2 pixels and the horizontal speed
     * exceeds 100, in the pixels per second that GestureDetector reports.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 100;
    private static final int SWIPE_MIN_DISTANCE = 2;
    /**
     * Zero-based index of the page shown; the fling handler keeps it within 0 to mItemsCount - 1.
     */
    private int mActiveFeature = 0;
    private Context mContext = null;
    private GestureDetector mGestureDetector;
    private int mItemsCount = 0;

    public CustomHorizontalScrollView(Context context) {
        super(context);
        mContext = context;
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * This method is used to inflate the items to horizontal scroll view
     *
     * @param length of Poll
     */
    public void setFeatureItems(final int length) {
        // A scroll view accepts a single direct child, so this method is meant to be called once;
        // a second call adds a second child and the platform throws IllegalStateException.
        final LinearLayout mainLayout = new LinearLayout(getContext());

        mainLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(mainLayout);
        mItemsCount = length;

        // Counts from 1, so the first page gets chart type 1 and the last gets chart type length;
        // a length of 0 leaves an empty row.
        for (int i = 1; i <= mItemsCount; i++) {
            LayoutInflater inflator = LayoutInflater.from(mContext);
            View rootView = inflator.inflate(R.layout.poll_graph, null);

            final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.graph_progress);
            progressBar.setVisibility(View.VISIBLE);

            CustomWebView mCustomWebView = (CustomWebView) rootView.findViewById(R.id.web_view);

            WebAppInterface myWebAppInterface;
            myWebAppInterface = new WebAppInterface();
            myWebAppInterface.setChartType(i);
            mCustomWebView.addJavascriptInterface(myWebAppInterface, "Android");
            mCustomWebView.getSettings().setJavaScriptEnabled(true);
            mCustomWebView.setScrollbarFadingEnabled(true);
            mCustomWebView.setLoadCompleteListener(new CustomWebView.LoadCompleteListener() {
                @Override
                public void loadComplete() {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });

            mCustomWebView.loadUrl("file:///android_asset/chart.html");
            mainLayout.addView(rootView);
        }
        // Set the scroll view scrolling to next or previous item on
        // finger up position
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector sees every event first, and a recognized fling has already
                // scrolled, so the event is consumed; otherwise up or cancel falls through to
                // snapping. mGestureDetector is assigned after this listener is set, which works
                // because touches arrive only after this method returns.
                if (mGestureDetector.onTouchEvent(event)) {
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP ||
                        event.getAction() == MotionEvent.ACTION_CANCEL) {
                    int scrollX = getScrollX();
                    int featureWidth = v.getMeasuredWidth();
                    // Adding half a width before integer division rounds to the nearest page:
                    // width 1000 and scrollX 1600 give (1600 + 500) / 1000 = 2, so the target is 2
                    // * 1000 + 2 * 2 = 2004, including 2 pixels per page.
                    mActiveFeature = ((scrollX + (featureWidth / 2)) / featureWidth);
                    int paddingToConsider = (mActiveFeature * 2);
                    int scrollTo = ((mActiveFeature * featureWidth) + paddingToConsider);
                    smoothScrollTo(scrollTo, 0);
                    return true;
                } else {
                    // Returning false for other events lets the HorizontalScrollView scroll
                    // normally while the finger moves.
                    return false;
                }
            }
        });
        mGestureDetector = new GestureDetector(new MyGestureDetector());

    }

    /**
     * This class is used to override the onFling method in order to implement X position of
     * scrolling view
     **/
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                int paddingToConsider;
                // e1 is the press and e2 the current event, so a larger start X means a swipe to
                // the left, which advances to the next page and stops at the last one.
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE &&
                        Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    int featureWidth = getMeasuredWidth();
                    mActiveFeature =
                            (mActiveFeature < (mItemsCount - 1)) ? mActiveFeature + 1 : mItemsCount - 1;
                    paddingToConsider = (mActiveFeature * 2);
                    smoothScrollTo((mActiveFeature * featureWidth) + paddingToConsider, 0);
                    return true;
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE &&
                        Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    int featureWidth = getMeasuredWidth();
                    mActiveFeature = (mActiveFeature > 0) ? mActiveFeature - 1 : 0;
                    paddingToConsider = (mActiveFeature * 2);
                    smoothScrollTo((mActiveFeature * featureWidth) + paddingToConsider, 0);

                    return true;
                }
            } catch (Exception e) {
                // The exception is only logged; the false below then lets the touch listener snap
                // to the nearest page instead.
                Log.e("Fling", "There was an error processing the Fling event:" + e.getMessage());
            }
            return false;
        }
    }

}
