/*
 * Binds a list of StreamBean books to cards that show a thumbnail, title, price badge and a
 * download, buy or read control. getView picks the badge from the subscription flag, book type and
 * purchase flag. It then picks the controls from the book's download status, read from the hosting
 * StreamActivity. Clicks go back to that activity's downloadBook and readBook, and rows still
 * downloading are re-attached to the application's download manager on every bind. The context
 * must be a StreamActivity whose application is an SMACxApplication, since both are cast. When its
 * row is drawn, a downloaded paid book the user is not entitled to is reset to not downloaded and
 * its directory deleted.
 */
package com.braletra.smacx.assets;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevel.bulbul.R;
import com.velbevel.bulbul.SMACxApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.home.BookNotFoundException;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.http.DownloadZipWithManager;
import com.braletra.smacx.imageloader.Utils;
import com.braletra.smacx.logging.Logger;

import java.util.ArrayList;

/**
 * 
 * Class which handles the Assets listing.
 * 
 */
public class AssetsAdapter extends BaseAdapter {

	/**
	 * Holds one row's views, found once when the row is inflated and kept in the view's tag, so
	 * recycled rows skip the findViewById calls.
	 */
	static class ViewHolder {
		public CardView cueCard;
		public ImageView assetThumbnail;
		public TextView assetMessage;
		public TextView priceBadge;
		public ImageView assetThumbnail_shade;
		public int position;
		public LinearLayout llDownload;
		public RelativeLayout llDownloadParent;
		public TextView tvDownloadText;
		public LinearLayout llAssetItem;

		public TextView tvRead;
	}

	private final static String TAG = "AssetsAdapter";

	public Context context;
	private SMACxApplication application;
	private final LayoutInflater mLayoutInflater;

	private ArrayList<StreamBean> assets;
	private ArrayList<Integer> mBackgroundColors;

	private Typeface normalTypeface;
	/**
	 * Card height passed in by the caller; every thumbnail gets at least 90% of it as its minimum
	 * height.
	 */
	private int minCardHeight;
	private SharedPreferences preference;

	public AssetsAdapter(Context context, ArrayList<StreamBean> assets, int cardheight) {
		this.assets = assets;
		this.context = context;
		this.application = (SMACxApplication) context.getApplicationContext();
		this.normalTypeface = AppPropertiesUtil.getNormalTTF(context);
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mBackgroundColors = new ArrayList<>();
		this.mBackgroundColors.add(R.color.rand_1);
		this.mBackgroundColors.add(R.color.rand_2);
		this.mBackgroundColors.add(R.color.rand_3);
		this.mBackgroundColors.add(R.color.rand_4);
		this.mBackgroundColors.add(R.color.rand_5);
		this.mBackgroundColors.add(R.color.rand_6);
		this.mBackgroundColors.add(R.color.rand_7);
		this.minCardHeight = cardheight;
		preference = context.getSharedPreferences(
				"fabula_preferences", Context.MODE_PRIVATE);
	}

