/*
 * Runs the decode in doInBackground, off the main thread, and then calls setImage from
 * onPostExecute on the main thread. The decode reads the image size first and picks the sample
 * size from it. It then decodes at that size and, for gallery images only, rotates the result. A
 * missing path, a file that is not an image, a decode failure or running out of memory all give
 * null, and then the activity is left alone.
 */
package com.braletra.smacx.cues.pollcreation.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.braletra.smacx.cues.pollcreation.CreationFragmentActivity;
import com.braletra.smacx.logging.Logger;

/**
 * Decodes the image at a path scaled down to fit the screen (a power-of-two sample size, so it may
 * stay up to twice as large) and hands it to the activity's setImage. A gallery image is also
 * turned upright by its EXIF orientation.
 */
public class GetResizedBitmapFromPathTask extends AsyncTask<String, Void, Bitmap> {

	private static final String TAG = "GetResizedBitmapFromPathTask";
	private CreationFragmentActivity activity;
	private String imagePath;
	private int screenWidth;
	private int screenHeight;
	private boolean isFromGallery;

	public GetResizedBitmapFromPathTask(CreationFragmentActivity activity, String imagePath, int screenWidth,
			int screenHeight, boolean isFromGallery) {
		super();
		this.activity = activity;
		this.imagePath = imagePath;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.isFromGallery = isFromGallery;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// A non-empty path passed to execute() takes precedence; with no params or an empty first
		// one, the constructor's path is used.
		String path = (params != null && params.length > 0 && !TextUtils.isEmpty(params[0])) ? params[0] : imagePath;
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass fills in only outWidth and outHeight, without allocating pixels, so
			// the sample size can be chosen before any memory is spent.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				Logger.warn(TAG, "Not an image: " + path);
				return null;
			}
			int sampleSize = 1;
			// The size is halved while either half would still reach the screen. For example,
			// 4000x3000 on a 1080x1920 screen: 2000 >= 1080 gives 2; then 1000 and 750 are both
			// below, so it stops at 2 and decodes 2000x1500. A zero or negative screen size keeps
			// the sample size at 1.
			if (screenWidth > 0 && screenHeight > 0) {
				while (options.outWidth / (sampleSize * 2) >= screenWidth
						|| options.outHeight / (sampleSize * 2) >= screenHeight) {
					sampleSize *= 2;
				}
			}
			// A fresh Options object, so inJustDecodeBounds is false again and this pass really
			// decodes the pixels.
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap != null && isFromGallery) {
				bitmap = rotate(bitmap, path);
			}
			return bitmap;
		} catch (OutOfMemoryError e) {
			Logger.warn(TAG, "Out of memory while decoding " + path);
		} catch (Exception e) {
			Logger.logStackTrace(e);
		}
		return null;
	}

	private Bitmap rotate(Bitmap bitmap, String path) {
		int degrees = 0;
		try {
			// A missing tag reads as ORIENTATION_NORMAL, and an unreadable file leaves degrees at
			// 0; either way the bitmap is returned unchanged.
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degrees = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degrees = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degrees = 270;
			}
		} catch (Exception e) {
			Logger.logStackTrace(e);
		}
		if (degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap may hand back the same instance. The source is recycled only when a new
		// bitmap replaced it, so the bitmap returned is never a recycled one.
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A null result, or an activity that is finishing, means setImage is not called.
		if (bitmap != null && activity != null && !activity.isFinishing()) {
			activity.setImage(bitmap);
		}
	}
}
