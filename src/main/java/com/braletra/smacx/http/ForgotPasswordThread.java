/*
 * Builds a JSON body from the constructor's arguments and POSTs it through HttpRequestWrapper with
 * a 60 s timeout. It reads the reply text once and passes it to readMessage and isRefused. The
 * outcome is true only for a 200 or 201 status whose body does not refuse, and any exception makes
 * it false. The handler is called on this thread, not the UI thread, with whatever message was
 * read.
 */
package com.braletra.smacx.http;

import android.app.Activity;
import android.text.TextUtils;

import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * Asks the server to reset the password of an email id, or of a phone number when a dialing code
 * is given, on its own thread, and reports the outcome and the server's message through the
 * ForgotPasswordHandler.
 */
public class ForgotPasswordThread extends Thread {

	private static final String RESET_URL = "https://api.storyapp.example/api/v1/user/action/password/reset";
	/**
	 * Taken from the runtime class, so a subclass logs under its own name.
	 */
	private final String TAG = getClass().getSimpleName();
	private Activity activity;
	private ForgotPasswordHandler handler;
	private String emailOrPhone;
	private String countryCode;
	private String serverUrl;

	public ForgotPasswordThread(Activity activity, ForgotPasswordHandler handler,
			String emailOrPhone, String countryCode) {
		this(activity, handler, emailOrPhone, countryCode, RESET_URL);
	}

	/**
	 * The same request ({"email_id"} or {"phone_number", "country_code"}) and reply to another URL.
	 */
	protected ForgotPasswordThread(Activity activity, ForgotPasswordHandler handler,
			String emailOrPhone, String countryCode, String serverUrl) {
		this.activity = activity;
		this.handler = handler;
		this.emailOrPhone = emailOrPhone;
		this.countryCode = countryCode;
		this.serverUrl = serverUrl;
	}

	@Override
	public void run() {
		boolean status = false;
		String message = null;
		try {
			JSONObject requestJSON = new JSONObject();
			// A non-null country code, even an empty one, picks the phone form; only null sends
			// email_id.
			if (countryCode != null) {
				requestJSON.put("phone_number", emailOrPhone);
				requestJSON.put("country_code", countryCode);
			} else {
				requestJSON.put("email_id", emailOrPhone);
			}
			HttpRequestWrapper httpRequestWrapper = new HttpRequestWrapper();
			httpRequestWrapper.setServerUrl(serverUrl);
			httpRequestWrapper.setConnectionTimeout(60000);
			httpRequestWrapper.setRequestType("POST");
			httpRequestWrapper.setHttpRequestObject(requestJSON);
			httpRequestWrapper.setHttpRequestContentType("application/json");
			HttpResponse result = httpRequestWrapper.perform();
			if (result != null) {
				int statusCode = result.getStatusLine().getStatusCode();
				Logger.info(TAG, "status code is:" + statusCode);
				// Only 200 and 201 count; a 204 or any 3xx is a failure, even though the body is
				// still read.
				status = (statusCode == 200 || statusCode == 201);
				HttpEntity resEntity = result.getEntity();
				String responseString = null;
				if (resEntity != null) {
					responseString = Util.convertingInputToString(resEntity.getContent());
				}
				// The message is read for failures too, e.g. a 400 with {"message":"No such user"}
				// gives false plus that text.
				message = readMessage(responseString);
				status = status && !isRefused(responseString);
			} else {
				Logger.warn(TAG, "result entity is null");
			}
			// Shuts down the client after the body has been read into a string.
			httpRequestWrapper.releaseConnections();
		} catch (Exception e) {
			Logger.logStackTrace(e);
			status = false;
		}
		// With no handler the outcome is dropped.
		if (handler != null) {
			handler.forgorPasswordRequestStatus(status, message);
		}
		super.run();
	}

	/**
	 * A reply that says "success": false is a refusal even with a 2xx status.
	 */
	private boolean isRefused(String responseString) {
		boolean refused = false;
		if (!TextUtils.isEmpty(responseString)) {
			try {
				JSONObject response = new JSONObject(responseString);
				// optBoolean falls back to true, so {"success":null} is not a refusal, while
				// {"success":false} or {"success":"false"} is.
				refused = response.has("success") && !response.optBoolean("success", true);
			} catch (Exception e) {
				Logger.logStackTrace(e);
			}
		}
		return refused;
	}

	/**
	 * The reply's "message", else its "error"; null when the reply has neither or is no JSON.
	 */
	private String readMessage(String responseString) {
		String message = null;
		if (!TextUtils.isEmpty(responseString)) {
			try {
				JSONObject response = new JSONObject(responseString);
				// isNull keeps a JSON null from coming back as the text "null".
				if (response.has("message") && !response.isNull("message")) {
					message = response.getString("message");
				} else if (response.has("error") && !response.isNull("error")) {
					message = response.getString("error");
				}
			} catch (Exception e) {
				Logger.logStackTrace(e);
			}
		}
		return message;
	}

}
