/*
 * Groups stateless static helpers: network checks, toasts, reading a stream to text, UTF-8 text
 * caches in the app's private files folder, recursive file deletion, bitmap download and saving,
 * picked-image path lookup, gender parsing, and toolbar and tab heights in pixels. The cache
 * methods work as a pair: saveJSONToPrivateFilesDir and saveJSONArrayToPrivateFilesDir write
 * through writePrivateFile, and getJsonStringFromFile with fromAssets false reads the same file
 * name back through convertingInputToString, which also closes the stream. Methods that take a
 * Context do nothing, or return null, false or 0, when it is null instead of throwing.
 */
package com.braletra.smacx.app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.Toast;

import com.braletra.smacx.app.model.GENDER;
import com.braletra.smacx.logging.Logger;
import com.velbevel.bulbul.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Static helpers of the app: network state, toasts, streams, the JSON caches in the private files
 * folder, files, bitmaps and screen measures.
 */
public class Util {

	private static final String TAG = "Util";

	/** Height of the tab strip under the toolbar, in dp. */
	private static final int TABS_HEIGHT_DP = 48;
	/** Toolbar height used when the theme does not give one, in dp. */
	private static final int DEFAULT_TOOLBAR_HEIGHT_DP = 56;

	/**
	 * True when a network connection is up.
	 */
	public static boolean isOnline(Context context) {
		// A null context or a missing connectivity service counts as offline. Only a connection
		// that is fully up counts, so one still connecting gives false.
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

	/**
	 * Reads the whole stream as UTF-8 text and closes it; null when the stream is null or cannot
	 * be read.
	 */
	public static String convertingInputToString(InputStream inputStream) {
		if (inputStream == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		// The reader decodes UTF-8 in 4096-char chunks; on a read error the partly read text is
		// dropped and null is returned, while finally still closes the stream.
		try {
			reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			char[] buffer = new char[4096];
			int read;
			while ((read = reader.read(buffer)) != -1) {
				sb.append(buffer, 0, read);
			}
		} catch (IOException e) {
			Logger.logStackTrace(e);
			return null;
		} finally {
			try {
				// Closing the reader also closes the wrapped stream; the raw stream is closed
				// directly only when building the reader threw.
				if (reader != null) {
					reader.close();
				} else {
					inputStream.close();
				}
			} catch (IOException e) {
				Logger.logStackTrace(e);
			}
		}
		return sb.toString();
	}

	/**
	 * Shows a short toast; does nothing when the context or the message is null.
	 */
	public static void showToast(Context context, String message) {
		if (context != null && message != null) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Text of a file from the app's assets (fromAssets true) or from its private files folder;
	 * null when the file is absent or cannot be read.
	 */
	public static String getJsonStringFromFile(Context context, String fileName, boolean fromAssets) {
		if (context == null || TextUtils.isEmpty(fileName)) {
			return null;
		}
		InputStream inputStream = null;
		try {
			if (fromAssets) {
				inputStream = context.getAssets().open(fileName);
			} else {
				// Checking existence first turns a missing cache file into a quiet null, whereas
				// openFileInput would throw FileNotFoundException and log the warning below.
				File file = new File(context.getFilesDir(), fileName);
				if (!file.exists()) {
					return null;
				}
				inputStream = context.openFileInput(fileName);
			}
		} catch (IOException e) {
			Logger.warn(TAG, "Could not open " + fileName + ": " + e.getMessage());
			return null;
		}
		// The opened stream is closed by convertingInputToString, whatever it returns.
		return convertingInputToString(inputStream);
	}

	/**
	 * Writes a JSON array text to fileName in the private files folder, replacing the file.
	 */
	public static void saveJSONArrayToPrivateFilesDir(Context context, String json, String fileName) {
		writePrivateFile(context, json, fileName);
	}

	/**
	 * Writes a JSON object text to fileName in the private files folder, replacing the file.
	 */
	public static void saveJSONToPrivateFilesDir(Context context, String json, String fileName) {
		writePrivateFile(context, json, fileName);
	}

	/**
	 * Shared by both save methods. MODE_PRIVATE truncates and replaces any existing file, so an
	 * empty text leaves an empty file, while a null text writes nothing and keeps the old file.
	 * Errors are only logged and callers get no result.
	 */
	private static void writePrivateFile(Context context, String text, String fileName) {
		if (context == null || text == null || TextUtils.isEmpty(fileName)) {
			return;
		}
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE), "UTF-8");
			writer.write(text);
		} catch (IOException e) {
			Logger.logStackTrace(e);
		} finally {
			if (writer != null) {
				try {
					// Closing flushes the writer's buffered bytes to the file, so a close failure
					// is logged like a write failure.
					writer.close();
				} catch (IOException e) {
					Logger.logStackTrace(e);
				}
			}
		}
	}

