/*
 * Shows the signed-in user's subscription from the values stored in AppPropertiesUtil. It also
 * owns two static rules the subscribe screen uses: isSubscriptionActive decides whether a
 * subscription is active, and storeSubscriptionStatus writes a server reply. onCreateView draws
 * the cached state, then starts a subscription check. That check's reply, in
 * setSubscriptionStatus, is stored, passed on to StreamActivity and redrawn. The stored expiry is
 * in seconds; status 1 means active and 2 means expired.
 */
package com.braletra.smacx.user.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.feed.handlers.SubscriptionStatusHandler;
import com.braletra.smacx.feed.tasks.SubscriptionStatusThread;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.logging.Logger;

import org.json.JSONObject;

import java.text.DateFormat;
import java.util.Date;

/**
 * "My Subscription": the stored subscription status and expiry, refreshed from the server's
 * subscription check when the screen opens.
 */
public class FragmentSubscription extends Fragment {

	private Activity activity;
	private TextView tvStatus;
	private TextView tvExpiry;
	private Button btnSubscribe;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		View view = inflater.inflate(R.layout.fragment_my_subscription, container, false);
		tvStatus = (TextView) view.findViewById(R.id.my_subscription_status);
		tvExpiry = (TextView) view.findViewById(R.id.my_subscription_expiry);
		btnSubscribe = (Button) view.findViewById(R.id.my_subscription_subscribe);
		btnSubscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The subscribe button does nothing when the host is not StreamActivity.
				if (activity instanceof StreamActivity) {
					((StreamActivity) activity).showSubscibeScreen(false);
				}
			}
		});
		// Cached values are drawn before the server check so the screen never starts blank.
		showStoredStatus();

		String userId = AppPropertiesUtil.getUserID(activity);
		if (userId != null && Util.isOnline(activity)) {
			new SubscriptionStatusThread(activity.getApplicationContext(), userId,
					new SubscriptionStatusHandler(this)).start();
		}
		return view;
	}

	/**
	 * Reply of the subscription check.
	 */
	public void setSubscriptionStatus(String response) {
		// activity is set in onCreateView; a reply that comes before that is dropped.
		if (activity == null) {
			return;
		}
		storeSubscriptionStatus(activity, response);
		if (activity instanceof StreamActivity) {
			((StreamActivity) activity).updateSubscriptionExpiry(null);
		}
		// Storing happens even after the fragment is detached; only the redraw waits on isAdded.
		if (isAdded()) {
			showStoredStatus();
		}
	}

	private void showStoredStatus() {
		// When signed out, the expiry line and the subscribe button are hidden and nothing else is
		// read.
		if (AppPropertiesUtil.getUserID(activity) == null) {
			tvStatus.setText(R.string.my_subscription_login);
			tvExpiry.setVisibility(View.GONE);
			btnSubscribe.setVisibility(View.GONE);
			return;
		}
		// Stored in seconds, so it is multiplied by 1000 for Date; 0 means no expiry is stored.
		long expiry = AppPropertiesUtil.getSubscrionExpiryDate(activity);
		if (isSubscriptionActive(activity)) {
			tvStatus.setText(R.string.my_subscription_active);
			tvExpiry.setText(getString(R.string.my_subscription_expires_on,
					DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(expiry * 1000L))));
			tvExpiry.setVisibility(View.VISIBLE);
			btnSubscribe.setVisibility(View.GONE);
		} else {
			// A lapsed subscription shows as expired when there is either a stored expiry or
			// status 2. With neither, for example expiry 0 and status 0, it shows as none and the
			// expiry line is hidden.
			if (expiry > 0 || AppPropertiesUtil.getSubscrionStatusValue(activity) == 2) {
				tvStatus.setText(R.string.my_subscription_expired);
			} else {
				tvStatus.setText(R.string.my_subscription_none);
			}
			if (expiry > 0) {
				tvExpiry.setText(getString(R.string.my_subscription_expired_on,
						DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(expiry * 1000L))));
				tvExpiry.setVisibility(View.VISIBLE);
			} else {
				tvExpiry.setVisibility(View.GONE);
			}
			btnSubscribe.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Active means status 1 and, when an expiry date (seconds) is stored, not past it. A past
	 * expiry turns the stored status to expired (2), as StreamActivity.updateSubscriptionExpiry
	 * does.
	 */
	public static boolean isSubscriptionActive(Context context) {
		// A status that is not active returns false before expiry is looked at, so the write below
		// only runs for users stored as active.
		if (!AppPropertiesUtil.getSubscrionStatus(context)) {
			return false;
		}
		long expiry = AppPropertiesUtil.getSubscrionExpiryDate(context);
		// An expiry equal to the current second already counts as past. Expiry 0 skips the check,
		// leaving a status-1 user active with no end date.
		if (expiry > 0 && expiry <= System.currentTimeMillis() / 1000) {
			// Although display code calls this, it still writes storage: the status becomes 2 and
			// the subscribed flag false.
			AppPropertiesUtil.setSubscrionStatusValue(context, 2);
			AppPropertiesUtil.setIsUserSubscribed(context, false);
			return false;
		}
		return true;
	}

	/**
	 * Stores a subscription check reply the way LoginFragment does: result.status, the optional
	 * result.expiring_ts (seconds) and, for Paytm, result.tid as the subscription id. Returns false
	 * when the reply could not be read.
	 */
	public static boolean storeSubscriptionStatus(Context context, String response) {
		// Quick reject before parsing: a null or empty reply, or one without "status", returns
		// false and stores nothing.
		if (TextUtils.isEmpty(response) || !response.contains("status")) {
			return false;
		}
		try {
			JSONObject result = new JSONObject(response).getJSONObject("result");
			// An absent expiring_ts is stored as 0, which isSubscriptionActive reads as no expiry.
			// A missing status throws before this call, so nothing is stored.
			AppPropertiesUtil.setSubscrionExpiryDateAndStatus(context,
					result.has("expiring_ts") ? result.getLong("expiring_ts") : 0L,
					result.getInt("status"));
			// The tid lookup runs after expiry and status are written, so a paytm reply without
			// tid returns false but keeps those values.
			if (result.has("subscribed_from") && "paytm".equals(result.getString("subscribed_from"))) {
				AppPropertiesUtil.setSubscrionID(context, result.getString("tid"));
			}
			return true;
		} catch (Exception e) {
			Logger.logStackTrace(e);
			return false;
		}
	}
}
