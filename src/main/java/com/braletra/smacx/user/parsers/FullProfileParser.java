/*
 * Turns a JSON profile response string into a UserBean. The string is given to the constructor and
 * read by parse(), which requires a boolean "success" key and then copies each "result" field that
 * is present into the bean. Keys that are absent leave the bean's own values untouched, and parse
 * errors are logged rather than thrown.
 */
package com.braletra.smacx.user.parsers;

import android.text.TextUtils;

import com.braletra.smacx.app.model.UserBean;
import com.braletra.smacx.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class FullProfileParser {

	private static final String TAG = "FullProfileParser";
	
	/**
	 * Raw response text; when it is null or empty, parse() returns null.
	 */
	private String stringToParse = null;
	
	public FullProfileParser(String stringToParse){
		this.stringToParse = stringToParse;
	}
	
	/**
	 * Returns null only for null or empty input. For any non-empty string the bean is created
	 * before the JSON is parsed, so malformed JSON, a missing or false "success", or a missing
	 * "result" yields an empty bean rather than null.
	 */
	public UserBean parse(){
		UserBean mUserBean = null;
		if(!TextUtils.isEmpty(stringToParse)){
			try {
				mUserBean = new UserBean();
				JSONObject mainJSONObject = new JSONObject(stringToParse);
				// getBoolean throws JSONException when "success" is absent or not a boolean, and
				// the catch below logs it; org.json also accepts the strings "true" and "false".
				boolean success = mainJSONObject.getBoolean("success");
				if(success){
					if(mainJSONObject.has("result")){
			        	//parsing the result object
			        	JSONObject result = mainJSONObject.getJSONObject("result");
			        	
			        	if(result.has("user_id")){
			        		mUserBean.setUserId(result.getString("user_id"));
			        	}
			        	
			        	if(result.has("profile_picture")){
			        		mUserBean.setProfilePicURL(result.getString("profile_picture"));
			        	}
			        	if(result.has("location")){
			        		mUserBean.setLocation(result.getString("location"));
			        	}
			        	if(result.has("name")){
			        		mUserBean.setName(result.getString("name"));
			        	}
			        	if(result.has("cover_image")){
			        		mUserBean.setCoverImageURL(result.getString("cover_image"));
			        	}
			        	if(result.has("private_polls_created")){
			        		// getInt accepts numbers or numeric strings. A non-numeric value
			        		// throws, which skips the remaining fields but keeps the ones already
			        		// set.
			        		mUserBean.setPrivatePollsCount(result.getInt("private_polls_created"));
			        	}
			        	
			        	if(result.has("public_polls_created")){
			        		mUserBean.setPublicPollsCount(result.getInt("public_polls_created"));
			        	}
			        	
			        	if(result.has("draft_polls_created")){
			        		mUserBean.setDraftPollsCount(result.getInt("draft_polls_created"));
			        	}
			        	
			        	if(result.has("rejected_polls_created")){
			        		mUserBean.setRejectedPollsCount(result.getInt("rejected_polls_created"));
			        	}
			        	
			        }else{
			        	Logger.warn(TAG, "No result object sent while in the find friends response");		        	
			        }
				}
			} catch (JSONException ex) {
				Logger.warn(TAG, "JSON Exception occurred while parsing the result of find friends. Exception: " + ex);
			} catch (Exception ex) {
				Logger.warn(TAG, "Unknown Exception occurred while parsing the result of find friends. Exception: " + ex);
			}
		}else{
			Logger.warn(TAG, "Empty string sent to parse the result of find friends");
		}

		return mUserBean;
	}
}
