/*
 * Carries a downloaded image path from a worker thread to the thread whose looper this handler was
 * created on. A background task calls onSuccess or onFailure, which post a message. handleMessage
 * then passes the path, with the stream item and notification text given at construction, to the
 * receiver when it is a NotificationsReceiver. Failure messages get no further action.
 */
package com.braletra.smacx.notification.handlers;

import android.content.BroadcastReceiver;
import android.os.Handler;
import android.os.Message;

import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.notification.NotificationsReceiver;

public class DownloadImageHandler extends Handler {

	private static final int SUCCESS = 1;
	private static final int FAILURE = 2;
	private StreamBean cue;
	private BroadcastReceiver receiver;
	private String notifiacatinMessage;

	public DownloadImageHandler(BroadcastReceiver receiver, StreamBean cueBean, String notficationMessage) {
		this.receiver = receiver;
		this.cue = cueBean;
		this.notifiacatinMessage = notficationMessage;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case SUCCESS:
			if (receiver != null && receiver instanceof NotificationsReceiver) {
				((NotificationsReceiver) receiver).imageDownLoadSuccess(cue, (String) msg.obj,notifiacatinMessage);
			}
		break;
		case FAILURE:
			break;
		}
		super.handleMessage(msg);
	}

	/**
	 * Runs on the calling thread. The receiver callback runs later, on the handler's looper
	 * thread.
	 */
	public void onSuccess(String filePath) {
		Message msg = new Message();
		msg.what = SUCCESS;
		msg.obj = filePath;
		sendMessage(msg);
	}

	public void onFailure() {
		Message msg = new Message();
		msg.what = FAILURE;
		sendMessage(msg);
	}
}
