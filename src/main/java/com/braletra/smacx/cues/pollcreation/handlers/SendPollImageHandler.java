/*
 * Reports the result of uploading one poll image to an EditPollsFragment on this handler's Looper
 * thread. The image's position is tagged onto both the success and the error callback. onSuccess
 * and onError queue messages, and handleMessage forwards them with that stored position.
 */
package com.braletra.smacx.cues.pollcreation.handlers;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.braletra.smacx.cues.pollcreation.fragments.EditPollsFragment;

public class SendPollImageHandler extends Handler {

	private Fragment fragment = null;
	private static final int SUCCESS = 1;
	private static final int ERROR = 2;
	/**
	 * The position is fixed at construction, so each concurrent upload needs its own handler. For
	 * example, a handler built with position 2 turns onSuccess("a1") into handlePollAssetId("a1",
	 * 2).
	 */
	private int position;

	/**
	 * @param fragment
	 *            {@link Fragment} class instantiated from activity
	 * @param position
	 *            poll position to mark image
	 */
	public SendPollImageHandler(Fragment fragment, int position) {
		this.fragment = fragment;
		this.position = position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg != null && fragment != null) {
			switch (msg.what) {
			case SUCCESS:
				// A null asset ID is dropped here without calling the error callback, so that
				// position gets no result.
				if (msg.obj != null && fragment != null) {
					if (fragment instanceof EditPollsFragment) {
						EditPollsFragment fragmentObject = (EditPollsFragment) fragment;
						fragmentObject.handlePollAssetId((String) msg.obj, position);
					}
				}
				break;
			case ERROR:
				if (fragment != null && fragment instanceof EditPollsFragment) {
					EditPollsFragment fragmentObject = (EditPollsFragment) fragment;
					// The error callback receives only the position, not the error text held in
					// `obj`.
					fragmentObject.handleErrorOfPollImage(position);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * @param pollAssetId
	 *            Id of image in asset handling 
	 */
	public void onSuccess(String pollAssetId) {
		Message msg = new Message();
		msg.what = SUCCESS;
		msg.obj = pollAssetId;
		sendMessage(msg);
	}

	/**
	 * @param error
	 *            error message
	 */
	public void onError(String error) {
		Message msg = new Message();
		msg.what = ERROR;
		msg.obj = error;
		sendMessage(msg);
	}
}
