/*
 * Delivers the outcome of a category fetch to a fragment on this handler's looper thread. Callers
 * invoke onStarting, onSuccess or onError from any thread. Each posts a Message tagged with a
 * code, and onSuccess and onError also attach a payload. handleMessage switches on that code and
 * casts the payload back to a category list or an error string. It then calls the matching
 * callback only when the fragment is a CuesFragment or an AssetsFragment. The progress dialog
 * exists only when a fragment was given, and it is dismissed after an error is delivered.
 */
package com.braletra.smacx.home.handlers;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.braletra.smacx.app.model.CategoryBean;
import com.braletra.smacx.assets.fragments.AssetsFragment;
import com.braletra.smacx.cues.fragments.CuesFragment;

import java.util.ArrayList;

public class GetCategoriesHandler extends Handler {
	/**
	 * Codes that link each posting method to its branch in handleMessage, so the three must stay
	 * distinct.
	 */
	private static final int STARTING = 0;
	private static final int SUCCESS = 1;
	private static final int ERROR = 2;
	private ProgressDialog progressDialog = null;
	private Fragment fragment = null;
	public GetCategoriesHandler(Fragment fragment) {
		this.fragment = fragment;
		if(this.fragment != null) {
			// The dialog takes the fragment's activity as its context, so the fragment should be
			// attached when this handler is built.
			progressDialog = new ProgressDialog(fragment.getActivity(),
					ProgressDialog.THEME_HOLO_LIGHT);
			progressDialog.setTitle("Just a moment!!");
			progressDialog.setMessage("Please wait...");
		}
	}

	public void handleMessage(Message message) {
		super.handleMessage(message);
		if(message != null) {
			switch(message.what) {
			case STARTING:
				if(progressDialog != null) {
				}
				break;
			case SUCCESS:
				// A null payload is dropped: onSuccess(null) posts a message whose obj is null, so
				// no fragment callback runs.
				if(fragment != null && message.obj != null) {
					if(fragment instanceof CuesFragment) {
						((CuesFragment)fragment).onSuccessCategoriesFetch((ArrayList<CategoryBean>)message.obj);
					} else if(fragment instanceof AssetsFragment) {
						((AssetsFragment)fragment).onSuccessCategoriesFetch((ArrayList<CategoryBean>)message.obj);
					}
				}
				break;
			case ERROR:
				// The dialog is dismissed only when a matching fragment receives the error, and a
				// null error string skips both the callback and the dismissal.
				if(fragment != null && message.obj != null) {
					if(fragment instanceof CuesFragment) {
						((CuesFragment)fragment).onError((String)message.obj);
						dismissProgressDialog();
					} else if(fragment instanceof AssetsFragment) {
						((AssetsFragment)fragment).onError((String)message.obj);
						dismissProgressDialog();
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	private void dismissProgressDialog() {
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	public void onStarting() {
		sendEmptyMessage(STARTING);
	}
	
	/**
	 * The list travels as message.obj and is cast back to ArrayList<CategoryBean> in handleMessage
	 * on the looper thread.
	 */
	public void onSuccess(ArrayList<CategoryBean> categoriesList) {
		Message message = new Message();
		message.what = SUCCESS;
		message.obj = categoriesList;
		sendMessage(message);
	}
	
	public void onError(String message) {
		Message errorMessage = new Message();
		errorMessage.what = ERROR;
		errorMessage.obj = message;
		sendMessage(errorMessage);
	}
}
