package com.braletra.smacx.registrations;

import android.content.Intent;

/**
 * Implemented by whatever started a sign-up flow, so the activity can hand results back to it.
 */
public interface SMACxCallBackManager {

	/**
	 * This method is used to handle the result returned from the respective
	 * signup processor
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @return true if the result was processed else false
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data);

}
