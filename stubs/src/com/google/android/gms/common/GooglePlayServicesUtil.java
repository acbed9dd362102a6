// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil (not served by
// any registry): the error dialog shown for a connection failure that has no resolution.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		// Every code, even success, gets this dialog with only an OK button, unlike the library,
		// which returns null for codes that need no dialog.
		return new AlertDialog.Builder(activity)
				.setTitle("Google Play services")
				.setMessage("Google Play services is not available on this device (error " + errorCode
						+ "). Google sign-in cannot be used.")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
