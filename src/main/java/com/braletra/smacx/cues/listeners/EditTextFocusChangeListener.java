/*
 * Clears an EditText's hint while it has focus and restores the given hint when focus leaves. Any
 * other view type is ignored.
 */
package com.braletra.smacx.cues.listeners;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

public class EditTextFocusChangeListener implements View.OnFocusChangeListener {

	private String hintText = null;

	/**
	 * EditTextFocusChangeListener
	 * 
	 * @param hintText
	 */
	public EditTextFocusChangeListener(String hintText) {
		this.hintText = hintText;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		if (v instanceof EditText) {

			if (hasFocus) {
				((EditText) v).setHint("");
			} else {
				// With a null or empty hintText, the hint cleared on focus stays empty after focus
				// is lost.
				if (!TextUtils.isEmpty(hintText)) {
					((EditText) v).setHint(hintText);
				}
			}
		}
	}
}
