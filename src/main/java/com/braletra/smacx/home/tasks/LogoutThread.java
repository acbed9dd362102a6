/*
 * Thread that runs LogoutHelper on itself and tells the LogoutHandler whether logout succeeded or
 * failed; with a null handler the logout still runs but no one is told.
 */
package com.braletra.smacx.home.tasks;

import android.content.Context;

import com.braletra.smacx.home.handlers.LogoutHandler;
import com.braletra.smacx.home.helpers.LogoutHelper;

public class LogoutThread extends Thread {

	private Context mContext;
	private LogoutHandler mHandler;

	public LogoutThread(Context context, LogoutHandler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	public void run() {
		LogoutHelper helper = new LogoutHelper(mContext);
		boolean logoutResult = helper.execute();
		if (mHandler != null) {
			if (logoutResult) {
				mHandler.logoutSuccess();
			} else {
				mHandler.logoutFailed();
			}
		}
		super.run();
	}

}
