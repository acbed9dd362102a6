// Stand-in for Urban Airship's com.urbanairship.push.notifications.DefaultNotificationFactory (not served
// by any registry): holds the look (small icon, colour) of push notifications.
package com.urbanairship.push.notifications;

import android.content.Context;

public class DefaultNotificationFactory {

	private final Context context;
	/**
	 * Only stored; Urban Airship's factory builds notifications from them.
	 */
	private int smallIconId;
	private int color;

	public DefaultNotificationFactory(Context context) {
		this.context = context;
	}

	public void setSmallIconId(int smallIconId) {
		this.smallIconId = smallIconId;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
