/*
 * Holds process-wide state in plain static fields shared by every caller: screen size, login
 * provider, current page, download root and the free asset choice, each set and read through
 * static accessors, plus the ZipDownloadStatus and ParentalCheckAction enums. The book reader
 * first sets the screen through setResultX, setResultY and setesultDpi; isResolution,
 * getScallingFactor and getScalledPoint then derive their results from those values and the fixed
 * 1280 x 720 page. Values last only as long as the process and start at 0, false or null, except
 * the provider, which starts empty.
 */
package com.braletra.smacx.app.util.constants;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * App wide values kept in memory: the download root of the books, the device size, the login
 * provider, the page scaling of the book reader and the free asset chosen from the feed.
 */
public class Constants {

	/**
	 * When true, request builders send "Cookie: sessionId=<session id>" and the login/signup
	 * replies' Set-Cookie is stored as the session id.
	 */
	public static final boolean IS_SESSION_ENABLED = true;

	/**
	 * Action of the announcement broadcast; the same value WhatsayNotificationsManager sends.
	 */
	public static final String ANNOUNCEMENT_RECEIVER = "com.velbevel.bulbul" + "ANNOUNCEMENT";

	/**
	 * Download state of a book zip. getStatus() is the int stored in the shared preferences
	 * (see SMACxApplication.getSharedInteger).
	 */
	public enum ZipDownloadStatus {
		/**
		 * Each constant's status equals its ordinal, 0 to 3; getStatus() is the stored int, so
		 * renumbering a constant changes what values already stored mean.
		 */
		YET_TO_BE(0), DOWNLOADING(1), DOWNLOADED(2), READY_2_USE(3);

		private final int status;

		ZipDownloadStatus(int status) {
			this.status = status;
		}

		public int getStatus() {
			return status;
		}
	}

	/**
	 * What to do once the parental check has passed.
	 */
	public enum ParentalCheckAction {
		FB_LOGIN, GOOGLEPLUS_LOGIN, BULBUL_SIGNIN, BULBUL_MOBILE_SIGNIN, BULBUL_SIGNUP,
		BULBUL_MOBILE_SIGNUP, RESEND_VERIFICATION, FORGOT_PASSWORD, LOGOUT, RATE_US
	}

	/**
	 * Page size (long side x short side, in pixels) the books are laid out for. Frames of a book
	 * are scaled from this size to the screen when the screen differs from it.
	 */
	private static final int BOOK_PAGE_WIDTH = 1280;
	private static final int BOOK_PAGE_HEIGHT = 720;
	/** Scaling factor of a book page shown at its own size on a 160 dpi screen. */
	private static final float DEFAULT_SCALLING_FACTOR = 1.18f;

	/**
	 * Stays null until setDownloadRoot is called.
	 */
	private static String downloadRoot;
	private static int deviceWidth;
	private static int deviceHeight;
	/**
	 * Starts empty, and setProvider maps null to empty, so getProvider never returns null.
	 */
	private static String provider = "";
	private static int currentPage;
	private static int resultX;
	private static int resultY;
	private static int resultDpi;
	private static boolean freeAsert;
	private static String freeAssertName;
	private static String freeAssertId;
	private static String bookName;
	private static boolean oneBookDownloading;

	/**
	 * True when a network connection is up (or being brought up).
	 */
	public static boolean checkConnectivity(Context context) {
		// Unlike Util.isOnline, a connection that is still connecting counts as up here.
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnectedOrConnecting();
	}

	/**
	 * Folder that holds the book zips and the unzipped books; ends with "/".
	 */
	public static String getDownloadRoot() {
		return downloadRoot;
	}

	public static void setDownloadRoot(String root) {
		downloadRoot = root;
	}

	public static int getDeviceWidth() {
		return deviceWidth;
	}

	public static void setDeviceWidth(int width) {
		deviceWidth = width;
	}

	public static int getDeviceHeight() {
		return deviceHeight;
	}

	public static void setDeviceHeight(int height) {
		deviceHeight = height;
	}

