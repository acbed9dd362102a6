/*
 * Runs a login on a background thread: it passes the context and registration details to
 * LoginHelper, then reports to the LoginHandler, treating a missing user or an empty user id as
 * failure.
 */
package com.braletra.smacx.registrations.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.app.model.RegistrationBean;
import com.braletra.smacx.app.model.UserBean;
import com.braletra.smacx.registrations.handlers.LoginHandler;
import com.braletra.smacx.registrations.tasks.helpers.LoginHelper;

public class LoginThread extends Thread {

	private static final String TAG = "LoginThread"; 
	private Context context = null;
	private LoginHandler handler = null;
	private RegistrationBean registrationBean;
	
	public LoginThread(Context context, LoginHandler handler, RegistrationBean bean) {
		this.context = context;
		this.handler = handler;
		this.registrationBean = bean;
	}
	
	public void run() {
		if (context != null) {
			LoginHelper helper = new LoginHelper(context, registrationBean);
			UserBean loggedInUserBean = helper.execute();	
			// Error code -1 covers both a null result and a user without an id.
			if (loggedInUserBean == null || TextUtils.isEmpty(loggedInUserBean.getUserId())){
				this.handler.showError(-1);
			} else {
				this.handler.onSuccess(loggedInUserBean);
			}
		}
		super.run();
	}
}
