// Stand-in for the Kidoz ads SDK's com.kidoz.sdk.api.PanelView (not served by any registry): a plain
// empty view; the (empty) panel is never expanded.
package com.kidoz.sdk.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PanelView extends FrameLayout {

	private boolean expanded;

	public PanelView(Context context) {
		super(context);
	}

	public PanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean getIsPanelViewExpanded() {
		return expanded;
	}

	public void collapsePanelView() {
		expanded = false;
	}
}
