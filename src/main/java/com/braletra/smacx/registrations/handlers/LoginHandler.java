/*
 * Relays the outcome of a login from a worker thread to a RegistrationActivity. onSuccess and
 * showError post a message to this handler. handleMessage then runs on the thread whose Looper the
 * handler was built on and calls onLoginSuccess or onLoginError on the activity. The SUCCESS and
 * ERROR codes are only used between these methods.
 */
package com.braletra.smacx.registrations.handlers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.braletra.smacx.app.model.UserBean;
import com.braletra.smacx.registrations.RegistrationActivity;

public class LoginHandler extends Handler{
	private static final int SUCCESS = 1;
	private static final int ERROR = 2;
	/**
	 * Only a RegistrationActivity gets callbacks, and a null context drops every message.
	 */
	private Context context;
	
	public LoginHandler(Context context) {
		this.context = context;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg != null && context != null) {
			
			switch (msg.what) {
			case SUCCESS:
				// A success message with no UserBean is dropped, so the activity hears nothing.
				if (msg.obj != null && context instanceof RegistrationActivity) {
					((RegistrationActivity)context).onLoginSuccess((UserBean)msg.obj);
				}
				break;
			case ERROR:
				if (context instanceof RegistrationActivity) {
					((RegistrationActivity)context).onLoginError("Could not perform this operation. Please try again");
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Show an error message
	 */
	public void showError(int errorCode) {
		Message msg = new Message();
		msg.what = ERROR;
		sendMessage(msg);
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

}
