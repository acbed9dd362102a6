/*
 * Moves poll-count results from a worker to a FetchPollsListener on this handler's Looper thread.
 * onSuccess packs the count map and the asset id into a Bundle under POLLS and ASSET_ID, and
 * onError puts the error text in msg.obj. handleMessage unpacks them and calls pollCountSuccess or
 * pollCountError. The packing and unpacking sides must use the same keys.
 */
package com.braletra.smacx.cues.handlers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.braletra.smacx.listeners.FetchPollsListener;

import java.util.HashMap;

public class GetPollCountHandler extends Handler {

	/**
	 * SUCCESS
	 */
	private static final int SUCCESS = 1;

	/**
	 * ERROR
	 */
	private static final int ERROR = 2;

	/**
	 * POLLS
	 */
	private static final String POLLS = "polls_data";

	/**
	 * ASSET_ID
	 */
	private static final String ASSET_ID = "asset_id";

	/**
	 * fetchPollsListener
	 */
	private FetchPollsListener fetchPollsListener = null;

	public GetPollCountHandler(FetchPollsListener fetchPollsListener) {
		this.fetchPollsListener = fetchPollsListener;
	}

	/**
	 * 
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(Message msg) {

		super.handleMessage(msg);

		if (msg == null)
			return;

		// A handler built with a null listener discards every result.
		if (fetchPollsListener == null)
			return;

		switch (msg.what) {
			case SUCCESS:
				Bundle data = msg.getData();
				HashMap<String, Integer> pollsHashMap = null;
				String polledAssetId = null;
				if (fetchPollsListener != null && data != null) {
					if (data.containsKey(POLLS)) {
						// The unchecked cast relies on onSuccess having stored a HashMap<String,
						// Integer> under POLLS.
						pollsHashMap = (HashMap<String, Integer>) data
								.getSerializable(POLLS);
						polledAssetId = data.getString(ASSET_ID);

						if (fetchPollsListener instanceof FetchPollsListener) {
							fetchPollsListener.pollCountSuccess(pollsHashMap, polledAssetId);
						}

					}
				}
				break;
			case ERROR:

				// An error with null text is dropped and never reaches the listener.
				if (fetchPollsListener != null && msg.obj != null) {
					if (fetchPollsListener instanceof FetchPollsListener) {
						fetchPollsListener.pollCountError((String) msg.obj);
					}
				}

				break;
		}
	}

	/**
	 * 
	 * @param pollsHashMap
	 * @param pollAssetId
	 */
	public void onSuccess(HashMap<String, Integer> pollsHashMap, String pollAssetId) {

		Message msg = new Message();
		msg.what = SUCCESS;
		// With a null map no Bundle is attached, so getData yields an empty one and
		// containsKey(POLLS) is false. That success never reaches the listener, and the asset id
		// is lost with it.
		if (pollsHashMap != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable(POLLS, pollsHashMap);
			bundle.putString(ASSET_ID, pollAssetId);
			msg.setData(bundle);
		}
		sendMessage(msg);
	}

	/**
	 * onError
	 * 
	 * @param error
	 */
	public void onError(String error) {

		Message msg = new Message();
		msg.what = ERROR;
		msg.obj = error;

		sendMessage(msg);
	}
}
