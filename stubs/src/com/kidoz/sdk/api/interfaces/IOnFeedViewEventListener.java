// Stand-in for the Kidoz ads SDK's com.kidoz.sdk.api.interfaces.IOnFeedViewEventListener (not served by
// any registry): events of the FeedView stand-in.
package com.kidoz.sdk.api.interfaces;

public interface IOnFeedViewEventListener {

	void onViewReady();

	void onReadyToShow();

	void onDismissView();
}
