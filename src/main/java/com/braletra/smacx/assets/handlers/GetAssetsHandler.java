/*
 * Moves asset-fetch results from a worker thread to the thread whose Looper this handler was
 * created on, then passes them to a FetchStreamListener. Worker code calls onSuccess or onError,
 * which wrap the payload in a Message tagged with a private code. handleMessage later unpacks it
 * and calls onFetchSuccess or onFetchError.
 */
package com.braletra.smacx.assets.handlers;

import android.os.Handler;
import android.os.Message;

import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.listeners.FetchStreamListener;

import java.util.ArrayList;

public class GetAssetsHandler extends Handler {

	private static final int SUCCESS = 1;

	private static final int ERROR = 2;

	private FetchStreamListener fetchAssetsListener = null;

	public GetAssetsHandler(FetchStreamListener fragment) {
		this.fetchAssetsListener = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		// Messages with any other code, or with a null payload, are dropped without a callback, so
		// onError(null) never reaches the listener.
		if ((msg != null) && (fetchAssetsListener != null)) {
			switch (msg.what) {
				case SUCCESS :
					if ((msg.obj != null)
							&& (fetchAssetsListener instanceof FetchStreamListener)) {
						// The cast is unchecked; only onSuccess in this class sends this code, and
						// it always stores an ArrayList<StreamBean>.
						fetchAssetsListener
								.onFetchSuccess((ArrayList<StreamBean>) msg.obj);
					}
					break;

				case ERROR :
					if (((msg.obj != null) && (fetchAssetsListener instanceof FetchStreamListener))) {
						fetchAssetsListener.onFetchError((String) msg.obj);
					}
					break;

				default :
					break;
			}
		}
	}

	public void onSuccess(ArrayList<StreamBean> assetBeans) {
		Message msg = new Message();
		msg.what = SUCCESS;
		msg.obj = assetBeans;
		sendMessage(msg);
	}

	public void onError(String errorMessage) {
		Message msg = new Message();
		msg.what = ERROR;
		msg.obj = errorMessage;
		sendMessage(msg);
	}
}
