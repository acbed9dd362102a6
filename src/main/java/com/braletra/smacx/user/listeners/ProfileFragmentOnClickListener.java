/*
 * Handles clicks on the profile header for one shown user, whose id and follow label are fixed at
 * construction. A follow click picks FOLLOW or UNFOLLOW from the label's current text and marks
 * the fragment as started. It then runs a FollowUserTask on a new thread, whose result returns
 * through a FollowHandler to the same ProfileFragment.
 */
package com.braletra.smacx.user.listeners;

import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velbevel.bulbul.R;
import com.braletra.smacx.discovery.tasks.helpers.FollowFriendsHelper;
import com.braletra.smacx.user.fragments.ProfileFragment;
import com.braletra.smacx.user.handlers.FollowHandler;
import com.braletra.smacx.user.tasks.FollowUserTask;

import java.util.ArrayList;

/**
 * Clicks of the profile header: edit_profile picks a new picture, follow_text follows the shown
 * user when the label reads "Follow" and unfollows them otherwise. Also the tab indicator's page
 * listener, which has nothing to do on a page change.
 */
public class ProfileFragmentOnClickListener implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private ProfileFragment fragment = null;
	private TextView followText = null;
	private String userID = null;

	public ProfileFragmentOnClickListener(ProfileFragment fragment, TextView followText, String userID) {
		this.fragment = fragment;
		this.followText = followText;
		this.userID = userID;
	}

	@Override
	public void onClick(View v) {
		// Clicks after the fragment has left its activity are ignored, because the task below
		// needs the activity's application context.
		if (fragment == null || fragment.getActivity() == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.edit_profile:
			fragment.selectImage();
			break;
		case R.id.follow_text:
			// With no user id or no label there is nothing to follow, so the click does nothing.
			if (TextUtils.isEmpty(userID) || followText == null) {
				return;
			}
			// Exact text match: any label other than the follow string means UNFOLLOW.
			FollowFriendsHelper.Type type = TextUtils.equals(followText.getText(),
					fragment.getString(R.string.follow)) ? FollowFriendsHelper.Type.FOLLOW
					: FollowFriendsHelper.Type.UNFOLLOW;
			// Called directly, before the thread starts, so the started state shows at once.
			fragment.onFollowStarted();
			ArrayList<String> ids = new ArrayList<String>();
			ids.add(userID);
			FollowUserTask task = new FollowUserTask(fragment.getActivity().getApplicationContext(), ids,
					new FollowHandler(fragment), type);
			new Thread(task).start();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
