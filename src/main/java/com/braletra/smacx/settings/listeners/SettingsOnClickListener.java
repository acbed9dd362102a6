/*
 * Handles taps on the settings rows. Each tap plays a bounce-in animation on the tapped view, then
 * a bounce-out animation, and only when bounce-out ends does it act on the view's id. The action
 * is one of three things: a navigation call on the host StreamActivity, a launch of an Activity,
 * or a method on the SettingsFragment. Several rows also log an analytics event first. The
 * listener keeps the fragment for the whole chain and reaches the Activity through it each time,
 * so each step depends on the fragment still being attached.
 */
package com.braletra.smacx.settings.listeners;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.MixpannelAnalyticsHelper;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.logging.Logger;
import com.braletra.smacx.settings.AboutUsActivity;
import com.braletra.smacx.settings.FeedbackActivity;
import com.braletra.smacx.settings.HelpActivity;
import com.braletra.smacx.settings.fragments.SettingsFragment;

public class SettingsOnClickListener implements View.OnClickListener {

	private final static String TAG = "SettingsOnClickListener";

	private SettingsFragment fragment = null;

	private MixpannelAnalyticsHelper mixpannel;

	/**
	 * The constructor calls fragment.getActivity() at once, so it needs a non-null fragment that
	 * is already attached to build the analytics helper.
	 */
	public SettingsOnClickListener(SettingsFragment fragment) {
		this.fragment = fragment;
		mixpannel = new MixpannelAnalyticsHelper(fragment.getActivity());
	}

	@Override
	public void onClick(final View v) {

		// Without an Activity the animation cannot be loaded, so a tap on a detached fragment does
		// nothing at all.
		if (fragment == null
				|| fragment.getActivity() == null) {
			return;
		}

		Animation bounceInAnim = AnimationUtils.loadAnimation(
				fragment.getActivity(), R.anim.bounce_in);

		v.startAnimation(bounceInAnim);

		// The click action runs after the bounce-in and bounce-out animations finish
		bounceInAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				Animation bounceOutAnim = AnimationUtils.loadAnimation(
						fragment.getActivity(), R.anim.bounce_out_anim);

				v.startAnimation(bounceOutAnim);

				bounceOutAnim
						.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(
									Animation animation) {

							}

							@Override
							public void onAnimationRepeat(
									Animation animation) {

							}

							@Override
							public void onAnimationEnd(
									Animation animation) {

								// v is the captured tapped view, so the row is chosen by its id
								// only after both animations have run.
								switch (v.getId()) {

								// The host Activity is cast to StreamActivity here and in the
								// login and language cases, so those rows need that Activity type.
								case R.id.rlProfile:
									if (fragment != null) {
										((StreamActivity) fragment.getActivity()).showProfileFragment();
									}
									
									break;
								case R.id.rlAboutUs:
									if (fragment != null && 
									fragment.getActivity() != null) {
										mixpannel.sendEvent("Settings_About_Us", null);
										aboutUsAction();
									}
									
									break;
								case R.id.rlPrivacyPolicy:
									if (fragment != null && 
									fragment.getActivity() != null) {
										mixpannel.sendEvent("Settings_Privacy_Policy", null);
										privacyPolicyAction();
									}									
									break;
								case R.id.rlFeedBack:
									// Feedback needs a signed-in user. A null user ID opens the
									// login fragment instead, and only null is treated as signed
									// out here.
									if (AppPropertiesUtil.getUserID(fragment.getActivity()) == null) {
										((StreamActivity) fragment.getActivity()).showLoginFragment(0, false);
									} else if (fragment != null &&
										fragment.getActivity() != null) {
										mixpannel.sendEvent("Settings_Feedback", null);
										feedbackAction();
									}									
									break;
								case R.id.rlRateTheApp:
									if (fragment != null) {
										mixpannel.sendEvent("Settings_RateUs", null);
										fragment.launchRatingsActivity();
									}
									break;
								case R.id.rlLanguage:
									if (fragment != null) {
										((StreamActivity) fragment.getActivity()).showLanguagesFragment(true);
									}
									break;
								case R.id.rlFlaggedItems:
									// Unlike the other rows, the flagged-items row logs no
									// analytics event.
									launchFlaggedItems();
									break;
								default:
									break;
								}

							}

						});

			}

		});
		
	}

	private void launchFlaggedItems() {
		if (fragment != null && fragment instanceof SettingsFragment) {
			fragment.showFlaggedItems();
		}
	}

	/**
	 * Request code 111 sends any result back to the host Activity's onActivityResult. Launch
	 * failures are logged and not thrown, so the tap just does nothing.
	 */
	private void aboutUsAction() {
		try {
			Intent aboutUsIntent = new Intent(fragment.getActivity(),
					AboutUsActivity.class);
			fragment.getActivity().startActivityForResult(aboutUsIntent, 111);
		} catch (ActivityNotFoundException anfe) {
			Logger.warn(TAG, "Activity not found : "
					+ anfe.getLocalizedMessage());
		} catch (Exception e) {
			Logger.warn(TAG, "Unknown Exception : " + e.getLocalizedMessage());
		}
	}

	/**
	 * Follows the same launch pattern as aboutUsAction, but targets HelpActivity with request code
	 * 111.
	 */
	private void helpAction() {
		try {
			Intent helpIntent = new Intent(fragment.getActivity(),
					HelpActivity.class);
			fragment.getActivity().startActivityForResult(helpIntent, 111);
		} catch (ActivityNotFoundException anfe) {
			Logger.warn(TAG, "Activity not found : "
					+ anfe.getLocalizedMessage());
		} catch (Exception e) {
			Logger.warn(TAG, "Unknown Exception : " + e.getLocalizedMessage());
		}
	}

	private void privacyPolicyAction() {
		// Opens the page with ACTION_VIEW in whatever app handles it. This call has no try/catch,
		// so an ActivityNotFoundException reaches the click callback.
		Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://www.appmaker.example/#!privacy/cvd5"));
		fragment.getActivity().startActivity(intent);
	}

	/**
	 * Uses the same request code and the same logged-and-swallowed failure handling as
	 * aboutUsAction.
	 */
	private void feedbackAction() {
		try {
			Intent feedbackIntent = new Intent(fragment.getActivity(),
					FeedbackActivity.class);
			fragment.getActivity()
					.startActivityForResult(feedbackIntent, 111);
		} catch (ActivityNotFoundException anfe) {
			Logger.warn(TAG, "Activity not found : "
					+ anfe.getLocalizedMessage());
		} catch (Exception e) {
			Logger.warn(TAG, "Unknown Exception : " + e.getLocalizedMessage());
		}
	}

}
