package com.braletra.smacx.cues.pollcreation.handlers;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.braletra.smacx.cues.pollcreation.fragments.EditPollsFragment;

/**
 * Puts a decoded bitmap into the ImageView given at construction. The view is updated on this
 * handler's thread.
 */
public class SetImageDataHandler extends Handler {
	
	private Fragment fragment = null;
	private static final int SUCCESS = 1;
	private static final int ERROR = 2;
	private ImageView imageView;
	private int position;

	/**
	 * @param fragment 
	 * 	{@link Fragment} Class instance.
	 */
	public SetImageDataHandler(Fragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * @param fragment
	 * 	{@link Fragment} Class instance.
	 * @param imageView
	 * 	{@link ImageView} Instance
	 * @param position
	 * 	integer value which represents position
	 */
	public SetImageDataHandler(Fragment fragment, ImageView imageView, int position) {
		this.fragment = fragment;
		this.imageView = imageView;
		this.position = position;
	}

	/* (non-Javadoc)
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg != null && fragment != null) {
			switch (msg.what) {
			case SUCCESS:
				Bitmap bmpObject;
				if (msg.obj != null) {
					if (fragment instanceof EditPollsFragment) {
						try {
							// The view is updated only when the fragment is an EditPollsFragment
							// and both the view and the bitmap are non-null.
							bmpObject = (Bitmap) msg.obj;
							if (imageView != null && bmpObject != null) {
								imageView.setImageBitmap(bmpObject);
							}
						} catch (OutOfMemoryError e) {
						} catch (Exception e) {
						}
					}
				}				
				break;
			case ERROR:
				if (fragment != null) {
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * @param bitmap
	 * 	Image needs to set in view {@link Bitmap}
	 */
	public void onSuccess(Bitmap bitmap) {
		Message msg = new Message();
		msg.what = SUCCESS;
		msg.obj = bitmap;
		sendMessage(msg);
	}

	/**
	 * @param error
	 * 	Error message {@link String}
	 */
	public void onError(String error) {
		Message msg = new Message();
		msg.what = ERROR;
		msg.obj = error;
		sendMessage(msg);
	}
}