	@Override
	public View getView(final int position, View viewResource, ViewGroup parent) {
		if (context == null) {
			// With no context nothing is bound and the recycled view, possibly null, is returned
			// as is.
			return viewResource;
		}
		View view = viewResource;
		ViewHolder holder = null;
		// A null viewResource means a new row to inflate; otherwise the holder is taken from the
		// recycled row's tag.
		if (viewResource == null) {
			view = mLayoutInflater.inflate(R.layout.asset_item, parent, false);
			holder = new ViewHolder();
			holder.cueCard = (CardView) view.findViewById(R.id.asset_card);
			holder.assetThumbnail = (ImageView) view
					.findViewById(R.id.asset_thumbnail);
			holder.assetMessage = (TextView) view
					.findViewById(R.id.asset_message);
			holder.assetThumbnail_shade = (ImageView) view
					.findViewById(R.id.asset_thumbnail_shade);
			holder.priceBadge = (TextView) view.findViewById(R.id.price_badge);
			holder.llAssetItem = (LinearLayout) view
					.findViewById(R.id.llAssetItem);
			holder.tvDownloadText = (TextView) view
					.findViewById(R.id.tvDownloadText);
			holder.llDownload = (LinearLayout) view
					.findViewById(R.id.llDownload);
			holder.llDownloadParent = (RelativeLayout) view
					.findViewById(R.id.llDownloadParent);
			holder.tvRead = (TextView) view
					.findViewById(R.id.tvRead);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// For example a card height of 400 gives (int) 360.0 = 360.
		holder.assetThumbnail
				.setMinimumHeight((int) ((minCardHeight * 0.9)));

		final ViewHolder holder2 = holder;
		// After 100 ms the row has been laid out, and the shade is stretched to the summed heights
		// of the item area and the download area so it covers both; for example 300 + 60 gives
		// 360. requestLayout only schedules a layout pass, which runs after this runnable, so the
		// height set right after it still applies.
		holder.llAssetItem.postDelayed(new Runnable() {

			@Override
			public void run() {
				holder2.llAssetItem.measure(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				holder2.llDownloadParent.measure(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				holder2.assetThumbnail_shade.requestLayout();
				holder2.assetThumbnail_shade
						.getLayoutParams()
						.height = holder2.llAssetItem.getHeight()
						+ holder2.llDownloadParent.getHeight();
			}
		}, 100);

		final StreamBean assetBean = assets.get(position);

		if (assetBean != null) {

			holder.assetMessage.setText(assetBean.getBookName());
			// 315 degrees clockwise is the same as 45 degrees the other way, which slants the
			// badge across the card corner.
			float badgeRotation = 315;
			holder.priceBadge.setRotation(badgeRotation);

			// Read up front because the switch at the end chooses every control from it.
			final Constants.ZipDownloadStatus downloadStatus = ((StreamActivity) context)
					.getSharedInteger(assetBean.getCueId());
			if (AppPropertiesUtil.getIsUserSubscribed(context)) {
				holder.priceBadge.setVisibility(View.GONE);
			} else {
				// A null book type, purchase flag or country throws here; the exception is logged
				// and the rest of the row is still bound.
				try {
					if (assetBean.getBookType().equalsIgnoreCase("Free")) {
						holder.priceBadge.setText("FREE");
						holder.priceBadge.setBackgroundResource(R.color.price_free);
						holder.priceBadge.setVisibility(View.VISIBLE);

					} else if (assetBean.getBookPurchased().equalsIgnoreCase(
							"true")) {
						// A purchased book keeps the FREE text but is INVISIBLE, so the badge
						// still takes up its space.
						holder.priceBadge.setText("FREE");
						holder.priceBadge.setBackgroundResource(R.color.price_free);
						holder.priceBadge.setVisibility(View.INVISIBLE);
					} else {
						// Users whose stored country matches the India string see the rupee price;
						// all other users see the dollar price.
						if (AppPropertiesUtil.getCountry(context)
								.equalsIgnoreCase(context.getString(R.string.India))) {
							holder.priceBadge.setText(R.string.ten_rupees);
						} else {
							holder.priceBadge.setText(R.string.one_dollar);
						}
						holder.priceBadge.setVisibility(View.VISIBLE);
						holder.priceBadge.setBackgroundResource(R.color.price_paid);
						holder.priceBadge.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					Logger.logStackTrace(e);
				}
			}

			if (assetBean.getImageBean() != null
					&& !TextUtils.isEmpty(assetBean.getImageBean()
							.getThumbnailUrl())) {
				Glide.with(context)
						.load(assetBean.getImageBean().getThumbnailUrl())
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(holder.assetThumbnail);
			} else {
				// Clearing cancels any load still tied to this recycled ImageView, so an image
				// requested for an earlier row cannot land over the placeholder.
				Glide.clear(holder.assetThumbnail);
				holder.assetThumbnail
						.setImageResource(R.drawable.loadingbook);
			}

			if (normalTypeface != null) {
				holder.assetMessage.setTypeface(normalTypeface);
			}
			// TextView.setTextSize(float) takes scaled pixels, so this is 14 sp.
			holder.assetMessage.setTextSize(14);
			holder.assetMessage.setTextColor(context.getResources().getColor(
					R.color.gray_shade_1));

			holder.llDownload.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without connectivity only a toast is shown and no download starts.
					if (Constants.checkConnectivity(context)) {
						((StreamActivity) context).downloadBook(position, null, assetBean, false,
								AppPropertiesUtil.getIsUserSubscribed(context), null, null);
					} else {
						Utils.showToast(context, context.getResources().getString(R.string.internet_connection_fail));
					}
				}
			});

			holder.tvRead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					try {
						((StreamActivity) context).readBook(assetBean.getCueId(),
								position, assetBean.getBookName());
					} catch (BookNotFoundException e) {
						// If the book cannot be opened, refresh the list
						e.printStackTrace();
						// The list is redrawn so each row reads its download status again.
						notifyDataSetChanged();

					}
					
				}
			});

