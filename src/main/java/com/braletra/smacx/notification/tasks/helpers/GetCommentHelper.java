/*
 * Performs a blocking HTTP GET for one comment by ID and turns the JSON reply into a CommentBean,
 * returning null on any failure. execute needs a context and a stored user ID, and it adds the
 * session cookie when sessions are enabled. Only a 200 reply whose JSON has success true and a
 * result object is parsed, by CommentsParser. Every exception is logged and swallowed, and the
 * connection is released once a request object exists.
 */
package com.braletra.smacx.notification.tasks.helpers;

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
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCommentHelper {
	private static final String TAG = "GetCommentHelper";
	private Context context = null;
	private String mCommentID;

	public GetCommentHelper(Context contextVal, String commentID) {
		this.context = contextVal;
		this.mCommentID=commentID;
	}

	public CommentBean execute() {
		if (context != null) {

			// The user ID is only checked as a precondition; it is not sent with the request.
			String userID = AppPropertiesUtil.getUserID(context);

			if (!TextUtils.isEmpty(userID) && !TextUtils.isEmpty(mCommentID)) {

				HttpRequestWrapper httpRequest = null;
				HttpResponse response = null;
				HttpEntity entity = null;
				int statusCode = 0;
				String result = null;

				try {

					HashMap<String, String> headerMap = null;
					// The header value is built as sessionId= followed by the stored session id.
					// With sessions disabled, no extra headers are set.
					if (Constants.IS_SESSION_ENABLED) {
						headerMap = new HashMap<String, String>();
						headerMap.put("Cookie", "sessionId=" + AppPropertiesUtil.getSessionId(context));
					}

					httpRequest = new HttpRequestWrapper();
					httpRequest.setServerUrl("https://api.server.example/api/v1/comment/" + mCommentID);
					// Timeout in milliseconds: 60000 is one minute.
					httpRequest.setConnectionTimeout(60000);
					httpRequest.setRequestType("Get");
					if (headerMap != null) {
						httpRequest.setHttpRequestHeaderArray(headerMap);
					}

					response = httpRequest.perform();
					if (response != null) {

						entity = response.getEntity();
						statusCode = response.getStatusLine().getStatusCode();

						Logger.info(TAG, new StringBuilder().append("status code is:").append(statusCode).toString());

						if (entity != null) {
							// The body is read before the status switch, so the content of error
							// replies is consumed too.
							result = Util.convertingInputToString(entity.getContent());

						} else {
							Logger.warn(TAG, "result entity is null");
						}

						switch (statusCode) {
						case 200:
							if (!TextUtils.isEmpty(result)) {

								if (!TextUtils.isEmpty(result)) {
									JSONObject jsonResult = new JSONObject(result);
									// For example, {"success":true,"result":{...}} yields a parsed
									// bean. If success is false or the result key is missing, the
									// code falls through to break and the method returns null.
									if (jsonResult != null && jsonResult.has("success")
											&& jsonResult.getBoolean("success")
											&& jsonResult.has("result")) {
										JSONObject mainJson = jsonResult.getJSONObject("result");
										return CommentsParser.parseCommentJson(mainJson);
									}
								}

							} else {
								Logger.warn(TAG, "Result is null");
							}
							break;

						case 500:
							Logger.warn(TAG, "Error in response:" + response.getStatusLine().getReasonPhrase());
							break;
						default:
							Logger.warn(TAG, "Error in response:" + response.getStatusLine().getReasonPhrase());
							break;
						}

					} else {
						Logger.warn(TAG, "Response entity is null");
					}

				} catch (JSONException e) {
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
					// Catches anything else, including runtime errors from the request wrapper, so
					// callers only ever see a null return.
					Logger.logStackTrace(e);
				} finally {
					// Runs on every exit from the try, including the early return of a parsed
					// bean, so the connection is freed before the caller gets the result.
					if (httpRequest != null) {
						httpRequest.releaseConnections();
					}
				}

			}
		} else {
			Logger.warn(TAG, "Context is null");
		}

		return null;
	}
}
