// Stand-in for the iPayy SDK's in.verse.mpayment.DisabledToastResetTask (not served by any registry):
// posted 2 s after the "Back button is currently disabled" toast, it cancels the toast and clears it so
// the next displayBackDisabledToast() can show it again.
package in.verse.mpayment;

final class DisabledToastResetTask implements Runnable {

	private final PaymentActivity activity;

	DisabledToastResetTask(PaymentActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		if (activity.disabledBackToast != null) {
			activity.disabledBackToast.cancel();
		}
		activity.disabledBackToast = null;
	}
}
