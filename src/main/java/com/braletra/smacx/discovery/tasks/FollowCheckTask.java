package com.braletra.smacx.discovery.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.app.util.constants.ServerConstants;
import com.braletra.smacx.discovery.handlers.FollowCheckHandler;
import com.braletra.smacx.http.HttpRequestWrapper;
import com.braletra.smacx.logging.Logger;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * Asks the server whether myUserId follows otherUserId (GET .../does/user/{me}/follow/{other})
 * and reports through the handler: onStart first, then exactly one of onSuccess or onError.
 */
public class FollowCheckTask implements Runnable {

	private static final String TAG = "FollowCheckTask";

	private Context context = null;
	private String myUserId = null;
	private String otherUserId = null;
	private FollowCheckHandler handler = null;

	public FollowCheckTask(Context context, String myUserId, String otherUserId, FollowCheckHandler handler) {
		this.context = context;
		this.myUserId = myUserId;
		this.otherUserId = otherUserId;
		this.handler = handler;
	}

	@Override
	public void run() {
		if (handler == null) {
			return;
		}
		handler.onStart();
		if (context == null || TextUtils.isEmpty(myUserId) || TextUtils.isEmpty(otherUserId)) {
			handler.onError("Something bad happened");
			return;
		}
		HttpRequestWrapper wrapper = null;
		try {
			wrapper = new HttpRequestWrapper();
			wrapper.setServerUrl("https://api-server.example/api/v1" + ServerConstants.DOES_FOLLOW_PREFIX
					+ myUserId + ServerConstants.DOES_FOLLOW_BETWEEN + otherUserId);
			wrapper.setConnectionTimeout(60000);
			wrapper.setRequestType("Get");
			if (Constants.IS_SESSION_ENABLED) {
				HashMap<String, String> requestHeaders = new HashMap<String, String>();
				requestHeaders.put("Cookie", "sessionId" + "=" + AppPropertiesUtil.getSessionId(context));
				wrapper.setHttpRequestHeaderArray(requestHeaders);
			}
			HttpResponse response = wrapper.perform();
			if (response != null && response.getStatusLine().getStatusCode() == 200) {
				HttpEntity resEntity = response.getEntity();
				String result = resEntity != null ? Util.convertingInputToString(resEntity.getContent()) : null;
				if (!TextUtils.isEmpty(result)) {
					JSONObject json = new JSONObject(result);
					if (json.optBoolean("success", false)) {
						handler.onSuccess(json.optBoolean("following", false), json.optString("status", null));
						return;
					}
				}
			} else if (response != null) {
				Logger.warn(TAG, "Error in response:" + response.getStatusLine().getReasonPhrase());
			}
		} catch (Exception e) {
			Logger.logStackTrace(e);
		} finally {
			if (wrapper != null) {
				wrapper.releaseConnections();
			}
		}
		handler.onError("Something bad happened");
	}
}
