/*
 * The constructor fixes both the endpoint and the service type reported to the delegate from
 * callType, so each instance serves one call type. formateJsonRequest then builds the matching
 * body into the inherited bulbulRequestBody, reading the user id from the stored app properties.
 */
package com.braletra.smacx.http;

import android.app.Activity;
import android.content.Context;

import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.constants.ServerConstants;
import com.braletra.smacx.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records a paid subscription (/subscribe/add) or a paid book (/purchase/add) on the server after
 * the payment succeeded. The raw reply, the call type's name and the HTTP status go to the
 * delegate's setData, as FBFriendInviteStatusAsyncTask does.
 */
public class SubscriptionAsynTask extends JsonPostAsyncTask {

	private static final String BASE_URL = "https://feed-server.example/api/v1";

	public enum SERVER_CALL_TYPE {
		SUBSCRIPTION_MONTHLY, PURCHASE_BOOK
	}

	private Context context;
	private SERVER_CALL_TYPE callType;

	public SubscriptionAsynTask(Activity activity, DelegatesResponse delegatesResponse,
			SERVER_CALL_TYPE callType) {
		super(activity, delegatesResponse);
		this.context = activity;
		this.callType = callType;
		// callType.name() doubles as the service type passed to setData, so the delegate sees
		// "PURCHASE_BOOK" or "SUBSCRIPTION_MONTHLY". Every type other than PURCHASE_BOOK uses the
		// subscription path.
		setUrl(BASE_URL + (callType == SERVER_CALL_TYPE.PURCHASE_BOOK
				? ServerConstants.PURCHASE : ServerConstants.SUBSCRIPTION), callType.name());
	}

	/**
	 * Body for a Paytm payment (the renewal in StreamActivity).
	 */
	public void formateJsonRequest(String id) {
		// The single id serves as both the id and the tid, which suits the subscription call,
		// where id is the transaction id.
		formateJsonRequest(id, "paytm", id);
	}

	/**
	 * @param id for SUBSCRIPTION_MONTHLY the payment's transaction id, for PURCHASE_BOOK the book id
	 * @param paymentChannel "paytm" or "ipayy"
	 * @param transactionId the payment's transaction id
	 */
	public void formateJsonRequest(String id, String paymentChannel, String transactionId) {
		try {
			bulbulRequestBody = new JSONObject();
			bulbulRequestBody.put("user_id", AppPropertiesUtil.getUserID(context));
			if (callType == SERVER_CALL_TYPE.PURCHASE_BOOK) {
				bulbulRequestBody.put("asset_id", id);
			} else {
				bulbulRequestBody.put("plan", "MONTHLY");
			}
			bulbulRequestBody.put("subscribed_from", paymentChannel);
			// A null transaction id is sent as an empty tid rather than dropped, so the key is
			// always present.
			bulbulRequestBody.put("tid", transactionId == null ? "" : transactionId);
			Logger.info("Subscription request json value:" + bulbulRequestBody.toString());
		} catch (JSONException e) {
			Logger.logStackTrace(e);
		}
	}
}
