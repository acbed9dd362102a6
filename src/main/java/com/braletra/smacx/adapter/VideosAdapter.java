/*
 * Binds a list of StreamBean items to video cards, each showing a thumbnail and a book name.
 * getView reuses rows through a ViewHolder and loads the thumbnail with Glide, or shows a
 * placeholder when there is no thumbnail URL. Tapping a card checks connectivity, opens
 * YoutubePlayer with the whole list and the tapped position, and logs a "Video_Played" analytics
 * event. updateAdapter swaps in a fresh copy of the list and redraws.
 */
package com.braletra.smacx.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevel.bulbul.R;
import com.velbevel.bulbul.SMACxApplication;
import com.velbevel.bulbul.YoutubePlayer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.braletra.smacx.app.analytics.FbAnalyticsHelper;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.http.DownloadZipWithManager;
import com.braletra.smacx.imageloader.Utils;

import java.util.ArrayList;
import java.util.List;

public class VideosAdapter extends BaseAdapter {

	/**
	 * Caches the row's child views in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	static class ViewHolder {
		public ImageView assetThumbnail;
		public TextView assetMessage;
		public LinearLayout llAssetItem;
	}

	/**
	 * Holds seven color resource ids. Nothing in this adapter reads it.
	 */
	private final ArrayList<Integer> mBackgroundColors;

	private List<StreamBean> assets;
	public Context context;
	private Typeface normalTypeface;
	private int minCardHeight;

	private final LayoutInflater mLayoutInflater;
	private static final String TAG = "AssetsAdapter";
	private FbAnalyticsHelper fbAnalytics;

	public VideosAdapter(Context context, List<StreamBean> assets, int cardheight) {
		// The adapter keeps its own copy of the list, so the caller's later edits have no effect
		// until updateAdapter is called.
		this.assets = new ArrayList<StreamBean>(assets);
		this.context = context;
		normalTypeface = AppPropertiesUtil.getNormalTTF(context);
		mLayoutInflater = LayoutInflater.from(context);
		mBackgroundColors = new ArrayList<Integer>();
		mBackgroundColors.add(R.color.rand_1);
		mBackgroundColors.add(R.color.rand_2);
		mBackgroundColors.add(R.color.rand_3);
		mBackgroundColors.add(R.color.rand_4);
		mBackgroundColors.add(R.color.rand_5);
		mBackgroundColors.add(R.color.rand_6);
		mBackgroundColors.add(R.color.rand_7);
		minCardHeight = cardheight;
		fbAnalytics = new FbAnalyticsHelper(context);
}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final StreamBean assetBean = assets.get(position);

