/*
 * Sign-up screen. It shows two sign-up buttons, starts the chosen flow through a SignupManager
 * when online, and forwards activity results to that manager. On a fresh start it registers for
 * GCM if no ID is stored, and it skips straight to StreamActivity when a user ID already exists.
 * The OnRegistrationListener methods show toasts. A successful sign-up that carries a user ID also
 * stores the profile and moves on to the stream.
 */
package com.braletra.smacx.registrations;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.model.UserBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.RegistrationType;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.gcm.GCMUtilClient;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.listeners.OnRegistrationListener;

public class RegistrationActivity extends Activity implements OnRegistrationListener {

	private LinearLayout mSignupLayout;
	private Button gPlusSigninButton, facebookLoginButton;
	private SignupManager signupManager;
	private SMACxCallBackManager callBackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);
		initView();
		// When recreated from saved state, neither GCM registration nor the redirect runs again.
		if(savedInstanceState == null) {
			// Registration is requested only when no GCM ID is stored yet, so repeated launches
			// don't register again.
			if(TextUtils.isEmpty(AppPropertiesUtil.getGCMID(this))) {
				GCMUtilClient.register(RegistrationActivity.this);    
			}
			// A user who already signed up goes straight to the stream; otherwise this screen
			// stays.
			startStreamActivity();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// callBackManager is the same object as signupManager, set in initView. Sign-up flows that
		// start another activity get their results through this call.
		if (callBackManager != null) {
			callBackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Initializes views and variables
	 */
	private void initView() {
		signupManager = new SignupManager(RegistrationActivity.this);
		callBackManager = signupManager;
		mSignupLayout = (LinearLayout) findViewById(R.id.signup_layout);
		gPlusSigninButton = (Button) findViewById(R.id.gPlus_button);
		facebookLoginButton = (Button) findViewById(R.id.facebook_button);
		gPlusSigninButton.setOnClickListener(clickListener);
		facebookLoginButton.setOnClickListener(clickListener);
		mSignupLayout.setVisibility(View.VISIBLE);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.gPlus_button:
				// Each button checks connectivity first. When offline it shows a toast and no
				// sign-up starts.
				if (Util.isOnline(RegistrationActivity.this)) {
					if (signupManager != null) {
						signupManager.performSignup(RegistrationType.GPLUS);
					}
				} else {
					showToast(getString(R.string.no_internet));
				}
				break;

			case R.id.facebook_button:
				if (Util.isOnline(RegistrationActivity.this)) {
					if (signupManager != null) {
						signupManager.performSignup(RegistrationType.FACEBOOK);
					}
				} else {
					showToast(getString(R.string.no_internet));
				}
				break;

			default:
				break;
			}
		}
	};

	private void showToast(String msg) {
		Toast.makeText(RegistrationActivity.this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onLoginError(String reason) {
		showToast("Login failed");
	}

	@Override
	public void onSignupError(String reason) {
		showToast("Sign up failed");
	}

	@Override
	public void onSignupSuccess(UserBean userBean) {
		// The profile is stored and the screen left only when the bean carries a user ID. The
		// success toast shows either way.
		if (userBean != null && !TextUtils.isEmpty(userBean.getUserId())) {
			AppPropertiesUtil.setUserID(this, userBean.getUserId());
			AppPropertiesUtil.setUserName(this, userBean.getName());
			AppPropertiesUtil.setProfilePicUrl(this, userBean.getProfilePicURL());
			AppPropertiesUtil.setUserProfileComplete(this, true);
			startStreamActivity();
		}
		showToast("Sign up success");
	}

	@Override
	public void onLoginSuccess(UserBean userBean) {
		showToast("Login success");
	}
	
	/**
	 * Redirects only when a user ID is stored. finish removes this screen, so pressing back does
	 * not return to it.
	 */
	private void startStreamActivity() {
		if(!TextUtils.isEmpty(AppPropertiesUtil.getUserID(RegistrationActivity.this))) {
			Intent intent = new Intent(this, StreamActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
