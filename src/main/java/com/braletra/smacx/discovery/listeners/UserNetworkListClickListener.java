/*
 * Handles taps on a list of users. When the tapped item is a UserBean with a non-empty user ID and
 * the device is online, it asks the hosting StreamActivity to show that user's ProfileFragment.
 * Otherwise it shows a short toast explaining why nothing opened.
 */
package com.braletra.smacx.discovery.listeners;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.model.UserBean;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.discovery.fragments.UserNetworkFragment;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.user.fragments.ProfileFragment;

public class UserNetworkListClickListener implements AdapterView.OnItemClickListener {
	private Context context = null;
	private Fragment fragment = null;
	private UserNetworkFragment.UserNetwork userNetwork;

	public UserNetworkListClickListener(Context context, Fragment fragment,
			UserNetworkFragment.UserNetwork userNetwork) {
		super();
		this.context = context;
		this.fragment = fragment;
		this.userNetwork = userNetwork;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps are ignored unless both context and fragment were supplied and the item at the
		// tapped position is a UserBean.
		if (context != null && fragment != null) {
			Object obj = parent.getItemAtPosition(position);
			if (obj instanceof UserBean) {
				try {
					String userID = ((UserBean) obj).getUserId();
					// Connectivity is checked before the ID, so an offline tap shows the
					// no-network message even for a user without an ID.
					if (Util.isOnline(context)) {
						if (!TextUtils.isEmpty(userID)) {
							// Navigation happens only when the context is a StreamActivity; other
							// hosts get neither navigation nor a message.
							if(context!=null && context instanceof StreamActivity) {
								 ((StreamActivity) context).replaceFragment(new ProfileFragment(userID), true);
							}
						} else {
							Toast.makeText(
									context,
									context.getApplicationContext()
											.getResources()
											.getString(
													R.string.general_error_message),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(
								context,
								context.getApplicationContext()
										.getResources()
										.getString(R.string.no_network),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {}
			}
		}
	}

}
