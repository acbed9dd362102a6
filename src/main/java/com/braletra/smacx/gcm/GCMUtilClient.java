/*
 * Reads the GCM registration id, asks GCM for one when none is held, and copies any id it has into
 * shared preferences. Every failure is logged and swallowed, so callers get no result either way.
 */
package com.braletra.smacx.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.braletra.smacx.logging.Logger;
import com.google.android.gcm.GCMRegistrar;

/**
 * Registers the device for push through GCM and keeps the registration id in the preferences
 * file "com.velbevel.bulbul" under "gcmid", where AppPropertiesUtil.getGCMID reads it.
 */
public class GCMUtilClient {

	private static final String TAG = "GCMUtilClient";

	/**
	 * Placeholder: the GCM project number of the app.
	 */
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Asks GCM for an id only when it holds none yet. An id already held, or one that arrives
	 * during the call, is stored; one that arrives later is stored on the next call.
	 */
	public static void register(Activity activity) {
		if (activity == null) {
			return;
		}
		try {
			// The application context is used both for GCM and for the preferences, so the
			// activity itself is not passed on.
			Context context = activity.getApplicationContext();
			String regId = GCMRegistrar.getRegistrationId(context);
			if (TextUtils.isEmpty(regId)) {
				GCMRegistrar.register(context, SENDER_ID);
				regId = GCMRegistrar.getRegistrationId(context);
			}
			if (!TextUtils.isEmpty(regId)) {
				// Mode 0 is Context.MODE_PRIVATE.
				SharedPreferences.Editor editor = context.getSharedPreferences(
						"com.velbevel.bulbul", 0).edit();
				editor.putString("gcmid", regId);
				// commit() writes synchronously on this thread, and its boolean result is not
				// checked.
				editor.commit();
				Logger.info(TAG, "GCM registration id stored");
			}
		} catch (Exception e) {
			Logger.logStackTrace(e);
		}
	}

}
