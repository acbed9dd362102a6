/*
 * Runs a profile picture upload off the calling thread and reports the outcome to a
 * ChangeProfilePicHandler. run() hands the bitmap to ChangeProfilePicHelper, treats a non-empty
 * returned URL as success and anything else as failure, and invokes the handler callback on this
 * background thread.
 */
package com.braletra.smacx.user.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.braletra.smacx.user.handlers.ChangeProfilePicHandler;
import com.braletra.smacx.user.tasks.helpers.ChangeProfilePicHelper;

public class ChangeProfilePicThread extends Thread{

	private Context mContext = null;
	private ChangeProfilePicHandler mHandler = null;
	private Bitmap mNewProfilePicBitmap =null;
	
	public ChangeProfilePicThread(Context context, ChangeProfilePicHandler handler, Bitmap newProfilePicBitmap){
		this.mContext = context;
		this.mHandler = handler;
		this.mNewProfilePicBitmap = newProfilePicBitmap;
	}
	
	@Override
	public void run() {
		
		ChangeProfilePicHelper helper = new ChangeProfilePicHelper(mContext, mNewProfilePicBitmap);
		String newProfilePicURL = helper.execute();
		if(!TextUtils.isEmpty(newProfilePicURL)){
			didProfilePicUpdateSuccess(newProfilePicURL);
		}else{
			didProfilePicUpdateFailed();
		}
		
		
		super.run();
	}
	
	
	/**
	 * A null handler turns both callbacks into no-ops, so the outcome is dropped.
	 */
	private void didProfilePicUpdateSuccess(String newProfilePicURL){
		if(mHandler != null){
			mHandler.profilePicUpdateSuccess(newProfilePicURL);
		}
	}
	
	private void didProfilePicUpdateFailed(){
		if(mHandler != null){
			mHandler.profilePicUpdateFailed();
		}
	}
}
