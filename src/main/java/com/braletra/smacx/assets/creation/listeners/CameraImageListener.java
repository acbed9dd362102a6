/*
 * Callback contract for receiving a camera image, either as a Bitmap or as a file path with an
 * isExisting flag.
 */
package com.braletra.smacx.assets.creation.listeners;

import android.graphics.Bitmap;

public interface CameraImageListener {
	public void notifyImageBitmap(Bitmap bitmap);

	public void notifyImagePath(String imagePath, boolean isExisting);
}
