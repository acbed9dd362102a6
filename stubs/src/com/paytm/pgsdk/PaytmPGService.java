// Stand-in for the Paytm PG SDK's com.paytm.pgsdk.PaytmPGService (not served by any registry). A billing
// stand-in: no payment page, no network; every transaction answers unpaid (onTransactionFailure with
// STATUS TXN_FAILURE). Only a test's own call of setTestPaid(true) makes transactions succeed.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public final class PaytmPGService {

	private static PaytmPGService productionService;
	private static volatile boolean testPaid = false;

	private PaytmOrder order;
	private PaytmMerchant merchant;

	private PaytmPGService() {
	}

	public static synchronized PaytmPGService getProductionService() {
		if (productionService == null) {
			productionService = new PaytmPGService();
		}
		return productionService;
	}

	/** For tests only: true makes later transactions succeed, false (the default) fails them. */
	public static void setTestPaid(boolean paid) {
		testPaid = paid;
	}

	/** The third argument stands for the SDK's client certificate; the app passes null. */
	public synchronized void initialize(PaytmOrder order, PaytmMerchant merchant, Object clientCertificate) {
		this.order = order;
		this.merchant = merchant;
	}

	/** Answers on the main thread, as the SDK does after its payment screen closes. */
	public synchronized void startPaymentTransaction(Context context, boolean hideHeader,
			boolean sendAllChecksumResponseParamsToPG, final PaytmPaymentTransactionCallback callback) {
		final boolean paid = testPaid;
		final Bundle response = new Bundle();
		if (order != null) {
			Map<String, String> params = order.getRequestParamMap();
			response.putString("ORDERID", params.get("ORDER_ID"));
			response.putString("TXNAMOUNT", params.get("TXN_AMOUNT"));
			response.putString("MID", params.get("MID"));
		}
		response.putString("STATUS", paid ? "TXN_SUCCESS" : "TXN_FAILURE");
		response.putString("RESPMSG", paid ? "Txn Successful." : "Payment is not available (billing stand-in).");
		order = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback == null) {
					return;
				}
				if (paid) {
					callback.onTransactionSuccess(response);
				} else {
					callback.onTransactionFailure(response.getString("RESPMSG"), response);
				}
			}
		});
	}
}
