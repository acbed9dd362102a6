/*
 * Runs the sign-in, sign-up and forgot-password screen inside StreamActivity by switching three
 * layouts of one inflated view. Form input is checked locally and then handed to background tasks.
 * SignInAsyncTask and SignUpAsyncTask reply through setData, and the forgot-password and resend
 * threads reply through forgotPasswordStatus and resendVerificationStatus. Facebook login and
 * forgot-password first show a ParentalCheckDialog, and the chosen action runs in
 * parentalCheckStatus. The fields mEmailId, mMobile and mPassword carry input between those steps.
 * A reply carrying a user id stores it, fetches subscription status and either shows a welcome
 * dialog or the assets screen.
 */
package com.velbevel.bulbul;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.plus.Plus;
import com.braletra.smacx.app.analytics.FbAnalyticsHelper;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.model.UserBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.RegistrationType;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.app.util.constants.Constants.ParentalCheckAction;
import com.braletra.smacx.app.util.constants.Iso2Phone;
import com.braletra.smacx.feed.handlers.SubscribePromoCodeHandler;
import com.braletra.smacx.feed.handlers.SubscriptionStatusHandler;
import com.braletra.smacx.feed.tasks.SubscribePromoCodeThread;
import com.braletra.smacx.feed.tasks.SubscriptionStatusThread;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.http.DelegatesResponse;
import com.braletra.smacx.http.ForgotPasswordHandler;
import com.braletra.smacx.http.ForgotPasswordThread;
import com.braletra.smacx.http.ResendVerificationHandler;
import com.braletra.smacx.http.ResendVerificationThread;
import com.braletra.smacx.http.SignInAsyncTask;
import com.braletra.smacx.http.SignUpAsyncTask;
import com.braletra.smacx.imageloader.CircleTransform;
import com.braletra.smacx.imageloader.Utils;
import com.braletra.smacx.listeners.ParentalCheckInterface;
import com.braletra.smacx.listeners.dialogs.ParentalCheckDialog;
import com.braletra.smacx.logging.Logger;
import com.braletra.smacx.registrations.SMACxCallBackManager;
import com.braletra.smacx.registrations.SignupManager;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives network replies through DelegatesResponse, Google API client connection events for
 * Google+ sign-in, and the age-gate result through ParentalCheckInterface.
 */
