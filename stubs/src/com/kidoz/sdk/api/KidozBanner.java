// Stand-in for the Kidoz ads SDK's com.kidoz.sdk.api.KidozBanner (not served by any registry): a plain
// empty view. With nothing to load it reports the banner ready once it is on screen; showBanner() only
// makes the empty view visible. No third-party content.
package com.kidoz.sdk.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.kidoz.sdk.api.ui_views.kidoz_banner.KidozBannerListener;

public class KidozBanner extends FrameLayout {

	private KidozBannerListener listener;

	public KidozBanner(Context context) {
		super(context);
	}

	public KidozBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setKidozBannerListener(KidozBannerListener bannerListener) {
		listener = bannerListener;
		// Runs once the view is attached (View.post queues it until then).
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onBannerReady();
				}
			}
		});
	}

	public void showBanner() {
		setVisibility(VISIBLE);
	}
}
