package in.verse.mpayment;

final class CancelPaymentTask implements Runnable
{
	private PaymentActivity activity = null;

	CancelPaymentTask(PaymentActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * Cancels backToast first, then clears it so the next missing notifyFinish can show it again.
	 */
	public final void run()
	{
		activity.backToast.cancel();
		activity.backToast = null;
	}
}
