/*
 * Watches the WebView console and load progress for PaymentActivity, writing straight into its
 * package-level fields.
 */
package in.verse.mpayment;

import android.os.Handler;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

final class PaymentWebChromeClient extends WebChromeClient {
	
	private PaymentActivity activity;
	
	PaymentWebChromeClient(PaymentActivity paymentActivity) {
		activity = paymentActivity;
	}
	
	@Override
	public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		
		String msg = consoleMessage.message();
		
		// Check if the page failed to find notifyFinish
		if (msg != null && msg.contains("notifyFinish") && msg.contains("ReferenceError")) {
			activity.awaitingJsFinish = false;
			
			// Display toast and start reset task, if toast is not already being displayed
			if (!activity.destroyed && activity.backToast == null) {
				activity.backToast = Toast.makeText(activity.appContext, "Please press back again to exit.", Toast.LENGTH_SHORT);
				activity.backToast.show();
				new Handler().postDelayed(new CancelPaymentTask(activity), 1000);
			}
		}
		
		return super.onConsoleMessage(consoleMessage);
	}
	
	@Override
    public final void onProgressChanged(WebView view, final int newProgress) {
		// Only a visible dialog gets the 0 to 100 page progress.
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
				activity.progressDialog.setProgress(newProgress);
		}
     }
}
