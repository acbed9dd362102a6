/*
 * Fetches either the FOLLOWING or the FOLLOWERS list of a given user with a GET request and
 * returns it in a single-entry map keyed by that network type. The URL combines the viewed user's
 * ID with the stored current user's ID after a me segment. When session support is on, the session
 * ID goes in a Cookie header. A missing context, network or user ID, a non-200 status, a missing
 * entity or an exception before parsing gives null.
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

public class NetworkListHelper {
	private static final String TAG = "NetworkListHelper";
	private UserNetworkFragment.UserNetwork network = null;
	private Context context = null;
	private String userID = null;

	public NetworkListHelper(Context context, UserNetworkFragment.UserNetwork network,
			String userID) {
		this.context = context;
		this.network = network;
		this.userID = userID;
	}

	public HashMap<UserNetworkFragment.UserNetwork, Collection<UserBean>> execute() {
		HashMap<UserNetworkFragment.UserNetwork, Collection<UserBean>> friends = null;
		// Unlike FindFriendsHelper there is no fallback to the stored ID: an empty userID skips
		// the request and returns null.
		if (this.context != null && network != null
				&& !TextUtils.isEmpty(userID)) {

			HashMap<String, String> requestHeaders = null;
			try {
				if (Constants.IS_SESSION_ENABLED) {
					requestHeaders = new HashMap<String, String>();
					requestHeaders.put("Cookie", "sessionId"
							+ "=" + AppPropertiesUtil.getSessionId(context));
				}

				HttpRequestWrapper wrapper = new HttpRequestWrapper();
				// Example: network FOLLOWING, userID 42 and stored ID 7 give a path ending in
				// following/42/me/7. Any network other than FOLLOWING uses the followers path.
				if (network == UserNetworkFragment.UserNetwork.FOLLOWING) {
					wrapper.setServerUrl("https://api-server.example/api/v1/" + "following/" + userID +"/me/"+ AppPropertiesUtil.getUserID(context));
				} else if(network == UserNetworkFragment.UserNetwork.FOLLOWERS){
					wrapper.setServerUrl("https://api-server.example/api/v1/" + "followers/" + userID +"/me/"+ AppPropertiesUtil.getUserID(context));
				} else {
					wrapper.setServerUrl("https://api-server.example/api/v1/" + "followers/" + userID +"/me/"+ AppPropertiesUtil.getUserID(context));
				}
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
						switch (statusCode) {
						case 200:
							String result = Util
									.convertingInputToString(resEntity
											.getContent());
							// The map is assigned before parsing, and the body is not checked for
							// emptiness. If parse throws, execute therefore returns this empty map
							// instead of null.
							friends = new HashMap<UserNetworkFragment.UserNetwork, Collection<UserBean>>();
							UserNetworkParser parser = new UserNetworkParser(
									result, network);
							friends.put(network, parser.parse());
							break;
						// A 500 is handled like any other non-200 status: it is logged with its
						// reason phrase and the result stays null.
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

		}
		return friends;
	}
}
