/*
 * Opens the all-comments screen for the stream shown by a StreamDetailsFragment or
 * CardDetailFragment. On each click it pulls the stream bean and its comment list from the
 * fragment. Only when both exist and the list is non-empty does it hide the soft keyboard and hand
 * them to StreamActivity.showAllCommentsFragment. Nothing opens if the fragment has no activity or
 * the activity is not a StreamActivity.
 */
package com.braletra.smacx.cues.comments.listeners;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.braletra.smacx.app.model.CommentBean;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.cues.fragments.CardDetailFragment;
import com.braletra.smacx.cues.fragments.StreamDetailsFragment;
import com.braletra.smacx.home.StreamActivity;

import java.util.ArrayList;

/**
 * Click listener that hides the keyboard and opens the screen with all comments of the stream.
 *
 * @link com.braletra.smacx.cues.comments.listeners.ViewCommentsOnClickListener
 */
public class ViewCommentsOnClickListener implements View.OnClickListener {

	private Fragment fragment;

	/**
	 * Reloaded from the fragment on every click rather than at construction, so the list shown is
	 * the one the fragment holds at that moment.
	 */
	private StreamBean mCueBean;

	private ArrayList<CommentBean> mCommentBeans;

	public ViewCommentsOnClickListener(Fragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {

		if (fragment != null && (fragment instanceof StreamDetailsFragment || fragment instanceof CardDetailFragment)) {
			if (fragment instanceof StreamDetailsFragment) {
				mCueBean = ((StreamDetailsFragment) fragment).getmCueBean();
				mCommentBeans = ((StreamDetailsFragment) fragment)
						.getmCommentBeans();
			} else {
				mCueBean = ((CardDetailFragment) fragment).getmCueBean();
				mCommentBeans = ((CardDetailFragment) fragment).getmCommentBeans();
			}
			if (mCueBean != null && mCommentBeans != null && mCommentBeans.size() > 0) {
			  Activity activity = fragment.getActivity();
			  if(activity != null){
			  // Two steps are used because the input mode sets the keyboard state for when the
			  // window next gains focus, while hideSoftInputFromWindow closes the keyboard already
			  // on screen.
			  activity.getWindow().setSoftInputMode(
					  WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); 
			  
			  InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(fragment.getView().getWindowToken(), 0);
			  
				if(activity instanceof StreamActivity){
					((StreamActivity)activity).showAllCommentsFragment(mCueBean,
				mCommentBeans);
			  }
			  }
				
			}

		}
	}

}
