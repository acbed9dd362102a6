/*
 * Mostly independent static helpers. The download-scanning methods build on one another:
 * getDownloadedBokksJsons lists the folders under a root, getJsonFile decides whether a folder is
 * a book, and getFolderSize sizes it, giving one MemoryManageDO per book in name order. The
 * parsing helpers trim before parsing, so surrounding spaces are tolerated.
 */
package com.braletra.smacx.imageloader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.braletra.smacx.app.model.MemoryManageDO;
import com.braletra.smacx.logging.Logger;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Static helpers: number parsing, input checks, toasts, streams and the downloaded book folders
 * (root/<bookId>/<bookId>.json with one folder per page beside it).
 */
public class Utils {

	private static final String TAG = "Utils";

	/**
	 * Integer.parseInt of the trimmed text; throws NumberFormatException when it is not an integer.
	 */
	public static int parseInt(String value) throws NumberFormatException {
		// Null is rejected explicitly so that it fails as a NumberFormatException like any other
		// bad text, which intValueOf depends on to return -1.
		if (value == null) {
			throw new NumberFormatException("null");
		}
		return Integer.parseInt(value.trim());
	}

	/**
	 * Float.parseFloat of the trimmed text; throws NumberFormatException when it is not a number.
	 */
	public static float parseFloat(String value) throws NumberFormatException {
		if (value == null) {
			throw new NumberFormatException("null");
		}
		return Float.parseFloat(value.trim());
	}

	/**
	 * The integer in the text, or -1 when the text is not an integer.
	 */
	public static int intValueOf(String value) {
		try {
			// Example: " 42 " gives 42, while "4.2", "" and null all give -1.
			return parseInt(value);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public static Long longValueOf(long value) {
		return Long.valueOf(value);
	}

	/**
	 * Long.valueOf of the trimmed text; throws NumberFormatException when it is not a number.
	 */
	public static Long longValueOf(String value) {
		if (value == null) {
			throw new NumberFormatException("null");
		}
		return Long.valueOf(value.trim());
	}

	public static String stringValueOf(long value) {
		return String.valueOf(value);
	}

	public static void showToast(Context context, String message) {
		if (context != null && message != null) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}

	public static boolean isValidEmail(String email) {
		return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	/**
	 * A mobile number is 10 digits, optionally written with a leading '+' and country code (at
	 * most 15 digits in all).
	 */
	public static boolean isValidMobileNumber(String number) {
		if (TextUtils.isEmpty(number)) {
			return false;
		}
		// The check is only 10 to 15 digits with an optional leading '+', so "123456789012" passes
		// as well, while "98765-43210" fails.
		return number.trim().matches("\\+?[0-9]{10,15}");
	}

	/**
	 * Reads the whole stream as UTF-8 text and closes it; null when the stream is null or cannot
	 * be read.
	 */
	public static String convertingInputToString(InputStream inputStream) {
		return com.braletra.smacx.app.util.Util.convertingInputToString(inputStream);
	}

	/**
	 * Deletes the directory with everything in it (or a single file). True when it is gone.
	 */
	public static boolean deleteDirectory(File path) {
		if (path == null || !path.exists()) {
			// A missing or null path counts as already deleted and returns true.
			return true;
		}
		File[] files = path.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					// The recursive result is not checked; if anything remains inside, the final
					// path.delete fails and returns false.
					deleteDirectory(file);
				} else if (!file.delete()) {
					Logger.warn(TAG, "Could not delete " + file.getAbsolutePath());
				}
			}
		}
		return path.delete();
	}

	/**
	 * Total size in bytes of the files under the folder (the file's size for a file, 0 when it
	 * does not exist).
	 */
	public static long getFolderSize(File folder) {
		if (folder == null || !folder.exists()) {
			return 0;
		}
		if (folder.isFile()) {
			return folder.length();
		}
		long size = 0;
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				size += getFolderSize(file);
			}
		}
		return size;
	}

	/**
	 * Path of the book JSON in an unzipped book folder: "<bookId>.json" when present, else the
	 * first *.json file directly in the folder. Empty when there is none.
	 */
	public static String getJsonFile(String bookDir) {
		if (TextUtils.isEmpty(bookDir)) {
			return "";
		}
		File dir = new File(bookDir);
		if (!dir.isDirectory()) {
			return "";
		}
		// The preferred name is taken from the folder's own name, so a folder named after a book
		// id looks for <bookId>.json.
		File named = new File(dir, dir.getName() + ".json");
		if (named.isFile()) {
			return named.getAbsolutePath();
		}
		File[] files = dir.listFiles();
		if (files != null) {
			// listFiles gives no fixed order, and sorting by path name makes the fallback choice
			// repeatable: "a.json" wins over "b.json".
			Arrays.sort(files);
			for (File file : files) {
				if (file.isFile() && file.getName().toLowerCase().endsWith(".json")) {
					return file.getAbsolutePath();
				}
			}
		}
		return "";
	}

	/**
	 * One entry per downloaded book under root, i.e. per folder that holds a book JSON: bookId is
	 * the folder name, bookURL the path of the book JSON and bookSize the folder size in bytes.
	 */
	public static ArrayList<MemoryManageDO> getDownloadedBokksJsons(String root) {
		ArrayList<MemoryManageDO> books = new ArrayList<MemoryManageDO>();
		if (TextUtils.isEmpty(root)) {
			return books;
		}
		File[] dirs = new File(root).listFiles();
		if (dirs == null) {
			return books;
		}
		// The folders are sorted by path, so the list comes out in name order whatever order
		// listFiles returns.
		Arrays.sort(dirs);
		for (File dir : dirs) {
			if (!dir.isDirectory()) {
				continue;
			}
			String jsonPath = getJsonFile(dir.getAbsolutePath());
			if (!TextUtils.isEmpty(jsonPath)) {
				MemoryManageDO manageDO = new MemoryManageDO();
				manageDO.bookId = dir.getName();
				manageDO.bookURL = jsonPath;
				// The size counts everything in the folder, page folders included, not just the
				// JSON.
				manageDO.bookSize = getFolderSize(dir);
				books.add(manageDO);
			}
		}
		return books;
	}
}
