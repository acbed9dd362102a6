/*
 * doInBackground POSTs bulbulRequestBody to the URL from setUrl through HttpRequestWrapper, saves
 * the session cookie when sessions are on, and reads the body whatever the status. onPostExecute
 * then passes the body, service type and status code to the delegate. With no URL, no response or
 * an exception, the delegate gets null text, and the code stays 0 when no response arrived.
 */
package com.braletra.smacx.http;

import android.app.Activity;
import android.os.AsyncTask;

import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.logging.Logger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * POSTs the JSON body a subclass builds and hands the response text, the service type and the
 * HTTP status to the delegate on the UI thread. setUrl and a format method of the subclass must be
 * called before execute.
 */
public abstract class JsonPostAsyncTask extends AsyncTask<String, String, String> {

	/*
	 * Member Variables
	 */

	private DelegatesResponse mDelegatesResponse = null;
	/**
	 * Null until setUrl is called; in that case doInBackground sends nothing and returns null.
	 */
	private String mUrl = null;
	private String mResponseValue = null;
	private int mServerResponseCode;
	/**
	 * Passed back untouched with the reply, as set by setUrl.
	 */
	private String serviceType;
	private Activity activity;
	/**
	 * Filled by the subclass; when it is null the POST goes without a body.
	 */
	protected JSONObject bulbulRequestBody = null;

	/**
	 * Constructor
	 * 
	 * @param activity
	 * @param delegatesResponse
	 */
	protected JsonPostAsyncTask(Activity activity, DelegatesResponse delegatesResponse) {
		mDelegatesResponse = delegatesResponse;
		this.activity = activity;
	}

	@Override
	protected String doInBackground(String... params) {

		if (mUrl == null) {
			return null;
		}

		String name = getClass().getSimpleName();
		try {
			HttpRequestWrapper httpRequestWrapper = new HttpRequestWrapper();
			httpRequestWrapper.setServerUrl(mUrl);
			httpRequestWrapper.setConnectionTimeout(60000);
			httpRequestWrapper.setRequestType("POST");
			if (bulbulRequestBody != null) {
				httpRequestWrapper.setHttpRequestObject(bulbulRequestBody);
			}
			httpRequestWrapper.setHttpRequestContentType("application/json");

			Logger.info("Before " + name + " request");
			HttpResponse httpResponse = httpRequestWrapper.perform();
			Logger.info("After " + name + " response");

			// The body is read whatever the status: the delegate reads error replies too (a
			// sign-in tells them by their fields, a sign-up shows their "message"). The code stays
			// 0 when no response arrived.
			if (httpResponse != null) {
				mServerResponseCode = httpResponse.getStatusLine().getStatusCode();
				Logger.info(" " + name + " response value:" + mServerResponseCode);
				// A sign-in or sign-up reply carries the session, kept as LoginHelper keeps it: the
				// first Set-Cookie's value between '=' and ';'.
				Header cookie = httpResponse.getFirstHeader("Set-Cookie");
				// Example: "sessionId=abc; Path=/" stores "abc". The ';' test guards the
				// substring; with no '=' at all, the whole text before ';' is stored.
				if (Constants.IS_SESSION_ENABLED && cookie != null && cookie.getValue().indexOf(';') > 0) {
					String value = cookie.getValue();
					AppPropertiesUtil.setSessionID(activity, value.substring(value.indexOf('=') + 1, value.indexOf(';')));
				}
				HttpEntity entity = httpResponse.getEntity();
				if (entity != null) {
					mResponseValue = Util.convertingInputToString(entity.getContent());
				}
			}
			// Released only after the body has been read into mResponseValue.
			httpRequestWrapper.releaseConnections();

		} catch (Exception e) {
			Logger.logStackTrace(e);
		}

		return mResponseValue;
	}

	@Override
	protected void onPostExecute(String resultJson) {
		if (mDelegatesResponse != null) {
			// onPostExecute runs on the UI thread, so the delegate may touch views.
			mDelegatesResponse.setData(resultJson, serviceType, mServerResponseCode);
		}
	}

	/**
	 * Must be called before execute(), since doInBackground reads mUrl on the worker thread.
	 */
	public void setUrl(String url, String sType) {
		serviceType = sType;
		mUrl = url;
		Logger.info(getClass().getSimpleName() + " request URL:" + url);
	}

}
