package com.braletra.smacx.http;

import android.content.Context;
import android.os.AsyncTask;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.constants.ServerConstants;
import com.braletra.smacx.logging.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records a paid subscription (/subscribe/add) or a paid book (/purchase/add) on the server after
 * the payment succeeded. The raw reply, the call type's name and the HTTP status go to the
 * delegate's setData, as FBFriendInviteStatusAsyncTask does.
 */
public class SubscriptionAsynTask extends AsyncTask<String, String, String> {

	private static final String BASE_URL = "https://feed-server.example/api/v1";

	public enum SERVER_CALL_TYPE {
		SUBSCRIPTION_MONTHLY, PURCHASE_BOOK
	}

	private Context context;
	private DelegatesResponse mDelegatesResponse;
	private SERVER_CALL_TYPE callType;
	private JSONObject requestBody;
	private String mResponseValue;
	private int mServerResponseCode;

	public SubscriptionAsynTask(Context context, DelegatesResponse delegatesResponse,
			SERVER_CALL_TYPE callType) {
		this.context = context;
		this.mDelegatesResponse = delegatesResponse;
		this.callType = callType;
	}

	/**
	 * Body for a Paytm payment (the renewal in StreamActivity).
	 */
	public void formateJsonRequest(String id) {
		formateJsonRequest(id, "paytm", id);
	}

	/**
	 * @param id for SUBSCRIPTION_MONTHLY the payment's transaction id, for PURCHASE_BOOK the book id
	 * @param paymentChannel "paytm" or "ipayy"
	 * @param transactionId the payment's transaction id
	 */
	public void formateJsonRequest(String id, String paymentChannel, String transactionId) {
		try {
			requestBody = new JSONObject();
			requestBody.put("user_id", AppPropertiesUtil.getUserID(context));
			if (callType == SERVER_CALL_TYPE.PURCHASE_BOOK) {
				requestBody.put("asset_id", id);
			} else {
				requestBody.put("plan", "MONTHLY");
			}
			requestBody.put("subscribed_from", paymentChannel);
			requestBody.put("tid", transactionId == null ? "" : transactionId);
			Logger.info("Subscription request json value:" + requestBody.toString());
		} catch (JSONException e) {
			Logger.logStackTrace(e);
		}
	}

	@Override
	protected String doInBackground(String... params) {
		String url = BASE_URL + (callType == SERVER_CALL_TYPE.PURCHASE_BOOK
				? ServerConstants.PURCHASE : ServerConstants.SUBSCRIPTION);
		HttpPost httpPost = new HttpPost(url);
		HttpClient client = new DefaultHttpClient();
		try {
			if (requestBody != null) {
				StringEntity entity = new StringEntity(requestBody.toString(), "UTF-8");
				entity.setContentType(context.getResources().getString(R.string.application_json));
				httpPost.setEntity(entity);
			}
			Logger.info("Subscription request URL:" + url);
			NetworkManager.getInstance().register(httpPost);
			HttpResponse httpResponse = client.execute(httpPost);
			if (httpResponse != null) {
				mServerResponseCode = httpResponse.getStatusLine().getStatusCode();
				if (mServerResponseCode == 200 && httpResponse.getEntity() != null) {
					BufferedReader in = new BufferedReader(new InputStreamReader(
							httpResponse.getEntity().getContent(), "UTF-8"));
					StringBuilder sb = new StringBuilder();
					String line;
					while ((line = in.readLine()) != null) {
						sb.append(line);
					}
					in.close();
					mResponseValue = sb.toString();
					Logger.info("Subscription response json:" + mResponseValue);
				}
			}
		} catch (Exception e) {
			Logger.logStackTrace(e);
		} finally {
			NetworkManager.getInstance().unRegister(httpPost);
			client.getConnectionManager().shutdown();
		}
		return mResponseValue;
	}

	@Override
	protected void onPostExecute(String resultJson) {
		if (mDelegatesResponse != null) {
			mDelegatesResponse.setData(resultJson, callType.name(), mServerResponseCode);
		}
	}
}
