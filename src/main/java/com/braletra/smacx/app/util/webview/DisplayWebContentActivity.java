/*
 * Opens a deep link in a WebView and, when the link carries a Base64-encoded poll id, fetches that
 * stream's details and swaps the page for a details fragment. onCreate takes the URL from the
 * launching intent and calls initUI, which wires the WebView, progress bar and back control and
 * starts the load. onCreate then decodes the id and calls fetchPollDetails, which runs a
 * GetStreamDetailsThread with a handler built around this activity. fetchingCuePollDetailsSuccess
 * and fetchingCuePollDetailsFailed switch between the web layout and the fragment container, and
 * both back paths leave for StreamActivity or SplashScreenActivity depending on whether the user
 * profile is complete.
 */
package com.braletra.smacx.app.util.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevel.bulbul.R;
import com.velbevel.bulbul.SplashScreenActivity;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.cues.fragments.StreamDetailsFragment;
import com.braletra.smacx.cues.privatecues.handlers.GetStreamDetailsHandler;
import com.braletra.smacx.cues.privatecues.tasks.GetStreamDetailsThread;
import com.braletra.smacx.home.StreamActivity;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class DisplayWebContentActivity extends ActionBarActivity {

	private WebView mWebView;
	private ProgressBar mProgressBar;
	private TextView tvBack;
	private RelativeLayout fragContainer;
	private LinearLayout llMain;
	// Default page, replaced by the intent's data URI in onCreate.
	private String mUrl = "http://app.example";
	private FragmentManager mFragmentManager;
	private FragmentTransaction mFragmentTransaction;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// a link can open this page first; the details fragment's analytics need the SDK
		com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.activity_display_webcontent);
		this.mContext = this;
		Intent intent = getIntent();
		Uri data = intent.getData();
		// initUI and the poll fetch run only when the activity was launched with a data URI;
		// without one, none of the view fields are looked up.
		if (data != null) {
			this.mUrl = data.toString();
			initUI();

			String[] text = mUrl.split("poll/");
			if (text.length > 0) {
				String cueID = text[text.length - 1];
				String text_cueId = null;
				try {
					// Input that is not valid Base64 throws and is caught here, leaving text_cueId
					// null, so no fetch starts.
					byte[] bsData = Base64.decode(cueID, Base64.DEFAULT);
					text_cueId = new String(bsData, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!TextUtils.isEmpty(text_cueId))
					fetchPollDetails(text_cueId);
			}
		}
	}

	public void initUI() {
		mWebView = (WebView) findViewById(R.id.webview);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		tvBack = (TextView) findViewById(R.id.tv_back);
		llMain = (LinearLayout) findViewById(R.id.ll_main);
		fragContainer = (RelativeLayout) findViewById(R.id.fragment_container);
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mProgressBar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(mContext, "No Network access ! ", Toast.LENGTH_SHORT).show();
			}

		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				mProgressBar.setProgress(progress);
				if (progress == 100)
					mProgressBar.setVisibility(View.INVISIBLE);
			}
		});

		// When called on the UI thread, as from onCreate, runOnUiThread runs the load at once
		// instead of posting it.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mWebView.loadUrl(mUrl);
			}

		});

		tvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// finish() drops this page, so coming back from the next screen does not reopen
				// it.
				if (AppPropertiesUtil.isUserProfileComplete(mContext)) {
					Intent in = new Intent(getApplicationContext(), StreamActivity.class);
					startActivity(in);
					finish();
				} else {
					Intent in = new Intent(getApplicationContext(), SplashScreenActivity.class);
					startActivity(in);
					finish();
				}

			}
		});
		changeStatusBarColor(getResources().getColor(R.color.status_bar_color));
	}

	@Override
	public void onBackPressed() {
		// Walks the WebView's own history first; only when there is no earlier page does back
		// leave this screen.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			if (AppPropertiesUtil.isUserProfileComplete(mContext)) {
				Intent in = new Intent(this, StreamActivity.class);
				startActivity(in);
				finish();
			} else {
				Intent in = new Intent(this, SplashScreenActivity.class);
				startActivity(in);
				finish();
			}
			super.onBackPressed();

		}
	}

	// Has effect only from Lollipop on; earlier versions keep the theme's bar.
	// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and FLAG_TRANSLUCENT_STATUS cleared for
	// setStatusBarColor to show.
	private void changeStatusBarColor(int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(color);
		}
	}

	// Offline, it shows a toast and starts nothing; an empty id also starts nothing. Otherwise a
	// new thread fetches details for the id and the stored user id and hands the result to the
	// handler.
	public void fetchPollDetails(String pollId) {
		// checking for internet
		if (Util.isOnline(this)) {
			if (!TextUtils.isEmpty(pollId)) {
				GetStreamDetailsHandler getStreamDetailsHandler = new GetStreamDetailsHandler(this);
				String userid = AppPropertiesUtil.getUserID(this);
				GetStreamDetailsThread getStreamDetailsThread = new GetStreamDetailsThread(this, pollId, userid,
						getStreamDetailsHandler);
				getStreamDetailsThread.start();
			}
		} else {
			Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
		}
	}

	public void fetchingCuePollDetailsSuccess(StreamBean cue) {
		llMain.setVisibility(View.GONE);
		fragContainer.setVisibility(View.VISIBLE);
		// Passing false keeps the fragment off the back stack, so back presses go to
		// onBackPressed's WebView and navigation logic instead of popping it.
		replaceFragment(new StreamDetailsFragment(cue), false);
	}

	public void fetchingCuePollDetailsFailed() {
		llMain.setVisibility(View.VISIBLE);
		fragContainer.setVisibility(View.GONE);
	}
	
	public void replaceFragment(Fragment fragment, boolean addToBackStack) {
		// The class name is used as the back stack entry name, and only when addToBackStack is
		// true.
		String backStateName = fragment.getClass().getName();
		mFragmentManager = getSupportFragmentManager();
		mFragmentTransaction = mFragmentManager.beginTransaction();
		mFragmentTransaction.replace(R.id.fragment_container, fragment);
		if (addToBackStack) {
			mFragmentTransaction.addToBackStack(backStateName);
		}
		mFragmentTransaction.commit();
	}

}
