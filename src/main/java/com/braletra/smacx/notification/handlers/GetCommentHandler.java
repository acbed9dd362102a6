/*
 * Delivers the result of a comment fetch, for example from GetCommentThread, back to the handler's
 * looper thread. onSuccess and onFailure wrap the outcome in a message with code 1 or 2.
 * handleMessage passes a fetched CommentBean, with the stream item and notification text held
 * since construction, to commentFetchingSuccess when the receiver is a NotificationsReceiver.
 */
package com.braletra.smacx.notification.handlers;

import android.content.BroadcastReceiver;
import android.os.Handler;
import android.os.Message;

import com.braletra.smacx.app.model.CommentBean;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.notification.NotificationsReceiver;

public class GetCommentHandler extends Handler {

	private static final int SUCCESS = 1;
	private static final int FAILURE = 2;
	private StreamBean cue;
	private BroadcastReceiver receiver;
	private String notifiacatinMessage;

	/**
	 * With this constructor the receiver stays null, so messages are handled but nothing is
	 * forwarded.
	 */
	public GetCommentHandler() {

	}

	public GetCommentHandler(BroadcastReceiver receiver, StreamBean cueBean, String notficationMessage) {
		this.cue = cueBean;
		this.receiver = receiver;
		this.notifiacatinMessage = notficationMessage;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case SUCCESS:
			if (receiver != null && receiver instanceof NotificationsReceiver) {
				((NotificationsReceiver) receiver).commentFetchingSuccess(cue, (CommentBean) msg.obj,notifiacatinMessage);
			}
		break;
		case FAILURE:
			if (receiver != null && receiver instanceof NotificationsReceiver) {
			}
			break;
		}
		super.handleMessage(msg);
	}

	public void onSuccess(CommentBean commentBean) {
		Message msg = new Message();
		msg.what = SUCCESS;
		msg.obj = commentBean;
		sendMessage(msg);
	}

	public void onFailure() {
		Message msg = new Message();
		msg.what = FAILURE;
		sendMessage(msg);
	}

}
