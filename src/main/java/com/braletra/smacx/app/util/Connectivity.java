/*
 * Decides whether the active network is fast enough: isConnectedFast reads the active NetworkInfo
 * and passes its type and subtype to isConnectionFast.
 */
package com.braletra.smacx.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network state checks.
 */
public class Connectivity {

	/**
	 * True when connected over Wi-Fi/Ethernet, or over a mobile network of 3G speed or more.
	 */
	public static boolean isConnectedFast(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null manager and no active network both count as not connected.
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected() && isConnectionFast(info.getType(), info.getSubtype());
	}

	private static boolean isConnectionFast(int type, int subType) {
		if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
			return true;
		}
		// Any other type, such as Bluetooth, counts as slow.
		if (type != ConnectivityManager.TYPE_MOBILE) {
			return false;
		}
		// The mobile subtypes listed here are 2G-class or unknown and count as slow; any other,
		// for example LTE or HSPA, falls to default and counts as fast.
		switch (subType) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				return false;
			default:
				return true;
		}
	}
}
