/*
 * Thin wrapper over Glide. A null view is ignored, an empty URL clears the view instead of
 * loading, and any other URL loads with DiskCacheStrategy.ALL, which caches both the source and
 * the transformed image.
 */
package com.braletra.smacx.imageloader;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Loads images from URLs into image views (through Glide, which caches them).
 */
public class ImageFetcher {

	/**
	 * Loads the image at url into imageView; an empty url clears the view.
	 */
	public void loadImage(String url, ImageView imageView) {
		if (imageView == null) {
			return;
		}
		if (TextUtils.isEmpty(url)) {
			imageView.setImageDrawable(null);
			return;
		}
		Glide.with(imageView.getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(imageView);
	}
}
