package com.braletra.smacx.cues.handlers;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.braletra.smacx.cues.fragments.CardDetailFragment;
import com.braletra.smacx.cues.fragments.StreamDetailsFragment;
import com.braletra.smacx.cues.tasks.helpers.UpOrDownVoteHelper;

/**
 * Sends vote outcomes to the StreamDetailsFragment or CardDetailFragment on the handler's thread.
 * The vote direction is fixed for each handler, so every vote needs its own instance.
 */
public class UpOrDownVoteHandler extends Handler {

	/**
	 * SUCCESS
	 */
	private static final int SUCCESS = 1;

	/**
	 * FAILURE
	 */
	private static final int FAILURE = 2;

	/**
	 * votingType
	 */
	private UpOrDownVoteHelper.VOTING_TYPE votingType;

	/**
	 * fragment
	 */
	private Fragment fragment = null;

	/**
	 * UpOrDownVoteHandler
	 * 
	 * @param fragment
	 * @param votingType
	 */
	public UpOrDownVoteHandler(Fragment fragment, UpOrDownVoteHelper.VOTING_TYPE votingType) {
		this.fragment = fragment;
		// Success and failure both report this stored type. The messages themselves carry no
		// payload.
		this.votingType = votingType;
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
					((StreamDetailsFragment) fragment).handleUpOrDownVoteSuccess(votingType);
				} else if (fragment instanceof CardDetailFragment) {
					((CardDetailFragment) fragment).handleUpOrDownVoteSuccess(votingType);
				}

				break;
			case FAILURE:

				if (fragment != null && fragment instanceof StreamDetailsFragment) {
					((StreamDetailsFragment) fragment).handleUpOrDownVoteFailure(votingType);
				} else if (fragment instanceof CardDetailFragment) {
					((CardDetailFragment) fragment).handleUpOrDownVoteFailure(votingType);
				}
				break;
		}

		// The base handleMessage runs after dispatch here, while the other handlers call it first.
		// The base method is empty, so the order has no effect.
		super.handleMessage(msg);
	}

	/**
	 * onSuccess
	 */
	public void onSuccess() {
		Message msg = new Message();
		msg.what = SUCCESS; 
		sendMessage(msg);
	}

	/**
	 * onFailure
	 */
	public void onFailure() {
		Message msg = new Message();
		msg.what = FAILURE;
		sendMessage(msg);

	}

}
