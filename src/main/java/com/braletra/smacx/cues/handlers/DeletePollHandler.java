/*
 * Carries the result of a poll delete back to the fragment that asked for it. A worker calls
 * onSuccess or onFailure, and each posts a Message tagged SUCCESS or FAILURE. handleMessage then
 * runs on the thread whose Looper this handler was created on, and calls the matching method on a
 * StreamDetailsFragment or CardDetailFragment. The fragment is fixed at construction and serves
 * both paths.
 */
package com.braletra.smacx.cues.handlers;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.cues.fragments.CardDetailFragment;
import com.braletra.smacx.cues.fragments.StreamDetailsFragment;

public class DeletePollHandler extends Handler {
	/**
	 * SUCCESS
	 */
	private static final int SUCCESS = 1;

	/**
	 * FAILURE
	 */
	private static final int FAILURE = 2;

	/**
	 * fragment
	 */
	private Fragment fragment = null;

	/**
	 * DeletePollHandler
	 * 
	 * @param fragment
	 */
	public DeletePollHandler(Fragment fragment) {
		this.fragment = fragment;
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
			case SUCCESS:
				
				// The StreamDetailsFragment or CardDetailFragment that asked receives the result. A
				// null fragment or any other fragment type drops the message.
				if (fragment != null && fragment instanceof StreamDetailsFragment) {
					((StreamDetailsFragment) fragment).deleteStreamBeanSuccess((StreamBean) msg.obj);
				} else if (fragment instanceof CardDetailFragment) {
					((CardDetailFragment) fragment).deleteStreamBeanSuccess((StreamBean) msg.obj);
				}

				break;
			case FAILURE:
				
				// The failure callback takes no argument, so the StreamBean that onFailure puts in
				// msg.obj is not read on this path.
				if (fragment != null && fragment instanceof StreamDetailsFragment) {
					((StreamDetailsFragment) fragment).deleteStreamBeanError();
				} else if (fragment instanceof CardDetailFragment) {
					((CardDetailFragment) fragment).deleteStreamBeanError();
				}
				
				break;
		}

		super.handleMessage(msg);
	}

	/**
	 * @param cueBean
	 */
	public void onSuccess(StreamBean cueBean) {
		// This runs on the caller's thread, and sendMessage only queues the message, so the
		// fragment is called later on the handler's thread.
		Message msg = new Message();
		msg.what = SUCCESS;
		msg.obj = cueBean;
		sendMessage(msg);
	}

	/**
	 * @param cueBean
	 */
	public void onFailure(StreamBean cueBean) {
		Message msg = new Message();
		msg.what = FAILURE;
		msg.obj = cueBean;

		sendMessage(msg);
	}
}
