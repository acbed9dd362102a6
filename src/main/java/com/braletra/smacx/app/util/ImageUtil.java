/*
 * Turns bitmaps into round profile pictures, rescales them and writes them to files. The save
 * methods build a folder and a file name and pass them to writeBitmap. writeBitmap creates the
 * folder when missing, compresses the bitmap into the file and returns its path, or null.
 */
package com.braletra.smacx.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.TypedValue;

import com.braletra.smacx.logging.Logger;
import com.velbevel.bulbul.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: circular profile pictures, resizing and saving to the app folder.
 */
public class ImageUtil {

	private static final String TAG = "ImageUtil";

	/** Size of the profile picture bubble, in dp. */
	private static final int BUBBLE_SIZE_DP = 96;

	/**
	 * Size in pixels of the round profile picture.
	 */
	public static int getBubbleRadius(Context context) {
		// Converts 96 dp to pixels by the screen density, for example 192 px at density 2.0; the
		// value is the bubble's full size.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BUBBLE_SIZE_DP,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * The bitmap's centred square, scaled to width x height and cut to a circle (transparent
	 * corners).
	 */
	public static Bitmap getCircularBitmapResizeTo(Context context, Bitmap bitmap, int width, int height) {
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		// Takes the largest centred square: for a 400 x 300 bitmap, size is 300 and the crop
		// starts at x 50, y 0.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap squared = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
				(bitmap.getHeight() - size) / 2, size, size);
		Bitmap scaled = Bitmap.createScaledBitmap(squared, width, height, true);

		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// The shader paints the scaled square only inside the oval, so the rest stays transparent;
		// when width and height differ, the result is an ellipse.
		canvas.drawOval(new RectF(0, 0, width, height), paint);
		return output;
	}

	/**
	 * Saves the profile picture where the profile screen reads it:
	 * app folder / profile_pic_folder / profile_picture_image_name.
	 */
	public static boolean saveProfileImage(Context context, Bitmap bitmap) {
		// Both save entry points share one implementation.
		return saveProfilePicturebitmap(context, bitmap);
	}

	/**
	 * Saves the profile picture where the profile screen reads it:
	 * app folder / profile_pic_folder / profile_picture_image_name. True when written.
	 */
	public static boolean saveProfilePicturebitmap(Context context, Bitmap bitmap) {
		if (context == null || bitmap == null) {
			return false;
		}
		String appDirectory = AppPropertiesUtil.getAppDirectory(context);
		if (appDirectory == null) {
			return false;
		}
		// The path is joined by plain string concatenation, so any separator must come from those
		// two strings.
		File folder = new File(appDirectory + context.getString(R.string.profile_pic_folder));
		// PNG keeps the transparent corners of a round picture; the decoder reads it whatever the
		// file name says.
		return writeBitmap(bitmap, folder, context.getString(R.string.profile_picture_image_name),
				Bitmap.CompressFormat.PNG) != null;
	}

	/**
	 * The bitmap scaled to the rectangle's size (the same bitmap when it already has that size).
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, RectF rectF) {
		if (bitmap == null || rectF == null) {
			return bitmap;
		}
		// Rounds the rectangle's size to whole pixels, so 99.6 becomes 100.
		int width = Math.round(rectF.width());
		int height = Math.round(rectF.height());
		if (width <= 0 || height <= 0 || (width == bitmap.getWidth() && height == bitmap.getHeight())) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Saves the bitmap as a JPEG named fileName in folder; returns the file path, or null on
	 * failure.
	 */
	public static String saveBitmapToFolder(Context context, Bitmap bitmap, String folder, String fileName) {
		if (bitmap == null || folder == null || fileName == null) {
			return null;
		}
		// JPEG has no alpha channel, so transparent parts of the bitmap do not survive this save.
		return writeBitmap(bitmap, new File(folder), fileName, Bitmap.CompressFormat.JPEG);
	}

	/**
	 * Writes the bitmap as folder/fileName (quality 90, which a PNG ignores), making the folder
	 * when it is missing; returns the file path, or null on failure.
	 */
	static String writeBitmap(Bitmap bitmap, File folder, String fileName, Bitmap.CompressFormat format) {
		// mkdirs also creates missing parent folders; when the folder already exists, nothing is
		// made.
		if (!folder.exists() && !folder.mkdirs()) {
			Logger.warn(TAG, "Could not create " + folder.getAbsolutePath());
			return null;
		}
		File file = new File(folder, fileName);
		FileOutputStream out = null;
		try {
			// An existing file with the same name is overwritten. A FileNotFoundException is an
			// IOException and is caught below.
			out = new FileOutputStream(file);
			// When compress returns false, control falls through to the final null.
			if (bitmap.compress(format, 90, out)) {
				return file.getAbsolutePath();
			}
		} catch (IOException e) {
			Logger.logStackTrace(e);
		} finally {
			// The stream is closed on every path where it was opened.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Logger.logStackTrace(e);
				}
			}
		}
		return null;
	}
}
