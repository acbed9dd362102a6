/*
 * Fetches the story stream from the server on a background thread and delivers parsed StreamBeans
 * or an error text through a GetAssetsHandler. run builds a JSON body with buildRequestJSON, POSTs
 * it via HttpRequestWrapper, reads the whole response body, then branches on the HTTP status. A
 * 200 with success true and a non-empty result array leads to parsing, saving the raw response to
 * assets.txt and checking the subscription flag. Every other outcome, including thrown exceptions,
 * goes through sendError. No request is made unless both context and handler are non-null.
 */
package com.braletra.smacx.assets.tasks;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.parsers.AssetsParser;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.assets.handlers.GetAssetsHandler;
import com.braletra.smacx.http.HttpRequestWrapper;
import com.braletra.smacx.logging.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thread to get the story stream for a user
 */
public class GetAssetsThread extends Thread {

	/** The Application Context */
	private Context context;

	/** Web Service Listener */
	private GetAssetsHandler handler;

	/**
	 * Extra request fields merged into the JSON body by buildRequestJSON; only simple value types
	 * are copied.
	 */
	private HashMap<String, Object> requestObjects = null;

	private static final String TAG = "GetAssetsThread";

    private String userId;
    private String language;

	/**
	 * Constructor to get the stream for the given user
	 * 
	 * @param context
	 *            {@link Context}
     *
	 * @param userId
	 *            The user whose stream is to be retrieved
	 */
	public GetAssetsThread(Context context,
			GetAssetsHandler handler, String userId,
			HashMap<String, Object> requestObjects, String language) {
		this.context = context;
		this.handler = handler;
		this.userId = userId;
		this.requestObjects = requestObjects;
		this.language = language;
	}

	/**
	 * Fetches the stream and reports it to the handler
	 */
	@Override
	public void run() {

		if (context != null && handler != null) {
			// buildRequestJSON returns null only for a null context, which is already excluded
			// here, so the request is sent in practice.
			JSONObject jsonObject = buildRequestJSON();
			HttpResponse responseObject = null;
			String errorMessage = null;
			
			if (jsonObject != null) {
				try {
					HttpRequestWrapper httpRequestObject = new HttpRequestWrapper();
					String url = "https://stream-server.example/api/v1/stream";
					Log.d(TAG, "book_list Url:"+url);
					httpRequestObject.setServerUrl(url);
					httpRequestObject.setConnectionTimeout(60 * 1000);
					httpRequestObject.setRequestType("POST");
					httpRequestObject
							.setHttpRequestContentType("application/json");
					Log.d(TAG, "book list post data:"+jsonObject.toString());
					httpRequestObject.setHttpRequestObject(jsonObject);
					responseObject = httpRequestObject.perform();
					// The body is read before the status is examined so that the 200 branch can
					// parse it; for other statuses it is only logged.
					if (responseObject != null) {
						String result = null;
						HttpEntity resEntity = responseObject.getEntity();
						int status = responseObject.getStatusLine()
								.getStatusCode();
						Logger.info(TAG, "status code is:" + status);
						if (resEntity != null) {
							result = Util
									.convertingInputToString(resEntity
											.getContent());
							Log.e(TAG, result);
							
						}
						switch (status) {
						case HttpStatus.SC_OK:
							if (!TextUtils.isEmpty(result)) {
								JSONObject resultJSONObject = new JSONObject(
										result);

								// Checking response.
								if (resultJSONObject.has("success") && resultJSONObject.getBoolean("success")) {
									// Server responded with success.

									if ((resultJSONObject.has("result"))) {
										// There is a result.

										JSONArray arrayObject = resultJSONObject
												.getJSONArray("result");
										// An empty array counts as no assets, just like success
										// false or a missing result key; all three send the text
										// "No assets".
										if (arrayObject != null
												&& arrayObject.length() > 0) {
											// There are Assets.

											ArrayList<StreamBean> assetBeans = AssetsParser
													.parseAssetsJSONArray(
															arrayObject, null, context);
											// Saving to Local File.
                                            Util.saveJSONToPrivateFilesDir(context,resultJSONObject.toString(),"assets.txt");

											if (assetBeans != null
													&& assetBeans.size() > 0) {
												// assets found.
												handler.onSuccess(assetBeans);
											} else {
												// Assets not found.
												errorMessage = "No assets";
												sendError(errorMessage);
											}

										} else {
											// Assets not found.
											errorMessage = "No assets";
											sendError(errorMessage);
										}
										// The subscription check runs after the handler has
										// already been given success or error, and only when the
										// response has a result key.
										if (resultJSONObject.has("subscription")) {
											// Checking if the user is
											// subscribed.
                                            JSONObject subscrptnArray = resultJSONObject.getJSONObject("subscription");
											
											// The user is marked unsubscribed when the
											// subscription object lacks a type key, or when status
											// is not "1", no user ID is stored, or the stored
											// subscription status is false. When all hold, the
											// stored flag is left unchanged; for example, type
											// present with status "0" calls
											// setIsUserSubscribed(false).
											if (!subscrptnArray.has("type")
													|| !(subscrptnArray.getString("status")
														.equalsIgnoreCase("1")
													&& AppPropertiesUtil
															.getUserID(context) != null && AppPropertiesUtil
														.getSubscrionStatus(context))) {
												AppPropertiesUtil
														.setIsUserSubscribed(
																context,
																false);
											}

										}
									} else {
										// There is no result.
										errorMessage = "No assets";
										sendError(errorMessage);
									}

								} else {
									//Response is not success.
									errorMessage = "No assets";
									sendError(errorMessage);
								}

							} else {
								errorMessage = "Response from SMACx server is null";
								sendError(errorMessage);
								Logger.warn(TAG, "Response is null");
							}
							break;

						// A 500 and any other non-200 status produce the same message, built from
						// the reason phrase.
						case HttpStatus.SC_INTERNAL_SERVER_ERROR:
							Logger.warn(
									TAG,
									"Error in response:"
											+ responseObject.getStatusLine()
													.getReasonPhrase());
							errorMessage = "Error in SMACX server response:"
									+ responseObject.getStatusLine()
											.getReasonPhrase();
							sendError(errorMessage);
							break;

						default:
							Logger.warn(
									TAG,
									"Error in response:"
											+ responseObject.getStatusLine()
													.getReasonPhrase());
							errorMessage = "Error in SMACX server response:"
									+ responseObject.getStatusLine()
											.getReasonPhrase();
							sendError(errorMessage);
							break;
						}
					} else {
						Logger.warn(TAG, "result entity is null");
						errorMessage = "Response from SMACx is null";
						sendError(errorMessage);
					}

					// Releasing HTTP connection through the HTTP Request
					// Wrapper.
					httpRequestObject.releaseConnections();

				} catch (IllegalArgumentException iae) {
					// Each catch logs the stack trace and forwards the exception message;
					// sendError drops a null message, so such a failure reaches the handler as no
					// callback at all.
					Logger.logStackTrace(iae);
					errorMessage = iae.getMessage();
					sendError(errorMessage);
				} catch (IllegalStateException ise) {
					Logger.logStackTrace(ise);
					errorMessage = ise.getMessage();
					sendError(errorMessage);
				} catch (UnsupportedEncodingException uee) {
					Logger.logStackTrace(uee);
					errorMessage = uee.getMessage();
					sendError(errorMessage);
				} catch (IOException ioe) {
					Logger.logStackTrace(ioe);
					errorMessage = ioe.getMessage();
					sendError(errorMessage);
				} catch (Exception ioe) {
					Logger.logStackTrace(ioe);
					errorMessage = ioe.getMessage();
					sendError(errorMessage);
				}// end of try/catch
			}
		} else {
			Logger.warn(TAG, "Context is null");
		}// end of null (context) checking.

		// Thread.run is a no-op here because this thread has no Runnable.
		super.run();
	}

