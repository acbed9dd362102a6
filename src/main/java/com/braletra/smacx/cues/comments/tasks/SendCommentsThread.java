package com.braletra.smacx.cues.comments.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.app.model.CommentBean;
import com.braletra.smacx.app.util.StreamType;
import com.braletra.smacx.cues.comments.handlers.SendCommentsHandler;
import com.braletra.smacx.cues.comments.tasks.helper.SendCommentsHelper;

/**
 * The Class SendCommentsThread.
 */
public class SendCommentsThread extends Thread {

	/** The cue id. */
	private String cueID;

	/** The comment bean. */
	private CommentBean commentBean;

	/** The handler. */
	private SendCommentsHandler handler;

	/** The context. */
	private Context context;

	/** The stream type. */
	private StreamType streamType;

	/**
	 * Instantiates a new send comments thread.
	 * 
	 * @param context
	 *            the context
	 * @param handler
	 *            the handler
	 * @param cueID
	 *            the cue id
	 * @param commentBean
	 *            the comment bean
	 * @param streamType
	 *            the stream type
	 */
	public SendCommentsThread(final Context context,
			final SendCommentsHandler handler, final String cueID,
			final CommentBean commentBean, final StreamType streamType) {
		this.context = context;
		this.handler = handler;
		this.cueID = cueID;
		this.commentBean = commentBean;
		this.streamType = streamType;
	}

	@Override
	public void run() {

		// When the bean, context or cue id is missing, no callback is made. streamType is not
		// checked and goes to the helper as given.
		if (commentBean != null && context != null
				&& !TextUtils.isEmpty(cueID)) {
			SendCommentsHelper helper = new SendCommentsHelper(context, cueID,
					commentBean.getCommentText(),
					commentBean.getCommentType(), streamType);
			// A non-empty returned id is the only success signal. The bean receives that id before
			// onSuccess.
			String commentId = helper.execute();
			if (handler != null) {
				if (!TextUtils.isEmpty(commentId)) {
					commentBean.setId(commentId);
					handler.onSuccess(commentBean);
				} else {
					handler.onFailure(commentBean);
				}
			}
		}

		// This thread was created without a Runnable target, so Thread.run() does nothing here.
		super.run();
	}
}
