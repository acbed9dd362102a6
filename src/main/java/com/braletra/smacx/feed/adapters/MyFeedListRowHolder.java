/*
 * Caches the four child views of a feed row and acts as that row's click listener. The adapter
 * calls setItem on every bind, so onClick reads whichever item and fragment were bound last. On
 * click, the item's type picks an action. User-related types do nothing. FREE_ASSET runs a flow
 * gated by the item's age. Asset-related types open asset details in another activity.
 * ANNOUNCEMENT opens a dialog that the hosting fragment fills from the server. Branches that
 * navigate only build an intent, which is started once at the end.
 */
package com.braletra.smacx.feed.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.model.MyFeedBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.DialogsUtil;
import com.braletra.smacx.app.util.MixpannelAnalyticsHelper;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.dailydigest.DailyDigestActivity;
import com.braletra.smacx.feed.fragments.MyFeedFragment;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.logging.Logger;
import com.braletra.smacx.stream.AppChildActivity;

public class MyFeedListRowHolder implements View.OnClickListener {
    protected ImageView feedOwnerPic;
    protected TextView feedMessage;
    protected TextView feedTime;
    protected ImageView assetImage;
    private Context context;
    private Object obj;
    private Fragment fragment;

    public MyFeedListRowHolder(View view) {
        this.feedOwnerPic = (ImageView) view
                .findViewById(R.id.my_feed_owner_pic);
        this.feedMessage = (TextView) view.findViewById(R.id.my_feed_text);
        this.feedTime = (TextView) view
                .findViewById(R.id.my_feed_created_date);
        this.assetImage = (ImageView) view.findViewById(R.id.my_feed_asset);
        // The asset view starts GONE; the adapter later sets only VISIBLE or INVISIBLE, so after
        // the first bind it keeps its space.
        assetImage
                .setVisibility(View.GONE);
        view.setFocusable(false);
        // The listener is set on the whole row view, so a tap anywhere in the row reaches onClick.
        view.setOnClickListener(this);
    }

    /**
     * The item is typed Object, which is why onClick checks instanceof before casting.
     */
    public void setItem(Object obj, Fragment fragment) {
        this.obj = obj;
        this.fragment = fragment;
    }


    @Override
    public void onClick(View v) {
        // The context comes from the clicked view at click time rather than being held from
        // construction.
        context = v.getContext();
        if (context != null && fragment != null) {
            if (obj instanceof MyFeedBean) {
                MyFeedBean myFeedBean = (MyFeedBean) obj;
                String notificationType = myFeedBean.getType();
                if (!TextUtils.isEmpty(notificationType)) {
                    Intent intent = null;
                    if (notificationType.equals("USER_FOLLOWED") || notificationType.equals("ACCEPTED") || notificationType.equals("FOLLOW") || notificationType.equals("NEW_FRIEND") || notificationType.equals("JOIN") || notificationType.equals("USER")) {
                        // User-related items have no click action
                    } else if (notificationType.equals("FREE_ASSET")) {

                        // Age of the item in whole days; ts is in seconds
                        long diff = System.currentTimeMillis() / 1000 - Long.parseLong(myFeedBean.getTs());
                        // ts must be a numeric string of seconds, or Long.parseLong throws.
                        // Example: an age of 100000 seconds gives 100000 / 86400 = 1 day and
                        // passes; 172800 seconds gives 2 and shows the expiry dialog.
                        int diffDay = (int) diff / (24 * 60 * 60);
                        // Within a day the free asset's flag, name and id are stored through
                        // Constants; the id is also persisted only when non-empty. The context
                        // must be a StreamActivity, since it is cast to switch to the assets
                        // screen.
                        if (diffDay <= 1) {
                            Constants.setFreeAsert(true);
                            Constants.setFreeAssertName(myFeedBean.getMessage());
                            Constants.setFreeAssertId(myFeedBean.getAssetId());
                            if (myFeedBean.getAssetId() != null && !myFeedBean.getAssetId().isEmpty()) {
                                AppPropertiesUtil.setFreeBookID(context, myFeedBean.getAssetId());
                            }
                            ((StreamActivity) context).showAssetsfragment();

                            MixpannelAnalyticsHelper analyticsHelper = new MixpannelAnalyticsHelper(context);
                            analyticsHelper.sendEvent("FreeBookofTheDay", null);
                        } else {
                            DialogsUtil
                                    .showDialog(context,
                                            context.getResources().getString(
                                                    R.string.oops),
                                            context.getResources()
                                                    .getString(
                                                            R.string.free_book_expiry_msg));
                        }


                    } else if (notificationType.equals("LOVE") || notificationType.equals("EMOTE")) {
                        // LOVE, EMOTE, COMMENT and the expression types build the same
                        // asset-details intent; with an empty asset id no intent is made and the
                        // click does nothing.
                        String assetId = myFeedBean.getAssetId();
                        if (!TextUtils.isEmpty(assetId)) {
                            intent = new Intent(context, AppChildActivity.class);
                            intent.putExtra("assetDetails", true);
                            intent.putExtra("asset_id", assetId);
                        }
                    } else if (notificationType.equals("COMMENT")) {
                        String assetId = myFeedBean.getAssetId();
                        if (!TextUtils.isEmpty(assetId)) {
                            intent = new Intent(context, AppChildActivity.class);
                            intent.putExtra("assetDetails", true);
                            intent.putExtra("asset_id", assetId);
                        }
                    } else if (notificationType.equals("NEW_EXPRESSION") || notificationType.equals("EXPRESSION")) {
                        String assetId = myFeedBean.getAssetId();
                        if (!TextUtils.isEmpty(assetId)) {
                            intent = new Intent(context, AppChildActivity.class);
                            intent.putExtra("assetDetails", true);
                            intent.putExtra("asset_id", assetId);
                        }
                    } else if (notificationType.equals("ANNOUNCEMENT")) {
                        try {
                            // The fragment must be a MyFeedFragment. The dialog is built and shown
                            // first, then content is fetched for it. A failed cast or any
                            // exception from these calls is only logged.
                            String announcementId = myFeedBean.getAnnouncementId();
                            if (!TextUtils.isEmpty(announcementId)) {
                                View view = ((MyFeedFragment) fragment)
                                        .constructAnnouncementContentView();
                                ((MyFeedFragment) fragment)
                                        .showAnnouncementContentDialog(view);
                                ((MyFeedFragment) fragment)
                                        .fetchAnnouncementContentFromServer(announcementId);
                            }
                        } catch (Exception e) {
                            Logger.logStackTrace(e);
                        }
                    }
                    // The user types, FREE_ASSET, ANNOUNCEMENT and unknown types leave the intent
                    // null, so no activity starts here.
                    if (intent != null) {
                        context.startActivity(intent);
                    }

                }
            }
        }
    }

    private void openDailyDigest(Context context) {

        // Starts the daily digest screen with no extras.
        Intent in = new Intent(context, DailyDigestActivity.class);

        context.startActivity(in);

    }
}
