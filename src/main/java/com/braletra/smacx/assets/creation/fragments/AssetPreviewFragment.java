/*
 * Shows a preview image for an asset and, when the next view is tapped, starts an upload of the
 * previewed URL and reacts to the outcome. The image comes from the constructor data: either a
 * StreamAssetBean's thumbnail URL, or a plain URL flagged as local path or remote address.
 * onCreateView builds the layout and calls setBackGroundImage. In the bean case that method copies
 * the thumbnail into url, so a later tap submits that URL. The CreateAssetThread reports back
 * through a CreateAssetHandler built around this fragment, which then receives onSuccess or
 * onError.
 */
package com.braletra.smacx.assets.creation.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.velbevel.bulbul.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.signature.StringSignature;
import com.braletra.smacx.app.model.StreamAssetBean;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.assets.creation.CreateAssetHandler;
import com.braletra.smacx.assets.creation.CreateAssetThread;
import com.braletra.smacx.listeners.SubmitAssetListener;

import java.util.HashMap;
import java.util.UUID;

/**
 * Fragment used to preview our story
 */
public class AssetPreviewFragment extends Fragment implements SubmitAssetListener {

    private ImageView backgroundImageView;
    private String url;
    /**
     * Placeholder shown while Glide loads; it is fetched from resources on the first load and
     * reused by later calls.
     */
    private Drawable drawable;
    private StreamAssetBean bean;
    /**
     * True when url names a local file; it selects the branch in setBackGroundImage that skips the
     * network check and defeats cached results.
     */
    private boolean isPath;

    /**
     * Required by the framework to recreate the fragment.
     */
    public AssetPreviewFragment() {
    }


    /**
     * These values are not stored in the fragment arguments. An instance recreated through the
     * empty constructor therefore has no url or bean, loads no image and ignores taps on the next
     * view.
     */
    public AssetPreviewFragment(String url, boolean isPath) {
        this.url = url;
        this.isPath = isPath;
    }

    public AssetPreviewFragment(StreamAssetBean bean) {
        this.bean = bean;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.preview_layout, container, false);
        backgroundImageView = (ImageView) view.findViewById(R.id.preview);

        ImageView nextImageView = (ImageView) view.findViewById(R.id.next_view);

        nextImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is submitted without an attached activity or a URL; for a bean-based
                // preview, url is only non-empty after setBackGroundImage has copied the thumbnail
                // URL into it.
                if (getActivity() != null && !TextUtils.isEmpty(url)) {
                    HashMap<String, Object> requestObjects = new HashMap<String, Object>();
                    requestObjects.put("description", "Test");
                    // The handler gets this fragment as its SubmitAssetListener, so the thread's
                    // outcome arrives in onSuccess or onError below.
                    CreateAssetHandler handler = new CreateAssetHandler(AssetPreviewFragment.this);
                    CreateAssetThread thread = new CreateAssetThread(getActivity(), handler, url, requestObjects);
                    thread.start();

                }
            }
        });
        setBackGroundImage();

        return view;
    }

    private void setBackGroundImage() {
        if (backgroundImageView != null) {
            // A bean with a thumbnail takes priority over the constructor URL; a bean whose
            // thumbnail is empty falls through to the url branch.
            if (bean != null && !TextUtils.isEmpty(bean.getAssetThumbnailURL())) {
                url = bean.getAssetThumbnailURL();
                if (drawable == null) {
                    drawable = getResources().getDrawable(R.drawable.default_poll_banner);
                }
                // Remote images are requested only when Util.isOnline reports a connection;
                // otherwise a no-network toast is shown and nothing is loaded into the view.
                if (Util.isOnline(getActivity())) {
                    Glide.with(getActivity())
                            .load(bean.getAssetThumbnailURL())
                            .placeholder(drawable)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(new GlideDrawableImageViewTarget(backgroundImageView));
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (!TextUtils.isEmpty(url)) {
                    if (drawable == null) {
                        drawable = getResources().getDrawable(R.drawable.default_poll_banner);
                    }
                    // A fresh random UUID signature gives every load a new Glide cache key, so a
                    // file rewritten under the same path is read again rather than served from
                    // cache; local files skip the connectivity check.
                    if (isPath) {
                        Glide.with(getActivity())
                                .load(url)
                                .placeholder(drawable)
                                .signature(new StringSignature(UUID.randomUUID().toString()))
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(new GlideDrawableImageViewTarget(backgroundImageView));
                    } else {
                        if (Util.isOnline(getActivity())) {
                            Glide.with(getActivity())
                                    .load(url)
                                    .placeholder(drawable)
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .into(new GlideDrawableImageViewTarget(backgroundImageView));
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSuccess(StreamBean bean) {
        // The parameter shadows the bean field. A non-null result goes back to the calling
        // activity with RESULT_OK, the detail-screen flag and the StreamBean; a null one just
        // finishes the activity without setting a result.
        if (getActivity() != null) {
            if (bean != null) {
                Intent intent = new Intent();
                intent.putExtra("com.velbevel.bulbul.opendetailscreen", true);
                intent.putExtra("com.velbevel.bulbul.bean.object", bean);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onError(String errorMsg) {
        // isAdded is checked because getString needs the fragment attached; an empty message falls
        // back to the generic unable_process text.
        if (getActivity() != null && isAdded()) {
            if (!TextUtils.isEmpty(errorMsg)) {
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), getString(R.string.unable_process), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
