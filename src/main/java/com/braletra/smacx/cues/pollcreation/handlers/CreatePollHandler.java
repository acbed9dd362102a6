/*
 * Moves the result of a poll-creation call onto the thread that owns this handler and hands it to
 * whichever fragment created it. A caller invokes onSuccess or onError, which pack the outcome
 * into a Message and queue it. Later, handleMessage reads the `what` code and calls the matching
 * method on an EditPollsFragment or AddTextOptionsFragment. Fragments of any other type receive
 * nothing.
 */
package com.braletra.smacx.cues.pollcreation.handlers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.cues.pollcreation.fragments.AddTextOptionsFragment;
import com.braletra.smacx.cues.pollcreation.fragments.EditPollsFragment;

public class CreatePollHandler extends Handler {

	/**
	 * Bundle key under which onSuccess stores the bean and handleMessage looks it up, so both must
	 * use this same constant.
	 */
	private static final String CUE = "cue";
	private Fragment fragment = null;
	/**
	 * These `what` codes are the only link between the posting methods and handleMessage; any
	 * other value falls through to default and is dropped.
	 */
	private static final int SUCCESS = 1;
	private static final int ERROR = 2;

	/**
	 * @param fragment
	 *            {@link Fragment} class instantiated from activity
	 */
	public CreatePollHandler(Fragment fragment) {
		this.fragment = fragment;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// With a null fragment every message is discarded, so the constructor argument decides
		// whether results are seen at all.
		if (msg != null && fragment != null) {
			switch (msg.what) {
			case SUCCESS:
				StreamBean cueBean;
				Bundle data = msg.getData();
				// onSuccess(null) sends a message with no bundle, so getData yields an empty
				// Bundle, the key check fails, and neither fragment hears of the success.
				if (data != null && data.containsKey(CUE)) {
					cueBean = (StreamBean) data.getParcelable(CUE);
					// The success callback name differs per fragment type, so the concrete class
					// is checked before casting.
					if (fragment instanceof EditPollsFragment) {
						EditPollsFragment fragmentObject = (EditPollsFragment) fragment;
						fragmentObject.handlePollCueBean(cueBean);
					} else if (fragment instanceof AddTextOptionsFragment) {
						AddTextOptionsFragment fragmentObject = (AddTextOptionsFragment) fragment;
						fragmentObject.handlePollCreateSuccess(cueBean);
					}
				}
				break;
			case ERROR:
				// The error text in msg.obj is not passed on.
				if (fragment != null && fragment instanceof AddTextOptionsFragment) {
					AddTextOptionsFragment fragmentObject = (AddTextOptionsFragment) fragment;
					fragmentObject.handlePollCreateError();
				} else if (fragment instanceof EditPollsFragment) {
					((EditPollsFragment) fragment).handleCreatePollError();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * @param cueBean
	 *            Poll Cue details
	 */
	public void onSuccess(StreamBean cueBean) {
		Message msg = new Message();
		msg.what = SUCCESS;
		if (cueBean != null) {
			Bundle bundle = new Bundle();
			bundle.putParcelable(CUE, cueBean);
			msg.setData(bundle);
		}
		// sendMessage only queues the message, so handleMessage runs later on this handler's
		// Looper thread, not inside onSuccess.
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
