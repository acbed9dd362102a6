// Stand-in for the legacy GCM client library's com.google.android.gcm.GCMRegistrar (not served by any
// registry). Push registration without a network: register() gives the app a stable registration id
// (derived from the package name and the sender ids) and stores it in the app's shared preferences, as
// the real library keeps its id; unregister() removes it; getRegistrationId() reads it ("" if none).
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** Registers at once (no broadcast round trip); the same app and senders always get the same id. */
	public static void register(Context context, String... senderIds) {
		// An id already stored ends the call here, unlike the library's register(), which sends a
		// new registration request each time it is called.
		if (getRegistrationId(context).length() > 0) {
			return;
		}
		String seed = context.getPackageName() + ":" + TextUtils.join(",", senderIds);
		String regId = "APA91" + UUID.nameUUIDFromBytes(seed.getBytes(Charset.forName("UTF-8"))).toString().replace("-", "");
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	public static void unregister(Context context) {
		// The id is cleared at once, unlike the library, which sends an unregister request and
		// clears the stored id only when the service answers.
		getPreferences(context).edit().remove(PROPERTY_REG_ID).commit();
	}

	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
