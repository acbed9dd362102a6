/*
 * Binds a list of ShareAppInfo entries to rows that each show an app label and icon from the
 * share_whatsay_image layout. Each row's child views are looked up once when it is inflated, kept
 * in a ViewHolder stored as the row's tag, and reused when the row is recycled.
 */
package com.braletra.smacx.share.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.model.ShareAppInfo;

import java.util.List;

public class ShareWhatsayImageAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<ShareAppInfo> mList = null;

	public ShareWhatsayImageAdapter(Context context, List<ShareAppInfo> appsList) {
		super();
		mContext = context;
		mList = appsList;

	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows, so the view shows nothing.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public ShareAppInfo getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// A null convertView means there is no recycled row, so a new one is inflated and its
		// views are cached in the tag. Otherwise the holder is read back from the tag.
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.share_whatsay_image, null);
			viewHolder = new ViewHolder();
			viewHolder.appName = (TextView) convertView.findViewById(R.id.app_label);
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.app_icon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ShareAppInfo data = mList.get(position);

		if (data != null && viewHolder != null) {
			// The package comparison ignores case, and a match gets a fixed label in place of
			// getName().
			if (data.getApp_package().equalsIgnoreCase("com.twitter.android")) {
				viewHolder.appName.setText("Twitter");
			} else {
				viewHolder.appName.setText(data.getName());
			}
			viewHolder.iconView.setImageDrawable(data.getIcon());
		}

		return convertView;
	}

	private static class ViewHolder {
		private TextView appName;
		private ImageView iconView;
	}
}
