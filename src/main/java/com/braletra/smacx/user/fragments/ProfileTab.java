/*
 * Shows the logged-in user's account screen: name, round profile picture, app version and a
 * summary of Facebook invites. Taps are routed to subscription, library, rating, invite status or
 * logout. onCreateView sends a user with no stored ID to the login fragment. Otherwise it inflates
 * the layout, binds views in initializeVariables before setUsernameAndProfilePic fills them, and
 * starts an async invite-status request whose JSON answer comes back through setData. Logout
 * passes a parental check: logOut records the pending action, and parentalCheckStatus acts on it
 * once the check is verified, opening a confirmation dialog that clears stored user data and shows
 * the login fragment.
 */
package com.braletra.smacx.user.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevel.bulbul.BuildConfig;
import com.velbevel.bulbul.InviteStatusPopup;
import com.velbevel.bulbul.R;
import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gcm.GCMRegistrar;
import com.braletra.smacx.app.analytics.FbAnalyticsHelper;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.feed.util.MyFeedUtil;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.http.DelegatesResponse;
import com.braletra.smacx.http.FBFriendInviteStatusAsyncTask;
import com.braletra.smacx.imageloader.CircleTransform;
import com.braletra.smacx.imageloader.Utils;
import com.braletra.smacx.listeners.ParentalCheckInterface;
import com.braletra.smacx.listeners.dialogs.ParentalCheckDialog;
import com.braletra.smacx.logging.Logger;
import com.braletra.smacx.settings.AboutUsActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileTab extends Fragment implements View.OnClickListener, DelegatesResponse, ParentalCheckInterface {
	/**
	 * Typeface applied to the label views in initializeVariables.
	 */
	private Typeface type;
	private ImageView imgProfilePic;
	private String profilePicUrl;
	private FbAnalyticsHelper fbAnalytics;

	private View view;
	private TextView tvInfo, tvLogout, tvFbInviteStatus, tvLoggedinAs,
			tvFbInviteStatusMsg, tvRateUs, tvAppVerson;

	private String userId, loggedinAs;
	/**
	 * Invite counts taken from the lengths of the response arrays in setData and reset to zero in
	 * onDestroy.
	 */
	private int acceptedInvitationsCount = 0;
	private int notAcceptedInvitationsCount = 0;
	private Dialog mDialog;
	private Activity activity;
	/**
	 * Action waiting on the parental check dialog; logOut sets it and parentalCheckStatus consumes
	 * and clears it.
	 */
	private Constants.ParentalCheckAction mParentalCheckAction;

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		activity = getActivity();
		fbAnalytics = new FbAnalyticsHelper(activity);
		// A null stored user ID means nobody is logged in; the switch to the login fragment is
		// posted 100 ms later instead of during view creation, and view stays unset so this call
		// returns no layout.
		if (AppPropertiesUtil.getUserID(activity) == null) {
			// Display Login Page
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {

					((StreamActivity) activity).removeTopFragment(false);
					((StreamActivity) activity).showLoginFragment(0, false);
				}
			}, 100);

		} else {
			view = inflater.inflate(R.layout.profile_tab, null);
			// Must run before setUsernameAndProfilePic, which writes into the views found here.
			initializeVariables();
			setUsernameAndProfilePic();
			fetchInvitationStatusData();

			ImageView ivNavmenu = (ImageView) view.findViewById(R.id.nav_menu);
			ivNavmenu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					fbAnalytics.sendEventFB("MyAccountPage_Hit_Back");
					// Back arrow returns to the previous screen by popping the back stack.
					getFragmentManager().popBackStack();
				}
			});

		}
		return view;
	}

	private void setUsernameAndProfilePic() {
		// The picture URL is read from this preference file; the empty default means no picture is
		// loaded.
		SharedPreferences prefs = activity.getSharedPreferences(
				"fabula_preferences", Context.MODE_PRIVATE);

		userId = AppPropertiesUtil.getUserID(activity);

		loggedinAs = AppPropertiesUtil.getUserName(activity);
		profilePicUrl = prefs.getString("user_profile_pic", "");

		// A stored user ID means a user is logged in.
		if (userId != null) {
			tvLoggedinAs.setVisibility(View.VISIBLE);
			tvLoggedinAs.setText(loggedinAs);
			new MyFeedUtil(activity);
			// Glide loads the URL into the image view, and CircleTransform crops it round.
			if (profilePicUrl != null && !profilePicUrl.isEmpty())
				Glide.with(getActivity()).load(profilePicUrl)
						.transform(new CircleTransform(getActivity()))
						.into(imgProfilePic);

		} else {
			tvLoggedinAs.setVisibility(View.INVISIBLE);
			imgProfilePic.setVisibility(View.VISIBLE);

		}

	}

	private void initializeVariables() {
		tvInfo = (TextView) view.findViewById(R.id.tvInfo);
		tvLogout = (TextView) view.findViewById(R.id.txt_logout);

		tvRateUs = (TextView) view.findViewById(R.id.tvRateUs);
		tvFbInviteStatus = (TextView) view.findViewById(R.id.tvFbInviteStatus);
		tvFbInviteStatusMsg = (TextView) view
				.findViewById(R.id.tvFbInviteStatusMsg);
		tvLoggedinAs = (TextView) view.findViewById(R.id.tvLoggedinAs);
		imgProfilePic = (ImageView) view.findViewById(R.id.imgProfilePic);
		tvAppVerson = (TextView) view.findViewById(R.id.txt_appversion);

		try {
			// The label reads "V " plus the package versionName; if the package lookup fails, only
			// the stack trace is printed and the label keeps its layout text.
			PackageInfo pInfo = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0);
			String version = pInfo.versionName;
			tvAppVerson.setText("V " + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		tvInfo.setTypeface(type);
		tvLogout.setTypeface(type);
		tvRateUs.setTypeface(type);

		tvFbInviteStatus.setTypeface(type);
		tvFbInviteStatusMsg.setTypeface(type);
		// The library row is shown only to subscribed users; a GONE row gets its listener but
		// cannot be tapped.
		if (AppPropertiesUtil.getIsUserSubscribed(getActivity())) {
			view.findViewById(R.id.rlMemory).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.rlMemory).setVisibility(View.GONE);
		}

		view.findViewById(R.id.rlSubscribe).setOnClickListener(this);
		view.findViewById(R.id.rlMemory).setOnClickListener(this);
		view.findViewById(R.id.rlRateus).setOnClickListener(this);
		tvLogout.setOnClickListener(this);
		tvFbInviteStatus.setOnClickListener(this);
	}

	// The answer comes back through setData with the "facebook_invite_status" service type.
	private void fetchInvitationStatusData() {
		FBFriendInviteStatusAsyncTask inviteStatusTask = new FBFriendInviteStatusAsyncTask(activity, this, false);
		// The service type tag passed here is the one setData matches before parsing.
		inviteStatusTask.setUrl(BuildConfig.BULBUL_BASE_URL + "/invite/fb/status", "facebook_invite_status");
		inviteStatusTask.setUserId(activity);
		inviteStatusTask.execute();
	}

	/**
	 * Shows a full-screen translucent loading dialog with a looping frame animation and keeps it
	 * in mDialog; with a null context nothing is shown.
	 */
	void showDialogue(final android.content.Context context, String textMessage) {
		if (context != null) {
			mDialog = new Dialog(context,
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			mDialog.setContentView(R.layout.loading_dialog);

			final ImageView img = (ImageView) mDialog
					.findViewById(R.id.loading);

			img.setBackgroundResource(R.drawable.loading_animation);

			// start the animation (looped playback by default).
			img.post(new Runnable() {
				@Override
				public void run() {
					// Get the background, which has been compiled to an
					// AnimationDrawable object.

					AnimationDrawable frameAnimation = (AnimationDrawable) img
							.getBackground();
					// Start the animation.
					frameAnimation.start();
				}
			});

			// The message replaces the layout's default text only when it is non-null.
			TextView message = (TextView) mDialog.findViewById(R.id.message);
			if (textMessage != null) {
				message.setText(textMessage);
			}

			mDialog.setCancelable(true);
			mDialog.show();
		}
	}

	private void showToast(String message) {
		Utils.showToast(activity, message);
	}

	/**
	 * Confirmation dialog for logout, opened only after a verified parental check.
	 */
	private void showLogoutDialog() {
		// inflate custom layout
		View eulaDialog = ((LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.logout_dialog, null);

		final Dialog dialog = new Dialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		Button yesButton = (Button) eulaDialog.findViewById(R.id.yes_button);
		Button noButton = (Button) eulaDialog.findViewById(R.id.no_button);
		LinearLayout eulaLayout = (LinearLayout) eulaDialog
				.findViewById(R.id.message_dialog_box);
		eulaLayout.setVisibility(View.VISIBLE);

		TextView tvLogoutMsg = (TextView) eulaDialog
				.findViewById(R.id.empty_doodle_message);
		tvLogoutMsg.setText(getResources().getString(
				R.string.are_you_sure_you_want_to_logout_));
		yesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Connectivity is checked again at the moment Yes is tapped; offline, nothing is
				// cleared, a toast is shown, and the dialog is still dismissed.
				if (Constants.checkConnectivity(activity
						.getApplicationContext())) {

					// Clearing the stored ID is what makes onCreateView treat the user as logged
					// out next time.
					AppPropertiesUtil.setUserID(activity, null);
					AppPropertiesUtil.setIsUserSubscribed(activity, false);
					AppPropertiesUtil.setUserName(activity, null);
					callFacebookLogout(activity);
					AppPropertiesUtil.setUserName(activity, null);
					AppPropertiesUtil.setProfilePic(activity, null);
					// The subscription expiry and status are stored as zero for the logged-out
					// state.
					AppPropertiesUtil.setSubscrionExpiryDateAndStatus(activity,
							0, 0);

					// The Facebook SDK is initialized if needed so LoginManager.logOut can run.
					if (!FacebookSdk.isInitialized()) {
						FacebookSdk.sdkInitialize(activity
								.getApplicationContext());

					}
					((StreamActivity) activity).loadProfilePictureInProfileScreen();
					LoginManager.getInstance().logOut();

					// Unregisters the device from GCM push messages before the fragment is
					// replaced by the login screen.
					GCMRegistrar.unregister(getActivity());
					((StreamActivity) activity).removeTopFragment(false);
					((StreamActivity) activity)
							.showLoginFragment(0, false);

				} else {
					Util.showToast(
							activity,
							getResources().getString(
									R.string.internet_connection_fail));
				}
				dialog.dismiss();

			}
		});

		noButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();

			}
		});

		dialog.setContentView(eulaDialog);
		dialog.show();

	}

	private void showWebPage(String webUrl) {
		Uri uri = Uri.parse(webUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Logger.logStackTrace(e);
		}
	}

	@Override
	public void onClick(View v) {
		// IDs here match the listeners registered in initializeVariables; the subscription and
		// library rows each open a new fragment through StreamActivity.
		switch (v.getId()) {
		case R.id.rlSubscribe:
			fbAnalytics.sendEventFB("MyAccountPage_MySubscription_Tapped");
			((StreamActivity) getActivity()).replaceFragment(
					new FragmentSubscription(), true);
			break;
		case R.id.rlMemory:
			fbAnalytics.sendEventFB("MyAccountPage_MyLibrary_Tapped");
			((StreamActivity) getActivity()).replaceFragment(
					new MemoryManageFragmentNew(), true);
			break;
		case R.id.rlRateus:
			fbAnalytics.sendEventFB("MyAccountPage_RateTheApp_Tapped");
			// Rating opens the store page straight after a connectivity check.
			rateUs();
			break;
		case R.id.txt_logout:
			fbAnalytics.sendEventFB("MyAccountPage_LogOut_Tapped");
			logOut();
			break;
		case R.id.tvFbInviteStatus:
			fbInvite();
			break;
		default:

		}
	}

	private void info() {
		Intent info = new Intent(activity, AboutUsActivity.class);
		startActivity(info);

	}

	/**
	 * Logout needs connectivity and a parental check; this fragment is the dialog's listener, so
	 * the result arrives in parentalCheckStatus.
	 */
	private void logOut() {

		if (Constants.checkConnectivity(activity.getApplicationContext())) {
			ParentalCheckDialog checkDialog = new ParentalCheckDialog(activity,
					this);
			if (checkDialog != null) {
				mParentalCheckAction = Constants.ParentalCheckAction.LOGOUT;
				checkDialog.show();
			}
		} else {
			showToast(getResources().getString(R.string.internet_connection_fail));
		}

	}

	private void fbInvite() {

		if (Constants.checkConnectivity(activity.getApplicationContext())) {
			// Invite details are shown in a separate popup activity.
			Intent inviteStatus = new Intent(activity, InviteStatusPopup.class);
			startActivity(inviteStatus);

		} else {
			showToast(getResources().getString(R.string.internet_connection_fail));
		}

	}

	private void rateUs() {

		if (Constants.checkConnectivity(activity.getApplicationContext())) {
			// The market: URL opens the store listing for the app's package; if nothing handles
			// it, showWebPage logs the exception and nothing opens.
			showWebPage("market://details?id=com.velbevel.bulbul");
		} else {
			showToast(getResources().getString(R.string.internet_connection_fail));
		}

	}

	@Override
	public void setData(String responseValue, String serviceType,
			int serverResponseCode) {

		// A null or empty response is ignored, and the counts keep their previous values.
		if (responseValue != null && responseValue.length() > 0) {
			try {
				if (serviceType
						.equalsIgnoreCase("facebook_invite_status")) {
					// The response is a JSON object holding the arrays friends_joined and
					// friends_to_join; each count is an array length. A missing key throws
					// JSONException, which is logged, and the message is not updated.
					JSONArray jsonFriendsJoinedArray = new JSONObject(
							responseValue)
							.getJSONArray("friends_joined");
					acceptedInvitationsCount = jsonFriendsJoinedArray.length();

					JSONArray jsonFriendsToJoinedArray = new JSONObject(
							responseValue)
							.getJSONArray("friends_to_join");
					notAcceptedInvitationsCount = jsonFriendsToJoinedArray
							.length();
					setFbInviteStatusMsg(acceptedInvitationsCount,
							notAcceptedInvitationsCount);

				}
			} catch (JSONException e) {
				Logger.logStackTrace(e);
				Logger.info("There is a problem in Json Response.");
			} catch (Exception e) {
				Logger.logStackTrace(e);
			}
		}
	}

	@Override
	public void forgotPasswordStatus(boolean statusFlag, String message) {

	}

	@Override
	public void resendVerificationStatus(boolean statusFlag, String message) {

	}

	/**
	 * The parameters shadow the fields of the same names.
	 */
	private void setFbInviteStatusMsg(int acceptedInvitationsCount,
			int notAcceptedInvitationsCount) {
		// Offline, the whole invite block is hidden and the progress bar is left as is.
		if (Constants.checkConnectivity(activity)) {
			view.findViewById(R.id.llInviteStatusLayout).setVisibility(
					View.VISIBLE);
			// Example: 2 accepted and 3 not accepted give 5 sent and 5 - 2 = 3 to go, so the text
			// reads "5 sent 2 accepted 3 more to go", with the numbers bolded through
			// Html.fromHtml.
			int sentInvitationsCount = acceptedInvitationsCount
					+ notAcceptedInvitationsCount;
			if (acceptedInvitationsCount > 0) {
				int moreTogo = 5 - acceptedInvitationsCount;
				String msg = "<b>"
						+ sentInvitationsCount + "</b> "
						+ getResources().getString(R.string.sent) + " <b>"
						+ acceptedInvitationsCount + "</b> "
						+ getResources().getString(R.string.accepted) + " <b>"
						+ moreTogo + "</b> "
						+ getResources().getString(R.string.more_to_go);
				if (tvFbInviteStatusMsg != null) {
					tvFbInviteStatusMsg.setText(Html.fromHtml(msg));
				}
			} else if (sentInvitationsCount == 0) {
				if (tvFbInviteStatusMsg != null) {
					tvFbInviteStatusMsg.setText(sentInvitationsCount + " "
							+ getResources().getString(R.string.sent));
				}

			}

			// The progress bar is hidden once the online branch has run.
			view.findViewById(R.id.invite_progress_bar).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.llInviteStatusLayout).setVisibility(
					View.GONE);

		}
	}

	@Override
	public void setBooks(List<StreamBean> books) {

	}

	@Override
	public void openBook(String destinationPath, String bookId) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Counts are reset so a later instance starts from zero until setData fills them.
		acceptedInvitationsCount = 0;
		notAcceptedInvitationsCount = 0;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void callFacebookLogout(Context context) {
	}

	@Override
	public void startUnZiping(String bookId) {

	}

	@Override
	public void handleBookExtractionFailure(String bookId) {

	}

	@Override
	public void setDataProgress(String responseType, String bookId) {

	}
	
	@Override
	public void parentalCheckStatus(boolean isVerified) {
		// Only a verified check triggers the action. The action is then cleared so a later
		// verification cannot repeat it; an unverified check leaves it pending.
		if (isVerified) {
			if (mParentalCheckAction != null) {
				switch (mParentalCheckAction) {
				case RATE_US:
					showWebPage("market://details?id=com.velbevel.bulbul");
					break;
				case LOGOUT:
					showLogoutDialog();
					break;
				
				default:
					break;
				}
			}
			mParentalCheckAction = null;
		}
	}
	
}
