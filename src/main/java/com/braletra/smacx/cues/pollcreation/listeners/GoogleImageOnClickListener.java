/*
 * Forwards a tapped image search result to the image search fragment, which takes the bound asset
 * bean; each missing piece along the way is logged as a warning instead.
 */
package com.braletra.smacx.cues.pollcreation.listeners;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.model.StreamAssetBean;
import com.braletra.smacx.cues.pollcreation.fragments.GoogleImagesFragment;
import com.braletra.smacx.logging.Logger;

public class GoogleImageOnClickListener implements View.OnClickListener {

	private Fragment fragment;
	private StreamAssetBean assetBean;
	private static final String TAG = "GoogleImageItemClickListenerImpl";

	public GoogleImageOnClickListener(Fragment fragment, StreamAssetBean assetBean) {
		super();
		this.fragment = fragment;
		this.assetBean = assetBean;
	}

	@Override
	public void onClick(View view) {

		if (this.fragment != null) {
			if (this.assetBean != null) {

				if (view != null) {
					
					// The tap only goes through when the item contains an image view with id
					// image; otherwise nothing happens and nothing is logged.
					ImageView	gridItemImageView = (ImageView)view.findViewById(R.id.image);

					if(gridItemImageView != null){
						
						// Any exception thrown while the fragment handles the bean is caught and
						// logged, so the click never throws out of the handler.
						try{
							// Task : pass the selected image bean to the fragment
							if (this.fragment != null && this.fragment instanceof GoogleImagesFragment) {
								((GoogleImagesFragment) this.fragment).handlebean(assetBean);
							}
							
						} catch(Exception e){
							Logger.warn(TAG, "Google image thumbnail not created");
						}
					}
					
				} else {
					Logger.warn(TAG, "Grid item view is null");
				}
			} else {
				Logger.warn(TAG, "Image bean is null");
			}
		} else {
			Logger.warn(TAG, "Activity is null");
		}
	}
}
