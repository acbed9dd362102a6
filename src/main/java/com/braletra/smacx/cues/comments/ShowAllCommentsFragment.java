/*
 * Lists the comments of one stream item in a RecyclerView and lets the user load older comments,
 * delete a comment or flag it. The stream item and the first comments come through the
 * two-argument constructor. The same list is handed to ShowAllCommentsAdapter, grown or shrunk in
 * place, and the adapter is then told to redraw. Each network action checks Util.isOnline and
 * starts a worker thread with a handler bound to this fragment. Results come back to the public
 * success and error methods, which first return if the fragment is no longer attached. While a
 * request runs, the affected row is dimmed or shows its spinner, located through
 * CommentViewsHelper, and it is restored when the result arrives.
 */
package com.braletra.smacx.cues.comments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevel.bulbul.R;
import com.velbevel.bulbul.SMACxApplication;
import com.braletra.smacx.app.model.CommentBean;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.util.StreamType;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.cues.comments.adapters.ShowAllCommentsAdapter;
import com.braletra.smacx.cues.comments.handlers.DeleteCueCommentHandler;
import com.braletra.smacx.cues.comments.handlers.FlagOrUnFlagCommentHandler;
import com.braletra.smacx.cues.comments.handlers.GetCommentsHandler;
import com.braletra.smacx.cues.comments.tasks.DeleteCueCommentThread;
import com.braletra.smacx.cues.comments.tasks.FlagOrUnFlagCommentThread;
import com.braletra.smacx.cues.comments.tasks.GetCommentsThread;
import com.braletra.smacx.listeners.FetchCommentsListener;

import java.util.ArrayList;
import java.util.Collections;

public class ShowAllCommentsFragment extends Fragment implements FetchCommentsListener{
	
	
	private SwipeRefreshLayout swipeLayout;
	/**
	 * True from the moment a fetch starts until getCommentsSuccess or getCommentsError clears it.
	 * A refresh or load-more click in between is ignored, so only one fetch runs at a time.
	 */
	private boolean isFetchingComments;
	/**
	 * The same list instance the adapter renders, so every insert or removal here must be followed
	 * by an adapter update.
	 */
	private ArrayList<CommentBean> mCommentBeans;
	private RecyclerView mRecyclerView;
	private ShowAllCommentsAdapter adapter;
	private RelativeLayout loadMoreLayout;
	private TextView loadMoreText,noInternetTextView;
	private StreamBean cueBean;
	private StreamType streamType;
	
	/**
	 * Used when the framework recreates the fragment. cueBean and mCommentBeans then stay null, no
	 * adapter is set, and getNextBatchofComments stops at its null check.
	 */
	public ShowAllCommentsFragment(){}

	/**
	 * Stores the list reference itself, not a copy, so the caller's list grows and shrinks as
	 * comments are loaded or deleted.
	 */
	public ShowAllCommentsFragment(StreamBean cueBean,ArrayList<CommentBean> commentBeans){
		this.mCommentBeans = commentBeans;
		this.cueBean = cueBean;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflated without a parent, so the root view gets no layout params from the container.
		View view = inflater.inflate(R.layout.show_all_comments,null);
		
		initUI(view);
		
		// Read once here and passed to every comment fetch; initUI runs first but does not use it.
		streamType = SMACxApplication.getStreamType();
		
		return view;
	}
	
	
	private void initUI(View view) {
		
		
		if(view != null ) {
			mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
			mRecyclerView.setHasFixedSize(true);
			LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
			mRecyclerView.setLayoutManager(mLayoutManager);
			loadMoreLayout = (RelativeLayout) view.findViewById(R.id.load_layout);
			loadMoreText = (TextView) view.findViewById(R.id.load_text);
			noInternetTextView = (TextView) view.findViewById(R.id.no_internet_text);
			
			swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);

			swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
					android.R.color.holo_green_light,
					android.R.color.holo_orange_light,
					android.R.color.holo_red_light);


			// Pull-to-refresh does not reload the list. It fetches the next older batch, exactly
			// as a load-more click does.
			swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

