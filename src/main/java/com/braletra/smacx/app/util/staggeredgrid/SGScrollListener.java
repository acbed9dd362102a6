/*
 * Tracks list scrolling to slide a toolbar in and out, and to ask the hosting fragment to page in
 * more data or hide its new-polls view. onScroll measures the pixel change since the previous
 * event, adds it to the toolbar offset and to the total scrolled distance, and reports the offset
 * through onMoved. When scrolling stops, onScrollStateChanged snaps the toolbar fully shown or
 * hidden through onShow or onHide, and may request the next batch. Subclasses supply the
 * callbacks, and the owner must call setShouldLoadMoreFlag(true) to allow another batch request.
 */
package com.braletra.smacx.app.util.staggeredgrid;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.widget.AbsListView;

import com.braletra.smacx.app.util.MixpannelAnalyticsHelper;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.assets.fragments.AssetsFragment;
import com.braletra.smacx.cues.fragments.CuesFragment;
import com.braletra.smacx.feed.fragments.MyFeedFragment;

public abstract class SGScrollListener implements AbsListView.OnScrollListener {

	/**
	 * Measured in pixels of offset: while shown, more than 10 hidden snaps to hidden; while
	 * hidden, more than 70 revealed snaps back to shown.
	 */
	private static final float HIDE_THRESHOLD = 10;
	private static final float SHOW_THRESHOLD = 70;
	/**
	 * 0 means fully shown and mToolbarHeight means fully hidden.
	 */
	private int mToolbarOffset = 0;
	private boolean mControlsVisible = true;
	private int mToolbarHeight;
	private int mTotalScrolledDistance;
	private Fragment mFragment;
	private MixpannelAnalyticsHelper mixpannel;
	private int firstVisibleItem;
	private int visibleItemCount;
	private int totalItemCount;
	/**
	 * Cleared after one batch request, so later idle events ask for nothing until the owner sets
	 * it again.
	 */
	private boolean mShouldLoadMore = true;
	private SparseArray<Integer> mPositions;

	public SGScrollListener(Context context, Fragment fragment) {
		mToolbarHeight = Util.getToolbarHeight(context);
		mFragment = fragment;
        mixpannel = new MixpannelAnalyticsHelper(context);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Within one toolbar height of the top, the toolbar is always shown.
            if (mTotalScrolledDistance < mToolbarHeight) {
                setVisible();
            } else {
				if (mControlsVisible) {
					if (mToolbarOffset > HIDE_THRESHOLD) {
						setInvisible();
					} else {
						setVisible();
					}
				} else {
					if ((mToolbarHeight - mToolbarOffset) > SHOW_THRESHOLD) {
						setVisible();
					} else {
						setInvisible();
					}
				}
			}
            // The two subtractions of 20 cancel, so this fires once the last visible item is the
            // last item: for example, first 40, 10 visible, 50 total. The next batch starts at
            // totalItemCount and asks for 20 items.
            if (mFragment != null && firstVisibleItem + visibleItemCount - 20 >= totalItemCount - 20) {
				if (mShouldLoadMore) {
					if (mFragment instanceof MyFeedFragment) {
						((MyFeedFragment) mFragment).fetchNextBatch(totalItemCount, 20, false);
					}
					if (mFragment instanceof CuesFragment) {
						((CuesFragment) mFragment).fetchNextBatch(totalItemCount, 20, false);
					}
					mShouldLoadMore = false;
				}
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Clipping and onMoved run before this event's change is added, so onMoved reports the
		// previous offset, and the sum below may leave the 0 to height range until the next event
		// clips it.
		int offset = calculateIncrementalOffset(firstVisibleItem, visibleItemCount, view);

		clipToolbarOffset();
		onMoved(mToolbarOffset);

		// A positive offset means the content moved up; the offset grows only while not fully
		// hidden and shrinks only while not fully shown.
		if ((mToolbarOffset < mToolbarHeight && offset > 0)
				|| (mToolbarOffset > 0 && offset < 0)) {
			mToolbarOffset += offset;
		}

        // A negative total is reset to 0 and this event's change is dropped.
        if(mTotalScrolledDistance < 0) {
            mTotalScrolledDistance = 0;
        } else {
            mTotalScrolledDistance += offset;
        }
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
        if(mTotalScrolledDistance <= 100) {
        	if(mFragment != null && mFragment instanceof CuesFragment)
        		((CuesFragment)mFragment).hideNewPollsView();
        	if(mFragment != null && mFragment instanceof AssetsFragment)
        		((AssetsFragment)mFragment).hideNewPollsView();
        }
	}

	public abstract void onMoved(int distance);

	private void clipToolbarOffset() {
		if (mToolbarOffset > mToolbarHeight) {
			mToolbarOffset = mToolbarHeight;
		} else if (mToolbarOffset < 0) {
			mToolbarOffset = 0;
		}
	}

	private void setVisible() {
		if (mToolbarOffset > 0) {
			onShow();
			mToolbarOffset = 0;
		}
        mControlsVisible = true;
	}

	private void setInvisible() {
		if (mToolbarOffset < mToolbarHeight) {
			onHide();
			mToolbarOffset = mToolbarHeight;
		}
        mControlsVisible = false;
	}

	public abstract void onHide();

	public abstract void onShow();

    public abstract void distanceFromTop(int distance);

	public void setShouldLoadMoreFlag(boolean loadmore) {
		mShouldLoadMore = loadmore;
	}

	// Scroll delta measured on the first item that was visible both before and now
	public int calculateIncrementalOffset(int firstVisibleItem, int visbileItemCount, AbsListView view) {
		int result = 0;

		// Child tops are keyed by adapter position, and SparseArray walks its keys in ascending
		// order, so the lowest position found in both snapshots is used, and its new top goes to
		// distanceFromTop. For example, item 5 moving from top 120 to 90 gives 30; the first call,
		// or a jump with no shared item, gives 0.
		SparseArray<Integer> oldPositions = mPositions;
		mPositions = new SparseArray<Integer>();

		for (int i =0; i < visbileItemCount; i++) {
			mPositions.put(firstVisibleItem + i, view.getChildAt(i).getTop());
		}

		if (oldPositions != null) {
			for (int i = 0; i < oldPositions.size(); i++) {
				int key = oldPositions.keyAt(i);
				int oldTop = oldPositions.get(key);
				Integer newTop = mPositions.get(key);
				if (newTop != null) {
					distanceFromTop(newTop);
					result = oldTop - newTop;
					break;
				}
			}

		}

		return result;
	}


}
