// Stand-in for the Kidoz ads SDK's com.kidoz.sdk.api.ui_views.flexi_view.FLEXI_POSITION (not served by
// any registry): where a FlexiView starts on screen.
package com.kidoz.sdk.api.ui_views.flexi_view;

public enum FLEXI_POSITION {
	TOP_END, BOTTOM_START
}
