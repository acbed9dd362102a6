/*
 * Carries a resolved address string or a failure signal onto this handler's Looper thread and
 * delivers it to a LocationSelectionFragment. onSuccess and onError queue messages, and
 * handleMessage turns them into setLocationNameSuccess or setLocationNameError calls. Fragments of
 * other types are ignored.
 */
package com.braletra.smacx.cues.pollcreation.handlers;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.braletra.smacx.cues.pollcreation.fragments.LocationSelectionFragment;

public class GetAddressFromValuesHandler extends Handler {

	private Fragment fragment = null;
	private static final int SUCCESS = 1;
	private static final int ERROR = 2;

	/**
	 * @param fragment
	 *            {@link Fragment} class instantiated from activity
	 */
	public GetAddressFromValuesHandler(Fragment fragment) {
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
				// onSuccess(null) queues a success message with no payload, which is dropped here,
				// so the fragment gets neither its success nor its error callback.
				if (msg.obj != null) {
					if (fragment instanceof LocationSelectionFragment) {
						LocationSelectionFragment fragmentObject = (LocationSelectionFragment) fragment;
						// The cast holds because onSuccess is the only writer of `obj` for this
						// code and takes a String.
						fragmentObject.setLocationNameSuccess((String) msg.obj);
					}
				}
				break;
			case ERROR:
				if (fragment != null && fragment instanceof LocationSelectionFragment) {
					LocationSelectionFragment fragmentObject = (LocationSelectionFragment) fragment;
					fragmentObject.setLocationNameError();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * @param address
	 *            resolved address
	 */
	public void onSuccess(String address) {
		Message msg = new Message();
		msg.what = SUCCESS;
		msg.obj = address;
		sendMessage(msg);
	}

	/**
	 * No reason travels with the error message, so the fragment only learns that resolution
	 * failed.
	 */
	public void onError() {
		Message msg = new Message();
		msg.what = ERROR;
		sendMessage(msg);
	}
}
