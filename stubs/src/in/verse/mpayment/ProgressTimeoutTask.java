// Stand-in for the iPayy SDK's in.verse.mpayment.ProgressTimeoutTask (not served by any registry): posted
// 30 s after the progress dialog shows, it takes the dialog down.
package in.verse.mpayment;

final class ProgressTimeoutTask implements Runnable {

	private final PaymentActivity activity;

	ProgressTimeoutTask(PaymentActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		activity.dismissProgressDialog();
	}
}
