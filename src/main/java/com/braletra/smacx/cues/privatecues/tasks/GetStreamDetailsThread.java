package com.braletra.smacx.cues.privatecues.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.cues.privatecues.handlers.GetStreamDetailsHandler;
import com.braletra.smacx.cues.privatecues.tasks.helpers.GetStreamDetailsHelper;
import com.braletra.smacx.logging.Logger;

/**
 * Checks its inputs, then runs the blocking fetch on this thread. Results reach the caller only
 * through the handler.
 */
public class GetStreamDetailsThread extends Thread{

	/**
	 * Constants
	 */
	private static final String TAG = "GetStreamDetailsThread";
	
	/**
	 * Attributes
	 */
	private Context mContext;
	private GetStreamDetailsHandler mHandler;
	private String mId;
	private String mUserId;
	
	/**
	 * Constructor that takes in a handler
	 * @param context Activity Context
	 * @param id Id
	 * @param userId User id
	 * @param handler Handler to notify listeners
	 */
	public GetStreamDetailsThread(Context context, String id, String userId, GetStreamDetailsHandler handler){
		
		mContext = context;
		
		mHandler = handler;
		
		mId = id;
		
		mUserId = userId;
	}
	
	@Override
	public void run() {
		//Check for null
		if(mContext != null){
			//Check for null/empty id
			if(!TextUtils.isEmpty(mId)){
				//Notify task start
				willStartTask();
				//Create a helper instance
				GetStreamDetailsHelper helper = new GetStreamDetailsHelper(mContext, mUserId, mHandler);
				//Get stream details from backend
				helper.fetch(mId);
			}else{
				// Local failures report -1 for both codes and an empty reason, because no HTTP
				// response exists yet.
				didFetchError();
				Logger.warn(TAG, "id is null");
			}
		}else{
			didFetchError();
			Logger.warn(TAG, "Context is null");
		}
		super.run();
	}
	
	/**
	 * Called when about to begin task
	 */
	private void willStartTask(){
		if(mHandler != null){
			mHandler.willStartTask();
		}else{
			Logger.warn(TAG, "Handler is null");
		}
	}
	
	/**
	 * Error callback
	 */
	private void didFetchError(){
		//Check for null handler
		if(mHandler != null){
			mHandler.failed(-1, -1, "");
		}
	}
}
