// Stand-in for the iPayy SDK's in.verse.mpayment.response.SuccessPaymentResponse (not served by any
// registry): the result of a completed payment (extra "SuccessPaymentResponse", result code 2000).
package in.verse.mpayment.response;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import in.verse.mpayment.request.Item;

public class SuccessPaymentResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String responseCode;
	private final Item item;
	private final String merchantOrderNumber;
	private final Long transactionNumber;
	private final Date time;
	private final BigDecimal amountPaid;
	private final String currencyCode;

	public SuccessPaymentResponse(String responseCode, Item item, String merchantOrderNumber, Long transactionNumber,
			Date time, BigDecimal amountPaid, String currencyCode) {
		this.responseCode = responseCode;
		this.item = item;
		this.merchantOrderNumber = merchantOrderNumber;
		this.transactionNumber = transactionNumber;
		this.time = time;
		this.amountPaid = amountPaid;
		this.currencyCode = currencyCode;
	}

	@Override
	public String toString() {
		return "SuccessPaymentResponse[responseCode=" + responseCode + ", item=" + item + ", merchantOrderNumber="
				+ merchantOrderNumber + ", transactionNumber=" + transactionNumber + ", time=" + time
				+ ", amountPaid=" + amountPaid + ", currencyCode=" + currencyCode + "]";
	}
}
