/*
 * Binds a list of StreamBean books to list rows hosted by a StreamActivity. Each row shows the
 * title, description, a Glide-loaded thumbnail, an optional section header, a price or status
 * badge, and either a download/buy button or a read button. Which controls show depends on the
 * book's download status, read from the activity by cue id. Tapping a card opens the polls view at
 * that book's index, and a long press on a downloaded book offers deletion, which resets its
 * status to YET_TO_BE. updateAdapter and setProgress redraw every row, so each row re-reads its
 * status on the next bind.
 */
package com.braletra.smacx.assets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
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
import com.braletra.smacx.app.util.MixpannelAnalyticsHelper;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.home.BookNotFoundException;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.http.DownloadZipWithManager;
import com.braletra.smacx.imageloader.Utils;
import com.braletra.smacx.logging.Logger;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * This Adapter takes in the book items and displays the same to the User
 */
public class BooksListAdapter extends BaseAdapter {

    /**
     * *This List contains the assets to be shown to the user and is handed over to the ListAdapter for displaying it.
     */
    private ArrayList<StreamBean> list;
    /**
     * The minimum needed height for the row
     */
    private int minCardHeight;
    /**
     * This Activity handles the displaying of this Adapter's ListView.
     */
    private Activity context;
    /**
     * Layout inflater of the hosting activity.
     */
    private LayoutInflater inflater;
    /**
     * NormalTypeface.
     *
     * @see AppPropertiesUtil#getNormalTTF
     */
    private Typeface normalTypeface;
    /**
     * Reference of application.
     */
    private SMACxApplication application;
    /**
     * Reference of MixpannelAnalyticsHelper.
     */
    private MixpannelAnalyticsHelper mixpanel;

    /**
     * Caches the inflater, the normal typeface and the application once for all rows. The cast to
     * SMACxApplication throws ClassCastException if the host uses another Application class. The
     * stream list is held by reference, so later changes to it show up on the next redraw.
     */
    public BooksListAdapter(final Activity context, final ArrayList<StreamBean> stream, final int minCardHeight) {
        this.list = stream;
        this.context = context;
        this.minCardHeight = minCardHeight;
        this.inflater = context.getLayoutInflater();
        this.normalTypeface = AppPropertiesUtil.getNormalTTF(context);
        this.application = (SMACxApplication) context.getApplicationContext();
        mixpanel = new MixpannelAnalyticsHelper(context);
    }

    @Override
    public int getCount() {
        // The count is the list size, so the list must be non-null from construction or
        // updateAdapter onward.
        return list.size();
    }

