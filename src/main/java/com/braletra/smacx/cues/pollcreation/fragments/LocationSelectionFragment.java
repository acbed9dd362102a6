/*
 * Runs a screen offering private, national and nearby choices, and shows the user's nearby place
 * as a name or as coordinates. On creation, initUI wires the three choice layouts to one
 * LocationOnClickListener and calls setLocation. setLocation starts a GPS lookup and fills
 * latitude and longitude from the stored geo location JSON. Place names come from a
 * GetAddressFromValuesThread that reports through a handler built on this fragment, and a
 * ten-second timer started with the progress dialog calls setLocationNameError. The flags
 * isGettingLocation and isNearByClicked carry a pending nearby choice across onResume, which
 * retries the lookup; a later success replays a click on the nearby layout.
 */
package com.braletra.smacx.cues.pollcreation.fragments;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.model.PollBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.GPSTracker;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.cues.listeners.BackOnClickListener;
import com.braletra.smacx.cues.pollcreation.CreationFragmentActivity;
import com.braletra.smacx.cues.pollcreation.GetAddressFromValuesThread;
import com.braletra.smacx.cues.pollcreation.handlers.GetAddressFromValuesHandler;
import com.braletra.smacx.cues.pollcreation.listeners.LocationOnClickListener;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationSelectionFragment extends Fragment {

	
	/**
	 * Set when a nearby choice waits on a location; setLocationNameSuccess clears it and replays
	 * the click on nearbyLayout.
	 */
	private boolean isNearByClicked;
	/**
	 * A zero in either coordinate counts as no location, both in getLocationName and in the
	 * coordinate fallback of setLocationName.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Reset to false on each onResume; otherwise read and written only through isClicked and
	 * setClicked.
	 */
	private boolean isClicked;
	private RelativeLayout nearbyLayout;
	private TextView nearbyLocation;
	/**
	 * Kept so that the next lookup and onDestroy can stop it.
	 */
	private GPSTracker mGPSTracker;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.location_selection, container, false);
		initUI(rootView);	
		return rootView;
	}
	
	/**
	 * Does nothing if the fragment is detached or the view is null. normalTypeface goes into a
	 * field because setLocationName reuses it for the inserted place text.
	 */
	private void initUI(View mainView) {
		if(getActivity() != null && mainView != null) {
			Typeface boldTypeface = AppPropertiesUtil.getBoldTTF(getActivity());
			normalTypeface = AppPropertiesUtil.getNormalTTF(getActivity());
			RelativeLayout privateTypeLayout = (RelativeLayout) mainView.findViewById(R.id.private_layout);
			RelativeLayout nationalTypeLayout = (RelativeLayout) mainView.findViewById(R.id.national_layout);
			nearbyLayout = (RelativeLayout) mainView.findViewById(R.id.nearby_layout);
			LinearLayout backLayout = (LinearLayout) mainView.findViewById(R.id.back_layout);
			nearbyLocation = (TextView) mainView.findViewById(R.id.nearby_description);
			// This is the text shown with no place; setLocationName later puts the place in
			// parentheses between the two parts.
			nearbyLocation.setText(this.getString(R.string.near_by_desc_1)+" "+this.getString(R.string.near_by_desc_2));
			LocationOnClickListener locationOnClickListener = new LocationOnClickListener(this);
			privateTypeLayout.setOnClickListener(locationOnClickListener);
			nationalTypeLayout.setOnClickListener(locationOnClickListener);
			nearbyLayout.setOnClickListener(locationOnClickListener);
			backLayout.setOnClickListener(new BackOnClickListener(this));
			if(boldTypeface != null) {
				TextView privateTitle = (TextView) mainView.findViewById(R.id.private_title);
				TextView nearbiTitle = (TextView) mainView.findViewById(R.id.nearby_title);
				TextView nationalTitle = (TextView) mainView.findViewById(R.id.national_title);
				TextView filterTitle = (TextView) mainView.findViewById(R.id.title);
				privateTitle.setTypeface(boldTypeface);
				nearbiTitle.setTypeface(boldTypeface);
				nationalTitle.setTypeface(boldTypeface);
				filterTitle.setTypeface(boldTypeface);
			}
			if(normalTypeface != null) {
				TextView nationalDescription = (TextView) mainView.findViewById(R.id.national_description);
				TextView privateDescription = (TextView) mainView.findViewById(R.id.private_description);
				nearbyLocation.setTypeface(normalTypeface);
				nationalDescription.setTypeface(normalTypeface);
				privateDescription.setTypeface(normalTypeface);
			}
			// Passing false keeps the first fill silent, with no dialog, toast or settings alert.
			setLocation(false);
		} 
		
	}

	/**
	 * Live GPS values are written to latitude and longitude first, then any stored JSON keys
	 * override them. The stored name shows at once and a fresh address lookup follows. A
	 * JSONException on latitude skips reading longitude, but the name is still shown.
	 */
	private void setLocation(boolean isShowAlertIfRequired) {
		if(getActivity() != null) {
			getLocationFromGpsTracker(isShowAlertIfRequired, false);
			String locationNameFromSharedPref = AppPropertiesUtil.getLocationNameFromSharedPref(getActivity());
			JSONObject userGeoLocation = AppPropertiesUtil.getuserGeoLocationJson(getActivity());
			if (userGeoLocation != null && userGeoLocation.length() > 0) {
				try {
					if(userGeoLocation.has("latitude")){
						latitude = userGeoLocation.getDouble("latitude");
					}
					if(userGeoLocation.has("longitude")){
						longitude = userGeoLocation.getDouble("longitude");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				setLocationName(locationNameFromSharedPref);
				getLocationName(isShowAlertIfRequired, false);
			} else {
				// With no stored location, the only effect is closing a dialog that is already
				// showing.
				if (isShowAlertIfRequired) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
		}
	}


	private Typeface normalTypeface;
	/**
	 * A non-empty name wins over coordinates. For example, an empty name with latitude 12.5 and
	 * longitude 77.25 gives "desc1 (12.5,77.25) desc2", with the inserted part in the theme color
	 * at 0.9 size. The coordinate form needs both values to be non-zero.
	 */
	private void setLocationName(String locationNameFromSharedPref) {
		if(!TextUtils.isEmpty(locationNameFromSharedPref)) {
			if(nearbyLocation != null && !TextUtils.isEmpty(locationNameFromSharedPref)) {
				Spannable coordinates = new SpannableString(locationNameFromSharedPref);
				coordinates.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_color)), 0, coordinates.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				coordinates.setSpan(new RelativeSizeSpan(0.9f), 0, coordinates.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if(normalTypeface != null) {
					coordinates.setSpan(normalTypeface, 0, coordinates.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				nearbyLocation.setText(this.getString(R.string.near_by_desc_1)+" (");
				nearbyLocation.append(coordinates);
				nearbyLocation.append(")"+" "+this.getString(R.string.near_by_desc_2));
			}
		} else {
			if(nearbyLocation != null && latitude != 0.0 && longitude != 0.0) {
				Spannable coordinates = new SpannableString(latitude+","+longitude);
				coordinates.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_color)), 0, coordinates.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				coordinates.setSpan(new RelativeSizeSpan(0.9f), 0, coordinates.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if(normalTypeface != null) {
					coordinates.setSpan(normalTypeface, 0, coordinates.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				nearbyLocation.setText(this.getString(R.string.near_by_desc_1)+" (");
				nearbyLocation.append(coordinates);
				nearbyLocation.append(")"+" "+this.getString(R.string.near_by_desc_2));
			}
		}
	}


	/**
	 * True while a user-started lookup is pending; onResume retries while it is set, and success
	 * or error clears it.
	 */
	private boolean isGettingLocation;
	/**
	 * Needs both a usable provider and a network, then stores the user geo location and reads the
	 * fix. A zero fix during onResume shows the dialog, marks a nearby choice as pending and
	 * recurses once with isOnResume false, so that inner call cannot recurse again.
	 */
	public void getLocationFromGpsTracker(boolean isShowAlertIfRequired, boolean isOnResume) {
		// The tracker of an earlier lookup stops; this one runs until a fix or onDestroy.
		if (mGPSTracker != null) {
			mGPSTracker.stopUsingGPS();
		}
		mGPSTracker = new GPSTracker(getActivity());
		if (mGPSTracker.canGetLocation()) {
			if(Util.isOnline(getActivity())){
				AppPropertiesUtil.setUserGeoLocation(getActivity());
				latitude = mGPSTracker.getLatitude();
				longitude = mGPSTracker.getLongitude();
				if(latitude != 0 && longitude != 0){
					getLocationName(isShowAlertIfRequired, false);
				}else{
					if(isOnResume){
						showLocationDialog();
						isNearByClicked = true;
						isGettingLocation = true;
						getLocationFromGpsTracker(true, false);
					}
				}
			}else{
				if(isShowAlertIfRequired || isOnResume){
					Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			// Only a prompted lookup opens the settings alert, and it sets isGettingLocation so
			// that onResume tries again.
			if (isShowAlertIfRequired) {
				isGettingLocation = true;
				mGPSTracker.showSettingsAlert(LocationSelectionFragment.this);
			}
		}
	}

	/**
	 * Skips silently when offline, when detached or when either coordinate is zero. The dialog
	 * appears only for prompted or address-update calls; the thread then reports through the
	 * handler built on this fragment.
	 */
	private void getLocationName(boolean isShowAlertIfRequired, boolean isAddressUpdate) {
		if (getActivity() != null && Util.isOnline(getActivity()) && latitude != 0 && longitude != 0) {
			if(isShowAlertIfRequired || isAddressUpdate){
				showLocationDialog();
			}
			GetAddressFromValuesHandler addressFromValuesHandler = new GetAddressFromValuesHandler(this);
			GetAddressFromValuesThread addressFromValuesThread = new GetAddressFromValuesThread(getActivity(), latitude, longitude, addressFromValuesHandler);
			addressFromValuesThread.start();
		}
	}

	/**
	 * Ignores empty names and a detached fragment. It shows and saves the name, and if a user
	 * lookup with a nearby choice was pending, clears both flags before performClick so each
	 * pending choice is replayed once.
	 */
	public void setLocationNameSuccess(String locationName) {
		if (getActivity() != null && isAdded() && nearbyLocation != null && !TextUtils.isEmpty(locationName)) {
			setLocationName(locationName);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			AppPropertiesUtil.setLocationName(getActivity(), locationName);
			if(isGettingLocation){
				isGettingLocation = false;
				if(isNearByClicked){
					isNearByClicked = false;
					if(nearbyLayout != null){
						nearbyLayout.performClick();
					}
				}
			}
		}

	}
	
	/**
	 * Created once and reused for every lookup.
	 */
	private ProgressDialog dialog;
	
	private void showLocationDialog() {
		if(dialog == null){
			dialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
			// Cancelable, so the user can dismiss it; the timer still runs and calls
			// setLocationNameError when it finishes.
			dialog.setCancelable(true);
		}
		dialog.setMessage(getResources().getString(R.string.get_location));
		if (dialog != null) {
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
		// Gives up on the location lookup after ten seconds
		new CountDownTimer(10000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// Each call starts a new timer that is not cancelled here, so it finishes even
				// after a successful lookup.
				setLocationNameError();
			}
		}.start();
	}

	/**
	 * The toast appears only while the dialog is still showing, so a timer that finishes after a
	 * success stays silent.
	 */
	public void setLocationNameError() {
		if (getActivity() != null && isAdded()) {
			if (isGettingLocation) {
				isGettingLocation = false;
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				Toast.makeText(
						getActivity(),
						"Unable to get your location. Please try after sometime",
						Toast.LENGTH_SHORT).show();
			}
		}

	}
	
	/**
	 * Hands the poll to the host only when the host is a CreationFragmentActivity and pollBean is
	 * non-null; otherwise nothing happens.
	 */
	public void showPollCreatonFragment(PollBean pollBean) {
		if(getActivity() != null && getActivity() instanceof CreationFragmentActivity && pollBean != null) {
			((CreationFragmentActivity)getActivity()).showPollCreationFragment(pollBean);
		}
	}

	@Override
	public void onResume() {
		if(getActivity() != null && isAdded()) {
			// Cleared each time the fragment resumes while attached.
			isClicked = false;
			if(isGettingLocation) {
				// Passing isOnResume true lets a missing network show its toast, and lets a zero
				// fix start the dialog-backed retry.
				getLocationFromGpsTracker(false, true);
			}
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Stops only the latest tracker, since each earlier one was stopped when it was replaced.
		if (mGPSTracker != null) {
			mGPSTracker.stopUsingGPS();
		}
		super.onDestroy();
	}

	public boolean isNearByClicked() {
		return isNearByClicked;
	}

	public void setNearByClicked(boolean isNearByClicked) {
		this.isNearByClicked = isNearByClicked;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public boolean isClicked() {
		return isClicked;
	}

	public void setClicked(boolean isClicked) {
		this.isClicked = isClicked;
	}

}
