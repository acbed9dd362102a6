package com.braletra.smacx.cues.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.util.customcontrol.CustomViewPager;
import com.braletra.smacx.cues.fragments.StreamDetailsFragment;

import java.util.ArrayList;

/**
 * One StreamDetailsFragment per stream bean. Each page gets the pager, so it waits for
 * startTimers before fetching, and this adapter, so a deleted page can hand on the new list.
 * The pages that are currently created are kept by position for getRegisteredFragment.
 */
public class ViewPageAdapter extends FragmentStatePagerAdapter {

	protected ArrayList<StreamBean> mCues;

	protected CustomViewPager viewPager;

	private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

	public ViewPageAdapter(FragmentManager fm, ArrayList<StreamBean> cues, CustomViewPager viewPager) {
		super(fm);
		this.viewPager = viewPager;
		// A copy, so a change to the caller's list reaches the pager only through
		// updateCuesAdapter, which also tells the pager.
		this.mCues = cues != null ? new ArrayList<StreamBean>(cues) : new ArrayList<StreamBean>();
	}

	@Override
	public Fragment getItem(int position) {
		return new StreamDetailsFragment(mCues.get(position), viewPager, position, this);
	}

	@Override
	public int getCount() {
		return mCues.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		registeredFragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		registeredFragments.remove(position);
		super.destroyItem(container, position, object);
	}

	/**
	 * The page created at this position, or null when it is not created.
	 */
	public Fragment getRegisteredFragment(int position) {
		return registeredFragments.get(position);
	}

	/**
	 * Takes the refreshed list (a next page appended, or a bean deleted) and rebuilds the pages
	 * whose bean moved.
	 */
	public void updateCuesAdapter(ArrayList<StreamBean> cues) {
		mCues = cues != null ? new ArrayList<StreamBean>(cues) : new ArrayList<StreamBean>();
		notifyDataSetChanged();
	}

	/**
	 * A page keeps its place while its bean is still at the same index (e.g. when a next page is
	 * appended). Any other page is built again, since a FragmentStatePagerAdapter cannot move a
	 * page to another index.
	 */
	@Override
	public int getItemPosition(Object object) {
		int index = registeredFragments.indexOfValue((Fragment) object);
		if (index >= 0) {
			int position = registeredFragments.keyAt(index);
			StreamBean bean = getBean((Fragment) object);
			if (bean != null && position < mCues.size() && mCues.get(position) == bean) {
				return POSITION_UNCHANGED;
			}
		}
		return POSITION_NONE;
	}

	protected StreamBean getBean(Fragment fragment) {
		if (fragment instanceof StreamDetailsFragment) {
			return ((StreamDetailsFragment) fragment).getmCueBean();
		}
		return null;
	}
}
