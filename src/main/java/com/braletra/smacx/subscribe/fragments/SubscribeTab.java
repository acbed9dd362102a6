/*
 * Drives the subscription purchase from one fragment. onCreateView wires the buttons, shows the
 * cached status and, when signed in and online, refreshes it from the server. Both payment paths
 * end in recordSubscription, whose reply in setData triggers a fresh subscription check;
 * setSubscriptionStatus then stores that reply through FragmentSubscription and redraws. Promo
 * codes and invite codes go out on background threads and come back through their handlers to the
 * public reply methods, each of which first hides the progress bar. Subscription state is shared
 * with FragmentSubscription through AppPropertiesUtil.
 */
package com.braletra.smacx.subscribe.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.paytm.pgsdk.PaytmMerchant;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.velbevel.bulbul.R;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.feed.handlers.GetPromoCodeHandler;
import com.braletra.smacx.feed.handlers.SubscribePromoCodeHandler;
import com.braletra.smacx.feed.tasks.SubscribePromoCodeThread;
import com.braletra.smacx.feed.tasks.helpers.GetPromoCodeHelper;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.http.SubscriptionAsynTask;
import com.braletra.smacx.logging.Logger;
import com.braletra.smacx.user.fragments.FragmentSubscription;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import in.verse.mpayment.PaymentActivity;
import in.verse.mpayment.request.Item;
import in.verse.mpayment.request.PaymentRequest;

/**
 * The subscribe screen: the monthly subscription offer, priced by country (rupees in India, else
 * dollars), paid through the iPayy payment screen or Paytm. A paid subscription is recorded on the
 * server (/subscribe/add) and then read back through the subscription check, which is what stores
 * it. Also takes a promo code, and from a friend invite fetches the user's invite code to share.
 */
public class SubscribeTab extends PaymentFragment {

	private static final String TAG = "SubscribeTab";

	/** Request code of the iPayy payment screen. */
	public static final int PAYMENT_REQUEST_CODE = 121;
	/** PaymentActivity's result codes. */
	public static final int PAYMENT_SUCCESS = 2000;
	public static final int PAYMENT_FAILURE = 5000;
	public static final int PAYMENT_CANCELLED = 1000;

	private static final String PAYTM_GEN_CHECKSUM_URL = "https://payments.example/api/v1/paytm/genChecksum";
	private static final String PAYTM_VERIFY_CHECKSUM_URL = "https://payments.example/api/v1/paytm/verifyChecksum";

	/**
	 * Set only by the one-argument constructor; it makes the first view creation fetch the invite
	 * code at once.
	 */
	private boolean isFriendInvite;
	private TextView tvPrice;
	private TextView tvStatus;
	private Button btnPayIPayy;
	private Button btnPayPaytm;
	private EditText etPromoCode;

	public SubscribeTab() {
	}

