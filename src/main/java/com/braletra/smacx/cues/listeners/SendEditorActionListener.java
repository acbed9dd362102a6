/*
 * Handles the keyboard's send action for a comment field. It hides the soft keyboard, reads the
 * field's text, clears the field, and passes the text to sendComment on a StreamDetailsFragment or
 * CardDetailFragment.
 */
package com.braletra.smacx.cues.listeners;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.braletra.smacx.cues.fragments.CardDetailFragment;
import com.braletra.smacx.cues.fragments.StreamDetailsFragment;

public class SendEditorActionListener implements TextView.OnEditorActionListener {

	private Fragment fragment = null;

	private EditText commentEditText = null;

	/**
	 * SendEditorActionListener
	 * 
	 * @param fragment
	 * @param commentEditText
	 */
	public SendEditorActionListener(Fragment fragment, EditText commentEditText) {
		this.fragment = fragment;
		this.commentEditText = commentEditText;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Any other editor action returns false, leaving it to the default handling.
		if (actionId == EditorInfo.IME_ACTION_SEND) {

			if (fragment != null && fragment.getActivity() != null && commentEditText != null) {

				InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);

				String commentText = commentEditText.getText().toString();
				// The text is read before the field is cleared, so sendComment still gets it.
				// Empty text is passed on too.
				commentEditText.setText("");

				if (fragment instanceof StreamDetailsFragment) {
					((StreamDetailsFragment) fragment).sendComment(commentText);
				} else if (fragment instanceof CardDetailFragment) {
					((CardDetailFragment) fragment).sendComment(commentText);
				}

			}

			// The send action counts as handled even when the fragment is detached or the field is
			// null, in which case nothing is sent.
			handled = true;
		}
		return handled;
	}
}
