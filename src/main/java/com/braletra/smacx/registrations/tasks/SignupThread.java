/*
 * Registers a user with the server on its own thread. run builds a JSON body from the
 * RegistrationBean via buildRequestJSON, POSTs it through HttpRequestWrapper, stores a session id
 * from a Set-Cookie header when sessions are enabled, then parses the reply. On success, the
 * server's user id and the registration access token are set on the bean's UserBean, which goes to
 * SignupHandler.onSuccess. Failures go through sendError to onError.
 */
package com.braletra.smacx.registrations.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.app.model.RegistrationBean;
import com.braletra.smacx.app.model.UserBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.http.HttpRequestWrapper;
import com.braletra.smacx.logging.Logger;
import com.braletra.smacx.registrations.handlers.SignupHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignupThread extends Thread {

	private static final String TAG = "SignupThread"; 
	private Context context = null;
	private SignupHandler handler = null;
	private RegistrationBean registrationBean;
	
	/**
	 * This constructor accepts user information to register the user.
	 * @param context
	 * @param handler
	 * @param registrationBean
	 */
	public SignupThread(Context context, SignupHandler handler, RegistrationBean registrationBean) {
		this.context = context;
		this.handler = handler;
		this.registrationBean = registrationBean;
	}
	
	public void run() {
		// Nothing runs and no callback fires when any of the three constructor values is null.
		if (context != null && handler != null && registrationBean != null) {
			if (registrationBean.getUserBean() != null) {
				UserBean userBean = registrationBean.getUserBean();
				JSONObject requestJSON = buildRequestJSON();
				// Only the keys are logged so the access token stays out of the log
				Logger.info("requst json:" + requestJSON.names());
				if (requestJSON != null) {
					try {
						String responseString = null;
						HttpRequestWrapper httpRequestWrapper = new HttpRequestWrapper();
						httpRequestWrapper.setServerUrl("https://api.server.example/api/v1/profile/user");
						httpRequestWrapper.setConnectionTimeout(60000);
						httpRequestWrapper.setRequestType("POST");
						httpRequestWrapper.setHttpRequestObject(requestJSON);
						httpRequestWrapper.setHttpRequestContentType("application/json");
						HttpResponse result = httpRequestWrapper.perform();
						if (result != null) {
							HttpEntity resEntity = result.getEntity();
							int statusCode = result.getStatusLine().getStatusCode();
							Logger.info(TAG,"status code is:" + statusCode);
							// Headers are checked in order, and only the first Set-Cookie header
							// is used, since both a parsed value and a parse failure end the loop.
							if (Constants.IS_SESSION_ENABLED) {
								Header[] headers = result.getAllHeaders();
								if (headers != null) {
									for (Header header : headers) {
										if (header != null && header.getName().equals("Set-Cookie")){
											String setCookieValue = header.getValue();
											// For a value such as sid=abc; Path=/ the saved id is
											// abc. Without a ';', indexOf gives -1, substring
											// throws IndexOutOfBoundsException, and setSessionID
											// is not called.
											try {
												// Session id is the text between '=' and ';'
												String sessionID = setCookieValue.substring(setCookieValue.indexOf(61) + 1, setCookieValue.indexOf(59));
												AppPropertiesUtil.setSessionID(context, sessionID);
												break;
											} catch (IndexOutOfBoundsException e) {
												break;
											}
										}
									}
								}
							}
							// The body is read for every status, but only the 200 and 201 branch
							// parses it.
							if (resEntity != null) {
								responseString = Util.convertingInputToString(resEntity.getContent());
							}
							// 200 and 201 are handled alike; 500 and every other status produce
							// the same error text with the reason phrase.
							switch (statusCode) {
							case HttpStatus.SC_OK:
							case HttpStatus.SC_CREATED:
								if (!TextUtils.isEmpty(responseString)) {
									Logger.info("response json:" + responseString);
									JSONObject responseJSONObject = new JSONObject(responseString);
									// Success needs both a user_id key and an exists field whose
									// string value is true. getString throws JSONException if
									// exists is absent, which reaches the catch below and is
									// reported through sendError.
									if (responseJSONObject.has("user_id") && TextUtils.equals(responseJSONObject.getString("exists"), "true")) {
										String userId = responseJSONObject.getString("user_id");
										if (userBean != null) {
											if (!TextUtils.isEmpty(userId)) {
												userBean.setUserId(userId);
												// The access token comes from the RegistrationBean,
												// not the response, so the handler receives the same
												// token that was sent.
												userBean.setAccessToken(registrationBean.getAccessToken());
												handler.onSuccess(userBean);
											}
										}
									}
								} else {
									sendError("Response from SMACx server is null");
									Logger.warn(TAG, "Response is null");
								}
								break;
							case HttpStatus.SC_INTERNAL_SERVER_ERROR:
								Logger.warn(TAG, "Error in response:" + result.getStatusLine().getReasonPhrase());
								sendError("Error in SMACX server response:" + result.getStatusLine().getReasonPhrase());
								break;
							default:
								Logger.warn(TAG, "Error in response:" + result.getStatusLine().getReasonPhrase());
								sendError("Error in SMACX server response:"	+ result.getStatusLine().getReasonPhrase());
							}
						} else {
							Logger.warn(TAG, "result entity is null");
							sendError("Response from SMACx is null");
						}
						httpRequestWrapper.releaseConnections();
					} catch (JSONException je) {
						Logger.logStackTrace(je);
						sendError(je.getMessage());
					} catch (IllegalArgumentException iae) {
						Logger.logStackTrace(iae);
						sendError(iae.getMessage());
					} catch (IllegalStateException e) {
						Logger.logStackTrace(e);
						sendError(e.getMessage());
					} catch (UnsupportedEncodingException e) {
						Logger.logStackTrace(e);
						sendError(e.getMessage());
					} catch (IOException e) {
						Logger.logStackTrace(e);
						sendError(e.getMessage());
					} catch (Exception e) {
						Logger.logStackTrace(e);
						sendError(e.getMessage());
					} 
				}
			} else {
				Logger.warn(TAG, "Context is null");
			}
		}
		super.run();
	}
	
	/**
	 * Messages that are null or empty are dropped, so an exception without a message produces no
	 * onError call.
	 */
	private void sendError(String errorMsg) {
		if (handler != null && !TextUtils.isEmpty(errorMsg)) {
			handler.onError(errorMsg);
		}
	}
	
	/**
	 * Returns null when the context, bean or user is missing. Otherwise optional fields are added
	 * only when non-empty, and platform is always ANDROID.
	 */
	private JSONObject buildRequestJSON() {
		JSONObject requestJSONObject = null;
		if (context != null && registrationBean != null && registrationBean.getUserBean() != null) {
			requestJSONObject = new JSONObject();
			try {
				UserBean userBean = registrationBean.getUserBean();
				if (!TextUtils.isEmpty(userBean.getUserId())) {
					requestJSONObject.put("user_id", userBean.getUserId());
				}
				if (!TextUtils.isEmpty(registrationBean.getPushId())) {
					requestJSONObject.put("push_id", registrationBean.getPushId());
				}
				if (!TextUtils.isEmpty(userBean.getName())) {
					requestJSONObject.put("name", userBean.getName());
				}
				requestJSONObject.put("platform", "ANDROID");
				// Device id, photo url and the accounts array are included only when a MAC id is
				// present.
				if (!TextUtils.isEmpty(registrationBean.getDeviceMacId())) {
					requestJSONObject.put("mac_id", registrationBean.getDeviceMacId());
					if (!TextUtils.isEmpty(registrationBean.getDeviceId())) {
						requestJSONObject.put("device_id", registrationBean.getDeviceId());
					}
					if (!TextUtils.isEmpty(userBean.getProfilePicURL())) {
						requestJSONObject.put("photo_url", userBean.getProfilePicURL());
					}
					// accounts holds exactly one object describing the sign-in provider: the
					// registration type's enum name, the profile id as uid and the access token.
					JSONArray accountsArray = new JSONArray();
					JSONObject accountsObject = new JSONObject();
					if (registrationBean.getRegistrationType() != null) {
						accountsObject.put("provider", registrationBean.getRegistrationType().name());
					}
					if (!TextUtils.isEmpty(registrationBean.getProfileId())) {
						accountsObject.put("uid", registrationBean.getProfileId());
					}
					if (!TextUtils.isEmpty(registrationBean.getAccessToken())) {
						accountsObject.put("access_token", registrationBean.getAccessToken());
					}
					accountsArray.put(accountsObject);
					requestJSONObject.put("accounts", accountsArray);
				}  
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
		return requestJSONObject;
	}
}
