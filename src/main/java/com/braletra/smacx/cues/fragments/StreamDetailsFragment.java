/*
 * Shows the detail page of one stream item in a support-library fragment. The page holds a book
 * card whose download, cancel and read button follows a per-book download status stored in the
 * application, a pie chart of poll results drawn in a WebView for poll assets, vote or like
 * controls, a list of suggested items, and a comment thread with send, retry, delete and flag.
 * Network work runs on separate thread classes paired with handler objects built around this
 * fragment, and the public success and error methods update the screen from their results. The
 * inflated view is kept in a field and reused, so UI setup and the receiver registration happen
 * once per instance. Inside a view pager, the comment and suggestion fetches wait for startTimers;
 * otherwise onCreateView starts them, and download progress arrives by local broadcast.
 */
package com.braletra.smacx.cues.fragments;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevel.bulbul.R;
import com.velbevel.bulbul.SMACxApplication;
import com.velbevel.bulbul.YoutubePlayer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.braletra.smacx.app.analytics.FbAnalyticsHelper;
import com.braletra.smacx.app.model.AssetType;
import com.braletra.smacx.app.model.CommentBean;
import com.braletra.smacx.app.model.CommentBean.COMMENT_TYPE;
import com.braletra.smacx.app.model.PollResultsBean;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.model.UserBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Coverage;
import com.braletra.smacx.app.util.DeviceInfoUtil;
import com.braletra.smacx.app.util.StreamType;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.app.util.constants.Constants.ZipDownloadStatus;
import com.braletra.smacx.app.util.customcontrol.CustomViewPager;
import com.braletra.smacx.app.util.customcontrol.CustomWebView;
import com.braletra.smacx.app.util.customcontrol.ExtendedScrollView;
import com.braletra.smacx.app.util.customcontrol.OnBottomReachedListener;
import com.braletra.smacx.app.util.customcontrol.SwipeLayout;
import com.braletra.smacx.assets.tasks.DeleteAssetCommentThread;
import com.braletra.smacx.billing.util.CompatibilityUtil;
import com.braletra.smacx.cues.adapters.ViewPageAdapter;
import com.braletra.smacx.cues.comments.CommentViewsHelper;
import com.braletra.smacx.cues.comments.handlers.DeleteCueCommentHandler;
import com.braletra.smacx.cues.comments.handlers.FlagOrUnFlagCommentHandler;
import com.braletra.smacx.cues.comments.handlers.GetCommentsHandler;
import com.braletra.smacx.cues.comments.handlers.SendCommentsHandler;
import com.braletra.smacx.cues.comments.listeners.DeleteCommentOnClickListener;
import com.braletra.smacx.cues.comments.listeners.FlagCommentOnClickListener;
import com.braletra.smacx.cues.comments.listeners.RetryCommentOnClickListener;
import com.braletra.smacx.cues.comments.listeners.SendCommentOnClickListener;
import com.braletra.smacx.cues.comments.listeners.SwipeCommentListener;
import com.braletra.smacx.cues.comments.listeners.ViewCommentsOnClickListener;
import com.braletra.smacx.cues.comments.tasks.DeleteCueCommentThread;
import com.braletra.smacx.cues.comments.tasks.FlagOrUnFlagCommentThread;
import com.braletra.smacx.cues.comments.tasks.GetCommentsThread;
import com.braletra.smacx.cues.comments.tasks.SendCommentsThread;
import com.braletra.smacx.cues.handlers.DeletePollHandler;
import com.braletra.smacx.cues.handlers.FlagOrUnFlagPollHandler;
import com.braletra.smacx.cues.listeners.BackOnClickListener;
import com.braletra.smacx.cues.listeners.DetailsOnClickListener;
import com.braletra.smacx.cues.listeners.LikeOnClickListener;
import com.braletra.smacx.cues.listeners.ProfileOnClickListener;
import com.braletra.smacx.cues.listeners.SendEditorActionListener;
import com.braletra.smacx.cues.listeners.UpOrDownVoteClickListener;
import com.braletra.smacx.cues.pollcreation.listeners.ShareResultsClickListener;
import com.braletra.smacx.cues.tasks.DeletePollThread;
import com.braletra.smacx.cues.tasks.FlagOrUnFlagPollThread;
import com.braletra.smacx.cues.tasks.helpers.UpOrDownVoteHelper.VOTING_TYPE;
import com.braletra.smacx.home.BookNotFoundException;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.home.handlers.GetCuesHandler;
import com.braletra.smacx.home.tasks.GetCuesThread;
import com.braletra.smacx.http.DownloadZipWithManager;
import com.braletra.smacx.imageloader.CircleTransform;
import com.braletra.smacx.imageloader.Utils;
import com.braletra.smacx.listeners.FetchCommentsListener;
import com.braletra.smacx.listeners.FetchStreamListener;
import com.braletra.smacx.logging.Logger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

public class StreamDetailsFragment extends Fragment implements OnBottomReachedListener, FetchStreamListener, FetchCommentsListener {

	/**
	 * The host activity, taken in onAttach and again in onCreateView; the download, read,
	 * delete-directory and subscription paths cast it to StreamActivity, and the animation, cover
	 * and data-clearing code read resources or services from it.
	 */
	private Activity parent;
	private LinearLayout suggestionsLayout;
	private LinearLayout commentsLayout;
	private ProgressBar mFooterLoading;
	/**
	 * Suggestions from the first accepted fetch result; each suggestion row's tag is its index in
	 * this list, and launchSuggestedPollDetailsScreen hands the list and that index on.
	 */
	private ArrayList<StreamBean> mPollSuggestions;
	private CustomWebView mWebView;
	public static final String TAG = "StreamDetailsFragment";
	private LinearLayout graphsLayout;
	private TextView pollTotalCountText;
	private CardView suggestionCardView;
	/**
	 * mCommentCount is the total shown in the comments header: seeded from streamBean, replaced by
	 * the server total on each fetch, and moved by one on each successful send or delete;
	 * setCommentCount copies it back into streamBean.
	 */
	private int mTotalCount, mCommentCount;
	private ArrayList<PollResultsBean> mPollsList;
	/**
	 * Comments known to the screen in display order: replaced wholesale by each fetched list after
	 * it is reversed, then appended to by sendCommentSuccess and shrunk by deleteCommentSuccess.
	 */
	private ArrayList<CommentBean> mCommentBeans;
	private SwipeRefreshLayout swipeRefreshLayout;
	private ImageView downVote;
	/**
	 * Comments sent while a comments fetch was in flight; the fetch result discards them and a
	 * send error takes its own comment out.
	 */
	private ArrayList<CommentBean> addedComments;
	/**
	 * Rows of comments sent while a fetch was in flight; getCommentsSuccess re-adds them after
	 * clearing the layout, and both fetch callbacks drop the list afterwards.
	 */
	private ArrayList<View> addedCommentViews;
	/**
	 * True from a suggestions request until its first result or an error; onBottomReached only
	 * shows the footer spinner while it is set.
	 */
	private boolean mIsFetchingSuggestionsInProgress;	
	private ImageView flagPoll,likes;
	private TextView likesCount;
	private CardView graphCard;
	private ImageView upVote, mSharePollIcon;
	/**
	 * Taken from streamBean when the cue id is non-empty; a non-empty value lets showGraphsLayout
	 * reveal the graph card, and onCreateView clears it before simulating the pending tap.
	 */
	private String mPolledId;
	private ImageView deletePoll;
	private ImageView polledImageView;
	private Typeface boldTypeface, normalTypeface;
	private LinearLayout assetsLayout;
	private TextView commentCountTextView;
	private RelativeLayout pollOwnerLayout;
	private ProgressBar footerProgress;
	/**
	 * Chart size in dp for the pie chart div: the width is the screen width run through pxToDp and
	 * the height is half of it, so 360 dp wide gives 180 high.
	 */
	private int mHeight, mWidth;
	private StreamBean streamBean;
	private TextView upVoteCount, downVoteCount;
	private Point mScreenSize;
	private ProgressDialog deleteDialog;
	private TextView noInternetTextView;
	private EditText commentEditText;
	private ProgressBar commentsProgressBar;
	/**
	 * Set by the first accepted suggestions result, so later results and later timer runs add
	 * nothing more.
	 */
	private boolean areSuggestionsAdded;
	private AssetType assetType;
	private TextView viewAllText, privateText,privatePollText;
	private StreamType streamType;
	private View polledView;
	/**
	 * Delayed fetches used inside a view pager; each is created on first use, started by
	 * startTimers and cancelled in onResume and onDestroy.
	 */
	private CountDownTimer suggestionsTimer, commentsTimer;
	/**
	 * True while a comments fetch is in flight; sendComment reads it to decide whether a new
	 * comment and its row must be parked.
	 */
	private boolean isFetchingComments;
	private String alertMessage;
	/**
	 * Flags from the constructors: shouldSendPoll triggers a tap on the polled view at creation,
	 * isBlocked and isRejected stop the comment and suggestion fetches, and isUpdated makes
	 * onPause hand streamBean back to the activity.
	 */
	private boolean shouldSendPoll = false, isBlocked = false, isRejected = false, local = false,isUpdated = false;
	private TextView tvPollTitle;
	private LinearLayout llPollTitle;
	private Dialog dialog;
	private String[] arrYoutubeUrl;
	private ArrayList<StreamBean> arrList;
	private CustomViewPager viewPager;
	private ViewPageAdapter adapter;
	/**
	 * Page index of this fragment in the pager; passed to the activity's download and read calls
	 * and used to pick a page after this item is deleted.
	 */
	private int position;
	private boolean isPremium=false;
	private boolean alreadyPurchased = false;
	private FbAnalyticsHelper fbAnalytics;
	private String subType;
	private ImageView imgReadOrDownload;
	private int langPos;
	private boolean isUserSubscribed;
	/**
	 * Animated view shown beside the full-screen progress bar while the book downloads; both are
	 * found in prepareBookDetailsView, so they are null until it runs and every user checks for
	 * that.
	 */
	private View birdAnimation;
	private SMACxApplication application;
	private ProgressBar fullScreenProgressBar;

	
	
	/**
	 * A public no-argument constructor lets the framework re-create the fragment; streamBean and
	 * the other fields the other constructors set are then left at their defaults.
	 */
	public StreamDetailsFragment() {

	}
	
	/**
	 * @param streamBean - Poll bean
	 */
	public StreamDetailsFragment(StreamBean streamBean) {
		this.streamBean = streamBean;
	}
	
	/**
	 * Use this constructor for showing details of a poll inside a swipeable view pager.
	 * @param streamBean - Poll bean
	 */
	public StreamDetailsFragment(StreamBean streamBean, CustomViewPager viewPager, int position) {
		this.streamBean = streamBean;		
		this.viewPager = viewPager;
		this.position = position;
	}
	
	/**
	 * Use this constructor for showing details of a poll inside a swipeable view pager.
	 * @param streamBean - Poll bean
	 */
	public StreamDetailsFragment(StreamBean streamBean, CustomViewPager viewPager, int position, ViewPageAdapter adapter) {
		this.streamBean = streamBean;		
		this.viewPager = viewPager;
		this.position = position;
		this.adapter = adapter;
	}
	
	/**
	 * Used when the polled view should be tapped as soon as the view is built; onCreateView acts
	 * on shouldSendPoll.
	 */
	public StreamDetailsFragment(StreamBean streamBean, boolean shouldSendPoll) {
		this.streamBean = streamBean;
		this.shouldSendPoll = shouldSendPoll;
	}	
	
	public StreamDetailsFragment(StreamBean streamBean, boolean local, String nearby) {
		this.streamBean = streamBean;		
		this.local = local;
	}
	
	/**
	 * Use this constructor with boolean values (isRejected, isBlocked) if you are showing details of an
	 * unapproved poll.
	 * @param streamBean
	 * @param isRejected
	 * @param isBlocked
	 * @param reason
	 */
	public StreamDetailsFragment(StreamBean streamBean, boolean isRejected, boolean isBlocked, String reason) {
		this.streamBean = streamBean;
		this.isBlocked = isBlocked;
		this.isRejected = isRejected;
		this.alertMessage = reason;
	}
	
	public StreamDetailsFragment(boolean openKeyboard, StreamBean streamBean) {
		this.streamBean = streamBean;
		this.openKeyBoard = openKeyboard;
	}
	
