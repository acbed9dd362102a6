/*
 * Base for screens that sell through the iPayy payment activity. startPayment records a fresh
 * order id and launches the payment screen. onActivityResult maps the screen's result code to
 * paymentSucceeded, paymentFailed or paymentCancelled and then clears that id. Subclasses set
 * activity and progressBar while building their view, because every helper here reads them.
 */
package com.braletra.smacx.subscribe.fragments;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.feed.handlers.SubscriptionStatusHandler;
import com.braletra.smacx.feed.tasks.SubscriptionStatusThread;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.http.DelegatesResponse;

import java.math.BigDecimal;
import java.util.List;

/**
 * What the subscribe screen and the single book screen share: paying through the iPayy payment
 * screen (the pending order id and the screen's result), asking the server's subscription check
 * (answered to setSubscriptionStatus), the sign-in and network check before a server call, and the
 * progress bar. Of DelegatesResponse only setData, the reply to recording a payment, is used.
 */
public abstract class PaymentFragment extends Fragment implements DelegatesResponse {

	/**
	 * Set by subclasses; it must be non-null before isSignedInAndOnline or checkSubscription is
	 * called.
	 */
	protected Activity activity;
	protected ProgressBar progressBar;
	/**
	 * Order id of the payment screen in flight; null when none is pending, and cleared after every
	 * result.
	 */
	private String pendingRequestId;

	/**
	 * Opens the iPayy payment screen for one item under a new order id.
	 */
	protected void startPayment(String itemName, BigDecimal price) {
		// The id is kept before launching so onActivityResult can pass the same id on to
		// paymentSucceeded.
		pendingRequestId = SubscribeTab.newOrderId();
		startActivityForResult(SubscribeTab.buildPaymentIntent(activity, pendingRequestId, itemName, price),
				SubscribeTab.PAYMENT_REQUEST_CODE);
	}

	/**
	 * The payment screen says the order with this id was paid.
	 */
	protected abstract void paymentSucceeded(String requestId);

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of other requests started from this fragment go only to super.
		if (requestCode != SubscribeTab.PAYMENT_REQUEST_CODE) {
			return;
		}
		// Success counts only while an id is pending. A success with no id, PAYMENT_CANCELLED or
		// any unknown code all end in paymentCancelled.
		if (resultCode == SubscribeTab.PAYMENT_SUCCESS && pendingRequestId != null) {
			paymentSucceeded(pendingRequestId);
		} else if (resultCode == SubscribeTab.PAYMENT_FAILURE) {
			paymentFailed();
		} else {
			paymentCancelled();
		}
		// Cleared on every outcome, so a second result for the same request falls to
		// paymentCancelled instead of being paid again.
		pendingRequestId = null;
	}

	protected void paymentFailed() {
		if (activity != null) {
			Util.showToast(activity, activity.getString(R.string.subscribe_tab_payment_failed));
		}
	}

	protected void paymentCancelled() {
		if (activity != null) {
			Util.showToast(activity, activity.getString(R.string.subscribe_tab_payment_cancelled));
		}
	}

	/**
	 * True when a user is signed in and the network is up; otherwise asks to sign in (the login
	 * screen shows loginMessage) or tells of no network.
	 */
	protected boolean isSignedInAndOnline(int loginMessage) {
		// A null user id means signed out. The login screen is shown only when the host is
		// StreamActivity; otherwise the call just returns false.
		if (AppPropertiesUtil.getUserID(activity) == null) {
			if (activity instanceof StreamActivity) {
				((StreamActivity) activity).showLoginFragment(loginMessage, false);
			}
			return false;
		}
		if (!Util.isOnline(activity)) {
			Util.showToast(activity, getString(R.string.subscribe_tab_no_network));
			return false;
		}
		return true;
	}

	/**
	 * Asks the server's subscription check for the signed-in user; the answer comes to
	 * setSubscriptionStatus.
	 */
	protected void checkSubscription() {
		// The request runs on its own thread with the application context and the user id read at
		// call time.
		new SubscriptionStatusThread(activity.getApplicationContext(), AppPropertiesUtil.getUserID(activity),
				new SubscriptionStatusHandler(this)).start();
	}

	protected void showProgress(boolean show) {
		// Does nothing while a subclass has not yet set progressBar.
		if (progressBar != null) {
			progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void resendVerificationStatus(boolean status, String resultMsg) {
	}

	@Override
	public void forgotPasswordStatus(boolean status, String resultMsg) {
	}

	@Override
	public void setBooks(List<StreamBean> cuesList) {
	}

	@Override
	public void setDataProgress(String progress, String bookId) {
	}

	@Override
	public void openBook(String bookId, String path) {
	}

	@Override
	public void startUnZiping(String bookId) {
	}

	@Override
	public void handleBookExtractionFailure(String bookId) {
	}
}
