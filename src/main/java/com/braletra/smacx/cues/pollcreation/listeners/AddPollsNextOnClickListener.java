package com.braletra.smacx.cues.pollcreation.listeners;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.Toast;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.model.PollBean;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.cues.pollcreation.CreationFragmentActivity;
import com.braletra.smacx.cues.pollcreation.fragments.AddPollsFragment;
import com.braletra.smacx.cues.pollcreation.fragments.AddTextOptionsFragment;

/**
 * Handles the "next" button on the add-polls and text-options screens. It plays a bounce-in then a
 * bounce-out animation and acts only after both have finished.
 */
public class AddPollsNextOnClickListener implements View.OnClickListener {

	private Fragment fragment;
	private CheckBox checkBox;
	private PollBean pollBean;
	/**
	 * Holds the result of the last validation, and is read only inside showEditPollFragment.
	 */
	private boolean areAllFieldsFilled;

	public AddPollsNextOnClickListener(Fragment fragment, CheckBox checkBox, PollBean pollBean) {
		super();
		this.fragment = fragment;
		this.checkBox = checkBox;
		this.pollBean = pollBean;
	}

	/**
	 * With this constructor checkBox stays null, so showEditPollFragment validates the fields but
	 * never forwards to the activity.
	 */
	public AddPollsNextOnClickListener(Fragment fragment, PollBean pollBean) {
		super();
		this.fragment = fragment;
		this.pollBean = pollBean;
	}

	@Override
	public void onClick(final View v) {

		// Without a live activity no animation resource can be loaded, so the click is ignored.
		if (fragment != null && fragment.getActivity() != null) {

			// Code for showing "sticky" like bounce effect to the view

			// 1. Create animaton reference and load animation to the reference
			final Animation bounceInAnim = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.bounce_in);

			// 2. Start animation of view
			v.startAnimation(bounceInAnim);

			// 3. Animation listener for listening the animation
			bounceInAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// 4. After animation ends again start the new animation
					// flow
					final Animation bounceOutAnim = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.bounce_out_anim);
					// The second animation starts only when the first ends, which chains the two
					// bounces.
					v.startAnimation(bounceOutAnim);
					bounceOutAnim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {

							// The action runs only after both animations. A fragment of any other
							// type does nothing.
							if (fragment instanceof AddPollsFragment) {
								// Task: To show the edit poll fragment using
								// CreationFragmentActivity
								showEditPollFragment();
							} else if (fragment instanceof AddTextOptionsFragment) {
								// Task: To create the poll with text option
								((AddTextOptionsFragment) fragment).createTextPoll();
							}
						}
					});

				}
			});
		}
	}

	/**
	 * Method to show the edit poll fragment
	 */
	private void showEditPollFragment() {

		// Task: To show the edit poll fragment using CreationFragmentActivity

		// #1. Check if fragment and its activity is not null
		if (fragment != null && fragment.getActivity() != null) {

			// #2. Get reference for activity
			Activity activity = fragment.getActivity();

			// #3. Check is activity is not null and an instance of
			// CreationFragmentActivity & also check if pollbean object is not
			// null
			if (activity != null && activity instanceof CreationFragmentActivity && pollBean != null) {

				// #4. Check if user has entered all fields or not
				areAllFieldsFilled = ((AddPollsFragment) fragment).areAllFieldsFilled();

				// #5. if all fields filled then show next screen else show
				// toast
				if (areAllFieldsFilled) {

					// #6. Check if the device is online or not
					if (activity != null && Util.isOnline(activity)) {

						// #8. Check if check box is not null
						if (checkBox != null) {

							// #9. Get status of the check box
							boolean isAutoSelected = checkBox.isChecked();

							// #10. Send this status back to the
							// CreationFragmentActivity
							((CreationFragmentActivity) activity).showEditPollFragment(pollBean, isAutoSelected);
						}
					} else {

						// #11. Show toast if there is no internet connection
						Toast.makeText(activity, activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
					}
				} else {

					// #12. show the toast
					Toast.makeText(activity, "Please fill all the fields", Toast.LENGTH_SHORT).show();

				}
			}
		}
	}
}
