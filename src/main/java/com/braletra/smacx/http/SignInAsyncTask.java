package com.braletra.smacx.http;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs the sign-in JSON body (email, or phone with its dialing code, and the password) and hands
 * the response text, the service type and the HTTP status to the delegate on the UI thread.
 * setUrl and formatJsonObject must be called before execute.
 */
public class SignInAsyncTask extends AsyncTask<String, String, String> {

	/*
	 * Member Variables
	 */

	private DelegatesResponse mDelegatesResponse = null;
	private String mUrl = null;
	private String mResponseValue = null;
	private int mServerResponseCode;
	private String serviceType;
	private Activity activity;
	private JSONObject bulbulRequestBody = null;

	/**
	 * Constructor
	 * 
	 * @param activity
	 * @param delegatesResponse
	 */
	public SignInAsyncTask(Activity activity, DelegatesResponse delegatesResponse) {
		mDelegatesResponse = delegatesResponse;
		this.activity = activity;
	}

	@Override
	protected String doInBackground(String... params) {

		if (mUrl == null) {
			return null;
		}

		try {
			HttpRequestWrapper httpRequestWrapper = new HttpRequestWrapper();
			httpRequestWrapper.setServerUrl(mUrl);
			httpRequestWrapper.setConnectionTimeout(60000);
			httpRequestWrapper.setRequestType("POST");
			if (bulbulRequestBody != null) {
				httpRequestWrapper.setHttpRequestObject(bulbulRequestBody);
			}
			httpRequestWrapper.setHttpRequestContentType("application/json");

			Logger.info("Before SignInAsyncTask request");
			HttpResponse httpResponse = httpRequestWrapper.perform();
			Logger.info("After SignInAsyncTask response");

			// The body is read whatever the status: the delegate tells a sign-in from an error
			// reply by its fields. The code stays 0 when no response arrived.
			if (httpResponse != null) {
				mServerResponseCode = httpResponse.getStatusLine().getStatusCode();
				Logger.info(" SignInAsyncTask response value:" + mServerResponseCode);
				HttpEntity entity = httpResponse.getEntity();
				if (entity != null) {
					mResponseValue = Util.convertingInputToString(entity.getContent());
				}
			}
			httpRequestWrapper.releaseConnections();

		} catch (Exception e) {
			Logger.logStackTrace(e);
		}

		return mResponseValue;
	}

	@Override
	protected void onPostExecute(String resultJson) {
		if (mDelegatesResponse != null) {
			mDelegatesResponse.setData(resultJson, serviceType, mServerResponseCode);
		}
	}

	/**
	 * A non-null country code marks the id as a phone number; otherwise it is an email id.
	 */
	public void formatJsonObject(Context context, String id, String password,
			String countryCode) {
		try {
			bulbulRequestBody = new JSONObject();
			if (countryCode != null) {
				bulbulRequestBody.put("phone_number", id);
				bulbulRequestBody.put("country_code", countryCode);
			} else {
				bulbulRequestBody.put("email_id", id);
			}
			bulbulRequestBody.put("password", password);
			bulbulRequestBody.put("platform", "ANDROID");
			String pushId = AppPropertiesUtil.getGCMID(context);
			if (!TextUtils.isEmpty(pushId)) {
				bulbulRequestBody.put("push_id", pushId);
			}
			// Only the keys are logged so the password stays out of the log
			Logger.info("SignIn request json keys:" + bulbulRequestBody.names());
		} catch (JSONException e) {
			Logger.logStackTrace(e);
		}
	}

	public void setUrl(String url, String sType) {
		serviceType = sType;
		mUrl = url;
		Logger.info("SignIn request URL:" + url);
	}

}
