/*
 * Loads one network list for a user and reports the result through UserNetworkHandler. It always
 * calls onStarting first, then exactly one of onSuccess, with the map keyed by network type, or
 * onError when no map was produced. FRIENDS is served by FindFriendsHelper, while FOLLOWERS and
 * FOLLOWING are served by NetworkListHelper.
 */
package com.braletra.smacx.discovery.tasks;

import android.content.Context;

import com.braletra.smacx.app.model.UserBean;
import com.braletra.smacx.discovery.fragments.UserNetworkFragment;
import com.braletra.smacx.discovery.handlers.UserNetworkHandler;
import com.braletra.smacx.discovery.tasks.helpers.FindFriendsHelper;
import com.braletra.smacx.discovery.tasks.helpers.NetworkListHelper;

import java.util.Collection;
import java.util.HashMap;

public class UserNetworkThread implements Runnable {
	private Context context = null;
	private UserNetworkHandler handler = null;
	private String userID = null;
	/**
	 * Defaults to FRIENDS, so the two-argument constructor loads friends. userID stays null in
	 * that case, and FindFriendsHelper then falls back to the stored user ID.
	 */
	private UserNetworkFragment.UserNetwork network = UserNetworkFragment.UserNetwork.FRIENDS;

	public UserNetworkThread(Context context, UserNetworkHandler handler) {
		super();
		this.context = context;
		this.handler = handler;
	}

	
	public UserNetworkThread(Context context, UserNetworkHandler handler,
			String userID, UserNetworkFragment.UserNetwork network) {
		this(context, handler);
		this.userID = userID;
		this.network = network;
	}

	@Override
	public void run() {
		handler.onStarting();
		HashMap<UserNetworkFragment.UserNetwork, Collection<UserBean>> friendsList = null;
		switch (network) {
			case FRIENDS:
				FindFriendsHelper helper = new FindFriendsHelper(context, userID);
				friendsList = helper.execute();
				break;
			case FOLLOWERS:
			case FOLLOWING:
				NetworkListHelper networkListHelper = new NetworkListHelper(context, network, userID); 
				friendsList = networkListHelper.execute();
				break;
			// Any other network, such as SUGGESTED_FRIENDS, leaves the map null and ends in
			// onError.
			default:
				break;
		}
		if(friendsList != null) {
			handler.onSuccess(friendsList);
		} else {
			handler.onError("Something bad happened");
		}
	}

}
