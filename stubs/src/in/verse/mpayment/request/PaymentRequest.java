// Stand-in for the iPayy SDK's in.verse.mpayment.request.PaymentRequest (not served by any registry): a
// payment request (extra "PAYMENT_REQUEST" of PaymentActivity): its id and the item.
package in.verse.mpayment.request;

import java.io.Serializable;

public class PaymentRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String requestId;
	private final Item item;

	public PaymentRequest(String requestId, Item item) {
		this.requestId = requestId;
		this.item = item;
	}

	public String getRequestId() {
		return requestId;
	}

	public Item getItem() {
		return item;
	}

	@Override
	public String toString() {
		return "PaymentRequest[requestId=" + requestId + ", item=" + item + "]";
	}
}
