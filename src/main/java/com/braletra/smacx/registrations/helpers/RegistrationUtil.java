/*
 * Turns a social profile into a server sign-up. The Facebook and Google+ helpers build a
 * ProfileBean with getFacebookProfileBean or getGooglePlusProfileBean. performSignup then picks
 * the matching builder, which copies the profile into a RegistrationBean with a nested UserBean
 * and adds the device MAC, the Android ID and the push id. startSignup runs a SignupThread with a
 * SignupHandler when the device is online; otherwise the listener gets the no-network message. All
 * methods are static and keep no state between calls.
 */
package com.braletra.smacx.registrations.helpers;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.velbevel.bulbul.R;
import com.facebook.AccessToken;
import com.google.android.gms.plus.model.people.Person;
import com.braletra.smacx.app.model.ProfileBean;
import com.braletra.smacx.app.model.RegistrationBean;
import com.braletra.smacx.app.model.UserBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.RegistrationType;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.listeners.OnRegistrationListener;
import com.braletra.smacx.registrations.handlers.SignupHandler;
import com.braletra.smacx.registrations.tasks.SignupThread;

import org.json.JSONObject;

public class RegistrationUtil {
	
		private static final String TAG = "RegistrationUtil";

		/**
		 * Decides on which Type of registration sign up happens
		 * @param profile
		 * @param registrationType
		 */

		public static void performSignup(Context context,ProfileBean profile, RegistrationType registrationType) {
			// A null type, or any type other than FACEBOOK or GPLUS, does nothing.
			if (registrationType != null) {
				if (registrationType == RegistrationType.FACEBOOK) {
					performFacebookLogin(context, profile);
				} else if (registrationType == RegistrationType.GPLUS) {
					performGooglePlusLogin(context, profile);
				}

			}
		}

		/**
		 * Fill RegistrationBean from profileBean and send to server for Facebook login
		 */
		private static void performFacebookLogin(Context context, ProfileBean profile) {
			// Without a user id nothing is sent and no error is reported.
			if (profile != null && context != null && profile.getUserId() != null) {
				RegistrationBean registrationBean = new RegistrationBean();
				UserBean userBean = new UserBean();
				registrationBean.setProfileId(profile.getUserId());
				registrationBean.setRegistrationType(RegistrationType.FACEBOOK);

				if (profile.getAccessToken() != null) {
					registrationBean.setAccessToken(profile.getAccessToken());
				}
				if (profile.getProfilePictureUrl() != null) {
					userBean.setProfilePicURL(profile.getProfilePictureUrl());
				}
				// The name falls back to first and last name joined by a space, so Ann and Lee
				// become "Ann Lee". If either part is missing, the name stays unset.
				if (profile.getUserName() != null) {
					userBean.setName(profile.getUserName());
				} else if(profile.getFirstName() != null && profile.getLastName() != null){
					userBean.setName(profile.getFirstName() +" "+ profile.getLastName());
				}
				// Each device value is set only when it is non-empty; otherwise that bean field
				// keeps its default.
				String deviceMacId = getDeviceMacId(context);
				if (!TextUtils.isEmpty(deviceMacId)) {
					registrationBean.setDeviceMacId(deviceMacId);
				}
				
				String deviceId = getDeviceUniqueId(context);
				if (!TextUtils.isEmpty(deviceId)) {
					registrationBean.setDeviceId(deviceId);
				}
				
				String pushId = AppPropertiesUtil.getGCMID(context);
				if (!TextUtils.isEmpty(pushId)) {
					registrationBean.setPushId(pushId);
				}
				
				registrationBean.setUserBean(userBean);

				// The UserBean is attached before the sign-up starts, so the thread sees the full
				// bean.
				startSignup(context, registrationBean);
			}
		}

		/**
		 * Fill RegistrationBean from profileBean and send it to server for Google Plus login
		 */
		private static void performGooglePlusLogin(Context context, ProfileBean profile) {
			// Builds the same fields as performFacebookLogin, differing only in the registration
			// type and the order of the setter calls.
			if (profile != null && context != null && profile.getUserId() != null) {
				RegistrationBean registrationBean = new RegistrationBean();
				UserBean userBean = new UserBean();
				registrationBean.setRegistrationType(RegistrationType.GPLUS);
				registrationBean.setProfileId(profile.getUserId());

				if (profile.getProfilePictureUrl() != null) {
					userBean.setProfilePicURL(profile.getProfilePictureUrl());
				}
				if (profile.getAccessToken() != null) {
					registrationBean.setAccessToken(profile.getAccessToken());
				}
				if (profile.getUserName() != null) {
					userBean.setName(profile.getUserName());
				} else if(profile.getFirstName() != null && profile.getLastName() != null){
					userBean.setName(profile.getFirstName() +" "+ profile.getLastName());
				}
				

				String deviceId = getDeviceUniqueId(context);
				if (!TextUtils.isEmpty(deviceId)) {
					registrationBean.setDeviceId(deviceId);
				}
				
				String deviceMacId = getDeviceMacId(context);
				if (!TextUtils.isEmpty(deviceMacId)) {
					registrationBean.setDeviceMacId(deviceMacId);
				}
				
				String pushId = AppPropertiesUtil.getGCMID(context);
				if (!TextUtils.isEmpty(pushId)) {
					registrationBean.setPushId(pushId);
				}

				registrationBean.setUserBean(userBean);
				
				startSignup(context, registrationBean);
			}
		}

