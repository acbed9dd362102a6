/*
 * Installs its own WebViewClient at construction and forwards each onPageFinished to the single
 * registered listener, if one is set.
 */
package com.braletra.smacx.app.util.customcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView that tells a listener when its page has finished loading.
 */
public class CustomWebView extends WebView {

    public interface LoadCompleteListener {
        void loadComplete();
    }

    private LoadCompleteListener loadCompleteListener;

    public CustomWebView(Context context) {
        super(context);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // A later setWebViewClient call replaces this client, after which the listener is no
        // longer called.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (loadCompleteListener != null) {
                    loadCompleteListener.loadComplete();
                }
            }
        });
    }

    /**
     * Holds one listener; a new one replaces the old, and null stops the callbacks.
     */
    public void setLoadCompleteListener(LoadCompleteListener listener) {
        this.loadCompleteListener = listener;
    }
}
