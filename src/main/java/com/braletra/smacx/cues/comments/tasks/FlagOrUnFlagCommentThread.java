/*
 * Runs a flag or unflag request for one comment on a background thread and reports through
 * FlagOrUnFlagCommentHandler. The request goes in the direction opposite to the comment's current
 * flagged state. Only after the helper reports success is that state toggled on the bean.
 * onSuccess therefore receives the updated bean, while onFailure receives it unchanged.
 */
package com.braletra.smacx.cues.comments.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.app.model.CommentBean;
import com.braletra.smacx.cues.comments.handlers.FlagOrUnFlagCommentHandler;
import com.braletra.smacx.cues.comments.tasks.helper.FlagOrUnFlagCommentHelper;

/**
 * The Class FlagOrUnFlagCommentThread.
 */
public class FlagOrUnFlagCommentThread extends Thread {

	/** The handler. */
	private FlagOrUnFlagCommentHandler handler;

	/** The context. */
	private Context context;

	private CommentBean commentBean;

	/**
	 * Instantiates a new flag or unflag comment thread.
	 * 
	 * @param context
	 *            the context
	 * @param handler
	 *            the handler
	 * @param commentBean
	 *            the comment bean
	 */
	public FlagOrUnFlagCommentThread(final Context context,
			final FlagOrUnFlagCommentHandler handler,
			final CommentBean commentBean) {
		this.context = context;
		this.handler = handler;
		this.commentBean = commentBean;
	}

	@Override
	public void run() {
		boolean result = false;
		// A null context or bean, or an empty id, skips the request; result stays false, so the
		// handler still gets onFailure.
		if (context != null && commentBean != null
				&& !TextUtils.isEmpty(commentBean.getId())) {
			FlagOrUnFlagCommentHelper.FLAG_TYPE flagType = FlagOrUnFlagCommentHelper.FLAG_TYPE.FLAG;
			// Example: a comment with isFlagged true sends UNFLAG and, on success, ends with
			// isFlagged false.
			if (commentBean.isFlagged()) {
				flagType = FlagOrUnFlagCommentHelper.FLAG_TYPE.UNFLAG;
			} else {
				flagType = FlagOrUnFlagCommentHelper.FLAG_TYPE.FLAG;
			}
			FlagOrUnFlagCommentHelper helper = new FlagOrUnFlagCommentHelper(
					context, commentBean.getId(), flagType);
			result = helper.execute();
		}
		if (handler != null) {
			if (result) {

				if (commentBean.isFlagged()) {
					commentBean.setFlagged(false);
				} else {
					commentBean.setFlagged(true);
				}
				handler.onSuccess(commentBean);
			} else {
				handler.onFailure(commentBean);
			}
		}
		super.run();
	}

}
