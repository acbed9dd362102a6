// Stand-in for the iPayy SDK's in.verse.mpayment.PaymentService (not served by any registry): the SDK's
// single instance. No context is ever handed to it here, so getContext() is null and PaymentActivity
// uses its own application context.
package in.verse.mpayment;

import android.content.Context;

public final class PaymentService {

	private static final PaymentService INSTANCE = new PaymentService();

	private Context context;

	private PaymentService() {
	}

	public static PaymentService getInstance() {
		return INSTANCE;
	}

	public Context getContext() {
		return context;
	}
}
