package com.braletra.smacx.app.analytics;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsHelper {
	private Context context;

	public AnalyticsHelper(Context context) {
		this.context = context;

	}

	public void sendEvent(String eventName) {

	}

	/**
	 * Builds the property object for an event; nothing is sent.
	 * 
	 * @param eventName
	 *            name of the event
	 * @param propertyKey
	 *            property key
	 * @param propertyValue
	 *            property value
	 */
	public void sendEvent(String eventName, String propertyKey,
			String propertyValue) {
		// A null key makes put throw JSONException, which is caught and dropped here; a null value
		// just leaves the object empty.
		try {
			JSONObject prop = new JSONObject();
			prop.put(propertyKey, propertyValue);
		} catch (JSONException e) {
		}
	}

	public void registerSuperProperties(JSONObject jsonObject) {

	}

	public void storeUserId(String userId) {

	}

	public void destroy() {

	}
}