	/**
	 * Deletes the file at the path (a directory with everything in it).
	 */
	public static boolean deleteFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		return deleteFile(new File(path));
	}

	/**
	 * Deletes the file, or the directory with everything in it. True when it is gone.
	 */
	public static boolean deleteFile(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		// Children go first, depth-first, because File.delete fails on a non-empty directory;
		// their results are ignored, so one undeletable child leaves the directory in place and
		// the final delete returns false.
		if (file.isDirectory()) {
			// listFiles gives null when the directory cannot be listed, and the delete below then
			// fails if it still has content.
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		return file.delete();
	}

	/**
	 * Height of the action bar of the context's theme in pixels.
	 */
	public static int getToolbarHeight(Context context) {
		if (context == null) {
			return 0;
		}
		// actionBarSize comes from the appcompat theme attribute; getDimension resolves it to
		// pixels and the cast drops the fraction. The TypedArray must be recycled after use.
		final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
				new int[] { android.support.v7.appcompat.R.attr.actionBarSize });
		int toolbarHeight = (int) styledAttributes.getDimension(0, 0);
		styledAttributes.recycle();
		// A theme without the attribute gives 0, so the 56 dp default is used instead, which is
		// 168 px at density 3.
		if (toolbarHeight <= 0) {
			toolbarHeight = dpToPx(context, DEFAULT_TOOLBAR_HEIGHT_DP);
		}
		return toolbarHeight;
	}

	/**
	 * Height of the tab strip in pixels.
	 */
	public static int getTabsHeight(Context context) {
		if (context == null) {
			return 0;
		}
		return dpToPx(context, TABS_HEIGHT_DP);
	}

	/**
	 * Converts by the display density and truncates: 48 dp at density 1.5 is 72 px, and 56 dp at
	 * density 1.33 is 74 px (74.48 truncated).
	 */
	private static int dpToPx(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * Path of the external storage, ending with "/"; null when there is none.
	 */
	public static String getSdCardPath() {
		File sdCard = Environment.getExternalStorageDirectory();
		if (sdCard == null) {
			return null;
		}
		String path = sdCard.getAbsolutePath();
		// The trailing separator lets callers append a file name directly, so "/sdcard" becomes
		// "/sdcard/".
		return path.endsWith(File.separator) ? path : path + File.separator;
	}

	/**
	 * Downloads and decodes the image at the URL (blocking); null on failure.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		if (TextUtils.isEmpty(src)) {
			return null;
		}
		HttpURLConnection connection = null;
		InputStream input = null;
		try {
			// A malformed URL throws MalformedURLException, which is an IOException, so it also
			// ends in null.
			URL url = new URL(src);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			input = connection.getInputStream();
			// decodeStream returns null for data it cannot decode, and the caller gets that null
			// as is.
			return BitmapFactory.decodeStream(input);
		} catch (IOException e) {
			Logger.logStackTrace(e);
			return null;
		} finally {
			// The stream is closed and the connection released in finally, on the success path and
			// the failure path alike.
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					Logger.logStackTrace(e);
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Saves the bitmap as a PNG in the app folder's temp image file and returns its path; null on
	 * failure.
	 */
	public static String saveBitmapToTempLocation(Context context, Bitmap bitmap) {
		if (context == null || bitmap == null) {
			return null;
		}
		String appDirectory = AppPropertiesUtil.getAppDirectory(context);
		if (appDirectory == null) {
			return null;
		}
		File folder = new File(appDirectory, context.getResources().getString(R.string.whatsay_folder));
		// The current time in milliseconds makes each call's file name new, so earlier temp images
		// are kept unless two calls fall in the same millisecond; the path returned is whatever
		// ImageUtil.writeBitmap returns.
		return ImageUtil.writeBitmap(bitmap, folder, context.getResources().getString(R.string.temp_image_name)
				+ System.currentTimeMillis() + ".png", Bitmap.CompressFormat.PNG);
	}

	/**
	 * File path of a picked image: the path of a file Uri, or the media store's DATA column of a
	 * content Uri; null when it has none.
	 */
	public static String getPath(Uri uri, Context context) {
		if (uri == null || context == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				// getColumnIndex gives -1 when the provider has no DATA column, so such a Uri
				// yields null rather than an exception.
				if (columnIndex >= 0) {
					return cursor.getString(columnIndex);
				}
			}
		} finally {
			// The cursor is closed here even when the value is returned from inside the try.
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * GENDER of a server value ("male"/"female" or "m"/"f", any case); null for anything else.
	 */
	public static GENDER convertToGENDER(String gender) {
		if (gender == null) {
			return null;
		}
		// Trimming and upper-casing with Locale.US make the match ignore surrounding spaces, case
		// and the device locale: " Male " becomes "MALE" and "f" becomes "F".
		String value = gender.trim().toUpperCase(Locale.US);
		if (value.equals("MALE") || value.equals("M")) {
			return GENDER.MALE;
		}
		if (value.equals("FEMALE") || value.equals("F")) {
			return GENDER.FEMALE;
		}
		return null;
	}
}
