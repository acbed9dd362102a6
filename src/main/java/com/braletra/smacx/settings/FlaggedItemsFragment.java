/*
 * Hosts the flagged-items screen: a CustomViewPager filled by FlaggedItemsAdapter for the current
 * user's id, a back button, and a styled TitlePageIndicator over the pages.
 * showPollsFragmentInOtherActivity passes a request to show polls on to the hosting
 * StreamActivity.
 */
package com.braletra.smacx.settings;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.customcontrol.CustomViewPager;
import com.braletra.smacx.cues.listeners.BackOnClickListener;
import com.braletra.smacx.home.StreamActivity;
import com.viewpagerindicator.TitlePageIndicator;

public class FlaggedItemsFragment extends Fragment {

	private CustomViewPager pager = null;
	private FlaggedItemsAdapter adapter = null;
	private String userID;

	public FlaggedItemsFragment() {
		// This default constructor is required
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.flagged_items, null);
		// With no attached activity, the bare layout is returned with no pager, adapter or
		// indicator set up.
		if (getActivity() != null) {
			userID = AppPropertiesUtil.getUserID(getActivity());
			pager = (CustomViewPager) rootView
					.findViewById(R.id.pager);
			adapter = new FlaggedItemsAdapter(getChildFragmentManager(), userID, pager);
			// The adapter is set before setViewPager below, because the indicator reads its titles
			// and page count from the pager's adapter.
			pager.setAdapter(adapter);
			LinearLayout backLayout = (LinearLayout) rootView.findViewById(R.id.back_layout);
			backLayout.setOnClickListener(new BackOnClickListener(this));
			TitlePageIndicator indicator = (TitlePageIndicator) rootView.findViewById(R.id.indicator);

			indicator.setViewPager(pager);
			final float density = getResources().getDisplayMetrics().density;
			// The colours are ARGB, so alpha 00 makes the indicator background fully transparent.
			indicator.setBackgroundColor(0x00FFFFFF);
			indicator.setFooterColor(0xFF23648E);
			// Scales dp to pixels. For example, a density of 2.0 gives a 2-pixel footer line and a
			// 4-pixel underline.
			indicator.setFooterLineHeight(1 * density); //1dp
			indicator.setFooterIndicatorHeight(2 * density);
			indicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Underline);
			indicator.setTextColor(0xFF585858);
			indicator.setSelectedColor(0xFF23648E);
			// Show selected tab by bold
			indicator.setSelectedBold(true);
			// Redraws the indicator so the style settings above take effect on titles that are
			// already laid out.
			indicator.notifyDataSetChanged();

			Typeface tf = AppPropertiesUtil.getNormalTTF(getActivity());
			AppPropertiesUtil.getBoldTTF(getActivity());

			if (tf != null) {
				indicator.setTypeface(tf);
			}

		}

		return rootView;
	}


	/**
	 * Does nothing unless the host activity is a StreamActivity. That activity is given the
	 * position and its own cue list to show the polls.
	 */
	public void showPollsFragmentInOtherActivity(final int position) {
		if (getActivity() != null && getActivity() instanceof StreamActivity) {
			StreamActivity streamActivity = ((StreamActivity) getActivity());
			streamActivity.showPollsFragment(position, (streamActivity.getmCues()));
		}
	}
}
