package com.braletra.smacx.billing.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Device checks.
 */
public class CompatibilityUtil {

	/**
	 * True for a large or extra-large screen.
	 */
	public static boolean isTablet(Context context) {
		if (context == null) {
			return false;
		}
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
