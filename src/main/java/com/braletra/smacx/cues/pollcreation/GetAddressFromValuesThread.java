package com.braletra.smacx.cues.pollcreation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import com.braletra.smacx.cues.pollcreation.handlers.GetAddressFromValuesHandler;
import com.braletra.smacx.logging.Logger;

import java.util.List;
import java.util.Locale;

/**
 * Resolves a latitude and longitude into a place name with the device's Geocoder and reports it
 * through the handler: onSuccess(name) or onError() when nothing is found.
 */
public class GetAddressFromValuesThread extends Thread {

	private static final String TAG = "GetAddressFromValuesThread";
	private Context context;
	private double latitude;
	private double longitude;
	private GetAddressFromValuesHandler handler;

	public GetAddressFromValuesThread(Context context, double latitude, double longitude,
			GetAddressFromValuesHandler handler) {
		super();
		this.context = context;
		this.latitude = latitude;
		this.longitude = longitude;
		this.handler = handler;
	}

	@Override
	public void run() {
		String name = null;
		if (context != null) {
			try {
				Geocoder geocoder = new Geocoder(context, Locale.getDefault());
				List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
				if (addresses != null && addresses.size() > 0) {
					name = getName(addresses.get(0));
				}
			} catch (Exception e) {
				Logger.logStackTrace(e);
			}
		}
		if (handler != null) {
			if (!TextUtils.isEmpty(name)) {
				Logger.info(TAG, "Address found: " + name);
				handler.onSuccess(name);
			} else {
				handler.onError();
			}
		}
	}

	/**
	 * The most local name the address has: locality, then sub admin area, admin area, country.
	 */
	private String getName(Address address) {
		if (address == null) {
			return null;
		}
		String[] names = { address.getLocality(), address.getSubAdminArea(), address.getAdminArea(),
				address.getCountryName() };
		for (String name : names) {
			if (!TextUtils.isEmpty(name)) {
				return name;
			}
		}
		return null;
	}
}
