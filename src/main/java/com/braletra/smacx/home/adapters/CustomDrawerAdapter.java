/*
 * Inflates one layout for every row and caches its views in a DrawerItemHolder set as the view's
 * tag, so recycled rows skip findViewById. Each bind first hides the count, then picks a row kind
 * in this order: profile header, then title (any non-null title), then plain item. Rows are read
 * from the list passed to the constructor.
 */
package com.braletra.smacx.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevel.bulbul.R;
import com.braletra.smacx.home.StreamActivity;

import java.util.List;

/**
 * Navigation drawer rows from DrawerItem. The profile header row shows the user's picture and
 * name, a title row its title, and an item row its icon and name. The notification count starts
 * hidden; StreamActivity restyles the highlighted row and refreshes the count on the shown rows.
 */
public class CustomDrawerAdapter extends ArrayAdapter<DrawerItem> {

	private Context context;
	private List<DrawerItem> drawerItemList;
	private int layoutResID;

	/**
	 * Views of one inflated row, found once and reused while the row is recycled.
	 */
	public static class DrawerItemHolder {
		ImageView picture;
		ImageView icon;
		TextView itemName;
		TextView notificationCount;
	}

	public CustomDrawerAdapter(Context context, int layoutResourceID,
			List<DrawerItem> listItems) {
		super(context, layoutResourceID, listItems);
		this.context = context;
		this.drawerItemList = listItems;
		this.layoutResID = layoutResourceID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DrawerItemHolder drawerHolder;
		View view = convertView;

		// A null convertView means there is no row to recycle; otherwise its tag already holds the
		// holder built here.
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(layoutResID, parent, false);
			drawerHolder = new DrawerItemHolder();
			drawerHolder.picture = (ImageView) view.findViewById(R.id.picture);
			drawerHolder.icon = (ImageView) view.findViewById(R.id.drawer_icon);
			drawerHolder.itemName = (TextView) view.findViewById(R.id.drawer_itemName);
			drawerHolder.notificationCount = (TextView) view
					.findViewById(R.id.notification_count);
			view.setTag(drawerHolder);
		} else {
			drawerHolder = (DrawerItemHolder) view.getTag();
		}

		DrawerItem dItem = drawerItemList.get(position);
		// Hidden on every bind because a recycled row may still show a count set earlier.
		drawerHolder.notificationCount.setVisibility(View.GONE);

		if (dItem.isProfileHeader()) {
			drawerHolder.icon.setVisibility(View.GONE);
			drawerHolder.picture.setVisibility(View.VISIBLE);
			// Only StreamActivity fills the header; under any other context the picture and name
			// keep whatever a recycled row last held.
			if (context instanceof StreamActivity) {
				((StreamActivity) context).loadProfilePicAndName(
						drawerHolder.picture, drawerHolder.itemName);
			}
		} else if (dItem.getTitle() != null) {
			drawerHolder.picture.setVisibility(View.GONE);
			drawerHolder.icon.setVisibility(View.GONE);
			drawerHolder.itemName.setText(dItem.getTitle());
		} else {
			drawerHolder.picture.setVisibility(View.GONE);
			// An image resource id of 0 means no icon, since 0 is never a valid resource id.
			if (dItem.getImgResID() != 0) {
				drawerHolder.icon.setImageResource(dItem.getImgResID());
				drawerHolder.icon.setVisibility(View.VISIBLE);
			} else {
				drawerHolder.icon.setVisibility(View.GONE);
			}
			drawerHolder.itemName.setText(dItem.getItemName());
		}
		return view;
	}

}
