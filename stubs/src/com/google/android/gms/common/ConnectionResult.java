// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (not served by any
// registry): the outcome of GoogleApiClient.connect(). The stand-in's results carry no resolution.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {

	/** Google Play services is missing on this device. */
	public static final int SERVICE_MISSING = 1;

	private final int statusCode;

	public ConnectionResult(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getErrorCode() {
		return statusCode;
	}

	/** There is nothing the user could do here (no sign-in screen to open). */
	public boolean hasResolution() {
		return false;
	}

	/** Does nothing when there is no resolution, as the real method. */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (!hasResolution()) {
			return;
		}
	}
}
