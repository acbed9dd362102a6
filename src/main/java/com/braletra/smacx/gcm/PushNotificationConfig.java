package com.braletra.smacx.gcm;

import com.velbevel.bulbul.R;

/**
 * Compile-time constants for push notification display and device registration; changing any of
 * them needs a rebuild.
 */
public class PushNotificationConfig {

	public static final String CURRENT_PKG_NAME = "com.velbevel.bulbul";

	public static final String APP_NAME = "SampleApps";

	public static final int NOTIFICATION_ICON = R.drawable.logo;
	//ENABLE DISABLE SOUND AS PER YOUR APP REQUIREMENT
	public static final boolean NOTIFICATION_SOUND = true;
	// ENABLE DISABLE VIBRATE AS PER YOUR APP REQUIREMENT
	public static final boolean NOTIFICATION_VIBRATE = true;

	//RELATED TO AUTO RE-REGISTERING DEVICE TO GCM .
	public static final boolean AUTO_RE_REGISTER_WHEN_UNREGISTERED = true;
	public static final String PROTO = "PROTO:";

}
