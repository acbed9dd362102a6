// Stand-in for the Kidoz ads SDK's com.kidoz.sdk.api.ui_views.kidoz_banner.KidozBannerListener (not served
// by any registry): banner events, each with an empty default.
package com.kidoz.sdk.api.ui_views.kidoz_banner;

public abstract class KidozBannerListener {

	public void onBannerReady() {
	}
}
