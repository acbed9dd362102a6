/*
 * Builds the sign-in body into the inherited bulbulRequestBody field, which the parent posts. Each
 * call to formatJsonObject replaces the field, so only the last call before execute counts.
 */
package com.braletra.smacx.http;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs the sign-in JSON body (email, or phone with its dialing code, and the password) and hands
 * the response text, the service type and the HTTP status to the delegate on the UI thread.
 * setUrl and formatJsonObject must be called before execute.
 */
public class SignInAsyncTask extends JsonPostAsyncTask {

	/**
	 * Constructor
	 * 
	 * @param activity
	 * @param delegatesResponse
	 */
	public SignInAsyncTask(Activity activity, DelegatesResponse delegatesResponse) {
		super(activity, delegatesResponse);
	}

	/**
	 * A non-null country code marks the id as a phone number; otherwise it is an email id.
	 */
	public void formatJsonObject(Context context, String id, String password,
			String countryCode) {
		try {
			bulbulRequestBody = new JSONObject();
			// Example: id "9876543210" with countryCode "91" yields phone_number and country_code
			// keys, while the same id with a null countryCode yields email_id instead. An empty
			// countryCode still counts as a phone number.
			if (countryCode != null) {
				bulbulRequestBody.put("phone_number", id);
				bulbulRequestBody.put("country_code", countryCode);
			} else {
				bulbulRequestBody.put("email_id", id);
			}
			bulbulRequestBody.put("password", password);
			bulbulRequestBody.put("platform", "ANDROID");
			String pushId = AppPropertiesUtil.getGCMID(context);
			// push_id is left out, rather than sent empty, when no push id is stored.
			if (!TextUtils.isEmpty(pushId)) {
				bulbulRequestBody.put("push_id", pushId);
			}
			// Only the keys are logged so the password stays out of the log
			Logger.info("SignIn request json keys:" + bulbulRequestBody.names());
		} catch (JSONException e) {
			Logger.logStackTrace(e);
		}
	}

}
