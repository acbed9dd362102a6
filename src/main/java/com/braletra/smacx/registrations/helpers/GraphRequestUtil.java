package com.braletra.smacx.registrations.helpers;

import android.content.Context;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.braletra.smacx.app.model.ProfileBean;
import com.braletra.smacx.app.util.RegistrationType;
import com.braletra.smacx.listeners.OnRegistrationListener;

import org.json.JSONObject;

/**
 * Fetches the Facebook "me" profile asynchronously and passes it on to signup.
 */
public class GraphRequestUtil{
	public AccessToken token;
	public Context context = null;
	
	public GraphRequestUtil(Context context, AccessToken token) {
		this.token = token;
		this.context = context;
		// The request is sent from the constructor, so creating an instance is enough to start it.
		sendGraphRequest(token);
	}
	
	/**
	 * Get the profile info from Facebook profile JSONObject
	 */
	private void signupWithFacebookProfile(JSONObject response){
		if (context != null && response != null) {
			ProfileBean facebookProfile = RegistrationUtil.getFacebookProfileBean(context,response, token);
			try {
				RegistrationUtil.performSignup(context, facebookProfile, RegistrationType.FACEBOOK);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Make a Graph Request with access token and sending 'Me' request for getting all details of facebook profile. Defining the fields too.
	 * @param token - Access token of current facebook session
	 */
	private void sendGraphRequest(AccessToken token) {
		GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {

			@Override
			public void onCompleted(JSONObject object,GraphResponse response) {
				// object is null when the request fails; signupWithFacebookProfile then does nothing,
				// so the sign-up screen is told of the error here.
				if (object == null && context instanceof OnRegistrationListener) {
					((OnRegistrationListener) context).onSignupError(response.getError() != null ? response.getError().getErrorMessage() : null);
				}
				signupWithFacebookProfile(object);
			}
		});

		Bundle parameters = new Bundle();
		// Fields not listed here are absent from the response; getFacebookProfileBean reads only
		// id, the names and picture.data.url.
		parameters.putString("fields", "id,name,first_name, last_name, picture, email, birthday, bio, location, cover");
		request.setParameters(parameters);
		request.executeAsync();
	}
}
