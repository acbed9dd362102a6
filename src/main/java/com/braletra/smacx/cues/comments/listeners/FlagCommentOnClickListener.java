/*
 * Routes a flag or unflag click on a comment to the hosting fragment's flagComment, hiding the
 * clicked control first and passing it along in every branch. The two constructors fill different
 * fields. The stream, card and all-comments branches read the row view. The
 * FlaggedCommentsFragment branch reads the progress bar and position instead. Fields the chosen
 * constructor skips stay null or 0, and a null or unrecognized fragment leaves the click without
 * effect.
 */
package com.braletra.smacx.cues.comments.listeners;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;

import com.braletra.smacx.app.model.CommentBean;
import com.braletra.smacx.cues.comments.ShowAllCommentsFragment;
import com.braletra.smacx.cues.fragments.CardDetailFragment;
import com.braletra.smacx.cues.fragments.StreamDetailsFragment;
import com.braletra.smacx.settings.fragments.FlaggedCommentsFragment;

/**
 * Click listener that hides the clicked view and asks the hosting fragment to flag or unflag the comment.
 *
 * @link com.braletra.smacx.cues.comments.listeners.FlagCommentOnClickListener
 */
public class FlagCommentOnClickListener implements View.OnClickListener {

	private Fragment fragment;

	private CommentBean commentBean;

	/**
	 * Null when the progress-bar constructor is used, so only the first three branches can use it.
	 */
	private View commentView;

	/**
	 * Null when the row-view constructor is used; only the FlaggedCommentsFragment branch reads
	 * this and position.
	 */
	private ProgressBar progressBar;

	private int position;

	public FlagCommentOnClickListener(Fragment fragment, CommentBean comment,
			View parentView) {
		super();
		this.fragment = fragment;
		this.commentBean = comment;
		this.commentView = parentView;
	}

	public FlagCommentOnClickListener(Fragment fragment, CommentBean comment,
			ProgressBar progressBar, int position) {
		super();
		this.fragment = fragment;
		this.commentBean = comment;
		this.progressBar = progressBar;
		this.position = position;
	}

	@Override
	public void onClick(View v) {

		if (fragment != null && fragment instanceof StreamDetailsFragment) {
			v.setVisibility(View.GONE);
			((StreamDetailsFragment) fragment).flagComment(commentBean,
					commentView, v);
		} else if (fragment != null && fragment instanceof CardDetailFragment) {
			v.setVisibility(View.GONE);
			((CardDetailFragment) fragment).flagComment(commentBean, commentView, v);
		} else if (fragment != null
				&& fragment instanceof ShowAllCommentsFragment) {
			v.setVisibility(View.GONE);
			((ShowAllCommentsFragment) fragment).flagComment(commentBean,
					commentView, v);
		} else if (fragment != null
				&& fragment instanceof FlaggedCommentsFragment) {
			v.setVisibility(View.GONE);
			((FlaggedCommentsFragment) fragment).flagComment(commentBean,
					progressBar, v, position);
		}
	}

}