public class LoginFragment extends Fragment implements DelegatesResponse,
		ConnectionCallbacks, OnConnectionFailedListener,
		ParentalCheckInterface {
	/**
	 * Provider value passed to Constants.setProvider when the entered identifier validates as a
	 * phone number.
	 */
	private static final String MOBILE = "PHONE";
	private static final String TAG = LoginFragment.class.getSimpleName();
	/**
	 * Request code 0 is shared by the Play Services resolution, the Play Services error dialog and
	 * the recoverable-auth intent, and onActivityResult matches all three with it.
	 */
	public static final int RC_SIGN_IN = 0;
	private TextView mTitile, mForgotHandle, mPrivicyPolice, mSignUpHandle,
			mShow, mPrivicySinin;
	private RelativeLayout mLoginLayout, mSignUpLayout;
	private RelativeLayout mForgotPasswordLayout;
	private ProgressDialog progressDialog = null;
	private ImageView imgClose, loginSocialFb, loginSocialGplus;
	private String loginUserName;
	private Button mSignInButton, mSignUpButton, mForgotPassword;
	/**
	 * True while a Play Services resolution activity is pending. onConnectionFailed stores no new
	 * result while it is set, and it is cleared in onActivityResult or when starting the
	 * resolution throws.
	 */
	private boolean mIntentInProgress;
	/**
	 * Set by initGooglePlusLogin. onConnected fetches the profile only while it is true, and it is
	 * cleared once the display name is parsed or when a resolution comes back with a result other
	 * than OK.
	 */
	private boolean mSignInClicked = false;
	private ImageView signUpSocialFb;
	private EditText mEmailIdView, mPasswordView, mSignUp_EmailIdView,
			mSignUp_PasswordView, mSignUp_ConfirmPasswordView,
			mForgotPwd_EmailIdView;
	private Activity parentActivity = null;

	private AlertDialog alertDialog;
	/**
	 * Action waiting on the parental check, set just before a ParentalCheckDialog is shown.
	 * parentalCheckStatus runs it and clears it only when the check passes.
	 */
	private Constants.ParentalCheckAction mParentalCheckAction;
	/**
	 * For a phone-number entry the input moves into mMobile and mEmailId becomes null, which later
	 * selects the phone paths for forgot-password and the stored user name.
	 */
	private String mEmailId, mPassword, mMobile;
	/**
	 * Read from the host intent's "TabIndex" extra, defaulting to 0 when the extra is absent.
	 */
	private int screenName;
	private ConnectionResult mConnectionResult;

	private GoogleApiClient mGoogleApiClient;
	/**
	 * type is the JSON key whose value setData compares with res400 and res500. accessTokenGPlus
	 * holds the OAuth token fetched in requestLoginApi until registerWithSMACX sends it.
	 */
	private String type = "type", noSuchUserFound = "No such user found",
			res400 = "400", res500 = "500", accessTokenGPlus;
	private static final String GPLUS = "GPLUS";
	private static final String FACEBOOK = "FACEBOOK";
	private static final String EMAIL = "EMAIL";
	private static final String G_PLUS_URL = "https://www.googleapis.com/plus/v1/people/me";
	/**
	 * A string resource id, or 0 from the empty constructor, that picks where the welcome dialog's
	 * OK button navigates.
	 */
	private int loginMsg;
	private FbAnalyticsHelper fbAnalytics;

	/**
	 * Built in onCreateView and also kept as callBackManager, so every activity result reaches it.
	 */
	SignupManager signupManager;

	private SMACxCallBackManager callBackManager;

	// views
	private View view;

	/**
	 * When true, onCreateView shows a sign-up request dialog, and the welcome dialog's default
	 * branch checks the stored subscription state.
	 */
	private boolean isSubscription;

	// G+ specific
	private final static String G_PLUS_USER_ID = "id";
	private final static String G_PLUS_DISPLAY_NAME = "displayName";
	private final static String G_PLUS_PROFILE_IMAGE_OBJ = "image";
	private final static String G_PLUS_PROFILE_IMAGE_URL = "url";
	/**
	 * The profile image URL has this size parameter swapped for the larger one in onConnected.
	 */
	private final static String G_PLUS_PROFILE_IMAGE_SIZE_PARAM = "sz=50";
	private final static String G_PLUS_PROFILE_IMAGE_SIZE = "sz=100";
	private static final String FB_GRAPH_URL = "https://graph.facebook.com/";
	private static final String FB_IMG_URL = "/picture?type=large";

	/**
	 * Required by the framework to recreate the fragment.
	 */
	public LoginFragment() {
	}

	/**
	 * These values are not kept in fragment arguments, so a fragment recreated through the empty
	 * constructor starts with loginMsg 0 and isSubscription false.
	 */
	public LoginFragment(int msg, boolean isSubscription) {
		this.loginMsg = msg;
		this.isSubscription = isSubscription;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// parentActivity was set in onAttach, which the framework calls before onCreateView.
		signupManager = new SignupManager(parentActivity);
		callBackManager = signupManager;
		fbAnalytics = new FbAnalyticsHelper(getActivity());

		// Inflating with a null parent means the layout root's layout parameters are not applied
		// to a container.
		view = inflater.inflate(R.layout.login_screen_new, null);
		if (isSubscription) {
			((StreamActivity) parentActivity).showDialog(getResources()
					.getString(R.string.signup_requst));
		}
		// Keeps the soft keyboard closed when the screen opens, even though it holds text fields.
		parentActivity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		screenName = parentActivity.getIntent().hasExtra("TabIndex") ? parentActivity
				.getIntent()
				.getIntExtra("TabIndex", 0) : 0;
		intializeViews();

		// From the forgot-password layout the close button returns to the sign-in layout, and from
		// any other layout it removes this fragment.
		imgClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mForgotPasswordLayout.getVisibility() == View.VISIBLE) {
					mLoginLayout.setVisibility(View.VISIBLE);
					mTitile.setText(getResources().getString(R.string.sign_in));
					mForgotPasswordLayout.setVisibility(View.GONE);
				} else
					((StreamActivity) parentActivity).removeTopFragment(true);
			}
		});

		// Login does not start here. The parental check is shown with FB_LOGIN, and
		// parentalCheckStatus calls initFBLogin only after it passes.
		loginSocialFb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				fbAnalytics.sendEventFB("SignInPage_Facebook_Tapped");
				FacebookSdk.sdkInitialize(parentActivity
						.getApplicationContext());
				Constants.setProvider(FACEBOOK);

				if (Constants.checkConnectivity(parentActivity)) {
					ParentalCheckDialog ageVerification = new ParentalCheckDialog(
							parentActivity, LoginFragment.this);
					if (ageVerification != null) {
						mParentalCheckAction = ParentalCheckAction.FB_LOGIN;
						ageVerification.show();
					}
				} else {
					Logger.info("Internet Connection is required");
					showToastMsg(getResources().getString(
							R.string.internet_connection_fail));
				}

			}
		});

		// Facebook sign-up uses the same FB_LOGIN action as sign-in, so both buttons lead to the
		// same signupManager call.
		signUpSocialFb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fbAnalytics.sendEventFB("SignUpPage_Facebook_Tapped");
				FacebookSdk.sdkInitialize(parentActivity
						.getApplicationContext());
				Constants.setProvider(FACEBOOK);

				if (Constants.checkConnectivity(parentActivity)) {
					ParentalCheckDialog ageVerification = new ParentalCheckDialog(
							parentActivity, LoginFragment.this);
					if (ageVerification != null) {
						mParentalCheckAction = ParentalCheckAction.FB_LOGIN;
						ageVerification.show();
					}
				} else {
					Logger.info("Internet Connection is required");
					showToastMsg(getResources().getString(
							R.string.internet_connection_fail));
				}
			}
		});

		mSignInButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				fbAnalytics.sendEventFB("SignInPage_Login_Clicked");
				String emailId = mEmailIdView.getText().toString();
				String password = mPasswordView.getText().toString();
				if (TextUtils.isEmpty(emailId) || TextUtils.isEmpty(password)) {
					((StreamActivity) parentActivity).showDialog(getResources()
							.getString(R.string.email_password_empty));
				} else if (!isValidPassword(password)) {
					((StreamActivity) parentActivity).showDialog(getResources()
							.getString(R.string.password_char));
				} else if (!(Utils.isValidEmail(emailId) || Utils
						.isValidMobileNumber(emailId))) {
					((StreamActivity) parentActivity).showDialog(getResources()
							.getString(R.string.valid_email));
				} else {

					mEmailId = emailId;
					mPassword = password;
					fbAnalytics.sendEventFB("SignInPage_Password_Entered");
					new ParentalCheckDialog(parentActivity,
							LoginFragment.this);
					// The phone test comes first, so input accepted by both validators is treated
					// as a phone number. The calling code is looked up from the stored country.
					if (Utils.isValidMobileNumber(mEmailId)) {
						mMobile = emailId;
						mEmailId = null;
						fbAnalytics.sendEventFB("SignInPage_Mobile_Entered");
						Constants.setProvider(MOBILE);

						String cotCode = Iso2Phone
								.getPhone(AppPropertiesUtil
										.getCountry(parentActivity));
						accountSignIn(mMobile, mPassword, cotCode);
					} else if (Utils.isValidEmail(mEmailId)) {
						fbAnalytics.sendEventFB("SignInPage_Email_Entered");
						Constants.setProvider(EMAIL);
						accountSignIn(mEmailId, mPassword, null);
					} else {
						((StreamActivity) parentActivity)
								.showDialog(getResources().getString(
										R.string.valid_email));
					}

				}

			}
		});

		// Sign-up validates the same way as sign-in, then sends the request directly through
		// createAccount.
		if (mSignUpButton != null) {
			mSignUpButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					fbAnalytics.sendEventFB("SignUpPage_SignUp_Clicked");
					String emailId = mSignUp_EmailIdView.getText().toString();
					String password = mSignUp_PasswordView.getText().toString();
					if (TextUtils.isEmpty(emailId)
							|| TextUtils.isEmpty(password)) {
						((StreamActivity) parentActivity)
								.showDialog(getResources().getString(
										R.string.email_password_empty));
					} else if (!isValidPassword(password)) {
						((StreamActivity) parentActivity).showDialog(getResources()
								.getString(R.string.password_char));
					} else if (!(Utils.isValidEmail(emailId) || Utils
							.isValidMobileNumber(emailId))) {
						((StreamActivity) parentActivity).showDialog(getResources()
								.getString(R.string.valid_email));
					} else {
						mEmailId = emailId;
						mPassword = password;
						ParentalCheckDialog ageVerification = new ParentalCheckDialog(
								parentActivity, LoginFragment.this);
						if (ageVerification != null) {
							// A phone sign-up passes a country code, which makes registerWithSMACX
							// tag the request "MobileSignUp", so its reply opens the OTP dialog in
							// setData.
							if (Utils.isValidMobileNumber(mEmailId)) {
								mMobile = emailId;
								mEmailId = null;
								fbAnalytics.sendEventFB("SignUpPage_Mobile_Entered");
								Constants.setProvider(MOBILE);
								String counteryCode = Iso2Phone
										.getPhone(AppPropertiesUtil
												.getCountry(parentActivity));
								createAccount(mMobile, mPassword, counteryCode);
							} else if (Utils.isValidEmail(mEmailId)) {
								fbAnalytics.sendEventFB("SignUpPage_Email_Entered");
								Constants.setProvider(EMAIL);
								createAccount(mEmailId, mPassword, null);
							} else {
								((StreamActivity) parentActivity)
										.showDialog(getResources().getString(
												R.string.valid_email));
							}
						}
					}

				}
			});
		}
		// After validation the request waits behind the parental check with FORGOT_PASSWORD, and
		// parentalCheckStatus picks the phone or email path from mMobile.
		if (mForgotPassword != null) {
			mForgotPassword.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String emailId = "";
					if (mForgotPwd_EmailIdView != null) {
						emailId = mForgotPwd_EmailIdView.getText().toString();
						if (TextUtils.isEmpty(emailId)) {
							Toast.makeText(parentActivity.getApplicationContext(), getResources()
											.getString(R.string.email_empty),
									Toast.LENGTH_SHORT).show();
						} else if (!(Utils.isValidEmail(emailId) || Utils
								.isValidMobileNumber(emailId))) {
							((StreamActivity) parentActivity)
									.showDialog(getResources().getString(
											R.string.valid_email));
						} else {
							ParentalCheckDialog ageVerification = new ParentalCheckDialog(
									parentActivity, LoginFragment.this);
							mParentalCheckAction = ParentalCheckAction.FORGOT_PASSWORD;
							mEmailId = emailId;
							if (Utils.isValidMobileNumber(mEmailId)) {
								mMobile = emailId;
								mEmailId = null;
								ageVerification.show();
							} else if (Utils.isValidEmail(mEmailId)) {
								// mMobile is cleared so that an earlier phone entry cannot send an
								// email reset down the phone path.
								mMobile = null;
								ageVerification.show();
							} else {
								((StreamActivity) parentActivity)
										.showDialog(getResources().getString(
												R.string.valid_email));
							}
						}

					}

				}
			});
		}
		// Toggles between the sign-in and sign-up layouts based on whether the sign-in layout is
		// gone, and relabels the handle with the other screen's name. The forgot-password layout
		// is hidden either way.
		if (mSignUpHandle != null) {

			mSignUpHandle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (mLoginLayout != null
							&& mLoginLayout.getVisibility() == View.GONE) {
						fbAnalytics.sendEventFB("SignUpPage_Login_Tapped");
						mLoginLayout.setVisibility(View.VISIBLE);
						mSignUpLayout.setVisibility(View.GONE);
						mTitile.setText(getResources().getString(
								R.string.sign_in));
						mSignUpHandle.setText(getResources().getString(
								R.string.signup));
					} else {
						fbAnalytics.sendEventFB("SignInPage_SignUp_Tapped");
						mLoginLayout.setVisibility(View.GONE);
						mSignUpLayout.setVisibility(View.VISIBLE);
						mTitile.setText(getResources().getString(
								R.string.signup_allcaps));
						mSignUpHandle.setText(getResources().getString(
								R.string.signin));
					}
					if (mForgotPasswordLayout != null) {
						mForgotPasswordLayout.setVisibility(View.INVISIBLE);
					}
				}
			});
			// Toggles visibility of the sign-up password by comparing the label text with "Show",
			// ignoring case, and flips the label between "Show" and "Hide".
			mShow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mShow.getText().toString().equalsIgnoreCase("Show")) {
						mSignUp_PasswordView
								.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						mShow.setText("Hide");
					} else {
						mSignUp_PasswordView
								.setInputType(InputType.TYPE_CLASS_TEXT
										| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						mShow.setText("Show");
					}

				}
			});
		}
		// Shows the forgot-password layout in place of the sign-in layout and relabels the handle
		// so it leads back to sign-in.
		if (mForgotHandle != null) {
			mForgotHandle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if (mLoginLayout != null) {
						mLoginLayout.setVisibility(View.GONE);
					}
					if (mForgotPasswordLayout != null) {
						mTitile.setText(getResources().getString(
								R.string.forgot_password_header));
						mForgotPasswordLayout.setVisibility(View.VISIBLE);
						mSignUpHandle.setText(getResources().getString(
								R.string.signin));
					}

				}
			});
		}

		// Makes the view at least as tall as the device height reported by Constants.
		view.setMinimumHeight(Constants.getDeviceHeight());
		return view;
	}

	/**
	 * Accepts only lengths from 6 to 15 inclusive, and null gives false. For example, "abcdef"
	 * passes and a 16-character password fails.
	 */
	protected boolean isValidPassword(String password) {
		boolean isValid = false;
		if (password != null) {
			final int pwdLength = password.length();
			if (pwdLength >= 6 && pwdLength <= 15) {
				isValid = true;
			} else {
				isValid = false;
			}
		}
		return isValid;
	}

	protected void showToastMsg(String displayMsg) {
		Utils.showToast(parentActivity, displayMsg);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Disconnects the Google client whenever the fragment stops, so any Google+ flow still in
		// progress ends with it.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	private void moveToTabsScreen() {

	}

	/**
	 * Needs view to be inflated first. mForgotHandle is looked up last, after both text views have
	 * been given their clickable spans.
	 */
	private void intializeViews() {

		imgClose = (ImageView) view.findViewById(R.id.textView_cancel);
		mLoginLayout = (RelativeLayout) view.findViewById(R.id.rtl_login);
		mSignUpLayout = (RelativeLayout) view.findViewById(R.id.rlt_signup);
		mForgotPasswordLayout = (RelativeLayout) view
				.findViewById(R.id.rtl_fogetpassword);
		loginSocialFb = (ImageView) view.findViewById(R.id.imgFb_login);
		signUpSocialFb = (ImageView) view.findViewById(R.id.imgFb_signup);
		mPrivicyPolice = (TextView) view.findViewById(R.id.textView_byloggingin);
		mPrivicySinin = (TextView) view.findViewById(R.id.textView_bylogging_in);
		mEmailIdView = (EditText) view.findViewById(R.id.editText_mobile_emaail);
		mPasswordView = (EditText) view.findViewById(R.id.editText_password);
		mSignUp_EmailIdView = (EditText) view.findViewById(R.id.editText_email);
		mSignUp_PasswordView = (EditText) view
				.findViewById(R.id.editText_create_pasward);
		mTitile = (TextView) view.findViewById(R.id.textView_login);
		mShow = (TextView) view.findViewById(R.id.txt_show);
		mForgotPwd_EmailIdView = (EditText) view
				.findViewById(R.id.editText_mobile_emaail_foget);
		mForgotPassword = (Button) view.findViewById(R.id.btn_foget_pass);
		mSignInButton = (Button) view.findViewById(R.id.button_login);
		mSignUpHandle = (TextView) view.findViewById(R.id.textView_signup);
		mSignUpButton = (Button) view.findViewById(R.id.button_sign_up);
		mPrivicySinin.setMovementMethod(LinkMovementMethod.getInstance());
		mPrivicySinin.setHighlightColor(Color.TRANSPARENT);
		// Both listeners fire on every focus change, gained or lost, and set the root background
		// to the same color.
		mEmailIdView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
			mEmailIdView.getRootView().setBackgroundResource(R.color.app_bg_blue);
			}
		});
		mPasswordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				mEmailIdView.getRootView().setBackgroundResource(R.color.app_bg_blue);
			}
		});

		termesOfUse(
				mPrivicyPolice,
				getResources().getString(
						R.string.txt_terms_conditions_signup));
		termesOfUse(
				mPrivicySinin,
				getResources().getString(
						R.string.txt_terms_conditions_signin));

		mForgotHandle = (TextView) view.findViewById(R.id.textView_password);
	}

	/**
	 * Acts only when a stored failure has a resolution, launching it under RC_SIGN_IN. If
	 * launching throws, the pending flag is cleared and the client reconnects. Called from
	 * initGooglePlusLogin before any failure is stored, it does nothing.
	 */
	private void resolveSignInError() {
		if (mConnectionResult != null && mConnectionResult.hasResolution()) {
			try {
				mIntentInProgress = true;
				mConnectionResult.startResolutionForResult(parentActivity,
						RC_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				mIntentInProgress = false;
				if (mGoogleApiClient != null) {
					mGoogleApiClient.connect();
				}
			}
			// The empty message makes showDialogue use the default wait text when it builds a new
			// dialog.
			showDialogue(parentActivity, "");
		}
	}

	/**
	 * Replies are routed by serviceType. SignUp, SignIn and verify replies look for a user id,
	 * MobileSignUp and verification_code replies drive the OTP dialog, and an empty reply shows an
	 * error that depends on the service. The progress dialog is dismissed on every path.
	 */
	@Override
	public void setData(String responseValue, String serviceType,
			int serverResponseCode) {
		Log.e("response", responseValue + " response");
		if (responseValue != null && responseValue.length() > 0) {
			try {
				if (serviceType.equalsIgnoreCase("SignUp")
						|| serviceType.equalsIgnoreCase("SignIn") 
						|| serviceType.equalsIgnoreCase("verify")) {

					JSONObject response = new JSONObject(responseValue);
					Log.w("LoginActivity.class", "response ="
							+ response.toString());
					// Verify replies carry user_id inside "result". After a successful store the
					// OTP dialog is closed.
					if(response.has("result")){
						JSONObject verifyResult = response.getJSONObject("result");
						if (verifyResult.has("user_id") && (verifyResult.getString("user_id")!=null) && verifyResult.getString("user_id").length() > 0) {
							storeUserIdAndmovetoHomeScreen(verifyResult.getString("user_id"), serviceType);
							if(alertDialog != null && alertDialog.isShowing()){
								alertDialog.dismiss();
							}
						}
					}
					if (response.has("user_id")
							&& (response.getString("user_id") != null)
							&& response.getString("user_id").length() > 0) {

						Log.e("LoginActivity.class",
								"userid = " + response.getString("user_id"));
						storeUserIdAndmovetoHomeScreen(
								response.getString("user_id"), serviceType);

						// getString throws JSONException when the "type" key is missing. That
						// exception lands in the catch below unless the error already equals
						// noSuchUserFound, because the || stops at the first true test.
						if (response.has("error")) {
							String error = response.getString("error");
							if (error.equalsIgnoreCase(noSuchUserFound)
									|| response.getString(type).equalsIgnoreCase(res400)
									|| response.getString(type).equalsIgnoreCase(res500)) {
								dismissDialogue();
							}
						}
					} else if (response.has("message")
							&& !response.isNull("message")) {
						((StreamActivity) parentActivity).showDialog(response
								.getString("message"));
						// While the sign-up layout is open, the reply "Please enter valid OTP"
						// (any case) reopens the OTP dialog, and any other message hides the
						// sign-up layout. The sign-in layout is then shown in both cases.
						if (mSignUpLayout != null	&& mSignUpLayout.getVisibility() == View.VISIBLE) {
							if(response.getString("message").equalsIgnoreCase("Please enter valid OTP")){
								displayOtpAlert();
							}else{
								mSignUpLayout.setVisibility(View.INVISIBLE);
							}
						}
						if (mLoginLayout != null) {
							mLoginLayout.setVisibility(View.VISIBLE);
						}
					}
				}
				// The message is always shown. "Phone number already registered" (any case)
				// returns to the sign-in layout, and any other message is taken to mean a code was
				// sent, so the OTP dialog opens.
				if (serviceType.equalsIgnoreCase("MobileSignUp")) {
					JSONObject response = new JSONObject(responseValue);
					if (response.has("message")) {
						((StreamActivity) parentActivity).showDialog(response
								.getString("message"));
						if(response.getString("message").equalsIgnoreCase("Phone number already registered")){
							if (mSignUpLayout != null && mSignUpLayout.getVisibility() == View.VISIBLE) {
								mSignUpLayout.setVisibility(View.INVISIBLE);
							}
							if (mLoginLayout != null) {
								mTitile.setText(getResources().getString(
										R.string.sign_in));
								mSignUpHandle.setText(getResources().getString(
										R.string.signup));
								mLoginLayout.setVisibility(View.VISIBLE);
							}
						}else{
							displayOtpAlert();
						}
					}
					
				}
				// Reply to a resend. The message is toasted and displayOtpAlert replaces the open
				// dialog with a fresh one.
				if(serviceType.equalsIgnoreCase("verification_code")){
					JSONObject response = new JSONObject(responseValue);
					if (response.has("message")) {
						Toast.makeText(parentActivity.getApplicationContext(), response.getString("message"), Toast.LENGTH_LONG).show();
						displayOtpAlert();
					}
				}
			} catch (JSONException e) {
				// Parse failures are logged only. The user sees nothing beyond the progress dialog
				// closing below.
				Logger.logStackTrace(e);
				Logger.info("There is a problem in Json Response.");
			} catch (Exception e) {
				Logger.logStackTrace(e);
			}
			// Runs after every parse outcome, including caught exceptions, so the progress dialog
			// never stays up after a non-empty reply.
			dismissDialogue();
		} else {
			try {
				// An empty or null reply is treated as a failure: SignIn shows an
				// invalid-credentials dialog, and SignUp and every other service show the generic
				// retry toast.
				dismissDialogue();
			} catch (Exception e) {
				Logger.logStackTrace(e);
				Logger.info("Failed to display a dailog.");
			}
			if (serviceType.equalsIgnoreCase("SignIn")) {
				((StreamActivity) parentActivity).showDialog(getResources()
						.getString(R.string.invalid_credentails));
			} else if (serviceType.equalsIgnoreCase("SignUp")) {

				showToastMsg(getResources().getString(
						R.string.something_wentwrong_please_try_again_after_sometime));
			} else {
				showToastMsg(getResources().getString(
						R.string.something_wentwrong_please_try_again_after_sometime));
			}
		}

	}
	
	/**
	 * Each call builds a new dialog and replaces alertDialog, dismissing the one still open. Verify
	 * needs a non-empty code. Resend passes a null OTP, which selects the resend endpoint.
	 */
	private void displayOtpAlert(){
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(parentActivity);
        LayoutInflater inflater = parentActivity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.otp_alert_layout, null);
        dialogBuilder.setView(dialogView);
        final EditText editText = (EditText) dialogView.findViewById(R.id.edt_otp);
        TextView resend = (TextView) dialogView.findViewById(R.id.txt_resend_otp);

        // The underline spans the whole text, from 0 to its length.
        SpannableString content = new SpannableString(getResources().getString(R.string.resend_otp));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        resend.setText(content);

        alertDialog = dialogBuilder.create();
        Button btnVerify = (Button) dialogView.findViewById(R.id.btn_verify);
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// An empty code is ignored and the dialog stays open. Otherwise the code is sent
            	// with mMobile, which holds the number from the phone sign-up.
            	String otpNumber = editText.getText().toString();
            	if(!TextUtils.isEmpty(otpNumber)){
            		String counteryCode = Iso2Phone.getPhone(AppPropertiesUtil.getCountry(parentActivity));
            		verifyOtpWithServer(otpNumber,counteryCode,mMobile);
            		alertDialog.dismiss();
            	}
            }
        });
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Resend leaves the dialog open. Its reply comes back as "verification_code" and
            	// reopens a fresh dialog.
            	String counteryCode = Iso2Phone.getPhone(AppPropertiesUtil.getCountry(parentActivity));
        		verifyOtpWithServer(null,counteryCode,mMobile);
            }
        });
        if (!alertDialog.isShowing()){
            alertDialog.show();
        }
	}

	@Override
	public void openBook(String path, String bookId) {

	}

	@Override
	public void setBooks(List<StreamBean> arrays) {

	}

	@Override
	public void startUnZiping(String bookId) {

	}

	/**
	 * A server message takes priority over the generic success or failure text. The layouts reset
	 * to sign-in only when status is true.
	 */
	@Override
	public void forgotPasswordStatus(boolean status, String responseMsg) {
		dismissDialogue();
		if (!TextUtils.isEmpty(responseMsg)) {
			Toast.makeText(parentActivity, responseMsg, Toast.LENGTH_SHORT).show();
		} else if (status) {
			Toast.makeText(parentActivity, getResources().getString(R.string.req_success),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(parentActivity, getResources().getString(R.string.req_failed),
					Toast.LENGTH_SHORT).show();
		}
		if (status) {
			if (mForgotPasswordLayout != null) {
				mForgotPasswordLayout.setVisibility(View.INVISIBLE);
			}
			if (mSignUpLayout != null) {
				mSignUpLayout.setVisibility(View.INVISIBLE);
			}
			if (mLoginLayout != null) {
				mLoginLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void setDataProgress(String percetage, String fileName) {

	}

	/**
	 * A failure without a resolution shows the Play Services error dialog. Otherwise the result is
	 * stored and resolved at once if the user has already asked to sign in.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		dismissDialogue();
		if (!result.hasResolution()) {
			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(),
					parentActivity, RC_SIGN_IN).show();
		} else if (!mIntentInProgress) {
			// Keep the result so a pending sign-in can resolve it
			mConnectionResult = result;
			if (mSignInClicked) {
				resolveSignInError();
			}
		}
	}

	/**
	 * Only when sign-in was requested is the profile fetched off the main thread, parsed, saved
	 * and registered. Otherwise the client is disconnected at once.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		final Context context = parentActivity.getApplicationContext();

		if (mSignInClicked) {
			AsyncTask<Void, Void, String> getProfileInfo = new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					String result = requestLoginApi(context);
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					// A failed fetch gives null, which JSONObject would reject with a
					// NullPointerException; the client is disconnected all the same.
					if (result == null) {
						disconnectGooglePlus();
						return;
					}
					// A missing "image" or "displayName" key throws and is logged, and
					// mSignInClicked stays true. The disconnect after the catch still runs.
					try {
						JSONObject json = new JSONObject(result);

						JSONObject jsonImageObj = json
								.getJSONObject(G_PLUS_PROFILE_IMAGE_OBJ);

						loginUserName = json
								.getString(G_PLUS_DISPLAY_NAME);
						mSignInClicked = false;
						// For example, an image URL ending "?sz=50" becomes "?sz=100".
						String profileUrl = jsonImageObj
								.getString(G_PLUS_PROFILE_IMAGE_URL)
								.replace(G_PLUS_PROFILE_IMAGE_SIZE_PARAM,
										G_PLUS_PROFILE_IMAGE_SIZE);

						AppPropertiesUtil.setUserName(parentActivity,
								json.getString(G_PLUS_DISPLAY_NAME));

						AppPropertiesUtil.setProfilePic(parentActivity,
								profileUrl);
						// The Google+ id goes out with the token from requestLoginApi. With a null
						// country code the request is tagged "SignUp", so success leads to the
						// welcome dialog.
						registerWithSMACX(context,
								json.getString(G_PLUS_USER_ID),
								accessTokenGPlus, null, null, null);

					} catch (final JSONException e) {
						Logger.logStackTrace(e);
					}
					disconnectGooglePlus();
				}

			};
			getProfileInfo.execute();
		} else {
			disconnectGooglePlus();
		}

	}

	/**
	 * Runs on the background thread of onConnected. It gets the account name, fetches an OAuth
	 * token and keeps it in accessTokenGPlus, then reads the profile with a Bearer header. It
	 * returns the JSON text, or null when the body is empty or any step fails.
	 */
	private String requestLoginApi(Context context) {
		String result = null;

		HttpURLConnection connection = null;

		try {
			String userName = Plus.AccountApi.getAccountName(mGoogleApiClient);
			URL url = new URL(G_PLUS_URL);
			String sAccessToken = GoogleAuthUtil.getToken(context, userName,
					"oauth2:https://www.googleapis.com/auth/plus.login");
			Log.i(TAG, "One time token received");
			accessTokenGPlus = sAccessToken;
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("Authorization", "Bearer "
					+ sAccessToken);
			InputStream is = connection.getInputStream();

			String responseString = Utils.convertingInputToString(is);

			if (!TextUtils.isEmpty(responseString)) {
				// Parsing and reserializing checks that the body is JSON. Invalid text throws, is
				// logged, and leaves result null.
				JSONObject json = new JSONObject(responseString);
				if (json != null) {
					result = json.toString();
				}
			}

		} catch (UserRecoverableAuthException e) {
			Logger.logStackTrace(e);
			// The consent screen is launched under RC_SIGN_IN, and onActivityResult reconnects the
			// client afterwards. This call still returns null.
			startActivityForResult(e.getIntent(), RC_SIGN_IN);
		} catch (Exception e) {
			Logger.logStackTrace(e);
		} finally {
			// Runs on success and on every exception, so no connection stays open.
			if (connection != null) {
				connection.disconnect();
			}
		}

		return result;

	}

	/**
	 * Both routes post to the same endpoint. A null country code tags the reply "SignUp" and a
	 * non-null one tags it "MobileSignUp", which setData handles differently. The progress dialog
	 * usually exists already, so only its message changes.
	 */
	private void registerWithSMACX(Context context, String g_plus_user_id,
			String accessToken, String emailId, String password, String counteryCode) {
		if (Constants.checkConnectivity(parentActivity.getApplicationContext())) {
			showDialogue(parentActivity, getResources().getString(R.string.creating_profile)); 
			SignUpAsyncTask signUpRequest = new SignUpAsyncTask(parentActivity,LoginFragment.this);
			if(counteryCode == null){
				signUpRequest.setUrl("https://api.storyapp.example/api/v1/profile/user", "SignUp");
			}else{
				signUpRequest.setUrl("https://api.storyapp.example/api/v1/profile/user", "MobileSignUp");
			}
		    signUpRequest.formatJsonObject(context, g_plus_user_id, accessToken, emailId, password, counteryCode);
		    signUpRequest.execute();
		} else {
			showToastMsg(getResources().getString(
					R.string.internet_connection_fail));
		}
	}

	
	/**
	 * A non-null code goes to the verify endpoint tagged "verify", and null goes to the resend
	 * endpoint tagged "verification_code". The progress text is the same resend string for both.
	 */
	public void verifyOtpWithServer(String otpNumber, String counteryCode, String mobileNumber){
		
		showDialogue(parentActivity, getResources().getString(R.string.resend_otp));
		SignUpAsyncTask signUpRequest = new SignUpAsyncTask(parentActivity, LoginFragment.this);
		if(otpNumber != null){
			signUpRequest.setUrl("https://api.storyapp.example/api/v1/user/phone/verify", "verify");
		}else{
        	signUpRequest.setUrl("https://api.storyapp.example/api/v1/user/phone/verification_id/resend", "verification_code");
		}
		signUpRequest.formatJsonObect(parentActivity, mobileNumber, counteryCode,otpNumber);
		signUpRequest.execute();
	}
	
	
	/**
	 * The user name is saved before the request is sent. For a phone sign-in it is the number,
	 * because accountSignIn passes mMobile here. Replies are tagged "SignIn".
	 */
	private void signinWithSMACX(Context context, String emailId,
			String password, String counteryCode) {
		if (Constants.checkConnectivity(parentActivity.getApplicationContext())) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog
						.setMessage(getResources().getString(
								R.string.signing_in));
			}
			if (!TextUtils.isEmpty(emailId)) {
				AppPropertiesUtil.setUserName(parentActivity, emailId);
			}
			SignInAsyncTask signInRequest = new SignInAsyncTask(parentActivity,LoginFragment.this);
			signInRequest.setUrl("https://api.storyapp.example/api/v1/user/action/signin", "SignIn");
			signInRequest.formatJsonObject(context, emailId, password, counteryCode);
			signInRequest.execute();
		} else {
			showToastMsg(getResources().getString(
					R.string.internet_connection_fail));
		}
	}

	/**
	 * Keeps at most one progress dialog, which cannot be cancelled. An empty message gets the
	 * default text only when the dialog is created, and an existing dialog keeps its old text.
	 * Exceptions are logged, not rethrown.
	 */
	public void showDialogue(Context context, String message) {
		if (context != null) {
			try {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(parentActivity,
							ProgressDialog.THEME_HOLO_LIGHT);
					if (!TextUtils.isEmpty(message)) {
						progressDialog.setMessage(message);
					} else {
						progressDialog
								.setMessage(getResources().getString(
										R.string.please_wait_a_momment_));
					}
					progressDialog.setCancelable(false);
					progressDialog.show();
				} else {
					if (!TextUtils.isEmpty(message)) {
						progressDialog.setMessage(message);
					}
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
				}
			} catch (IllegalArgumentException e) {
				Logger.logStackTrace(e);
			} catch (Exception e) {
				Logger.logStackTrace(e);
			}
		}
	}

	/**
	 * Reconnects right away when the Google connection is suspended.
	 */
	@Override
	public void onConnectionSuspended(int arg0) {
		if (mGoogleApiClient != null) {
			mGoogleApiClient.connect();
		}
	}

	/**
	 * Returns from the sign-up or forgot-password layout to the sign-in layout. When neither is
	 * visible it changes nothing.
	 */
	public void onBackPressed() {
		Logger.info("Activity closed");
		if (mSignUpLayout != null
				&& mSignUpLayout.getVisibility() == View.VISIBLE) {
			mSignUpLayout.setVisibility(View.INVISIBLE);
			if (mLoginLayout != null) {
				mLoginLayout.setVisibility(View.VISIBLE);
			}
		} else if (mForgotPasswordLayout != null
				&& mForgotPasswordLayout.getVisibility() == View.VISIBLE) {
			mForgotPasswordLayout.setVisibility(View.INVISIBLE);
			if (mLoginLayout != null) {
				mLoginLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The reference is nulled in finally, even when dismiss throws, so the next showDialogue
	 * builds a new dialog.
	 */
	public void dismissDialogue() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (IllegalArgumentException e) {
			Logger.logStackTrace(e);
		} catch (Exception e) {
			Logger.logStackTrace(e);
		} finally {
			progressDialog = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Every result goes first to signupManager for the social SDK flows. For RC_SIGN_IN, a result
	 * other than OK drops the sign-in request, and the client reconnects unless it is already
	 * connecting.
	 */
	@Override
	public void onActivityResult(int requestCode, int resposeCode, Intent data) {
		super.onActivityResult(requestCode, resposeCode, data);
		if (callBackManager != null) {
			callBackManager.onActivityResult(requestCode, resposeCode, data);
		}

		if (Constants.getProvider().equalsIgnoreCase(FACEBOOK)) {
		}

		if (requestCode == RC_SIGN_IN) {
			dismissDialogue();
			if (resposeCode != Activity.RESULT_OK) {
				mSignInClicked = false;
			}
			mIntentInProgress = false;
			if (mGoogleApiClient != null && !mGoogleApiClient.isConnecting()) {
				mGoogleApiClient.connect();
			}
		}

	}

	@Override
	public void handleBookExtractionFailure(String path) {

	}

	/**
	 * performSignup runs on a new thread and only when the device is online. Offline, the progress
	 * dialog shown here stays up.
	 */
	private void initFBLogin() {
		showDialogue(parentActivity, "");
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (Util.isOnline(parentActivity)) {
					if (signupManager != null) {
						signupManager.performSignup(RegistrationType.FACEBOOK);
					} else {
						Utils.showToast(parentActivity, getString(R.string.no_internet));
					}
				}
			}
		}).start();
	}

	/**
	 * Builds a new client on each call. connect is asynchronous, so the result arrives later in
	 * onConnected or onConnectionFailed, and both read mSignInClicked. Exceptions are swallowed.
	 */
	public void initGooglePlusLogin() {
		try {
			mGoogleApiClient = new GoogleApiClient.Builder(parentActivity)
					.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).build();
			mGoogleApiClient.connect();
			mSignInClicked = true;
			if (!mGoogleApiClient.isConnecting()) {
				resolveSignInError();
			}
			showDialogue(parentActivity, "");
		} catch (Exception e) {
		}
	}

	/**
	 * Acts only on a connected client, clearing the default account before disconnecting.
	 */
	private void disconnectGooglePlus() {
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			mGoogleApiClient.disconnect();
		}
	}

	/**
	 * Profile fields are stored only when the bean has a non-empty user id, but the subscription
	 * check starts either way.
	 */
	public void onSignupSuccess(UserBean bean) {

		if (bean != null && !TextUtils.isEmpty(bean.getUserId())) {
			AppPropertiesUtil.setUserID(parentActivity, bean.getUserId());
			AppPropertiesUtil.setUserName(parentActivity, bean.getName());
			AppPropertiesUtil.setProfilePicUrl(parentActivity,
					bean.getProfilePicURL());
			AppPropertiesUtil.setUserProfileComplete(parentActivity, true);
		}

		getUserSubscriptionStatus();

	}

	public void onSignupError(String error) {
		dismissDialogue();
		Util.showToast(parentActivity, "Sign up failed.");
	}

	/**
	 * The progress dialog is dismissed first, but getUserSubscriptionStatus opens a new one before
	 * the success toast appears.
	 */
	public void onLoginSuccess(UserBean user) {

		dismissDialogue();

		if (user != null && !TextUtils.isEmpty(user.getUserId())) {
			AppPropertiesUtil.setUserID(parentActivity, user.getUserId());
			AppPropertiesUtil.setUserName(parentActivity, user.getName());
			AppPropertiesUtil.setProfilePicUrl(parentActivity,
					user.getProfilePicURL());
			AppPropertiesUtil.setUserProfileComplete(parentActivity, true);
		}

		getUserSubscriptionStatus();

		Util.showToast(parentActivity, "Login success");
	}

	public void onLoginError(String error) {
		dismissDialogue();
		Util.showToast(parentActivity, "Login failed.");
	}

	private void showBulbulSignUpLayout() {
		resetSignUpSignInValues();
	}

	private void showBulbulSignInLayout() {
		resetSignUpSignInValues();
		resetSignUpSignInValues();
	}

	/**
	 * Clears only the sign-in fields. The sign-up and forgot-password fields keep their text.
	 */
	private void resetSignUpSignInValues() {
		if (mEmailIdView != null) {
			mEmailIdView.setText("");
		}
		if (mPasswordView != null) {
			mPasswordView.setText("");
		}
	}

	/**
	 * Runs the pending action only after a passed check, then clears it. A failed check leaves
	 * mParentalCheckAction set until the next dialog overwrites it.
	 */
	@Override
	public void parentalCheckStatus(boolean isVerified) {
		if (isVerified) {
			if (mParentalCheckAction != null) {
				switch (mParentalCheckAction) {
				case FB_LOGIN:
					Constants.setProvider(FACEBOOK);
					initFBLogin();
					break;
				case GOOGLEPLUS_LOGIN:
					Constants.setProvider(GPLUS);
					initGooglePlusLogin();
					break;
				case BULBUL_SIGNIN:
					Constants.setProvider(EMAIL);
					accountSignIn(mEmailId, mPassword, null);
					break;
				case BULBUL_MOBILE_SIGNIN:
					Constants.setProvider(MOBILE);
					String cotCode = Iso2Phone.getPhone(AppPropertiesUtil
							.getCountry(parentActivity));
					accountSignIn(mMobile, mPassword, cotCode);
					break;
				case BULBUL_SIGNUP:
					Constants.setProvider(EMAIL);
					createAccount(mEmailId, mPassword, null);
					break;
				case BULBUL_MOBILE_SIGNUP:
					Constants.setProvider(MOBILE);
					String counteryCode = Iso2Phone
							.getPhone(AppPropertiesUtil
									.getCountry(parentActivity));
					createAccount(mMobile, mPassword, counteryCode);
					break;
				case RESEND_VERIFICATION:
					handleResendVerification(mEmailId);
					break;
				case FORGOT_PASSWORD:
					// mMobile is non-null only when the forgot-password input validated as a phone
					// number, so that case sends the calling code with it.
					if (mMobile != null) {
						Constants.setProvider(MOBILE);
						String countCode = Iso2Phone
								.getPhone(AppPropertiesUtil
										.getCountry(parentActivity));
						handleForgotPassword(mMobile, countCode);
					} else {
						Constants.setProvider(EMAIL);
						handleForgotPassword(mEmailId, null);
					}
					break;
				default:
					break;
				}
			}
			mParentalCheckAction = null;
		}
	}

	/**
	 * Shows progress and starts the reset on its own thread. forgotPasswordStatus, the
	 * DelegatesResponse callback here, dismisses that progress.
	 */
	private void handleForgotPassword(String email, String countryCode) {
		if (Constants.checkConnectivity(parentActivity)) {
			showDialogue(parentActivity, "");
			ForgotPasswordHandler handler = new ForgotPasswordHandler(this);
			ForgotPasswordThread task = new ForgotPasswordThread(parentActivity,
					handler, email, countryCode);

			task.start();
		} else {
			Logger.info("Internet Connection is required");
			showToastMsg(getResources().getString(
					R.string.internet_connection_fail));
		}

	}

	/**
	 * Stores the host activity that every listener and task in this fragment uses.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		parentActivity = activity;
	}

	/**
	 * Same message priority as forgotPasswordStatus, but the layouts are not changed.
	 */
	@Override
	public void resendVerificationStatus(boolean status, String message) {
		dismissDialogue();
		if (!TextUtils.isEmpty(message)) {
			Toast.makeText(parentActivity, message, Toast.LENGTH_SHORT).show();
		} else if (status) {
			Toast.makeText(parentActivity, getResources().getString(R.string.req_success),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(parentActivity, 
					getResources().getString(R.string.something_wentwrong_please_try_again_after_sometime),Toast.LENGTH_SHORT).show();
					
		}
	}

	private void handleResendVerification(String emailId) {
		if (Constants.checkConnectivity(parentActivity)) {
			showDialogue(parentActivity, "");
			ResendVerificationHandler handler = new ResendVerificationHandler(
					this);
			ResendVerificationThread task = new ResendVerificationThread(
					parentActivity, handler, emailId);

			task.start();
		} else {
			Logger.info("Internet Connection is required");
			showToastMsg(getResources().getString(
					R.string.internet_connection_fail));
		}

	}

	/**
	 * Saves the id and, as user name, mEmailId or mMobile if the email is null. It then refreshes
	 * the profile picture and starts the referral credit and subscription checks. SignUp and
	 * verify replies show the welcome dialog, and other services go to the assets screen.
	 */
	private void storeUserIdAndmovetoHomeScreen(String id, String serviceType) {
		AppPropertiesUtil.setUserID(parentActivity, id);
		AppPropertiesUtil.setUserName(parentActivity, mEmailId != null ? mEmailId : mMobile);
		((StreamActivity) parentActivity).loadProfilePictureInProfileScreen();
		checkCredits();
		getUserSubscriptionStatus();
		if (serviceType.equalsIgnoreCase("SignUp") || serviceType.equalsIgnoreCase("verify")) {
			showWelcomeDialog();
		} else {
			((StreamActivity) parentActivity).showAssetsfragment();
		}
	}

	/**
	 * Shows a full-screen translucent dialog with the stored user name and the profile picture URL
	 * read from shared preferences, cropped to a circle. The OK button navigates according to
	 * loginMsg.
	 */
	private void showWelcomeDialog() {
		final LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View eulaDialog = inflater.inflate(R.layout.welcome_dialog, null);
		final Dialog dialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar);

		Button yesButton = (Button) eulaDialog.findViewById(R.id.yes_button);

		TextView view = (TextView) eulaDialog.findViewById(R.id.tvLoggedinAs);
		TextView tvLoggedinAsFirstName = (TextView) eulaDialog.findViewById(R.id.tvLoggedinAsFirstName);
		ImageView imgProfilePic = (ImageView) eulaDialog.findViewById(R.id.imgProfilePic);
		SharedPreferences prefs = getActivity().getSharedPreferences("fabula_preferences", Context.MODE_PRIVATE);
		String loggedinAs = AppPropertiesUtil.getUserName(parentActivity);
		String profilePicUrl = prefs.getString("user_profile_pic", "");
		
		tvLoggedinAsFirstName.setText(loggedinAs + ",");
		Glide.with(getActivity()).load(profilePicUrl).transform(new CircleTransform(getActivity()))
				.into(imgProfilePic);
		yesButton.setText(getResources().getString(R.string.ok));
		yesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// loginUserName is set only by the Google+ profile parse, so other logins skip
				// this toast.
				if (!TextUtils.isEmpty(loginUserName)) {
					showToastMsg(getResources().getString(R.string.welcome)+" "+loginUserName);
				}
				dialog.dismiss();

				// The invite message removes this fragment and opens the subscribe screen. The
				// value 0 from the empty constructor, or the notification message, opens the
				// assets screen. Any other value removes this fragment, except in subscription
				// mode with a subscribed user, which opens the assets screen.
				switch (loginMsg) {
				case R.string.Invite_Login_Msg:

					((StreamActivity) parentActivity).removeTopFragment(true);
					((StreamActivity) parentActivity).showSubscibeScreen(true);
					break;
					
				case 0:
				case R.string.Notifications_Login_Msg:
					
					((StreamActivity) parentActivity).showAssetsfragment();
					break;
					
				default:

					if (isSubscription) {
						if (AppPropertiesUtil.getIsUserSubscribed(parentActivity)) {
							((StreamActivity) parentActivity).showAssetsfragment();
						} else {
							((StreamActivity) parentActivity).removeTopFragment(true);
						}

					} else {
						((StreamActivity) parentActivity).removeTopFragment(true);
					}

					break;
				}

			}
		});
		dialog.setContentView(eulaDialog);

		dialog.show();
	}

	/**
	 * Connectivity is checked here and again inside registerWithSMACX. The null id and token mark
	 * this as a direct account rather than a Google+ one.
	 */
	private void createAccount(String emailId, String password, String countryCode) {
		Logger.info("Countery code:"+countryCode);
		if (Constants.checkConnectivity(parentActivity)) {
			showDialogue(parentActivity,"");
			registerWithSMACX(parentActivity.getApplicationContext(), null, null,emailId, password, countryCode);

		} else {
			Logger.info("Internet Connection is required");
			showToastMsg(getResources().getString(
					R.string.internet_connection_fail));
		}

	}

	/**
	 * Shows progress before the sign-in request, and signinWithSMACX later changes its text to the
	 * signing-in message.
	 */
	private void accountSignIn(String emailId, String password, String counteryCode) {
		if (Constants.checkConnectivity(parentActivity)) {
			showDialogue(parentActivity,"");
			signinWithSMACX(parentActivity.getApplicationContext(), emailId,
					password, counteryCode);
		} else {
			Logger.info("Internet Connection is required");
			showToastMsg(getResources().getString(
					R.string.internet_connection_fail));
		}
	}

	// Makes the terms and privacy phrases in the text clickable
	void termesOfUse(TextView tv, String str) {
		// Both phrases must appear exactly in the resource text. indexOf returns -1 otherwise, and
		// setSpan rejects a negative start. For "Read Term & Conditions" the span is 5 to 22.
		SpannableString ss = new SpannableString(str);

		ClickableSpan clickableSpan = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				((StreamActivity) getActivity())
						.replaceFragment(new TermesOfUseFragment(), true);
			}
			
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// Removes the default underline so the clickable phrases match the surrounding
				// text.
				ds.setUnderlineText(false);
			}
		};
		
		ClickableSpan clickableSpan1 = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				
				privacyPolicyAction();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
			}
		};
		String looking = "Term & Conditions";
		int strstart = str.indexOf(looking);
		int strEnd = strstart + looking.length();
		
		String looking1 = "Privacy Policy";
		int strstart1 = str.indexOf(looking1);
		int strEnd1 = strstart1 + looking1.length();
		ss.setSpan(clickableSpan, strstart, strEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(clickableSpan1, strstart1, strEnd1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(ss);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setHighlightColor(Color.TRANSPARENT);
	}
	
	private void privacyPolicyAction() {
		
		// Opens the privacy page in whatever app handles the VIEW intent, typically a browser.
		Intent intent = new Intent("android.intent.action.VIEW").setData(Uri.parse("http://www.storyapp.example/privacy/"));
		getActivity().startActivity(intent);
	}

	/**
	 * Reads the user id that the caller stored just before, and runs the status request on a new
	 * thread with a handler bound to this fragment.
	 */
	private void getUserSubscriptionStatus() {

		// Dismissing first nulls the dialog reference, so showDialogue builds a new dialog with
		// the subscription-check message.
		dismissDialogue();
		showDialogue(parentActivity, getString(R.string.Checking_Subscription));

		String userId = AppPropertiesUtil.getUserID(parentActivity);

		SubscriptionStatusHandler handler = new SubscriptionStatusHandler(this);
		SubscriptionStatusThread task = new SubscriptionStatusThread(
				parentActivity.getApplicationContext(), userId, handler);

		Thread t = new Thread(task);
		t.start();
	}

	/**
	 * Stores the expiry timestamp, or 0 when "expiring_ts" is absent, together with the status
	 * code. A subscription id is stored only for one particular "subscribed_from" value. The
	 * host's expiry display is refreshed even if parsing failed.
	 */
	public void setSubscriptionStatus(String status) {

		dismissDialogue();

		// This is a plain substring test on the raw text, so a body without the word "status"
		// skips parsing and the expiry refresh.
		if (status.contains("status")) {

			try {
				JSONObject response = new JSONObject(status);
				JSONObject result = response.getJSONObject("result");
				if(result.has("expiring_ts")){
					AppPropertiesUtil.setSubscrionExpiryDateAndStatus(
							parentActivity, result.getLong("expiring_ts"), result.getInt("status"));	
				}else{
					AppPropertiesUtil.setSubscrionExpiryDateAndStatus(
							parentActivity, 0L, result.getInt("status"));
				}
				
				if(result.has("subscribed_from") && "paytm".equals(result.getString("subscribed_from"))){
					String subId = result.getString("tid");
					AppPropertiesUtil.setSubscrionID(parentActivity, subId);
				}

				Util.showToast(parentActivity, "Signup success");

			} catch (Exception e) {
				Logger.logStackTrace(e);
			}
			((StreamActivity) parentActivity).updateSubscriptionExpiry(null);
		}

	}

	public void setSubscriptionStatusFailed() {

		dismissDialogue();
		Toast.makeText(parentActivity, parentActivity.getString(R.string.connectivity_error),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Sends a fixed promo code for the stored user id on a background thread, with the outcome
	 * going to a handler bound to this fragment.
	 */
	private void doPromoCodeSubscription() {

		String userId = AppPropertiesUtil.getUserID(parentActivity);

		SubscribePromoCodeHandler handler = new SubscribePromoCodeHandler(this);
		SubscribePromoCodeThread task = new SubscribePromoCodeThread(
				parentActivity.getApplicationContext(), userId, "FRBLBL",
				handler);

		Thread t = new Thread(task);
		t.start();
	}
	
	/**
	 * Loads referral rewards asynchronously and applies the promo code only when the balance is
	 * exactly 50. For example, 50 applies it, while 0 or 100 does nothing.
	 */
	private void checkCredits() {

		Branch.getInstance(this.parentActivity.getApplicationContext())
				.loadRewards(new Branch.BranchReferralStateChangedListener() {
					@Override
					public void onStateChanged(boolean changed,
							BranchError error) {

						int credits = Branch.getInstance().getCredits();
						Logger.info("credits in account" + credits);

						if (credits != 0) {
							if (credits == 50) {
								doPromoCodeSubscription();
							}
						}

					}
				});
	}
}
