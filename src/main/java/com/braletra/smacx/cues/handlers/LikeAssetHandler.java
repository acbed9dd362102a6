/*
 * A worker calls onSuccess or onError, and each posts a Message. handleMessage reads it on this
 * handler's Looper thread and calls updateLikes for SUCCESS, or onLikeError with the text from
 * msg.obj for ERROR.
 */
package com.braletra.smacx.cues.handlers;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.braletra.smacx.cues.fragments.CardDetailFragment;
import com.braletra.smacx.cues.fragments.StreamDetailsFragment;

/**
 * Returns like results to a StreamDetailsFragment or CardDetailFragment on the handler's thread.
 * A success carries no payload, so updateLikes gets no data from the message.
 */
public class LikeAssetHandler extends Handler {
	/**
	 * SUCCESS
	 */
	private static final int SUCCESS = 1;

	/**
	 * ERROR
	 */
	private static final int ERROR = 2;

	/**
	 * fragment
	 */
	private Fragment fragment = null;

	/**
	 * 
	 * @param fragment
	 */
	public LikeAssetHandler(Fragment fragment) {
		this.fragment = fragment;
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(Message msg) {

		super.handleMessage(msg);

		if (msg == null)
			return;

		// A handler built with a null fragment discards every result.
		if (fragment == null)
			return;

		switch (msg.what) {
			case SUCCESS:

				if (fragment != null && fragment instanceof StreamDetailsFragment) {
					((StreamDetailsFragment) fragment).updateLikes();
				} else if (fragment instanceof CardDetailFragment) {
					((CardDetailFragment) fragment).updateLikes();
				}

				break;
			case ERROR:

				// For either fragment type, an error without text is dropped, so the fragment
				// hears nothing of that failure.
				if(fragment != null && msg.obj != null && fragment instanceof StreamDetailsFragment){
					((StreamDetailsFragment) fragment).onLikeError((String) msg.obj);
				} else if (msg.obj != null && fragment instanceof CardDetailFragment) {
					((CardDetailFragment) fragment).onLikeError((String) msg.obj);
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
	 * @param error
	 */
	public void onError(String error) {

		// The error text goes in msg.obj and is cast back to String in handleMessage, so only
		// Strings belong here.
		Message msg = new Message();
		msg.what = ERROR;
		msg.obj = error;

		sendMessage(msg);
	}

}
