/*
 * Fetches a user's profile with a GET request and parses the same response body twice, once as the
 * FRIENDS list and once as SUGGESTED_FRIENDS, returning both in one map. When no user ID is given
 * it uses the stored user ID from AppPropertiesUtil. When session support is on, it sends the
 * session ID as a Cookie header. A missing context, a non-200 status, a missing entity, an empty
 * body or an exception before parsing all return null.
 */
package com.braletra.smacx.discovery.tasks.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.app.model.UserBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.discovery.fragments.UserNetworkFragment;
import com.braletra.smacx.discovery.tasks.parsers.UserNetworkParser;
import com.braletra.smacx.http.HttpRequestWrapper;
import com.braletra.smacx.logging.Logger;

import java.util.Collection;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class FindFriendsHelper {
	private static final String TAG = "FindFriendsHelper";
	private Context context = null;
	private String userID = null;

	/**
	 * With this constructor the user ID stays null, so execute uses the stored user ID from
	 * AppPropertiesUtil.
	 */
	public FindFriendsHelper(Context context) {
		this.context = context;
	}

	public FindFriendsHelper(Context context, String userID) {
		this.context = context;
		this.userID = userID;
	}

	public HashMap<UserNetworkFragment.UserNetwork, Collection<UserBean>> execute() {
		HashMap<UserNetworkFragment.UserNetwork, Collection<UserBean>> friends = null;
		if (this.context != null) {
			// This overwrites the field, so later execute calls on the same instance keep using
			// the stored ID.
			if (TextUtils.isEmpty(userID)) {
				userID = AppPropertiesUtil.getUserID(context);
			}

			HashMap<String, String> requestHeaders = null;
			try {
				if (Constants.IS_SESSION_ENABLED) {
					requestHeaders = new HashMap<String, String>();
					requestHeaders.put("Cookie", "sessionId"
							+ "=" + AppPropertiesUtil.getSessionId(context));
				}

				HttpRequestWrapper wrapper = new HttpRequestWrapper();
				wrapper.setServerUrl("https://api-server.example/api/v1/" +"profile/user/"+ userID);
				wrapper.setConnectionTimeout(60000);
				wrapper.setRequestType("Get");
				if (requestHeaders != null) {
					wrapper.setHttpRequestHeaderArray(requestHeaders);
				}
				
				HttpResponse response = wrapper.perform();

				if (response != null) {
					HttpEntity resEntity = response.getEntity();
					if (resEntity != null) {
						int statusCode = response.getStatusLine()
								.getStatusCode();
						Logger.info(TAG, "status code is:" + statusCode);
						switch (statusCode) {
							case 200:
								String result = Util.convertingInputToString(resEntity.getContent());
								if (!TextUtils.isEmpty(result)) {
									friends = new HashMap<UserNetworkFragment.UserNetwork, Collection<UserBean>>();
									// One parser reads the body twice: first for FRIENDS, then,
									// after its network type is switched, for SUGGESTED_FRIENDS.
									// Both lists therefore come from the single profile response.
									UserNetworkParser parser = new UserNetworkParser(result, UserNetworkFragment.UserNetwork.FRIENDS);
									friends.put(UserNetworkFragment.UserNetwork.FRIENDS, parser.parse());
									parser.setUserNetwork(UserNetworkFragment.UserNetwork.SUGGESTED_FRIENDS);
									friends.put(UserNetworkFragment.UserNetwork.SUGGESTED_FRIENDS , parser.parse());
								} else {
									Logger.warn(TAG, "Response is null");
								}
								break;
							// A 500 is logged the same way as any other non-200 status and leaves
							// the result null.
							case 500:
								Logger.warn(TAG,
										"Error in response:"
												+ response.getStatusLine()
														.getReasonPhrase());
								break;
							default:
								Logger.warn(TAG,
										"Error in response:"
												+ response.getStatusLine()
														.getReasonPhrase());
								break;
						}
					} else {
						Logger.warn(TAG, "result entity is null");
					}
				}
				wrapper.releaseConnections();
			} catch (Exception e) {
				Logger.logStackTrace(e);
			}

		} else {
			Logger.warn(TAG, "Empty context supplied while trying to fetch the friends");
		}
		return friends;
	}
}
