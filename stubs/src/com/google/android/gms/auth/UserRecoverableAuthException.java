// Stand-in for Google Play services' com.google.android.gms.auth.UserRecoverableAuthException (not served
// by any registry): a token request the user could fix through the screen getIntent() opens.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

	private final Intent intent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		this.intent = intent;
	}

	public Intent getIntent() {
		return intent == null ? null : new Intent(intent);
	}
}
