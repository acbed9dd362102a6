/*
 * Starts a Facebook login for an activity that implements OnRegistrationListener and passes on the
 * outcome. initFacebookLogin initializes the SDK and registers a callback on a new
 * CallbackManager, then asks for read permissions. The activity must route its onActivityResult
 * through this helper so the manager can deliver the login result to that callback. On success the
 * token goes to GraphRequestUtil, which fetches the profile and starts the sign-up. A cancel or an
 * error is reported through onSignupError.
 */
package com.braletra.smacx.registrations.helpers;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.braletra.smacx.listeners.OnRegistrationListener;
import com.braletra.smacx.registrations.SMACxCallBackManager;

import java.util.Arrays;

public class FacebookSignupHelper implements SMACxCallBackManager {
	
	private Activity activity = null;
	/**
	 * Static, so it is shared by every instance, and onActivityResult feeds whichever manager the
	 * latest initFacebookLogin call created.
	 */
	private static CallbackManager callbackManager = null;

	public FacebookSignupHelper(Activity activity) {
		this.activity = activity;
	}
	
	public void initFacebookLogin(){
		// If the activity is not a listener, nothing starts and no error is reported.
		if (activity != null && activity instanceof OnRegistrationListener) {
			FacebookSdk.sdkInitialize(activity);
			callbackManager = CallbackManager.Factory.create();
			LoginManager.getInstance().registerCallback(callbackManager,new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					if (loginResult != null) {
						new GraphRequestUtil(activity, loginResult.getAccessToken());
					}
				}

				@Override
				public void onCancel() {
					if (activity instanceof OnRegistrationListener) {
						((OnRegistrationListener)activity).onSignupError("Facebook login cancelled");
					}
				}

				@Override
				public void onError(FacebookException exception) {
					sendError(exception.getMessage());
				}
			});

			// The login screen is started only after the callback is registered, so the result
			// always has a receiver.
			LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends"));
		}
	}
	
	/**
	 * Call the onActivityResult
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns true for any request code once a manager exists, and false until
		// initFacebookLogin has created one.
		boolean flag = false;
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Send error to sign up page
	 * @param message
	 */
	private void sendError(String message) {
		// A null or empty message is dropped, so an exception without a message reports nothing.
		if (activity != null && activity instanceof OnRegistrationListener && !TextUtils.isEmpty(message)) {
			((OnRegistrationListener)activity).onSignupError(message);
		}
	}

}
