package in.verse.mpayment;

final class CancelPaymentTask implements Runnable
{
	private PaymentActivity activity = null;

	CancelPaymentTask(PaymentActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * Cancels backToast first, then passes null to access$4500.
	 */
	public final void run()
	{
		activity.backToast.cancel();
		PaymentActivity.access$4500(activity, null);
	}
}
