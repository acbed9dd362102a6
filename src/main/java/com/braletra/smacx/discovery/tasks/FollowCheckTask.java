/*
 * Runs on a worker thread and makes a blocking session GET. It passes every outcome to the
 * FollowCheckHandler, which delivers them on the thread that created it.
 */
package com.braletra.smacx.discovery.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.app.util.constants.ServerConstants;
import com.braletra.smacx.discovery.handlers.FollowCheckHandler;
import com.braletra.smacx.http.HttpRequestWrapper;
import com.braletra.smacx.logging.Logger;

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
		// Without a handler there is no way to report, so the task ends without even calling
		// onStart.
		if (handler == null) {
			return;
		}
		handler.onStart();
		// Missing input still sends onStart before onError, so the listener always gets a start
		// and an end.
		if (context == null || TextUtils.isEmpty(myUserId) || TextUtils.isEmpty(otherUserId)) {
			handler.onError("Something bad happened");
			return;
		}
		try {
			String result = HttpRequestWrapper.getWithSession(context, "https://api-server.example/api/v1"
					+ ServerConstants.DOES_FOLLOW_PREFIX + myUserId + ServerConstants.DOES_FOLLOW_BETWEEN
					+ otherUserId, TAG);
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = new JSONObject(result);
				// An empty body, a missing or false "success" flag, and any exception all fall
				// through to the single onError at the end. The return after onSuccess keeps a
				// second callback from being sent.
				if (json.optBoolean("success", false)) {
					// A missing "following" counts as false, and a missing "status" arrives as
					// null.
					handler.onSuccess(json.optBoolean("following", false), json.optString("status", null));
					return;
				}
			}
		} catch (Exception e) {
			Logger.logStackTrace(e);
		}
		handler.onError("Something bad happened");
	}
}
