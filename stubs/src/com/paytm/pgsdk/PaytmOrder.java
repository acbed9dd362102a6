// Stand-in for the Paytm PG SDK's com.paytm.pgsdk.PaytmOrder (not served by any registry): the order
// parameters (ORDER_ID, TXN_AMOUNT, ...) of a transaction.
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

public class PaytmOrder {

	private final Map<String, String> requestParamMap;

	public PaytmOrder(Map<String, String> requestParamMap) {
		this.requestParamMap = new HashMap<String, String>(requestParamMap);
	}

	Map<String, String> getRequestParamMap() {
		return requestParamMap;
	}
}
