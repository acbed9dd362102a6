// Stand-in for the iPayy SDK's in.verse.mpayment.PaymentWebViewClient (not served by any registry): the
// payment page's WebViewClient. A loaded page ends the progress dialog and can now take notifyFinish
// (awaitingJsFinish; PaymentWebChromeClient clears it if the page lacks it); a load error shows the
// network error page instead. The payment itself only ends through the page's JS bridge calls.
package in.verse.mpayment;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import in.verse.mpayment.request.PaymentRequest;

final class PaymentWebViewClient extends WebViewClient {

	private final PaymentActivity activity;
	private final PaymentRequest request;
	private boolean loadFailed = false;

	PaymentWebViewClient(PaymentActivity activity, PaymentRequest request) {
		this.activity = activity;
		this.request = request;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		activity.dismissProgressDialog();
		if (!loadFailed) {
			activity.awaitingJsFinish = true;
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		loadFailed = true;
		activity.dismissProgressDialog();
		activity.showNetworkError(request);
	}
}
