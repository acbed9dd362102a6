/*
 * Fetches, synchronously, the comments that the stored user flagged as inappropriate. It sends a
 * GET request, adds the session cookie when sessions are enabled, and turns the "result" JSON
 * array into CommentBeans through CommentsParser. Every failure ends in a null return with a log
 * entry, never an exception. The failures are a missing context, an empty user ID, no response, a
 * non-200 status, missing keys, or any thrown error. Because the call blocks on the network, it is
 * run from a worker thread.
 */
package com.braletra.smacx.settings.tasks.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.app.model.CommentBean;
import com.braletra.smacx.app.parsers.CommentsParser;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.http.HttpRequestWrapper;
import com.braletra.smacx.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFlaggedCommentsHelper {

	private final static String TAG = "DeleteCueCommentHelper";

	private Context context = null;

	public GetFlaggedCommentsHelper(Context context) {
		this.context = context;
	}

	public ArrayList<CommentBean> execute() {
		if (context != null) {

			String userID = AppPropertiesUtil.getUserID(context);

			// A null or empty user ID skips the request, and the method falls through to return
			// null.
			if (!TextUtils.isEmpty(userID)) {

				String path = "https://api-server.example/api/v1/user/" + userID + "/comments/flagged/inappropriate";

				HttpRequestWrapper httpRequest;

				HttpResponse response;

				InputStream inputStream;

				HashMap<String, String> requestHeaders = null;

				String result = null;

				JSONObject responseJSON;

				try {

					// The header has the form "sessionId=<stored id>" and is added only when
					// sessions are enabled.
					if (Constants.IS_SESSION_ENABLED) {
						requestHeaders = new HashMap<String, String>();
						requestHeaders.put("Cookie",
								"sessionId="
										+ AppPropertiesUtil
												.getSessionId(context));
					}

					httpRequest = new HttpRequestWrapper();
					httpRequest.setServerUrl(path);
					httpRequest
							.setConnectionTimeout(60000);
					httpRequest
							.setRequestType("Get");

					if (requestHeaders != null) {
						httpRequest.setHttpRequestHeaderArray(requestHeaders);
					}

					response = httpRequest.perform();

					if (response != null) {

						HttpEntity resEntity = response.getEntity();
						// The status is read before the body, and the body is read whatever the
						// status is.
						int statusCode = response.getStatusLine().getStatusCode();
						Logger.info(TAG, "status code is:" + statusCode);

						if (resEntity != null) {
							inputStream = resEntity.getContent();
							result = Util.convertingInputToString(inputStream);

						} else {
							Logger.warn(TAG, "result entity is null");
						}

						// Only 200 is parsed. Status 500 and every other code log the reason
						// phrase and end in null.
						switch (statusCode) {

						case 200:

							if (!TextUtils.isEmpty(result)) {
								// parsing result
								if (!TextUtils.isEmpty(result)) {
									
									responseJSON = new JSONObject(result);

									// Both keys must be present. The value of "success" is never
									// checked, and a non-array "result" throws a JSONException
									// that ends in null.
									if (responseJSON != null
											&& responseJSON.has("success")
											&& responseJSON.has("result")) {
										JSONArray commentsJSONArray = responseJSON
												.getJSONArray("result");
										// Connections are released here because the return skips
										// the later release after the switch.
										httpRequest.releaseConnections();
										return CommentsParser.parseCommentsJSONArray(commentsJSONArray);									
									}

								}
							}

							else {
								Logger.warn(TAG, "Result is null");
								break;
							}
							break;
						case 500:
							Logger.warn(
									TAG,
									"Error in response:"
									+ response
									.getStatusLine()
									.getReasonPhrase());
							break;

						default:
							Logger.warn(
									TAG,
									"Error in response:"
											+ response.getStatusLine()
													.getReasonPhrase());

						}

					} else {
						Logger.warn(TAG, "Response entity is null");
					}

					httpRequest.releaseConnections();

				} catch (JSONException e) {
					// Each exception is only logged, so the method goes on to return null.
					Logger.logStackTrace(e);
				} catch (IllegalArgumentException e) {
					Logger.logStackTrace(e);
				} catch (IllegalStateException e) {
					Logger.logStackTrace(e);
				} catch (UnsupportedEncodingException e) {
					Logger.logStackTrace(e);
				} catch (IOException e) {
					Logger.logStackTrace(e);
				} catch (Exception e) {
					Logger.logStackTrace(e);
				}

			}

		} else {
			Logger.warn(TAG, "Context is null");
		}
		return null;
	}

	
}
