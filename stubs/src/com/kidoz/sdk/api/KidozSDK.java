// Stand-in for the Kidoz ads SDK's com.kidoz.sdk.api.KidozSDK (not served by any registry). Records the
// set-up only: no ad network is contacted and no third-party content is ever shown.
package com.kidoz.sdk.api;

import android.content.Context;

public final class KidozSDK {

	private static boolean loggingEnabled;
	private static boolean initialised;

	private KidozSDK() {
	}

	public static void setLoggingEnabled(boolean enabled) {
		loggingEnabled = enabled;
	}

	public static void initialize(Context context, String publisherId, String securityToken) {
		initialised = context != null;
	}
}
