/*
 * Carries the outcome of an image search to either an EditPollsFragment or a GoogleImagesFragment
 * on this handler's Looper thread. onSuccess stores the list of StreamAssetBean objects in a
 * Bundle, and onError sends only an error code. handleMessage picks a callback based on the
 * fragment's concrete class. The same search result therefore drives auto-selection in one
 * fragment type and a results display in the other, and any other fragment type receives nothing.
 */
package com.braletra.smacx.cues.pollcreation.handlers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.braletra.smacx.app.model.StreamAssetBean;
import com.braletra.smacx.cues.pollcreation.fragments.EditPollsFragment;
import com.braletra.smacx.cues.pollcreation.fragments.GoogleImagesFragment;

import java.util.ArrayList;

public class GetSearchedImagesHandler extends Handler {

	/**
	 * Bundle key for the image list, shared by onSuccess and handleMessage within this class only.
	 */
	private static final String POLLS = "polls_data";
	private Fragment fragment = null;
	private static final int SUCCESS = 1;
	private static final int ERROR = 2;

	/**
	 * @param fragment
	 *            {@link Fragment} class instantiated from activity
	 */
	public GetSearchedImagesHandler(Fragment fragment) {
		this.fragment = fragment;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg != null && fragment != null) {
			switch (msg.what) {
			case SUCCESS:
				ArrayList<StreamAssetBean> streamsList;
				Bundle data = msg.getData();
				if (fragment != null && data != null && data.containsKey(POLLS)) {
					// The unchecked cast relies on onSuccess being the only place that stores
					// something under this key, and it always stores an ArrayList of
					// StreamAssetBean.
					streamsList = (ArrayList<StreamAssetBean>) data.getSerializable(POLLS);
					// Both fragment types take the same list but through different methods, so the
					// class is tested before casting.
					if (fragment instanceof EditPollsFragment) {
						EditPollsFragment fragmentObject = (EditPollsFragment) fragment;
						fragmentObject.handleAutoSelectedSuccess(streamsList);
					} else if (fragment instanceof GoogleImagesFragment) {
						GoogleImagesFragment fragmentObject = (GoogleImagesFragment) fragment;
						fragmentObject.handleResults(streamsList);
					}
				}
				break;
			// The error text in `obj` is not read, and each fragment type gets a no-argument error
			// callback.
			case ERROR:
				if (fragment != null) {
					if (fragment instanceof EditPollsFragment) {
						EditPollsFragment fragmentObject = (EditPollsFragment) fragment;
						fragmentObject.handleAutoSelectedError();
					} else if (fragment instanceof GoogleImagesFragment) {
						GoogleImagesFragment fragmentObject = (GoogleImagesFragment) fragment;
						fragmentObject.getSearchedImagesError();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * @param streamAssets
	 *            list of {@link StreamAssetBean} objects
	 */
	public void onSuccess(ArrayList<StreamAssetBean> streamAssets) {
		Message msg = new Message();
		msg.what = SUCCESS;
		// With a null list no bundle is attached, so the containsKey check fails and neither a
		// success nor an error callback runs.
		if (streamAssets != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable(POLLS, streamAssets);
			msg.setData(bundle);
		}
		sendMessage(msg);
	}

	/**
	 * @param error
	 *            error message
	 */
	public void onError(String error) {
		Message msg = new Message();
		msg.what = ERROR;
		msg.obj = error;
		sendMessage(msg);
	}
}
