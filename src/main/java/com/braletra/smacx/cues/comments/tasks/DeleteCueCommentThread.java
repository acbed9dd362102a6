package com.braletra.smacx.cues.comments.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.app.model.CommentBean;
import com.braletra.smacx.cues.comments.handlers.DeleteCueCommentHandler;
import com.braletra.smacx.cues.comments.tasks.helper.DeleteCueCommentHelper;

/**
 * The Class DeleteCueCommentThread.
 *
 * @link com.braletra.smacx.cues.comments.tasks.DeleteCueCommentThread
 */
public class DeleteCueCommentThread extends Thread {

	/** The comment bean. */
	private CommentBean commentBean;

	/** The handler. */
	private DeleteCueCommentHandler handler;

	/** The context. */
	private Context context;

	/**
	 * Instantiates a new delete comment thread.
	 *
	 * @param context the context
	 * @param handler the handler
	 * @param commentBean the comment bean
	 */
	public DeleteCueCommentThread(final Context context,
			final DeleteCueCommentHandler handler,
			final CommentBean commentBean) {
		this.context = context;
		this.handler = handler;
		this.commentBean = commentBean;
	}

	@Override
	public void run() {
		// Stays false for a null comment or empty id, so failure is reported without any request
		// being made.
		boolean isDeleted = false;
		if (commentBean != null
				&& !TextUtils.isEmpty(commentBean.getId())) {
			DeleteCueCommentHelper helper = new DeleteCueCommentHelper(context,
					commentBean.getId());
			isDeleted = helper.execute();
		}
		// Callbacks are invoked directly from run(), so they execute on whatever thread runs this.
		if(handler != null){
			if(isDeleted){
				handler.onSuccess(commentBean);
			}else{
				handler.onFailure(commentBean);
			}
		}
		// This thread was created without a Runnable target, so Thread.run() does nothing here.
		super.run();
	}

}
