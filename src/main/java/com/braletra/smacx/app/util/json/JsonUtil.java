/*
 * Turns JSON objects into UserBean instances: one method for a user record and one for a friend
 * record. Each key is read only after has() confirms it, so missing keys leave that bean field
 * unset. Any JSONException raised while reading discards the whole bean, and the method returns
 * null, as it does for null input.
 */
package com.braletra.smacx.app.util.json;

import android.text.TextUtils;

import com.braletra.smacx.app.model.UserBean;
import com.braletra.smacx.app.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static UserBean parseUserJSON(JSONObject userJSON) {
        UserBean user = null;
        if (userJSON != null) {
            /** User information **/
            user = new UserBean();

            try {

                if (userJSON.has("user_id")) {
                    user.setUserId(userJSON.getString(
                            "user_id"));
                }

                // "id" is a fallback, read only when the user id is still empty after the
                // "user_id" step. For example, {"id":"7"} gives user id "7", while
                // {"user_id":"3","id":"7"} never reads "id".
                if (TextUtils.isEmpty(user.getUserId()) && userJSON.has("id")) {
                    user.setUserId(userJSON.getString("id"));
                }

                if (userJSON.has("name")) {
                    user.setName(userJSON.getString(
                            "name"));
                }

                if (userJSON.has("gender")) {
                    // The raw gender string goes through Util.convertToGENDER before it is stored.
                    user.setGender(Util.convertToGENDER(userJSON.getString(
                            "gender")));
                }

                if (userJSON.has("profile_picture")) {
                    user.setProfilePicURL(userJSON.getString(
                            "profile_picture"));
                }

                if (userJSON.has("cover_image")) {
                    user.setCoverImageURL(userJSON.getString(
                            "cover_image"));
                }
            } catch (JSONException e) {
                // Callers therefore get null both for a null input and for a record that fails
                // partway.
                user = null;
            }
        }
        return user;
    }

    /**
     * Unlike parseUserJSON, this reads "location" and "voted" but not "gender", and has no "id"
     * fallback.
     */
    public static UserBean parseFriendJSON(JSONObject friendJSON) {
        UserBean friend = null;
        if (friendJSON != null) {

            friend = new UserBean();
            try {

                if (friendJSON.has("user_id")) {
                    friend.setUserId(friendJSON.getString(
                            "user_id"));
                }

                if (friendJSON.has("profile_picture")) {
                    friend.setProfilePicURL(friendJSON.getString(
                            "profile_picture"));
                }

                if (friendJSON.has("name")) {
                    friend.setName(friendJSON.getString(
                            "name"));
                }

                if (friendJSON.has("cover_image")) {
                    friend.setCoverImageURL(friendJSON.getString(
                            "cover_image"));
                }

                if (friendJSON.has("location")) {
                    friend.setLocation(friendJSON.getString(
                            "location"));
                }

                if (friendJSON.has("voted")) {
                    // Skipping an explicit JSON null matters because getBoolean would throw on it,
                    // and the catch would then discard the whole friend.
                    if (!friendJSON.isNull("voted"))
                        friend.setVotedFlag(friendJSON.getBoolean(
                                "voted"));
                }
            } catch (JSONException e) {
                friend = null;
            }
        }
        return friend;
    }
}
