// Stand-in for the iPayy SDK's in.verse.mpayment.handler.IPayyHandler (not served by any registry): the
// optional result callback a caller puts into PaymentActivity's intent as extra "IPAYY_HANDLER".
package in.verse.mpayment.handler;

import java.io.Serializable;

import in.verse.mpayment.enums.RequestType;
import in.verse.mpayment.request.Item;
import in.verse.mpayment.response.FailedPaymentResponse;
import in.verse.mpayment.response.SuccessPaymentResponse;

public interface IPayyHandler extends Serializable {

	void onIPayySuccess(SuccessPaymentResponse response, RequestType requestType);

	void onIPayyFailure(FailedPaymentResponse response, RequestType requestType);

	void onIPayyCancel(Item item, RequestType requestType);
}
