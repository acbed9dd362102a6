package com.braletra.smacx.app.util.factory;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Base class for all the elements descending from RelativeLayout
 */
public class Layer extends RelativeLayout {

	private String action;
	private int zIndex;
	/**
	 * Set true by subclasses as soon as any effect key is present.
	 */
	private boolean hasEffect;
	private String pageAction;
	private String pageId;

	public boolean hasEffect() {
		return hasEffect;
	}

	public void setHasEffect(boolean hasEffect) {
		this.hasEffect = hasEffect;
	}

	/**
	 * Only this constructor sets a z index and full-size layout params. The single-argument one
	 * leaves zIndex 0 and no params.
	 */
	public Layer(Context context, int zIndex) {
		super(context);
		this.zIndex = zIndex;
		LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		setLayoutParams(lp1);
	}



	public Layer(Context context) {
		super(context);
	}

	/**
	 * Sets the position
	 * 
	 * @param left 
	 *            Left Position
	 * @param top
	 *            Top Position
	 */
	public void setPosition(float left, float top) {
		// Position is applied as padding, not margins, so the child is offset inside a layer. Both
		// values are floored, e.g. 10.6 gives 10.
		setPadding((int) Math.floor(left), (int) Math.floor(top), 0, 0);
	}

	/**
	 * 
	 * @return zIndex
	 */
	public int getzIndex() {
		return zIndex;
	}

	/**
	 * Sets the Z index of the layer
	 * 
	 * @param zIndex
	 *            Z Index value
	 */
	public void setzIndex(int zIndex) {
		this.zIndex = zIndex;
	}

	/**
	 * 
	 * @return Touch action
	 */
	public String getAction() {
		return action;
	}

	/**
	 * 
	 * @param action
	 *            Touch action
	 */
	public void setAction(String action) {
		this.action = action;
	}


	/**
	 * 
	 * @return onload action
	 */
	public String getPageAction() {
		return pageAction;
	}

	/**
	 * 
	 * @param pageAction
	 *            Onload action
	 */
	public void setPageAction(String pageAction) {
		this.pageAction = pageAction;
	}	


	public String getpageId() {
		return pageId;
	}

	/**
	 * 
	 * @param pageId
	 * 			PageId of current page
	 */
	public void setpageId(String pageId) {
		this.pageId = pageId;
	}


}
