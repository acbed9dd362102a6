package com.braletra.smacx.discovery.tasks.parsers;

import android.text.TextUtils;

import com.braletra.smacx.app.model.UserBean;
import com.braletra.smacx.app.util.json.JsonUtil;
import com.braletra.smacx.discovery.fragments.UserNetworkFragment;
import com.braletra.smacx.logging.Logger;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a list of users out of a network response. The list read depends on the network:
 * FRIENDS reads "friends" and SUGGESTED_FRIENDS reads "suggested_friends" (both beside "result" in
 * the profile response), every other network reads the "result" array (followers / following).
 * Each user's "following" flag (does the logged-in user follow them) becomes the follow status.
 */
public class UserNetworkParser {

	private static final String TAG = "UserNetworkParser";

	private String stringToParse = null;
	private UserNetworkFragment.UserNetwork network = null;

	public UserNetworkParser(String stringToParse, UserNetworkFragment.UserNetwork network) {
		this.stringToParse = stringToParse;
		this.network = network;
	}

	public void setUserNetwork(UserNetworkFragment.UserNetwork network) {
		this.network = network;
	}

	/**
	 * Returns an empty list for an empty body, "success" false, a missing list or bad JSON.
	 */
	public Collection<UserBean> parse() {
		ArrayList<UserBean> users = new ArrayList<UserBean>();
		if (TextUtils.isEmpty(stringToParse)) {
			Logger.warn(TAG, "Empty string sent to parse the user network");
			return users;
		}
		try {
			JSONObject mainJSONObject = new JSONObject(stringToParse);
			if (!mainJSONObject.optBoolean("success", false)) {
				Logger.warn(TAG, "success false in the user network response");
				return users;
			}
			String key = "result";
			if (network == UserNetworkFragment.UserNetwork.FRIENDS) {
				key = "friends";
			} else if (network == UserNetworkFragment.UserNetwork.SUGGESTED_FRIENDS) {
				key = "suggested_friends";
			}
			JSONArray array = mainJSONObject.optJSONArray(key);
			if (array == null) {
				Logger.warn(TAG, "No " + key + " array in the user network response");
				return users;
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject userJSON = array.optJSONObject(i);
				UserBean user = JsonUtil.parseFriendJSON(userJSON);
				if (user != null && !TextUtils.isEmpty(user.getUserId())) {
					user.setFollowStatus(userJSON.optBoolean("following", false));
					users.add(user);
				}
			}
		} catch (Exception ex) {
			Logger.warn(TAG, "Exception while parsing the user network: " + ex);
		}
		return users;
	}
}
