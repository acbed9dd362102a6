/*
 * Runs the blocking flagged-comments request off the UI thread and reports the result through the
 * handler. A non-null list goes to onSuccess and a null one to onFailure. With a null context or a
 * null handler, no callback is ever made.
 */
package com.braletra.smacx.settings.tasks;

import android.content.Context;

import com.braletra.smacx.app.model.CommentBean;
import com.braletra.smacx.settings.handlers.GetFlaggedCommentsHandler;
import com.braletra.smacx.settings.tasks.helpers.GetFlaggedCommentsHelper;

import java.util.ArrayList;

public class GetFlaggedCommentsThread extends Thread {

	private GetFlaggedCommentsHandler handler = null;
	private int offset = 0;
	private Context context;

	public GetFlaggedCommentsThread(Context context,
			GetFlaggedCommentsHandler handler, int offset) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		if (this.context != null) {
			ArrayList<CommentBean> commentsList = new GetFlaggedCommentsHelper(context).execute();
			if (handler != null) {
				// The helper returns null for every kind of failure, so null is the only failure
				// signal here.
				if (commentsList != null) {
					handler.onSuccess(commentsList);
				}
				else {
					handler.onFailure();
				}				
			}
		}
		super.run();
	}
}
