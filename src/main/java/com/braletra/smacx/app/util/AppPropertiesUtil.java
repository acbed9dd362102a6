/*
 * Static helpers that store and read app state in two private SharedPreferences files, plus a few
 * formatting and lookup functions that depend only on their arguments, resources and the clock.
 * Most setters open a file with mode 0 (private), put one key through an editor and commit. Most
 * getters return a fixed default (null, false, 0, 1 or an empty string) when the context is null
 * or the key is absent. User, session, poll, notification, location, camera and counter values
 * share the first file; subscription, language, profile picture and free-book values share the
 * second, so a getter must read the same file and key as its setter. The counter setters read the
 * current value through the matching getter and store it plus one, and the only in-memory state is
 * a static parental-check flag.
 */
package com.braletra.smacx.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.openaphid.flip.R;
import com.braletra.smacx.app.model.AssetType;
import com.braletra.smacx.app.model.UserBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPropertiesUtil {
	/**
	 * Held only in this static field, never in preferences, so it reads false again whenever the
	 * class is loaded in a new process.
	 */
	private static boolean mIsParentalCheckVerified = false;

	public AppPropertiesUtil() {
	}

	/**
	 * Joins the SD-card path, the app_name string and a trailing separator; returns null if the
	 * context is null or the card path is null. Nothing is created on disk here.
	 */
	public static String getAppDirectory(Context context) {
		String path = null;
		if (context != null) {
			String sdCardPath = Util.getSdCardPath();
			if (sdCardPath != null) {
				path = sdCardPath
						+ context.getResources().getString(
								R.string.app_name) + File.separator;
			}
		}
		return path;
	}

	/**
	 * Reads the push registration id from the first file; null when the context is null or nothing
	 * is stored under that key.
	 */
	public static String getGCMID(Context context) {
		return context != null ? context.getSharedPreferences(
				"com.velbevel.bulbul", 0).getString("gcmid",
				null) : null;
	}
	
	/**
	 * False until setUserProfileComplete stores true, and false for a null context.
	 */
	public static boolean isUserProfileComplete(Context context) {
		boolean isComplete = false;

		if (context != null) {
			isComplete = context.getSharedPreferences(
					"com.velbevel.bulbul", 0).getBoolean(
					"com.velbevel.bulbul.is.userprofile.complete", false);
		}
		return isComplete;
	}
	
	/**
	 * False until setPollApp stores true.
	 */
	public static boolean isPollApp(Context context) {
		boolean isPollApp = false;

		if (context != null) {
			isPollApp = context.getSharedPreferences(
					"com.velbevel.bulbul", 0).getBoolean(
					"com.velbevel.bulbul.is.poll.app", false);
		}
		return isPollApp;
	}

	public static void setPollApp(
			Context context, boolean isPollApp) {
		if (context != null) {
			SharedPreferences appPref = context.getSharedPreferences(
					"com.velbevel.bulbul", 0);

			SharedPreferences.Editor editor = appPref.edit();

			if (editor != null) {
				editor.putBoolean("com.velbevel.bulbul.is.poll.app",
						isPollApp);

				// commit writes to disk before returning and reports success; its result is not
				// used here, as in most setters in this class.
				editor.commit();
			}

		}
	}

	public static String getSessionId(Context context) {
		String sessionId = null;
		if (context != null) {
			sessionId = context.getSharedPreferences(
					"com.velbevel.bulbul", 0).getString(
					"com.velbevel.bulbul.sessionid", null);
		}

		return sessionId;
	}

	public static String getGroupId(Context context) {
		String groupId = null;
		if (context != null) {
			groupId = context.getSharedPreferences(
					"com.velbevel.bulbul", 0).getString(
					"com.velbevel.bulbul.groupid", null);
		}

		return groupId;
	}

	/**
	 * Null for a null context or when no id is stored; getUserBean depends on this value.
	 */
	public static String getUserID(Context context) {
		return context != null ? context.getSharedPreferences(
				"com.velbevel.bulbul", 0).getString(
				"com.velbevel.bulbul.userid", null) : null;
	}

	/**
	 * Stores the flag under its own key; no method in this class reads that key back.
	 */
	public static void setUserAddedToGroup(Context context, boolean flag) {
		if (context != null) {
			SharedPreferences appPref = context.getSharedPreferences(
					"com.velbevel.bulbul", 0);

			SharedPreferences.Editor editor = appPref.edit();

			if (editor != null) {
				editor.putBoolean("com.velbevel.bulbul.isUserAddedToGroup",
						flag);

				editor.commit();
			}

		}

	}

	/**
	 * Returns the commit result, so false means either a null context or a failed write. This key
	 * lives in the first file and is separate from the appLaunched flag that
	 * setIsAppLaunchedBefore writes in the second file.
	 */
	public static boolean setAppLaunchedBeforeToTrue(Context context) {

		boolean result = false;

		if (context != null) {
			SharedPreferences appPref = context.getSharedPreferences(
					"com.velbevel.bulbul", 0);
			SharedPreferences.Editor editor = appPref.edit();

			editor.putBoolean("app_is_launched", true);

			result = editor.commit();
		}

		return result;
	}

	/**
	 * A null userID removes the key, since putString with null acts as a removal, after which
	 * getUserID returns null and getUserBean returns null.
	 */
	public static void setUserID(Context context, String userID) {

		if (context != null) {
			SharedPreferences appPref = context.getSharedPreferences(
					"com.velbevel.bulbul", 0);

			SharedPreferences.Editor editor = appPref.edit();

			if (editor != null) {
				editor.putString("com.velbevel.bulbul.userid", userID);

				editor.commit();
			}
		}
	}

	public static void setUserProfileComplete(Context context,
			boolean isComplete) {

		if (context != null) {
			SharedPreferences appPref = context.getSharedPreferences(
					"com.velbevel.bulbul", 0);

			SharedPreferences.Editor editor = appPref.edit();

			if (editor != null) {
				editor.putBoolean("com.velbevel.bulbul.is.userprofile.complete",
						isComplete);

				editor.commit();
			}

		}

	}

	public static void setSessionID(Context context, String sessionID) {

		if (context != null) {
			SharedPreferences appPref = context.getSharedPreferences(
					"com.velbevel.bulbul", 0);

			SharedPreferences.Editor editor = appPref.edit();

			if (editor != null) {
				editor.putString("com.velbevel.bulbul.sessionid", sessionID);

				editor.commit();
			}
		}
	}

	/**
	 * Empty or null urls are ignored, so this method cannot clear a stored url; the previous value
	 * stays.
	 */
	public static void setProfilePicUrl(Context context, String url) {

		if (context != null && !TextUtils.isEmpty(url)) {
			SharedPreferences appPref = context.getSharedPreferences(
					"com.velbevel.bulbul", 0);

			SharedPreferences.Editor editor = appPref.edit();

			if (editor != null) {
				editor.putString("com.velbevel.bulbul.userProfilePicUrl", url);

				editor.commit();
			}
		}

	}

	public static void setUserName(Context context, String name) {

		if (context != null) {
			SharedPreferences appPref = context.getSharedPreferences(
					"com.velbevel.bulbul", 0);

			SharedPreferences.Editor editor = appPref.edit();

			if (editor != null) {
				editor.putString("com.velbevel.bulbul.userName", name);

				editor.commit();
			}
		}
	}

	public static String getProfilePicUrl(Context context) {
		return context != null ? context.getSharedPreferences(
				"com.velbevel.bulbul", 0).getString(
				"com.velbevel.bulbul.userProfilePicUrl", null) : null;
	}

	/**
	 * Empty or null locations are ignored and the stored value is kept.
	 */
	public static void setUserLocation(Context context, String location) {

		if (context != null && !TextUtils.isEmpty(location)) {
			SharedPreferences appPref = context.getSharedPreferences(
					"com.velbevel.bulbul", 0);

			SharedPreferences.Editor editor = appPref.edit();

			if (editor != null) {
				editor.putString("com.velbevel.bulbul.location", location);

				editor.commit();
			}
		}
	}

	public static String getUserName(Context context) {
		return context != null ? context.getSharedPreferences(
				"com.velbevel.bulbul", 0).getString(
				"com.velbevel.bulbul.userName", null) : null;
	}

	public static String getUserLocation(Context context) {
		return context != null ? context.getSharedPreferences(
				"com.velbevel.bulbul", 0).getString(
				"com.velbevel.bulbul.location", null) : null;
	}

	/**
	 * Builds a bean only when the id, picture url and name are all non-empty; if any one is
	 * missing the whole result is null rather than a partly filled bean.
	 */
	public static UserBean getUserBean(Context context) {
		UserBean userBean = null;
		if (context != null) {
			String username = getUserName(context);
			String profileUrl = getProfilePicUrl(context);
			String userID = getUserID(context);

			if (!TextUtils.isEmpty(userID) && !TextUtils.isEmpty(profileUrl)
					&& !TextUtils.isEmpty(username)) {
				userBean = new UserBean();

				userBean.setName(username);
				userBean.setUserId(userID);
				userBean.setProfilePicURL(profileUrl);
			}

		}
		return userBean;
	}

	/**
	 * Negative counts are ignored and the old value is kept; zero is accepted, which is how the
	 * count can be reset.
	 */
	public static void setNotificationsCount(Context context,
			int notificationsCount) {

		if (context != null && notificationsCount >= 0) {
			SharedPreferences appPref = context.getSharedPreferences(
					"com.velbevel.bulbul", 0);

			SharedPreferences.Editor editor = appPref.edit();

			if (editor != null) {
				editor.putInt("com.velbevel.bulbul.notificationsCount",
						notificationsCount);

				editor.commit();
			}
		}
	}

	/**
	 * 0 when nothing is stored or the context is null.
	 */
	public static int getNotificationsCount(Context context) {
		int notificationsCount = 0;
		if (context != null) {
			notificationsCount = context.getSharedPreferences(
					"com.velbevel.bulbul", 0).getInt(
					"com.velbevel.bulbul.notificationsCount", 0);
		}
		return notificationsCount;
	}

	public static void setFeaturedFlag(Context context, boolean flag) {
		if (context != null) {
			SharedPreferences appPref = context.getSharedPreferences(
					"com.velbevel.bulbul", 0);

			SharedPreferences.Editor editor = appPref.edit();

			if (editor != null) {
				editor.putBoolean("com.velbevel.bulbul.featured.flag", flag);

				editor.commit();
			}

		}
	}

	public static boolean getFeaturedFlag(Context context) {

		boolean flag = false;
		if (context != null) {
			flag = context.getSharedPreferences("com.velbevel.bulbul", 0)
					.getBoolean("com.velbevel.bulbul.featured.flag", false);
		}

		return flag;
	}

	/**
	 * Only one boolean key is touched; the matching getter below reads the same key with default
	 * false.
	 */
	public static void setProfilePicDownloadAfterLoginFlag(Context context,
			boolean flag) {
		if (context != null) {
			SharedPreferences appPref = context.getSharedPreferences(
					"com.velbevel.bulbul", 0);

			SharedPreferences.Editor editor = appPref.edit();

			if (editor != null) {
				editor.putBoolean(
						"com.velbevel.bulbul.homeScreen.isProfilePicutreDownloadAfterLogin",
						flag);

				editor.commit();
			}

		}
	}

	public static boolean getProfilePicDownloadAfterLoginFlag(Context context) {

		boolean flag = false;
		if (context != null) {
			flag = context.getSharedPreferences("com.velbevel.bulbul", 0)
					.getBoolean(
							"com.velbevel.bulbul.homeScreen.isProfilePicutreDownloadAfterLogin",
							false);
		}

		return flag;
	}

	/**
	 * Per-item flag: the stored key is the caller's key with a fixed suffix appended, e.g. key
	 * "42" reads "42poll_cue_invitation". An empty key or null context always gives false.
	 */
	public static boolean isPollInvitationViaPushNotification(Context context,
			String key) {

		boolean isInvitationFromPushNotification = false;
		if (context != null && !TextUtils.isEmpty(key)) {
			SharedPreferences appPref = context.getSharedPreferences(
					"com.velbevel.bulbul", 0);

			isInvitationFromPushNotification = appPref.getBoolean(key
					+ "poll_cue_invitation", false);

		}
		return isInvitationFromPushNotification;
	}

	/**
	 * Writes under the same suffixed key the getter reads and returns the commit result; false for
	 * a null context or empty key.
	 */
	public static boolean setPollInvitationViaPushNotification(Context context,
			String key, boolean flag) {

		boolean result = false;
		if (context != null && !TextUtils.isEmpty(key)) {
			SharedPreferences appPref = context.getSharedPreferences(
					"com.velbevel.bulbul", 0);

			SharedPreferences.Editor editor = appPref.edit();
			editor.putBoolean(key + "poll_cue_invitation", flag);

			result = editor.commit();
		}

		return result;
	}

	/**
	 * Negative counts are ignored, as in setNotificationsCount; zero is stored.
	 */
	public static void setPrivateSharedPollsCount(Context context,
			int privateSharedPollsCount) {
		if (context != null && privateSharedPollsCount >= 0) {
			SharedPreferences appPref = context.getSharedPreferences(
					"com.velbevel.bulbul", 0);

			SharedPreferences.Editor editor = appPref.edit();

			if (editor != null) {
				editor.putInt("com.velbevel.bulbul.home.StreamActivity.PrivatePollsShared.count",
						privateSharedPollsCount);

				editor.commit();
			}
		}
	}

	public static int getPrivateSharedPollsCount(Context context) {
		int privateSharedPollsCount = 0;
		if (context != null) {
			privateSharedPollsCount = context.getSharedPreferences(
					"com.velbevel.bulbul", 0).getInt(
					"com.velbevel.bulbul.home.StreamActivity.PrivatePollsShared.count", 0);
		}
		return privateSharedPollsCount;
	}

	/**
	 * Values below 2 are ignored, so the stored id is either absent or at least 2. Both this
	 * method and the getter are synchronized on the class, so their individual reads and writes do
	 * not overlap.
	 */
	public static synchronized void setLastUsedNotificationId(Context context,
			int notificationId) {

		if (context != null && notificationId >= 2) {
			SharedPreferences appPref = context.getSharedPreferences(
					"com.velbevel.bulbul", 0);

			SharedPreferences.Editor editor = appPref.edit();

			if (editor != null) {
				editor.putInt("com.velbevel.bulbul.notification.id", notificationId);

				editor.commit();
			}
		}
	}

	/**
	 * Returns 1 until an id of 2 or more has been stored, and 1 for a null context.
	 */
	public static synchronized int getLastUsedNotificationId(Context context) {
		int notificationId = 1;
		if (context != null) {
			notificationId = context.getSharedPreferences(
					"com.velbevel.bulbul", 0).getInt(
					"com.velbevel.bulbul.notification.id", 1);
		}
		return notificationId;
	}

	public static void getPollItemBackGroundColor() {
	}

	/**
	 * Picks one entry of the poll_item_colors array resource with the caller's Random, e.g. with
	 * three names and nextInt(3) returning 2 it returns the third name. Each entry is the name of
	 * another array resource, which getPollOptionColor resolves. Null when the context or
	 * generator is null or the array is empty.
	 */
	public static String getPollItemColorList(Context context,
			Random randomGenerator) {

		String colorListName = null;

		if (context != null && randomGenerator != null) {
			String[] colorLists = context.getResources().getStringArray(
					com.velbevel.bulbul.R.array.poll_item_colors);

			if (colorLists != null && colorLists.length > 0) {

				List<String> colorsArray = new ArrayList<String>(
						Arrays.asList(colorLists));

				if (colorsArray != null && colorsArray.size() > 0) {

					int index = randomGenerator.nextInt(colorsArray.size());

					colorListName = colorsArray.get(index);
				}
			}
		}

		return colorListName;
	}

	/**
	 * Resolves the name to an array resource in this app's package with getIdentifier, which
	 * yields 0 for an unknown name, and returns the string at the given position. Positions of 6
	 * and above return null; the position must also lie within the array's length for get to
	 * succeed.
	 */
	public static String getPollOptionColor(Context context,
			String colorStringArrayName, int position) {

		if (context != null && !TextUtils.isEmpty(colorStringArrayName)
				&& position < 6) {
			int resourceId = context.getResources().getIdentifier(
					colorStringArrayName, "array", context.getPackageName());
			if (resourceId != 0) {
				String[] colorList = context.getResources().getStringArray(
						resourceId);

				if (colorList != null && colorList.length > 0) {

					List<String> colorsArray = new ArrayList<String>(
							Arrays.asList(colorList));

					if (colorsArray != null && colorsArray.size() > 0) {

						return colorsArray.get(position);
					}

				}
			}

		}
		return null;

	}

	/**
	 * Takes one reading from a new tracker and stores it as JSON text with latitude and longitude.
	 * If the tracker cannot get a location the object stays empty, nothing is written and any
	 * earlier stored location remains.
	 */
	public static void setUserGeoLocation(Context context) {
		if (context != null) {
			GPSTracker gpsTracker = new GPSTracker(context);

			JSONObject locationJson = new JSONObject();

			if (gpsTracker != null) {
				try {
					if (gpsTracker.canGetLocation) {

						locationJson.put("latitude",
								gpsTracker.getLatitude());
						locationJson.put("longitude",
								gpsTracker.getLongitude());
					}
				} catch (JSONException jsonException) {

				}
				// Read once; nothing keeps this tracker.
				gpsTracker.stopUsingGPS();
			}

			if (locationJson != null && locationJson.length() > 0) {
				SharedPreferences appPref = context.getSharedPreferences(
						"com.velbevel.bulbul", 0);

				SharedPreferences.Editor editor = appPref.edit();

				if (editor != null) {
					editor.putString("location",
							locationJson.toString());

					editor.commit();
				}
			}
		}
	}

	/**
	 * Parses the text that setUserGeoLocation stored; null when the context is null, nothing is
	 * stored, or the text does not parse as JSON.
	 */
	public static JSONObject getuserGeoLocationJson(Context context) {
		JSONObject jsonObject = null;
		if (context != null) {
			String location = context.getSharedPreferences(
					"com.velbevel.bulbul", 0).getString(
					"location", null);

			if (!TextUtils.isEmpty(location)) {
				try {
					jsonObject = new JSONObject(location);
				} catch (JSONException jsonException) {

				}
			}

		}
		return jsonObject;
	}

	/**
	 * Empty names are ignored and the stored name is kept.
	 */
	public static void setLocationName(Context context, String name) {

		if (context != null && !TextUtils.isEmpty(name)) {
			SharedPreferences appPref = context.getSharedPreferences(
					"com.velbevel.bulbul", 0);

			SharedPreferences.Editor editor = appPref.edit();

			if (editor != null) {
				editor.putString("location_name", name);

				editor.commit();
			}

		}

	}

	/**
	 * Empty names are ignored, so a stored country can only be replaced, not cleared.
	 */
	public static void setCountry(Context context, String name) {

		if (context != null && !TextUtils.isEmpty(name)) {
			SharedPreferences appPref = context.getSharedPreferences(
					"com.velbevel.bulbul", 0);

			SharedPreferences.Editor editor = appPref.edit();

			if (editor != null) {
				editor.putString("country_name", name);

				editor.commit();
			}

		}

	}

	/**
	 * Unlike most getters here, an absent value gives an empty string, while a null context still
	 * gives null.
	 */
	public static String getCountry(Context context) {
		if (context == null) {
			return null;
		}
		return context.getSharedPreferences("com.velbevel.bulbul", 0)
				.getString("country_name", "");
	}

	public static String getLocationNameFromSharedPref(Context context) {
		return context != null ? context.getSharedPreferences(
				"com.velbevel.bulbul", 0).getString(
				"location_name", null) : null;
	}

	/**
	 * Returns how many times SetisFirstTime has run, not a boolean; 0 means it never ran.
	 */
	public static int isFirstTime(Context context) {
		return context != null ? context.getSharedPreferences(
				"com.velbevel.bulbul", 0).getInt("opened_first", 0) : 0;
	}

	/**
	 * Reads the count through isFirstTime and stores it plus one, e.g. 2 becomes 3.
	 */
	public static void SetisFirstTime(Context context) {
		if (context != null) {
			SharedPreferences appPref = context.getSharedPreferences(
					"com.velbevel.bulbul", 0);
			int count = isFirstTime(context);

			SharedPreferences.Editor editor = appPref.edit();

			if (editor != null) {
				editor.putInt("opened_first", ++count);

				editor.commit();
			}
		}
	}

	/**
	 * Same increment step on the vote counter that getVoteCount reads.
	 */
	public static void SetVoteCount(Context context) {
		if (context != null) {
			SharedPreferences appPref = context.getSharedPreferences(
					"com.velbevel.bulbul", 0);
			int count = getVoteCount(context);

			SharedPreferences.Editor editor = appPref.edit();

			if (editor != null) {
				editor.putInt("vote_count", ++count);

				editor.commit();
			}

		}
	}

	/**
	 * Only ever sets the rated flag to true; no method here sets it back to false.
	 */
	public static void setRated(Context context) {
		if (context != null) {
			SharedPreferences appPref = context.getSharedPreferences(
					"com.velbevel.bulbul", 0);
			getVoteCount(context);

			SharedPreferences.Editor editor = appPref.edit();

			if (editor != null) {
				editor.putBoolean("rate_given", true);

				editor.commit();
			}

		}
	}

	/**
	 * The context is used without a null check, so callers must pass a non-null one.
	 */
	public static boolean isRated(Context context) {
		return context.getSharedPreferences(
				"com.velbevel.bulbul", 0).getBoolean("rate_given", false);
	}

	public static int getLaunchCount(Context context) {

		return context != null ? context.getSharedPreferences(
				"com.velbevel.bulbul", 0).getInt("launch_count", 0) : 0;
	}

	/**
	 * Increments the launch counter read by getLaunchCount, e.g. 0 becomes 1 on the first call.
	 */
	public static void setLaunchCount(Context context) {
		if (context != null) {
			SharedPreferences appPref = context.getSharedPreferences(
					"com.velbevel.bulbul", 0);
			int count = getLaunchCount(context);

			SharedPreferences.Editor editor = appPref.edit();

			if (editor != null) {
				editor.putInt("launch_count", ++count);

				editor.commit();
			}

		}
	}

	public static int getVoteCount(Context context) {
		return context != null ? context.getSharedPreferences(
				"com.velbevel.bulbul", 0).getInt("vote_count", 0) : 0;
	}

	/**
	 * Counter for the home screen, kept separately from the one isFirstTime reads.
	 */
	public static int isFirstTimeHome(Context context) {
		return context != null ? context.getSharedPreferences(
				"com.velbevel.bulbul", 0).getInt("opened_first_home", 0)
				: 0;
	}

	/**
	 * Same increment step as SetisFirstTime, on the home counter.
	 */
	public static void SetisFirstTimeHome(Context context) {
		if (context != null) {
			SharedPreferences appPref = context.getSharedPreferences(
					"com.velbevel.bulbul", 0);
			int count = isFirstTimeHome(context);

			SharedPreferences.Editor editor = appPref.edit();

			if (editor != null) {
				editor.putInt("opened_first_home", ++count);

				editor.commit();
			}
		}
	}

	/**
	 * Formats a timestamp given in seconds as the age of an asset
	 * 
	 * @param context
	 * @param timeStamp
	 * @return
	 */
	public static String getDate(Context context, String timeStamp) {

		// A null context returns early only when a timestamp is given; with an empty timestamp the
		// branch below also returns null, so a null context never reaches formatting.
		if (context == null && !TextUtils.isEmpty(timeStamp)) {
			return null;
		}

		if (TextUtils.isEmpty(timeStamp)) {
			timeStamp = "";
		}

		String createdDate = "";

		if (!TextUtils.isEmpty(timeStamp)) {
			try {

				// The text is whole seconds since the epoch; non-numeric text yields an empty
				// string rather than null, and getAssetDate may itself return null.
				long milliSeconds = Long.valueOf(timeStamp);
				createdDate = getAssetDate(milliSeconds);
			} catch (NumberFormatException numberFormatException) {
				createdDate = "";
			} catch (Exception e) {
				createdDate = "";
			}

		} else {
			return null;
		}
		return createdDate;
	}

	/**
	 * Converts seconds to milliseconds, subtracts from the current time and reports only the
	 * largest unit reached: years, then weeks, days, hours, minutes, seconds. Example: 90,061
	 * seconds ago is 1 day 1 hour 1 minute 1 second and gives "1 d"; 10 days gives "1 w". Less
	 * than one second, or a time in the future, matches no branch and returns null.
	 */
	public static String getAssetDate(long time) {
		long starttime = time * 1000;
		long presettime = System.currentTimeMillis();

		long diff = presettime - starttime;
		String result = null;
		try {

			// Each field is the remainder within its unit, e.g. Hours runs from 0 to 23, but only
			// the first non-zero unit from the top is used.
			long Seconds = diff / 1000 % 60;
			long Minutes = diff / (60 * 1000) % 60;
			long Hours = diff / (60 * 60 * 1000) % 24;
			long Days = diff / (24 * 60 * 60 * 1000);

			long Week = Days / 7;
			// Whole years (Days / 365). Up to 364 days the result stays in weeks, e.g. 364 days
			// gives "52 w".
			long Years = Days / 365;

			if (Years >= 1) {
				result = Years + " " + "y";
			} else if (Week >= 1) {
				result = Week + " " + "w";
			} else if (Days >= 1) {
				result = Days + " " + "d";
			} else if (Hours >= 1) {
				result = Hours + " " + "h";
			} else if (Minutes >= 1) {
				result = Minutes + " " + "m";
			} else if (Seconds >= 1) {
				result = Seconds + " " + "s";
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = "NA";
		}
		return result;
	}

	public static boolean isVoted(Context context) {
		boolean flag = false;
		if (context != null) {
			flag = context.getSharedPreferences("com.velbevel.bulbul", 0)
					.getBoolean("com.velbevel.bulbul.isvoted", false);
		}
		return flag;
	}

	/**
	 * Only ever writes true. The context is used without a null check.
	 */
	public static void setVoted(Context context) {
		SharedPreferences appPref = context.getSharedPreferences(
				"com.velbevel.bulbul", 0);

		SharedPreferences.Editor editor = appPref.edit();

		if (editor != null) {
			editor.putBoolean("com.velbevel.bulbul.isvoted", true);

			editor.commit();
		}

	}

	public static boolean isSwiped(Context context) {
		boolean flag = false;
		if (context != null) {
			flag = context.getSharedPreferences("com.velbevel.bulbul", 0)
					.getBoolean("com.velbevel.bulbul.isswiped", false);
		}
		return flag;
	}

	/**
	 * Only ever writes true, like setVoted; the context must not be null.
	 */
	public static void setSwiped(Context context) {
		SharedPreferences appPref = context.getSharedPreferences(
				"com.velbevel.bulbul", 0);

		SharedPreferences.Editor editor = appPref.edit();

		if (editor != null) {
			editor.putBoolean("com.velbevel.bulbul.isswiped", true);

			editor.commit();
		}

	}

	/**
	 * Each call loads a new Typeface from the bundled asset file; nothing is cached here. Null
	 * only for a null context.
	 */
	public static Typeface getNormalTTF(Context context) {
		Typeface typeface = null;
		if (context != null) {
			typeface = Typeface.createFromAsset(context.getAssets(),
					"Roboto-Regular.ttf");
		}
		return typeface;

	}

	public static Typeface getBoldTTF(Context context) {
		Typeface typeface = null;
		if (context != null) {
			typeface = Typeface.createFromAsset(context.getAssets(),
					"Roboto-Bold.ttf");
		}
		return typeface;

	}

	public static Typeface getItalicTTF(Context context) {
		Typeface typeface = null;
		if (context != null) {
			typeface = Typeface.createFromAsset(context.getAssets(),
					"Roboto-LightItalic.ttf");
		}
		return typeface;

	}

	public static Typeface getThinTTF(Context context) {
		Typeface typeface = null;
		if (context != null) {
			typeface = Typeface.createFromAsset(context.getAssets(),
					"Roboto-Light.ttf");
		}
		return typeface;
	}

	/**
	 * Stored as given with no range check; 0 until set.
	 */
	public static int numberOfAttempts(Context context) {
		return context != null ? context.getSharedPreferences(
				"com.velbevel.bulbul", 0).getInt("number_of_attempts",
				0) : 0;
	}

	public static void setNumberOfAttempts(Context context, int attempts) {
		if (context != null) {
			SharedPreferences appPref = context.getSharedPreferences(
					"com.velbevel.bulbul", 0);

			SharedPreferences.Editor editor = appPref.edit();

			if (editor != null) {
				editor.putInt("number_of_attempts", attempts);

				editor.commit();
			}
		}

	}

	/**
	 * 0 until setLastUpdateTime stores a value; the unit is whatever the caller stored.
	 */
	public static long getLastUpdateTime(Context context) {
		long time = 0;
		if (context != null) {
			time = context
					.getSharedPreferences("com.velbevel.bulbul", 0)
					.getLong("last_updated", 0);
		}
		return time;
	}

	public static void setLastUpdateTime(Context context, long time) {
		SharedPreferences appPref = context.getSharedPreferences(
				"com.velbevel.bulbul", 0);

		SharedPreferences.Editor editor = appPref.edit();

		if (editor != null) {
			editor.putLong("last_updated", time);

			editor.commit();
		}

	}

	/**
	 * Treats time as seconds since the epoch. Any elapsed time of one hour or more counts as
	 * completed; below that, the elapsed minutes must reach checkValue. Example with checkValue
	 * 30: 45 minutes ago gives true, 20 minutes ago false, 2 hours ago true.
	 */
	public static boolean isTimeCompleted(long time, long checkValue) {

		long starttime = time * 1000;
		long presettime = System.currentTimeMillis();

		long diff = presettime - starttime;
		boolean isCompleted = false;
		try {

			// Minutes is taken modulo 60, so it decides the result only when under an hour has
			// passed; a checkValue above 59 therefore means at least one hour.
			long Minutes = diff / (60 * 1000) % 60;
			long Hours = diff / (60 * 60 * 1000) % 24;
			long Days = diff / (24 * 60 * 60 * 1000);

			long Week = Days / 7;
			long Years = Days / 365;

			if (Years >= 1) {
				isCompleted = true;
			} else if (Week >= 1) {
				isCompleted = true;
			} else if (Days >= 1) {
				isCompleted = true;
			} else if (Hours >= 1) {
				isCompleted = true;
			} else if (Minutes >= checkValue) {
				isCompleted = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			isCompleted = false;
		}
		return isCompleted;
	}

	/**
	 * Uses one decimal unless the quotient is whole: 999 gives "999", 2000 gives "2k", 1500 gives
	 * "1.5k", 2,500,000 gives "2.5m", and zero or negative gives "0". String.format uses the
	 * default locale, so the decimal separator can be a comma.
	 */
	public static String getCountText(int count) {
		String countText;
		float totalFloatCount = count;
		if (count <= 0) {
			countText = "0";

		} else if (totalFloatCount >= 1000) {

			// Thresholds are tested from largest to smallest, so 1,000,000 becomes "1m" rather
			// than "1000k".
			if (totalFloatCount >= 1000000000) {
				float n = totalFloatCount / 1000000000;
				if (n - ((int) n) == 0)
					countText = ((int) n) + "b";
				else
					countText = String.format("%.1f", n) + "b";
			} else if (totalFloatCount >= 1000000) {
				float n = totalFloatCount / 1000000;
				if (n - ((int) n) == 0)
					countText = ((int) n) + "m";
				else
					countText = String.format("%.1f", n) + "m";
			} else {
				float n = totalFloatCount / 1000;
				if (n - ((int) n) == 0)
					countText = ((int) n) + "k";
				else
					countText = String.format("%.1f", n) + "k";
			}
		} else {
			countText = count + "";
		}
		return countText;
	}

	/**
	 * Compares the uppercased value with each constant name of AssetType; a match returns true at
	 * once, and anything else, including empty input, gives false.
	 */
	public static boolean containsAsset(String value) {
		boolean result = false;
		if (!TextUtils.isEmpty(value)) {

			for (AssetType assetType : AssetType.values()) {

				if (assetType.name().equals(value.toUpperCase())) {
					return true;
				}
			}

		}
		return result;
	}

	/**
	 * Same uppercased name match against StreamType, returning the constant, or null for empty or
	 * unknown values.
	 */
	public static StreamType getStreamType(String value) {

		if (!TextUtils.isEmpty(value)) {
			for (StreamType streamType : StreamType.values()) {
				if (streamType.name().equals(value.toUpperCase())) {
					return streamType;
				}
			}
		}

		return null;
	}

	public static void setCameraFlashMode(Context context, int value) {
		if (context != null) {
			SharedPreferences appPref = context.getSharedPreferences(
					"com.velbevel.bulbul", 0);

			SharedPreferences.Editor editor = appPref.edit();

			if (editor != null) {
				editor.putInt("key_camera_flash_mode", value);

				editor.commit();
			}
		}
	}

	/**
	 * Defaults to 1 when nothing is stored or the context is null.
	 */
	public static int getCameraFlashMode(Context context) {
		int value = 1;
		if (context != null) {
			value = context.getSharedPreferences("com.velbevel.bulbul", 0)
					.getInt("key_camera_flash_mode", value);
		}

		return value;
	}

	public static void setCameraFacing(Context context, int value) {
		if (context != null) {
			SharedPreferences appPref = context.getSharedPreferences(
					"com.velbevel.bulbul", 0);

			SharedPreferences.Editor editor = appPref.edit();

			if (editor != null) {
				editor.putInt("key_camera_facing", value);

				editor.commit();
			}
		}
	}

	/**
	 * Defaults to 0 when nothing is stored or the context is null.
	 */
	public static int getCameraFacing(Context context) {
		int value = 0;
		if (context != null) {
			value = context.getSharedPreferences("com.velbevel.bulbul", 0)
					.getInt("key_camera_facing", value);
		}
		return value;
	}

	/**
	 * Returns 0 for empty or non-numeric text, so "0" and "abc" both give 0 and a parse failure
	 * cannot be told apart from zero.
	 */
	public static int getInt(String text) {

		int value = 0;
		if (!TextUtils.isEmpty(text)) {
			try {
				value = Integer.parseInt(text);
			} catch (Exception exception) {

			}
		}
		return value;
	}

	/**
	 * The subscription flag lives in the second file; setSubscrionExpiryDateAndStatus also writes
	 * it from the status.
	 */
	public static void setIsUserSubscribed(Context context, boolean flag) {
		if (context != null) {

			SharedPreferences appPref = context.getSharedPreferences(
					"fabula_preferences", 0);

			SharedPreferences.Editor editor = appPref.edit();

			if (editor != null) {
				editor.putBoolean("subscription_monthly", flag);

				editor.commit();
			}
		}
	}
	
	public static void setIsAppLaunchedBefore(Context context, boolean flag) {
		if (context != null) {

			SharedPreferences appPref = context.getSharedPreferences(
					"fabula_preferences", 0);

			SharedPreferences.Editor editor = appPref.edit();

			if (editor != null) {
				editor.putBoolean("appLaunched", flag);

				editor.commit();
			}
		}
	}

	/**
	 * False until a true flag is stored; the context is used without a null check.
	 */
	public static boolean getIsUserSubscribed(Context context) {
		boolean subscribedMontly = false;
		subscribedMontly = context.getSharedPreferences(
				"fabula_preferences", 0).getBoolean(
				"subscription_monthly", false);

		return subscribedMontly;
	}

	public static void setFreeBookID(Context context, String bookID) {

		if (context != null) {

			SharedPreferences appPref = context.getSharedPreferences(
					"fabula_preferences", 0);

			SharedPreferences.Editor editor = appPref.edit();

			if (editor != null) {
				editor.putString("free_book_id", bookID);

				editor.commit();
			}
		}
	}

	/**
	 * Returns an empty string, not null, when no id is stored; the context must not be null.
	 */
	public static String getFreeBookID(Context context) {

		String bookID = "";

		bookID = context.getSharedPreferences("fabula_preferences",
				0).getString("free_book_id", "");

		return bookID;
	}

	/**
	 * Maps a fixed set of ids, compared ignoring case, to bundled cover drawables; an empty id or
	 * any unlisted id gives 0, which callers must treat as no resource.
	 */
	public static int getDefaultBookCoverImageResourceId(String bookID) {

		int resId = 0;

		if (!TextUtils.isEmpty(bookID)) {

			if (bookID.equalsIgnoreCase("558634734915410819153a3b")) {
				resId = com.velbevel.bulbul.R.drawable.free_9ea24113_0df5_44d7_a82f_18597c043263;

			} else if (bookID.equalsIgnoreCase("536b6cb395511dc85a06b10f")) {
				resId = com.velbevel.bulbul.R.drawable.free_7e90ad4c_a33d_4677_8a66_2ebbe9b45593;

			} else if (bookID.equalsIgnoreCase("54bca32b756406f3683cff54")) {
				resId = com.velbevel.bulbul.R.drawable.free_7406c25e_ff88_472b_96a6_f71b23c100f6;

			} else if (bookID.equalsIgnoreCase("55810cec4915410819153a02")) {
				resId = com.velbevel.bulbul.R.drawable.free_884f7141_bbe6_4438_90c4_8bb4c0199d65;

			} else if (bookID.equalsIgnoreCase("52ca4c495e8bc00a08075ee3")) {
				resId = com.velbevel.bulbul.R.drawable.free_d692894c_6ce8_44d2_9951_1d46cd010974;

			} else if (bookID.equalsIgnoreCase("558ae67f4915410819153b7d")) {
				resId = com.velbevel.bulbul.R.drawable.free_9fcf119e_d548_4f0a_9911_14b09f041ecb;

			} else if (bookID.equalsIgnoreCase("55a4d19a4915410819153ef3")) {
				resId = com.velbevel.bulbul.R.drawable.free_55adbdf5_cd9f_40ec_8bb0_8a0da21d7774;

			} else if (bookID.equalsIgnoreCase("53f8ddbf1f9db1291efce9ba")) {
				resId = com.velbevel.bulbul.R.drawable.free_d0fd79a4_cf58_455e_8399_2b92148394d1;

			} else if (bookID.equalsIgnoreCase("52dcb77cf260297a68025c77")) {
				resId = com.velbevel.bulbul.R.drawable.free_fa8364f6_49d1_4b22_84b9_c8b9c4352bb1;

			} else if (bookID.equalsIgnoreCase("5586b2364915410819153a52")) {
				resId = com.velbevel.bulbul.R.drawable.free_0a06940c_5e3c_4f41_aeb7_8ffdf69e98b6;
				
			} else if (bookID.equalsIgnoreCase("531fe0f0beef598b3500b6e4")) {
				resId = com.velbevel.bulbul.R.drawable.free_4eb37739_bd85_4d29_b659_6d8099897415;
				
			} else if (bookID.equalsIgnoreCase("530c5c06bd12f4cc49048690")) {
				resId = com.velbevel.bulbul.R.drawable.free_98f348f0_c032_4286_886c_ed6f4bc09e69;
				
			} else if (bookID.equalsIgnoreCase("54bf36f0756406f3683d0021")) {
				resId = com.velbevel.bulbul.R.drawable.free_07b9985f_dca2_41f5_a4b3_df8899e63acc;
				
			} else if (bookID.equalsIgnoreCase("52fdd53686206c453106aa01")) {
				resId = com.velbevel.bulbul.R.drawable.free_d9ae536b_6e13_4ed7_a42a_967b23c96dce;
				
			} else if (bookID.equalsIgnoreCase("55913ee14915410819153cc8")) {
				resId = com.velbevel.bulbul.R.drawable.free_fd9953e9_f747_4b63_ad64_e8e278ffc3e2;
			
			} else if (bookID.equalsIgnoreCase("55c1a68a009dd6340338d3bf")) {
				resId = com.velbevel.bulbul.R.drawable.free_09f00158_7035_4133_960b_0752ad64e2fe;
				
			} else if (bookID.equalsIgnoreCase("557fc56849154108191539d3")) {
				resId = com.velbevel.bulbul.R.drawable.free_5e8a0db7_a1d2_4bb8_9e53_65c37fd7e9fd;
				
			} else if (bookID.equalsIgnoreCase("548e764c7dfb5d106c30c026")) {
				resId = com.velbevel.bulbul.R.drawable.free_7079f58c_53cd_45a1_95e4_87b33dc1689c;
			}

		}

		return resId;
	}

	public static boolean isParentalCheckVerified() {
		return mIsParentalCheckVerified;
	}

	public static void setParentalCheckVerified(boolean mIsVerified) {
		AppPropertiesUtil.mIsParentalCheckVerified = mIsVerified;
	}

	public static void setProfilePic(Context context, String imgurl) {
		if (context != null) {

			SharedPreferences appPref = context.getSharedPreferences(
					"fabula_preferences", 0);

			SharedPreferences.Editor editor = appPref.edit();

			if (editor != null) {
				editor.putString("user_profile_pic", imgurl);

				editor.commit();
			}
		}
	}

	/**
	 * Empty string when nothing is stored; this key is separate from the url in the first file
	 * that getProfilePicUrl reads.
	 */
	public static String getProfilePic(Context context) {
		return context.getSharedPreferences("fabula_preferences",
				0).getString("user_profile_pic", "");
	}

	/**
	 * Always stores the status and stores the expiry under the rule below, then mirrors status 1
	 * into the subscribed flag. Example: (0, 1) keeps the old expiry, stores status 1 and sets
	 * subscribed true; (0, 2) stores expiry 0 and subscribed false; a negative expiry is never
	 * stored. Any exception is printed and swallowed.
	 */
	public static void setSubscrionExpiryDateAndStatus(Context context,
			long dateExpiry, int status) {
		if (context != null) {

			try {

				SharedPreferences appPref = context.getSharedPreferences(
						"fabula_preferences", 0);

				SharedPreferences.Editor editor = appPref.edit();

				if (editor != null) {

					// A zero expiry date is only stored when the status is not active
					if (dateExpiry == 0 && status != 1 || dateExpiry > 0) {
						editor.putLong("subscription_expiry_date", dateExpiry);
					}

					editor.putInt("subscription_status", status);

					editor.commit();
				}
				// Runs after the commit, so the flag follows the status just stored: 1 gives true
				// and any other status false.
				setIsUserSubscribed(context, (status == 1) ? true : false);

			} catch (Exception exception) {

				exception.printStackTrace();
			}

		}
	}

	/**
	 * True only for the stored value 1; with nothing stored the default 0 gives false. The context
	 * must not be null.
	 */
	public static boolean getSubscrionStatus(Context context) {
		int status = context.getSharedPreferences(
				"fabula_preferences", 0).getInt(
				"subscription_status", 0);
		if(status == 1)
		return true;
		else
			return false;
	}

	/**
	 * 0 when nothing is stored, when the context is null, or when the read throws.
	 */
	public static long getSubscrionExpiryDate(Context context) {
		long expiryDate = 0;
		if (context != null) {
			try {
				expiryDate = context.getSharedPreferences(
						"fabula_preferences", 0).getLong(
						"subscription_expiry_date", 0);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return expiryDate;
	}

	/**
	 * Returns the raw stored status, 0 when absent, without the true/false mapping of
	 * getSubscrionStatus.
	 */
	public static int getSubscrionStatusValue(Context context) {
		int value = context.getSharedPreferences("fabula_preferences", 0)
				.getInt("subscription_status",0);
		return value;
	}
	
	/**
	 * Writes only the status; the subscribed flag that getIsUserSubscribed reads stays as it was,
	 * unlike in setSubscrionExpiryDateAndStatus.
	 */
	public static void setSubscrionStatusValue(Context context, int subSatus) {
		SharedPreferences appPref = context.getSharedPreferences("fabula_preferences", 0);
		appPref.edit().putInt("subscription_status", subSatus).commit();
	}
	
	/**
	 * A null id removes the key, so getSubscriptionID then returns null.
	 */
	public static void setSubscrionID(Context context, String subId) {
		SharedPreferences appPref = context.getSharedPreferences("fabula_preferences", 0);
		SharedPreferences.Editor editor = appPref.edit();
		editor.putString("sub_id", subId);
		editor.commit();
	}
	
	public static String getSubscriptionID(Context context) {
		
		String value = context.getSharedPreferences("fabula_preferences", 0).getString(
				"sub_id",null);
		return value;
	}
	
	/**
	 * A null code removes the key, so getLangauge then returns null.
	 */
	public static void setLanguage(Context context, String langaugeCode) {
		SharedPreferences appPref = context.getSharedPreferences("fabula_preferences", 0);
		SharedPreferences.Editor editor = appPref.edit();
		editor.putString("user_language", langaugeCode);
		editor.commit();
	}
	
	/**
	 * Null until setLanguage stores a code; the context must not be null.
	 */
	public static String getLangauge(Context context) {
		return context.getSharedPreferences("fabula_preferences", 0).getString(
				"user_language",null);
	}


}
