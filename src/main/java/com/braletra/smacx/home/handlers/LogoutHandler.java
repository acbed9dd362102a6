/*
 * Moves a logout result onto this handler's looper thread and calls logoutComplete or logoutFailed
 * on a SettingsFragment. logoutSuccess and logoutFailed post messages that carry only a SUCCESS or
 * FAILURE code and no payload. A null fragment, or a fragment of any other type, receives no
 * callback.
 */
package com.braletra.smacx.home.handlers;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.braletra.smacx.settings.fragments.SettingsFragment;

public class LogoutHandler extends Handler {
	private Fragment mFragment = null;
	
	private static final int SUCCESS = 1;
	private static final int FAILURE = 2;

	public LogoutHandler(Fragment fragment) {
		mFragment = fragment;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case SUCCESS:
			if (mFragment != null) {
				if (mFragment instanceof SettingsFragment) {
					((SettingsFragment)mFragment).logoutComplete();
				}
			}
			break;
		case FAILURE:
			if (mFragment != null) {
				if (mFragment instanceof SettingsFragment) {
					((SettingsFragment)mFragment).logoutFailed();
				}
			}
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}

	public void logoutSuccess() {
		Message message = new Message();
		message.what = SUCCESS;
		sendMessage(message);
	}
	
	public void logoutFailed() {
		Message message = new Message();
		message.what = FAILURE;
		sendMessage(message);
	}

}
