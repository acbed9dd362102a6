/*
 * Runs a payment page in a WebView and turns what the page reports into an activity result.
 * onCreate reads the request and the encoded payment string from the intent extras, builds the
 * payment URL from properties loaded once into static fields, and loads it with JSBridge exposed
 * to page script. The page reports back through JSBridge, whose success, cancel and failure
 * methods call the optional IPayyHandler extra, set result 2000, 1000 or 5000, and finish. Back
 * and up presses either ask the page to run notifyFinish or cancel directly. The progress dialog,
 * toast fields and flags are shared with PaymentWebChromeClient and the delayed tasks, which read
 * and write them directly.
 */
package in.verse.mpayment;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.verse.mpayment.util.PaymentUtils;
import in.verse.mpayment.enums.RequestType;
import in.verse.mpayment.handler.IPayyHandler;
import in.verse.mpayment.request.Item;
import in.verse.mpayment.request.PaymentRequest;
import in.verse.mpayment.response.FailedPaymentResponse;
import in.verse.mpayment.response.SuccessPaymentResponse;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Needed because onCreate turns JavaScript on for the payment page.
 */
@SuppressLint("SetJavaScriptEnabled")
final public class PaymentActivity extends Activity {
	/**
	 * Used for the WebView, toasts and system services; onCreate sets it once, preferring the
	 * context held by PaymentService over the application context.
	 */
	Context appContext;
	
	/**
	 * Static, so url.properties is read only while baseUrl is still empty, normally on the first
	 * onCreate in the process; later instances reuse the values.
	 */
	private static String baseUrl, contextPath, sdkVersion;		// Values loaded from url.properties file in assets folder
	/**
	 * Relative path placed after baseUrl and contextPath; inside onCreate a local of the same name
	 * hides it.
	 */
	protected final String PAYMENT_URL = "c/android/dopayment";
	private WebView webView = null;
	private boolean paymentCompleted = false; 	// Flag to indicate if the payment was completed.
											// Used to process onPause differently if the payment was completed.
	private boolean activityFinished = false;	// Flag to indicate that the activity is finished.
	ProgressDialog progressDialog;				// Progress dialog
	boolean destroyed = false;					// Flag to indicate if onDestroy event was called
	/**
	 * A non-null value blocks another toast of the same kind; the tasks posted when each is shown
	 * run 2000 ms and 1000 ms later.
	 */
	Toast disabledBackToast = null;
	Toast backToast = null;
	/**
	 * While true, back and up presses call the page's notifyFinish instead of leaving; the chrome
	 * client clears it when the page has no such function.
	 */
	boolean awaitingJsFinish = false;			// Flag used to determine if notifyFinish is currently expected
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (appContext == null) {
			if (PaymentService.getInstance().getContext() != null) {
				appContext = PaymentService.getInstance().getContext();
			} else {
				appContext = getApplicationContext();
			}
		}
		
