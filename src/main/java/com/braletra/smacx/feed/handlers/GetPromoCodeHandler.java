/*
 * Relays the outcome of a promo-code request to the thread that built the handler, then passes it
 * to the held target. Callers post through willStartTask, didFetchFeedComplete or failed, each
 * wrapping the outcome in a Message. handleMessage later unpacks it and, when the target is a
 * SubscribeTab, calls its success or failure method.
 */
package com.braletra.smacx.feed.handlers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.braletra.smacx.cues.fragments.StreamDetailsFragment;
import com.braletra.smacx.logging.Logger;
import com.braletra.smacx.subscribe.fragments.SubscribeTab;

public class GetPromoCodeHandler extends Handler {

	/**
	 * Typed as Object: handleMessage checks its runtime class to pick the callback. When it is
	 * null, every message only logs a warning.
	 */
	private Object fragment;

	private static final String FEED_STATUS = "feedstatus";

	private static final String TAG = "SubscriptionStatusHandler";

	private static final int PRE_EXECUTE = 1;
	private static final int SUCCESS = 2;
	private static final int FAILURE = 3;

	public GetPromoCodeHandler(Object fragment) {
		super();
		this.fragment = fragment;

	}

	public void willStartTask() {
		sendEmptyMessage(PRE_EXECUTE);
	}

	public void didFetchFeedComplete(String myFeed) {
		Message msg = new Message();
		msg.what = SUCCESS;
		// A null feed still posts SUCCESS but with no bundle. getData then returns an empty
		// Bundle, so the key check fails and no callback runs.
		if (myFeed != null) {
			Bundle bundle = new Bundle();
			bundle.putString(FEED_STATUS, myFeed);
			msg.setData(bundle);
		}
		sendMessage(msg);
	}

	public void failed(int httpStatus, int errorStatus, String message) {
		Message msg = new Message();
		msg.what = FAILURE;
		msg.arg1 = httpStatus;
		msg.arg2 = errorStatus;
		msg.obj = message;

		sendMessage(msg);

	}

	@Override
	public void handleMessage(Message msg) {
		if (fragment != null) {
			switch (msg.what) {

			case PRE_EXECUTE:
				break;

			case SUCCESS:
				Bundle data = msg.getData();

				if (fragment != null && data != null
						&& data.containsKey(FEED_STATUS)) {

					if (fragment instanceof SubscribeTab) {
						((SubscribeTab) fragment).getPromoCodeSuccess(data
								.getString(FEED_STATUS));

					} else if (fragment instanceof StreamDetailsFragment) {
						

					}

				}
				break;
			case FAILURE:
				if (fragment instanceof SubscribeTab) {
					((SubscribeTab) fragment).getPromoCodeFailed();
				} else if (fragment instanceof StreamDetailsFragment) {
				}
				break;

			default:
				break;
			}
		} else {
			Logger.warn(TAG, "Context is null");
		}

		super.handleMessage(msg);
	}
}
