/*
 * Locks the enclosing CustomViewPager's paging while a comment row's SwipeLayout moves, and
 * unlocks it when the row closes or the finger lifts. This lets a horizontal drag move the row
 * instead of the pager. A null pager turns every callback into a no-op.
 */
package com.braletra.smacx.cues.comments.listeners;

import com.braletra.smacx.app.util.customcontrol.CustomViewPager;
import com.braletra.smacx.app.util.customcontrol.SwipeLayout;

/**
 * Swipe listener that stops the view pager from swiping while a comment row is being swiped.
 *
 * @link com.braletra.smacx.cues.comments.listeners.SwipeCommentListener
 */
public class SwipeCommentListener implements SwipeLayout.SwipeListener {

	private CustomViewPager viewPager;

	public SwipeCommentListener(CustomViewPager viewPage) {
		this.viewPager = viewPage;
	}

	@Override
	public void onStartOpen(SwipeLayout layout) {
		if (viewPager != null) {
			viewPager.setSwipeable(false);
		}
	}

	@Override
	public void onOpen(SwipeLayout layout) {
		if (viewPager != null) {

		}
	}

	@Override
	public void onStartClose(SwipeLayout layout) {
		if (viewPager != null) {

		}

	}

	@Override
	public void onClose(SwipeLayout layout) {
		if (viewPager != null) {
			viewPager.setSwipeable(true);
		}

	}

	@Override
	public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
		if (viewPager != null) {
			// Called repeatedly while the row moves, so paging is locked again even right after a
			// release has unlocked it.
			viewPager.setSwipeable(false);
		}
	}

	@Override
	public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
		// Unlocks as soon as the finger lifts, before the row settles open or closed.
		if (viewPager != null) {
			viewPager.setSwipeable(true);
		}
	}

}
