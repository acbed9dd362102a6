// Stand-in for the iPayy SDK's in.verse.mpayment.response.FailedPaymentResponse (not served by any
// registry): the result of a failed payment (extra "FailedPaymentResponse", result code 5000).
package in.verse.mpayment.response;

import java.io.Serializable;

import in.verse.mpayment.request.Item;

public class FailedPaymentResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String responseCode;
	private final Item item;
	private final String merchantOrderNumber;
	private final String failureText;
	private final String errorCode;
	private final String errorMessage;

	public FailedPaymentResponse(String responseCode, Item item, String merchantOrderNumber, String failureText,
			String errorCode, String errorMessage) {
		this.responseCode = responseCode;
		this.item = item;
		this.merchantOrderNumber = merchantOrderNumber;
		this.failureText = failureText;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
}