		/**
		 * Get the profile information from GPlus
		 * @return
		 */
		public static ProfileBean getGooglePlusProfileBean(Context context, Person currentPerson) {
			ProfileBean gplusProfile = null;
			// Size in pixels that replaces the last two characters of the photo URL.
			final int PROFILE_PIC_SIZE = 400;
			// Returns null for a null context or person; otherwise only the fields the person
			// reports are set.
			if (context != null && currentPerson != null) {
				gplusProfile = new ProfileBean();

				if (currentPerson.hasId()) {
					gplusProfile.setUserId(currentPerson.getId());
				}
				if (currentPerson.hasUrl()) {
					gplusProfile.setUserUrl(currentPerson.getUrl());
				}
				if (currentPerson.hasDisplayName()) {
					gplusProfile.setFirstName(currentPerson.getDisplayName());
				}
				if (currentPerson.hasName()) {
					gplusProfile.setFullName(currentPerson.getName().getGivenName());
				}
				if (currentPerson.hasBirthday()) {
					gplusProfile.setBirthday(currentPerson.getBirthday());
				}
				if (currentPerson.hasCurrentLocation()) {
					gplusProfile.setBirthday(currentPerson.getCurrentLocation());
				}
				if (currentPerson.hasAboutMe()) {
					gplusProfile.setBio(currentPerson.getAboutMe());
				}
				if (currentPerson.hasImage()) {
					String personPhotoUrl = currentPerson.getImage().getUrl();
					// Replace the last two characters of the photo url with the wanted picture size
					personPhotoUrl = personPhotoUrl.substring(0, personPhotoUrl.length() - 2) + PROFILE_PIC_SIZE;
					gplusProfile.setProfilePictureUrl(personPhotoUrl);
				}
			}
			return gplusProfile;
		}

		/**
		 * Get profile information from Json object send by Facebook server
		 * Set it to Profile bean
		 * @param response
		 * @param token
		 * @return ProfileBean
		 */
		public static ProfileBean getFacebookProfileBean(Context context, JSONObject response, AccessToken token) {
			ProfileBean facebookProfile = null;
			// Returns null unless the context, response and token are all present, and the token
			// is stored even if no field parses.
			if (context != null && response != null && token != null) {
				facebookProfile = new ProfileBean();
				// A JSON error stops parsing but keeps the fields set so far, and the bean is
				// still returned.
				try {

					facebookProfile.setAccessToken(token.getToken());
					if (response.has("id")) {
						facebookProfile.setUserId(response.getString("id"));
					}
					if (response.has("first_name")) {
						facebookProfile.setFirstName(response.getString("first_name"));
					}
					if (response.has("name")) {
						facebookProfile.setFullName(response.getString("name"));
					}
					if (response.has("last_name")) {
						facebookProfile.setLastName(response.getString("last_name"));
					}
					// The picture URL sits in the nested object picture.data.url, and each level
					// is checked before it is read.
					if (response.has("picture")) {
						JSONObject picture = response.getJSONObject("picture");
						if (picture.has("data")) {
							JSONObject data = picture.getJSONObject("data");
							String url = null;
							if (data.has("url")) {
								url = data.getString("url");
								facebookProfile.setProfilePictureUrl(url);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return facebookProfile;
		}
		
		/**
		 * To get the Mac address of the device.
		 * @param context
		 * @return
		 */

		public static String getDeviceMacId(Context context){
			String macAddress = null;
			// The result is null only for a null context; otherwise it is whatever the current
			// Wi-Fi connection info reports.
			if (context != null) {
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wInfo = wifiManager.getConnectionInfo();
				macAddress = wInfo.getMacAddress();
			}
			return macAddress;
		}
		
		/**
		 * To get the device unique id
		 * @param context
		 * @return
		 */

		public static String getDeviceUniqueId(Context context) {
			String deviceId = null;
			if (context != null) {
				try {
					// String concatenation turns a null ANDROID_ID into the text "null". That text
					// is non-empty, so callers send it as the device id. An exception during the
					// lookup is swallowed and leaves null.
					deviceId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				} catch (Exception e) {
				}
			}
			return deviceId;
		}

		/**
		 * Calls SignUp thread to send a request to server
		 * @param context
		 * @param registrationBean
		 */
		private static void startSignup(Context context, RegistrationBean registrationBean) {
			if (context != null && registrationBean != null) {
				// Connectivity is checked before any thread starts; when offline, a listener
				// context gets the NoNetworkmsg string resource instead.
				if (Util.isOnline(context)) {
					// A new handler is made for each sign-up and its messages are delivered on the
					// constructing thread, so this must run on a thread with a Looper. The handler
					// forwards the result to the same context as a listener.
					SignupHandler handler = new SignupHandler(context);
					SignupThread thread = new SignupThread(context, handler, registrationBean);
					thread.start();
				}else {
					if (context instanceof OnRegistrationListener) {
						((OnRegistrationListener)context).onSignupError(context.getString(R.string.NoNetworkmsg));
					}
				}
			}
		}
}