	/**
	 * The activity is kept in parent as soon as the fragment attaches, so anything that runs
	 * before onCreateView can already reach it.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(getActivity() != null)
			this.parent = getActivity();
	}
	
	private View view;
	private boolean openKeyBoard;
	
	/**
	 * The first call on an instance inflates the layout, builds the UI and, outside a pager,
	 * starts the comments and suggestions fetches; later calls return the kept view, so that work
	 * runs once per instance.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		if(getActivity() != null)
			this.parent = getActivity();
		fbAnalytics = new FbAnalyticsHelper(parent);
		application = (SMACxApplication) getActivity().getApplication();
		// streamBean is null when the framework re-creates the fragment, so it is checked before
		// logging.
		if (streamBean != null)
			Log.e("BookName---",streamBean.getBookName()+"====BookId----"+streamBean.getCueId());

		if (view == null) {
			if (getActivity() instanceof  StreamActivity) {
				setHasOptionsMenu(false);
			}
			// Inflated without a parent so the same view can be returned on later calls and
			// attached to whichever container asks for it.
			view = inflater.inflate(R.layout.poll_details_layout, null);
			// Registered once per instance, so the kept view still follows a download while
			// another screen is on top; onDestroy removes it.
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver((mUpdateBookDownloadProgress),
					new IntentFilter("com.velbevel.bulbul.ACTION_GET_DOWNLOADPERCENTAGE"));
			// Poll results and the polled id are only read for a bean with a non-empty cue id;
			// without them the graph gets no data rows and showGraphsLayout falls back to the
			// private-poll check.
			if(streamBean != null && !TextUtils.isEmpty(streamBean.getCueId())) {
				mPollsList = streamBean.getmPollresultsList();
				mPolledId = streamBean.getPolledID();
			}

			if(streamBean != null && streamBean.getAssetType() != null) {
				assetType = streamBean.getAssetType();
			}
			// The stream type comes from the application, not from the bean; initUI uses it to
			// choose likes or votes, and the send and delete paths pass it on or branch on it.
			streamType = SMACxApplication.getStreamType();
			// These sizes must exist before initUI, because addGraph writes them into the chart
			// HTML. Example: a 1080 px screen with xdpi 480 gives 1080 / 3 = 360 dp wide and 180
			// dp high.
			mScreenSize = DeviceInfoUtil.getScreenSize(getActivity(), false);
			mWidth = pxToDp(mScreenSize.x);
			mHeight = mWidth/2;
			// A failure anywhere in initUI is printed and swallowed, so the view is still returned
			// with whatever was bound before the failure.
			try {
				initUI();
			} catch (Exception e) {
				e.printStackTrace();
			}
			changeStatusBarColor(getResources().getColor(R.color.status_bar_color));

			// Acts only with the flag set, a polled id present and a polled view registered
			// through setPolledView; mPolledId is cleared first, then a tap on that view is
			// simulated.
			if(shouldSendPoll && !TextUtils.isEmpty(mPolledId) && polledView != null) {
				mPolledId = null;
				polledView.performClick();
			}
			// Outside a pager both fetches start now; inside one they wait until startTimers is
			// called for the page being shown.
			if(viewPager == null) {
				getSuggestionsFromServer();
				getCommentsFromServer();
			}
		} else {			
			// A view can have only one parent, so the kept view is detached from its previous
			// container before it is returned again.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
		}
		return view;
	}

	private void showToast(String message){
		Utils.showToast(getActivity(), message);
	}

    /**
     * Binds the views of the kept layout, sets typefaces and listeners, then fills likes, votes,
     * flag or delete, owner, counts and the comment header from streamBean, and adds the book card
     * and, for polls, the graph. Nothing but the graph step runs when the view or the activity is
     * missing.
     */
    private void initUI() {
		Log.d(TAG,"initUI");
    	 if(view != null && getActivity() != null) {    		 
    		 ExtendedScrollView scrollView = (ExtendedScrollView) view.findViewById(R.id.scroll_view);
    		 scrollView.setBottomReachedListener(this);
    		 
             graphsLayout = (LinearLayout) view.findViewById(R.id.graphs_layout);  
             mSharePollIcon = (ImageView) view.findViewById(R.id.poll_share);
             suggestionCardView = (CardView) view.findViewById(R.id.suggestions_card);
             suggestionsLayout = (LinearLayout) view.findViewById(R.id.suggestions_layout);  
             assetsLayout = (LinearLayout) view.findViewById(R.id.polls_layout);
             commentsLayout = (LinearLayout) view.findViewById(R.id.comments_layout);
             commentCountTextView = (TextView) view.findViewById(R.id.comments_count_text);
    		 pollOwnerLayout = (RelativeLayout) view.findViewById(R.id.poll_owner_layout);   		 
             footerProgress = (ProgressBar) view.findViewById(R.id.votes_progress);
             tvPollTitle = (TextView) view.findViewById(R.id.tv_poll_title);
             llPollTitle = (LinearLayout) view.findViewById(R.id.ll_poll_title);
             final LinearLayout votesLayout = (LinearLayout) view.findViewById(R.id.votes_layout);
             final LinearLayout likesLayout = (LinearLayout) view.findViewById(R.id.likes_layout);
             final Button sendButton = (Button) view.findViewById(R.id.comments_send);
             // This local CardView named view shadows the field, which is why every lookup from
             // here on goes through this.view.
             CardView view = (CardView) this.view.findViewById(R.id.description_card);
             TextView descriptionText = (TextView) this.view.findViewById(R.id.description_text);
             TextView descriptionTitle = (TextView) this.view.findViewById(R.id.description_title);
             TextView ownerNameText = (TextView) this.view.findViewById(R.id.owner_name);
             pollTotalCountText = (TextView) this.view.findViewById(R.id.total_count);
             LinearLayout backButton = (LinearLayout) this.view.findViewById(R.id.poll_details_back);
             commentEditText = (EditText) this.view.findViewById(R.id.comment_edit_text);
             noInternetTextView = (TextView) this.view.findViewById(R.id.no_internet_text);
    		 commentsProgressBar = (ProgressBar) this.view.findViewById(R.id.comments_progress);
    		 swipeRefreshLayout = (SwipeRefreshLayout) this.view.findViewById(R.id.swipe_container);
    		 mFooterLoading = (ProgressBar) this.view.findViewById(R.id.loadingBar);
    		 upVoteCount = (TextView) this.view.findViewById(R.id.upvote_count);
    		 downVoteCount = (TextView) this.view.findViewById(R.id.downvote_count);    		 
    		 flagPoll = (ImageView) this.view.findViewById(R.id.flag_poll);
    		 deletePoll = (ImageView) this.view.findViewById(R.id.delete_poll);
    		 upVote = (ImageView) this.view.findViewById(R.id.upVote);
    		 downVote = (ImageView) this.view.findViewById(R.id.downVote);    		      		  
    		 viewAllText = (TextView) this.view.findViewById(R.id.view_all);
    		 TextView mightLikeText = (TextView) this.view.findViewById(R.id.might_like_text);
    		 privateText = (TextView) this.view.findViewById(R.id.private_text);
			 privatePollText=(TextView)  this.view.findViewById(R.id.private_poll_share_text);

			boldTypeface = AppPropertiesUtil.getBoldTTF(getActivity());
			normalTypeface = AppPropertiesUtil.getNormalTTF(getActivity());
			graphCard = (CardView) this.view.findViewById(R.id.graphs_card);
			likesCount = (TextView) this.view.findViewById(R.id.like_count);
			likes = (ImageView) this.view.findViewById(R.id.like);

			// The keyboard is shown and the window resizes around it, so the page content shrinks
			// to fit above the keyboard.
			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
					|   WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

			// The like icon starts from the bean's loved state; the like listener attached below
			// carries the same state.
			if(streamBean.isLoved()){
				likes.setImageResource(R.drawable.likes_selected);
			}else{
				likes.setImageResource(R.drawable.likes);
			}

			// A typeface may be null, in which case these views keep the fonts from the layout.
			if(boldTypeface != null) {
				descriptionTitle.setTypeface(boldTypeface);
				commentCountTextView.setTypeface(boldTypeface);
				mightLikeText.setTypeface(boldTypeface);
				sendButton.setTypeface(boldTypeface);
				privateText.setTypeface(boldTypeface);

			}
			Typeface italicTypeface = AppPropertiesUtil.getItalicTTF(getActivity());
			if(italicTypeface != null) {
				privatePollText.setTypeface(italicTypeface);
			}
             if(normalTypeface != null) {
                 descriptionText.setTypeface(normalTypeface);
                 downVoteCount.setTypeface(normalTypeface);
                 viewAllText.setTypeface(normalTypeface);
                 upVoteCount.setTypeface(normalTypeface);
                 pollTotalCountText.setTypeface(normalTypeface);
                 noInternetTextView.setTypeface(normalTypeface);
                 commentEditText.setTypeface(normalTypeface);
				 likesCount.setTypeface(normalTypeface);
             }
                     	    	 
    		 // The click listeners are separate classes that receive this fragment; the send
    		 // listener and the editor action listener also receive the comment box.
    		 viewAllText.setOnClickListener(new ViewCommentsOnClickListener(StreamDetailsFragment.this));    		 
    		 DetailsOnClickListener listener = new DetailsOnClickListener(this);
    		 // Tapping the comment box turns its cursor on.
    		 commentEditText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					commentEditText.setCursorVisible(true);					
				}
			});
    		 flagPoll.setOnClickListener(listener);
    		 deletePoll.setOnClickListener(listener);
    		 mSharePollIcon.setOnClickListener(new ShareResultsClickListener(this));
    		 commentEditText.setOnEditorActionListener(new SendEditorActionListener(this, commentEditText));
    		 sendButton.setOnClickListener(new SendCommentOnClickListener(this, commentEditText));
    		 backButton.setOnClickListener(new BackOnClickListener(this));     		
    	        
    	        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
    	                android.R.color.holo_green_light,
    	                android.R.color.holo_orange_light,
    	                android.R.color.holo_red_light);
    	 
    	        // Pull to refresh re-fetches comments only. When online the spinner keeps turning
    	        // until a comments callback calls hideProgress; when offline it is stopped at once
    	        // after the no-internet message appears.
    	        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {            
    	            @Override
    	            public void onRefresh() {
    	                if(getActivity() != null) {
        	            	if(Util.isOnline(getActivity())) {
        	            		hideNoInternetView();
        	            		getCommentsFromServer();
        	            	} else {
        	            		showNoInternetView();
        	            		hideProgress();
        	            	}
    	                }
    	            }
    	        });
    	        
    	        // The book card is added first, before the stream type decides between likes and
    	        // votes.
    	        addAssets();
				if(isPrivatePollVoted()) {
					showGraphsLayout();
				}
				// ASSET shows the like control with its count and hides flagging; CUE shows up and
				// down votes with their counts; any other type leaves both layouts as inflated.
				if (streamType != null) {
					if (streamType == StreamType.ASSET) {
						flagPoll.setVisibility(View.GONE);
						likesLayout.setVisibility(View.VISIBLE);
						votesLayout.setVisibility(View.GONE);
						likesCount.setText(""+AppPropertiesUtil.getCountText(streamBean.getLovesCount()));
					}else if (streamType == StreamType.CUE) {
						likesLayout.setVisibility(View.GONE);
						votesLayout.setVisibility(View.VISIBLE);
						upVoteCount.setText(""+AppPropertiesUtil.getCountText(streamBean.getUpVotes()));
						downVoteCount.setText(""+AppPropertiesUtil.getCountText(streamBean.getDownVotes()));
					}
				}

				if (streamBean != null) {

    	        	// The item's owner gets the delete icon and no flag; everyone else gets the
    	        	// flag icon, selected when the bean is already flagged.
    	        	if(isUserOwnerOfThisPoll()) {
    	        		deletePoll.setVisibility(View.VISIBLE);
    	        		flagPoll.setVisibility(View.GONE);
    	        	} else {
    	        		flagPoll.setVisibility(View.VISIBLE);
    	        		deletePoll.setVisibility(View.GONE);
    	            	if(streamBean.isFlagged()) {
    	            		flagPoll.setSelected(true);
    	            	} else {
    	            		flagPoll.setSelected(false);
    	            	}
    	        	}
    	        	// Vote and like listeners are attached only when there is a cue id to send;
    	        	// each vote listener also gets the opposite vote button and the footer
    	        	// spinner.
    	        	if(!TextUtils.isEmpty(streamBean.getCueId())) {
    	        		upVote.setOnClickListener(new UpOrDownVoteClickListener(this, VOTING_TYPE.UPVOTE, streamBean.getCueId(), downVote, footerProgress));
    	        		downVote.setOnClickListener(new UpOrDownVoteClickListener(this, VOTING_TYPE.DOWNVOTE, streamBean.getCueId(), upVote, footerProgress));
						likes.setOnClickListener(new LikeOnClickListener(this,streamBean.getCueId(),streamBean.isLoved()));
    	        	}
					// A bean marked both up voted and down voted shows only the up vote as
					// selected.
					if (streamBean.isUpVoted()) {
						upVote.setSelected(true);
					} else if (streamBean.isDownVoted()){
						downVote.setSelected(true);
					}
    	            if(pollOwnerLayout != null && pollTotalCountText != null && streamBean != null) {
    	            	mTotalCount = streamBean.getmTotalVotes();
    	                pollTotalCountText.setText(""+AppPropertiesUtil.getCountText(mTotalCount));
    	            }
    	            mCommentCount = streamBean.getmCommentsCount();
					if(!TextUtils.isEmpty(streamBean.getCueMessage())) {
    	            	tvPollTitle.setText(streamBean.getCueMessage());
    	            	llPollTitle.setVisibility(View.GONE);
    	            }
    	            // An empty owner name or the literal text "null" hides the owner row;
    	            // otherwise the name is shown and, when a user id exists, tapping it opens
    	            // that profile.
    	            if(streamBean.getCueOwner() != null) {
    	            	String name = streamBean.getCueOwner().getName();
    	            	if(TextUtils.isEmpty(name) || name.equals("null")) {
    	            		if(pollOwnerLayout != null) {
        	            		pollOwnerLayout.setVisibility(View.GONE);
        	            	}
    	            	} else {
							ownerNameText.setText(name);

    	            		if(pollOwnerLayout != null) {
        	                	pollOwnerLayout.setVisibility(View.VISIBLE);
        	                }
    	            		if(!TextUtils.isEmpty(streamBean.getCueOwner().getUserId()) && getActivity() != null) {
    	                		ownerNameText.setOnClickListener(new ProfileOnClickListener(getActivity(), streamBean.getCueOwner().getUserId(), false));
			                }
    	            	}
    	            }
    	        }

    			// Writes the seeded count and decides the "view all" link before any fetch
    			// returns.
    			setCommentCount();
			}

			// The graph card is shown and filled only for poll assets; every other asset type
			// hides it.
			if(assetType != null && assetType == AssetType.POLL) {
				graphCard.setVisibility(View.VISIBLE);
				addGraph(graphsLayout);
			} else {
				graphCard.setVisibility(View.GONE);
			}

	}

	/**
	 * Adds the book card under llParent and fills cover, title and description, then sets the
	 * action button from the book's stored download status and wires download, cancel, read and
	 * share. A paid book stored as ready or downloaded, bought by nobody and not covered by a
	 * subscription, has its files deleted and its status reset here.
	 */
	private void prepareBookDetailsView(LinearLayout llParent) {
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		View viewBookDetails = layoutInflater.inflate(R.layout.book_options_layout_v3, null);		
		llParent.addView(viewBookDetails);

		/**
		 *   Filling up details of Book and animating according to the downloading status of the book.
		 */
		TextView bookDescription;
		ImageView bookThumbnail;
		TextView bookTitle;
		Typeface tf;
		ImageView imgShare;

		// Found from the fragment's root view; this works because viewBookDetails has just been
		// added under llParent, which lives inside that root.
		bookThumbnail=(ImageView)view.findViewById(R.id.book_thumbnail);
		// The cover is a quarter of the device width and 1.2 times as tall, so a 1080 px device
		// gives 270 by 324.
		int width = Math.round(Constants.getDeviceWidth()/4);
		bookThumbnail.setLayoutParams(new LinearLayout.LayoutParams(width, (int)(width*1.2)));
		// With an activity the cover is loaded from the thumbnail URL with all disk caching;
		// otherwise a built-in cover chosen by cue id is used.
		if (getActivity() != null) {
			Glide.with(getActivity()).load(streamBean.getImageBean().getThumbnailUrl())
					.diskCacheStrategy(DiskCacheStrategy.ALL).into(bookThumbnail);
		}else{
			loadDefaultFreeBookCoverImage(bookThumbnail, streamBean.getCueId(), width);
		}

		bookTitle=(TextView)view.findViewById(R.id.book_title);
		tf=Typeface.createFromAsset(getActivity().getAssets(),getActivity().getResources().getString(R.string.kbplanetearth_font));
		bookTitle.setTypeface(tf);
		bookTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		bookTitle.setTextColor(Color.WHITE);
		bookTitle.setText(streamBean.getBookName());

		bookDescription=(TextView)view.findViewById(R.id.book_description);
		bookDescription.setText(Html.fromHtml("<font color='#004565'>"+getActivity().getResources().getString(R.string.default_book_description)+"</font>"));

		// Phones get a title sized from 10 sp and, at density 240 only, a 12 sp description;
		// tablets get a title sized from 30 sp and a description sized from 8 sp.
		if(!CompatibilityUtil.isTablet(getActivity())){
			bookTitle.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getActivity().getResources().getDisplayMetrics()));
			if(getResources().getDisplayMetrics().densityDpi == 240){
				bookDescription.setTextSize(12);
			}
		}else{
			bookTitle.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, getActivity().getResources().getDisplayMetrics()));
			bookDescription.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getActivity().getResources().getDisplayMetrics()));
		}
		// Kept in fields so switchButtons, cancelDownload and the activity's download call can
		// show, hide or drive them later.
		fullScreenProgressBar = (ProgressBar)view.findViewById(R.id.progressbar);
		birdAnimation = viewBookDetails.findViewById(R.id.bird_anim);
		final ViewTreeObserver vto = birdAnimation.getViewTreeObserver();
		// The pre-draw listener removes itself on the first pass and returns true so that frame is
		// still drawn.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (birdAnimation!=null) {
					ViewTreeObserver obs = birdAnimation.getViewTreeObserver();
					obs.removeOnPreDrawListener(this);
				}
				return true;
			}
		});

		imgReadOrDownload = (ImageView)view.findViewById(R.id.download);
		// The status is stored in the application under the cue id, so it is shared with the
		// download code and outlives this fragment.
		Constants.ZipDownloadStatus zipDownloadStatus =application.getSharedInteger(streamBean.getCueId());
		Log.d("TAG","book status:"+zipDownloadStatus);
		// The button's tag holds the drawable id of the action it stands for, and this listener
		// switches on that tag; switchButtons and cancelDownload set image and tag together, while
		// the buy image from setBuyButton carries the download tag.
		final View.OnClickListener downloadButtonListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(Utils.parseInt(((ImageView) v).getTag().toString())){
					case R.drawable.cancel_button:
						Bundle bundleC = new Bundle();
						bundleC.putString("BookName",streamBean.getBookName());
						fbAnalytics.sendEventFB("BookDetailPage_Download_Stopped", bundleC);

						cancelDownload(position,v);
						break;
					// Download needs connectivity. A user who is neither subscribed nor has bought
					// the book logs Download_Started, anyone else logs Buy_Tapped; then the
					// activity runs the download with this page's position, the tapped button, the
					// bean and both progress views.
					case R.drawable.download_button:
						if(Constants.checkConnectivity(getActivity())) {

							Bundle bundle=new Bundle();
							if(!isUserSubscribed && !alreadyPurchased) {
								bundle.putString("BookName", streamBean.getBookName());
								fbAnalytics.sendEventFB("BookDetailPage_Download_Started", bundle);
							}else{
								bundle.putString("BookName", streamBean.getBookName());
								fbAnalytics.sendEventFB("BookDetailPage_Buy_Tapped", bundle);
							}

							((StreamActivity)parent).downloadBook(position,v,streamBean,alreadyPurchased,isUserSubscribed,fullScreenProgressBar,birdAnimation);
						}else
							showToast(getActivity().getResources().getString(R.string.internet_connection_fail));
						break;

					// A missing book on read is only logged; the button keeps its read state.
					case R.drawable.read_button:
						Bundle bundle1=new Bundle();
						bundle1.putString("BookName", streamBean.getBookName());
						fbAnalytics.sendEventFB("BookDetailPage_Read_Tapped", bundle1);

						try {
							((StreamActivity) parent).readBook(streamBean.getCueId(), position, streamBean.getBookName());
						} catch (BookNotFoundException e1) {
							Logger.logStackTrace(e1);
						}
						break;
				}
			}
		};

		// The initial button comes from the stored status; a status that matches no case leaves
		// the button as inflated.
		switch(zipDownloadStatus){
			case YET_TO_BE:
				switchButtons(imgReadOrDownload, ZipDownloadStatus.YET_TO_BE);
				break;
			case DOWNLOADING:
				switchButtons(imgReadOrDownload, ZipDownloadStatus.DOWNLOADING);
				break;
			// Example: a paid book stored as READY_2_USE, for a user who is not subscribed and
			// whose purchase flag is not "true", loses its directory, is stored as YET_TO_BE and
			// shows the download or buy button. In every other case the read button is shown.
			case READY_2_USE:

				if (streamBean.getBookType().equalsIgnoreCase("Paid") &&
						(!AppPropertiesUtil.getIsUserSubscribed(parent)
								&& !streamBean.getBookPurchased().equalsIgnoreCase("true"))) {
					Log.d(TAG, "book expaired");
					((StreamActivity) parent).deleteBookDirectory(streamBean.getCueId(), true);
					application.setSharedInteger(streamBean.getCueId(), ZipDownloadStatus.YET_TO_BE.getStatus());
					 switchButtons(imgReadOrDownload, ZipDownloadStatus.YET_TO_BE);
				}else
					switchButtons(imgReadOrDownload, ZipDownloadStatus.READY_2_USE);
				break;
			// The same paid-book check applies to DOWNLOADED.
			case DOWNLOADED:
				if (streamBean.getBookType().equalsIgnoreCase("Paid") && (
						!AppPropertiesUtil.getIsUserSubscribed(parent) &&
								!streamBean.getBookPurchased().equalsIgnoreCase("true"))) {
					((StreamActivity) parent).deleteBookDirectory(streamBean.getCueId(), true);
					application.setSharedInteger(streamBean.getCueId(), ZipDownloadStatus.YET_TO_BE.getStatus());
					switchButtons(imgReadOrDownload, ZipDownloadStatus.YET_TO_BE);
				}else
				switchButtons(imgReadOrDownload, ZipDownloadStatus.DOWNLOADED);
				break;
		}
		// Attached after the initial state is set, so the first tap already sees the matching tag.
		imgReadOrDownload.setOnClickListener(downloadButtonListener);

		imgShare=(ImageView)viewBookDetails.findViewById(R.id.share);
		// Sharing needs connectivity and sends a plain-text invite, with the app name as subject
		// and the invite text and link as body, through an ACTION_SEND intent started for result.
		imgShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Constants.checkConnectivity(getActivity())) {
					fbAnalytics.sendEventFB("BookDetailPage_Share_Tapped");
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(com.openaphid.flip.R.string.app_name));
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, String.format(getString(R.string.Friend_Invite_Text_No_Promocode)) + " " + getString(R.string.Friend_Invite_Link));
					emailIntent.setType("text/plain");
					startActivityForResult(emailIntent, 1234);
				} else {
					showToast(getActivity().getResources().getString(R.string.internet_connection_fail));
				}
			}
		});

	}

    /**
     * For a paid book with a non-empty purchase flag, a purchase or a subscription gives the
     * download button, otherwise the buy image. The buy branch leaves the tag alone; switchButtons
     * sets the download tag right after, so tapping buy takes the click listener's download
     * branch, which hands the book to StreamActivity.downloadBook.
     */
    private void setBuyButton(){
        if("Paid".equalsIgnoreCase(streamBean.getBookType()) && !TextUtils.isEmpty(streamBean.getBookPurchased())){
            if(streamBean.getBookPurchased().equalsIgnoreCase("true") || AppPropertiesUtil.getIsUserSubscribed(parent)){
                imgReadOrDownload.setImageResource(R.drawable.download_button);
                imgReadOrDownload.setTag(R.drawable.download_button);
            }else {
                imgReadOrDownload.setImageResource(R.drawable.buy_button);
            }
        }else{
            imgReadOrDownload.setImageResource(R.drawable.download_button);
            imgReadOrDownload.setTag(R.drawable.download_button);
        }
    }

    /**
     * Maps a download status to the button image, its tag and the visibility of the full-screen
     * progress bar and the bird animation. YET_TO_BE shows download or buy, DOWNLOADING shows
     * cancel with progress and animation, READY_2_USE and DOWNLOADED show read; any other status
     * changes nothing.
     */
    private void switchButtons(ImageView imgReadOrDownload,ZipDownloadStatus zipDownloadStatus){
        if(zipDownloadStatus == ZipDownloadStatus.YET_TO_BE){
            setBuyButton();
			imgReadOrDownload.setTag(R.drawable.download_button);
			if (fullScreenProgressBar!=null)
				fullScreenProgressBar.setVisibility(View.GONE);
			if (birdAnimation!=null)
				birdAnimation.setVisibility(View.GONE);
        }else if(zipDownloadStatus == ZipDownloadStatus.DOWNLOADING){
            imgReadOrDownload.setImageResource(R.drawable.cancel_button);
			imgReadOrDownload.setTag(R.drawable.cancel_button);
			if (fullScreenProgressBar!=null)
				fullScreenProgressBar.setVisibility(View.VISIBLE);
			// The animation is built and started before its view becomes visible.
			birdDownloadAnimation();
			if (birdAnimation!=null)
				birdAnimation.setVisibility(View.VISIBLE);
        }else if(zipDownloadStatus == ZipDownloadStatus.READY_2_USE || zipDownloadStatus == ZipDownloadStatus.DOWNLOADED){
            imgReadOrDownload.setImageResource(R.drawable.read_button);
			imgReadOrDownload.setTag(R.drawable.read_button);
			if (fullScreenProgressBar!=null)
				fullScreenProgressBar.setVisibility(View.GONE);
			if (birdAnimation!=null)
				birdAnimation.setVisibility(View.GONE);
        }
    }

    /**
     * Stops the download, then puts the download image and tag back on the tapped button and hides
     * the progress views straight away, without waiting for any broadcast.
     */
    private void cancelDownload(int position, View v){
		stopDownload(position);
		((ImageView)v).setImageResource(R.drawable.download_button);
		((ImageView)v).setTag(R.drawable.download_button);
		if (fullScreenProgressBar!=null) {
			fullScreenProgressBar.setVisibility(View.GONE);
		}
		if (birdAnimation!=null) {
			birdAnimation.setVisibility(View.GONE);
		}

    }

    /**
     * Takes the cue id out of the download manager's list, ignoring any exception, stores
     * YET_TO_BE for the book, then asks the manager to delete the download for the bean's image
     * URL and cue id when the application and manager are available.
     */
    public void stopDownload(int position) {
		try{
			if(application.getDownloadZipManagerInstance().isBookIdExists(streamBean.getCueId())){
				application.getDownloadZipManagerInstance().removeBookIdFromDownloadIds(streamBean.getCueId());
			}
		}catch(Exception e){

		}
		application.setSharedInteger(streamBean.getCueId(), ZipDownloadStatus.YET_TO_BE.getStatus());


        if (getActivity() != null && getActivity().getApplication() instanceof SMACxApplication) {
            SMACxApplication velbeVel = (SMACxApplication) getActivity().getApplication();
            if (velbeVel != null) {
                DownloadZipWithManager downloadManager = velbeVel.getDownloadZipManagerInstance();
                if (downloadManager != null) {
                    downloadManager.deleteDownload(streamBean.getImageBean().getUrl(),streamBean.getCueId());
                }
            }
        }
    }

	/**
	 * The book card is the only content added to the assets layout.
	 */
	private void addAssets() {
		Log.d(TAG,"addAssets");
		prepareBookDetailsView(assetsLayout);
	}
	
	/**
	 * Shows the graph card when there is a polled id or a private poll with votes, and only when
	 * it is not already visible.
	 */
	private void showGraphsLayout() {
		if((!TextUtils.isEmpty(mPolledId) || isPrivatePollVoted()) && graphCard != null && graphCard.getVisibility() != View.VISIBLE) {				
				graphCard.setVisibility(View.VISIBLE);				 
		}
	}

	/**
	 * For poll assets, inflates the graph view, sets up a WebView that hides its spinner when
	 * loading completes, and loads the chart page from getGraphContent. The view is added even
	 * when there is no content, and its spinner then stays showing.
	 */
	private void addGraph(LinearLayout linearLayout) {
		if(assetType != null && assetType == AssetType.POLL) {
		if (null != linearLayout) {
			LayoutInflater factory = LayoutInflater.from(getActivity());
			final View view = factory
					.inflate(R.layout.poll_graph, null);
			mWebView = (CustomWebView) view.findViewById(R.id.web_view);
			// The chart is drawn by script inside the page, so JavaScript must be enabled.
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.setScrollbarFadingEnabled(true);
			mWebView.setLoadCompleteListener(new CustomWebView.LoadCompleteListener() {
				
				@Override
				public void loadComplete() {
					((ProgressBar) view.findViewById(R.id.graph_progress)).setVisibility(View.INVISIBLE);	
					if(graphsLayout != null && graphsLayout.getVisibility() == View.VISIBLE && graphCard != null && graphCard.getVisibility() == View.VISIBLE) {
					}
				}
			});

			// Swallow move events so the graph does not scroll inside the page
			mWebView.setOnTouchListener(new View.OnTouchListener() {
			    @Override
			    public boolean onTouch(View v, MotionEvent event) {
			        // Returning false for down and up events still lets taps reach the WebView.
			        return (event.getAction() == MotionEvent.ACTION_MOVE);
			    }
			});

			mWebView.setVerticalScrollBarEnabled(false);
			mWebView.setHorizontalScrollBarEnabled(false);
			
			String htmlContent = getGraphContent();
			
			// Passing Base64 with the "base64" encoding lets loadData take the markup as is, so
			// characters such as # or % in it need no URL encoding.
			if (!TextUtils.isEmpty(htmlContent)) {
				String base64 = "";
				try {
					base64 = Base64.encodeToString(htmlContent.getBytes("UTF-8"),
							Base64.DEFAULT);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				if (!TextUtils.isEmpty(base64)) {
					mWebView.loadData(base64, "text/html; charset=utf-8", "base64");
				}
			}
			linearLayout.addView(view);			
		}
		}
	}

	/**
	 * Adds one tappable row per non-null suggestion and shows the suggestions card; a null or
	 * empty list adds nothing and leaves the card hidden. Null entries are skipped while i keeps
	 * counting, so each row's tag still equals its bean's index in mPollSuggestions.
	 */
	private void addSuggestions(final LinearLayout linearLayout) {
		if(linearLayout != null && mPollSuggestions != null && mPollSuggestions.size() > 0) {
			if(suggestionCardView != null) {
				suggestionCardView.setVisibility(View.VISIBLE);
			}
			for(int i = 0; i < mPollSuggestions.size(); i++) {
				final StreamBean suggestionBean = mPollSuggestions.get(i);
				if(suggestionBean != null) {
					View view = LayoutInflater.from(getActivity()).inflate(R.layout.suggestion_item, null);
					final ProgressBar suggestionProgressBar = (ProgressBar) view.findViewById(R.id.suggestion_progress);
					ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
					TextView titleTextView = (TextView) view.findViewById(R.id.image_title);	
					Typeface thinTypeface = AppPropertiesUtil.getThinTTF(getActivity());						
					if(thinTypeface != null) {
						titleTextView.setTypeface(thinTypeface);
					}
					String title = suggestionBean.getCueMessage();
					if(getActivity() != null && !TextUtils.isEmpty(suggestionBean.getBackgroundURL())) {
						suggestionProgressBar.setVisibility(View.VISIBLE);
						// The row spinner shows only while a background image loads, and is hidden
						// when Glide delivers the image.
						Glide.with(getActivity()).load(suggestionBean.getBackgroundURL())
							.into(new GlideDrawableImageViewTarget(imageView) {
								@Override
		                        public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> anim) {
		                            super.onResourceReady(drawable, anim);
		                            if(suggestionProgressBar != null) {
		                            	suggestionProgressBar.setVisibility(View.GONE);
		                            }
		                            
		                        }
							});	
					}
					if(!TextUtils.isEmpty(title)) {
						titleTextView.setText(title);
					}
					view.setTag(i);
					view.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The tag set on the row gives the index; the keyboard is hidden
							// before the activity opens the suggestions at that index.
							int position = (Integer) v.getTag();	
				    		if(getActivity() != null) {
				    			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					            inputManager.hideSoftInputFromWindow(getView().getWindowToken(),0);
				    		}
							launchSuggestedPollDetailsScreen(position);							
						}
					});
					linearLayout.addView(view);
				}				
			}
		}
	}
	
	/**
	 * Adds rows for at most the last ten comments of the list, in list order. With 25 comments i
	 * runs from 15 to 24; with 4 comments it runs from 0 to 3. The layout is made visible only
	 * when at least one comment exists.
	 */
	private void addComments(ArrayList<CommentBean> commentsBeans) {
		if(commentsLayout != null && commentsBeans != null && commentsBeans.size() > 0) {
			int size;
			if(commentsBeans.size() >= 10) {
				size = 10;
			} else {
				size = commentsBeans.size();
			}
			if(size > 0) {
				commentsLayout.setVisibility(View.VISIBLE);
				for(int i = (commentsBeans.size()) - size; i < commentsBeans.size(); i++) {
					CommentBean commentBean = commentsBeans.get(i);
					View view = getCommentView(commentBean, false);
					if(view != null)
						commentsLayout.addView(view);
				}
			}
		}
	}

	/**
	 * Builds one comment row, or returns null without an activity or a bean. With
	 * shouldShowProgress the row is greyed with its spinner on until a send callback restores it.
	 * The item's owner gets flag and delete shown; on the user's own comment flag is hidden and
	 * delete shown.
	 */
	private View getCommentView(CommentBean commentBean, boolean shouldShowProgress) {
		View view = null;
		if(getActivity() != null && commentBean != null) {
			LayoutInflater factory = LayoutInflater.from(getActivity());
			view = factory
					.inflate(R.layout.comment_item, null);
			ImageView profilePicImageView = (ImageView) view.findViewById(R.id.profile_pic);
			TextView userComment = (TextView) view.findViewById(R.id.user_comment);
			TextView userName = (TextView) view.findViewById(R.id.user_name);
			TextView timeStampTextView = (TextView) view.findViewById(R.id.time_stamp);
			ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_comment);
			LinearLayout deleteComment = (LinearLayout) view.findViewById(R.id.delete_comment_layout);
			LinearLayout flagComment = (LinearLayout) view.findViewById(R.id.flag_comment_layout);
			TextView flagTextView = (TextView) view.findViewById(R.id.flag_comment);
			TextView deleteTextView = (TextView) view.findViewById(R.id.delete_comment);
			ImageView retryImageView = (ImageView) view.findViewById(R.id.retry_comment);
			SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(R.id.swipelayout);
			if(boldTypeface != null) {
				flagTextView.setTypeface(boldTypeface);
				deleteTextView.setTypeface(boldTypeface);
			}
			Typeface thinTypeface = AppPropertiesUtil.getThinTTF(getActivity());
			if(thinTypeface != null) {
				userName.setTypeface(thinTypeface);
				userComment.setTypeface(thinTypeface);
			}
			Typeface italicTypeface = AppPropertiesUtil.getItalicTTF(getActivity());
			if(italicTypeface != null) {
				timeStampTextView.setTypeface(italicTypeface);
			}
			// The swipe listener receives the pager, which is null outside one; deleteComment and
			// flagComment turn pager swiping back on.
			swipeLayout.addSwipeListener(new SwipeCommentListener(viewPager));
			retryImageView.setOnClickListener(new RetryCommentOnClickListener(this, view));
			if(shouldShowProgress) {
				disableViews(progressBar, userName, userComment, profilePicImageView, timeStampTextView);
			}
        	if(streamBean != null && streamBean.getCueOwner() != null) {
        		if(isUserOwnerOfThisPoll()) {
        			flagComment.setVisibility(View.VISIBLE);
        			deleteComment.setVisibility(View.VISIBLE);
    			}
        	}
			// The created time is formatted by AppPropertiesUtil.getDate; an empty result leaves
			// the layout's text in place.
			if(!TextUtils.isEmpty(commentBean.getCreatedAt())){
					String date = AppPropertiesUtil.getDate(getActivity(),commentBean.getCreatedAt());	
					if(!TextUtils.isEmpty(date)) {
						timeStampTextView.setText(date);
					}
			}
			if(commentBean.isFlagged()) {
				flagTextView.setText(getResources().getText(R.string.unflag));
			}
			String userId = AppPropertiesUtil.getUserID(getActivity());
			String commentUserId = null;
			if(commentBean.getUserBean() != null) {
				commentUserId = commentBean.getUserBean().getUserId();
				// Both ids must be non-null, non-blank after trimming, and equal.
				if(userId != null && commentUserId != null && !TextUtils.isEmpty(userId.trim()) && !TextUtils.isEmpty(commentUserId.trim()) && userId.equals(commentUserId)) {
					flagComment.setVisibility(View.GONE);
					deleteComment.setVisibility(View.VISIBLE);
				} 
				if(!TextUtils.isEmpty(commentUserId) && getActivity() != null) {
					profilePicImageView.setOnClickListener(new ProfileOnClickListener(getActivity(), commentUserId, true));
					userName.setOnClickListener(new ProfileOnClickListener(getActivity(), commentUserId, true));
				}
			}
			deleteComment.setOnClickListener(new DeleteCommentOnClickListener(this, commentBean, view));
			flagComment.setOnClickListener(new FlagCommentOnClickListener(this, commentBean, view));
			
			// For the user's own comment a locally saved profile picture is loaded first; a
			// profile URL, when present, is then loaded into the same view as a circle and takes
			// its place.
			if(commentBean.getUserBean() != null) {
				if(getActivity() != null && profilePicImageView != null) {
					String appDirectory = AppPropertiesUtil.getAppDirectory(getActivity());
					if(!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(commentUserId) && userId.equals(commentUserId) && !TextUtils.isEmpty(appDirectory) && getActivity() != null) {
						File imageFile = new File(appDirectory+getActivity().getString(R.string.profile_pic_folder), getActivity().getString(R.string.profile_picture_image_name));
						if(imageFile != null && imageFile.exists() && !TextUtils.isEmpty(imageFile.getAbsolutePath())) {
							Glide.with(getActivity()).load(imageFile.getAbsolutePath()).into(profilePicImageView);
						}
					}
					if(!TextUtils.isEmpty(commentBean.getUserBean().getProfilePicURL())) {
						Glide.with(getActivity()).load(commentBean.getUserBean().getProfilePicURL())
							.transform( new CircleTransform(getActivity())).into(profilePicImageView);
					}
				}					
				userComment.setText(commentBean.getCommentText());
				userName.setText(commentBean.getUserBean().getName());						
			}
		}

		return view;
	}

	/**
	 * Pending look: spinner on, name, time and text in light grey, picture at 40 percent opacity.
	 * When any of the five views is null nothing changes.
	 */
	private void disableViews(ProgressBar progressBar, TextView userName, TextView userComment, ImageView profilePicImageView, TextView timeStampTextView) {
		if(progressBar != null && userName != null && userComment != null && profilePicImageView != null && timeStampTextView != null) {
			progressBar.setVisibility(View.VISIBLE);
			userName.setTextColor(getResources().getColor(R.color.light_gray));
			timeStampTextView.setTextColor(getResources().getColor(R.color.light_gray));
			userComment.setTextColor(getResources().getColor(R.color.light_gray));
			profilePicImageView.setAlpha(0.4f);
		}
	}

	/**
	 * Undoes disableViews under the same null rule; the spinner goes INVISIBLE so the row keeps
	 * its layout.
	 */
	private void enableViews(ProgressBar progressBar, TextView userName, TextView userComment, ImageView profilePicImageView, TextView timeStampTextView) {
		if(progressBar != null && userName != null && userComment != null && profilePicImageView != null && timeStampTextView != null) {
			progressBar.setVisibility(View.INVISIBLE);
			userName.setTextColor(getResources().getColor(R.color.theme_color));
			timeStampTextView.setTextColor(getResources().getColor(R.color.theme_color));
			userComment.setTextColor(getResources().getColor(R.color.text_dark_gray));
			profilePicImageView.setAlpha(1f);
		}
	}
	

	/**
	 * Not shown when this book's stored status is READY_2_USE; otherwise made visible and raised
	 * above its siblings.
	 */
	public void showNoInternetView() {
		if(noInternetTextView != null && noInternetTextView.getVisibility() != View.VISIBLE) {
			ZipDownloadStatus zipDownloadStatus = application.getSharedInteger (streamBean.getCueId());
			if(zipDownloadStatus != ZipDownloadStatus.READY_2_USE){
				noInternetTextView.setVisibility(View.VISIBLE);
				noInternetTextView.bringToFront();
			}
		}
	}

	/**
	 * INVISIBLE keeps the message's space in the layout.
	 */
	public void hideNoInternetView() {
		if(noInternetTextView != null && noInternetTextView.getVisibility() == View.VISIBLE) {
			noInternetTextView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Stops the pull-to-refresh spinner.
	 */
	private void hideProgress() {
		if(swipeRefreshLayout != null) {			
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Needs an activity, a network and a bean; offline shows the no-internet message and text that
	 * is blank after trimming shows a toast. The comment gets the stored user, the text, type TEXT
	 * and the current time in seconds, so 1234567890123 ms becomes "1234567890". Its row is added
	 * greyed, and a send thread starts with a handler bound to that row.
	 */
	public void sendComment(String commentText) {		
	        if(getActivity() != null && Util.isOnline(getActivity())) {
	        	if(streamBean != null) {
	            	hideNoInternetView();
	            	if(!TextUtils.isEmpty(commentText.trim())) {	            		
	                	if(getActivity() != null) {
			        		if(Util.isOnline(getActivity())) {			        			
			            		hideNoInternetView();
			        			UserBean userBean = AppPropertiesUtil.getUserBean(getActivity());
			        			CommentBean commentBean = new CommentBean();
			        			if(userBean != null) {
			        				commentBean.setUserBean(userBean);
			        			}
				            	commentBean.setCommentText(commentText);
				            	commentBean.setCommentType(COMMENT_TYPE.TEXT);
				            	Long tsLong = System.currentTimeMillis()/1000;
				            	String ts = tsLong.toString();
				            	commentBean.setCreatedAt(ts);
			            	
				            if(commentBean != null) {
				            	// While a fetch is in flight, its result will replace
				            	// mCommentBeans and every row. The new comment and its row are
				            	// parked, so the row can be put back when that result arrives.
				            	if(isFetchingComments) {
				            		if(addedComments == null) {
				            			addedComments = new ArrayList<CommentBean>();
				            		}
				            		addedComments.add(commentBean);
				            	}
				            	// The row is added whether or not a fetch is running;
				            	// commentsLayout is made visible because it is still hidden when
				            	// no comment has been drawn yet.
				            	View view = getCommentView(commentBean, true);
				            	if(view != null) {
				            		if(commentsLayout != null) {
				            			commentsLayout.addView(view);
				            			commentsLayout.setVisibility(View.VISIBLE);
				            		}
				            		if(isFetchingComments) {
				            			if(addedCommentViews == null) {
				            				addedCommentViews = new ArrayList<View>();
				            			}
				            			addedCommentViews.add(view);
				            		}
				            		// The handler carries the row so the result can restore or
				            		// mark exactly that row.
				            		SendCommentsHandler handler = new SendCommentsHandler(this, view);
							        SendCommentsThread thread = new SendCommentsThread(getActivity(), handler, streamBean.getCueId(), commentBean, streamType);
							        thread.start();
				            	}
				            }
				        } else {
				        	showNoInternetView();
				        }
	              }  
	           } else {
	     		  Toast.makeText(getActivity(), "Please enter your comment", Toast.LENGTH_SHORT).show();
	            }           
	         }
	        } else {
	        	showNoInternetView();
	        }
	      }

	/**
	 * Resends the text of an existing row with a fresh bean holding the stored user and type TEXT
	 * but no created time; the same row goes to the new handler. The comment is not parked even
	 * when a fetch is in flight.
	 */
	public void retryComment(View view, String commentText) {
		if(streamBean != null && view != null) {
			if(!TextUtils.isEmpty(commentText.trim())) {	            		
	    		if(getActivity() != null) {
	        		if(Util.isOnline(getActivity())) {			        			
	            		hideNoInternetView();
	        			UserBean userBean = AppPropertiesUtil.getUserBean(getActivity());
	        			CommentBean commentBean = new CommentBean();
	        			if(userBean != null) {
	        				commentBean.setUserBean(userBean);
	        			}
	        			if(!TextUtils.isEmpty(commentText.trim())) {
	        				commentBean.setCommentText(commentText);
	        			}
		            	commentBean.setCommentType(COMMENT_TYPE.TEXT);
	            	
			            if(commentBean != null && view != null) {
				            SendCommentsHandler handler = new SendCommentsHandler(this, view);
						    SendCommentsThread thread = new SendCommentsThread(getActivity(), handler, streamBean.getCueId(), commentBean, streamType);
						    thread.start();
			            }
			        } else {
			        	showNoInternetView();
			        }
		        }
			} else {
	     		  Toast.makeText(getActivity(), "Please enter your comment", Toast.LENGTH_SHORT).show();
	            }           
	         }
	}

	/**
	 * Finds the row's parts through CommentViewsHelper by their tags, labels the time as "now",
	 * restores the normal look, appends the bean and raises the count by one. Example: a header at
	 * 10 becomes 11 and the "view all" link appears.
	 */
	@Override
	public void sendCommentSuccess(CommentBean commentBean, View view) {
		if(getActivity() != null && isAdded() && view != null && commentBean != null) {
			if(mCommentBeans == null) {
				mCommentBeans = new ArrayList<CommentBean>();
			}
			ProgressBar progressBar = CommentViewsHelper.getCommentProgressBar(view);	    		
    		TextView userName = CommentViewsHelper.getCommentTextView(view, getResources().getString(R.string.user_name_comment_tag));
    		TextView userComment = CommentViewsHelper.getCommentTextView(view, getResources().getString(R.string.user_comment_tag));
    		ImageView profilePicImageView = CommentViewsHelper.getCommentProfileImageView(view, R.id.profile_pic);
    		TextView timTextView = CommentViewsHelper.getTimeStampTextView(view, getResources().getString(R.string.time_stamp_tag));
    		if(timTextView != null) {
				timTextView.setText(getResources().getString(R.string.now));
    		}
    		enableViews(progressBar, userName, userComment, profilePicImageView, timTextView);
    		mCommentBeans.add(commentBean);
    		mCommentCount++;
    		setCommentCount();
		}
	}

	/**
	 * The bean leaves the parked list; the row keeps its greyed look but its spinner is hidden and
	 * the retry icon shown, which the retry listener set in getCommentView handles.
	 */
	@Override
	public void sendCommentError(CommentBean commentBean, View view) {
		if(getActivity() != null && isAdded()) {
    		if(view != null) {
    			if(commentBean != null && addedComments != null) {
    				addedComments.remove(commentBean);
    			}
	    		ProgressBar progressBar = CommentViewsHelper.getCommentProgressBar(view);
	    		if(progressBar != null) {
		    		progressBar.setVisibility(View.INVISIBLE);
	    		}
	    		ImageView imageView = CommentViewsHelper.getCommentImageView(view, getResources().getString(R.string.retry_comment_tag));
	    		if(imageView != null) {
	    			imageView.setVisibility(View.VISIBLE);
	    		}
    		}
    		Toast.makeText(getActivity(), getResources().getString(R.string.unable_process), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Skipped for cue states 2 and 3, rejected or blocked items, or a missing bean or activity.
	 * Online, isFetchingComments is set before the thread starts so sends from then on are parked;
	 * offline only the no-internet message appears.
	 */
	private void getCommentsFromServer() {
		if(streamBean != null && getActivity() != null && !isPrivatePoll() && !isRejected && !isBlocked && !isNationalPoll()){
        	if(Util.isOnline(getActivity())) {
        		hideNoInternetView();
        		isFetchingComments = true;
            	GetCommentsHandler handler = new GetCommentsHandler(this);
    	        GetCommentsThread  thread = new GetCommentsThread(getActivity(), handler, streamBean.getCueId(), COMMENT_TYPE.TEXT, 0, 20, streamType);
    	        thread.start();
        	} else {
            	showNoInternetView();
            }
        }
	}

    /**
     * Called when the comments fetch returns. commentsBeans is reversed in place and then kept as
     * mCommentBeans and drawn. Rows of comments sent during the fetch are put back after the
     * server's, and the send callbacks update those rows and the list.
     */
    @Override
	public void getCommentsSuccess(ArrayList<CommentBean> commentsBeans,
			int totalCount) {
		if(getActivity() != null && isAdded()) {
			// The flag is cleared first, so a send from here on is no longer parked.
			isFetchingComments = false;
			if(mCommentBeans == null) {
				mCommentBeans = new ArrayList<CommentBean>();
			}
			hideProgress();
			if(commentsBeans != null) {
				Collections.reverse(commentsBeans); 			
				mCommentCount = totalCount;
				mCommentBeans = commentsBeans;
				// Parked beans are discarded here; their rows are put back below.
				if(addedComments != null && addedComments.size() > 0) {
					totalCount += addedComments.size();
					addedComments = null;
				}				
				if(commentsLayout != null) {
					// Old rows go first; addComments then draws at most ten of the fetched
					// comments.
					if (commentsLayout.getChildCount() > 0) {
						commentsLayout.removeAllViews();
						addComments(commentsBeans);
			        } else {			        	
			        	addComments(commentsBeans);				        	
			        }					        
					if(addedCommentViews != null) {
						for(View addedView : addedCommentViews) {
							// removeAllViews detached the parked rows, so their parent is null and
							// they are added after the fetched rows; the parent check keeps a row
							// from being added twice.
							if(addedView.getParent() == null) {
								commentsLayout.addView(addedView);
							}
						}
						commentsLayout.setVisibility(View.VISIBLE);
					}
				}
				addedCommentViews = null;
		   }  
		   // Runs even when the fetched list is null, so the header still reflects mCommentCount.
		   setCommentCount();
           if(commentsProgressBar != null && commentsProgressBar.getVisibility() == View.VISIBLE) {
           	commentsProgressBar.setVisibility(View.GONE);
           }
      }
	}

	/**
	 * Stops both spinners and clears the fetch flag; the tracked parked rows are forgotten but
	 * stay in the layout, and the comment list is unchanged.
	 */
	@Override
	public void getCommentsError(String error) {
		if(getActivity() != null && isAdded()) {
			hideProgress();
			isFetchingComments = false;
			addedCommentViews = null;
			if(commentsProgressBar != null && commentsProgressBar.getVisibility() == View.VISIBLE) {
	           		commentsProgressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Online, turns pager swiping back on, greys the row and starts a delete thread chosen by
	 * stream type: CUE uses the cue thread, ASSET the asset thread, both reporting through one
	 * handler bound to the row. With no stream type no thread starts and the row stays greyed.
	 */
	public void deleteComment(CommentBean commentBean, View view) {
		if(commentBean != null && view != null){
			if(getActivity() != null && isAdded()) {
    			if(Util.isOnline(getActivity())) {  
    				if(viewPager != null){
						viewPager.setSwipeable(true);
					}
    				hideNoInternetView();
			    	ProgressBar progressBar = CommentViewsHelper.getCommentProgressBar(view);	    		
		    		TextView userName = CommentViewsHelper.getCommentTextView(view, getResources().getString(R.string.user_name_comment_tag));
		    		TextView userComment = CommentViewsHelper.getCommentTextView(view, getResources().getString(R.string.user_comment_tag));
		    		ImageView profilePicImageView = CommentViewsHelper.getCommentProfileImageView(view, R.id.profile_pic);
		    		TextView timTextView = CommentViewsHelper.getTimeStampTextView(view, getResources().getString(R.string.time_stamp_tag));
		    		disableViews(progressBar, userName, userComment, profilePicImageView, timTextView);
		    		if(streamType != null) {			    		
		    			DeleteCueCommentHandler handler = new  DeleteCueCommentHandler(this, view); 
				        if(streamType == StreamType.CUE) {	
				        	new DeleteCueCommentThread(getActivity(), handler, commentBean).start();				        	
				        } else if(streamType == StreamType.ASSET) {				        	
				        	new DeleteAssetCommentThread(getActivity(), handler, commentBean).start();
				        }
		    		}
			    }
			} else {
				showNoInternetView();
			}
		}
	}

	/**
	 * Removes the bean and its row and lowers the count by one; when mCommentBeans is null or
	 * empty nothing changes, not even the row.
	 */
	@Override
	public void deleteCommentSuccess(CommentBean commentBean, View view, int position) {
		if(getActivity() != null && isAdded()) {
			if(commentBean != null && view != null && mCommentBeans != null && mCommentBeans.size() > 0){
				mCommentBeans.remove(commentBean);
				if(commentsLayout != null) {
		    		commentsLayout.removeView(view);
		    	}
		    	mCommentCount--;
		    	setCommentCount();
		    }
		}
	}

	/**
	 * A comment with a server id failed to delete, so it gets a toast, its normal look and its
	 * delete control back. A comment without an id is treated as deleted and removed locally
	 * through deleteCommentSuccess with position 0.
	 */
	@Override
	public void deleteCommentError(CommentBean commentBean, View view) {
		if(getActivity() != null && isAdded() && view != null){
    		View deleteView = CommentViewsHelper.getBottomLayoutChild(getActivity(), view, getString(R.string.delete_comment_tag));
			if(commentBean != null ){
				if(!TextUtils.isEmpty(commentBean.getId())) {
					Toast.makeText(getActivity(), getResources().getString(R.string.unable_process), Toast.LENGTH_SHORT).show();
					ProgressBar progressBar = CommentViewsHelper.getCommentProgressBar(view);	    		
		    		TextView userName = CommentViewsHelper.getCommentTextView(view, getResources().getString(R.string.user_name_comment_tag));
		    		TextView userComment = CommentViewsHelper.getCommentTextView(view, getResources().getString(R.string.user_comment_tag));
		    		ImageView profilePicImageView = CommentViewsHelper.getCommentProfileImageView(view, R.id.profile_pic);
		    		TextView timTextView = CommentViewsHelper.getTimeStampTextView(view, getResources().getString(R.string.time_stamp_tag));
					enableViews(progressBar, userName, userComment, profilePicImageView, timTextView);
					if(deleteView != null && deleteView.getVisibility() != View.VISIBLE) {
						deleteView.setVisibility(View.VISIBLE);
					}
				} else {
					deleteCommentSuccess(commentBean, view, 0);
				}
			}
		}
	}

	/**
	 * Online, turns pager swiping back on, shows the row spinner and starts the flag thread with a
	 * handler bound to the row and its flag control.
	 */
	public void flagComment(CommentBean commentBean, View view, View flagView) {
		if(getActivity() != null && isAdded()) {
			if(commentBean != null && flagView != null){
				if(Util.isOnline(getActivity())) {  
					if(viewPager != null){
						viewPager.setSwipeable(true);
					}
					ProgressBar progressBar = CommentViewsHelper.getCommentProgressBar(view);
					if(progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
						progressBar.setVisibility(View.VISIBLE);
					}
					hideNoInternetView();			    		
			        FlagOrUnFlagCommentHandler handler = new FlagOrUnFlagCommentHandler(this, view, flagView); 				        	
		    		FlagOrUnFlagCommentThread thread = new FlagOrUnFlagCommentThread(getActivity(), handler, commentBean);
		    		thread.start();	    			    		
			    }
			} else {
				showNoInternetView();
			}
		}
	}

	/**
	 * Shows a toast, hides the row spinner, shows the flag control and labels it from the bean:
	 * "unflag" when flagged, "flag" otherwise. Nothing happens when the row has no flag control.
	 */
	@Override
	public void flagCommentSuccess(CommentBean commentBean, View view, int position) {
		if(getActivity() != null && commentBean != null && view != null) {
			View flagView = 	CommentViewsHelper.getBottomLayoutChild(getActivity(), view, getString(R.string.flag_comment_tag));	    		
		    	if(flagView  != null) {    		
		    	
		    	Toast.makeText(getActivity(), getResources().getString(R.string.server_call_success), Toast.LENGTH_SHORT).show();	    		
        		ProgressBar progressBar = CommentViewsHelper.getCommentProgressBar(view);	    		
	    		if(progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
		    		progressBar.setVisibility(View.INVISIBLE);	        		
	    		}
	    		if(flagView.getVisibility() != View.VISIBLE) {
		        	flagView.setVisibility(View.VISIBLE);
		        }
	    		TextView flagTextView = CommentViewsHelper.getFlagTextView(flagView);
	    		if(flagTextView != null) {
	    			if(commentBean.isFlagged()) {
		        		flagTextView.setText(getResources().getText(R.string.unflag));
		        	} else {	        		
		        		flagTextView.setText(getResources().getText(R.string.flag));
		        	}
	    		}
			}
        }
	}

	/**
	 * Acts only for a bean with a server id: restores the row's normal look and its flag control,
	 * with a failure toast.
	 */
	@Override
	public void flagCommentError(CommentBean commentBean, View view) {
		if(getActivity() != null && isAdded() && view != null){
			View flagView = CommentViewsHelper.getBottomLayoutChild(getActivity(), view, getString(R.string.flag_comment_tag));
			if(commentBean != null && flagPoll != null && !TextUtils.isEmpty(commentBean.getId())){
				Toast.makeText(getActivity(), getResources().getString(R.string.unable_process), Toast.LENGTH_SHORT).show();
				ProgressBar progressBar = CommentViewsHelper.getCommentProgressBar(view);	    		
	    		TextView userName = CommentViewsHelper.getCommentTextView(view, getResources().getString(R.string.user_name_comment_tag));
	    		TextView userComment = CommentViewsHelper.getCommentTextView(view, getResources().getString(R.string.user_comment_tag));
	    		ImageView profilePicImageView = CommentViewsHelper.getCommentProfileImageView(view, R.id.profile_pic);
	    		TextView timTextView = CommentViewsHelper.getTimeStampTextView(view, getResources().getString(R.string.time_stamp_tag));
	    		enableViews(progressBar, userName, userComment, profilePicImageView, timTextView);
		    	if(flagView != null && flagView.getVisibility() != View.VISIBLE) {
		    		flagView.setVisibility(View.VISIBLE);
		    	}
				Toast.makeText(getActivity(), getResources().getString(R.string.unable_process), Toast.LENGTH_SHORT).show();
			    }		
		}
	}
	
	/**
	 * Keeps the bean returned with the result when there is one, then hides the footer spinner and
	 * re-enables the flag button.
	 */
	public void flagPollSuccess(StreamBean bean) {
		if(getActivity() != null && isAdded()) {
			if(bean != null) {
				this.streamBean = bean;
			}				
        	Toast.makeText(getActivity(), getResources().getString(R.string.server_call_success), Toast.LENGTH_SHORT).show();	    		
    		hideFooterProgress();
    		if(flagPoll != null) {
				flagPoll.setClickable(true);
    		}
		}
	}

	/**
	 * Takes the returned bean and sets the flag selection back from its flagged state, undoing the
	 * toggle made in flag(), then shows a failure toast.
	 */
	public void flagPollError(StreamBean bean) {
		if(getActivity() != null && isAdded()) {
			if(bean != null) {
				this.streamBean = bean;
			}
			hideFooterProgress();
			if(flagPoll != null) {
				flagPoll.setClickable(true);
            	if(streamBean.isFlagged()) {
            		flagPoll.setSelected(true);
            	} else {
            		flagPoll.setSelected(false);
            	}
            }
			Toast.makeText(getActivity(), getResources().getString(R.string.unable_process), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Online, the flag icon is switched at once to the opposite of the bean's flagged state and
	 * disabled, with the footer spinner on, until one of the flag-poll callbacks runs.
	 */
	public void flag() {
		if(getActivity() != null && streamBean != null) {
        	if(Util.isOnline(getActivity())) {
        		hideNoInternetView();
	        	showFooterProgress();
	        	if(flagPoll != null) {
	        		flagPoll.setClickable(false);
	            	if(streamBean.isFlagged()) {
	            		flagPoll.setSelected(false);
	            	} else {
	            		flagPoll.setSelected(true);
	            	}
	            }
	            FlagOrUnFlagPollHandler handler = new FlagOrUnFlagPollHandler(this); 				        	
	    		FlagOrUnFlagPollThread thread = new FlagOrUnFlagPollThread(getActivity(), handler, streamBean);
	    		thread.start();	    			    		
		    	} else {
		    		showNoInternetView();
	        	}
        	}
		}
	
	/**
	 * Counts from 0 to 10 hide the "view all" link and counts above 10 show it, so 10 hides and 11
	 * shows; a negative count leaves it as it is. A changed count is copied into streamBean and
	 * sets isUpdated, which onPause acts on.
	 */
	private void setCommentCount() {
		if(commentCountTextView != null && commentsLayout != null){
			   if(mCommentCount >= 0 && mCommentCount <= 10) {
					if(viewAllText != null && viewAllText.getVisibility() == View.VISIBLE) {
						viewAllText.setVisibility(View.INVISIBLE);						
					}
				} else if (mCommentCount > 10) {					
					   if(viewAllText != null && viewAllText.getVisibility() != View.VISIBLE) {
							viewAllText.setVisibility(View.VISIBLE);						
						}
				}
			   commentCountTextView.setText(AppPropertiesUtil.getCountText(mCommentCount) + " " + getResources().getString(R.string.comments));
		   }
		   if(streamBean != null && streamBean.getmCommentsCount() != mCommentCount) {
			   streamBean.setmCommentsCount(mCommentCount);
			   isUpdated = true;
		   }
		   
	}
	/**
	 * Uses the same exclusions as the comments fetch and is skipped once suggestions are shown.
	 * The request asks for Coverage.SUGGESTIONS for this cue id and the stored user id; the
	 * handler is given this fragment, whose onFetchSuccess and onFetchError forward to the
	 * suggestion methods.
	 */
	private void getSuggestionsFromServer() {
        if(!isPrivatePoll() && !isRejected && !isBlocked && !isNationalPoll() && !areSuggestionsAdded && streamBean != null) {
            String id = streamBean.getCueId();
            mIsFetchingSuggestionsInProgress = true;
            GetCuesHandler handler = new GetCuesHandler(this);
            GetCuesThread thread = new GetCuesThread(getActivity(), handler, Coverage.SUGGESTIONS, 0, null, id, null, AppPropertiesUtil.getUserID(getActivity()));
            thread.start();
        }
    }
	
	/**
	 * Only the first result is used; later results are ignored, and the in-progress flag and
	 * footer spinner are cleared only for that first one.
	 */
	public void setSuggestedCues(ArrayList<StreamBean> suggestedCues) {
        if(getActivity() != null && isAdded()) {
        	if(!areSuggestionsAdded) {
        		areSuggestionsAdded = true;
        		mPollSuggestions = suggestedCues;  
    	        addSuggestions(suggestionsLayout);
           		mIsFetchingSuggestionsInProgress = false;
               	if(mFooterLoading != null) {
               		mFooterLoading.setVisibility(View.GONE);
               	}
        	}           	         
        }
    }
	
    /**
     * areSuggestionsAdded stays false, so a later getSuggestionsFromServer call, such as from the
     * suggestions timer, can try again.
     */
    public void setSuggestedCuesFetchError() {
        if(getActivity() != null && isAdded()) {
            mIsFetchingSuggestionsInProgress = false;
            if(mFooterLoading != null) {
        		mFooterLoading.setVisibility(View.GONE);
        	}
        }
    }
    
	/**
	 * Hands the whole suggestion list and the tapped index to StreamActivity; under any other host
	 * nothing happens.
	 */
	private void launchSuggestedPollDetailsScreen(int position) {
		if(mPollSuggestions != null && position >= 0 && getActivity() != null && getActivity() instanceof StreamActivity) {
			((StreamActivity) getActivity()).showPollsFragment(mPollSuggestions, position);
		}	
		
    }
	
	public ImageView getPolledImageView() {
		return polledImageView;
	}

	public void setPolledImageView(ImageView polledImageView) {
		this.polledImageView = polledImageView;
	}

	/**
	 * Builds the chart page: it loads the Google visualization library, defines decodeHtmlEntity,
	 * adds a header row and one row per poll result, then draws a 3D pie chart titled with the cue
	 * message into a div sized mWidth by mHeight. Example: results "Yes" 5 and "No" 3 give ['Poll
	 * Option', 'Votes Count'], [decodeHtmlEntity('Yes'),5], [decodeHtmlEntity('No'),3]. The
	 * WebView fetches the library script, so drawing needs network access.
	 */
	public String getGraphContent() {		
		String content = "";
	    String title = "";
	    // A JavaScript regex literal inserted unquoted into the script; it matches each numeric
	    // entity such as &#39; and captures its digits for String.fromCharCode.
	    String pattern = "/&#(\\d+);/g";
	    if(streamBean != null && !TextUtils.isEmpty(streamBean.getCueMessage())) {
	        title = streamBean.getCueMessage();
	        try {
	       	 // Encoded like the option labels, with backslashes doubled, so the title can sit
	       	 // inside the single-quoted decodeHtmlEntity call; any exception leaves the raw
	       	 // message.
	       	 title = android.text.TextUtils.htmlEncode(title).replace("\\", "\\\\");
	    	} catch (Exception e) {}
	    }
	    content += "<html><head><script type=\"text/javascript\" src=\"https://www.google.com/jsapi\"></script>"
	        + "<script type=\"text/javascript\">google.load(\"visualization\", \"1\", "
	        + "{packages:[\"corechart\"]});google.setOnLoadCallback(drawChart);"
	        + "var decodeHtmlEntity = function(str) {  "
	        + "return str.replace( "+pattern+", function(match, dec) {"
	        + "return String.fromCharCode(dec);  });};"
	        + "function drawChart() { var data = google.visualization.arrayToDataTable([" +
	        "['Poll Option', 'Votes Count']";	        
	    
		if (mPollsList != null) {
	        for (int i = 0; i < mPollsList.size(); i++) {
	            PollResultsBean resultBean = mPollsList.get(i);
	            if (resultBean != null) {
	                // htmlEncode turns a single quote into &#39;, so the text cannot close the
	                // single-quoted JavaScript string around it. decodeHtmlEntity turns numeric
	                // entities back into characters when the chart draws, so "it's" is written as
	                // it&#39;s and shown as it's.
	                String escapeText  = TextUtils.htmlEncode(resultBean.getDescription()).replace("\\", "\\\\");
	                // Options whose encoded description is empty are left out of the chart.
	                if(!TextUtils.isEmpty(escapeText)) {
	                	content += ",[decodeHtmlEntity('"+escapeText
	                        + "'),"
	                        + resultBean.getCount()
	                        + "]";
	                }	               
	            }
	        }
		}
	    
	    content += "]);var options = {title: decodeHtmlEntity('"
	        + title
	        + "'),is3D: true,'legend': { 'textStyle': { 'color': 'red' } }};var chart = new google.visualization.PieChart(document.getElementById('piechart_3d'));chart.draw(data, options);}</script></head><body><div id=\"piechart_3d\" style=\"width: "+mWidth+"px; height: "+mHeight+"px;\"></div></body></html>";		 		 		
		return content;
	}
	
	/**
	 * Divides by the horizontal physical dpi over 160 and rounds. Example: 1080 px with xdpi 420
	 * gives 1080 / 2.625 = 411.4, returned as 411.
	 */
	public int pxToDp(int px) {		
	    DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
	    int dp = Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	    return dp;
	}	

	/**
	 * Updates counts and selection before the server answers. Example: up 4, down 2, bean already
	 * down voted, user taps up: up shows 5 and is selected, down shows 1 and is deselected. A
	 * count already at 0 stays at 0.
	 */
	public void handleVoteClick(VOTING_TYPE votingType) {
		if(getActivity() != null && isAdded() && streamBean!= null && votingType != null && upVote != null && downVote != null && footerProgress != null) {
			if(votingType == VOTING_TYPE.UPVOTE) {
				if(upVoteCount!= null && upVote != null){
					upVoteCount.setText(""+AppPropertiesUtil.getCountText(streamBean.getUpVotes()+1));
					upVote.setSelected(true);
					streamBean.setUpVoted(true);
					streamBean.setUpVotes(streamBean.getUpVotes()+1);
					if(streamBean.isDownVoted() && downVoteCount!= null && downVote != null) {
						if(streamBean.getDownVotes() > 0) {
							downVoteCount.setText(""+AppPropertiesUtil.getCountText(streamBean.getDownVotes()-1));
							streamBean.setDownVotes(streamBean.getDownVotes()-1);
						} else {
							downVoteCount.setText("0");
							streamBean.setDownVotes(0);
						}
						downVote.setSelected(false);
					}
				}	
			} else if (votingType == VOTING_TYPE.DOWNVOTE){
				 if(downVoteCount != null && downVote != null){
					 downVoteCount.setText(""+AppPropertiesUtil.getCountText(streamBean.getDownVotes()+1));
					 downVote.setSelected(true);
					 streamBean.setDownVoted(true);
					 streamBean.setDownVotes(streamBean.getDownVotes()+1);
					 if(streamBean.isUpVoted() && upVoteCount!= null && upVote != null) {
							if(streamBean.getUpVotes() > 0) {
								upVoteCount.setText(""+AppPropertiesUtil.getCountText(streamBean.getUpVotes()-1));
								streamBean.setUpVotes(streamBean.getUpVotes()-1);
							} else {
								upVoteCount.setText("0");
								streamBean.setUpVotes(0);
							}
							upVote.setSelected(false);
						}	 				
				}
			}
		}		
	}	
	
	/**
	 * Re-enables both vote buttons and hides the footer spinner; the counts were already changed
	 * in handleVoteClick.
	 */
	public void handleUpOrDownVoteSuccess(VOTING_TYPE votingType) {
		if(getActivity() != null && isAdded() && getActivity() != null && isAdded() && streamBean!= null && footerProgress != null) {
			upVote.setClickable(true);
			downVote.setClickable(true);
			footerProgress.setVisibility(View.INVISIBLE);	
		}
	}

	/**
	 * Re-enables both vote buttons, hides the footer spinner and shows a failure toast.
	 */
	public void handleUpOrDownVoteFailure(VOTING_TYPE votingType) {
		if(getActivity() != null && isAdded() && upVote != null && downVote != null && footerProgress != null) {
			upVote.setClickable(true);
			downVote.setClickable(true);
			footerProgress.setVisibility(View.INVISIBLE);
			Toast.makeText(getActivity(), getResources().getString(R.string.unable_process), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Only on Lollipop and later: the window must draw system bar backgrounds and must not be
	 * translucent for setStatusBarColor to take effect.
	 */
	private void changeStatusBarColor(int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getActivity().getWindow();
		    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(color);
		}
	}
	
	public StreamBean getmCueBean() {
		return streamBean;
	}

	public void setmCueBean(StreamBean mCueBean) {
		this.streamBean = mCueBean;
	}

	
	
	public ArrayList<CommentBean> getmCommentBeans() {
		return mCommentBeans;
	}

	public void setmCommentBeans(ArrayList<CommentBean> mCommentBeans) {
		this.mCommentBeans = mCommentBeans;
	}

	/**
	 * When setCommentCount changed the bean, it is handed to StreamActivity.addUpdatedCueBean as
	 * the page pauses.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(streamBean != null && isUpdated && getActivity() != null && getActivity() instanceof StreamActivity) {
			((StreamActivity) getActivity()).addUpdatedCueBean(streamBean);
		}
	}
	
	  /**
	   * Shown while a poll flag is pending; hiding uses INVISIBLE so the spinner keeps its space.
	   */
	  private void showFooterProgress(){
		  if(footerProgress != null && footerProgress.getVisibility() != View.VISIBLE){
			  footerProgress.setVisibility(View.VISIBLE);
		  }
	  }
	  
	  private void hideFooterProgress(){
		  if(footerProgress != null && footerProgress.getVisibility() == View.VISIBLE){
			  footerProgress.setVisibility(View.INVISIBLE);
		  }
	  }
	  
	  /**
	   * Online, shows a cancelable progress dialog and starts the delete thread; both delete
	   * callbacks dismiss the dialog.
	   */
	  public void deleteStreamBean(){
		  if(getActivity() != null && streamBean != null) {
			 if(Util.isOnline(getActivity())){
				    deleteDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
		    		deleteDialog.setMessage(getResources().getString(R.string.deleting_poll));
		    		deleteDialog.setCancelable(true);
		    		deleteDialog.show();
		    		
		    		hideNoInternetView();
	        		DeletePollHandler handler = new DeletePollHandler(this);
			        DeletePollThread thread = new DeletePollThread(getActivity(), handler, streamBean);
			        thread.start();		        
			    } else {
			    	showNoInternetView();
				}
		  }
	  }
	  
	  /**
	   * Under StreamActivity the bean is removed, the pager adapter gets the remaining list and
	   * the pager moves to the same index when it still exists, else the one before, else 0.
	   * Example: three items left and position 3 moves to 2. Under any other host the activity
	   * finishes.
	   */
	  public void deleteStreamBeanSuccess(StreamBean cueBean){
		  if(getActivity() != null && isAdded()) { 
			  if(deleteDialog != null && deleteDialog.isShowing()){
				  deleteDialog.dismiss();
			  }
			  if(getActivity() instanceof StreamActivity){
				  ((StreamActivity) getActivity()).deleteBean(cueBean);
				  ArrayList<StreamBean> beans = ((StreamActivity) getActivity()).getmCues();
				  if(beans != null && viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter() instanceof ViewPageAdapter) {
					  ((ViewPageAdapter) viewPager.getAdapter()).updateCuesAdapter(beans);
					  if(beans.size() > position) {
						  viewPager.setCurrentItem(position);
					  } else if(position > 0) {
						  viewPager.setCurrentItem(position - 1);
					  } else {
						  viewPager.setCurrentItem(0);
					  }
				  }			  
			  } else {
				  getActivity().finish();
			  }
		  }
	  }

	  public void deleteStreamBeanError(){
		  if(getActivity() != null && isAdded()) {
			  if(deleteDialog != null && deleteDialog.isShowing()){
				  deleteDialog.dismiss();
			  }
			  Toast.makeText(getActivity(), getResources().getString(R.string.unable_process), Toast.LENGTH_SHORT).show();
	  }
	  }
	  
    /**
     * True only when the stored user id and the owner's id are both non-empty and equal.
     */
    private boolean isUserOwnerOfThisPoll() {
    	if(streamBean != null && streamBean.getCueOwner() != null) {
	    	String userId = AppPropertiesUtil.getUserID(getActivity());
	    	String cueUserId = streamBean.getCueOwner().getUserId();
	    	if(!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(cueUserId) && userId.equals(cueUserId)) {
	    		return true;
	    	}
    	}
    	return false;
    }

	/**
	 * Shows the footer spinner at the bottom of the scroll while suggestions are still loading;
	 * the suggestion callbacks hide it.
	 */
	@Override
	public void onBottomReached() {
		if(mIsFetchingSuggestionsInProgress && mFooterLoading != null) {
			mFooterLoading.setVisibility(View.VISIBLE);
		}				
	}	
	
	private boolean isVotingInProgress;

	public boolean isVotingInProgress() {
		return isVotingInProgress;
	}

	public void setVotingInProgress(boolean isVotingInProgress) {
		this.isVotingInProgress = isVotingInProgress;
	}
	
	private String optionsColorListName;
	
	public String getOptionsColorArray() {
		return optionsColorListName;
	}

	public void setOptionsColorArray(String optionsColorArray) {
		this.optionsColorListName = optionsColorArray;
	}
	
	/**
	 * Does nothing outside a pager. Inside one it hides the keyboard, then fetches comments after
	 * one second and suggestions after two.
	 */
	public void startTimers() {
		if(viewPager != null) {
			if(getActivity() != null) {
				getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		        inputManager.hideSoftInputFromWindow(getView().getWindowToken(),0);
			}
			startCommentsTimer();
			startSuggestionsTimer();
		}
	}
	
	/**
	 * The timer is built once and reused; onTick does nothing and onFinish fetches comments.
	 */
	private void startCommentsTimer() {
		if(commentsTimer == null) {
			commentsTimer = new CountDownTimer(1000, 1000) {
				
				@Override
				public void onTick(long millisUntilFinished) {
					
				}
				
				@Override
				public void onFinish() {					
					getCommentsFromServer();					
				}
			};
		}
		if(commentsTimer != null) {
			commentsTimer.start();
		}
	}
	
	/**
	 * Same as the comments timer, with a two-second delay before fetching suggestions.
	 */
	private void startSuggestionsTimer() {
		if(suggestionsTimer == null) {
			suggestionsTimer = new CountDownTimer(2000, 1000) {
				
				@Override
				public void onTick(long millisUntilFinished) {
					
				}
				
				@Override
				public void onFinish() {					
					getSuggestionsFromServer();					
				}
			};
		}
		if(suggestionsTimer != null) {
			suggestionsTimer.start();
		}
	}
	
	/**
	 * Cancelling drops a pending delayed fetch; a request that has already started keeps running.
	 */
	private void stopTimers() {
		if(suggestionsTimer != null) {
			suggestionsTimer.cancel();
		}
		if(commentsTimer != null) {
			commentsTimer.cancel();
		}
	}
	
	/**
	 * Cancels pending fetches and unregisters the receiver registered in onCreateView.
	 */
	@Override
	public void onDestroy() {		
		stopTimers();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateBookDownloadProgress);
		super.onDestroy();
	}
	
	/**
	 * Resuming cancels pending delayed fetches; they run only after another startTimers call.
	 */
	@Override
	public void onResume() {		
		stopTimers();
		super.onResume();
	}
	
	/**
	 * Cue states 2 and 3 stop the comment and suggestion fetches; state 2 with any votes also
	 * shows the graph card.
	 */
	private boolean isPrivatePoll() {
		return (streamBean != null && (streamBean.getCueState() == 2));
	}
	private boolean isNationalPoll() {
		return (streamBean != null && (streamBean.getCueState() == 3));
	}
	
	private boolean isPrivatePollVoted() {
		return (streamBean != null && streamBean.getCueState() == 2 && streamBean.getmTotalVotes() > 0);
	}

	public View getPolledView() {
		return polledView;
	}

	public void setPolledView(View polledView) {
		this.polledView = polledView;
	}

	/**
	 * Toggles the like state against the count shown on screen. Loved becomes not loved, and when
	 * the count is above 0 it drops by one and the icon resets; not loved becomes loved, the count
	 * rises by one and the icon is selected. Example: "7" becomes "8".
	 */
	public void updateLikes() {
		if(getActivity() != null && isAdded() && likes != null && likesCount != null && streamBean != null) {
			int count = AppPropertiesUtil.getInt(likesCount.getText().toString());
			if(streamBean.isLoved()){
				streamBean.setLoved(false);
				if(count >0){
					likesCount.setText(""+(count-1));
					likes.setImageResource(R.drawable.likes);
				}
			}else{
				streamBean.setLoved(true);
				likesCount.setText(""+(count+1));
				likes.setImageResource(R.drawable.likes_selected);
			}
			// The listener holds the like state it sends, so it is rebuilt for the new state.
			likes.setOnClickListener(new LikeOnClickListener(this, streamBean.getCueId(), streamBean.isLoved()));
		}


	}

	/**
	 * Shows the server's message when there is one, otherwise the generic failure text.
	 */
	public void onLikeError(String msg) {
		if(getActivity() != null && isAdded()) {

			if(!TextUtils.isEmpty(msg)) {
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), getString(R.string.unable_process), Toast.LENGTH_SHORT).show();
			}

		}
	}


	/**
	 * Each broadcast carries the percent in "downloadPer" and usually the book id in "bookId";
	 * without an id null is passed, which never matches this book.
	 */
	final BroadcastReceiver mUpdateBookDownloadProgress = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(!intent.hasExtra("bookId")){
				updateBookDownloadProgress(intent.getExtras().getInt("downloadPer"), null);
			}else {
				updateBookDownloadProgress(intent.getExtras().getInt("downloadPer"),intent.getExtras().getString("bookId"));
			}
		}
	};

	/**
	 * Suggestion results from the fetch listener go to setSuggestedCues and its error counterpart.
	 */
	@Override
	public void onFetchSuccess(ArrayList<StreamBean> streamBeans) {
		setSuggestedCues(streamBeans);
	}

	@Override
	public void onFetchError(String message) {
		setSuggestedCuesFetchError();
	}

	/**
	 * Paid books for unsubscribed users go to the activity's subscription and login check.
	 * Otherwise, with connectivity, a URL containing "=" is split on it and the second piece is
	 * passed as "youtube_url" to the player activity, so "...watch?v=abc" gives "abc". A URL
	 * without "=" shows the not-available toast.
	 */
	private void playVideo(String bookId,int langPos) {

		if (streamBean.getBookType().equalsIgnoreCase("Paid") && !AppPropertiesUtil.getIsUserSubscribed(getActivity())) {
			((StreamActivity)parent).checkSubscriptionAndLogin(bookId,langPos,streamBean);
		} else {
			if (Constants.checkConnectivity(getActivity())) {
				if (streamBean.getYoutubeUrl().contains("=")) {

					arrYoutubeUrl = streamBean.getYoutubeUrl().split("=");
					if (arrYoutubeUrl[1].length() > 0) {
						Intent intetnYoutube = new Intent(getActivity(), YoutubePlayer.class);
						intetnYoutube.putExtra("youtube_url", arrYoutubeUrl[1]);
						startActivity(intetnYoutube);
					}
				} else {
					Utils.showToast(getActivity(), getActivity().getResources().getString(R.string.video_not_available));
				}
			} else {
				showToast(getActivity().getResources().getString(R.string.internet_connection_fail));
			}
		}
	}

	/**
	 * Eight frames with their own durations, 7600 ms per pass, repeated because one-shot is off.
	 */
	private AnimationDrawable getDownloadAnimation() {
		AnimationDrawable animation = new AnimationDrawable();
		animation.addFrame(parent.getResources().getDrawable(R.drawable.download_0), 500);
		animation.addFrame(parent.getResources().getDrawable(R.drawable.download_1), 1000);
		animation.addFrame(parent.getResources().getDrawable(R.drawable.download_2), 1300);
		animation.addFrame(parent.getResources().getDrawable(R.drawable.download_3), 1100);
		animation.addFrame(parent.getResources().getDrawable(R.drawable.download_4), 500);
		animation.addFrame(parent.getResources().getDrawable(R.drawable.download_5), 1100);
		animation.addFrame(parent.getResources().getDrawable(R.drawable.download_6), 1100);
		animation.addFrame(parent.getResources().getDrawable(R.drawable.download_7), 1000);
		animation.setOneShot(false);

		return animation;
	}

	/**
	 * Sets a fresh animation as the view's background and starts it; does nothing before the book
	 * card exists.
	 */
	public void birdDownloadAnimation() {
		if (birdAnimation!=null) {
			AnimationDrawable anim= getDownloadAnimation();
			birdAnimation.setBackgroundDrawable(anim);
			anim.start();
		}
	}

	public void setFreeBooksArray(ArrayList<StreamBean> arrList) {
		this.arrList = arrList;
	}

	public void setPremium(boolean isPremium){
		this.isPremium=isPremium;
	}

	public void setSubtype(String subtype){
		this.subType=subtype;
	}

	/**
	 * An id of 0 from AppPropertiesUtil shows the loading placeholder; any exception is printed
	 * and the view is left unchanged.
	 */
	private void loadDefaultFreeBookCoverImage(ImageView imageView,String bookId,int width){
		if(imageView != null && !TextUtils.isEmpty(bookId) && parent != null){
			try {
				int id = AppPropertiesUtil.getDefaultBookCoverImageResourceId(bookId);
				if(id == 0)
					imageView.setImageResource(R.drawable.loadingbook);
				else
					imageView.setImageResource(id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * clearApplicationUserData exists from KitKat on; on older versions nothing happens.
	 */
	public void clearApplicationData() {
		if(Build.VERSION_CODES.KITKAT<=Build.VERSION.SDK_INT){
			((ActivityManager)parent.getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData();
		}
	}

	/**
	 * Below 100 for this book, with the progress bar on screen, the bar shows the percent. At 100
	 * for this book the button is reset from the stored status, so it reflects whatever the
	 * download code stored by then. Afterwards the finish event is logged when this book's stored
	 * status is DOWNLOADED.
	 */
	private void updateBookDownloadProgress(int downloadPer,String bookId) {
		if (streamBean == null)
			return;
		if(bookId != null && downloadPer != 100 && streamBean.getCueId().equals(bookId) && fullScreenProgressBar!=null && fullScreenProgressBar.isShown()){
			fullScreenProgressBar.setProgress(downloadPer);
		}else if (downloadPer == 100 && streamBean.getCueId().equals(bookId)	) {
			switchButtons(imgReadOrDownload, application.getSharedInteger(streamBean.getCueId()));
		}
		if(application.getSharedInteger(streamBean.getCueId())==ZipDownloadStatus.DOWNLOADED){
			Bundle bundle=new Bundle();
			bundle.putString("BookName", streamBean.getBookName());
			fbAnalytics.sendEventFB("BookDetailPage_Download_Finished",bundle);
		}
	}

}
