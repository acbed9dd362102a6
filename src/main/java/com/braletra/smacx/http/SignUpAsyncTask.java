/*
 * Builds one of two request bodies into the inherited bulbulRequestBody field: formatJsonObject
 * for account creation and formatJsonObect for phone verification. Each call starts a fresh
 * JSONObject, so whichever method runs last before execute decides what is sent. Unlike sign-in,
 * every sign-up key except platform may be omitted.
 */
package com.braletra.smacx.http;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs a sign-up JSON body (email, or phone with its dialing code, and the password, or a G+
 * account), or a phone verification body (phone, dialing code and the OTP; no OTP asks for a new
 * one), and hands the response text, the service type and the HTTP status to the delegate on the
 * UI thread. setUrl and one of the format methods must be called before execute.
 */
public class SignUpAsyncTask extends JsonPostAsyncTask {

	/**
	 * Constructor
	 * 
	 * @param activity
	 * @param delegatesResponse
	 */
	public SignUpAsyncTask(Activity activity, DelegatesResponse delegatesResponse) {
		super(activity, delegatesResponse);
	}

	/**
	 * A non-null country code marks emailId as a phone number. A G+ id and token are sent as a
	 * linked account. Empty values are left out.
	 */
	public void formatJsonObject(Context context, String gplusId,
			String accessToken, String emailId, String password,
			String countryCode) {
		try {
			bulbulRequestBody = new JSONObject();
			if (!TextUtils.isEmpty(emailId)) {
				// The phone-versus-email choice applies only when emailId is non-empty; a
				// countryCode given with an empty emailId adds nothing.
				if (countryCode != null) {
					bulbulRequestBody.put("phone_number", emailId);
					bulbulRequestBody.put("country_code", countryCode);
				} else {
					bulbulRequestBody.put("email_id", emailId);
				}
			}
			if (!TextUtils.isEmpty(password)) {
				bulbulRequestBody.put("password", password);
			}
			// Example: gplusId "123" and token "abc" give accounts: [{provider GPLUS, uid 123,
			// access_token abc}]. With an empty token the object keeps only provider and uid, and
			// with an empty gplusId no accounts key appears.
			if (!TextUtils.isEmpty(gplusId)) {
				JSONArray accountsArray = new JSONArray();
				JSONObject accountsObject = new JSONObject();
				accountsObject.put("provider", "GPLUS");
				accountsObject.put("uid", gplusId);
				if (!TextUtils.isEmpty(accessToken)) {
					accountsObject.put("access_token", accessToken);
				}
				accountsArray.put(accountsObject);
				bulbulRequestBody.put("accounts", accountsArray);
			}
			bulbulRequestBody.put("platform", "ANDROID");
			String pushId = AppPropertiesUtil.getGCMID(context);
			if (!TextUtils.isEmpty(pushId)) {
				bulbulRequestBody.put("push_id", pushId);
			}
			// Only the keys are logged so the password and token stay out of the log
			Logger.info("SignUp request json keys:" + bulbulRequestBody.names());
		} catch (JSONException e) {
			Logger.logStackTrace(e);
		}
	}

	/**
	 * A null otp leaves verification_id out, which the resend call expects.
	 */
	public void formatJsonObect(Context context, String mobile,
			String countryCode, String otp) {
		try {
			bulbulRequestBody = new JSONObject();
			// Unlike formatJsonObject, phone_number and country_code are always put.
			// JSONObject.put with a null value removes the key instead of adding it.
			bulbulRequestBody.put("phone_number", mobile);
			bulbulRequestBody.put("country_code", countryCode);
			if (otp != null) {
				bulbulRequestBody.put("verification_id", otp);
			}
			Logger.info("Phone verification request json keys:" + bulbulRequestBody.names());
		} catch (JSONException e) {
			Logger.logStackTrace(e);
		}
	}

}
