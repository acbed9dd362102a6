/*
 * Carries the outcome of a promo-code subscription request to the Looper thread that created the
 * handler, and forwards it to the held target. willStartTask, didFetchFeedComplete and failed each
 * post a Message tagged PRE_EXECUTE, SUCCESS or FAILURE. handleMessage routes a SUCCESS status
 * string to SubscribeTab, LoginFragment, FragmentRedeem or StreamActivity, and a FAILURE to one of
 * the first three.
 */
package com.braletra.smacx.feed.handlers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.velbevel.bulbul.LoginFragment;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.logging.Logger;
import com.braletra.smacx.subscribe.fragments.SubscribeTab;
import com.braletra.smacx.user.fragments.FragmentRedeem;

public class SubscribePromoCodeHandler extends Handler {

	private Object fragment;

	private static final String FEED_STATUS = "feedstatus";

	private static final String TAG = "SubscriptionStatusHandler";

	private static final int PRE_EXECUTE = 1;
	private static final int SUCCESS = 2;
	private static final int FAILURE = 3;

	public SubscribePromoCodeHandler(Object fragment) {
		// The no-argument Handler constructor binds to the Looper of the calling thread. Construct
		// this on the thread that should receive the callbacks, usually the UI thread.
		super();
		this.fragment = fragment;

	}

	public void willStartTask() {
		sendEmptyMessage(PRE_EXECUTE);
	}

	public void didFetchFeedComplete(String myFeed) {
		Message msg = new Message();
		msg.what = SUCCESS;
		// With a null feed the message has no bundle. getData then yields an empty Bundle, so
		// handleMessage finds no FEED_STATUS key and calls nothing.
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

				// The status string reaches only the first matching instanceof branch. A target of
				// any other class gets no callback.
				if (fragment != null && data != null
						&& data.containsKey(FEED_STATUS)) {

					if (fragment instanceof SubscribeTab) {
						((SubscribeTab) fragment).promoCodeSubscriptionSuccess(data
								.getString(FEED_STATUS));

					} else if (fragment instanceof LoginFragment) {
						((LoginFragment) fragment).setSubscriptionStatus(data
								.getString(FEED_STATUS));

					} else if (fragment instanceof FragmentRedeem) {
						((FragmentRedeem) fragment).setSubscriptionStatus(data
								.getString(FEED_STATUS));
					}
					
					else if(fragment instanceof StreamActivity){
						((StreamActivity) fragment).setSubscriptionStatus(data
								.getString(FEED_STATUS));
					}

				}
				break;
			case FAILURE:
				if (fragment instanceof SubscribeTab) {
					((SubscribeTab) fragment).promoCodeSubscriptionFailure();
				} else if (fragment instanceof LoginFragment) {
					((LoginFragment) fragment).setSubscriptionStatusFailed();
				} else if (fragment instanceof FragmentRedeem) {
					((FragmentRedeem) fragment).setSubscriptionStatusFailed();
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