		ViewHolder viewHolder;
		if(context!=null) {
			if(convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.video_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.assetThumbnail = (ImageView)convertView.findViewById(R.id.ivthumbnail);
				viewHolder.assetMessage = (TextView)convertView.findViewById(R.id.asset_message);
				viewHolder.llAssetItem = (LinearLayout)convertView.findViewById(R.id.llAssetItem);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The thumbnail is kept at least 90% of the card height, truncated to an int: a card
			// height of 250 gives 225.
			viewHolder.assetThumbnail.setMinimumHeight((int)(minCardHeight * 0.9));
			if(assetBean != null) {
				viewHolder.assetMessage.setText(assetBean.getBookName());
				if (assetBean.getImageBean() != null && !TextUtils.isEmpty(assetBean.getImageBean().getThumbnailUrl())) {
					Glide.with(context).load(assetBean.getImageBean().getThumbnailUrl())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.into(viewHolder.assetThumbnail);
				} else {
					// Clearing cancels any Glide load still pending on a recycled view, so an
					// earlier row's image cannot land here after the placeholder is set.
					Glide.clear(viewHolder.assetThumbnail);
					viewHolder.assetThumbnail.setImageResource(R.drawable.loadingbook);
				}
				if(normalTypeface!=null) {
					viewHolder.assetMessage.setTypeface(normalTypeface);
				}
				viewHolder.assetMessage.setTextSize(14);
				viewHolder.assetMessage.setTextColor(context.getResources().getColor(R.color.gray_shade_1));
			}
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (Constants.checkConnectivity(context)) {
					// The adapter's own list is passed along with the position, so the player
					// receives the same ordering the user sees.
					playVideo(assetBean, assetBean.getCueId(), position, assetBean.getBookName(), assets);
					Bundle bundle = new Bundle();
					bundle.putString("BookName",assetBean.getBookName());
					fbAnalytics.sendEventFB("Video_Played",bundle);
				} else
					Utils.showToast(
							(Activity) context,
							context.getResources().getString(
									R.string.internet_connection_fail));
			}
		});

		return convertView;
	}

	/**
	 * Starts YoutubePlayer only when the URL contains "=" and has text after the first "=". For
	 * example, "watch?v=abc" launches the player, while "watch?v=" silently does nothing. A URL
	 * with no "=" shows a "not available" toast instead.
	 */
	private void playVideo(StreamBean streamBean,String bookId, int position, String bookName, List<StreamBean> assets) {
		if (Constants.checkConnectivity(context)) {
			if(streamBean.getYoutubeUrl().contains("=")) {
				// limit -1 keeps a trailing empty part, so a URL ending in "=" does not overrun the array
				if (streamBean.getYoutubeUrl().split("=", -1)[1].length() > 0) {
					Intent intent = new Intent(context, YoutubePlayer.class);
					intent.putExtra("position", position);
					// The cast holds because the list passed in comes from the adapter's own
					// field, which is always an ArrayList.
					intent.putExtra("assets", (ArrayList<StreamBean>)assets);
					context.startActivity(intent);
				}
			}else{
				Utils.showToast((Activity) context, context.getResources().getString(R.string.video_not_available));
			}
		} else
			Utils.showToast(
					(Activity) context,
					context.getResources().getString(
							R.string.internet_connection_fail));
	}

	@Override
	public int getCount() {
		return assets.size();
	}

	@Override
	public Object getItem(int position) {
		return assets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	/**
	 * Copies the incoming list for the same reason as the constructor, then triggers getView for
	 * the visible rows.
	 */
	public void updateAdapter(List<StreamBean> assets) {
		this.assets = new ArrayList<StreamBean>(assets);
		notifyDataSetChanged();
	}

	public synchronized void setProgress(int progress, String assetId) {
		notifyDataSetChanged();
	}

	/**
	 * Hands the item's image URL and cue id to the application's shared download manager. This
	 * happens only when the context is an activity whose application is SMACxApplication and a
	 * manager exists.
	 */
	public void resumeDownload(StreamBean assetBean) {
		if (context != null
				&& ((Activity) context).getApplication() instanceof SMACxApplication) {
			SMACxApplication velbeVel = (SMACxApplication) ((Activity) context)
					.getApplication();
			if (velbeVel != null) {
				DownloadZipWithManager downloadZipManager = velbeVel
						.getDownloadZipManagerInstance();
				if (downloadZipManager != null) {
					downloadZipManager.resumeDownload(assetBean.getImageBean()
							.getUrl(), assetBean.getCueId());
				}
			}

		}
	}

	/**
	 * A paid book with a non-empty purchase flag shows the download icon only if the flag is
	 * "true" or the user is subscribed; otherwise the icon is hidden and the label reads Buy. For
	 * example, type "PAID", flag "false" and no subscription gives Buy. Free books, and paid books
	 * with an empty flag, always show Download.
	 */
	private void setBuyButton(StreamBean streamBean, ImageView download, TextView tvDownload) {
	if(streamBean.getBookType().equalsIgnoreCase("Paid") && !TextUtils.isEmpty(streamBean.getBookPurchased())) {
		if(streamBean.getBookPurchased().equalsIgnoreCase("true") || AppPropertiesUtil.getIsUserSubscribed(context)) {
			download.setVisibility(View.VISIBLE);
			tvDownload.setText(context.getString(R.string.download));
		}else{
			download.setVisibility(View.INVISIBLE);
			tvDownload.setText(context.getString(R.string.Buy));
		}
	}else{
		download.setVisibility(View.VISIBLE);
		tvDownload.setText(context.getString(R.string.download));
	}
	}
}
