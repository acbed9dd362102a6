/*
 * A PaymentFragment subclass for one paid book: the view shows the book's name, thumbnail and
 * price and offers buy or subscribe. Buying goes through the inherited sign-in check and
 * startPayment. paymentSucceeded then posts the purchase through SubscriptionAsynTask, whose reply
 * arrives in setData. Meanwhile onCreateView may start a subscription check, whose reply comes to
 * setSubscriptionStatus. Both paths end in startBookDownload, which a flag lets run only once.
 */
package com.velbevel.bulbul;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.http.SubscriptionAsynTask;
import com.braletra.smacx.logging.Logger;
import com.braletra.smacx.subscribe.fragments.PaymentFragment;
import com.braletra.smacx.subscribe.fragments.SubscribeTab;
import com.braletra.smacx.user.fragments.FragmentSubscription;

import java.math.BigDecimal;

/**
 * Shown for a paid book that the user neither bought nor has by subscription: buy this one book
 * (iPayy payment, then /purchase/add) or go to the subscribe screen. Once the book is bought, or
 * the subscription check says the user is subscribed, the book downloads.
 */
public class SingleBookSubscription extends PaymentFragment {

	private String bookId;
	private String bookName;
	private int position;
	private String thumbnailUrl;
	private StreamBean streamBean;

	private Button btnBuy;
	private boolean downloadStarted;

	/**
	 * A fragment built this way has every book field null. It shows no price, has buy disabled and
	 * never downloads, because startBookDownload returns on a null streamBean.
	 */
	public SingleBookSubscription() {
	}

	public SingleBookSubscription(String bookId, String bookName, int position, String thumbnailUrl,
			StreamBean streamBean) {
		this.bookId = bookId;
		this.bookName = bookName;
		this.position = position;
		this.thumbnailUrl = thumbnailUrl;
		this.streamBean = streamBean;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// activity is kept in a field so the later network replies can use it; setData and
		// setSubscriptionStatus stop when it is null.
		activity = getActivity();
		View view = inflater.inflate(R.layout.fragment_single_book_subscription, container, false);
		ImageView thumbnail = (ImageView) view.findViewById(R.id.single_book_thumbnail);
		TextView tvName = (TextView) view.findViewById(R.id.single_book_name);
		TextView tvPrice = (TextView) view.findViewById(R.id.single_book_price);
		TextView tvSubscribePrice = (TextView) view.findViewById(R.id.single_book_subscribe_price);
		btnBuy = (Button) view.findViewById(R.id.single_book_buy);
		Button btnSubscribe = (Button) view.findViewById(R.id.single_book_subscribe);
		progressBar = (ProgressBar) view.findViewById(R.id.single_book_progress);

		tvName.setText(bookName);
		if (!TextUtils.isEmpty(thumbnailUrl)) {
			Glide.with(this).load(thumbnailUrl).into(thumbnail);
		}
		// A missing or non-numeric amount, e.g. "Rs 49", hides the price and disables buy, so this
		// button never starts a payment without a price.
		BigDecimal price = getBookPrice();
		if (price != null) {
			tvPrice.setText(getString(R.string.single_book_price, price.toPlainString()));
		} else {
			tvPrice.setVisibility(View.GONE);
			btnBuy.setEnabled(false);
		}
		tvSubscribePrice.setText(SubscribeTab.getPriceText(activity));

		btnBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buyBook();
			}
		});
		btnSubscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The subscribe button acts only when the host is StreamActivity; anywhere else
				// the tap does nothing.
				if (activity instanceof StreamActivity) {
					((StreamActivity) activity).showSubscibeScreen(false);
				}
			}
		});

		// The check needs a stored user id and a network. Without them the screen only waits for a
		// purchase.
		if (AppPropertiesUtil.getUserID(activity) != null && Util.isOnline(activity)) {
			checkSubscription();
		}
		return view;
	}

	private BigDecimal getBookPrice() {
		if (streamBean == null || TextUtils.isEmpty(streamBean.getBookAmount())) {
			return null;
		}
		try {
			// trim lets an amount with surrounding spaces parse, and BigDecimal keeps the exact
			// decimal text: " 20.50 " becomes 20.50 and is shown as "20.50" by toPlainString.
			return new BigDecimal(streamBean.getBookAmount().trim());
		} catch (NumberFormatException e) {
			Logger.logStackTrace(e);
			return null;
		}
	}

	private void buyBook() {
		if (isSignedInAndOnline(R.string.single_book_login_msg)) {
			// The price is parsed again rather than stored. It is not null here, because buy is
			// disabled when it would be.
			startPayment(bookName, getBookPrice());
		}
	}

	@Override
	protected void paymentSucceeded(String requestId) {
		showProgress(true);
		SubscriptionAsynTask task = new SubscriptionAsynTask(activity, this,
				SubscriptionAsynTask.SERVER_CALL_TYPE.PURCHASE_BOOK);
		// The purchase request carries bookId, the literal "ipayy" and the requestId that the
		// payment step handed to paymentSucceeded.
		task.formateJsonRequest(bookId, "ipayy", requestId);
		task.execute();
	}

	/**
	 * Reply of /purchase/add (data, call type, HTTP status): on success the book counts as bought
	 * and downloads.
	 */
	@Override
	public void setData(String data, String type, int status) {
		showProgress(false);
		if (activity == null) {
			return;
		}
		// Only HTTP 200 with a body counts as bought. The local bean is marked purchased before
		// the download starts, and the download is flagged as a purchase.
		if (status == 200 && data != null) {
			if (streamBean != null) {
				streamBean.setBookPurchased("true");
			}
			Util.showToast(activity, activity.getString(R.string.single_book_bought));
			startBookDownload(true);
		} else {
			Util.showToast(activity, activity.getString(R.string.subscribe_tab_record_failed));
		}
	}

	/**
	 * Reply of the subscription check: a user who is subscribed after all gets the book.
	 */
	public void setSubscriptionStatus(String response) {
		if (activity == null) {
			return;
		}
		// The response is stored first; isSubscriptionActive is then asked with only the activity,
		// not the response, so these two calls keep this order.
		FragmentSubscription.storeSubscriptionStatus(activity, response);
		if (activity instanceof StreamActivity) {
			((StreamActivity) activity).updateSubscriptionExpiry(null);
		}
		if (FragmentSubscription.isSubscriptionActive(activity)) {
			startBookDownload(false);
		}
	}

	private void startBookDownload(boolean purchased) {
		// downloadStarted stops a second download when both the purchase reply and the
		// subscription reply arrive. The fragment must also still be attached.
		if (downloadStarted || streamBean == null || !(activity instanceof StreamActivity) || !isAdded()) {
			return;
		}
		downloadStarted = true;
		StreamActivity streamActivity = (StreamActivity) activity;
		// The top fragment is removed before the download starts. The boolean tells downloadBook
		// whether the book was bought (true) or reached through a subscription (false).
		streamActivity.removeTopFragment(false);
		streamActivity.downloadBook(position, null, streamBean, purchased,
				AppPropertiesUtil.getIsUserSubscribed(activity), null, null);
	}
}
