/*
 * Relays the outcome of a sign-up from a worker thread to a context that implements
 * OnRegistrationListener. onSuccess and onError post a message carrying the UserBean or the error
 * text in obj. handleMessage runs on the thread whose Looper built the handler and calls
 * onSignupSuccess or onSignupError.
 */
package com.braletra.smacx.registrations.handlers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.braletra.smacx.app.model.UserBean;
import com.braletra.smacx.listeners.OnRegistrationListener;

public class SignupHandler extends Handler{
	private static final int SUCCESS = 1;
	private static final int ERROR = 2;
	private Context context = null;
	
	public SignupHandler(Context context) {
		this.context = context;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg != null && context != null) {
			
			switch (msg.what) {
			case SUCCESS:
				// A message with a null obj is dropped in both cases, and so is any context that
				// is not a listener.
				if (msg.obj != null && context instanceof OnRegistrationListener) {
					((OnRegistrationListener)context).onSignupSuccess((UserBean)msg.obj);
				}
				break;
			case ERROR:
				if (msg.obj != null && context instanceof OnRegistrationListener) {
					((OnRegistrationListener)context).onSignupError((String)msg.obj);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Send message to UI thread on success
	 */
	public void onSuccess(UserBean userBean) {
		Message msg = new Message();
		msg.what = SUCCESS;
		msg.obj = userBean;
		sendMessage(msg);
	}

	/**
	 * Send message to UI thread on error
	 */
	public void onError(String error) {
		// Posting through the handler means the listener is called on the handler's thread, not on
		// the caller's thread.
		Message msg = new Message();
		msg.what = ERROR;
		msg.obj = error;
		sendMessage(msg);
	}
}
