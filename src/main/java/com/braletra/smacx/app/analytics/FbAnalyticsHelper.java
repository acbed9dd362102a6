/*
 * Logs named app events, with or without Bundle parameters, through one Facebook AppEventsLogger
 * made per instance; activateApp and deactivateApp hand the stored context to the SDK's static
 * calls.
 */
package com.braletra.smacx.app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

public class FbAnalyticsHelper {

	private AppEventsLogger logger;

	private Context mContext;

	public FbAnalyticsHelper(Context context) {
		mContext = context;
		// The logger is built once here and reused by both sendEventFB overloads.
		logger = AppEventsLogger.newLogger(mContext);
	}

	public void sendEventFB(String eventName) {

		logger.logEvent(eventName);

	}

	public void sendEventFB(String eventName, Bundle params) {

		logger.logEvent(eventName, params);

	}

	public void activateApp() {

		AppEventsLogger.activateApp(mContext);
	}

	public void deactivateApp() {

		AppEventsLogger.deactivateApp(mContext);
	}

}
