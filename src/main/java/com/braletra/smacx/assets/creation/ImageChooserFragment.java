/*
 * Shows the creation choices, and each button hands off to the hosting CreationFragmentActivity.
 * The camera and gallery buttons start their intent on the activity; the other buttons switch the
 * activity to another fragment. One listener serves all five text buttons and tells them apart by
 * view id, and the back row gets a BackOnClickListener. Clicks do nothing when the fragment is not
 * attached to a CreationFragmentActivity.
 */
package com.braletra.smacx.assets.creation;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.model.PollBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.cues.listeners.BackOnClickListener;
import com.braletra.smacx.cues.pollcreation.CreationFragmentActivity;

/**
 * First screen of CreationFragmentActivity. A picture for a new asset comes from the camera
 * (request 2), the gallery (request 1) or the image search; the activity's onActivityResult,
 * setImagePath and setImageUrl then open the preview, from which it is uploaded. Or the user goes
 * on to make a text poll or an image poll, which both start with the audience (location) screen.
 */
public class ImageChooserFragment extends Fragment {

	public ImageChooserFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.image_chooser_layout, container, false);
		initUI(view);
		return view;
	}

	private void initUI(View view) {
		// Without an activity the typeface cannot be loaded, so setup is skipped and the buttons
		// get no listener.
		if (view == null || getActivity() == null) {
			return;
		}
		ChooserOnClickListener listener = new ChooserOnClickListener();
		// Every id here must exist in image_chooser_layout as a TextView or subclass, since each
		// one is cast and given the listener.
		int[] ids = { R.id.chooser_camera, R.id.chooser_gallery, R.id.chooser_search, R.id.chooser_text_poll,
				R.id.chooser_image_poll };
		Typeface boldTypeface = AppPropertiesUtil.getBoldTTF(getActivity());
		for (int id : ids) {
			TextView textView = (TextView) view.findViewById(id);
			textView.setOnClickListener(listener);
			// The bold font is optional; when getBoldTTF returns null, the layout's own typeface
			// stays.
			if (boldTypeface != null) {
				textView.setTypeface(boldTypeface);
			}
		}
		LinearLayout backView = (LinearLayout) view.findViewById(R.id.chooser_back);
		backView.setOnClickListener(new BackOnClickListener(this));
	}

	private class ChooserOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// This also covers a detached fragment, where getActivity returns null.
			if (!(getActivity() instanceof CreationFragmentActivity)) {
				return;
			}
			CreationFragmentActivity activity = (CreationFragmentActivity) getActivity();
			switch (v.getId()) {
			// Both requests are started from the activity, so its onActivityResult gets the raw
			// request codes: 2 for the camera, 1 for the gallery.
			case R.id.chooser_camera:
				// No EXTRA_OUTPUT is set, so the camera app returns its result in the result
				// intent rather than writing to a given file.
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				activity.startActivityForResult(cameraIntent, 2);
				break;
			case R.id.chooser_gallery:
				// GET_CONTENT with CATEGORY_OPENABLE limits the picker to images that can be
				// opened as a stream.
				Intent pickPhoto = new Intent(Intent.ACTION_GET_CONTENT);
				pickPhoto.setType("image/*");
				pickPhoto.addCategory(Intent.CATEGORY_OPENABLE);
				activity.startActivityForResult(pickPhoto, 1);
				break;
			case R.id.chooser_search:
				// A bean without a category: the search grid waits for a keyword.
				activity.showGoogleFragment(new PollBean());
				break;
			case R.id.chooser_text_poll:
				// The text and image buttons differ only in the pollType stored on the activity
				// before the same screen switch.
				activity.pollType = "TEXT";
				activity.showLocationSelectionFragment();
				break;
			case R.id.chooser_image_poll:
				activity.pollType = "IMAGE";
				activity.showLocationSelectionFragment();
				break;
			}
		}
	}
}
