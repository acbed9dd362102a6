package com.braletra.smacx.cues.comments.listeners;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevel.bulbul.R;
import com.braletra.smacx.cues.comments.CommentViewsHelper;
import com.braletra.smacx.cues.fragments.CardDetailFragment;
import com.braletra.smacx.cues.fragments.StreamDetailsFragment;

/**
 * Click listener that shows the progress bar of a failed comment and asks the hosting fragment to send it again.
 *
 * @link com.braletra.smacx.cues.comments.listeners.RetryCommentOnClickListener
 */
public class RetryCommentOnClickListener implements View.OnClickListener {

	private View parentView;
	
	private Fragment fragment;

	public RetryCommentOnClickListener(Fragment fragment,View parentView) {
		super();
		this.parentView = parentView;
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		
		// Only a RelativeLayout parent is handled, because the comment text and progress bar are
		// looked up inside it.
		if(v != null && parentView != null && parentView instanceof RelativeLayout){
		
			v.setVisibility(View.GONE);
			TextView commentTextView = CommentViewsHelper
					.getCommentTextView(
							parentView,
							fragment.getActivity().getResources()
									.getString(R.string.user_comment_tag));
			
			ProgressBar commentSentProgressBar = CommentViewsHelper
					.getCommentProgressBar(parentView);
			// The progress bar is made visible before the text check below, whether or not a retry
			// is requested.
			if(commentSentProgressBar != null && commentSentProgressBar.getVisibility() != View.VISIBLE){
			commentSentProgressBar.setVisibility(View.VISIBLE);
			}
			// A retry is requested only for non-blank text in a StreamDetailsFragment or
			// CardDetailFragment. The untrimmed text is what gets sent.
			if(commentTextView != null && !TextUtils.isEmpty(commentTextView.getText().toString().trim()) && fragment != null && fragment instanceof StreamDetailsFragment){
				((StreamDetailsFragment) fragment).retryComment(parentView,commentTextView.getText().toString());
			} else if(commentTextView != null && !TextUtils.isEmpty(commentTextView.getText().toString().trim()) && fragment instanceof CardDetailFragment){
				((CardDetailFragment) fragment).retryComment(parentView,commentTextView.getText().toString());
			}
		}	
		

	}
}
