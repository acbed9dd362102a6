/*
 * Signs the user in with a stored registration and turns the server's JSON reply into a UserBean.
 * execute builds the request body with getRequestJsonObject, posts it, and may save a session id
 * from the Set-Cookie header. It then passes the parsed reply to parseResponseAndStoreData for
 * status 200, 204 or 400. Any other status, a missing response, or any exception ends with null.
 * The context and registration given to the constructor are the only state, and both are read on
 * every call.
 */
package com.braletra.smacx.registrations.tasks.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.app.model.RegistrationBean;
import com.braletra.smacx.app.model.UserBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.http.HttpRequestWrapper;
import com.braletra.smacx.logging.Logger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class LoginHelper {

	private static final String TAG = "LoginHelper";

	private Context context = null;

	private RegistrationBean registrationBean;

	public LoginHelper(Context ctx, RegistrationBean registrationBean) {
		this.context = ctx;
		this.registrationBean = registrationBean;

	}

	/**
	 * Runs the request on the calling thread and blocks until the reply arrives or the 60-second
	 * connection timeout passes. A null context or a null request body skips the network entirely
	 * and returns null.
	 */
	public UserBean execute() {
		String result = null;
		if (context != null) {

			JSONObject jObject = getRequestJsonObject();

			try {

				if (jObject != null) {
					HttpRequestWrapper requestWrapper = new HttpRequestWrapper();
					requestWrapper.setServerUrl("https://login-server.example/api/v1/user/action/signin");
					requestWrapper.setConnectionTimeout(60000);
					requestWrapper.setRequestType("POST");
					requestWrapper.setHttpRequestObject(jObject);
					requestWrapper.setHttpRequestContentType("application/json");

					HttpResponse response = requestWrapper.perform();

					if (response != null) {

						HttpEntity resEntity = response.getEntity();

						int resStatus = response.getStatusLine().getStatusCode();

						// Only the first header named exactly "Set-Cookie" (the match is
						// case-sensitive) is read. The loop breaks after that header even when its
						// value can't be parsed.
						if (Constants.IS_SESSION_ENABLED) {
							Header[] headers = response.getAllHeaders();
							if (headers != null) {
								for (Header header : headers) {
									if (header != null && header.getName().equals("Set-Cookie")) {
										String cookieHeader = header.getValue();
										try {
											// Session id is the cookie value between '=' and ';'
											String sessionId = cookieHeader.substring(cookieHeader.indexOf('=') + 1, cookieHeader.indexOf(';'));
											// For example, "SID=abc123; Path=/" stores "abc123". A
											// value with no ';' gives indexOf -1, so substring
											// throws. The catch below swallows that, and no
											// session id is saved.
											AppPropertiesUtil.setSessionID(context, sessionId);
										} catch (IndexOutOfBoundsException e) {

										}
										break;
									}
								}
							}
						}

						if (resEntity != null) {
							result = Util.convertingInputToString(resEntity.getContent());
						}

						// The reply is parsed before the status is checked, so a body that isn't
						// valid JSON ends in the generic catch with a null result, whatever the
						// status.
						JSONObject resJson = new JSONObject(result);
						switch (resStatus) {

							case HttpURLConnection.HTTP_OK:
							case HttpURLConnection.HTTP_NO_CONTENT:
								Logger.info(TAG, "Current account linked with UserHandle");
								requestWrapper.releaseConnections();
								return parseResponseAndStoreData(resJson);

							// A 400 reply is still turned into a UserBean, so callers get a bean
							// rather than null. It holds whatever fields the error body shares
							// with a success body.
							case HttpURLConnection.HTTP_BAD_REQUEST:
								Logger.warn(TAG, "Error in response:" + response.getStatusLine().getReasonPhrase());
								requestWrapper.releaseConnections();
								return parseResponseAndStoreData(resJson);


							// Unlisted statuses fall through to the release below and then return
							// null.
							default:
								Logger.warn(TAG, "Error in response:" + response.getStatusLine().getReasonPhrase());
								break;
						}

					} else {
						Logger.warn(TAG, "response is null");
					}

					requestWrapper.releaseConnections();

				}

			} catch (IllegalArgumentException iae) {
				Logger.logStackTrace(iae);
			} catch (IllegalStateException ise) {
				Logger.logStackTrace(ise);
			} catch (Exception e) {
				Logger.logStackTrace(e);
			}
		}
		return null;
	}

	/**
	 * Copies user_id, profile_picture, name and location into a new bean, but only when the key is
	 * present and its value is non-empty. Absent fields stay unset. A bean is always returned,
	 * even with a null context or a parse error. After an error it keeps the fields set before the
	 * failing key.
	 */
	private UserBean parseResponseAndStoreData(JSONObject resObj) {
		UserBean userBean = new UserBean();
		if (context != null && resObj != null) {
			try {

				// UserID
				if (resObj.has("user_id")) {
					String userID = resObj.getString("user_id");
					if (!TextUtils.isEmpty(userID)) {
						userBean.setUserId(userID);
					}
				}

				// Profile Picture URL
				if (resObj.has("profile_picture")) {
					String profileURL = resObj.getString("profile_picture");
					if (!TextUtils.isEmpty(profileURL)) {
						userBean.setProfilePicURL(profileURL);
					}
				}
				// Get name
				if (resObj.has("name")) {
					String name = resObj.getString("name");
					if (!TextUtils.isEmpty(name)) {
						userBean.setName(name);
					}
				}

				// Get location
				if (resObj.has("location")) {
					String location = resObj.getString("location");
					if (!TextUtils.isEmpty(location)) {
						userBean.setLocation(location);
					}
				}

			} catch (JSONException jse) {
				Logger.warn(TAG, "Error while parsing the JSON. " + jse);
			} catch (Exception e) {
				Logger.warn(TAG, "Unknown error while parsing the sign in response: " + e);
			}
		}
		return userBean;
	}

	/**
	 * Returns null when the context, the registration or its profile id is missing, which makes
	 * execute return null without any request. If put throws a JSONException, the partly filled
	 * object is returned as it stands.
	 */
	private JSONObject getRequestJsonObject() {
		JSONObject jObject = null;

		if (context != null && registrationBean != null && !TextUtils.isEmpty(registrationBean.getProfileId())) {
			try {

				jObject = new JSONObject();
				if (registrationBean.getRegistrationType() != null) {
					// The provider is the enum constant's name, for example a registration type
					// constant FOO is sent as "FOO". It is left out when the type is null.
					jObject.put("provider", registrationBean.getRegistrationType().name());
				}
				jObject.put("platform", "ANDROID");
				jObject.put("uid", registrationBean.getProfileId());
				if (!TextUtils.isEmpty(registrationBean.getAccessToken())) {
					jObject.put("access_token", registrationBean.getAccessToken());
				}
				if (!TextUtils.isEmpty(registrationBean.getPushId())) {
					jObject.put("push_id", registrationBean.getPushId());
				}
				if (!TextUtils.isEmpty(registrationBean.getDeviceId())) {
					jObject.put("device_id", registrationBean.getDeviceId());
				}

			} catch (JSONException jse) {
			}
		}

		return jObject;
	}
}
