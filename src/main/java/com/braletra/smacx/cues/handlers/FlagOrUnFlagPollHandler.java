package com.braletra.smacx.cues.handlers;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.cues.fragments.CardDetailFragment;
import com.braletra.smacx.cues.fragments.StreamDetailsFragment;

/**
 * Delivers flag and unflag outcomes to the StreamDetailsFragment or CardDetailFragment on the
 * handler's thread. Both outcomes carry the StreamBean, so the fragment can tell which poll the result is for.
 */
public class FlagOrUnFlagPollHandler extends Handler {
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
	 * @param fragment
	 */
	public FlagOrUnFlagPollHandler(Fragment fragment) {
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

				if (fragment != null && fragment instanceof StreamDetailsFragment) {
					((StreamDetailsFragment) fragment).flagPollSuccess((StreamBean) msg.obj);
				} else if (fragment instanceof CardDetailFragment) {
					((CardDetailFragment) fragment).flagPollSuccess((StreamBean) msg.obj);
				}

				break;
			case FAILURE:
				// The failure path also passes the bean back, read from msg.obj.
				if (fragment != null && fragment instanceof StreamDetailsFragment) {
					((StreamDetailsFragment) fragment).flagPollError((StreamBean) msg.obj);
				} else if (fragment instanceof CardDetailFragment) {
					((CardDetailFragment) fragment).flagPollError((StreamBean) msg.obj);
				}
				break;
		}

		super.handleMessage(msg);
	}

	/**
	 * @param cueBean
	 */
	public void onSuccess(StreamBean cueBean) {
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
