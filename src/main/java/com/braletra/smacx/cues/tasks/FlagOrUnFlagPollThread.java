package com.braletra.smacx.cues.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.cues.comments.tasks.helper.FlagOrUnFlagCommentHelper.FLAG_TYPE;
import com.braletra.smacx.cues.handlers.FlagOrUnFlagPollHandler;
import com.braletra.smacx.cues.tasks.helpers.FlagOrUnFlagPollHelper;

/**
 * Thread - Flag/Unflag Poll
 *
 */
public class FlagOrUnFlagPollThread extends Thread{

	/**
	 * Attributes
	 */
	private Context context;
	
	/**
	 * Null context or null cueBean notifies nothing. An empty cue id leaves result false, so the
	 * handler gets onFailure.
	 */
	private FlagOrUnFlagPollHandler handler;
	
	private StreamBean cueBean;
	
	/**
	 * Constructor that takes in a handler
	 * @param context Activity Context
	 * @param handler Handler to notify listeners
	 */
	public FlagOrUnFlagPollThread(Context context, FlagOrUnFlagPollHandler handler, StreamBean cueBean){
		
		this.context = context;
		
		this.handler = handler;
		
		this.cueBean = cueBean;
	}
	
	
	@Override
	public void run() {
		// The request asks for the opposite of the current local state: a flagged poll sends
		// UNFLAG, an unflagged one sends FLAG.
		boolean result=false;
		//Check for null context
		if(context != null && cueBean != null){
			//Check for null cueid
			if(!TextUtils.isEmpty(cueBean.getCueId())){
				//Flag Or UnFlag Comment type
				FLAG_TYPE type = FLAG_TYPE.FLAG;
				//Check whether Poll Item is flagged or not
				if(cueBean.isFlagged()){
					//Set UnFlag Type
					type = FLAG_TYPE.UNFLAG;
				}else{
					//Set Flag Type
					type = FLAG_TYPE.FLAG;
				}
				//Create a helper instance and call execute method of it
				FlagOrUnFlagPollHelper helper = new FlagOrUnFlagPollHelper(context, cueBean.getCueId(), type);
				result = helper.execute();
			}
			//Check for null handler
			if(handler != null){
				// The bean is flipped in place only after the server reports success, and before
				// onSuccess, so the handler sees the new state. On failure the bean is left
				// unchanged.
				if(result){
					//Check whether PollItem is flagged or not
					if(cueBean.isFlagged()){
						//Set Unflagged Status
						cueBean.setFlagged(false);
					}else{
						//Set Flagged status
						cueBean.setFlagged(true);
					}
					handler.onSuccess(cueBean);
				}
				else
					handler.onFailure(cueBean);
			}
		}
		super.run();
	}
}
