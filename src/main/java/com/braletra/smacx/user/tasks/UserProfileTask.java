/*
 * Runs one blocking profile request on the calling thread and turns the parsed bean into a handler
 * callback. A missing context or empty id skips the request but still reports onError after
 * onStarting, so the handler always gets a closing call.
 */
package com.braletra.smacx.user.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.app.model.UserBean;
import com.braletra.smacx.app.util.constants.ServerConstants;
import com.braletra.smacx.http.HttpRequestWrapper;
import com.braletra.smacx.user.handlers.UserProfileHandler;
import com.braletra.smacx.user.parsers.FullProfileParser;

/**
 * Fetches a user's profile (GET .../profile/user/{id}), parses it with FullProfileParser and
 * reports through the handler: onStarting first, then exactly one of onSuccess or onError.
 */
public class UserProfileTask implements Runnable {

	private static final String TAG = "UserProfileTask";

	private Context context = null;
	private UserProfileHandler handler = null;
	private String userID = null;

	public UserProfileTask(Context context, UserProfileHandler handler, String userID) {
		this.context = context;
		this.handler = handler;
		this.userID = userID;
	}

	@Override
	public void run() {
		// Without a handler the request is not made at all, since no callback could receive its
		// result.
		if (handler == null) {
			return;
		}
		handler.onStarting();
		UserBean user = null;
		if (context != null && !TextUtils.isEmpty(userID)) {
			String result = HttpRequestWrapper.getWithSession(context,
					"https://api-server.example/api/v1" + ServerConstants.USER_PROFILE_NETWORK_FETCH + userID, TAG);
			// A null body leaves user null and so ends in onError below.
			if (result != null) {
				user = new FullProfileParser(result).parse();
			}
		}
		// The parser gives an empty bean for "success" false or bad JSON: that is no profile.
		if (user != null && !TextUtils.isEmpty(user.getUserId())) {
			handler.onSuccess(user);
		} else {
			handler.onError("Unable to fetch the profile");
		}
	}
}
