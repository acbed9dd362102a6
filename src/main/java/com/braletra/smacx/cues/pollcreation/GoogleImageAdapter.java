/*
 * Backs a grid of image search results with a growable list of StreamAssetBean items. getView
 * inflates a cell or reuses a recycled one, binds a click listener that carries the fragment and
 * the bean shown, and loads the bean's thumbnail URL with Glide, falling back to its snap URL.
 * addImageResults appends further results to the same list. Whether a cell is enabled is looked up
 * per position in the viewEnablers map.
 */
package com.braletra.smacx.cues.pollcreation;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velbevel.bulbul.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.braletra.smacx.app.model.StreamAssetBean;
import com.braletra.smacx.cues.pollcreation.fragments.GoogleImagesFragment;
import com.braletra.smacx.cues.pollcreation.listeners.GoogleImageOnClickListener;
import com.braletra.smacx.logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class GoogleImageAdapter extends BaseAdapter {

    private static final String TAG = "GoogleImageAdapter";

    private final GoogleImagesFragment  fragment;
    /**
     * May be null, in which case getCount reports 0; addImageResults creates the list on the first
     * non-empty add.
     */
    private ArrayList<StreamAssetBean>  assetBeans;

    /**
     * Maps a position to its enabled flag; a position with no entry counts as disabled.
     */
    private HashMap<Integer, Boolean>   viewEnablers;

    public GoogleImageAdapter(final GoogleImagesFragment fragment, final ArrayList<StreamAssetBean> assetBeans) {
        super();
        this.fragment = fragment;
        this.assetBeans = assetBeans;
        this.viewEnablers = new HashMap<Integer, Boolean>();
    }

    /**
     * Returns true only when a non-null, non-empty list was appended; a null or empty argument is
     * logged and returns false.
     */
    public boolean addImageResults(final ArrayList<StreamAssetBean> newImageResults) {
        boolean result = false;
        if (newImageResults != null && newImageResults.size() > 0) {
            if (assetBeans == null)
                assetBeans = new ArrayList<StreamAssetBean>();
            result = this.assetBeans.addAll(newImageResults);
        } else {
            Logger.info(TAG, "trying to add empty image list");
        }
        return result;
    }

    @Override
    public int getCount() {
        return assetBeans != null ? assetBeans.size() : 0;
    }

    @Override
    public StreamAssetBean getItem(int position) {
        StreamAssetBean assetBean = null;
        // A null list or an out-of-range position returns null rather than throwing.
        if (assetBeans != null && position >= 0 && position < assetBeans.size()) {
            assetBean = assetBeans.get(position);
        }
        return assetBean;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (fragment != null) {
            ViewHolder holder;
            // The ViewHolder is stored in the view's tag so that a recycled cell skips the
            // findViewById lookup.
            if (convertView == null) {
                convertView = fragment.getActivity().getLayoutInflater()
                                .inflate(R.layout.grid_view_image_item, parent, false);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (holder != null) {
                // Reads the list directly rather than through getItem, so the position must lie
                // below getCount.
                StreamAssetBean bean = assetBeans.get(position);
                if (bean != null) {
                    // A new listener is set on every bind so that a recycled cell reports the bean
                    // it now shows, not the earlier one.
                    convertView.setOnClickListener(new GoogleImageOnClickListener(fragment, bean));
                    String imageUrl = bean.getAssetThumbnailURL();
                    if (TextUtils.isEmpty(imageUrl)) {
                        imageUrl = bean.getAssetSnapURL();
                    }
                    if (fragment != null && fragment.getActivity() != null) {
                        // The anonymous target only calls super, so it adds no behaviour beyond a
                        // plain GlideDrawableImageViewTarget.
                        Glide.with(fragment.getActivity()).load(imageUrl)
                                .into(new GlideDrawableImageViewTarget(holder.imageView) {
                                    @Override
                                    public void onResourceReady(GlideDrawable resource,
                                                                GlideAnimation<? super GlideDrawable> animation) {
                                        super.onResourceReady(resource, animation);
                                    }
                                });
                    }
                }
            }
        }
        // With no fragment, the view is returned exactly as passed in.
        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each position.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // True only when the map holds an entry for the position and that entry is true.
        return viewEnablers != null && viewEnablers.containsKey(position) ? viewEnablers
                        .get(position) : false;
    }

    private static class ViewHolder {
        private ImageView imageView;
    }

}