	/**
	 * Sends the error message to the handler
	 * 
	 * @param errorMessage
	 */
	private void sendError(String errorMessage) {
		// Null or empty messages are not forwarded, so a failure without text produces no
		// callback.
		if ((handler != null) && (!TextUtils.isEmpty(errorMessage))) {
			handler.onError(errorMessage);
		}
	}

	/**
	 * Building the request json to perform this operation
	 * 
	 * @return {@link JSONObject}
	 */
	private JSONObject buildRequestJSON() {

		JSONObject jsonObject = null;
		// Without a context no body is built, and run sends nothing.
		if (context != null) {

			jsonObject = new JSONObject();
			try {

				// The fixed label and user_id are put in first, so a requestObjects entry with the
				// same key, such as label, overwrites them.
				jsonObject.put("label", "Story");
				if (!TextUtils.isEmpty(userId)) {
					jsonObject.put("user_id", userId);
				}

				if (AppPropertiesUtil.getLangauge(context) != null)
					jsonObject.put("language", language);

				// optional parameters

				if (requestObjects != null && requestObjects.size() > 0) {
					for (Map.Entry<String, Object> entry : requestObjects
							.entrySet()) {
						String key = entry.getKey();
						Object objectValue = entry.getValue();
						// Only non-empty keys with String, Boolean, Integer, Double or Float
						// values are copied. For example, {description: "Test", count: 5L} yields
						// only description, since a Long is skipped.
						if (!TextUtils.isEmpty(key)
								&& (objectValue instanceof String || objectValue instanceof Boolean
										|| objectValue instanceof Integer
										|| objectValue instanceof Double || objectValue instanceof Float)) {
							jsonObject.put(key, objectValue);
						}// end of key String checking.
					}
				}// end of hashmap checking.
			} catch (JSONException e) {
				// After a JSONException the partly filled object is still returned and sent as is.
				e.printStackTrace();
			}
		}

		return jsonObject;
	}
}
