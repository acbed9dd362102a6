package com.braletra.smacx.http;

import android.app.Activity;
import android.text.TextUtils;

import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * Asks the server to send the verification mail to an email id again, on its own thread, and
 * reports the outcome and the server's message through the ResendVerificationHandler.
 */
public class ResendVerificationThread extends Thread {

	private static final String TAG = "ResendVerificationThread";
	private Activity activity;
	private ResendVerificationHandler handler;
	private String emailId;

	public ResendVerificationThread(Activity activity,
			ResendVerificationHandler handler, String emailId) {
		this.activity = activity;
		this.handler = handler;
		this.emailId = emailId;
	}

	@Override
	public void run() {
		boolean status = false;
		String message = null;
		try {
			JSONObject requestJSON = new JSONObject();
			requestJSON.put("email_id", emailId);
			HttpRequestWrapper httpRequestWrapper = new HttpRequestWrapper();
			httpRequestWrapper.setServerUrl("https://api.storyapp.example/api/v1/user/email/verification/resend");
			httpRequestWrapper.setConnectionTimeout(60000);
			httpRequestWrapper.setRequestType("POST");
			httpRequestWrapper.setHttpRequestObject(requestJSON);
			httpRequestWrapper.setHttpRequestContentType("application/json");
			HttpResponse result = httpRequestWrapper.perform();
			if (result != null) {
				int statusCode = result.getStatusLine().getStatusCode();
				Logger.info(TAG, "status code is:" + statusCode);
				status = (statusCode == 200 || statusCode == 201);
				HttpEntity resEntity = result.getEntity();
				String responseString = null;
				if (resEntity != null) {
					responseString = Util.convertingInputToString(resEntity.getContent());
				}
				if (!TextUtils.isEmpty(responseString)) {
					try {
						JSONObject response = new JSONObject(responseString);
						// A reply that says "success": false is a refusal even with a 2xx status.
						if (response.has("success") && !response.optBoolean("success", true)) {
							status = false;
						}
						if (response.has("message") && !response.isNull("message")) {
							message = response.getString("message");
						} else if (response.has("error") && !response.isNull("error")) {
							message = response.getString("error");
						}
					} catch (Exception e) {
						Logger.logStackTrace(e);
					}
				}
			} else {
				Logger.warn(TAG, "result entity is null");
			}
			httpRequestWrapper.releaseConnections();
		} catch (Exception e) {
			Logger.logStackTrace(e);
			status = false;
		}
		if (handler != null) {
			handler.resendVerificationRequestStatus(status, message);
		}
		super.run();
	}

}
