/*
 * Handles a tap on a network-failure view: builds a failed-payment response for the pending
 * request, passes it to any handler stored in the activity's launching intent, then returns it as
 * the activity result with code 5000 and closes the activity.
 */
package in.verse.mpayment;

import android.content.Intent;
import android.view.View;

import in.verse.mpayment.enums.RequestType;
import in.verse.mpayment.handler.IPayyHandler;
import in.verse.mpayment.request.PaymentRequest;
import in.verse.mpayment.response.FailedPaymentResponse;

final class NetworkFailureListener implements View.OnClickListener
{
	private PaymentActivity activity;
	private PaymentRequest request;

	NetworkFailureListener(PaymentActivity activity, PaymentRequest request)
	{
		this.activity = activity;
		this.request = request;
	}

	public final void onClick(View v)
	{
		FailedPaymentResponse failedResponse = new FailedPaymentResponse(request.getRequestId(), request.getItem(), "", "NE", "NE000001", "Network Failure. Please check your internet connection.");
		Intent resultIntent = new Intent();
		// When the launching intent has no handler extra, the result intent is the only place the
		// failure is reported.
		IPayyHandler mPaymentEventHandler = (IPayyHandler) activity.getIntent().getSerializableExtra("IPAYY_HANDLER");
		if(mPaymentEventHandler != null)
		{
			mPaymentEventHandler.onIPayyFailure(failedResponse, RequestType.NEW_PAYMENT);
		}
		resultIntent.putExtra("FailedPaymentResponse", failedResponse);
		activity.setResult(5000, resultIntent);
		activity.finish();
	}
}
