/*
 * Moves through a text poll's option fields from the soft keyboard: Next either focuses the
 * following option or asks the fragment to add one, and Done asks the fragment to create the poll.
 */
package com.braletra.smacx.cues.pollcreation.listeners;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.braletra.smacx.cues.pollcreation.fragments.AddTextOptionsFragment;

import java.util.ArrayList;

public class EditNextPollOptionsListener implements TextView.OnEditorActionListener {

	private Fragment fragment;
	private int position;
	private ArrayList<View> optionsViewsList;

	public EditNextPollOptionsListener(Fragment fragment, int position, ArrayList<View> optionsViewsList) {
		super();
		this.fragment = fragment;
		this.position = position;
		this.optionsViewsList = optionsViewsList;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		if (actionId == EditorInfo.IME_ACTION_NEXT) {

			if (fragment != null && fragment instanceof AddTextOptionsFragment) {

				// The list holds one view per option, so a size of position + 2 means exactly one
				// option follows, e.g. position 1 with 3 views focuses index 2; any other size
				// adds one option.
				if (optionsViewsList != null && optionsViewsList.size() == (position + 2)) {

					if (optionsViewsList != null && optionsViewsList.get(position + 1) != null) {

						EditText editText = ((AddTextOptionsFragment) fragment).getEditTextFromOptionView(optionsViewsList.get(position + 1));
						if (editText != null) {
							editText.requestFocus();
						}

					}
					
				} else {
					((AddTextOptionsFragment) fragment).addPollOptions(1);
				}
				
			}
			
			return true;

		} else if (actionId == EditorInfo.IME_ACTION_DONE) {

			if (fragment != null && fragment instanceof AddTextOptionsFragment) {
				((AddTextOptionsFragment) fragment).createTextPoll();
			}

			return true;
		}

		// Only Next and Done are consumed; other editor actions keep their default handling.
		return false;
	}
}