			switch (downloadStatus) {
				case YET_TO_BE :
					holder.assetThumbnail_shade.setVisibility(View.VISIBLE);
					holder.tvDownloadText.setVisibility(View.GONE);
					holder.llDownload.setVisibility(View.VISIBLE);
					holder.llDownload.setClickable(true);
					
					holder.tvRead.setVisibility(View.GONE);
					holder.tvRead.setClickable(false);
	
					// setBuyButton expects the download control's first child to be an ImageView
					// and the second a TextView; a different child order in asset_item makes these
					// casts throw.
					setBuyButton(assetBean, (ImageView) holder.llDownload.getChildAt(0), (TextView) holder.llDownload.getChildAt(1));
					// Overrides the badge visibility set above, so a purchased book's INVISIBLE
					// badge becomes visible here unless the user is subscribed.
					if (AppPropertiesUtil.getIsUserSubscribed(context)) {
						holder.priceBadge.setVisibility(View.GONE);
					} else {
						holder.priceBadge.setVisibility(View.VISIBLE);
					}
					break;
				case DOWNLOADING :
					holder.assetThumbnail_shade.setVisibility(View.VISIBLE);
					holder.tvDownloadText.setVisibility(View.VISIBLE);
					// INVISIBLE rather than GONE keeps the control's space, so the card does not
					// change size while the progress text shows.
					holder.llDownload.setVisibility(View.INVISIBLE);
					holder.llDownload.setClickable(false);
					
					holder.tvRead.setVisibility(View.GONE);
					holder.tvRead.setClickable(false);
					
					if (AppPropertiesUtil.getIsUserSubscribed(context)) {
						holder.priceBadge.setVisibility(View.GONE);
					} else {
						holder.priceBadge.setVisibility(View.VISIBLE);
					}
					// Runs on every bind of a downloading row, including each full redraw started
					// by setProgress.
					resumeDownload(assetBean);
					break;
				case DOWNLOADED :
				case READY_2_USE :
					// Because && binds tighter than ||, this reads (Paid and (subscribed or
					// purchased)) or Free. A paid book with purchase flag "false" and no
					// subscription fails it and goes to the else branch; a Free book always
					// passes.
					if (assetBean.getBookType().equalsIgnoreCase("Paid")
							&& (AppPropertiesUtil.getIsUserSubscribed(context) || assetBean
									.getBookPurchased()
									.equalsIgnoreCase("true"))
							|| (assetBean.getBookType().equalsIgnoreCase(
									"Free"))) {
						holder.tvDownloadText.setVisibility(View.GONE);
						holder.assetThumbnail_shade.setVisibility(View.GONE);
						holder.llDownload.setVisibility(View.INVISIBLE);
						holder.llDownload.setClickable(false);
						holder.priceBadge.setVisibility(View.GONE);
						
						holder.tvRead.setVisibility(View.VISIBLE);
						holder.tvRead.setClickable(true);
					} else {
						// The stored status for this cue is reset to YET_TO_BE and its directory
						// deleted, and the row is then drawn like a book not yet downloaded.
						if (application != null)
							application.setSharedInteger(assetBean.getCueId(),
									Constants.ZipDownloadStatus.YET_TO_BE.getStatus());

						((StreamActivity) context).deleteBookDirectory(assetBean.getCueId(), true);

						holder.priceBadge.setVisibility(View.VISIBLE);
						holder.assetThumbnail_shade.setVisibility(View.VISIBLE);

						holder.tvDownloadText.setVisibility(View.GONE);
						holder.llDownload.setVisibility(View.VISIBLE);
						holder.llDownload.setClickable(true);
						
						holder.tvRead.setVisibility(View.GONE);
						holder.tvRead.setClickable(false);
						
						setBuyButton(assetBean, (ImageView) holder.llDownload.getChildAt(0), (TextView) holder.llDownload.getChildAt(1));
					}
					break;
				// Any other status leaves the controls as the recycled row had them.
				default :
					break;
			}
		}
		return view;
	}

	public void updateAdapter(ArrayList<StreamBean> beans) {
		// The list is stored as given, not copied, so later changes to the caller's list show on
		// the next redraw.
		this.assets = beans;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return assets.size();
	}

	@Override
	public Object getItem(int index) {
		return assets.get(index);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable when the list changes.
		return position;
	}

	/**
	 * Neither argument picks a row; every visible row is rebound and re-reads its status.
	 * notifyDataSetChanged should run on the UI thread.
	 */
	public synchronized void setProgress(int progress, String cueId) {
		notifyDataSetChanged();
	}

	/**
	 * Works only when the context is an Activity whose application is an SMACxApplication, and the
	 * manager exists. It passes the image bean's URL and the cue id to the manager's
	 * resumeDownload.
	 */
	public void resumeDownload(StreamBean assetBean) {
		if (context != null
				&& ((Activity) context).getApplication() instanceof SMACxApplication) {
			SMACxApplication velbeVel = ((SMACxApplication) ((Activity) context).getApplication());
			if (velbeVel != null) {
				DownloadZipWithManager downloadZipManager = velbeVel.getDownloadZipManagerInstance();
				if (downloadZipManager != null) {
					downloadZipManager.resumeDownload(assetBean.getImageBean()
							.getUrl(), assetBean.getCueId());
				}
			}
		}
	}

	/**
	 * A paid book with a non-empty purchase flag shows the Buy label and hides the icon, unless it
	 * is purchased ("true") or the user is subscribed. Free books, and paid books with an empty
	 * flag, get the download label with the icon shown. For example, Paid with "false" and no
	 * subscription gives Buy.
	 */
	private void setBuyButton(StreamBean streamBean, ImageView download, TextView tvDownload) {
		if (streamBean.getBookType().equalsIgnoreCase("Paid")
				&& !TextUtils.isEmpty(streamBean.getBookPurchased())) {
			if (streamBean.getBookPurchased().equalsIgnoreCase("true")
					|| AppPropertiesUtil.getIsUserSubscribed(context)) {
				download.setVisibility(View.VISIBLE);

				tvDownload.setText(context.getString(R.string.download));
			} else {
				download.setVisibility(View.INVISIBLE);

				tvDownload.setText(context.getString(R.string.Buy));

			}
		} else {
			download.setVisibility(View.VISIBLE);
			tvDownload.setText(context.getString(R.string.download));

		}
	}
}
