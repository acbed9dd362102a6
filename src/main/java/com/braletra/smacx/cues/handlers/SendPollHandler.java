/*
 * Reports the outcome of sending a poll to a FetchPollsListener on this handler's Looper thread.
 * The check ImageView, count TextView and pollCount are fixed at construction. On failure they go
 * back unchanged to sendPollError, so the listener receives them without the message carrying any
 * data. A success calls sendPollSuccess with no arguments.
 */
package com.braletra.smacx.cues.handlers;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.braletra.smacx.listeners.FetchPollsListener;

public class SendPollHandler extends Handler {
	/**
	 * SUCCESS
	 */
	private static final int SUCCESS = 1;

	/**
	 * ERROR
	 */
	private static final int ERROR = 2;

	/**
	 * fetchPollsListener
	 */
	private FetchPollsListener fetchPollsListener = null;

	/**
	 * checkImageView
	 */
	private ImageView checkImageView = null;

	/**
	 * countTextView
	 */
	private TextView countTextView = null;

	/**
	 * pollCount
	 */
	private int pollCount = 1;

	/**
	 * 
	 * @param fetchPollsListener
	 * @param checkImageView
	 */
	public SendPollHandler(FetchPollsListener fetchPollsListener, ImageView checkImageView,
			TextView countTextView, int pollCount) {
		this.fetchPollsListener = fetchPollsListener;
		this.checkImageView = checkImageView;
		// The constructor always replaces the field's default of 1 with the caller's count.
		this.pollCount = pollCount;
		this.countTextView = countTextView;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(Message msg) {

		super.handleMessage(msg);

		if (msg == null)
			return;

		if (fetchPollsListener == null)
			return;

		switch (msg.what) {
			case SUCCESS:

				if (fetchPollsListener != null) {
					if (fetchPollsListener instanceof FetchPollsListener) {
						fetchPollsListener.sendPollSuccess();
					}
				}

				break;
			case ERROR:

				// Everything passed here comes from the constructor, so each poll send needs its
				// own handler.
				if (fetchPollsListener != null) {
					if (fetchPollsListener instanceof FetchPollsListener) {
						fetchPollsListener.sendPollError(pollCount,
								checkImageView, countTextView);
					}
				}

				break;
		}
	}

	/**
	 * 
	 */
	public void onSuccess() {
		Message msg = new Message();
		msg.what = SUCCESS;
		sendMessage(msg);
	}

	/**
	 */
	public void onFailure() {
		// No payload travels with the failure; handleMessage takes its data from the fields
		// instead.
		Message msg = new Message();
		msg.what = ERROR;
		sendMessage(msg);
	}
}
