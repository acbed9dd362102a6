/*
 * Starts a like request for one asset on each click. It builds a LikeAssetHandler bound to the
 * fragment and a LikeAssetThread given the fragment's activity, the asset id and the isLiked flag,
 * so results return to the fragment through the handler.
 */
package com.braletra.smacx.cues.listeners;

import android.support.v4.app.Fragment;
import android.view.View;

import com.braletra.smacx.cues.handlers.LikeAssetHandler;
import com.braletra.smacx.cues.tasks.LikeAssetThread;

public class LikeOnClickListener implements View.OnClickListener {

	/**
	 * assetId
	 */
	private String assetId = null;

	/**
	 * isLiked
	 */
	private boolean isLiked = false;

	/**
	 * fragment
	 */
	private Fragment fragment = null;

	/**
	 * @param fragment
	 * @param assetId
	 * @param isLiked
	 */
	public LikeOnClickListener(Fragment fragment, String assetId, boolean isLiked) {
		this.assetId = assetId;
		// isLiked is fixed at construction, so every click sends the same value.
		this.isLiked = isLiked;
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// A null fragment, or one detached from its activity, ignores the click.
		if (fragment != null && fragment.getActivity() != null) {
			LikeAssetHandler handler = new LikeAssetHandler(fragment);
			LikeAssetThread thread = new LikeAssetThread(fragment.getActivity(), handler, assetId, isLiked);
			thread.start();
		}
	}
}
