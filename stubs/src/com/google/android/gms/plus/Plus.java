// Stand-in for Google Play services' com.google.android.gms.plus.Plus (not served by any registry): the
// Google+ API entry points. They need a connected GoogleApiClient, which the stand-in never has.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

	public static final Api API = new Api("Plus.API");
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
	public static final Account AccountApi = new Account();
	public static final People PeopleApi = new People();

	private Plus() {
	}

	public static final class Account {
		private Account() {
		}

		/** The signed-in account's name; there is none here. */
		public String getAccountName(GoogleApiClient client) {
			checkConnected(client);
			return null;
		}

		public void clearDefaultAccount(GoogleApiClient client) {
			checkConnected(client);
		}
	}

	public static final class People {
		private People() {
		}

		/** The signed-in user's profile; null, as the real call gives when there is none. */
		public Person getCurrentPerson(GoogleApiClient client) {
			checkConnected(client);
			return null;
		}
	}

	private static void checkConnected(GoogleApiClient client) {
		if (client == null || !client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient must be connected.");
		}
	}
}
