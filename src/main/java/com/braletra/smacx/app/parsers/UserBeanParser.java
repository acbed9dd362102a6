/*
 * Builds UserBean objects from user JSON: parseUsersJSONArray walks an array and passes each
 * non-null element to parseUserJSON, which copies the id, name, picture and following flag when
 * each is present and not null.
 */
package com.braletra.smacx.app.parsers;

import com.braletra.smacx.app.model.UserBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserBeanParser {
	/**
	 * Returns an empty list for a null or empty array, but returns null if any element fails with
	 * a JSONException, for example when it is not an object. Entries parsed before the failure are
	 * discarded.
	 */
	public static ArrayList<UserBean> parseUsersJSONArray(JSONArray usersJsonArray)
	{
		ArrayList<UserBean> usersList = new ArrayList<UserBean>();
		if(usersJsonArray != null && usersJsonArray.length() > 0)
		{
			for(int i = 0; i < usersJsonArray.length(); i++)
			{
				try
				{
					if(!usersJsonArray.isNull(i))
					{
						UserBean userBean = parseUserJSON(usersJsonArray.getJSONObject(i));
						
						if(userBean != null)
						{
							usersList.add(userBean);
						}
					}
				}
				catch(JSONException jsonException)
				{
					usersList = null;
					break;
				}
				
			}
		}
		return usersList;
	}
	
	/**
	 * Returns null for null input or on any JSONException, such as a non-boolean following value,
	 * so callers never get a partly filled user.
	 */
	public static UserBean parseUserJSON(JSONObject userJSON)
	{
		UserBean userBean = null;
		if(userJSON != null)
		{
			userBean = new UserBean();
			try
			{
				if(userJSON.has("id") && !userJSON.isNull("id"))
				{
					userBean.setUserId(userJSON.getString("id"));
				}
				
				if(userJSON.has("name") && !userJSON.isNull("name"))
				{
					userBean.setName(userJSON.getString("name"));
				}
				
				if(userJSON.has("profile_picture") && !userJSON.isNull("profile_picture"))
				{
					userBean.setProfilePicURL(userJSON.getString("profile_picture"));
				}
				
				if(userJSON.has("following") && !userJSON.isNull("following"))
				{
					userBean.setFollowStatus(userJSON.getBoolean("following"));
				}
			}
			catch(JSONException jsonException)
			{
				userBean = null;
			}
		}
		return userBean;
	}
}
