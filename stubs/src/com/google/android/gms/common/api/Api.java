// Stand-in for Google Play services' com.google.android.gms.common.api.Api (not served by any registry):
// names an API a GoogleApiClient is built with (Plus.API). Nothing behind it.
package com.google.android.gms.common.api;

public final class Api {

	private final String name;

	public Api(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
