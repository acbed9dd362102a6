/*
 * Carries the results of a stream-detail fetch from a worker thread back to whichever owner built
 * this handler, on the thread whose looper it was created on. Each constructor sets up one kind of
 * owner: a fragment with a type and alert message, an activity, or a broadcast receiver with a
 * notification intent and ids. willStartTask, didFetchFeedComplete and failed post messages.
 * handleMessage then checks the fragment, the activity and the receiver in turn and calls the
 * matching success or failure method.
 */
package com.braletra.smacx.cues.privatecues.handlers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.util.webview.DisplayWebContentActivity;
import com.braletra.smacx.feed.fragments.MyFeedFragment;
import com.braletra.smacx.notification.NotificationsReceiver;
import com.braletra.smacx.settings.fragments.FlaggedCommentsFragment;

public class GetStreamDetailsHandler extends Handler {
	/**
	 * Constants
	 */
	private static final String TAG = "GetStreamDetailsHandler";
	
	/**
	 * These values travel in Message.what. PRE_EXECUTE matches no case in handleMessage, so a
	 * start message only reaches the base handler.
	 */
	private static final int PRE_EXECUTE  = 1;
	private static final int SUCCESS      = 2;
	private static final int FAILURE      = 3;
	/**
	 * Bundle key under which the fetched bean is stored as a Parcelable.
	 */
	private static final String CUE_OBJECT    = "cueObject";
	
	private Fragment mFragment;
	private String type,alertMessage;
	private Activity activity;
	private BroadcastReceiver mReceiver;
	private Intent intent;
	private String commentId,notificationMessage,cueId;

    public GetStreamDetailsHandler(Fragment fragment, String type, String alertMessage) {
        this.mFragment = fragment;
		this.type = type;
		this.alertMessage = alertMessage;
    }
    
    public GetStreamDetailsHandler(Activity activity) {
        this.activity = activity;
    }
    
    /**
     * The intent, ids and message are kept so the receiver gets them back on success. On failure
     * the receiver gets only the intent.
     */
    public GetStreamDetailsHandler(BroadcastReceiver receiver, Intent intent, String commentId, String notificationMessage, String cueId) {
        this.mFragment = null;
        this.mReceiver = receiver;
        this.intent = intent;
        this.commentId = commentId;
        this.cueId = cueId;
        this.notificationMessage = notificationMessage;
    }

	/**
	 * Called when about to begin task
	 */
	public void willStartTask() {
		sendEmptyMessage(PRE_EXECUTE);
	}
	
	/**
	 * Called when fetching the stream details is complete
	 */
	public void didFetchFeedComplete(StreamBean cue) {
		Message msg = new Message();
		msg.what    = SUCCESS;
		
		// With a null cue no bundle is attached, so handleMessage finds no key and delivers a null
		// cue as a success.
		if(cue != null){
			Bundle bundle = new Bundle();
			bundle.putParcelable(CUE_OBJECT, cue);
			msg.setData(bundle);
		}
		
		sendMessage(msg);
	}
	
	/**
	 * Called if task failed
	 */
	public void failed(int statusCode, int errorCode, String reasonPhrase) {
		Message msg = new Message();
		msg.what    = FAILURE;
		msg.arg1 = statusCode;
		msg.arg2 = errorCode;
		msg.obj = reasonPhrase;
		sendMessage(msg);
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case SUCCESS:
			    
			    Bundle data = msg.getData();
			    
			    StreamBean cue = null;
			    
			    if(data != null && data.containsKey(CUE_OBJECT)){
			        cue = data.getParcelable(CUE_OBJECT);
			    }
				
				// Only the first owner that matches is called. MyFeedFragment also gets back the
				// type and alert message given at construction.
				if(mFragment != null && mFragment instanceof MyFeedFragment)
				    ((MyFeedFragment) mFragment).fetchingCuePollDetailsSuccess(cue,type,alertMessage);
				else if(mFragment != null && mFragment instanceof FlaggedCommentsFragment)
            		((FlaggedCommentsFragment)mFragment).openPollDetailsSuccess(cue);
				else if(activity != null && activity instanceof DisplayWebContentActivity){
				     ((DisplayWebContentActivity) activity).fetchingCuePollDetailsSuccess(cue);
				}else if(mReceiver != null && mReceiver instanceof NotificationsReceiver){
			        ((NotificationsReceiver) mReceiver).fetchingCuePollDetailsSuccess(cue,intent,commentId,notificationMessage);
			    }
				
				break;

			case FAILURE:
				// The status, error code and reason set by failed are not passed to any owner.
				if(mFragment != null && mFragment instanceof MyFeedFragment)
				    ((MyFeedFragment) mFragment).fetchingCuePollDetailsFailed();
				else if(mFragment != null && mFragment instanceof FlaggedCommentsFragment)
            		((FlaggedCommentsFragment)mFragment).fetchingCuePollDetailsFailed();
				else if(activity != null && activity instanceof DisplayWebContentActivity){
				     ((DisplayWebContentActivity) activity).fetchingCuePollDetailsFailed();
				}else if(mReceiver != null && mReceiver instanceof NotificationsReceiver){
                    ((NotificationsReceiver) mReceiver).fetchingCuePollDetailsFailed(intent);
                }
				
				break;
		}
		super.handleMessage(msg);
	}
}
