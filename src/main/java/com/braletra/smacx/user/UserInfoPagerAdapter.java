/*
 * Builds the pages of a user profile pager, choosing each page's fragment by matching its tab
 * title, ignoring case, against a fixed set of names. Poll tabs become a CuesFragment with a
 * Coverage value, and network tabs become a UserNetworkFragment, all for the stored userID. As a
 * FragmentStatePagerAdapter, it may destroy off-screen pages and recreate them through getItem.
 */
package com.braletra.smacx.user;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.braletra.smacx.app.util.Coverage;
import com.braletra.smacx.cues.fragments.CuesFragment;
import com.braletra.smacx.discovery.fragments.UserNetworkFragment;
import com.braletra.smacx.user.fragments.ProfileFragment;

import java.util.ArrayList;

public class UserInfoPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<String> titles = null;
	private String userID = null;
	private ProfileFragment fragment = null;
	public static int USER_STREAM_FRAGMENT_INDEX = 0;
	private Fragment cuesFragment;

	public UserInfoPagerAdapter(FragmentManager fm, ArrayList<String> titles, String userId, ProfileFragment frgment) {
		super(fm);
		this.titles = titles;
		this.userID = userId;
		fragment = frgment;
	}

	@Override
	public Fragment getItem(int position) {
		
		// For example, "Polls" and "Public Polls" both map to MY_PUBLIC. A title matching no name,
		// or an empty list, yields null.
		if (titles != null && titles.size() > 0) {
			if (titles.get(position).equalsIgnoreCase("Draft Polls")) {
				return new CuesFragment(Coverage.DRAFT_POLLS, userID, false);
			} else if (titles.get(position).equalsIgnoreCase("Polls") || titles.get(position).equalsIgnoreCase("Public Polls")) {
				return new CuesFragment(Coverage.MY_PUBLIC, userID, false);
			} else if (titles.get(position).equalsIgnoreCase("Private Polls")) {
				return new CuesFragment(Coverage.MY_PRIVATE, userID, false);
			} else if (titles.get(position).equalsIgnoreCase("Following")) {
				return new UserNetworkFragment(UserNetworkFragment.UserNetwork.FOLLOWING, userID, false);
			} else if (titles.get(position).equalsIgnoreCase("Followers")) {
				return new UserNetworkFragment(UserNetworkFragment.UserNetwork.FOLLOWERS, userID, false);
			}  else if (titles.get(position).equalsIgnoreCase("Rejected Polls")) {
				return new CuesFragment(Coverage.REJECTED_POLLS, userID, false);
			}
			
		}
		return null;
	}

	@Override
	public int getCount() {
		return titles != null ? titles.size() : 0;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A position past the end gives an empty title instead of throwing.
		return titles != null && titles.size() > position ? titles.get(position) : "";
	}

	/**
	 * Only the reference is replaced. getCount and getItem read the new list from then on, but the
	 * adapter does not notify its pager itself.
	 */
	public void setTitles(ArrayList<String> titles) {
		this.titles = titles;
	}

}
