package com.braletra.smacx.cues.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.util.customcontrol.CustomViewPager;
import com.braletra.smacx.cues.fragments.CardDetailFragment;

import java.util.ArrayList;

/**
 * The card pager's adapter: the same paging as ViewPageAdapter, with one CardDetailFragment per
 * stream bean. Being a ViewPageAdapter, a card deleted in CardDetailFragment hands the new list
 * on through updateCuesAdapter.
 */
public class CardViewPagerAdapter extends ViewPageAdapter {

	public CardViewPagerAdapter(FragmentManager fm, ArrayList<StreamBean> cues, CustomViewPager viewPager) {
		super(fm, cues, viewPager);
	}

	@Override
	public Fragment getItem(int position) {
		return new CardDetailFragment(mCues.get(position), viewPager, position);
	}

	@Override
	protected StreamBean getBean(Fragment fragment) {
		if (fragment instanceof CardDetailFragment) {
			return ((CardDetailFragment) fragment).getmCueBean();
		}
		return null;
	}
}
