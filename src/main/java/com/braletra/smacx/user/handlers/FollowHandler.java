/*
 * Carries follow events from a background task to the fragment on this handler's thread. The task
 * calls onStarting, onSuccess or onError, which pack the event into a Message whose obj is always
 * a three-slot array of friend id, type and error. handleMessage unpacks that array by position,
 * so send and handleMessage must agree on slot order.
 */
package com.braletra.smacx.user.handlers;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.braletra.smacx.discovery.fragments.UserNetworkFragment;
import com.braletra.smacx.discovery.tasks.helpers.FollowFriendsHelper;
import com.braletra.smacx.user.fragments.ProfileFragment;

/**
 * Brings a follow or unfollow result back to the UI thread that created this handler, and hands it
 * to the fragment by its type: a UserNetworkFragment (a row's button, by friend id) or a
 * ProfileFragment (the profile's follow button). Any other fragment gets nothing.
 */
public class FollowHandler extends Handler {

	/**
	 * Message what codes; any other code falls to default and is ignored.
	 */
	private static final int STARTING = 0;
	private static final int SUCCESS = 1;
	private static final int ERROR = 2;

	private Fragment fragment = null;

	public FollowHandler(Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// A handler built with a null fragment drops every event.
		if (msg == null || fragment == null) {
			return;
		}
		// Slots are [0] friend id, [1] type and [2] error; STARTING carries three nulls and never
		// reads them.
		Object[] result = (Object[]) msg.obj;
		switch (msg.what) {
		case STARTING:
			if (fragment instanceof UserNetworkFragment) {
				((UserNetworkFragment) fragment).onFollowUnFollowStarted();
			} else if (fragment instanceof ProfileFragment) {
				((ProfileFragment) fragment).onFollowStarted();
			}
			break;
		case SUCCESS:
			if (fragment instanceof UserNetworkFragment) {
				((UserNetworkFragment) fragment).onFollowUnFollowSuccessful((String) result[0],
						(FollowFriendsHelper.Type) result[1]);
			} else if (fragment instanceof ProfileFragment) {
				((ProfileFragment) fragment).onFollowSuccessful((FollowFriendsHelper.Type) result[1]);
			}
			break;
		case ERROR:
			if (fragment instanceof UserNetworkFragment) {
				((UserNetworkFragment) fragment).onFollowUnFollowFailed((String) result[2],
						(String) result[0], (FollowFriendsHelper.Type) result[1]);
			} else if (fragment instanceof ProfileFragment) {
				((ProfileFragment) fragment).onFollowFailed((String) result[2]);
			}
			break;
		default:
			break;
		}
	}

	public void onStarting() {
		send(STARTING, null, null, null);
	}

	public void onSuccess(String friendUserId, FollowFriendsHelper.Type type) {
		send(SUCCESS, friendUserId, type, null);
	}

	public void onError(String error, String friendUserId, FollowFriendsHelper.Type type) {
		send(ERROR, friendUserId, type, error);
	}

	private void send(int what, String friendUserId, FollowFriendsHelper.Type type, String error) {
		// A new Message on each call; sendMessage queues it to the looper this handler was created
		// on.
		Message msg = new Message();
		msg.what = what;
		msg.obj = new Object[] { friendUserId, type, error };
		sendMessage(msg);
	}
}