		// Check for permissions
		if (!PaymentUtils.hasPermission(appContext, "android.permission.INTERNET")) {
			// With no INTERNET permission the activity ends at once with result 5000, before any
			// UI or URL work.
			returnFailure(2);
		} else {
			
			// Load the base url and context paths from the properties file
			if (PaymentUtils.isEmpty(baseUrl)) {
				Properties prop;
				AssetManager assetManager = getResources().getAssets();
				InputStream propertiesInputStream;
				try {
					propertiesInputStream = assetManager.open("url.properties");
					prop = new Properties();
					prop.load(propertiesInputStream);
					baseUrl = prop.getProperty("ipayy.baseurl");
					contextPath = prop.getProperty("ipayy.context");
					sdkVersion = prop.getProperty("sdk.version");
				} catch (IOException e) {
					baseUrl = "https://api.payment-gateway.example";
					sdkVersion = "1.1";
					contextPath = "v001";
				}
				
			}
			
			// Shown before the checks; the network-error path dismisses it itself, and onPause
			// dismisses it on every other exit.
			showProgressDialog();
			
			// Get the payment request and the encoded payment string
			PaymentRequest paymentRequest = (PaymentRequest)getIntent().getExtras().getSerializable("PAYMENT_REQUEST");
			String encPaymentString = (String)getIntent().getExtras().getSerializable("ENC_PAYMENT_STRING");
			
			if (paymentRequest != null && PaymentUtils.isNotEmpty(encPaymentString)) {
				// Check if phone is connected to the internet
				boolean networkConnected = true;
				
				// If network state access is available, then verify network connectivity,
				// else continue without checking network state
				if (PaymentUtils.hasPermission(appContext, "android.permission.ACCESS_NETWORK_STATE")) {
					ConnectivityManager conMgr = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
					if (activeNetwork == null || !activeNetwork.isConnected()) {
						networkConnected = false;
					}
				}
				
				// If the network is not connected, display a toast and show the network connectivity error page
				if (!networkConnected) {
					Toast.makeText(appContext, "No internet connection found!", Toast.LENGTH_LONG).show();
					showNetworkError(paymentRequest);
					dismissProgressDialog();
					return;
				}
				
				// Construct the payment request url
				final String paymentRequestUrl = baseUrl + "/" + contextPath + "/" + PAYMENT_URL;
				String paymentUrlVar = paymentRequestUrl;
				
				if (PaymentUtils.isNotEmpty(encPaymentString)) {
					paymentUrlVar += "?gh=" + encPaymentString + "&v=" + sdkVersion;
				}
				
				// This local hides the field of the same name, so the loadUrl below gets the full
				// URL with its query string.
				final String PAYMENT_URL = paymentUrlVar;

				// Session cookies are cleared before the WebView is built, so the page starts
				// without an earlier session; the sync manager is created first, as older platform
				// versions require before cookie access.
				CookieSyncManager.createInstance(appContext);
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeSessionCookie();
				
				webView = new WebView(appContext);
				
				// WebView sends these headers only with the first loadUrl, not with later
				// navigations the page makes.
				Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
				additionalHttpHeaders.put("Content-Type", "text/plain");	// Set the content type of the data sent in the body
				additionalHttpHeaders.put("Accept", "text/html");			// Set the accepted mime-type of the response
				
				/***********************************************************************************************/
				/***************************************javascript bridge*******************************************/
				/***********************************************************************************************/
				webView.addJavascriptInterface(new JSBridge(), "PaymentHandler");
				/***********************************************************************************************/
				/**************************************ends here**************************************************/
				/***********************************************************************************************/
				
				// Set the required properties of the webview
				webView.setWebViewClient(new PaymentWebViewClient(this,paymentRequest));
				
				WebSettings webSettings = webView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				// With no cache and no saved form data, each payment load fetches fresh pages and
				// keeps no typed input.
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
				webSettings.setLoadWithOverviewMode(true);
				webSettings.setSaveFormData(false);
				webSettings.setSupportZoom(true);
				
				webView.setWebChromeClient(new PaymentWebChromeClient(this));
				
				// Load the payment request URL
				webView.loadUrl(PAYMENT_URL, additionalHttpHeaders);
				
				// If API version >= 11, then enable the action bar window feature
				if (Build.VERSION.SDK_INT >= 11) {
					// requestFeature must run before setContentView or the platform throws, so
					// this stays above it.
					getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
				}
				
				// Display the web view content
				setContentView(webView);
				
				if (Build.VERSION.SDK_INT >= 11) {
					// The up arrow is handled in onOptionsItemSelected as android.R.id.home.
					final ActionBar ab = getActionBar();
					if (ab != null) ab.setDisplayHomeAsUpEnabled(true);
				}
				
			} else returnFailure(1);
		}
	}
	
	/**
	 * initialise the progress dialog if its null
	 * */
	private void initProgressDialog() {
		// Created lazily and only once; because it can't be cancelled, neither touch nor back
		// closes it while it is visible.
		if(progressDialog == null){
			progressDialog = new ProgressDialog(PaymentActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Please wait...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
		}
	}
	
	/**
	 * Shows the network error page with an OK button.
	 */
	final void showNetworkError(PaymentRequest paymentRequest) {
		// The page replaces the whole content view; its OK button is handled by
		// NetworkFailureListener with this activity and the request. The WebView is never created
		// on this path.
		NetworkFailureListener failureListener = new NetworkFailureListener(this , paymentRequest);
		
		LinearLayout dialogPaymentLinearLayout = new LinearLayout(appContext);
		dialogPaymentLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		dialogPaymentLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		dialogPaymentLinearLayout.setOrientation(LinearLayout.VERTICAL);
		dialogPaymentLinearLayout.setBackgroundColor(Color.parseColor("#f5f5f5"));
		
		TextView titleText = new TextView(appContext);
		titleText.setText("Network Error");
		titleText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		titleText.setGravity(Gravity.CENTER);
		titleText.setTextColor(Color.parseColor("#6d6c6c"));
		titleText.setTextSize(13);
		titleText.setPadding(10, 10, 10, 10);
		titleText.setBackgroundColor(Color.rgb(221, 221, 221));
		dialogPaymentLinearLayout.addView(titleText);
		
		TextView statusText = new TextView(appContext);
		statusText.setText("Sorry!! Request failed due to network error. Kindly check your network connection settings and retry.");
		statusText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		statusText.setGravity(Gravity.CENTER);
		statusText.setTextSize(12);
		statusText.setPadding(10, 10, 10, 10);
		statusText.setTextColor(Color.parseColor("#6d6c6c"));
		dialogPaymentLinearLayout.addView(statusText);
		
		Button networkFailureButton = new Button(appContext);
		networkFailureButton.setText("OK");
		networkFailureButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		networkFailureButton.setGravity(Gravity.CENTER);
		networkFailureButton.setTextSize(12);
		networkFailureButton.setTextColor(Color.WHITE);
		networkFailureButton.setPadding(10, 10, 10, 10);
		networkFailureButton.setBackgroundColor(Color.parseColor("#60b54b"));
		networkFailureButton.setOnClickListener(failureListener);
		dialogPaymentLinearLayout.addView(networkFailureButton);
		
		this.setContentView(dialogPaymentLinearLayout);     
	}
	
	/**
	 * shows progress dialog with caption as "Please wait"
	 * */
	final void showProgressDialog() {
		// Nothing is shown after onDestroy. Each new show posts a ProgressTimeoutTask 30000 ms
		// later; a call while the dialog is already visible posts nothing.
		if (!destroyed) {
			if (progressDialog == null) {
				initProgressDialog();
			}
			if (!progressDialog.isShowing()) {
				progressDialog.show();
				new Handler().postDelayed(new ProgressTimeoutTask(this), 30000);
			}
		}
	}
	
	private void finishActivity() {
		// Set before finishing so that onPause, which runs as the activity closes, doesn't call
		// notifyJsFinish on a page that has already reported its result.
		activityFinished = true;
		super.finish();
	}
	
	@Override
	public final void onBackPressed() {
		// The page is given the chance to finish itself first; only when that isn't expected does
		// back leave in the normal way.
		if (awaitingJsFinish) {
			notifyJsFinish();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected final Dialog onCreateDialog(final int id) {
		// Initialise the progress dialog instance and return it
		initProgressDialog();
		// The same shared progress dialog is returned whatever id is asked for.
		return progressDialog;
	}
	
	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}
	
	@Override
	protected final void onDestroy() {
		// Mark the activity as destroyed
		destroyed = true;
		
		super.onDestroy();
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		boolean itemHandled = true;
		
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up behaves like back while the page is expected to finish itself; otherwise the
				// payment is cancelled at once with result 1000.
				if (awaitingJsFinish) {
					notifyJsFinish();
				} else {
					returnCancelledPayment();
				}
				break;
			default:
				itemHandled = super.onOptionsItemSelected(item);
				break;
		}
	
		return itemHandled;
	}
	
	@Override
	protected final void onPause() {
		// Dismissed on every pause so the dialog does not outlive the window. Once the page has
		// called notifyPaymentComplete, leaving by any route other than finishActivity asks the
		// page to run notifyFinish.
		dismissProgressDialog();
		if (paymentCompleted && !activityFinished) {
			notifyJsFinish();
		}
		super.onPause();
	}
	
	@Override
	public final void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	 * Dismiss the progress dialog
	 */
	final void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	private void notifyJsFinish() {
		// If the page has no notifyFinish, the resulting console ReferenceError is handled by
		// PaymentWebChromeClient.
		webView.loadUrl("javascript:notifyFinish()");
	}
	
	/**
	 * WebView calls these methods from page script on its own background thread, not the UI
	 * thread. Each ending method passes the outcome to the IPayyHandler extra if there is one,
	 * sets the result and finishes.
	 */
	public class JSBridge {
		@JavascriptInterface
		public void failure() {
			// With no details, type 4 falls to the default case and is reported as an unknown
			// failure.
			returnFailure(4);
		}
		
		@JavascriptInterface
		public void failure(String result) {
			// The parsed values go to the response in the order r, the request's item, cc, tf, ec,
			// em.
			Map<String,String> resultMap = PaymentUtils.parseResponse(result);
			FailedPaymentResponse failureResponse;
			PaymentRequest request = null;
			Intent responseIntent = new Intent();
			try {
				request = (PaymentRequest)getIntent().getExtras().get("PAYMENT_REQUEST");
				new StringBuilder("Payment Request:").append(request);
				
				String responseCode, errorCode, errorMessage;
				Item paymentItem;
				responseCode = (String)resultMap.get("r");
				paymentItem = request.getItem();
				errorCode = (String)resultMap.get("cc");
				errorMessage = (String)resultMap.get("tf");
				String ec = (String)resultMap.get("ec");
				String em = (String)resultMap.get("em");
				
				failureResponse = new FailedPaymentResponse(responseCode, paymentItem, errorCode, errorMessage, ec, em);
				
				// Get the instance of IPayyHandler from the intent
				IPayyHandler payyHandler = null;
				if (getIntent().hasExtra("IPAYY_HANDLER")) {
					payyHandler = (IPayyHandler)getIntent().getExtras().getSerializable("IPAYY_HANDLER");
				}
				
				// If the payment handler exists run onFailure with the user response
				if (payyHandler != null) {
					payyHandler.onIPayyFailure(failureResponse, RequestType.NEW_PAYMENT);
				}
				
				responseIntent.putExtra("FailedPaymentResponse", failureResponse);
			} catch (Exception e1) {}
			
			// Any exception, such as a missing request extra, skips the handler call and the
			// extra, but result 5000 and finishing still happen.
			setResult(5000, responseIntent);
			finishActivity();
		}
		
		@JavascriptInterface
		public void cancel(String result) {
			Intent responseIntent = new Intent();
			try {
				// Get the instance of IPayyHandler from the intent
				IPayyHandler payyHandler = null;
				if (getIntent().hasExtra("IPAYY_HANDLER")) {
					payyHandler = (IPayyHandler)getIntent().getExtras().getSerializable("IPAYY_HANDLER");
				}
				
				// The result string is never read; only the request's item is returned, under the
				// PaymentItem extra.
				PaymentRequest paymentRequest = (PaymentRequest)getIntent().getExtras().getSerializable("PAYMENT_REQUEST");
				Item paymentItem = paymentRequest.getItem();
				
				// If the payment handler exists run onCancel with the payment item
				if (payyHandler != null) {
					payyHandler.onIPayyCancel(paymentItem, RequestType.NEW_PAYMENT);
				}
				responseIntent.putExtra("PaymentItem", paymentItem);
			} catch (Exception ex) {}
			
			setResult(1000, responseIntent);
			finishActivity();
		}
		
		@JavascriptInterface
		public void success(String result) {
			Map<String,String> resultMap = PaymentUtils.parseResponse(result);
			SuccessPaymentResponse successPaymentResponse = null;
			PaymentRequest request = null;
			Intent responseIntent = new Intent();
			try {
				request = (PaymentRequest)getIntent().getExtras().get("PAYMENT_REQUEST");
				new StringBuilder("Payment Request:").append(request);
				
				String responseCode;
				Item paymentItem;
				String merchantOrderNumber;
				Long transactionNumber;
				Date time;
				BigDecimal amountPaid;
				String currencyCode;
				responseCode = (String)resultMap.get("r");
				paymentItem = request.getItem();
				merchantOrderNumber = (String)resultMap.get("cc");
				String tnStr = (String)resultMap.get("tx");
				// tx is optional: an empty or absent value gives a null transaction number, while
				// a non-numeric value throws into the catch.
				transactionNumber = tnStr != null && tnStr.length() > 0 ? Long.valueOf(tnStr) : null;
				// td is taken as milliseconds since the epoch, so 0 gives the epoch start. An
				// absent or non-numeric td or ac throws, leaving result 2000 without the
				// SuccessPaymentResponse extra.
				long timestamp = Long.parseLong((String)resultMap.get("td"));
				time = new Date(timestamp);
				currencyCode = (String)resultMap.get("c");
				String amount = (String)resultMap.get("ac");
				amountPaid = new BigDecimal(amount);
				
				successPaymentResponse = new SuccessPaymentResponse(responseCode, paymentItem, merchantOrderNumber,
						transactionNumber, time, amountPaid, currencyCode);
				new StringBuilder("Success Payment Response:").append(successPaymentResponse.toString());
				
				// Get the instance of IPayyHandler from the intent
				IPayyHandler payyHandler = null;
				if (getIntent().hasExtra("IPAYY_HANDLER")) {
					payyHandler = (IPayyHandler)getIntent().getExtras().getSerializable("IPAYY_HANDLER");
				}
				
				// If the payment handler exists run the onSuccess with the user response
				if (payyHandler != null) {
					payyHandler.onIPayySuccess(successPaymentResponse, RequestType.NEW_PAYMENT);
				}
				
				responseIntent.putExtra("SuccessPaymentResponse", successPaymentResponse);
			} catch (Exception e1) {}
			
			setResult(2000,responseIntent);
			finishActivity();
		}
		
		@JavascriptInterface
		public void displayBackDisabledToast() {
			// No use, if activity is already destroyed or the toast is currently displaying
			if (!destroyed && disabledBackToast == null) {
				disabledBackToast = Toast.makeText(appContext, "Back button is currently disabled. Use Cancel button instead.", Toast.LENGTH_SHORT);
				disabledBackToast.show();
				new Handler().postDelayed(new DisabledToastResetTask(PaymentActivity.this), 2000);
			}
		}
		
		@JavascriptInterface
		public void notifyPaymentComplete() {
			// onPause reads this to ask the page to finish if the user leaves after completion.
			paymentCompleted = true;
		}
	}
	
	/**
	 * 
	 * @param failureType failure type
	 */
	public final void returnFailure(int failureType) {
		// Builds a failure without any server response: the request id becomes the response code
		// and the item comes from the request, both null when the extra is missing. For example,
		// returnFailure(2) ends with result 5000, code UXE0001 and the INTERNET message.
		FailedPaymentResponse failureResponse;
		PaymentRequest request = null;
		request = (PaymentRequest)getIntent().getExtras().get("PAYMENT_REQUEST");
		String responseCode = null, errorCode = null, errorMessage = null;
		Item paymentItem = null;
		if (request != null) {
			responseCode = (String)request.getRequestId();
			paymentItem = request.getItem();
		}
		
		switch (failureType) {
			case 1:
				errorCode = "UXE0001";
				errorMessage = "The request object is null. Cannot proceed with payment";
				break;
			case 2:
				errorCode = "UXE0001";
				errorMessage = "Permission INTERNET has not been granted";
				break;
			case 3:
				errorCode = "UXE0001";
				errorMessage = "Permission RECEIVE_SMS has not been granted";
				break;
			default:
				errorCode = "UXE0001";
				errorMessage = "The payment failed due to an unknown reason";
				break;
		}
		
		
		// Null goes where JSBridge.failure puts cc and tf, and errorCode and errorMessage take the
		// last two places.
		failureResponse = new FailedPaymentResponse(responseCode, paymentItem, null, null,
				errorCode, errorMessage);
		
		Intent responseIntent = new Intent();
		responseIntent.putExtra("FailedPaymentResponse", failureResponse);
		
		setResult(5000, responseIntent);
		finishActivity();
	}
	
	/**
	 * Cancels without the page or IPayyHandler; the PaymentItem extra is null when the request
	 * extra is missing.
	 */
	public final void returnCancelledPayment() {
		PaymentRequest paymentRequest = null;
		Item paymentItem = null;
		
		paymentRequest = (PaymentRequest)getIntent().getExtras().get("PAYMENT_REQUEST");
		if (paymentRequest != null) {
			paymentItem = paymentRequest.getItem();
		}
		
		Intent responseIntent = new Intent();
		responseIntent.putExtra("PaymentItem", paymentItem);
		
		setResult(1000, responseIntent);
		finishActivity();
	}
}
