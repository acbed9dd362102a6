/*
 * Sends the outcome of a profile picture change through this Handler, so the result is handled on
 * the looper thread the handler was created on. It then passes the outcome to the fragment only
 * when that fragment is a ProfileFragment. A success with a null or empty URL is sent as a failure
 * instead.
 */
package com.braletra.smacx.user.handlers;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.braletra.smacx.user.fragments.ProfileFragment;

public class ChangeProfilePicHandler extends Handler {
	private Fragment mFragment;
	private static final int FAILURE = 0;
	private static final int SUCCESS = 1;


	public ChangeProfilePicHandler(Fragment fragment) {
		super();
		this.mFragment = fragment;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case FAILURE:
			if(mFragment != null && mFragment instanceof ProfileFragment){
				((ProfileFragment)mFragment).profilePictureUpdateFailed();	
			}
			break;
		case SUCCESS:
			// SUCCESS needs a non-null payload; any exception from the String cast or the callback
			// is caught here and ends handling.
			if(mFragment != null && msg.obj != null && mFragment instanceof ProfileFragment){
				try {
					String url = (String) msg.obj;
					((ProfileFragment)mFragment).profilePictureUpdateSuccess(url);	
				} catch (Exception e) {
				}
			}
			break;
		default:
			break;
		}
	}
	
	public void profilePicUpdateSuccess(String newProfilePicURL){
		// A null or empty URL goes down the failure path, so the fragment is never given a blank
		// URL.
		if(!TextUtils.isEmpty(newProfilePicURL)){
			Message msg = new Message();
			msg.what = SUCCESS;
			msg.obj = newProfilePicURL;
			sendMessage(msg);	
		}else{
			profilePicUpdateFailed();
		}
	}
	
	public void profilePicUpdateFailed(){
		Message msg = new Message();
		msg.what = FAILURE;
		sendMessage(msg);
	}
}
