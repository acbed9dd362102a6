// Stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthUtil (not served by any
// registry). There are no Google accounts here: getToken always fails with GoogleAuthException; no
// network.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		throw new GoogleAuthException("No Google account '" + accountName + "' on this device");
	}

	/** No token is ever handed out, so there is nothing to clear. */
	public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
	}
}
