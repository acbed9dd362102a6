// Stand-in for the Kidoz ads SDK's com.kidoz.sdk.api.FeedView (not served by any registry): the ad feed
// window. The stand-in has no feed content, so showView() shows nothing and reports the feed dismissed.
package com.kidoz.sdk.api;

import android.content.Context;

import com.kidoz.sdk.api.interfaces.IOnFeedViewEventListener;

public final class FeedView {

	public static final class Builder {
		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public FeedView build() {
			return new FeedView(context);
		}
	}

	private final Context context;
	private IOnFeedViewEventListener listener;

	private FeedView(Context context) {
		this.context = context;
	}

	public void setOnFeedViewEventListener(IOnFeedViewEventListener listener) {
		this.listener = listener;
	}

	public void showView() {
		if (listener != null) {
			listener.onDismissView();
		}
	}
}