    @Override
    public StreamBean getItem(final int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The row id is just the position, so ids are not stable when the list is reordered or
        // replaced.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final StreamBean assetBean = getItem(position);
        ViewHolder viewHolder;
        View view;
        // Views are inflated and their children looked up only when no recycled view is offered.
        // The ViewHolder stored as the view tag lets recycled rows skip findViewById for these
        // fields.
        if (convertView == null) {
            view = context.getLayoutInflater().inflate(R.layout.item_composer, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.assetThumbnail = (ImageView) view.findViewById(R.id.asset_thumbnail);
            viewHolder.assetMessage = (TextView) view.findViewById(R.id.asset_message);
            viewHolder.tvDesc = (TextView) view.findViewById(R.id.tvDesc);
            viewHolder.assetThumbnail_shade = (ImageView) view.findViewById(R.id.asset_thumbnail_shade);
            viewHolder.priceBadge = (TextView) view.findViewById(R.id.price_badge);
            viewHolder.llAssetItem = (LinearLayout) view.findViewById(R.id.llAssetItem);
            viewHolder.tvDownloadText = (TextView) view.findViewById(R.id.tvDownloadText);
            viewHolder.ivDownOrBuy = (ImageView) view.findViewById(R.id.ivDwnldOrBuy);
            viewHolder.ivRead = (ImageView) view.findViewById(R.id.ivRead);
            viewHolder.ivReadMore = (ImageView) view.findViewById(R.id.ivReadMore);
            view.setTag(viewHolder);

        } else {
            view = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The card is looked up on every bind, not only at inflation, so recycled rows also have
        // it set before the listeners below are attached.
        viewHolder.asset_card = (RelativeLayout) view.findViewById(R.id.rlBookParent);

        // Thumbnail and shade get 90% of minCardHeight, truncated to int. For example, 300 gives
        // 270, and 155 gives 139.5, which becomes 139.
        viewHolder.assetThumbnail.setMinimumHeight((int) (minCardHeight * .9));
        viewHolder.assetThumbnail_shade.setMinimumHeight((int) (minCardHeight * .9));
        // Recycled rows may carry a visible header from an earlier bean, so the header is hidden
        // explicitly for non-header beans. Header titles are padded with three spaces before and
        // two after the category.
        if (assetBean.isHeader) {
            view.findViewById(R.id.header).setVisibility(View.VISIBLE);
            final TextView lSectionTitle = (TextView) view.findViewById(android.R.id.text1);
            lSectionTitle.setText("   " + assetBean.getCategory() + "  ");
        } else {
            view.findViewById(R.id.header).setVisibility(View.GONE);
        }
        // Row backgrounds alternate by position: rows 0, 2, 4 use app_bg_blue and rows 1, 3, 5 use
        // book_alternate_clr.
        if (position % 2 == 0) {
            view.setBackgroundResource(R.color.app_bg_blue);
        } else {
            view.setBackgroundResource(R.color.book_alternate_clr);
        }
        // The read-more icon appears only when the description exceeds 140 characters. A
        // description of exactly 140 characters hides it.
        if(assetBean.getDescription().length() > 140) {
            viewHolder.ivReadMore.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivReadMore.setVisibility(View.GONE);
        }

        if (assetBean != null) {
            viewHolder.assetMessage.setText(assetBean.getBookName());
            // The download status comes from the hosting StreamActivity, keyed by the book's cue
            // id. It drives the switch below, which can override the badge visibility set in the
            // next block.
            final Constants.ZipDownloadStatus downloadStatus = ((StreamActivity) context).getSharedInteger(assetBean.getCueId());

            // Subscribers get no price badge. For everyone else, Free books show the free badge
            // and purchased books hide the badge while keeping its space. Other books show a rupee
            // badge when the stored country matches the India string, otherwise a dollar badge.
            // Any exception, such as a null book type, is logged, and the badge keeps whatever
            // state the recycled view had.
            if (AppPropertiesUtil.getIsUserSubscribed(context)) {
                viewHolder.priceBadge.setVisibility(View.GONE);
            } else {
                try {
                    if (assetBean.getBookType().equalsIgnoreCase("Free")) {
                        viewHolder.priceBadge.setBackgroundResource(R.drawable.free);
                        viewHolder.priceBadge.setVisibility(View.VISIBLE);
                    } else if (assetBean.getBookPurchased().equalsIgnoreCase("true")) {
                        viewHolder.priceBadge.setVisibility(View.INVISIBLE);

                    } else {
                        if (AppPropertiesUtil.getCountry(context).equalsIgnoreCase(context.getString(R.string.India))) {
                            viewHolder.priceBadge.setBackgroundResource(R.drawable.rupee);
                        } else {
                            viewHolder.priceBadge.setBackgroundResource(R.drawable.dollar99);
                        }
                        viewHolder.priceBadge.setVisibility(View.VISIBLE);

                    }
                } catch (Exception e) {
                    Logger.logStackTrace(e);
                }
            }

            // A non-empty thumbnail URL is loaded by Glide with full disk caching. Otherwise
            // Glide.clear cancels any pending load on this recycled ImageView, so a finished
            // earlier request cannot replace the loadingbook placeholder.
            if (assetBean.getImageBean() != null && !TextUtils.isEmpty(assetBean.getImageBean().getThumbnailUrl())) {
                Glide.with(context)
                        .load(assetBean.getImageBean().getThumbnailUrl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(viewHolder.assetThumbnail);
            } else {
                Glide.clear(viewHolder.assetThumbnail);
                viewHolder.assetThumbnail.setImageResource(R.drawable.loadingbook);
            }
            // The typeface is applied only when getNormalTTF returned one; otherwise the title
            // keeps the layout's font.
            if (null != BooksListAdapter.this.normalTypeface)
                viewHolder.assetMessage.setTypeface(BooksListAdapter.this.normalTypeface);

            viewHolder.tvDesc.setText(assetBean.getDescription());


            // Listeners are set again on every bind so they capture this row's position and bean
            // rather than those of the recycled view's previous row. A download is started only
            // when connectivity is available; otherwise a failure toast is shown.
            viewHolder.ivDownOrBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Constants.checkConnectivity(context)) {
                        ((StreamActivity) context).downloadBook(position, null, assetBean, false, AppPropertiesUtil.getIsUserSubscribed(context), null, null);
                    } else {
                        Utils.showToast(context, context.getResources().getString(R.string.internet_connection_fail));
                    }
                }
            });
            viewHolder.ivRead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When readBook throws BookNotFoundException, the list is redrawn so every row
                    // re-reads its current status.
                    try {
                        ((StreamActivity) context).readBook(assetBean.getCueId(), position, assetBean.getBookName());
                    } catch (BookNotFoundException e) {
                        Logger.logStackTrace(e);
                        BooksListAdapter.this.notifyDataSetChanged();
                    }
                }
            });

            // Buttons and badges are chosen by status. YET_TO_BE shows the shade and a clickable
            // download/buy button and hides the read button. For non-subscribers it shows the
            // badge again, which also undoes the INVISIBLE state set above for purchased books.
            switch (downloadStatus) {
                case YET_TO_BE:
                    viewHolder.assetThumbnail_shade.setVisibility(View.VISIBLE);
                    viewHolder.tvDownloadText.setVisibility(View.GONE);
                    viewHolder.ivDownOrBuy.setVisibility(View.VISIBLE);
                    viewHolder.ivDownOrBuy.setClickable(true);
                    viewHolder.ivRead.setVisibility(View.GONE);
                    viewHolder.ivRead.setClickable(false);
                    setBuyButton(assetBean, viewHolder.ivDownOrBuy);
                    if (AppPropertiesUtil.getIsUserSubscribed(context)) {
                        viewHolder.priceBadge.setVisibility(View.GONE);
                    } else {
                        viewHolder.priceBadge.setVisibility(View.VISIBLE);
                    }

                    break;
                // DOWNLOADING shows the download text and a non-clickable downloading icon.
                // resumeDownload runs on every bind of such a row, so each redraw asks the
                // download manager to resume this book.
                case DOWNLOADING:
                    viewHolder.assetThumbnail_shade.setVisibility(View.GONE);
                    viewHolder.tvDownloadText.setVisibility(View.VISIBLE);
                    viewHolder.ivDownOrBuy.setVisibility(View.VISIBLE);
                    viewHolder.ivDownOrBuy.setImageResource(R.drawable.book_downloading);
                    viewHolder.ivDownOrBuy.setClickable(false);
                    viewHolder.ivRead.setVisibility(View.GONE);
                    viewHolder.ivRead.setClickable(false);
                    if (AppPropertiesUtil.getIsUserSubscribed(context)) {
                        viewHolder.priceBadge.setVisibility(View.GONE);
                    } else {
                        viewHolder.priceBadge.setVisibility(View.VISIBLE);
                    }
                    resumeDownload(assetBean);
                    break;

                // DOWNLOADED and READY_2_USE share one branch.
                case DOWNLOADED:
                case READY_2_USE:
                    // Since && binds tighter than ||, this reads as (Paid and (subscribed or
                    // purchased)) or Free. For example, a Paid book with purchased "false" and no
                    // subscription goes to the else branch.
                    if (assetBean.getBookType().equalsIgnoreCase("Paid") && (AppPropertiesUtil.getIsUserSubscribed(context) || assetBean.getBookPurchased().equalsIgnoreCase("true")) || (assetBean.getBookType().equalsIgnoreCase("Free"))) {
                        viewHolder.tvDownloadText.setVisibility(View.GONE);
                        viewHolder.assetThumbnail_shade.setVisibility(View.GONE);
                        viewHolder.ivDownOrBuy.setVisibility(View.GONE);
                        viewHolder.ivDownOrBuy.setClickable(false);
                        viewHolder.priceBadge.setVisibility(View.VISIBLE);
                        viewHolder.ivRead.setVisibility(View.VISIBLE);
                        viewHolder.ivRead.setClickable(true);
                        // The read flag is keyed by cue id plus an underscore, the same key the
                        // long-press delete clears. It picks the reading-complete or
                        // download-complete badge.
                        if (application.getIsBookRead(assetBean.getCueId() + "_")) {
                            viewHolder.priceBadge.setBackgroundResource(R.drawable.reading_complete);
                        } else {
                            viewHolder.priceBadge.setBackgroundResource(R.drawable.download_complete);
                        }

                    } else {
                        // Downloaded book is no longer accessible: reset its status and remove its files
                        if (application != null) {
                            // A downloaded book that fails the access check is reset during
                            // binding: its status goes back to YET_TO_BE, its directory is
                            // deleted, and the row is drawn as not downloaded with the download or
                            // buy icon.
                            application.setSharedInteger(assetBean.getCueId(), Constants.ZipDownloadStatus.YET_TO_BE.getStatus());
                        }
                        ((StreamActivity) context).deleteBookDirectory(assetBean.getCueId(), true);
                        viewHolder.priceBadge.setVisibility(View.VISIBLE);
                        viewHolder.assetThumbnail_shade.setVisibility(View.VISIBLE);
                        viewHolder.tvDownloadText.setVisibility(View.GONE);
                        viewHolder.ivDownOrBuy.setVisibility(View.VISIBLE);
                        viewHolder.ivDownOrBuy.setClickable(true);
                        viewHolder.ivRead.setVisibility(View.GONE);
                        viewHolder.ivRead.setClickable(false);
                        setBuyButton(assetBean, viewHolder.ivDownOrBuy);

                    }
                    break;
                // Other statuses change none of the controls, so they keep the visibility the
                // recycled view already had.
                default:
                    break;
            }
        }
        // The bean is stored on the card's first child so the click handlers recover it from the
        // tapped view rather than from a captured position. The category is stored on the card
        // itself.
        viewHolder.asset_card.getChildAt(0).setTag(assetBean);
        viewHolder.asset_card.setTag(assetBean.getCategory());
        viewHolder.asset_card.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The polls view receives the index from list.indexOf on the tagged bean, which
                // uses equals. With duplicate beans it gets the first match, and -1 if the bean is
                // no longer in the list.
                if (mixpanel != null) {
                    mixpanel.sendEvent("Book_Tap", null);
                }
                ((StreamActivity) context).showPollsFragment(BooksListAdapter.this.list.indexOf(((ViewGroup) v).getChildAt(0).getTag()), BooksListAdapter.this.list);
            }
        });
        viewHolder.asset_card.setOnLongClickListener(new View.OnLongClickListener() {


            @Override
            public boolean onLongClick(final View v) {
                // A long press reads the status from the application, not the activity. Only
                // DOWNLOADED or READY_2_USE books get the delete dialog and consume the event
                // (true). Any other status returns false, leaving the long press unconsumed.
                final StreamBean bean = (StreamBean) ((ViewGroup) v).getChildAt(0).getTag();
                final Constants.ZipDownloadStatus status = application.getSharedInteger(bean.getCueId());
                if (status == Constants.ZipDownloadStatus.DOWNLOADED || status == Constants.ZipDownloadStatus.READY_2_USE) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getString(R.string.Confirmation));
                    builder.setMessage(context.getString(R.string.BookDeleteConfMsg));
                    builder.setPositiveButton(context.getString(R.string.delete), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming deletes the book directory, clears its read flag, sets
                            // its status to YET_TO_BE and redraws, but only when the host is a
                            // StreamActivity.
                            dialog.dismiss();
                            if (context instanceof StreamActivity) {
                                ((StreamActivity) context).deleteBookDirectory(bean.getCueId(), true);
                                application.setBookRead(bean.getCueId() + "_", false);
                                application.setSharedInteger(bean.getCueId(), Constants.ZipDownloadStatus.YET_TO_BE.getStatus());
                                BooksListAdapter.this.notifyDataSetChanged();
                            }
                        }
                    });
                    builder.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    /**
     * This method takes care of updating the list iths elements when the main list perfroms a operation with it's children.
     *
     * @param ArrList This is the new list of the changed elements that has to repesent the new child list.
     */
    public void updateAdapter(final ArrayList<StreamBean> ArrList) {
        // Replaces the held list reference and redraws, so getCount and getItem use the new list
        // from the next layout pass.
        this.list = ArrList;
        notifyDataSetChanged();
    }

    /**
     * This method is used to update the progress of the download in the list.
     */
    public synchronized void setProgress(final int to, final String cueId) {
        // Redraws every visible row, so each one re-reads its download status in getView.
        notifyDataSetChanged();
	}


    /**
     * Caches a row's child views, stored as the row view's tag at inflation.
     */
    static class ViewHolder {
        public ImageView assetThumbnail = null;
        public TextView assetMessage = null;
        public TextView tvDesc = null;
        public ImageView assetThumbnail_shade = null;
        public TextView priceBadge = null;
        public RelativeLayout asset_card;
        public LinearLayout llAssetItem;
        public int position;
        public TextView tvDownloadText;
        public ImageView ivDownOrBuy, ivRead, ivReadMore;
    }

    /**
     * Orders strings lexicographically through String.compareTo, so a null argument throws
     * NullPointerException.
     */
    class SortAssets implements Comparator<String> {

        @Override
        public int compare(final String st1, final String st2) {
            return st1.compareTo(st2);
        }
    }

    /**
     * Asks the application's DownloadZipWithManager to resume, passing the image bean's URL and
     * the cue id. It does nothing when the context is null, the application is not an
     * SMACxApplication, or no manager exists. The bean's image bean must be non-null.
     */
    public void resumeDownload(final StreamBean asset) {
        if (context != null && context.getApplication() instanceof SMACxApplication) {
            SMACxApplication velbeVel = ((SMACxApplication) context.getApplication());
            if (velbeVel != null) {
                DownloadZipWithManager downloadManager = velbeVel.getDownloadZipManagerInstance();
                if (downloadManager != null) {
                    downloadManager.resumeDownload(asset.getImageBean().getUrl(), asset.getCueId());
                }
            }
        }

    }

    /**
     * Shows the buy icon only for a Paid book with a non-empty purchase flag other than "true",
     * viewed by a non-subscriber. All other cases get the download icon. For example, Paid with
     * "false" and no subscription shows buy, while Paid with an empty flag shows download.
     */
    private void setBuyButton(StreamBean list, ImageView download) {
        if (list.getBookType().equalsIgnoreCase("Paid") && !TextUtils.isEmpty(list.getBookPurchased())) {
            if (list.getBookPurchased().equalsIgnoreCase("true") || AppPropertiesUtil.getIsUserSubscribed(context)) {
                download.setImageResource(R.drawable.download_book);
            } else {
                download.setImageResource(R.drawable.buy_book);
            }
        } else {
            download.setImageResource(R.drawable.download_book);
        }
    }
}
