/*
 * Backs a list view with feed items, inflating a row layout only when no recycled view is offered
 * and keeping a row holder in each view's tag so child lookups happen once per view. On each bind,
 * the item's type string decides what the owner image and the asset image show: a fixed drawable
 * for some types, or a remote image loaded through Glide into the fragment's lifecycle. For
 * several types the snap URL falls back to the icon URL. The holder is handed the current item and
 * fragment on every bind, so its click handler acts on whichever item the recycled row now shows.
 * updateAdapter swaps the whole list and triggers a rebind.
 */
package com.braletra.smacx.feed.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velbevel.bulbul.R;
import com.bumptech.glide.Glide;
import com.braletra.smacx.app.model.MyFeedBean;
import com.braletra.smacx.feed.fragments.MyFeedFragment;
import com.braletra.smacx.feed.util.MyFeedUtil;
import com.braletra.smacx.imageloader.ImageFetcher;

import java.util.ArrayList;

public class MyFeedAdapter extends BaseAdapter {
    /**
     * The list reference is stored, not copied, and updateAdapter replaces it; a null list gives a
     * count of zero.
     */
    private ArrayList<MyFeedBean> myFeedList;
    /**
     * Built from the same fragment and used in getView only to write the creation date into the
     * time view.
     */
    private MyFeedUtil feedUtil;
    private Fragment fragment;
    private Context mContext;
    private static final String IMAGE_CACHE_DIR = "images";

    public MyFeedAdapter(Fragment fragment, ArrayList<MyFeedBean> myFeedList,
            ImageFetcher imageFetcher, Context context) {
        this.fragment = fragment;
        this.myFeedList = myFeedList;
        if (this.fragment != null) {
            if (this.fragment instanceof MyFeedFragment) {
            }
        }
        feedUtil = new MyFeedUtil(fragment);
        mContext = context;
    }

