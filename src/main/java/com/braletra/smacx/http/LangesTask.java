/*
 * Runs a one-off GET off the UI thread and reports to a DelegatesResponse on the UI thread.
 * doInBackground builds an HttpRequestWrapper, performs it and stores the status in
 * mServerResponseCode, which onPostExecute reads afterwards. AsyncTask always runs onPostExecute
 * after doInBackground has returned, so the field needs no locking, and an instance can run only
 * once.
 */
package com.braletra.smacx.http;

import android.content.Context;
import android.os.AsyncTask;

import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * GETs the list of languages from the URL given to execute and hands the response text, the
 * service type "languages" and the HTTP status to the delegate on the UI thread. Only a 200
 * response passes its body on; otherwise the delegate receives null with the status (0 when no
 * response arrived).
 */
public class LangesTask extends AsyncTask<String, String, String> {

	private static final String SERVICE_TYPE = "languages";

	private DelegatesResponse mDelegatesResponse = null;
	private Context context;
	private int mServerResponseCode;

	public LangesTask(Context context, DelegatesResponse delegatesResponse) {
		this.context = context;
		mDelegatesResponse = delegatesResponse;
	}

	@Override
	protected String doInBackground(String... params) {
		String responseValue = null;
		// A missing URL returns null before any request is made, yet onPostExecute still runs, so
		// the delegate receives (null, "languages", 0).
		if (params == null || params.length == 0 || params[0] == null) {
			return null;
		}
		try {
			HttpRequestWrapper httpRequestWrapper = new HttpRequestWrapper();
			httpRequestWrapper.setServerUrl(params[0]);
			httpRequestWrapper.setConnectionTimeout(60000);
			httpRequestWrapper.setRequestType("Get");
			Logger.info("Languages request URL:" + params[0]);
			HttpResponse httpResponse = httpRequestWrapper.perform();
			if (httpResponse != null) {
				// The status is recorded for every response, not only 200, so a 404 reaches the
				// delegate as (null, "languages", 404).
				mServerResponseCode = httpResponse.getStatusLine().getStatusCode();
				Logger.info("Languages response code:" + mServerResponseCode);
				HttpEntity entity = httpResponse.getEntity();
				if (mServerResponseCode == 200 && entity != null) {
					responseValue = Util.convertingInputToString(entity.getContent());
				}
			}
			httpRequestWrapper.releaseConnections();
		} catch (Exception e) {
			Logger.logStackTrace(e);
		}
		return responseValue;
	}

	@Override
	protected void onPostExecute(String result) {
		if (mDelegatesResponse != null) {
			mDelegatesResponse.setData(result, SERVICE_TYPE, mServerResponseCode);
		}
	}

}
