/*
 * Runs a SubscribePromoCodeHelper fetch with the user id and promo code given to the constructor.
 * The work leaves the calling thread only when start() is used; calling run() directly does the
 * fetch on the caller's thread.
 */
package com.braletra.smacx.feed.tasks;

import android.content.Context;

import com.braletra.smacx.feed.handlers.SubscribePromoCodeHandler;
import com.braletra.smacx.feed.tasks.helpers.SubscribePromoCodeHelper;

/**
 * Applies a promo code to the user off the calling thread. The helper reports the reply or the
 * failure to the handler.
 */
public class SubscribePromoCodeThread extends Thread {

	private Context context;
	private String userId;
	private String promoCode;
	private SubscribePromoCodeHandler handler;

	public SubscribePromoCodeThread(Context context, String userId,
			String promoCode, SubscribePromoCodeHandler handler) {
		this.context = context;
		this.userId = userId;
		this.promoCode = promoCode;
		this.handler = handler;
	}

	@Override
	public void run() {
		SubscribePromoCodeHelper helper = new SubscribePromoCodeHelper(context, handler);
		helper.fetch(userId, promoCode);
		// No Runnable was passed to Thread, so this call does nothing.
		super.run();
	}

}
