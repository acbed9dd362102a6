/*
 * Handles taps on the three image sources of the poll question screen: the image search view is
 * handed to the fragment, while the gallery and camera views start system activities for a result.
 */
package com.braletra.smacx.cues.pollcreation.listeners;

import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;

import com.velbevel.bulbul.R;
import com.braletra.smacx.cues.pollcreation.fragments.PollCreationFragment;

public class PollCreationOnClickListener implements View.OnClickListener {

	private Fragment fragment;

	public PollCreationOnClickListener(Fragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {

		if (fragment != null) {

			// Views with any other id fall through the switch and do nothing.
			switch (view.getId()) {
			case R.id.google_view:

				if (fragment != null && fragment instanceof PollCreationFragment) {
					((PollCreationFragment) fragment).handleGoogleImageSelection();
				}
				break;

			// startActivityForResult is called on the host activity, so the picked or captured
			// image comes back to the activity, not the fragment.
			case R.id.gallery_view:
				// Task: Take image from gallery method
				Intent pickPhoto = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // setAction replaces ACTION_PICK, so the intent goes out as ACTION_GET_CONTENT for
                // openable images of any type.
                pickPhoto.setType("image/*");
                pickPhoto.setAction(Intent.ACTION_GET_CONTENT);
                pickPhoto.addCategory(Intent.CATEGORY_OPENABLE);
                // Request code 1: pick from gallery
                fragment.getActivity().startActivityForResult(pickPhoto, 1);
				break;
				
			case R.id.camera_view:
				// Task: Take photo from camera method
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Request code 2: take from camera
				fragment.getActivity().startActivityForResult(cameraIntent, 2);
				break;
			}
		}
	}
}
