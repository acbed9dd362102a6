/*
 * Delivers the URL of an uploaded poll banner, or a failure, to an EditPollsFragment on this
 * handler's Looper thread. onSuccess and onError queue messages, and handleMessage calls
 * handleBannerUrl or handleErrorOfBannerImage. No other fragment type is served.
 */
package com.braletra.smacx.cues.pollcreation.handlers;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.braletra.smacx.cues.pollcreation.fragments.EditPollsFragment;

public class SendPollBannerHandler extends Handler {

	private Fragment fragment = null;
	private static final int SUCCESS = 1;
	private static final int ERROR = 2;

	/**
	 * @param fragment
	 *            {@link Fragment} class instantiated from activity
	 */
	public SendPollBannerHandler(Fragment fragment) {
		this.fragment = fragment;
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
				// onSuccess(null) produces a success message that is silently dropped here, so the
				// fragment also sees no error for it.
				if (msg.obj != null && fragment != null) {
					if (fragment instanceof EditPollsFragment) {
						EditPollsFragment fragmentObject = (EditPollsFragment) fragment;
						// The cast is valid because onSuccess stores only its String URL in `obj`
						// for this code.
						fragmentObject.handleBannerUrl((String) msg.obj);
					}
				}
				break;
			case ERROR:
				if (fragment != null && fragment instanceof EditPollsFragment) {
					EditPollsFragment fragmentObject = (EditPollsFragment) fragment;
					fragmentObject.handleErrorOfBannerImage();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * @param url
	 *            banner URL
	 */
	public void onSuccess(String url) {
		Message msg = new Message();
		msg.what = SUCCESS;
		msg.obj = url;
		sendMessage(msg);
	}

	/**
	 * @param error
	 *            error message
	 */
	public void onError(String error) {
		Message msg = new Message();
		msg.what = ERROR;
		// The error text is carried along but handleMessage does not read it.
		msg.obj = error;
		sendMessage(msg);
	}
}
