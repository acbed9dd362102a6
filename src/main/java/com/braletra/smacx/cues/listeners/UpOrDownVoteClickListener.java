package com.braletra.smacx.cues.listeners;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.cues.fragments.CardDetailFragment;
import com.braletra.smacx.cues.fragments.StreamDetailsFragment;
import com.braletra.smacx.cues.handlers.UpOrDownVoteHandler;
import com.braletra.smacx.cues.tasks.UpOrDownVoteThread;
import com.braletra.smacx.cues.tasks.helpers.UpOrDownVoteHelper;

/**
 * Starts an up or down vote for one cue from a StreamDetailsFragment or CardDetailFragment,
 * showing the progress bar and blocking further clicks while it runs.
 */
public class UpOrDownVoteClickListener implements View.OnClickListener {

	/**
	 * votingType
	 */
	private UpOrDownVoteHelper.VOTING_TYPE votingType;

	/**
	 * fragment
	 */
	private Fragment fragment = null;

	/**
	 * cueId
	 */
	private String cueId = null;

	/**
	 * view
	 */
	private View view = null;

	/**
	 * progressBar
	 */
	private ProgressBar progressBar = null;

	/**
	 * UpOrDownVote
	 * 
	 * @param fragment
	 * @param votingType
	 * @param cueId
	 * @param view
	 * @param progressBar
	 */
	public UpOrDownVoteClickListener(Fragment fragment, UpOrDownVoteHelper.VOTING_TYPE votingType, String cueId, View view, ProgressBar progressBar) {
		this.votingType = votingType;
		this.fragment = fragment;
		this.cueId = cueId;
		this.view = view;
		this.progressBar = progressBar;
	}

	/**
	 * onClick
	 */
	@Override
	public void onClick(View v) {

		// A selected view is skipped, so tapping the current choice again does nothing.
		if (v != null && !v.isSelected()) {

			if (fragment != null && fragment.getActivity() != null) {

				if (fragment instanceof StreamDetailsFragment || fragment instanceof CardDetailFragment) {

					// check for network availability
					if (Util.isOnline(fragment.getActivity())) {

						// hide no internet view
						if (fragment instanceof StreamDetailsFragment) {
							((StreamDetailsFragment) fragment).hideNoInternetView();
						} else {
							((CardDetailFragment) fragment).hideNoInternetView();
						}

						// cueId, view and progressBar are all required. If any is missing, nothing
						// is disabled and no vote is sent, though the no-internet view has already
						// been hidden.
						if (!TextUtils.isEmpty(cueId) && view != null && progressBar != null) {

							// disable the clicks until the vote is over.
							view.setClickable(false);
							// Both the paired view and the tapped one stop taking clicks, so a
							// second vote cannot start while this one runs. Nothing in this
							// listener re-enables them.
							v.setClickable(false);

							progressBar.setVisibility(View.VISIBLE);

							// handle up or down vote click
							if (fragment instanceof StreamDetailsFragment) {
								((StreamDetailsFragment) fragment).handleVoteClick(votingType);
							} else {
								((CardDetailFragment) fragment).handleVoteClick(votingType);
							}

							// create stream vote handler
							UpOrDownVoteHandler handler = new UpOrDownVoteHandler(fragment, votingType);
							
							// start the thread for up or down vote process
							UpOrDownVoteThread thread = new UpOrDownVoteThread(fragment.getActivity(), handler, cueId, votingType);
							// The handler was created on the UI thread, so the vote result is
							// handled there.
							thread.start();
						}

					} else {
						// show no internet view
						if (fragment instanceof StreamDetailsFragment) {
							((StreamDetailsFragment) fragment).showNoInternetView();
						} else {
							((CardDetailFragment) fragment).showNoInternetView();
						}
					}
				}

			}

		}

	}

}
