package com.braletra.smacx.cues.pollcreation.listeners;

import android.widget.AbsListView;

import com.braletra.smacx.cues.pollcreation.fragments.GoogleImagesFragment;

/**
 * Asks the image search grid for its next batch once scrolling stops at the end of the grid. One
 * request is made until setShouldLoadMoreFlag(true) re-arms it (the fragment does so when a batch
 * has arrived).
 */
public class ListOnScrollListenerImpl implements AbsListView.OnScrollListener {

	private GoogleImagesFragment mFragment;
	private boolean mShouldLoadMore;
	private int firstVisibleItem;
	private int visibleItemCount;
	private int totalItemCount;

	/**
	 * @param shouldLoadMore whether the end of the grid may ask for a batch before any batch has
	 *            arrived
	 */
	public ListOnScrollListenerImpl(GoogleImagesFragment fragment, boolean shouldLoadMore) {
		super();
		this.mFragment = fragment;
		this.mShouldLoadMore = shouldLoadMore;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mFragment != null) {
			// When user has reached end of the grid
			if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
				if (mShouldLoadMore) {
					mShouldLoadMore = false;
					mFragment.fetchNextBatchGoogleImages();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Kept here because onScrollStateChanged does not receive the positions.
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	/**
	 * To specify loading flag
	 *
	 * @param shouldLoadMore - Flag to indicate if necessary to load next batch or not
	 */
	public void setShouldLoadMoreFlag(boolean shouldLoadMore) {
		this.mShouldLoadMore = shouldLoadMore;
	}
}
