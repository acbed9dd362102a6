// Stand-in for Google Play services' com.google.android.gms.plus.model.people.Person (not served by any
// registry): a Google+ profile, with the fields RegistrationUtil reads.
package com.google.android.gms.plus.model.people;

public interface Person {

	boolean hasId();

	String getId();

	boolean hasUrl();

	String getUrl();

	boolean hasDisplayName();

	String getDisplayName();

	boolean hasName();

	Name getName();

	boolean hasBirthday();

	String getBirthday();

	boolean hasCurrentLocation();

	String getCurrentLocation();

	boolean hasAboutMe();

	String getAboutMe();

	boolean hasImage();

	Image getImage();

	interface Name {
		String getGivenName();
	}

	interface Image {
		String getUrl();
	}
}
