package com.braletra.smacx.cues.pollcreation.listeners;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.braletra.smacx.cues.pollcreation.fragments.AddPollsFragment;

/**
 * Watches an option field of the add-polls screen and tells the fragment whether the edited field
 * now holds text. The Next button validates all fields again (areAllFieldsFilled).
 */
public class OptionsTextWatcher implements TextWatcher {

	private AddPollsFragment fragment;

	public OptionsTextWatcher(AddPollsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (fragment != null) {
			// Whitespace-only text counts as empty, as in the fragment's own check.
			fragment.setAreAllFieldsFilled(s != null && !TextUtils.isEmpty(s.toString().trim()));
		}
	}
}
