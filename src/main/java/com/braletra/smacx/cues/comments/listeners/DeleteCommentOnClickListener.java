/*
 * Routes a delete click on a comment to whichever of three hosting fragment types holds it, hiding
 * the clicked control before that fragment's deleteComment runs. The fragment, comment and row
 * view are captured at construction. Only ShowAllCommentsFragment also receives the clicked view
 * and the position. For a null fragment or any other fragment type the click does nothing and the
 * control stays visible.
 */
package com.braletra.smacx.cues.comments.listeners;

import android.support.v4.app.Fragment;
import android.view.View;

import com.braletra.smacx.app.model.CommentBean;
import com.braletra.smacx.cues.comments.ShowAllCommentsFragment;
import com.braletra.smacx.cues.fragments.CardDetailFragment;
import com.braletra.smacx.cues.fragments.StreamDetailsFragment;

/**
 * Click listener that hides the clicked view and asks the hosting fragment to delete the comment.
 *
 * @link com.braletra.smacx.cues.comments.listeners.DeleteCommentOnClickListener
 */
public class DeleteCommentOnClickListener implements View.OnClickListener {

	private Fragment fragment;

	private CommentBean commentBean;

	/**
	 * Stays 0 when the three-argument constructor is used; only the ShowAllCommentsFragment branch
	 * reads it.
	 */
	private int position;

	private View parentView;

	public DeleteCommentOnClickListener(Fragment fragment, CommentBean comment, View parentView) {
		super();
		this.fragment = fragment;
		this.commentBean = comment;
		this.parentView = parentView;
	}

	public DeleteCommentOnClickListener(Fragment fragment, CommentBean comment, View parentView, int position) {
		super();
		this.fragment = fragment;
		this.commentBean = comment;
		this.parentView = parentView;
		this.position = position;
	}

	@Override
	public void onClick(View v) {

		if (fragment != null && fragment instanceof StreamDetailsFragment) {
			v.setVisibility(View.GONE);
			((StreamDetailsFragment) fragment).deleteComment(commentBean,
					parentView);
		} else if (fragment != null && fragment instanceof CardDetailFragment) {
			v.setVisibility(View.GONE);
			((CardDetailFragment) fragment).deleteComment(commentBean, parentView);
		} else if (fragment != null && fragment instanceof ShowAllCommentsFragment) {
			v.setVisibility(View.GONE);
			((ShowAllCommentsFragment) fragment).deleteComment(commentBean,
					parentView, v, position);
		}

	}

}
