/*
 * Packages a poll-result map and its asset ID into a Message so that they reach this handler's
 * Looper thread. onSuccess puts both into a Bundle, and onError puts the error text in `obj`.
 * handleMessage then switches on the `what` code set by those two methods.
 */
package com.braletra.smacx.cues.pollcreation.handlers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import java.util.HashMap;

public class GetPollStatusHandler extends Handler {

	private Fragment fragment = null;
	private static final int SUCCESS = 1;
	private static final int ERROR = 2;
	/**
	 * Key for the asset ID, which is stored only alongside a non-null poll map.
	 */
	private static final String ASSET_ID = "asset_id";
	private static final String POLLS = "polls_data";

	/**
	 * @param fragment
	 *            {@link Fragment} class instantiated from activity
	 */
	public GetPollStatusHandler(Fragment fragment) {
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
				Bundle data = msg.getData();
				// A success message passes this check only when its bundle has the POLLS key,
				// which onSuccess adds only for a non-null map.
				if (fragment != null && data != null && data.containsKey(POLLS)) {
				}
				break;
			case ERROR:
				if (fragment != null) {
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * @param pollsHashMap
	 *            Poll percentage
	 * @param pollAssetId
	 *            Poll asset ID
	 */
	public void onSuccess(HashMap<String, Integer> pollsHashMap, String pollAssetId) {
		Message msg = new Message();
		msg.what = SUCCESS;
		// A null map leaves the message without a bundle, so the asset ID is dropped as well, even
		// if it was given.
		if (pollsHashMap != null) {
			Bundle bundle = new Bundle();
			// putSerializable accepts the map because HashMap implements Serializable, and the
			// receiver reads it back with getSerializable.
			bundle.putSerializable(POLLS, pollsHashMap);
			bundle.putString(ASSET_ID, pollAssetId);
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
