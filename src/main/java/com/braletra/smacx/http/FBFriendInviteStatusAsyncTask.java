/*
 * Posts a JSON body holding the user id to a URL on a background thread, then hands the response
 * text, a service type and the HTTP status code to a DelegatesResponse on the UI thread. Callers
 * configure the task before execute: setUrl creates the POST and records the service type,
 * setUserId builds the body, and setMessage supplies the progress dialog text. Without setUrl no
 * request is made, and the delegate receives null with status 0. An optional progress dialog is
 * shown in onPreExecute and dismissed after the delegate has been called.
 */
package com.braletra.smacx.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class FBFriendInviteStatusAsyncTask extends
		AsyncTask<String, String, String> {

	/*
	 * Member Variables
	 */

	private DelegatesResponse mDelegatesResponse = null;
	private HttpPost mHttpPost = null;
	/**
	 * The response body, which stays null unless the server answered 200.
	 */
	private String mResponseValue = null;
	/**
	 * The last HTTP status code, which is 0 when no response arrived.
	 */
	private int mServerResponseCode;
	private String serviceType, displayMsg;
	private Context context;
	private JSONObject bulbulRequestBody = null;
	/**
	 * Set in the constructor; a dialog is created only when this is true.
	 */
	private boolean showDialog;
	private ProgressDialog dialog = null;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param delegatesResponse
	 * @param isDialog
	 */

	public FBFriendInviteStatusAsyncTask(Context context,
			DelegatesResponse delegatesResponse, boolean isDialog) {
		mDelegatesResponse = delegatesResponse;
		this.context = context;
		showDialog = isDialog;
	}

	

	@Override
	protected String doInBackground(String... params) {

		StringEntity entity = null;

		try {
			// Without setUserId the POST is sent with no body.
			if (bulbulRequestBody != null) {
				entity = new StringEntity(bulbulRequestBody.toString(), "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			Logger.logStackTrace(e);

		} catch (Exception e) {
			Logger.logStackTrace(e);

		}

		if (entity != null && context != null) {
			entity.setContentType(context.getResources().getString(
					R.string.application_json));
		}

		if (mHttpPost != null && entity != null) {
			mHttpPost.setEntity(entity);
		}

		HttpClient client = new DefaultHttpClient();

		try {

			HttpResponse httpResponse = null;

			Logger.info("Before FbInviteAsyncTask request");

			if (mHttpPost != null) {
				
				// The POST is registered with NetworkManager only for the duration of the call;
				// unRegister below runs whether or not execute threw, because every exception is
				// caught.
				NetworkManager.getInstance().register(mHttpPost);
				
				httpResponse = client.execute(mHttpPost);

				Logger.info("After FbInviteAsyncTask response");
			}

			if (httpResponse != null) {

				Logger.info(" FbInviteAsyncTaskTask response value:"
						+ httpResponse.getStatusLine().getStatusCode());
			}

			if (httpResponse != null) {
				mServerResponseCode = httpResponse.getStatusLine()
						.getStatusCode();
			}

			// Only a 200 response has its body read; other codes leave the result null but still
			// reach the delegate through mServerResponseCode.
			if (httpResponse != null
					&& httpResponse.getStatusLine().getStatusCode() == 200) {

				BufferedReader in = new BufferedReader(new InputStreamReader(
						httpResponse.getEntity().getContent()));

				String strLine;

				StringBuilder sb = new StringBuilder();

				if (in != null && context != null) {
					while ((strLine = in.readLine()) != null) {
						// Each line is followed by the new_line string resource, so the text ends
						// with that separator.
						sb.append(strLine
								+ context.getResources().getString(
										R.string.new_line));
					}
				}
				mResponseValue = sb.toString();
				if (mResponseValue != null) {
					Logger.info(" FbInviteAsyncTaskTask response json:"
							+ mResponseValue);
				}

			}

		} catch (ClientProtocolException e) {
			Logger.logStackTrace(e);

		} catch (IOException e) {
			Logger.logStackTrace(e);

		} catch (IllegalStateException e) {
			Logger.logStackTrace(e);

		} catch (Exception e) {
			Logger.logStackTrace(e);
		}
		
		if (mHttpPost != null) {
			NetworkManager.getInstance().unRegister(mHttpPost);

		}

		// params are not read; all input comes from the setters.
		return mResponseValue;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (showDialog) {
			try {
				dialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
				dialog.setMessage(displayMsg);

				if (!dialog.isShowing()) {
					dialog.show();
					// The dialog is made non-cancellable after it is shown, so a back press cannot
					// dismiss it while the request runs.
					dialog.setCancelable(false);
				}
			} catch (IllegalArgumentException e) {
				Logger.logStackTrace(e);

			} catch (Exception e) {
				Logger.logStackTrace(e);

			}
		}
	}

	@Override
	protected void onPostExecute(String resultJson) {

		if (mDelegatesResponse != null) {
			// The delegate is called before the dialog is dismissed.
			mDelegatesResponse.setData(resultJson, serviceType,
					mServerResponseCode);

			try {
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();

					}
				}
			} catch (IllegalArgumentException e) {

				Logger.logStackTrace(e);

			} catch (Exception e) {
				Logger.logStackTrace(e);

			} finally {
				// The reference is cleared even when dismiss throws, so a finished task does not
				// keep the dialog.
				dialog = null;
			}
		}

	}

	public void setUserId(Context context) {
		try {
			bulbulRequestBody = new JSONObject();
			bulbulRequestBody.put("user_id",
					AppPropertiesUtil.getUserID(context));

			Logger.info("Invite Status request json value:"
					+ bulbulRequestBody.toString());

		} catch (JSONException e) {
			Logger.logStackTrace(e);
		}

	}

	public void setUrl(String url, String sType) {

		serviceType = sType;

		try {
			mHttpPost = new HttpPost(url);
			Logger.info("FBInvite request URL:" + url);

		} catch (Exception e) {
			Logger.logStackTrace(e);
		}
	}

	public void setMessage(String msg) {
		this.displayMsg = msg;
	}


}
