/*
 * Stores the given context, but all six tracking methods have empty bodies, so calling any of them
 * records and sends nothing.
 */
package com.braletra.smacx.app.util;

import android.content.Context;

import org.json.JSONObject;

public class MixpannelAnalyticsHelper{
	private Context context;
	public MixpannelAnalyticsHelper(Context ctx){
		this.context=ctx;
	}
	public void storeUserId(String userId) {
	}

	public void track(String eventName) {
	}

	public void registerSuperProperties(JSONObject props) {
	}

	public void trackTime(String eventName) {
	}

	public void sendEvent(String eventName, JSONObject props) {
	}

	public void destroy() {
	}

}
