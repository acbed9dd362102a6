/*
 * Opens a user's profile when clicked. It checks network access, then asks a StreamActivity to
 * replace its fragment with a ProfileFragment for userId. When offline it shows the no_network
 * toast instead.
 */
package com.braletra.smacx.cues.listeners;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.user.fragments.ProfileFragment;

public class ProfileOnClickListener implements View.OnClickListener {

	/**
	 * activity
	 */
	private Activity activity = null;

	/**
	 * userId
	 */
	private String userId = null;

	/**
	 * isFromComment
	 */
	private boolean isFromComment = false;

	public ProfileOnClickListener(Activity activity, String userId, boolean isFromComment) {
		this.activity = activity;
		this.userId = userId;
		this.isFromComment = isFromComment;
	}

	@Override
	public void onClick(View v) {

		// An empty userId or a null activity makes the click do nothing.
		if (!TextUtils.isEmpty(userId) && activity != null) {
			showProfileScreen(userId);
		}
	}

	/**
	 * showProfileScreen
	 * 
	 * @param userId
	 */
	private void showProfileScreen(String userId) {

		if (activity != null) {

			// Connectivity is checked at click time, not when the listener is built.
			if (Util.isOnline(activity)) {

				if (!TextUtils.isEmpty(userId)) {
					
					// For an activity that is not a StreamActivity, the click ends here silently,
					// with no toast.
					if(activity instanceof StreamActivity){
						((StreamActivity)activity).replaceFragment(new ProfileFragment(userId), true);
					}

				} else {
					Toast.makeText(activity, activity.getResources().getString(R.string.general_error_message), Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(activity, activity.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			}

		}
	}

}
