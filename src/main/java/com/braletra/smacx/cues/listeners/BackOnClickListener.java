/*
 * Handles a back button. On the first click through a fragment it resolves and caches the activity
 * and logs an analytics event. It plays bounce_in and then bounce_out on the clicked view. When
 * both finish, it hides the soft keyboard (fragment case only) and calls onBackPressed. The
 * activity field is shared between the click and both animation callbacks.
 */
package com.braletra.smacx.cues.listeners;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.analytics.FbAnalyticsHelper;

public class BackOnClickListener implements View.OnClickListener {

	private Activity activity = null;

	private Fragment fragment = null;

	public BackOnClickListener(Fragment fragment) {
		this.fragment = fragment;
	}

	public BackOnClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {

		// activity is null only for a listener built from a fragment. Once a click caches the
		// fragment's activity, later clicks skip this block and its analytics event.
		if (activity == null) {
			if (fragment != null) {
				activity = fragment.getActivity();
			}

			new FbAnalyticsHelper(activity).sendEventFB("BookDetailPage_Hit_Back");
		}

		// When no activity can be found, for example a detached fragment, the click does nothing
		// beyond the event above.
		if (activity != null) {

			Animation bounceInAnim = AnimationUtils.loadAnimation(activity, R.anim.bounce_in);
			v.startAnimation(bounceInAnim);
			bounceInAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The back action waits for both animations in turn: bounce_in ends, then
					// bounce_out plays, and only its end runs the back press.
					Animation bounceOutAnim = AnimationUtils.loadAnimation(activity, R.anim.bounce_out_anim);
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

							// Only the fragment path hides the keyboard, using its view's window
							// token. A listener built from an activity goes straight to
							// onBackPressed.
							if (fragment != null) {

								activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
								InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(fragment.getView().getWindowToken(), 0);

							}

							activity.onBackPressed();
						}

					});

				}

			});
		}
	}
}
