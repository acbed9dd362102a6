/*
 * Opens the YouTube watch page for a video id in a WebView with JavaScript enabled, and finishes
 * at once when no id can be found. The activity's pause, resume and destroy calls are passed on to
 * the WebView, and back first walks the WebView's own history.
 */
package com.velbevel.bulbul;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.logging.Logger;

import java.util.ArrayList;

/**
 * Plays a YouTube video in a WebView (no YouTube SDK). Started with either "youtube_url" (the
 * video id, StreamDetailsFragment) or "position" + "assets" (VideosAdapter: the id is the part of
 * assets[position].getYoutubeUrl() after the first '=').
 */
public class YoutubePlayer extends Activity {

	private static final String YOUTUBE_WATCH_URL = "https://www.youtube.com/watch?v=";

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youtube_player);
		webView = (WebView) findViewById(R.id.youtube_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Setting a WebViewClient keeps page navigation inside this WebView instead of handing
		// links to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient());

		String videoId = getVideoId();
		if (TextUtils.isEmpty(videoId)) {
			Logger.info("YoutubePlayer: no video to play");
			finish();
			return;
		}
		webView.loadUrl(YOUTUBE_WATCH_URL + videoId);
	}

	private String getVideoId() {
		String videoId = getIntent().getStringExtra("youtube_url");
		// The assets list is only read when no id came directly, so the "youtube_url" extra wins
		// when both are present.
		if (TextUtils.isEmpty(videoId) && getIntent().hasExtra("assets")) {
			try {
				ArrayList<StreamBean> assets = (ArrayList<StreamBean>) getIntent().getSerializableExtra("assets");
				// A missing position defaults to 0, the first asset.
				int position = getIntent().getIntExtra("position", 0);
				if (assets != null && position >= 0 && position < assets.size()) {
					String url = assets.get(position).getYoutubeUrl();
					if (url != null && url.contains("=")) {
						// With limit -1 the split keeps empty parts. "watch?v=abc" gives "abc",
						// while a URL ending in "=" gives "", which onCreate treats as no video.
						videoId = url.split("=", -1)[1];
					}
				}
			} catch (Exception e) {
				// A failed cast or read of the extras is logged and leaves videoId as it was, so
				// onCreate finishes when that is empty.
				Logger.logStackTrace(e);
			}
		}
		return videoId;
	}

	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (webView != null) {
			webView.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (webView != null) {
			webView.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}
}
