/*
 * Routes a delete tap on a poll option row to the options fragment that owns it, which does the
 * removal.
 */
package com.braletra.smacx.cues.pollcreation.listeners;

import android.support.v4.app.Fragment;
import android.view.View;

import com.braletra.smacx.cues.pollcreation.fragments.AddPollsFragment;
import com.braletra.smacx.cues.pollcreation.fragments.AddTextOptionsFragment;

public class DeletePollOptionOnClickListener implements View.OnClickListener {

	private Fragment fragment;
	private int position;
	private View view;

	public DeletePollOptionOnClickListener(Fragment fragment, View view, int position) {
		super();
		this.fragment = fragment;
		this.view = view;
		this.position = position;
	}

	/**
	 * AddPollsFragment receives the row and its index, AddTextOptionsFragment only the row; a null
	 * or other fragment ignores the tap.
	 */
	@Override
	public void onClick(View v) {

		// Task: Check the fragment type and call respective delete method
		if (fragment != null && fragment instanceof AddPollsFragment) {
			((AddPollsFragment) fragment).deletePollOption(view, position);
		} else if(fragment != null && fragment instanceof AddTextOptionsFragment) {
			((AddTextOptionsFragment) fragment).deletePollOption(view);
		}
	}
}
