/*
 * Hands stream fetch results from worker code to a FetchStreamListener on this handler's looper
 * thread. didFetchComplete and didFail wrap the list or the error text in a Message tagged SUCCESS
 * or FAILURE. handleMessage switches on that tag and calls onFetchSuccess or onFetchError. A null
 * listener or a null payload is ignored. If onFetchSuccess throws, the exception's message is
 * passed to onFetchError instead. The class also acts as a RecoverySystem.ProgressListener,
 * printing each progress value to standard output.
 */
package com.braletra.smacx.home.handlers;

import android.os.Handler;
import android.os.Message;
import android.os.RecoverySystem;

import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.listeners.FetchStreamListener;

import java.util.ArrayList;

public class GetCuesHandler extends Handler implements RecoverySystem.ProgressListener{
	private static final int SUCCESS = 1;
	private static final int FAILURE = 2;
	private FetchStreamListener fetchStreamListener;

	public GetCuesHandler(FetchStreamListener fetchStreamListener) {
		this.fetchStreamListener = fetchStreamListener;
	}

	public void handleMessage(Message message) {
		switch (message.what) {
		case SUCCESS:
			
			if (fetchStreamListener != null && message.obj != null) {
				if (fetchStreamListener instanceof FetchStreamListener) {
					try {
						// The payload is cast back to the list posted by didFetchComplete, and
						// anything the listener throws here is rerouted to its error callback.
						fetchStreamListener.onFetchSuccess((ArrayList<StreamBean>)message.obj);
					} catch(Exception e) {
						// String.valueOf turns a null exception message into the text "null", so
						// onFetchError never receives null from this path.
						fetchStreamListener.onFetchError(String.valueOf(e.getMessage()));
					}
				}
			}
			break;
		case FAILURE:
			
			if (fetchStreamListener != null && message.obj != null) {
				if (fetchStreamListener instanceof FetchStreamListener) {
					try {
						fetchStreamListener.onFetchError((String)message.obj);
					} catch (Exception e) {
						fetchStreamListener.onFetchError((String)message.obj);
					}
				}
			}
			break;
		default:
			break;
		}
		super.handleMessage(message);
	}

	/**
	 * A null list is posted but then dropped in handleMessage, so the listener hears nothing.
	 */
	public void didFetchComplete(ArrayList<StreamBean> threadList) {
		Message message = new Message();
		message.what = SUCCESS;
		message.obj = threadList;

		sendMessage(message);
	}

	public void didFail(String message) {
		Message errorMessage = new Message();
		errorMessage.what = FAILURE;
		errorMessage.obj = message;

		sendMessage(errorMessage);
	}

	@Override
	public void onProgress(int progress) {
		System.out.println("the progress in handler" + progress);
	}

}
