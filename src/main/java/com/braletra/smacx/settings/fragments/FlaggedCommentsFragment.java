/*
 * Shows a list of flagged comments fetched in the background and lets the user flag or unflag each
 * one from its row. Inflating the view builds the list and starts a GetFlaggedCommentsThread whose
 * handler holds this fragment; showComments and getCommentsError are the public methods that take
 * its outcome. A row action goes through flagComment, which starts a FlagOrUnFlagCommentThread and
 * hands the row position to its handler; the flagCommentSuccess and flagCommentError overloads
 * then update the row or remove it. mCommentBeans is the same list object the adapter displays.
 * Each callback checks getActivity and isAdded because a worker thread may finish after the
 * fragment has left its activity.
 */
package com.braletra.smacx.settings.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.model.CommentBean;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.customcontrol.CustomViewPager;
import com.braletra.smacx.cues.comments.CommentViewsHelper;
import com.braletra.smacx.cues.comments.handlers.FlagOrUnFlagCommentHandler;
import com.braletra.smacx.cues.comments.tasks.FlagOrUnFlagCommentThread;
import com.braletra.smacx.cues.fragments.StreamDetailsFragment;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.listeners.FetchCommentsListener;
import com.braletra.smacx.settings.FlaggedCommentsAdapter;
import com.braletra.smacx.settings.handlers.GetFlaggedCommentsHandler;
import com.braletra.smacx.settings.tasks.GetFlaggedCommentsThread;

import java.util.ArrayList;

public class FlaggedCommentsFragment extends Fragment implements FetchCommentsListener{

	/**
	 * Kept across onCreateView calls, so the list is built and fetched only once per fragment
	 * instance.
	 */
	private View view;

	private ProgressBar mProgressBar;

	private RecyclerView mRecyclerView;
	
	private ArrayList<CommentBean> mCommentBeans;

	private TextView noInternetTextView;

	private TextView emptyListTextView;

	private FlaggedCommentsAdapter adapter;

	/**
	 * Set before a fetch thread starts and cleared in getCommentsError; while it is true,
	 * getNextBatchofComments starts no new fetch.
	 */
	private boolean isFetchingComments;

	private CustomViewPager viewPager;	

	public FlaggedCommentsFragment(){

	}