    /**
     * Replaces the backing list and calls notifyDataSetChanged so the list view asks for getCount
     * again and rebinds the visible rows.
     */
    public void updateAdapter(ArrayList<MyFeedBean> myFeedListArray) {
        this.myFeedList = myFeedListArray;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reporting zero for a null list means the list view never calls getView or getItem while
        // no list is set.
        return (myFeedList != null ? myFeedList.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return myFeedList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot, not a particular feed item,
        // across updates.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyFeedListRowHolder feedListRowHolder = null;
        // Inflate only when no recycled view is given; the holder goes into the tag so a reused
        // view skips the findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.my_feed_list_item, null);
            feedListRowHolder = new MyFeedListRowHolder(convertView);
            convertView.setTag(feedListRowHolder);
        } else {
            feedListRowHolder = (MyFeedListRowHolder) convertView.getTag();
        }

        // Without a fragment nothing is bound and a recycled row keeps showing its previous item.
        if (feedListRowHolder != null && fragment != null) {
            MyFeedBean myFeedBean = myFeedList.get(position);
            // Rebinding the holder is needed because a recycled row would otherwise open the old
            // item when clicked.
            feedListRowHolder.setItem(myFeedBean, fragment);
            String notificationType = myFeedBean.getType();
            // Each branch sets both images, since a recycled row would otherwise keep the last
            // item's picture. Glide.clear before setImageResource cancels any pending load into
            // that view, so a late request cannot overwrite the fixed drawable.
            if (!TextUtils.isEmpty(notificationType)) {
                if (notificationType.equals("DIGEST")) {
                    Glide.clear(feedListRowHolder.feedOwnerPic);
                    feedListRowHolder.feedOwnerPic
                            .setImageResource(R.drawable.dailydigest);
                    feedListRowHolder.assetImage
                            .setVisibility(View.INVISIBLE);
                } else if (notificationType.equals("ANNOUNCEMENT")) {
                    Glide.clear(feedListRowHolder.feedOwnerPic);
                    feedListRowHolder.feedOwnerPic
                            .setImageResource(R.drawable.announcement);
                    feedListRowHolder.assetImage
                            .setVisibility(View.INVISIBLE);
                } else if (notificationType.equals("CUE_OF_THE_DAY") || notificationType.equals("CUE_ACCEPTED") || notificationType.equals("CUE_REJECTED") || notificationType.equals("CUE_BLOCKED")) {
                    // Cue types prefer the snap URL and use the icon URL when the snap is empty;
                    // for example an empty snap and icon "a.png" loads "a.png". With both empty a
                    // type-specific drawable is shown instead.
                    String iconUrl = myFeedBean.getIconUrl();
                    String snapUrl = myFeedBean.getSnapUrl();
                    if (TextUtils.isEmpty(snapUrl)) {
                        snapUrl = iconUrl;
                    }

                    if (!TextUtils.isEmpty(snapUrl)) {
                        Glide.with(fragment).load(snapUrl).into(feedListRowHolder.feedOwnerPic);
                    } else {
                        // No image available: fall back to a type-specific drawable
                        int res = 0;
                        if (notificationType.equals("CUE_ACCEPTED")) {
                            res = R.drawable.approval;
                        } else if (notificationType.equals("CUE_BLOCKED")) {
                            res = R.drawable.block;
                        } else if (notificationType.equals("CUE_REJECTED")) {
                            res = R.drawable.reject;
                        } else if (notificationType.equals("CUE_OF_THE_DAY")) {
                            res = R.drawable.announcement;
                        }
                        // The outer condition admits only the four cue types and each sets a
                        // drawable, so the zero check only guards the initial value.
                        if (res > 0) {
                            Glide.clear(feedListRowHolder.feedOwnerPic);
                            feedListRowHolder.feedOwnerPic.setImageResource(res);
                        }
                    }
                    feedListRowHolder.assetImage.setVisibility(View.INVISIBLE);
                } else if (notificationType.equals("EMOTE")) {
                    // The owner image shows a fixed drawable while the asset image shows the snap,
                    // the reverse of the cue branch.
                    Glide.clear(feedListRowHolder.feedOwnerPic);
                    feedListRowHolder.feedOwnerPic
                            .setImageResource(R.drawable.likes_selected);
                    feedListRowHolder.assetImage.setVisibility(View.VISIBLE);
                    Glide.with(fragment).load(myFeedBean.getSnapUrl()).into(feedListRowHolder.assetImage);
                } else if (notificationType.equals("NEW_EXPRESSION")) {
                    feedListRowHolder.assetImage.setVisibility(View.VISIBLE);
                    String iconUrl = myFeedBean.getIconUrl();
                    String snapUrl = myFeedBean.getSnapUrl();
                    // Same snap-then-icon fallback as the cue types, but the result goes into the
                    // asset image and the owner image shows the profile picture.
                    if (TextUtils.isEmpty(snapUrl)) {
                        snapUrl = iconUrl;
                    }
                    Glide.with(fragment).load(snapUrl).into(feedListRowHolder.assetImage);
                    Glide.with(fragment).load(myFeedBean.getProfilePicture()).into(feedListRowHolder.feedOwnerPic);
                } else if (notificationType.equals("EXPRESSION")) {
                    feedListRowHolder.assetImage.setVisibility(View.VISIBLE);
                    String iconUrl = myFeedBean.getIconUrl();
                    String snapUrl = myFeedBean.getSnapUrl();
                    // Unlike NEW_EXPRESSION, the snap URL is kept only when the icon URL is
                    // non-empty; an empty icon URL makes Glide load null even when a snap URL
                    // exists.
                    if (TextUtils.isEmpty(iconUrl)) {
                        snapUrl = null;
                    }
                    Glide.with(fragment).load(snapUrl).into(feedListRowHolder.assetImage);
                    Glide.with(fragment).load(myFeedBean.getProfilePicture()).into(feedListRowHolder.feedOwnerPic);
                } else {
                    // Any other type hides the asset image and loads the snap URL into the owner
                    // image.
                    feedListRowHolder.assetImage
                            .setVisibility(View.INVISIBLE);
                    Glide.with(fragment).load(myFeedBean.getSnapUrl()).into(feedListRowHolder.feedOwnerPic);
                }
            } else {
                // An empty or null type is handled the same way as an unrecognised type.
                feedListRowHolder.assetImage
                        .setVisibility(View.INVISIBLE);
                Glide.with(fragment).load(myFeedBean.getSnapUrl()).into(feedListRowHolder.feedOwnerPic);

            }
            // The date and message are set after the type branches, for every row that has a
            // fragment.
            feedUtil.setMyFeedCreateDate(myFeedBean, feedListRowHolder.feedTime);
            feedListRowHolder.feedMessage.setText(myFeedBean.getMessage());
        }
        return convertView;
    }
}
