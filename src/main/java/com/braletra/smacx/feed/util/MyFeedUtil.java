/*
 * Renders a feed item's creation time as relative text on a TextView. It converts the seconds
 * timestamp to milliseconds and guards against missing, non-numeric and future values.
 */
package com.braletra.smacx.feed.util;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.TextView;

import com.braletra.smacx.app.model.MyFeedBean;
import com.braletra.smacx.logging.Logger;

/**
 * Formatting helpers for feed rows. Built with the fragment that shows the feed (MyFeedAdapter) or
 * with an activity (ProfileTab).
 */
public class MyFeedUtil {

	private static final String TAG = "MyFeedUtil";

	private Context mContext;

	public MyFeedUtil(Fragment fragment) {
		if (fragment != null) {
			// getActivity() returns null while the fragment is detached, so mContext can be null.
			mContext = fragment.getActivity();
		}
	}

	public MyFeedUtil(Context context) {
		mContext = context;
	}

	/**
	 * Shows how long ago the item was created, e.g. "5 minutes ago". The item's ts is in seconds;
	 * an empty or non-numeric ts leaves the view empty.
	 */
	public void setMyFeedCreateDate(MyFeedBean myFeedBean, TextView textView) {
		if (myFeedBean == null || textView == null) {
			return;
		}
		String ts = myFeedBean.getTs();
		if (TextUtils.isEmpty(ts)) {
			textView.setText("");
			return;
		}
		try {
			// Seconds become milliseconds, e.g. " 90 " trims to 90 and becomes 90000; a
			// non-numeric ts throws into the catch below.
			long createdMillis = Long.parseLong(ts.trim()) * 1000L;
			long now = System.currentTimeMillis();
			// A time ahead of the device clock is clamped to now, so it never reads as a future
			// span.
			if (createdMillis > now) {
				createdMillis = now;
			}
			textView.setText(DateUtils.getRelativeTimeSpanString(createdMillis, now,
					DateUtils.MINUTE_IN_MILLIS));
		} catch (NumberFormatException e) {
			Logger.warn(TAG, "Invalid feed time:" + ts);
			textView.setText("");
		}
	}
}
