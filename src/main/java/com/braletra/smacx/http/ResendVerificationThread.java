/*
 * Only fixes the endpoint: the parent ForgotPasswordThread does the request and the reporting, and
 * null is passed as the parent's fourth constructor argument.
 */
package com.braletra.smacx.http;

import android.app.Activity;

/**
 * Asks the server to send the verification mail to an email id again, on its own thread, and
 * reports the outcome and the server's message through the ResendVerificationHandler, as
 * ForgotPasswordThread does for a password reset.
 */
public class ResendVerificationThread extends ForgotPasswordThread {

	public ResendVerificationThread(Activity activity,
			ResendVerificationHandler handler, String emailId) {
		super(activity, handler, emailId, null,
				"https://api.storyapp.example/api/v1/user/email/verification/resend");
	}

}
