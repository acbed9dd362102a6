/*
 * Runs on its own thread and makes one blocking GET for a user's compact profile. It fills gaps in
 * the parsed bean from the values given at construction, downloads the picture bitmap, then picks
 * the notification by the type string. Nothing is posted when the context, id or type is missing,
 * when the request or parse gives null, or when the type matches none of the three names.
 */
package com.braletra.smacx.user.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.app.model.UserBean;
import com.braletra.smacx.app.parsers.UserBeanParser;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.constants.ServerConstants;
import com.braletra.smacx.http.HttpRequestWrapper;
import com.braletra.smacx.logging.Logger;
import com.braletra.smacx.notification.WhatsayNotificationsManager;

import org.json.JSONObject;


/**
 * Fetches a user's compact profile (name, picture) for a user push (USER_FOLLOWED, NEW_FRIEND,
 * USER), loads the picture and hands the user on to WhatsayNotificationsManager, which posts the
 * notification.
 */
public class GetFriendCompactProfileThread extends Thread {

	private static final String TAG = "GetFriendCompactProfileThread";

	private Context mContext;
	private String mUserId;
	private String mUserName;
	private String mType;
	private String mMessage;

	public GetFriendCompactProfileThread(Context context, String userId, String type) {
		// The short form leaves the fallback name and the message null; the message is only passed
		// on for NEW_FRIEND and USER.
		this(context, userId, null, type, null);
	}

	/**
	 * @param userName shown when the profile has no name; may be null
	 */
	public GetFriendCompactProfileThread(Context context, String userId, String userName,
			String type, String message) {
		mContext = context;
		mUserId = userId;
		mUserName = userName;
		mType = type;
		mMessage = message;
	}

	@Override
	public void run() {
		if (mContext == null || TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mType)) {
			Logger.warn(TAG, "Context or user id or type is null");
			return;
		}
		UserBean friend = fetchCompactProfile();
		if (friend == null) {
			return;
		}
		// The parsed result may lack an id, so the requested id fills it and the notification
		// carries the user that was asked for.
		if (TextUtils.isEmpty(friend.getUserId())) {
			friend.setUserId(mUserId);
		}
		if (TextUtils.isEmpty(friend.getName()) && !TextUtils.isEmpty(mUserName)) {
			friend.setName(mUserName);
		}
		if (!TextUtils.isEmpty(friend.getProfilePicURL())) {
			// The picture is downloaded here on this thread, before the manager is called, so the
			// bitmap is already on the bean when the notification is built.
			friend.setProfilePicBitmap(Util.getBitmapFromURL(friend.getProfilePicURL()));
		}

		WhatsayNotificationsManager manager = WhatsayNotificationsManager.getInstance();
		// The comparison is exact and case-sensitive; any other type string, e.g. "user", ends the
		// thread without a notification.
		if (mType.equals("USER_FOLLOWED")) {
			manager.sendUserFollowedNotificationNow(mContext, friend);
		} else if (mType.equals("NEW_FRIEND")) {
			manager.sendNewFriendJoinedNotificationNow(mContext, friend, mMessage);
		} else if (mType.equals("USER")) {
			manager.sendUserNotificationNow(mContext, friend, mMessage);
		}
	}

	/**
	 * GET .../user/{id}/compact; {"success":true,"result":{user}}. Null on any failure.
	 */
	private UserBean fetchCompactProfile() {
		String url = "https://api-server.example/api/v1" + ServerConstants.USER + mUserId
				+ ServerConstants.USER_COMPACTPROFILE_FETCH;
		Logger.info(TAG, url);
		try {
			String body = HttpRequestWrapper.getWithSession(mContext, url, TAG);
			if (body != null) {
				JSONObject json = new JSONObject(body);
				// If result is present but not an object, getJSONObject throws. That exception,
				// like any other here, is logged and ends in the null return below.
				if (json.optBoolean("success", false) && json.has("result")) {
					return UserBeanParser.parseUserJSON(json.getJSONObject("result"));
				}
			}
		} catch (Exception e) {
			Logger.logStackTrace(e);
		}
		return null;
	}
}
