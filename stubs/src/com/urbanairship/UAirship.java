// Stand-in for Urban Airship's com.urbanairship.UAirship (not served by any registry). takeOff() makes
// the single instance and calls the OnReadyCallback back with it at once; no network, no push service.
package com.urbanairship;

import android.app.Application;

import com.urbanairship.push.PushManager;

public final class UAirship {

	public interface OnReadyCallback {
		void onAirshipReady(UAirship airship);
	}

	private static UAirship sharedAirship;

	private final Application application;
	private final PushManager pushManager = new PushManager();

	private UAirship(Application application) {
		this.application = application;
	}

	public static synchronized void takeOff(Application application, OnReadyCallback readyCallback) {
		if (sharedAirship == null) {
			sharedAirship = new UAirship(application);
		}
		if (readyCallback != null) {
			readyCallback.onAirshipReady(sharedAirship);
		}
	}

	public PushManager getPushManager() {
		return pushManager;
	}
}