	public SubscribeTab(boolean isFriendInvite) {
		this.isFriendInvite = isFriendInvite;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		View view = inflater.inflate(R.layout.fragment_subscribe_tab, container, false);
		tvPrice = (TextView) view.findViewById(R.id.subscribe_tab_price);
		tvStatus = (TextView) view.findViewById(R.id.subscribe_tab_status);
		btnPayIPayy = (Button) view.findViewById(R.id.subscribe_tab_pay_ipayy);
		btnPayPaytm = (Button) view.findViewById(R.id.subscribe_tab_pay_paytm);
		etPromoCode = (EditText) view.findViewById(R.id.subscribe_tab_promo_code);
		progressBar = (ProgressBar) view.findViewById(R.id.subscribe_tab_progress);
		Button btnApplyCode = (Button) view.findViewById(R.id.subscribe_tab_apply_code);
		Button btnInvite = (Button) view.findViewById(R.id.subscribe_tab_invite);

		// The price text is fixed when the view is built, so a country change shows only on the
		// next view creation.
		tvPrice.setText(getPriceText(activity));

		btnPayIPayy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canPay()) {
					// The iPayy path reuses PaymentFragment.startPayment, while the Paytm path
					// builds its own order below.
					startPayment(getString(R.string.subscribe_tab_item_name), getMonthlyPrice(activity));
				}
			}
		});
		btnPayPaytm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canPay()) {
					startPaytmSubscription();
				}
			}
		});
		btnApplyCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyPromoCode();
			}
		});
		btnInvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchInvitePromoCode();
			}
		});

		// Cached state is drawn first so the screen is usable before the server check answers.
		showStoredStatus();
		if (AppPropertiesUtil.getUserID(activity) != null && Util.isOnline(activity)) {
			checkSubscription();
		}
		if (isFriendInvite) {
			// Reset before the fetch so that recreating the view later does not open the invite
			// share again.
			isFriendInvite = false;
			fetchInvitePromoCode();
		}
		return view;
	}

	/** Price of one month: 50 rupees in India, else 0.99 dollars, as the renewal charges. */
	public static BigDecimal getMonthlyPrice(Context context) {
		// BigDecimal.valueOf(double) goes through Double.toString, so 0.99 stays exactly 0.99
		// rather than a long binary expansion.
		return isIndia(context) ? BigDecimal.valueOf(50) : BigDecimal.valueOf(0.99);
	}

	public static String getPriceText(Context context) {
		// The amount is formatted with toPlainString, so the rupee price reads "50" and the dollar
		// price "0.99".
		return context.getString(isIndia(context) ? R.string.subscribe_tab_price_rupees
				: R.string.subscribe_tab_price_dollars, getMonthlyPrice(context).toPlainString());
	}

	private static boolean isIndia(Context context) {
		String country = AppPropertiesUtil.getCountry(context);
		// Compares with the localized India string, ignoring case; a missing country gets the
		// dollar price.
		return country != null && country.equalsIgnoreCase(context.getString(R.string.India));
	}

	/**
	 * The iPayy payment screen for one item. The encoded payment string carries the request for
	 * the payment page.
	 */
	public static Intent buildPaymentIntent(Context context, String requestId, String itemName,
			BigDecimal price) {
		PaymentRequest paymentRequest = new PaymentRequest(requestId, new Item(itemName, price));
		// For order 412345 at price 50 in India this reads rid=412345&uid=, the user id, &item=,
		// the item name, &amount=50&currency=INR, with every value inserted as is.
		String payment = "rid=" + requestId + "&uid=" + AppPropertiesUtil.getUserID(context)
				+ "&item=" + itemName + "&amount=" + price.toPlainString()
				+ "&currency=" + (isIndia(context) ? "INR" : "USD");
		// URL_SAFE swaps + and / for - and _, and NO_WRAP keeps the result on one line.
		String encPaymentString = Base64.encodeToString(payment.getBytes(),
				Base64.URL_SAFE | Base64.NO_WRAP);
		Intent intent = new Intent(context, PaymentActivity.class);
		intent.putExtra("PAYMENT_REQUEST", paymentRequest);
		intent.putExtra("ENC_PAYMENT_STRING", encPaymentString);
		return intent;
	}

	public static String newOrderId() {
		SecureRandom r = new SecureRandom();
		// Always six digits, from 100000 to 999999: the first digit is 1 to 9 and the rest 0 to
		// 99999. Drawing 3 and 12345 gives 4 * 100000 + 12345 = 412345.
		return String.valueOf((1 + r.nextInt(9)) * 100000 + r.nextInt(100000));
	}

	private boolean canPay() {
		if (!isSignedInAndOnline(R.string.subscribe_tab_login_msg)) {
			return false;
		}
		// isSubscriptionActive may itself mark a lapsed subscription as expired, so a user whose
		// subscription ran out gets through to pay.
		if (FragmentSubscription.isSubscriptionActive(activity)) {
			Util.showToast(activity, getString(R.string.subscribe_tab_already_subscribed));
			return false;
		}
		return true;
	}

	private void startPaytmSubscription() {
		// Final so the success callback can fall back to it as the transaction id.
		final String orderId = newOrderId();
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("ORDER_ID", orderId);
		paramMap.put("CUST_ID", AppPropertiesUtil.getUserID(activity));
		// toString of these BigDecimals gives "50" or "0.99".
		paramMap.put("TXN_AMOUNT", getMonthlyPrice(activity).toString());
		paramMap.put("REQUEST_TYPE", "SUBSCRIBE");
		paramMap.put("CALLBACK_URL", PAYTM_VERIFY_CHECKSUM_URL);
		paramMap.put("MID", "YOUR_PAYTM_MERCHANT_ID");
		paramMap.put("SUBS_AMOUNT_TYPE", "FIX");
		paramMap.put("SUBS_FREQUENCY", "1");
		paramMap.put("SUBS_FREQUENCY_UNIT", "MONTH");

		PaytmPGService service = PaytmPGService.getProductionService();
		service.initialize(new PaytmOrder(paramMap),
				new PaytmMerchant(PAYTM_GEN_CHECKSUM_URL, PAYTM_VERIFY_CHECKSUM_URL), null);
		// Every Paytm error path, including UI, network, authentication and page-load errors, ends
		// in paymentFailed; only the back key counts as cancelled.
		service.startPaymentTransaction(activity, true, true, new PaytmPaymentTransactionCallback() {
			@Override
			public void someUIErrorOccurred(String inErrorMessage) {
				paymentFailed();
			}

			@Override
			public void onTransactionSuccess(Bundle inResponse) {
				// The recorded id is SUBS_ID, else ORDERID, else the local order id; a reply with
				// neither records the order id this method generated, for example 412345.
				String tid = inResponse != null ? inResponse.getString("SUBS_ID") : null;
				if (TextUtils.isEmpty(tid)) {
					tid = inResponse != null && inResponse.getString("ORDERID") != null
							? inResponse.getString("ORDERID") : orderId;
				}
				recordSubscription("paytm", tid);
			}

			@Override
			public void onTransactionFailure(String inErrorMessage, Bundle inResponse) {
				Logger.warn(TAG, "Payment Transaction Failed " + inErrorMessage);
				paymentFailed();
			}

			@Override
			public void networkNotAvailable() {
				paymentFailed();
			}

			@Override
			public void clientAuthenticationFailed(String inErrorMessage) {
				paymentFailed();
			}

			@Override
			public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
				paymentFailed();
			}

			@Override
			public void onBackPressedCancelTransaction() {
				paymentCancelled();
			}
		});
	}

	@Override
	protected void paymentSucceeded(String requestId) {
		// iPayy records the order id generated in startPayment as its transaction id.
		recordSubscription("ipayy", requestId);
	}

	private void recordSubscription(String channel, String transactionId) {
		if (activity == null) {
			return;
		}
		showProgress(true);
		// The progress bar stays up until setData or, on success, setSubscriptionStatus hides it.
		SubscriptionAsynTask task = new SubscriptionAsynTask(activity, this,
				SubscriptionAsynTask.SERVER_CALL_TYPE.SUBSCRIPTION_MONTHLY);
		// The transaction id fills both the first and the third argument, with the channel between
		// them.
		task.formateJsonRequest(transactionId, channel, transactionId);
		task.execute();
	}

	/**
	 * Reply of /subscribe/add (data, call type, HTTP status). On success the subscription check is
	 * asked again, and its answer is what gets stored.
	 */
	@Override
	public void setData(String data, String type, int status) {
		if (activity == null) {
			return;
		}
		// On a good reply the spinner is left showing, because checkSubscription's answer hides
		// it.
		if (status == 200 && data != null) {
			checkSubscription();
		} else {
			showProgress(false);
			Util.showToast(activity, activity.getString(R.string.subscribe_tab_record_failed));
		}
	}

	/**
	 * Reply of the subscription check.
	 */
	public void setSubscriptionStatus(String response) {
		// Hidden before the null check so the spinner never outlives the reply.
		showProgress(false);
		if (activity == null) {
			return;
		}
		// Read before storing so the success toast shows only when the status moves from inactive
		// to active; this raw flag does not look at expiry.
		boolean wasActive = AppPropertiesUtil.getSubscrionStatus(activity);
		FragmentSubscription.storeSubscriptionStatus(activity, response);
		if (activity instanceof StreamActivity) {
			((StreamActivity) activity).updateSubscriptionExpiry(null);
		}
		// The reply can arrive after the fragment has left its activity, so views are redrawn only
		// while it is attached.
		if (isAdded()) {
			showStoredStatus();
		}
		if (!wasActive && FragmentSubscription.isSubscriptionActive(activity)) {
			Util.showToast(activity, activity.getString(R.string.subscribe_tab_subscribed));
		}
	}

	private void showStoredStatus() {
		if (tvStatus == null) {
			return;
		}
		// Active requires a signed-in user. A stored status value of 2 is shown as expired, and
		// anything else as no subscription.
		boolean active = AppPropertiesUtil.getUserID(activity) != null
				&& FragmentSubscription.isSubscriptionActive(activity);
		if (active) {
			tvStatus.setText(R.string.my_subscription_active);
		} else if (AppPropertiesUtil.getUserID(activity) != null
				&& AppPropertiesUtil.getSubscrionStatusValue(activity) == 2) {
			tvStatus.setText(R.string.my_subscription_expired);
		} else {
			tvStatus.setText(R.string.my_subscription_none);
		}
		// Both pay buttons are disabled while active, in addition to canPay's check.
		btnPayIPayy.setEnabled(!active);
		btnPayPaytm.setEnabled(!active);
	}

	private void applyPromoCode() {
		String promoCode = etPromoCode.getText().toString().trim();
		// The code is trimmed first, so input of only whitespace counts as empty and never reaches
		// the server.
		if (TextUtils.isEmpty(promoCode)) {
			Util.showToast(activity, getString(R.string.invalid_promo_code));
			return;
		}
		if (!isSignedInAndOnline(R.string.subscribe_tab_login_msg)) {
			return;
		}
		showProgress(true);
		new SubscribePromoCodeThread(activity.getApplicationContext(), AppPropertiesUtil.getUserID(activity),
				promoCode, new SubscribePromoCodeHandler(this)).start();
	}

	/**
	 * Reply of the coupon call: statusCode 200 with result.expiring_ts (seconds) subscribes.
	 */
	public void promoCodeSubscriptionSuccess(String response) {
		showProgress(false);
		if (activity == null) {
			return;
		}
		try {
			JSONObject jsonResponse = new JSONObject(response);
			// A missing key or unreadable JSON lands in the catch and shows the failure toast. On
			// 200 the expiry is stored with status 1, which means active.
			if (jsonResponse.getInt("statusCode") == 200) {
				JSONObject result = jsonResponse.getJSONObject("result");
				AppPropertiesUtil.setSubscrionExpiryDateAndStatus(activity, result.getLong("expiring_ts"), 1);
				Util.showToast(activity, getString(R.string.Promo_code_Subscription_Success));
				if (activity instanceof StreamActivity) {
					((StreamActivity) activity).updateSubscriptionExpiry(null);
				}
			} else {
				Util.showToast(activity, getString(R.string.Promo_code_Subscription_Fail));
			}
		} catch (Exception e) {
			Logger.logStackTrace(e);
			Util.showToast(activity, getString(R.string.Promo_code_Subscription_Fail));
		}
		// Redrawn on both outcomes so the buttons match what was stored.
		if (isAdded()) {
			showStoredStatus();
		}
	}

	public void promoCodeSubscriptionFailure() {
		showProgress(false);
		if (activity != null) {
			Util.showToast(activity, activity.getString(R.string.invalid_promo_code));
		}
	}

	private void fetchInvitePromoCode() {
		if (!isSignedInAndOnline(R.string.subscribe_tab_login_msg)) {
			return;
		}
		final String userId = AppPropertiesUtil.getUserID(activity);
		showProgress(true);
		final Context appContext = activity.getApplicationContext();
		final GetPromoCodeHandler handler = new GetPromoCodeHandler(this);
		// The helper's fetch runs on a plain thread with the application context and the user id
		// captured before leaving the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				new GetPromoCodeHelper(appContext, handler).fetch(userId, "share");
			}
		}).start();
	}

	/**
	 * Reply of /invite/send: result.promo_code is shared in the invite text.
	 */
	public void getPromoCodeSuccess(String response) {
		showProgress(false);
		if (activity == null) {
			return;
		}
		String promoCode = null;
		try {
			JSONObject result = new JSONObject(response).optJSONObject("result");
			if (result != null) {
				// optString with a null fallback leaves promoCode null when the key is absent, and
				// a missing result object does the same; both cases go to getPromoCodeFailed.
				promoCode = result.optString("promo_code", null);
			}
		} catch (Exception e) {
			Logger.logStackTrace(e);
		}
		if (TextUtils.isEmpty(promoCode)) {
			getPromoCodeFailed();
			return;
		}
		Intent inviteIntent = new Intent(Intent.ACTION_SEND);
		inviteIntent.setType("text/plain");
		inviteIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.subscribe_tab_invite_text, promoCode));
		// Starting the chooser is guarded, so a failure to launch it is only logged.
		try {
			startActivity(Intent.createChooser(inviteIntent, getString(R.string.subscribe_tab_invite)));
		} catch (Exception e) {
			Logger.logStackTrace(e);
		}
	}

	public void getPromoCodeFailed() {
		showProgress(false);
		if (activity != null) {
			Util.showToast(activity, activity.getString(R.string.subscribe_tab_invite_failed));
		}
	}
}
