/*
 * Fetches one comment off the main thread. run asks GetCommentHelper for the comment with the
 * stored ID, then reports to the GetCommentHandler: onSuccess with the bean, or onFailure when
 * nothing came back.
 */
package com.braletra.smacx.notification.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.app.model.CommentBean;
import com.braletra.smacx.notification.handlers.GetCommentHandler;
import com.braletra.smacx.notification.tasks.helpers.GetCommentHelper;

public class GetCommentThread extends Thread {

	private Context context;
	private GetCommentHandler handler;
	private  String mCommentID;

	public GetCommentThread(Context context, String commentID, GetCommentHandler handler) {
		this.context = context;
		this.handler = handler;
		this.mCommentID = commentID;
	}

	@Override
	public void run() {
		CommentBean result = null;
		// A null context or an empty ID skips the request, so result stays null and onFailure is
		// sent.
		if (context != null  && !TextUtils.isEmpty(mCommentID)) {
			GetCommentHelper helper=new GetCommentHelper(context,mCommentID);
			result=helper.execute();
			
		} 

		if (handler != null) {
			if (result != null) {
				handler.onSuccess(result);
			} else {
				handler.onFailure();
			}
		}
		super.run();
	}
}
