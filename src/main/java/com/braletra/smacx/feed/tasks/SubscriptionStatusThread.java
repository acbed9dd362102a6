/*
 * Runs a SubscriptionStatusHelper fetch for the user id given to the constructor. start() puts it
 * on a new thread, while calling run() directly would block the caller.
 */
package com.braletra.smacx.feed.tasks;

import android.content.Context;

import com.braletra.smacx.feed.handlers.SubscriptionStatusHandler;
import com.braletra.smacx.feed.tasks.helpers.SubscriptionStatusHelper;

/**
 * Checks the user's subscription off the calling thread. The helper reports the reply or the
 * failure to the handler.
 */
public class SubscriptionStatusThread extends Thread {

	private Context context;
	private String userId;
	private SubscriptionStatusHandler handler;

	public SubscriptionStatusThread(Context context, String userId,
			SubscriptionStatusHandler handler) {
		this.context = context;
		this.userId = userId;
		this.handler = handler;
	}

	@Override
	public void run() {
		SubscriptionStatusHelper helper = new SubscriptionStatusHelper(context, handler);
		helper.fetch(userId);
		// Thread's own run() has no Runnable target here and returns at once.
		super.run();
	}

}
