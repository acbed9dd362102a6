/*
 * A focus listener whose onFocusChange does nothing, so attaching it changes no behaviour.
 */
package com.braletra.smacx.cues.listeners;

import android.view.View;

public class EditTextListener implements View.OnFocusChangeListener {

	/*
	 * (non-Javadoc)
	 * @see
	 * android.view.View.OnFocusChangeListener#onFocusChange(android.view.View, boolean)
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
	}
}
