/*
 * Carries the result of the flagged-comments fetch from a worker thread back to the thread that
 * built this handler. onSuccess and onFailure wrap the outcome in a Message and post it, and
 * handleMessage later hands it to the attached fragment, but only when that fragment is a
 * FlaggedCommentsFragment. The no-argument Handler constructor binds to the creating thread's
 * Looper, so the handler must be built on the UI thread for these callbacks to touch views.
 */
package com.braletra.smacx.settings.handlers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.braletra.smacx.app.model.CommentBean;
import com.braletra.smacx.settings.fragments.FlaggedCommentsFragment;

import java.util.ArrayList;

public class GetFlaggedCommentsHandler extends Handler {

	/**
	 * Values for Message.what that tell handleMessage which fragment callback to run.
	 */
	private final static int SUCCESS = 1;
	private final static int FAILURE = 2;
	/**
	 * Bundle key that onSuccess writes and the SUCCESS case reads, so both sides must use the same
	 * key.
	 */
	private final static String COMMENTS = "comments";

	/**
	 * When this is null, every message is dropped without a callback.
	 */
	private Fragment fragment = null;
	
	public GetFlaggedCommentsHandler() {
		
	}

	public GetFlaggedCommentsHandler(Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case SUCCESS:
		{
			if (fragment == null) {
				break;
			} else if (fragment != null && fragment instanceof FlaggedCommentsFragment) {
				// If onSuccess got a null list, no Bundle was attached, getData() returns an empty
				// Bundle, and showComments receives null.
				ArrayList<CommentBean> commentsList = (ArrayList<CommentBean>) msg.getData().getSerializable(COMMENTS);
				((FlaggedCommentsFragment) fragment).showComments(commentsList);
			}
			break;
		}
		case FAILURE:
		{
			if (fragment == null) {
				break;
			} else if (fragment != null && fragment instanceof FlaggedCommentsFragment) {
				((FlaggedCommentsFragment) fragment).getCommentsError();
			}		
		}
		default:
		
		}

		super.handleMessage(msg);
	}

	/**
	 * Runs on the caller's thread and only queues the list, so showComments runs later on this
	 * handler's Looper.
	 */
	public void onSuccess(ArrayList<CommentBean> commentsList) {
		Message msg = new Message();
		msg.what = SUCCESS;
		if (commentsList != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable(COMMENTS, commentsList);
			msg.setData(bundle);
		}
		sendMessage(msg);
	}

	public void onFailure() {
		Message msg = new Message();
		msg.what = FAILURE;
		sendMessage(msg);
	}
}
