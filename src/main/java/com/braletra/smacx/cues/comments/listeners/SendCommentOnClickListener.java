package com.braletra.smacx.cues.comments.listeners;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.braletra.smacx.cues.fragments.CardDetailFragment;
import com.braletra.smacx.cues.fragments.StreamDetailsFragment;

/**
 * Click listener that hides the keyboard, clears the input and sends the typed comment.
 *
 * @link com.braletra.smacx.cues.comments.listeners.SendCommentOnClickListener
 */
public class SendCommentOnClickListener implements View.OnClickListener {

	private Fragment fragment;

	private EditText commentEditText;

	public SendCommentOnClickListener(Fragment fragment,
			EditText commentEditText) {
		super();
		this.fragment = fragment;
		this.commentEditText = commentEditText;
	}

	@Override
	public void onClick(View v) {
		// Hide the key board here..

		if (fragment != null && fragment.getActivity() != null && commentEditText != null) {
			InputMethodManager imm = (InputMethodManager) fragment.getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);

			// The text is read before the field is cleared. Swapping these lines would always send
			// an empty string.
			String commentText = commentEditText.getText().toString();

			commentEditText.setText("");

			// The field is already cleared at this point, so for a fragment other than the two
			// detail pages the typed text is dropped. Empty text is passed on unchecked.
			if (fragment instanceof StreamDetailsFragment) {

				((StreamDetailsFragment) fragment).sendComment(commentText);

			} else if (fragment instanceof CardDetailFragment) {
				((CardDetailFragment) fragment).sendComment(commentText);
			}
		}
	}

}
