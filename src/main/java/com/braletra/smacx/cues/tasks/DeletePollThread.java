package com.braletra.smacx.cues.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.cues.handlers.DeletePollHandler;
import com.braletra.smacx.cues.tasks.helpers.DeletePollHelper;

/**
 * Thread - Delete Poll
 *
 */
public class DeletePollThread extends Thread{

	/**
	 * Attributes
	 */
	private Context context;
	
	/**
	 * Null context or null cueBean notifies nothing. An empty cue id leaves result false, so the
	 * handler gets onFailure.
	 */
	private DeletePollHandler handler;
	
	private StreamBean cueBean;
	
	/**
	 * Constructor that takes in a handler
	 * @param context Activity Context
	 * @param handler Handler to notify listeners
	 */
	public DeletePollThread(Context context, DeletePollHandler handler, StreamBean cueBean){
		
		this.context = context;
		
		this.handler = handler;
		
		this.cueBean = cueBean;
	}
	
	
	@Override
	public void run() {
		boolean result=false;
		//Check for null context
		if(context != null && cueBean != null){
			//Check for null cueid
			if(!TextUtils.isEmpty(cueBean.getCueId())){
				//Create a helper instance and call execute method of it
				DeletePollHelper helper = new DeletePollHelper(context, cueBean.getCueId());
				// execute() runs on this thread, and the handler is called from here too, not from
				// the main thread.
				result = helper.execute();
			}
			//Check for null handler
			if(handler != null){
				if(result)
					handler.onSuccess(cueBean);
				else
					handler.onFailure(cueBean);
			}
		}
		super.run();
	}
}
