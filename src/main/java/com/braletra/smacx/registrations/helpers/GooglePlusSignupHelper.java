/*
 * Drives a Google+ sign-in for an activity and turns it into a sign-up. initGooglePlusLogin builds
 * and connects a GoogleApiClient, connection failures start the Play services resolution screen,
 * and onConnected reads the current person into a ProfileBean. GetAccessTokenTask then fetches an
 * OAuth token off the main thread. If a token arrived, it hands the profile to
 * RegistrationUtil.performSignup. The activity must route onActivityResult here, so that
 * RC_SIGN_IN results reconnect the client and RC_SIGN_IN_ACCESS_TOKEN results rerun the profile
 * and token step.
 */
package com.braletra.smacx.registrations.helpers;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.braletra.smacx.app.model.ProfileBean;
import com.braletra.smacx.app.util.RegistrationType;
import com.braletra.smacx.listeners.OnRegistrationListener;
import com.braletra.smacx.registrations.SMACxCallBackManager;

import java.io.IOException;

public class GooglePlusSignupHelper implements GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener, SMACxCallBackManager{

	/**
	 * Request codes for startActivityForResult; onActivityResult tells the resolution flow and the
	 * token-consent flow apart by them.
	 */
	private static final int RC_SIGN_IN = 0;
	private static final int RC_SIGN_IN_ACCESS_TOKEN = 1;
	private GoogleApiClient mGoogleApiClient;
	private boolean mIntentInProgress;
	private boolean mSignInClicked;
	private ConnectionResult mConnectionResult;
	private Activity activity = null;
	private ProfileBean gplusProfile = null;
	private String access_token = null;
	private String accountName = null;
	/**
	 * True only after getToken returned a non-null token; it is set false again when the user must
	 * first grant access.
	 */
	private boolean gotAccessToken = false;

	public GooglePlusSignupHelper(Activity context){
		this.activity = context;
	}

