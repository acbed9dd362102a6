package com.braletra.smacx.cues.pollcreation.listeners;

import android.view.View;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.model.PollBean;
import com.braletra.smacx.cues.pollcreation.fragments.LocationSelectionFragment;

/**
 * The audience rows of the location screen: private, national or nearby. Each builds the poll
 * bean with that audience and opens the question screen. Nearby needs a location first: without
 * one the GPS lookup is started and the fragment replays the tap once the location is known.
 */
public class LocationOnClickListener implements View.OnClickListener {

	private LocationSelectionFragment fragment;

	public LocationOnClickListener(LocationSelectionFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment == null || fragment.getActivity() == null || v == null) {
			return;
		}
		// A second tap before the next screen shows is ignored. onResume clears the flag.
		if (fragment.isClicked()) {
			return;
		}

		PollBean pollBean = new PollBean();
		switch (v.getId()) {
		case R.id.private_layout:
			pollBean.setPrivate(true);
			pollBean.setNational(false);
			break;
		case R.id.national_layout:
			pollBean.setPrivate(false);
			pollBean.setNational(true);
			break;
		case R.id.nearby_layout:
			if (fragment.getLatitude() == 0 || fragment.getLongitude() == 0) {
				fragment.setNearByClicked(true);
				fragment.getLocationFromGpsTracker(true, false);
				if (fragment.getLatitude() == 0 || fragment.getLongitude() == 0) {
					// Waits for the location settings or the lookup.
					return;
				}
			}
			fragment.setNearByClicked(false);
			pollBean.setPrivate(false);
			pollBean.setNational(false);
			pollBean.setLatitude(fragment.getLatitude());
			pollBean.setLongitude(fragment.getLongitude());
			break;
		default:
			return;
		}
		fragment.setClicked(true);
		fragment.showPollCreatonFragment(pollBean);
	}
}
