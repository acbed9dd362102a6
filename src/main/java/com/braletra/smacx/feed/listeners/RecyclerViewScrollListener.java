/*
 * Turns scroll events into paging requests: onScrolled caches the layout manager's child count,
 * item count and first visible position, and when scrolling settles onScrollStateChanged uses them
 * to ask the hosting fragment for the next 20 items. A request goes out only while the load-more
 * flag is set; sending clears it, so the owner must call setShouldLoadMoreFlag(true) once the
 * batch arrives before another request can follow.
 */
package com.braletra.smacx.feed.listeners;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.braletra.smacx.dailydigest.fragments.DailyActivityFragment;
import com.braletra.smacx.feed.fragments.MyFeedFragment;

public class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    private Fragment mFragment;
    private boolean mShouldLoadMore = true;
    private LinearLayoutManager mLLmanager;
    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItem;

    public RecyclerViewScrollListener(Fragment fragment, LinearLayoutManager llmanager) {
        this.mFragment = fragment;
        this.mLLmanager = llmanager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Cached here because onScrollStateChanged receives no layout positions of its own.
        visibleItemCount = mLLmanager.getChildCount();
        totalItemCount = mLLmanager.getItemCount();
        firstVisibleItem = mLLmanager.findFirstVisibleItemPosition();
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        if (newState == RecyclerView.SCROLL_STATE_IDLE && mFragment != null) {
            // When user has reached end of list
            if (firstVisibleItem + visibleItemCount - 20 >= totalItemCount - 20) {
                if (mShouldLoadMore) {
                    if (mFragment instanceof MyFeedFragment) {
                        MyFeedFragment feedFragment = (MyFeedFragment) mFragment;
                        // The current item count is the offset, so the next page starts right
                        // after the last loaded item.
                        feedFragment.fetchNextBatch(totalItemCount, 20, false);
                    }
                    if (mFragment instanceof DailyActivityFragment) {
                        DailyActivityFragment dailyActivityFragment = (DailyActivityFragment) mFragment;
                        dailyActivityFragment.fetchNextBatch(totalItemCount, 20, false);
                    }
                    mShouldLoadMore = false;
                }
            }
        }
    }

    /**
     * To specify loading flag
     *
     * @param shouldLoadMore - Flag to indicate if necessary to load next list or not
     */
    public void setShouldLoadMoreFlag(boolean shouldLoadMore) {
        this.mShouldLoadMore = shouldLoadMore;
    }

}
