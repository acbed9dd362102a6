package com.braletra.smacx.discovery.handlers;

import android.os.Handler;
import android.os.Message;

/**
 * Created on the UI thread, so the listener is called there. The worker thread reports through
 * onStart, onSuccess and onError.
 */
public class FollowCheckHandler extends Handler {

	private static final int STARTING = 0;
	private static final int SUCCESS = 1;
	private static final int ERROR = 2;

	private FollowCheckListener listener = null;

	public interface FollowCheckListener {
		/**
		 * @param following whether the logged-in user follows the other user
		 * @param status the server's follow status text, e.g. "REQUESTED" while pending
		 */
		void onSuccess(boolean following, String status);

		void onStart();

		void onError(String error);
	}

	public FollowCheckHandler(FollowCheckListener listener) {
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg == null || listener == null) {
			return;
		}
		switch (msg.what) {
		case STARTING:
			listener.onStart();
			break;
		case SUCCESS:
			listener.onSuccess(msg.arg1 == 1, (String) msg.obj);
			break;
		case ERROR:
			listener.onError((String) msg.obj);
			break;
		default:
			break;
		}
	}

	public void onStart() {
		sendEmptyMessage(STARTING);
	}

	public void onSuccess(boolean following, String status) {
		Message msg = new Message();
		msg.what = SUCCESS;
		msg.arg1 = following ? 1 : 0;
		msg.obj = status;
		sendMessage(msg);
	}

	public void onError(String error) {
		Message msg = new Message();
		msg.what = ERROR;
		msg.obj = error;
		sendMessage(msg);
	}
}
