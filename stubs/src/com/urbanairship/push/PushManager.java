// Stand-in for Urban Airship's com.urbanairship.push.PushManager (not served by any registry): keeps the
// push settings the app sets. No push message ever arrives.
package com.urbanairship.push;

import com.urbanairship.push.notifications.DefaultNotificationFactory;

public final class PushManager {

	private boolean userNotificationsEnabled;
	private boolean pushEnabled;
	private DefaultNotificationFactory notificationFactory;

	public void setUserNotificationsEnabled(boolean enabled) {
		userNotificationsEnabled = enabled;
	}

	public void setPushEnabled(boolean enabled) {
		pushEnabled = enabled;
	}

	public void setNotificationFactory(DefaultNotificationFactory factory) {
		notificationFactory = factory;
	}
}
