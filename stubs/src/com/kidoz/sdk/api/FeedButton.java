// Stand-in for the Kidoz ads SDK's com.kidoz.sdk.api.FeedButton (not served by any registry): a plain
// empty view of the given size; no ad content.
package com.kidoz.sdk.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FeedButton extends FrameLayout {

	public FeedButton(Context context) {
		super(context);
	}

	public FeedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFeedButtonSizeDp(int sizeDp) {
		int px = Math.round(sizeDp * getResources().getDisplayMetrics().density);
		setMinimumWidth(px);
		setMinimumHeight(px);
		requestLayout();
	}
}