	/**
	 * The pager is only passed on to FlaggedCommentsAdapter; the no-argument constructor leaves it
	 * null, and the adapter then receives null.
	 */
	public FlaggedCommentsFragment(CustomViewPager viewPager) {
		this.viewPager = viewPager;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A reused view may still belong to the previous container, and a view can have only one
		// parent, so it is detached before being returned.
		if (view == null) {
			view = inflater.inflate(R.layout.flagged_comments, container,
					false);
			initUI();
		} else if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	private void initUI() {					
		if (view != null) {
			mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
			mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
			mRecyclerView.setHasFixedSize(true);

			LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
			mRecyclerView.setLayoutManager(mLayoutManager);

			noInternetTextView = (TextView) view.findViewById(R.id.no_internet_text);

			emptyListTextView = (TextView)view.findViewById(R.id.empty_list);

			Typeface italicTypeface = AppPropertiesUtil.getItalicTTF(getActivity());
			emptyListTextView.setTypeface(italicTypeface);

			// Runs only when the view is first inflated, so the fetch starts once and is not
			// repeated when the view is reused.
			getNextBatchofComments();

		}

	}

	private void getNextBatchofComments() {
		// Every fetch asks for the list from the start, at offset 0.
		int offset = 0;
		if (!isFetchingComments) {
			if (getActivity() != null) {
				if (Util.isOnline(getActivity())) {
					showProgressBar();
					// Set before the thread starts, so a call made while the fetch is running is
					// ignored.
					isFetchingComments = true;
					hideNoInternetView();
					GetFlaggedCommentsHandler getCommentsToViewHandler = new GetFlaggedCommentsHandler(this);
					GetFlaggedCommentsThread getCommentsToViewThread = new GetFlaggedCommentsThread(getActivity(),
							getCommentsToViewHandler, offset);
					getCommentsToViewThread.start();

				} else {
					showNoInternetView();
					hideProgress();
				}
			}

		}
	}

	@Override
	public void getCommentsSuccess(ArrayList<CommentBean> commentBeans,
			int offset) {
		// NOT USED

	}

	@Override
	public void getCommentsError(String error) {
		// NOT USED

	}

	public void getCommentsError() {
		if (getActivity() != null && isAdded()) {
			hideProgressBar();
			isFetchingComments = false;
			hideProgress();
			Toast.makeText(getActivity(), getResources()
					.getString(R.string.unable_process), Toast.LENGTH_SHORT)
			.show();
		}

	}


	private void showNoInternetView() {
		if (noInternetTextView != null && noInternetTextView.getVisibility() != View.VISIBLE) {
			noInternetTextView.setVisibility(View.VISIBLE);
			noInternetTextView.bringToFront();
		}
	}

	private void hideNoInternetView() {
		if (noInternetTextView != null && noInternetTextView.getVisibility() == View.VISIBLE) {
			noInternetTextView.setVisibility(View.INVISIBLE);
		}
	}

	private void showProgress(){
	}

	private void hideProgress(){
	}

	@Override
	public void deleteCommentSuccess(CommentBean cBean, View view,
			int currentSize) {
		// NOT USED
	}

	@Override
	public void deleteCommentError(CommentBean cBean, View view) {
		// NOT USED


	}

	@Override
	public void flagCommentSuccess(CommentBean cBean, View view, int position) {
		// The handler carries no row view; the comment's own index is used, since rows removed
		// meanwhile shift the position given at bind time.
		flagCommentSuccess(view, mCommentBeans != null && mCommentBeans.contains(cBean) ? mCommentBeans.indexOf(cBean) : position);
	}

	@Override
	public void flagCommentError(CommentBean cBean, View view) {
		// The handler carries no row views: redrawing the rows hides the spinner and shows the
		// flag control again.
		flagCommentError(null, view, cBean);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The position must be below the list size, or ArrayList.remove throws; the list must also be
	 * non-empty, or nothing changes.
	 */
	public void flagCommentSuccess(final View view, final int position) {
		if (getActivity() != null && isAdded() && mCommentBeans != null && mCommentBeans.size() > 0) {			
			// A null view gives no progress bar here; the rows are redrawn below, which hides it.
			ProgressBar progressBar = CommentViewsHelper.getCommentProgressBar(view);
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			mCommentBeans.remove(position);	
			if(adapter!=null){
				// The adapter gets the same list that was just shortened, so the removed row
				// disappears from the display.
				adapter.updateAdapter(mCommentBeans);
			}
		}
	}

	/**
	 * The view is the flag control that flagComment hid; it is shown again so the user can retry.
	 */
	public void flagCommentError(final ProgressBar progressBar, final View view, CommentBean cBean) {
		if (getActivity() != null && isAdded() && cBean != null) {			
			Toast.makeText(getActivity(),getResources().getString(R.string.unable_process), Toast.LENGTH_SHORT).show();
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			if (view != null && view.getVisibility() != View.VISIBLE) {
				view.setVisibility(View.VISIBLE);
			}
		}

	}
	
	public void showComments(ArrayList<CommentBean> commentBeans) {
		if (getActivity() != null && isAdded()) {
			hideProgressBar();
			hideProgress();
			if (commentBeans != null && commentBeans.size() > 0) {		
				if(emptyListTextView!=null){
					emptyListTextView.setVisibility(View.GONE);
				}
				// A null or empty result keeps the old list and adapter and only shows the
				// empty-list text.
				mCommentBeans = commentBeans;
				if (mCommentBeans != null && mCommentBeans.size() > 0) {
					adapter = new FlaggedCommentsAdapter(this,viewPager,mCommentBeans);
					mRecyclerView.setAdapter(adapter);
				}

			} else {				
				if(emptyListTextView!=null){
					emptyListTextView.setVisibility(View.VISIBLE);
				}
			}
		}
	}


	/**
	 * Hides the row's flag control and shows its spinner until a flag callback arrives; the
	 * position is stored in the handler so the result can be matched to the row.
	 */
	public void flagComment(final CommentBean cBean,ProgressBar progressBar,View flag, int position){
		if(getActivity()!=null && isAdded()){
		if(cBean!=null && flag!=null){
			if(Util.isOnline(getActivity())){
				if(progressBar!=null && progressBar.getVisibility()!=View.VISIBLE){
					progressBar.setVisibility(View.VISIBLE);
				}
				if(flag.getVisibility()==View.VISIBLE){
					flag.setVisibility(View.INVISIBLE);
				}
				hideNoInternetView();
				FlagOrUnFlagCommentHandler flagCommentHandler = new FlagOrUnFlagCommentHandler(this, position);
				FlagOrUnFlagCommentThread flagCommentThread = new FlagOrUnFlagCommentThread(getActivity(), flagCommentHandler, cBean);
				flagCommentThread.start();
			}
		}
		else{
			showNoInternetView();
		}
		}
	}

	public void showProgressBar() {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	private void hideProgressBar() {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.INVISIBLE);
		}
	}
	
	public void openPollDetailsSuccess(StreamBean cBean) {
		// Navigation only happens when the host is a StreamActivity; otherwise nothing changes and
		// the progress bar stays as it is.
		if (getActivity() != null && isAdded() && getActivity() instanceof StreamActivity) {
			StreamActivity cuesActivity = (StreamActivity) getActivity();
			// The spinner is hidden after the replacement is requested.
			cuesActivity.replaceFragment(new StreamDetailsFragment(cBean), true);
			hideProgressBar();			
		}
	}
	
	public void fetchingCuePollDetailsFailed(){
		// Shows the failure message and hides the spinner only while the fragment is still
		// attached.
		if(getActivity()!=null && isAdded()){
		Toast.makeText(getActivity(), getString(R.string.unable_process), Toast.LENGTH_SHORT).show();
		hideProgressBar();
		}
	}

	@Override
	public void sendCommentSuccess(CommentBean cBean, View view) {
		// NOT USED

	}

	@Override
	public void sendCommentError(CommentBean cBean, View view) {
		// NOT USED

	}

}