	public void initGooglePlusLogin(){
		if (activity != null) {
			mSignInClicked = true;
			mGoogleApiClient = new GoogleApiClient.Builder(activity)
			.addApi(Plus.API)
			.addScope(Plus.SCOPE_PLUS_LOGIN)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this).build();

			// connect() is asynchronous, and its result arrives later in onConnected or
			// onConnectionFailed.
			mGoogleApiClient.connect();
			if (!mGoogleApiClient.isConnecting()) {
				resolveSignInError();
			}
		}
	}

	/**
	 * Initiating connection to Google plus server
	 */
	private void resolveSignInError() {
		if (mConnectionResult.hasResolution()) {
			try {
				mIntentInProgress = true;
				// The resolution screen returns to the activity with RC_SIGN_IN, and
				// onActivityResult then reconnects the client.
				mConnectionResult.startResolutionForResult(activity, RC_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				// If the intent cannot be sent, the flag is cleared and a plain reconnect is tried
				// instead.
				mIntentInProgress = false;
				mGoogleApiClient.connect();
			}
		}
	}


	/**
	 * Called when the activity is connected. 
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		// A connection means sign-in finished, so the click flag is cleared before the profile is
		// read.
		mSignInClicked = false;
		getProfileInformation();
	}

	/**
	 * Called when the client is temporarily in a disconnected state. 
	 */
	@Override
	public void onConnectionSuspended(int cause) {
		if (mGoogleApiClient != null) {
			// Reconnects at once; onConnected then reads the profile and fetches the token again.
			mGoogleApiClient.connect();
		}
	}

	/**
	 * Called when the activity failed to connect to gplus.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (activity != null && mGoogleApiClient != null) {
			// A failure with no resolution is not reported to the activity.
			if (result.hasResolution()) {
				try {
					result.startResolutionForResult(activity, RC_SIGN_IN);
				} catch (IntentSender.SendIntentException e) {
					mGoogleApiClient.connect();
				}
			}
		}
	}

	/**
	 * Get all the information from Gplus account and fill in to ProfileBean
	 */
	private void getProfileInformation() {
		if (activity != null) {
			try {
				// A null person is reported as an error, and any exception thrown while reading is
				// passed on with its message.
				if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {

					Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
					// accountName is kept in a field because getAccessToken needs it on the
					// background thread.
					accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
					gplusProfile = RegistrationUtil.getGooglePlusProfileBean(activity, currentPerson);
					// getToken blocks, so it runs in an AsyncTask, and the sign-up waits for the
					// task to finish.
					new GetAccessTokenTask().execute();

				} else {
					sendError("GooglePlus Person information is null");
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendError(e.getMessage());
			}
		}
	}

	/**
	 * Revoking access from Google
	 */
	public void revokeGplusAccess() {
		// A token is cleared only if one was actually obtained, and only while the client is
		// connected.
		if (activity != null && gotAccessToken) {
			if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
				try {
					GoogleAuthUtil.clearToken(activity, access_token);
				} catch (Exception e) {
					sendError(e.getMessage());
				}
			}
		}
	}

	/**
	 * Using AsyncTask for obtaining Access token
	 *
	 */
	public class GetAccessTokenTask extends AsyncTask<Void, Integer, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			// Sets access_token, the profile's token and gotAccessToken as side effects;
			// onPostExecute reads them afterwards.
			getAccessToken();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread, and the sign-up starts only if a token
			// arrived and a profile exists.
			if (gotAccessToken && activity != null) {
				if (gplusProfile != null) {
					RegistrationUtil.performSignup(activity, gplusProfile, RegistrationType.GPLUS);
				}
			}
		}

	}

	/**
	 * Obtains access token for Google plus login
	 */
	public void getAccessToken() {
		String SCOPES = "https://www.googleapis.com/auth/plus.login";
		try {
			// The scope URL gets the oauth2: prefix that GoogleAuthUtil.getToken expects for a
			// scope request.
			access_token = GoogleAuthUtil.getToken(activity, accountName, "oauth2:" + SCOPES);
			if (access_token != null) {
				gplusProfile.setAccessToken(access_token);
				gotAccessToken = true;
			}
		} catch (IOException transientEx) {
			// This error and the one from GoogleAuthException are reported from the worker thread.
			sendError(transientEx.getMessage());
		} catch (UserRecoverableAuthException e) {
			if (activity != null) {
				Intent recover = e.getIntent();
				// The consent screen returns with RC_SIGN_IN_ACCESS_TOKEN, and onActivityResult
				// then reruns getProfileInformation, which fetches the token again.
				activity.startActivityForResult(recover, RC_SIGN_IN_ACCESS_TOKEN);
			}
			gotAccessToken = false;
		} catch (GoogleAuthException authEx) {
			sendError(authEx.getMessage());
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
		boolean flag = false;
		if (mGoogleApiClient != null) {
			// A cancelled resolution clears the click flag, but the client is reconnected in
			// either case unless a connect is already under way.
			if (requestCode == RC_SIGN_IN) {
				if (resultCode != Activity.RESULT_OK) {
					mSignInClicked = false;
				}
				mIntentInProgress = false;

				if (!mGoogleApiClient.isConnecting()) {
					mGoogleApiClient.connect();
				}
			}
			if (requestCode == RC_SIGN_IN_ACCESS_TOKEN) {
				// If the client is still connected, the profile and token step reruns at once;
				// otherwise reconnecting leads to onConnected, which reruns it.
				if (mGoogleApiClient.isConnected()) {
					getProfileInformation();
				} else if (!mGoogleApiClient.isConnecting()) {
					mGoogleApiClient.connect();
				}
			}
			// Any request code counts as handled once the client exists.
			flag = true;
		}
		return flag;
	}

	/**
	 * Send error to sign up page
	 * @param message
	 */
	private void sendError(String message) {
		if (activity != null && activity instanceof OnRegistrationListener && !TextUtils.isEmpty(message)) {
			((OnRegistrationListener)activity).onSignupError(message);
		}
	}

}
