package com.braletra.smacx.user.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.app.model.UserBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.app.util.constants.ServerConstants;
import com.braletra.smacx.http.HttpRequestWrapper;
import com.braletra.smacx.logging.Logger;
import com.braletra.smacx.user.handlers.UserProfileHandler;
import com.braletra.smacx.user.parsers.FullProfileParser;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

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
		if (handler == null) {
			return;
		}
		handler.onStarting();
		UserBean user = null;
		if (context != null && !TextUtils.isEmpty(userID)) {
			HttpRequestWrapper wrapper = null;
			try {
				wrapper = new HttpRequestWrapper();
				wrapper.setServerUrl("https://api-server.example/api/v1" + ServerConstants.USER_PROFILE_NETWORK_FETCH + userID);
				wrapper.setConnectionTimeout(60000);
				wrapper.setRequestType("Get");
				if (Constants.IS_SESSION_ENABLED) {
					HashMap<String, String> requestHeaders = new HashMap<String, String>();
					requestHeaders.put("Cookie", "sessionId" + "=" + AppPropertiesUtil.getSessionId(context));
					wrapper.setHttpRequestHeaderArray(requestHeaders);
				}
				HttpResponse response = wrapper.perform();
				if (response != null) {
					int statusCode = response.getStatusLine().getStatusCode();
					HttpEntity resEntity = response.getEntity();
					if (statusCode == 200 && resEntity != null) {
						user = new FullProfileParser(Util.convertingInputToString(resEntity.getContent())).parse();
					} else {
						Logger.warn(TAG, "Error in response:" + response.getStatusLine().getReasonPhrase());
					}
				}
			} catch (Exception e) {
				Logger.logStackTrace(e);
			} finally {
				if (wrapper != null) {
					wrapper.releaseConnections();
				}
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
