/*
 * Sends a follow or unfollow POST for a list of user IDs on behalf of the stored current user and
 * reports whether the server confirmed it. execute builds the JSON body with
 * getFollowersRequestJson, which puts the current user under user_id and the target IDs under
 * follow or unfollow depending on type. It then picks the matching endpoint and attaches the
 * session cookie when enabled. It returns true only for a 200 response whose JSON has success set
 * to true; every other outcome, including an exception, returns false.
 */
package com.braletra.smacx.discovery.tasks.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.http.HttpRequestWrapper;
import com.braletra.smacx.logging.Logger;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowFriendsHelper {
	private static final String TAG = "FollowFriendsHelper";
	private String userID = null;
	private Context context = null;
	private List<String> ids;

	/**
	 * The constructor overwrites this default. A null type is treated as FOLLOW, both when
	 * choosing the URL and when choosing the JSON key.
	 */
	private Type type = Type.FOLLOW;

	public FollowFriendsHelper(Context context, List<String> ids, Type type) {
		this.context = context;
		this.ids = ids;
		this.type = type;
	}

	public boolean execute() {
		boolean success = false;
		if (this.context != null) {
			JSONObject requestJson = getFollowersRequestJson(ids);

			// A null body means the context was missing or the ID list was null or empty; no
			// request is sent then.
			if (requestJson != null
					&& !TextUtils.isEmpty(requestJson.toString())) {

				HashMap<String, String> requestHeaders = null;
				try {
					if (Constants.IS_SESSION_ENABLED) {
						requestHeaders = new HashMap<String, String>();
						requestHeaders.put("Cookie", "sessionId"
								+ "=" + AppPropertiesUtil.getSessionId(context));
					}

					HttpRequestWrapper wrapper = new HttpRequestWrapper();
					if (type != null && type == Type.UNFOLLOW) {
						wrapper.setServerUrl("https://api-server.example/api/v1/"+"unfollowuser");
					} else {
						wrapper.setServerUrl("https://api-server.example/api/v1/"+"followuser");
					}
					wrapper.setConnectionTimeout(60000);
					wrapper.setRequestType("POST");
					if (requestHeaders != null) {
						wrapper.setHttpRequestHeaderArray(requestHeaders);
					}
					wrapper.setHttpRequestObject(requestJson);
					wrapper.setHttpRequestContentType("application/json");

					HttpResponse response = wrapper.perform();
					if(response != null) {
						HttpEntity resEntity = response.getEntity();
						if(resEntity != null) {
							int statusCode = response.getStatusLine().getStatusCode();
							Logger.info(TAG, "status code is:" + statusCode);
							// The body is read before the status switch, so it is consumed for
							// every status even though only 200 uses it.
							String resultString = Util.convertingInputToString(resEntity.getContent());
							switch (statusCode) {
							case 200:
								// A 200 with a non-JSON body throws here and ends in the catch,
								// returning false. A JSON body without success, or with success
								// false, also returns false.
								JSONObject responseJSON = new JSONObject(resultString);
								if (responseJSON.has("success")
										&& responseJSON
												.getBoolean("success")) {
									success = true;
								} 
								break;
							case 500:
								Logger.warn(TAG, "Server not responding");
								break;
							default:
								Logger.warn(TAG, "Error in response: "
										+ response.getStatusLine().getReasonPhrase());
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
				Logger.warn(TAG, "Request json is null");
			}
		} else {
			Logger.warn(TAG, "context is null");
		}
		return success;
	}

	public static enum Type {
		FOLLOW, UNFOLLOW
	}

	/**
	 * Example: for ids [a, b], type UNFOLLOW and stored user u, the object holds user_id u and
	 * unfollow [a, b]. A null context or a null or empty list returns null and logs a warning.
	 */
	private JSONObject getFollowersRequestJson(List<String> userIds) {
		JSONObject json = null;
		if (context != null && (userIds != null && userIds.size() > 0)) {
			try {
				JSONArray userIdsList = getFriendsFollowArray(userIds);
				json = new JSONObject();
				userID = AppPropertiesUtil.getUserID(context);
				json.put("user_id", userID);
				userIds.remove(userID);
				if (type != null && type == Type.UNFOLLOW) {
					json.put("unfollow", userIdsList);
				} else {
					json.put("follow", userIdsList);
				}
				
			} catch (JSONException e) {
				Logger.warn(TAG, e.getLocalizedMessage());
				e.printStackTrace();
			} catch (Exception e) {
				Logger.warn(TAG, e.getLocalizedMessage());
				e.printStackTrace();
			}
		} else {
			Logger.warn(TAG, "Context is null or Empty userIds");
		}
		return json;

	}
	
	/**
	 * Copies the IDs in list order into a new JSON array; duplicates are kept.
	 */
	private JSONArray getFriendsFollowArray(List<String> friends) {
		JSONArray array = new JSONArray();
		for(String string : friends) {
			array.put(string);
		}
		return array;
	}

}
