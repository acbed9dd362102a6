// Stand-in for the Kidoz ads SDK's com.kidoz.sdk.api.FlexiView (not served by any registry): a plain
// empty view that keeps its settings; no ad content, nothing to drag or close.
package com.kidoz.sdk.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.kidoz.sdk.api.ui_views.flexi_view.FLEXI_POSITION;

public class FlexiView extends FrameLayout {

	private boolean autoShow;
	private boolean draggable = true;
	private boolean closable = true;
	private FLEXI_POSITION initialPosition;

	public FlexiView(Context context) {
		super(context);
	}

	public FlexiView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAutoShow(boolean autoShow) {
		this.autoShow = autoShow;
	}

	public void setFlexiViewInitialPosition(FLEXI_POSITION position) {
		initialPosition = position;
	}

	public void setDraggable(boolean draggable) {
		this.draggable = draggable;
	}

	public void setClosable(boolean closable) {
		this.closable = closable;
	}
}
