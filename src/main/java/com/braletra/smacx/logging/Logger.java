/*
 * All logging goes through android.util.Log under one default tag, which is also used whenever a
 * caller passes a null tag. init only keeps the application context and logs a line. None of the
 * write methods read that context, so logging also works before init is called.
 */
package com.braletra.smacx.logging;

import android.content.Context;
import android.util.Log;

/**
 * Static logger of the app over android.util.Log. info messages are written only while
 * LogConstants.AWS_LOGS (debug) is on; warnings and stack traces are always written.
 */
public class Logger {

	private static final String TAG = "Bulbul";

	private static Context mContext;

	/**
	 * Starts logging for the app. Returns false only when there is no context to log for.
	 */
	public static boolean init(Context context) {
		if (context == null) {
			return false;
		}
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		info(TAG, "Logger initialised for " + mContext.getPackageName());
		return true;
	}

	public static void info(String msg) {
		info(TAG, msg);
	}

	public static void info(String tag, String msg) {
		if (LogConstants.AWS_LOGS) {
			// String.valueOf turns a null message into "null" instead of throwing.
			Log.i(tag != null ? tag : TAG, String.valueOf(msg));
		}
	}

	public static void warn(String tag, String msg) {
		Log.w(tag != null ? tag : TAG, String.valueOf(msg));
	}

	public static void logStackTrace(Throwable throwable) {
		if (throwable != null) {
			Log.e(TAG, throwable.toString(), throwable);
		}
	}
}