	/**
	 * "brand-model" of the device, e.g. "verizon-Xoom".
	 */
	public static String getDeviceBrandModel() {
		return Build.BRAND + "-" + Build.MODEL;
	}

	/**
	 * Login provider ("FACEBOOK", "GPLUS", "EMAIL", "PHONE"); never null.
	 */
	public static String getProvider() {
		return provider;
	}

	public static void setProvider(String loginProvider) {
		provider = loginProvider != null ? loginProvider : "";
	}

	public static int getCurrentPage() {
		return currentPage;
	}

	public static void setCurrentPage(int page) {
		currentPage = page;
	}

	/** Long side of the screen in pixels, set by the book reader. */
	public static int getResultX() {
		return resultX;
	}

	public static void setResultX(int x) {
		resultX = x;
	}

	public static void setResultY(int y) {
		resultY = y;
	}

	/**
	 * A dpi of 0 or less makes getScallingFactor treat the density as 1.
	 */
	public static void setesultDpi(int dpi) {
		resultDpi = dpi;
	}

	/**
	 * True when the screen set through setResultX/setResultY differs from the book page size, so
	 * that frames must be scaled with getScalledPoint.
	 */
	public static boolean isResolution() {
		// Both sides must be set: 1280 x 720 gives false, 1920 x 1080 gives true, and 0 on either
		// side (not yet set) gives false.
		return resultX > 0 && resultY > 0
				&& (resultX != BOOK_PAGE_WIDTH || resultY != BOOK_PAGE_HEIGHT);
	}

	/**
	 * Scale from the book page to the screen: the page keeps its aspect ratio and fits the screen.
	 */
	private static float getPageScale() {
		if (resultX <= 0 || resultY <= 0) {
			return 1f;
		}
		// The smaller ratio wins so that the whole page fits: on 1920 x 1200 the result is
		// min(1.5, 1.667) = 1.5. Unset sides give 1, the page's own size.
		return Math.min((float) resultX / BOOK_PAGE_WIDTH, (float) resultY / BOOK_PAGE_HEIGHT);
	}

	/**
	 * Text scaling factor of the book reader: 1.18 for a page shown at its own size at 160 dpi.
	 * Text sizes are in sp, so the page scale is divided by the screen density.
	 */
	public static float getScallingFactor() {
		// Density is dpi over 160: at 320 dpi on 1920 x 1200 the result is 1.18 * 1.5 / 2 = 0.885.
		float density = resultDpi > 0 ? resultDpi / 160f : 1f;
		return DEFAULT_SCALLING_FACTOR * getPageScale() / density;
	}

	/**
	 * Scales a book page point to the screen. A size (isPosition false) is only scaled; a position
	 * is scaled and moved by the margin that centres the scaled page on the screen.
	 */
	public static Point getScalledPoint(float x, float y, boolean isPosition) {
		float scale = getPageScale();
		float newX = x * scale;
		float newY = y * scale;
		// Only positions get the centring margin. On 1920 x 1200 at scale 1.5 the scaled page is
		// 1080 tall, so the 120 spare pixels split 60 above and below and page point (100, 100)
		// becomes (150, 210), while a size of (100, 100) becomes (150, 150).
		if (isPosition && resultX > 0 && resultY > 0) {
			newX += (resultX - BOOK_PAGE_WIDTH * scale) / 2f;
			newY += (resultY - BOOK_PAGE_HEIGHT * scale) / 2f;
		}
		// Math.round rounds half up to whole pixels; with no screen set, the scale is 1 and the
		// point comes back unchanged.
		return new Point(Math.round(newX), Math.round(newY));
	}

	public static void setFreeAsert(boolean isFreeAsset) {
		freeAsert = isFreeAsset;
	}

	public static void setFreeAssertName(String name) {
		freeAssertName = name;
	}

	public static void setFreeAssertId(String id) {
		freeAssertId = id;
	}

	public static void setBookName(String name) {
		bookName = name;
	}

	public static void setOneBookDownloading(boolean downloading) {
		oneBookDownloading = downloading;
	}
}
