/*
 * Starts an image search from the search box: the text becomes a single search key, a background
 * thread runs the query and a handler bound to the fragment receives the results. Connectivity is
 * checked before anything starts, and empty input or a missing fragment is only logged.
 */
package com.braletra.smacx.cues.pollcreation.listeners;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.cues.pollcreation.fragments.GoogleImagesFragment;
import com.braletra.smacx.cues.pollcreation.handlers.GetSearchedImagesHandler;
import com.braletra.smacx.cues.pollcreation.tasks.GetSearchedImagesThread;
import com.braletra.smacx.logging.Logger;

import java.util.ArrayList;

public class GoogleImagesEditorListener implements TextView.OnEditorActionListener {

	private GoogleImagesFragment fragment;
	private static final String TAG = "GoogleImagesEditorListener";

	public GoogleImagesEditorListener(GoogleImagesFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
		// Any editor action is treated as pressing the search button

		final String input = view.getText().toString();
		
		goButtonPressed(input);
		// Returning false leaves the action unconsumed, so the editor still runs its default
		// behaviour after the search starts.
		return false;
	}

	/**
	 * Can be called directly with search text as well as from the editor callback; any exception
	 * from starting the search is logged, not thrown.
	 */
	public void goButtonPressed(final String searchText) {

		if (this.fragment != null) {
			if (!TextUtils.isEmpty(searchText)) {

				if (Util.isOnline(this.fragment.getActivity())) {

					try {
						// Task : get all searched images
						fragment.showProgressBar();

						if (Util.isOnline(fragment.getActivity())) {

							ArrayList<String> searchKeys = new ArrayList<String>();
							searchKeys.add(searchText);
							
							// Both fragment flags are set before the thread starts, so they are in
							// place before the handler can deliver results.
							fragment.setUpdating(false);
							fragment.setLoadingMore(true);
							
							GetSearchedImagesHandler handler = new GetSearchedImagesHandler(fragment);
							
							GetSearchedImagesThread thread = new GetSearchedImagesThread(fragment.getActivity(), searchKeys, handler, true);
							thread.start();

						} else {
							Toast.makeText(fragment.getActivity(), fragment.getActivity().getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
						}
					} catch (final IllegalThreadStateException e) {
						Logger.warn(TAG, e.getLocalizedMessage());
					} catch (final Exception e) {
						Logger.warn(TAG, e.getLocalizedMessage());
						e.printStackTrace();
					}
				} else {
					Toast.makeText(fragment.getActivity(), fragment.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
				}
			} else {
				Logger.warn(TAG, "Search text is empty");
			}
		} else {
			Logger.warn(TAG, "Activity is null");
		}
	}
}
