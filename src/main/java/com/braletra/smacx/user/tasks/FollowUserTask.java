/*
 * Runs a follow or unfollow request for a list of user ids on whatever thread calls run. It blocks
 * until FollowFriendsHelper returns its boolean, then turns that result into handler callbacks.
 * The constructor only stores its arguments; all work happens in run.
 */
package com.braletra.smacx.user.tasks;

import android.content.Context;

import com.velbevel.bulbul.R;
import com.braletra.smacx.discovery.tasks.helpers.FollowFriendsHelper;
import com.braletra.smacx.user.handlers.FollowHandler;

import java.util.ArrayList;

/**
 * Follows or unfollows the given users (POST .../followuser or .../unfollowuser through
 * FollowFriendsHelper) and reports through the handler: onStarting first, then exactly one of
 * onSuccess or onError, each with the first given user id and the type.
 */
public class FollowUserTask implements Runnable {

	private Context context = null;
	private ArrayList<String> ids = null;
	private FollowHandler handler = null;
	private FollowFriendsHelper.Type type = FollowFriendsHelper.Type.FOLLOW;

	public FollowUserTask(Context context, ArrayList<String> ids, FollowHandler handler,
			FollowFriendsHelper.Type type) {
		this.context = context;
		this.ids = ids;
		this.handler = handler;
		this.type = type;
	}

	@Override
	public void run() {
		// Kept before the request, because the helper removes the own id from the list.
		String friendUserId = (ids != null && ids.size() > 0) ? ids.get(0) : null;
		// A null handler still lets the request run; only the callbacks are skipped.
		if (handler != null) {
			handler.onStarting();
		}
		boolean success = new FollowFriendsHelper(context, ids, type).execute();
		if (handler != null) {
			if (success) {
				handler.onSuccess(friendUserId, type);
			} else {
				// The message comes from a string resource. A null context therefore still reaches
				// onError, with a null message instead of a crash.
				handler.onError(context != null ? context.getString(R.string.unable_process) : null,
						friendUserId, type);
			}
		}
	}
}
