// Stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthException (not served by any
// registry): a token request that failed for good.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

	public GoogleAuthException(String message) {
		super(message);
	}
}
