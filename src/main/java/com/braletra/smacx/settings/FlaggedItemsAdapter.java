/*
 * Feeds a two-page ViewPager: page 0 lists the user's flagged polls and page 1 lists the flagged
 * comments. The title list sets both the page count and the tab labels. As a
 * FragmentStatePagerAdapter, it asks getItem for a fresh fragment whenever a page has to be
 * rebuilt.
 */
package com.braletra.smacx.settings;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.braletra.smacx.app.util.Coverage;
import com.braletra.smacx.app.util.customcontrol.CustomViewPager;
import com.braletra.smacx.cues.fragments.CuesFragment;
import com.braletra.smacx.settings.fragments.FlaggedCommentsFragment;

import java.util.ArrayList;

public class FlaggedItemsAdapter extends FragmentStatePagerAdapter {

	private ArrayList<String> titles = null;
	private String userID = null;
	private CustomViewPager viewPager;

	public FlaggedItemsAdapter(FragmentManager fm, String userID, CustomViewPager viewPager) {
		super(fm);
		this.userID = userID;
		this.viewPager = viewPager;
		setTitles();
	}

	@Override
	public Fragment getItem(int position) {

		Fragment fragment;
		switch (position) {
			case 0:
				fragment = new CuesFragment(Coverage.FLAGGED_CUES, userID, false);
				break;
			case 1:
				fragment = new FlaggedCommentsFragment(viewPager);
				break;
			default:
				fragment = new CuesFragment(Coverage.FLAGGED_CUES, userID, false);
				break;
		}

		return fragment;
	}

	@Override
	public int getCount() {
		if (titles != null) {
			return titles.size();
		} else {
			return 0;
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (titles != null && titles.size() > position) {
			return titles.get(position);
		}
		return "";

	}

	/**
	 * The order of titles must match the positions in getItem: "Polls" is 0 and "Comments" is 1.
	 */
	private void setTitles() {
		titles = new ArrayList<String>();
		titles.add("Polls");
		titles.add("Comments");

	}

}
