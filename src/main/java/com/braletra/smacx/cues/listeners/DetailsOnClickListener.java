package com.braletra.smacx.cues.listeners;

import android.support.v4.app.Fragment;
import android.view.View;

import com.velbevel.bulbul.R;
import com.braletra.smacx.cues.fragments.CardDetailFragment;
import com.braletra.smacx.cues.fragments.StreamDetailsFragment;

/**
 * Flag and delete buttons of a detail page: flag_poll flags or unflags the poll, delete_poll
 * deletes the user's own poll. The fragment shows the progress and gets the result.
 */
public class DetailsOnClickListener implements View.OnClickListener {

	private Fragment fragment = null;

	public DetailsOnClickListener(Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (v == null || fragment == null || fragment.getActivity() == null) {
			return;
		}
		if (v.getId() == R.id.flag_poll) {
			if (fragment instanceof StreamDetailsFragment) {
				((StreamDetailsFragment) fragment).flag();
			} else if (fragment instanceof CardDetailFragment) {
				((CardDetailFragment) fragment).flag();
			}
		} else if (v.getId() == R.id.delete_poll) {
			if (fragment instanceof StreamDetailsFragment) {
				((StreamDetailsFragment) fragment).deleteStreamBean();
			} else if (fragment instanceof CardDetailFragment) {
				((CardDetailFragment) fragment).deleteStreamBean();
			}
		}
	}
}
