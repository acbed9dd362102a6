/*
 * Reads the screen size from the default display, and whether external storage is mounted.
 */
package com.braletra.smacx.app.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Screen and storage facts of the device.
 */
public class DeviceInfoUtil {

	/**
	 * Screen size in pixels: the area apps draw in, or with realSize the whole display.
	 */
	public static Point getScreenSize(Context context, boolean realSize) {
		Point size = new Point();
		// A null context gives a 0 x 0 point rather than null.
		if (context == null) {
			return size;
		}
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
			Display display = wm.getDefaultDisplay();
			if (realSize) {
				// The real size includes the system bars, while getSize leaves out the area they
				// take. On a phone with a navigation bar, getSize therefore reports a smaller
				// height.
				display.getRealSize(size);
			} else {
				display.getSize(size);
			}
		} else {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			size.set(metrics.widthPixels, metrics.heightPixels);
		}
		return size;
	}

	/**
	 * True when the external storage is mounted writable.
	 */
	public static boolean mediaWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
