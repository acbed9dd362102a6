/*
 * Moves profile-fetch progress onto the looper thread the handler was created on. onStarting,
 * onSuccess and onError post messages. handleMessage shows the progress bar, hands the UserBean or
 * the error text to the ProfileFragment, and then hides the bar. The bar is shown by STARTING and
 * hidden by either result, so a result posted without STARTING leaves it hidden.
 */
package com.braletra.smacx.user.handlers;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.braletra.smacx.app.model.UserBean;
import com.braletra.smacx.user.fragments.ProfileFragment;

public class UserProfileHandler extends Handler {
	private ProgressBar mProgressBar = null;
	private static final int STARTING = 0;
	private static final int SUCCESS = 1;
	private static final int ERROR = 2;
	private ProfileFragment fragment = null;

	public UserProfileHandler(ProfileFragment fragment, ProgressBar mProgressBar) {
		super();
		this.fragment = fragment;
		this.mProgressBar = mProgressBar;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if(msg != null){
			switch(msg.what){
				case STARTING:
					if(this.mProgressBar != null){
						this.mProgressBar.setVisibility(View.VISIBLE);
					}
					break;
				case SUCCESS:
					fragment.onSuccessfulProfileFetch((UserBean)msg.obj);
					dismissProgressBar();
					break;
				case ERROR:
					fragment.onError((String) msg.obj);
					dismissProgressBar();
					break;
				default:
					break;
			}
		}
	}
	
	private void dismissProgressBar(){
		if(this.mProgressBar != null){
			// INVISIBLE hides the bar but keeps its layout space, unlike GONE.
			this.mProgressBar.setVisibility(View.INVISIBLE);
		}
	}
	
	public void onStarting(){
		// STARTING carries no payload, so an empty message with only what set is enough.
		sendEmptyMessage(STARTING);
	}
	
	public void onSuccess(UserBean user){
		Message msg = new Message();
		msg.what = SUCCESS;
		msg.obj = user;
		sendMessage(msg);
	}
	
	public void onError(String error){
		Message msg = new Message();
		msg.what = ERROR;
		msg.obj = error;
		sendMessage(msg);
	}
}
