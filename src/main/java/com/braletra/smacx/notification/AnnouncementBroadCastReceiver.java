/*
 * Broadcast receiver that, on each broadcast it receives, builds an Intent aimed at StreamActivity
 * from the receiving context.
 */
package com.braletra.smacx.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.braletra.smacx.home.StreamActivity;

public class AnnouncementBroadCastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Intent in = new Intent(context, StreamActivity.class);

	}
}
