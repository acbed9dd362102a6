package com.braletra.smacx.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.braletra.smacx.logging.Logger;
import com.velbevel.bulbul.R;

/**
 * Location of the device from the GPS or the network provider. canGetLocation tells whether one
 * of them is enabled; latitude and longitude are 0 until a fix is known.
 */
public class GPSTracker implements LocationListener {

	private static final String TAG = "GPSTracker";

	/** Minimum time (ms) and distance (m) between updates. */
	private static final long MIN_TIME_BW_UPDATES = 60 * 1000;
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

	private final Context mContext;
	private LocationManager locationManager;
	private Location location;
	private double latitude;
	private double longitude;

	/** True when the GPS or the network provider is enabled. */
	public boolean canGetLocation = false;

	public GPSTracker(Context context) {
		mContext = context;
		getLocation();
	}

	private void getLocation() {
		if (mContext == null) {
			return;
		}
		try {
			locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			if (locationManager == null) {
				return;
			}
			boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (!isGPSEnabled && !isNetworkEnabled) {
				return;
			}
			canGetLocation = true;
			// The network fix comes first; a GPS fix, when there is one, replaces it.
			if (isNetworkEnabled) {
				requestUpdates(LocationManager.NETWORK_PROVIDER);
			}
			if (isGPSEnabled) {
				requestUpdates(LocationManager.GPS_PROVIDER);
			}
		} catch (Exception e) {
			Logger.logStackTrace(e);
		}
	}

	private void requestUpdates(String provider) {
		try {
			locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES,
					MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
			Location lastKnown = locationManager.getLastKnownLocation(provider);
			if (lastKnown != null) {
				setLocation(lastKnown);
			}
		} catch (SecurityException e) {
			Logger.warn(TAG, "No location permission for " + provider);
		}
	}

	private void setLocation(Location newLocation) {
		location = newLocation;
		latitude = newLocation.getLatitude();
		longitude = newLocation.getLongitude();
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		if (location != null) {
			latitude = location.getLatitude();
		}
		return latitude;
	}

	public double getLongitude() {
		if (location != null) {
			longitude = location.getLongitude();
		}
		return longitude;
	}

	/**
	 * Asks the user to turn location on; "Settings" opens the location settings screen from the
	 * fragment (or from this tracker's activity when fragment is null).
	 */
	public void showSettingsAlert(final Fragment fragment) {
		final Context context = fragment != null && fragment.getActivity() != null ? fragment.getActivity() : mContext;
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;
		}
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(R.string.gps_settings_title);
		alertDialog.setMessage(R.string.gps_settings_message);
		alertDialog.setPositiveButton(R.string.gps_settings_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				if (fragment != null && fragment.isAdded()) {
					fragment.startActivity(intent);
				} else {
					context.startActivity(intent);
				}
			}
		});
		alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}

	@Override
	public void onLocationChanged(Location newLocation) {
		if (newLocation != null) {
			setLocation(newLocation);
		}
		// One fix is enough for this tracker.
		stopUsingGPS();
	}

	/**
	 * Stops the updates. Without a fix they would run on and keep the context; the screen that
	 * owns the tracker calls this when it is done with it.
	 */
	public void stopUsingGPS() {
		if (locationManager != null) {
			try {
				locationManager.removeUpdates(this);
			} catch (SecurityException e) {
				Logger.logStackTrace(e);
			}
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
