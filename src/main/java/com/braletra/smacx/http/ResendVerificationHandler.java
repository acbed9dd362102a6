package com.braletra.smacx.http;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

public class ResendVerificationHandler extends Handler {
	private DelegatesResponse mDelegateResponse;
	private static final int FAIL = 0;
	private static final int SUCCESS = 1;
	

	public ResendVerificationHandler(DelegatesResponse delegetResponse) {
		mDelegateResponse = delegetResponse;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		String message = null;

		if (msg != null) {
			
			if(msg.obj != null) {
				message = (String) msg.obj;
			}
			
			
			switch (msg.what) {
			case FAIL:
				if (mDelegateResponse != null) {
					mDelegateResponse.resendVerificationStatus(false, message);
				}
				break;

			case SUCCESS:
				if (mDelegateResponse != null) {
					mDelegateResponse.resendVerificationStatus(true, message);
				}
				break;

			}
		}

	}

	public void resendVerificationRequestStatus(boolean statusFlag, String requestValue) {

		Message msg = new Message();

		if (statusFlag) {
			msg.what = SUCCESS;
		} else {
			msg.what = FAIL;
		}
		// Empty text is left off the message, so the delegate receives null.
		if (!TextUtils.isEmpty(requestValue)) {
			msg.obj = requestValue;
		}

		this.sendMessage(msg);
	}

}
