/*
 * Starts one of two sign-up flows for the given activity and routes activity results to the helper
 * of the flow in progress. performSignup creates a fresh helper for the chosen RegistrationType,
 * drops the other helper, and starts its login. onActivityResult then forwards results to
 * whichever helper is set.
 */
package com.braletra.smacx.registrations;

import android.app.Activity;
import android.content.Intent;

import com.braletra.smacx.app.util.RegistrationType;
import com.braletra.smacx.registrations.helpers.FacebookSignupHelper;
import com.braletra.smacx.registrations.helpers.GooglePlusSignupHelper;

public class SignupManager implements SMACxCallBackManager {

	private Activity activity;
	private FacebookSignupHelper facebookHelper;
	private GooglePlusSignupHelper gPlusHelper;

	public SignupManager(Activity activity) {
		this.activity = activity;
	}

	public void performSignup(RegistrationType type) {
		// A null type or activity, or a type other than the two handled, does nothing and keeps
		// any earlier helper.
		if (type != null && activity != null) {
			if (type == RegistrationType.FACEBOOK) {
				gPlusHelper = null;
				facebookHelper = new FacebookSignupHelper(activity);
				facebookHelper.initFacebookLogin();
			} else {
				if (type == RegistrationType.GPLUS) {
					facebookHelper = null;
					gPlusHelper = new GooglePlusSignupHelper(activity);
					gPlusHelper.initGooglePlusLogin();
				}
			}
		}

	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean status = false;
		// Only the helper of the most recently started sign-up is kept, and it takes every
		// result.
		if (facebookHelper != null) {
			facebookHelper.onActivityResult(requestCode, resultCode, data);
			status = true;
		} else {
			if (gPlusHelper != null) {
				gPlusHelper.onActivityResult(requestCode, resultCode, data);
				status = true;
			}
		}
		// Returns false only while no helper exists, before any sign-up has started.
		return status;
	}
}
