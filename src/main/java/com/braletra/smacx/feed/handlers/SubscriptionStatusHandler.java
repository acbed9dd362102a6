/*
 * Delivers the result of a subscription-status request to the held screen on the Looper thread
 * that built the handler. Producers call willStartTask, didFetchFeedComplete or failed, which post
 * PRE_EXECUTE, SUCCESS and FAILURE messages. handleMessage dispatches on the message code and the
 * target's runtime class. A status string goes through setSubscriptionStatus to
 * SplashScreenActivity, LoginFragment, SubscribeTab, SingleBookSubscription or
 * FragmentSubscription. A failure calls setSubscriptionStatusFailed on a SplashScreenActivity or
 * LoginFragment target.
 */
package com.braletra.smacx.feed.handlers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.velbevel.bulbul.LoginFragment;
import com.velbevel.bulbul.SingleBookSubscription;
import com.velbevel.bulbul.SplashScreenActivity;
import com.braletra.smacx.logging.Logger;
import com.braletra.smacx.subscribe.fragments.SubscribeTab;
import com.braletra.smacx.user.fragments.FragmentSubscription;

public class SubscriptionStatusHandler extends Handler{


	/**
	 * Typed as Object. When null, every message only logs a warning before reaching the base
	 * handler.
	 */
	private Object fragment;

	private static final String FEED_STATUS = "feedstatus";

	private static final String TAG = "SubscriptionStatusHandler";

	private static final int PRE_EXECUTE = 1;
	private static final int SUCCESS = 2;
	private static final int FAILURE = 3;
	
	public SubscriptionStatusHandler(Object fragment) {
		super();
		this.fragment = fragment;

	}


	public void willStartTask() {
		sendEmptyMessage(PRE_EXECUTE);
	}

	public void didFetchFeedComplete(String myFeed) {
		Message msg = new Message();
		msg.what = SUCCESS;
		// A null feed still posts SUCCESS without a bundle, so the FEED_STATUS check in
		// handleMessage fails and no setter runs.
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

			// PRE_EXECUTE triggers no callback, so willStartTask only queues a message.
			case PRE_EXECUTE:
				break;

			case SUCCESS:
				Bundle data = msg.getData();

				if (fragment != null && data != null
						&& data.containsKey(FEED_STATUS)) {
					
					if(fragment instanceof SplashScreenActivity){
						((SplashScreenActivity) fragment).setSubscriptionStatus(data
								.getString(FEED_STATUS));
						
					}else if(fragment instanceof LoginFragment){
						((LoginFragment) fragment).setSubscriptionStatus(data
								.getString(FEED_STATUS));
										
					}else if(fragment instanceof SubscribeTab){
						((SubscribeTab) fragment).setSubscriptionStatus(data
								.getString(FEED_STATUS));
			
					}else if(fragment instanceof SingleBookSubscription){
						((SingleBookSubscription) fragment).setSubscriptionStatus(data
								.getString(FEED_STATUS));
					}else if(fragment instanceof FragmentSubscription){
						((FragmentSubscription) fragment).setSubscriptionStatus(data
								.getString(FEED_STATUS));
					}

				}
				break;
			case FAILURE:
				if(fragment instanceof SplashScreenActivity){
					((SplashScreenActivity) fragment).setSubscriptionStatusFailed();
				}else if(fragment instanceof LoginFragment){
					((LoginFragment) fragment).setSubscriptionStatusFailed();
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