				@Override
				public void onRefresh() {
					getNextBatchofComments();
				}
			})		;
			loadMoreLayout.setOnClickListener(new LoadMoreClickListener());
			// An adapter is attached only when there is at least one comment. With an empty or
			// null list the view has no adapter and fetching is also refused, so nothing can be
			// loaded on this screen.
			if(mCommentBeans != null && mCommentBeans.size() > 0) {
				adapter = new ShowAllCommentsAdapter(this, cueBean, mCommentBeans);
				mRecyclerView.setAdapter(adapter);
			}
			
		}
		
	
	}
	
	/**
	 * Sends a delete request for one comment. The row is dimmed first through disableViews, then a
	 * DeleteCueCommentThread runs with a handler that keeps parentView and position, so the result
	 * can restore or remove the same row. When offline, only the no-internet text is shown and the
	 * row is left as it was.
	 */
	public void deleteComment(CommentBean commentBean,View parentView,View deleteView,int position) {
		  if(commentBean == null || parentView == null )
			  return;
		  
		  if(getActivity() == null || !isAdded())
				return;
		if (Util.isOnline(getActivity())) {
			hideNoInternetView();
			
			ProgressBar progressBar = CommentViewsHelper
					.getCommentProgressBar(parentView);
			
			TextView userName = CommentViewsHelper.getCommentTextView(
					parentView, getResources().getString(R.string.user_name_comment_tag));
			TextView userComment = CommentViewsHelper.getCommentTextView(
					parentView, getResources().getString(R.string.user_comment_tag));
			ImageView profilePicImageView = CommentViewsHelper
					.getCommentProfileImageView(parentView, R.id.profile_pic);
			TextView timTextView = CommentViewsHelper.getTimeStampTextView(
					parentView, getResources().getString(R.string.time_stamp_tag));
          // Each lookup can return null. If any does, disableViews changes nothing, yet the
          // request still starts.
          disableViews(progressBar, userName, userComment, profilePicImageView, timTextView);
			
			DeleteCueCommentHandler deleteCueCommentHandler = new DeleteCueCommentHandler(
					this,parentView,position);

			DeleteCueCommentThread deleteCueCommentThread = new DeleteCueCommentThread(
					getActivity(), deleteCueCommentHandler, commentBean);

			deleteCueCommentThread.start();
		} else {
			showNoInternetView();
		}
	}
	
	
	
	
	private void disableViews(ProgressBar progressBar,TextView userName,TextView userComment,ImageView profilePicImageView,TextView timeStampTextView) {
		// All-or-nothing: one missing view leaves every view untouched, so the row is never half
		// dimmed.
		if(progressBar == null || userName == null || userComment == null || 
			profilePicImageView == null || timeStampTextView == null)
			return;
		
		// disable the comment
		progressBar
				.setVisibility(View.VISIBLE);

		userName.setTextColor(getResources()
				.getColor(R.color.light_gray));
		timeStampTextView.setTextColor(getResources()
				.getColor(R.color.light_gray));
		userComment.setTextColor(getResources()
				.getColor(R.color.light_gray));
		profilePicImageView
				.setAlpha(0.4F);
	}
	
	
	private void enableViews(ProgressBar progressBar,TextView userName,TextView userComment,ImageView profilePicImageView,TextView timeStampTextView) {
		
		// Reverses disableViews: the spinner is hidden, the theme and dark gray text colors come
		// back and the image returns to full opacity. The same all-or-nothing null rule applies.
		if(progressBar == null || userName == null || userComment == null || 
			profilePicImageView == null || timeStampTextView == null)
			return;
		
		// enable the comment
		progressBar.setVisibility(View.INVISIBLE);

		userName.setTextColor(getResources().getColor(R.color.theme_color));
		timeStampTextView.setTextColor(getResources().getColor(R.color.theme_color));
		userComment.setTextColor(getResources().getColor(
				R.color.text_dark_gray));
		profilePicImageView.setAlpha(1.0F);
	}

	
	/**
	 * Restores the row and drops the deleted comment from the shared list. When the list is
	 * already empty it does nothing, and the row stays dimmed.
	 */
	public void deleteCommentSuccess(View view, int position) {

		if(getActivity() == null || !isAdded())
			return;

		if(mCommentBeans != null && mCommentBeans.size() > 0 ) {
			
			ProgressBar progressBar = CommentViewsHelper
					.getCommentProgressBar(view);
			TextView userName = CommentViewsHelper.getCommentTextView(
					view, getResources().getString(R.string.user_name_comment_tag));
			TextView userComment = CommentViewsHelper.getCommentTextView(
					view, getResources().getString(R.string.user_comment_tag));
			ImageView profilePicImageView = CommentViewsHelper
					.getCommentProfileImageView(view, R.id.profile_pic);
			TextView timTextView = CommentViewsHelper.getTimeStampTextView(
					view, getResources().getString(R.string.time_stamp_tag));
			
  
          enableViews(progressBar, userName, userComment, profilePicImageView, timTextView);
          
			// position is the comment's current index in mCommentBeans; an index outside the
			// list removes nothing.
			if(position >= 0 && position < mCommentBeans.size())
				mCommentBeans.remove(position);
			// The adapter learns of the removal only through this call, which passes it the same
			// list object.
			if(adapter != null )
			adapter.updateAdapter(mCommentBeans);
			
		}
		
	}
	
	/**
	 * Shows a failure toast and restores the row to its normal look. deleteViewBottomView is the
	 * delete option in the row's bottom menu, looked up by the listener overload, and it may be
	 * null.
	 */
	public void deleteCommentError(View view, View deleteViewBottomView) {

		if (getActivity() == null || !isAdded())
			return;

		Toast.makeText(getActivity(),
				getResources().getString(R.string.unable_process),
				Toast.LENGTH_SHORT).show();

		// Enable the comment

		ProgressBar progressBar = CommentViewsHelper
				.getCommentProgressBar(view);
		TextView userName = CommentViewsHelper.getCommentTextView(
				view, getResources().getString(R.string.user_name_comment_tag));
		TextView userComment = CommentViewsHelper.getCommentTextView(
				view, getResources().getString(R.string.user_comment_tag));
		ImageView profilePicImageView = CommentViewsHelper
				.getCommentProfileImageView(view, R.id.profile_pic);
		TextView timTextView = CommentViewsHelper.getTimeStampTextView(
				view, getResources().getString(R.string.time_stamp_tag));

        enableViews(progressBar, userName, userComment, profilePicImageView, timTextView);
		
		
		// Enable the delete option from Bottom Menu Layout

		if (deleteViewBottomView != null
				&& deleteViewBottomView.getVisibility() != View.VISIBLE) {
			deleteViewBottomView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fetches the next batch of older comments. Nothing is requested when there is no activity,
	 * stream item or loaded comment; in that case the refresh spinner is cleared, because a pull
	 * gesture may already have shown it. A running fetch also blocks a new one, but it leaves its
	 * spinner showing.
	 */
	private void getNextBatchofComments() {

		if(isFetchingComments)
			return;
		
		if(getActivity() == null || cueBean == null || mCommentBeans == null || mCommentBeans.size() <= 0) {
			hideProgress();
			return;
		}
		
		

		if (Util.isOnline(getActivity())) {
			// The offset is one past the number already loaded, so with 20 comments loaded the
			// request asks for 20 comments starting at 21.
			int mOffset = mCommentBeans.size() + 1;
			isFetchingComments = true;
			hideNoInternetView();
			showProgress();
			
			GetCommentsHandler getCueCommentsHandler = new GetCommentsHandler(
					this);

			// Only TEXT comments are requested, using the streamType read in onCreateView.
			GetCommentsThread getCueCommentsThread = new GetCommentsThread(
					getActivity(), getCueCommentsHandler, cueBean.getCueId(),
					CommentBean.COMMENT_TYPE.TEXT, mOffset, 20,streamType);

			getCueCommentsThread.start();
		} else {
			showNoInternetView();
			hideProgress();
		}

	}
	
	/**
	 * Handles a fetched batch. A non-empty batch keeps load-more active. An empty or null batch
	 * changes its label to the all-comments text and makes it unclickable, though pull-to-refresh
	 * can still ask again.
	 */
	public void getCommentsSuccess(ArrayList<CommentBean> ret) {

		if (getActivity() == null || !isAdded())
			return;

		isFetchingComments = false;

		hideProgress();

		if (ret != null && ret.size() > 0) {
			if (loadMoreLayout != null && loadMoreText != null ) {
				loadMoreText.setText(getResources().getString(R.string.view_more));
				loadMoreLayout.setClickable(true);
			}
				// The batch is reversed and inserted at indexes 0, 1, 2 and so on, so it lands
				// before the existing comments in reversed order: a batch [a, b, c] on top of [x,
				// y] gives [c, b, a, x, y].
				Collections.reverse(ret);
			for (int i = 0; i < ret.size(); i++) {
				CommentBean cueCommentBean = ret.get(i);
				if (cueCommentBean != null) {
					mCommentBeans.add(i, cueCommentBean);
				}
			}
			
			if(adapter != null) {
				// notifyDataSetChanged redraws every row because the adapter reads the same list
				// that was just grown.
				adapter.notifyDataSetChanged();
			}

		} else {
			if (loadMoreLayout != null && loadMoreText != null ) {
				loadMoreText.setText(getResources().getString(R.string.all_Comments));
				loadMoreLayout.setClickable(false);
			}
		}

	}

	/**
	 * Clears the fetch guard so another pull or click can retry. The list is left unchanged.
	 */
	public void getCommentsError() {

		if (getActivity() == null || !isAdded())
			return;

		isFetchingComments = false;

		hideProgress();

		Toast.makeText(getActivity(),
				getResources().getString(R.string.unable_process),
				Toast.LENGTH_SHORT).show();

	
	}

	private void showNoInternetView() {
		if (noInternetTextView != null
				&& noInternetTextView.getVisibility() != View.VISIBLE) {
			noInternetTextView.setVisibility(View.VISIBLE);
			// bringToFront draws the message above its sibling views.
			noInternetTextView.bringToFront();
		}
	}

	private void hideNoInternetView() {
		if (noInternetTextView != null
				&& noInternetTextView.getVisibility() == View.VISIBLE) {
			// INVISIBLE keeps the text's space in the layout, so hiding it does not shift other
			// views.
			noInternetTextView.setVisibility(View.INVISIBLE);
		}
	}

	
	private void showProgress() {
		if(swipeLayout != null ) {
			swipeLayout.setRefreshing(true);
		}
	}
	
	private void hideProgress() {
		if(swipeLayout != null ) {
			swipeLayout.setRefreshing(false);
		}
	}
	
	
	/**
	 * Sends a flag or unflag request for one comment; which of the two is left to
	 * FlagOrUnFlagCommentThread. Unlike delete, the row is not dimmed: only its spinner is shown,
	 * and the flag menu item is hidden until a result comes back.
	 */
	public void flagComment(CommentBean commentBean, View view,
			View flagUnFlagMenuLayout) {

		if (getActivity() == null || !isAdded())
			return;

		// A null menu layout means no request is sent at all, even when online.
		if (commentBean != null && flagUnFlagMenuLayout != null ) {
			
			if (Util.isOnline(getActivity()) ) {
			
				ProgressBar progressBar = CommentViewsHelper
						.getCommentProgressBar(view);
				if(progressBar != null && progressBar.getVisibility() != View.VISIBLE){
					progressBar.setVisibility(View.VISIBLE);
				}
				
				if (flagUnFlagMenuLayout.getVisibility() ==  View.VISIBLE) {
					flagUnFlagMenuLayout.setVisibility(View.INVISIBLE);
				}

				hideNoInternetView();

			

				FlagOrUnFlagCommentHandler flagOrUnFlagCueCommentHandler = new FlagOrUnFlagCommentHandler(
						this, view,flagUnFlagMenuLayout);

				FlagOrUnFlagCommentThread flagOrUnFlagCueCommentThread = new FlagOrUnFlagCommentThread(
						getActivity(), flagOrUnFlagCueCommentHandler,
						commentBean);

				flagOrUnFlagCueCommentThread.start();

			} 
			else {
				showNoInternetView();
			}
		}
	}

	/**
	 * Ends a flag request. The flag menu item is found again by its tag under view, the spinner is
	 * hidden, the item is shown, and its label is set to unflag when commentBean.isFlagged() is
	 * true and to flag otherwise. If the item cannot be found nothing changes, so the spinner
	 * stays visible.
	 */
	public void flagCommentSuccess(CommentBean commentBean,
			View view ) {

		if (getActivity() == null || !isAdded() || view == null)
			return;

		View flagUnFlagMenuLayout = CommentViewsHelper
												.getBottomLayoutChild(getActivity(),
									view, getString(R.string.flag_comment_tag));
				
		
		if (commentBean != null && flagUnFlagMenuLayout != null ) { 
			
			ProgressBar progressBar = CommentViewsHelper
					.getCommentProgressBar(view);
			if(progressBar != null && progressBar.getVisibility() == View.VISIBLE){
				progressBar.setVisibility(View.INVISIBLE);
			}

			if (flagUnFlagMenuLayout.getVisibility() != View.VISIBLE) {
				flagUnFlagMenuLayout.setVisibility(View.VISIBLE);
			}
			TextView flagTextView = CommentViewsHelper.getFlagTextView(flagUnFlagMenuLayout);
			if(flagTextView != null) {
				if(commentBean.isFlagged()) {
					flagTextView.setText(getResources().getText(R.string.unflag));	
				}else {
					flagTextView.setText(getResources().getText(R.string.flag));	
				}
				
			}
			
		}
	}

	/**
	 * Shows a failure toast. enableViews then hides the spinner and resets colors and opacity,
	 * which flagComment never changed, and the flag menu item is shown again.
	 */
	public void flagCommentError(View view, View flagMenuBottomLayout,CommentBean commentBean) {

		if (getActivity() == null || !isAdded() || commentBean == null)
			return;

		Toast.makeText(getActivity(),
				getResources().getString(R.string.unable_process),
				Toast.LENGTH_SHORT).show();

		// Enable the comment

		ProgressBar progressBar = CommentViewsHelper
				.getCommentProgressBar(view);
		TextView userName = CommentViewsHelper.getCommentTextView(
				view, getResources().getString(R.string.user_name_comment_tag));
		TextView userComment = CommentViewsHelper.getCommentTextView(
				view, getResources().getString(R.string.user_comment_tag));
		ImageView profilePicImageView = CommentViewsHelper
				.getCommentProfileImageView(view, R.id.profile_pic);
		TextView timTextView = CommentViewsHelper.getTimeStampTextView(
				view, getResources().getString(R.string.time_stamp_tag));

        enableViews(progressBar, userName, userComment, profilePicImageView, timTextView);

		if (flagMenuBottomLayout != null
				&& flagMenuBottomLayout.getVisibility() != View.VISIBLE) {
			flagMenuBottomLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void sendCommentSuccess(CommentBean commentBean, View parentView) {
		
	}

	@Override
	public void sendCommentError(CommentBean commentBean, View parentView) {
		// Comments are not sent from this screen
	}

	@Override
	public void getCommentsSuccess(ArrayList<CommentBean> comments,
			int totalCommentCount) {
		// totalCommentCount is not used here.
		getCommentsSuccess(comments);
	}

	@Override
	public void getCommentsError(String msg) {
		// The message text is dropped, and the user sees the generic failure toast.
		getCommentsError();
	}

	@Override
	public void deleteCommentSuccess(CommentBean commentBean,
			View commentUIView, int position) {
		// The list may have shifted since the request started, so the index is looked up again.
		int index = (commentBean != null && mCommentBeans != null)
				? mCommentBeans.indexOf(commentBean) : position;
		// If commentBean is not in the list, indexOf gives -1, so no item is removed, but the row
		// is still restored and the adapter updated.
		deleteCommentSuccess(commentUIView, index);
	}

	@Override
	public void deleteCommentError(CommentBean commentBean,
			View commentUIView) {
		if(commentUIView != null){
			// The delete option is found by its tag under the row so it can be shown again. A null
			// result just skips that step.
			View deleteViewBottomView = CommentViewsHelper
					.getBottomLayoutChild(getActivity(), commentUIView, getString(R.string.delete_comment_tag));
			deleteCommentError(commentUIView, deleteViewBottomView);
		}
	}

	@Override
	public void flagCommentSuccess(CommentBean commentBean,
			View itemView, int position) {
		// The position is ignored; the label comes from commentBean.isFlagged(). The view
		// passed in is searched as the row root.
		flagCommentSuccess(commentBean, itemView);
	}

	@Override
	public void flagCommentError(CommentBean commentBean, View flagMenuLayout) {
		if(flagMenuLayout != null){
			// flagMenuLayout is treated as the row root here, and the flag option under it is
			// located by tag.
			View flagMenuBottomLayout = CommentViewsHelper
					.getBottomLayoutChild(getActivity(), flagMenuLayout, getString(R.string.flag_comment_tag));
			flagCommentError(flagMenuLayout, flagMenuBottomLayout, commentBean);
		}
	}

	
	/**
	 * Load-more clicks use the same fetch path as pull-to-refresh, so the isFetchingComments guard
	 * covers both.
	 */
	private class LoadMoreClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			getNextBatchofComments();
		}
	}
	
	
	
}
