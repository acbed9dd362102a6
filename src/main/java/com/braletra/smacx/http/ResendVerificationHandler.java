/*
 * Reuses the ForgotPasswordHandler plumbing for the resend-verification call.
 * resendVerificationRequestStatus forwards to the inherited forgorPasswordRequestStatus, and
 * handleMessage is overridden so that messages reach resendVerificationStatus rather than the
 * parent's callback.
 */
package com.braletra.smacx.http;

import android.os.Message;

/**
 * ForgotPasswordHandler's message (what 1 on success, 0 on failure; a non-empty text as obj),
 * handed to the delegate's resendVerificationStatus instead.
 */
public class ResendVerificationHandler extends ForgotPasswordHandler {
	private DelegatesResponse mDelegateResponse;
	private static final int FAIL = 0;
	private static final int SUCCESS = 1;

	public ResendVerificationHandler(DelegatesResponse delegetResponse) {
		super(delegetResponse);
		mDelegateResponse = delegetResponse;
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages with any other what value, or arriving when there is no delegate, are dropped
		// silently.
		if (msg != null && mDelegateResponse != null && (msg.what == FAIL || msg.what == SUCCESS)) {
			mDelegateResponse.resendVerificationStatus(msg.what == SUCCESS, (String) msg.obj);
		}
	}

	public void resendVerificationRequestStatus(boolean statusFlag, String requestValue) {
		forgorPasswordRequestStatus(statusFlag, requestValue);
	}

}
