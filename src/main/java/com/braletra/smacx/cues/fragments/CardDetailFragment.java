/*
 * Shows one stream item in detail: a poll or an image asset, its title, description and owner,
 * up/down votes or likes, a pie chart of poll results, the latest comments, and suggested items.
 * The user can also comment, vote, like, flag or delete from here. Network work runs on thread
 * objects that report back through handlers into the public callbacks here, such as sendComment
 * leading to sendCommentSuccess or sendCommentError. Those callbacks check that an activity is
 * still attached before they touch views. streamBean, mCommentBeans and mCommentCount are shared
 * by all of these paths. A standalone fragment fetches comments and suggestions in onCreateView,
 * while one inside a pager waits for startTimers.
 */
package com.braletra.smacx.cues.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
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
import com.braletra.smacx.app.util.customcontrol.AutoResizeTextView;
import com.braletra.smacx.app.util.customcontrol.CustomViewPager;
import com.braletra.smacx.app.util.customcontrol.CustomWebView;
import com.braletra.smacx.app.util.customcontrol.ExtendedScrollView;
import com.braletra.smacx.app.util.customcontrol.OnBottomReachedListener;
import com.braletra.smacx.app.util.customcontrol.SwipeLayout;
import com.braletra.smacx.assets.tasks.DeleteAssetCommentThread;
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
import com.braletra.smacx.cues.fragments.helpers.PollsHelper;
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
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.home.handlers.GetCuesHandler;
import com.braletra.smacx.home.tasks.GetCuesThread;
import com.braletra.smacx.imageloader.CircleTransform;
import com.braletra.smacx.listeners.FetchCommentsListener;
import com.braletra.smacx.listeners.FetchStreamListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A fragment that also listens for the scroll view reaching its bottom, for suggestion fetches and
 * for comment fetches. The suppressed ValidFragment check concerns the constructors that take
 * arguments: when the system re-creates the fragment it calls only the empty one, and every value
 * they stored is lost.
 */
@SuppressLint({"SimpleDateFormat", "ValidFragment", "JavascriptInterface"})
public class CardDetailFragment extends Fragment implements OnBottomReachedListener, FetchStreamListener, FetchCommentsListener {

    // Set only by setCommentCount, when the shown comment count differs from the bean's. Once set
    // it is never cleared, so every later onPause passes the bean to StreamActivity.
    private boolean isUpdated = false;
    // Once true, getSuggestionsFromServer starts no request and setSuggestedCues ignores later
    // results, so suggestion rows are added at most once per fragment.
    private boolean areSuggestionsAdded;
    // True from the suggestion request until its result or error arrives. onBottomReached shows
    // the footer loader only while this is true.
    private boolean mIsFetchingSuggestionsInProgress;
    // Root view, inflated once and cached. onCreateView returns this same tree on later calls
    // instead of inflating again.
    private View view;
    // Poll options and counts that getGraphContent turns into chart rows. It is filled only when
    // the bean has a non-empty cue id; otherwise the chart gets just its header row.
    private ArrayList<PollResultsBean> mPollsList;
    // mPolledId comes from the bean, and a non-empty value lets showGraphsLayout reveal the chart.
    // alertMessage is set only by the rejected/blocked constructor. optionsColorListName is read
    // and written only through getOptionsColorArray and setOptionsColorArray.
    private String mPolledId, alertMessage, optionsColorListName;
    private boolean mPerform;
    // When true, onCreateView clicks polledView once after the view is built, provided a polled id
    // and a registered polledView both exist.
    private boolean shouldSendPoll = false;
    // Screen width run through pxToDp. getGraphContent uses it as the chart's pixel width, and
    // mHeight is half of it.
    private int mWidth;
    private int mHeight;
    private ImageView deletePoll;
    private Activity parent;
    private ArrayList<StreamBean> mPollSuggestions;
    // Together with isRejected, this stops getCommentsFromServer and getSuggestionsFromServer from
    // starting any request.
    private boolean isBlocked = false;
    private boolean isRejected = false;
    // Comment count shown in the header. It starts from the bean and is replaced by the server
    // total on each fetch. It goes up by one when a send succeeds and down by one when a delete
    // succeeds, and setCommentCount copies it back into the bean.
    private int mCommentCount;
    private StreamBean streamBean;
    private AssetType assetType;
    // Comments known to the fragment. getCommentsSuccess replaces the list, sendCommentSuccess
    // adds to it and deleteCommentSuccess removes from it.
    private ArrayList<CommentBean> mCommentBeans;
    // Registered from outside through setPolledView. onCreateView clicks it when shouldSendPoll is
    // set.
    private View polledView;
    private EditText commentEditText;
    private LinearLayout commentsLayout, suggestionsLayout, assetsLayout, graphsLayout;
    private Typeface boldTypeface, normalTypeface;
    private ImageView likes;
    private TextView likesCount, commentCountTextView, upVoteCount, downVoteCount;
    private ProgressBar commentsProgressBar, footerProgress, progressBar;
    private RelativeLayout pollOwnerLayout;
    private TextView noInternetTextView, viewAllText, privateText, pollTotalCountText, tvPollTitle, privatePollText;
    private LinearLayout llPollTitle;
    private ImageView mSharePollIcon, upVote, downVote, flagPoll;
    // Comments sent while a fetch was still running. sendCommentError removes a comment from it,
    // and getCommentsSuccess drops the whole list.
    private ArrayList<CommentBean> addedComments;
    private CustomWebView mWebView;
    private CardView suggestionCardView, mAssetCard, graphCard;
    private Dialog mShareDialog;
    private int mTotalCount;
    // Set only by the constructor that takes a local flag.
    private boolean local = false;
    private Point mScreenSize;
    // One-shot delays created lazily by startCommentsTimer and startSuggestionsTimer, and
    // cancelled by stopTimers.
    private CountDownTimer commentsTimer, suggestionsTimer;
    // Non-null only for the pager constructor. It decides whether the first fetches wait for
    // startTimers, lets deleteStreamBeanSuccess move to a neighbouring page, and goes to each
    // comment row's SwipeCommentListener.
    private CustomViewPager viewPager;
    private ProgressBar mFooterLoading;
    // This item's index in the pager. deleteStreamBeanSuccess uses it to pick the page to show
    // after the item is removed.
    private int position;
    private boolean openKeyBoard;
    private ProgressDialog deleteDialog;
    // True from the start of a comment fetch until its success or error. While it is true,
    // sendComment also records each new comment and its row, so they survive the refreshed list.
    private boolean isFetchingComments;
    // Rows of comments sent during a fetch. getCommentsSuccess puts them back after clearing the
    // layout, and both fetch callbacks then drop the list.
    private ArrayList<View> addedCommentViews;
    private boolean isVotingInProgress;
    private SwipeRefreshLayout swipeRefreshLayout;
    // Read from the application once the view is created, not from the bean. It decides whether
    // likes or votes are shown, which delete thread runs, and which stream the comment threads
    // target.
    private StreamType streamType;

    // Bundle keys used by onSaveInstanceState and read back in onCreateView.
    private static final String STREAM_BEAN_KEY = "stream_bean";
    private static final String ASSET_TYPE_KEY = "asset_type";

    // When the system re-creates this fragment, it uses this empty constructor. Every other field
    // set by the other constructors then starts at its default; streamBean and its asset type come
    // back from the saved state in onCreateView.
    public CardDetailFragment() {
    }

    // Stores only the item. No pager is set, so onCreateView fetches comments and suggestions at
    // once.
    public CardDetailFragment(StreamBean cueBean) {
        streamBean = cueBean;
    }

    // Used for a page inside a pager. The first fetches wait until startTimers runs, and position
    // is the index used to reselect a page after a delete.
    public CardDetailFragment(StreamBean cueBean, CustomViewPager viewPager, int position) {
        streamBean = cueBean;
        this.viewPager = viewPager;
        this.position = position;
    }

    // Stores the item and the flag that makes onCreateView click polledView once.
    public CardDetailFragment(StreamBean cueBean, boolean shouldSendPoll) {
        streamBean = cueBean;
        this.shouldSendPoll = shouldSendPoll;
    }

    // Stores the item and the local flag; the tag argument is not stored.
    public CardDetailFragment(StreamBean mCue, boolean isLocal, String tag) {
        streamBean = mCue;
        this.local = isLocal;
    }

    // Used for rejected or blocked items. Either flag stops comments and suggestions from being
    // fetched.
    public CardDetailFragment(StreamBean cueBean, boolean isRejected, boolean isBlocked, String alertMessage) {
        streamBean = cueBean;
        this.isBlocked = isBlocked;
        this.isRejected = isRejected;
        this.alertMessage = alertMessage;
    }

    // Stores the item and openKeyBoard.
    public CardDetailFragment(boolean openKeyBoard, StreamBean cueBean) {
        streamBean = cueBean;
        this.openKeyBoard = openKeyBoard;
    }

    // Keeps the hosting activity in parent, but only when getActivity already returns it at this
    // point.
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (getActivity() != null) {
            parent = getActivity();
        }

    }

    // Saves the item so that a fragment re-created through the empty constructor can rebuild its
    // content in onCreateView.
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STREAM_BEAN_KEY, streamBean);
        // Without a bean a null type is saved, and onCreateView then leaves the restored bean's
        // type unset.
        outState.putSerializable(ASSET_TYPE_KEY, streamBean != null ? streamBean.getAssetType() : null);
    }

    // Builds the view tree once. A later call returns the cached tree after detaching it from its
    // previous parent, because a view that still has a parent cannot be added to a new container.
    // Restoring the bean, reading its poll data and the stream type, sizing the chart and running
    // initUI all happen only on the first call.
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            // A fragment re-created by the system gets its item back from the saved state. The
            // parcel carries no asset type, so that is saved beside it.
            if (streamBean == null && savedInstanceState != null) {
                streamBean = savedInstanceState.getParcelable(STREAM_BEAN_KEY);
                if (streamBean != null) {
                    streamBean.setAssetType((AssetType) savedInstanceState.getSerializable(ASSET_TYPE_KEY));
                }
            }

            // Inside StreamActivity this fragment contributes no options menu items.
            if (getActivity() instanceof StreamActivity) {
                setHasOptionsMenu(false);
            }

            view = inflater.inflate(R.layout.card_details_fragment, null);

            // Poll results and the polled id are taken only for items with a cue id. Without one,
            // mPollsList stays null and the chart has no option rows.
            if (streamBean != null && !TextUtils.isEmpty(streamBean.getCueId())) {
                mPollsList = streamBean.getmPollresultsList();
                mPolledId = streamBean.getPolledID();
            }

            if (streamBean != null && streamBean.getAssetType() != null) {
                assetType = streamBean.getAssetType();
            }

            streamType = SMACxApplication.getStreamType();

            // Worked example: a 1080 px wide screen with an xdpi of 480 gives 1080 / (480 / 160) =
            // 360, so mWidth is 360 and mHeight is 180.
            mScreenSize = DeviceInfoUtil.getScreenSize(getActivity(), false);
            mWidth = pxToDp(mScreenSize.x);
            mHeight = mWidth / 2;

            // Any exception thrown while building the UI is only printed. The rest of onCreateView
            // still runs, so a partly filled view can be returned.
            try {
                initUI();
            } catch (Exception e) {
                e.printStackTrace();
            }

            changeStatusBarColor(getResources().getColor(R.color.status_bar_color));

            // mPolledId is cleared before the click, so showGraphsLayout sees no polled id from
            // the bean while the click is handled.
            if (shouldSendPoll && !TextUtils.isEmpty(mPolledId) && polledView != null) {
                mPolledId = null;
                polledView.performClick();
            }

            // A standalone fragment fetches now. Pager pages skip this and rely on startTimers,
            // which adds a delay before each request.
            if (viewPager == null) {
                getSuggestionsFromServer();
                getCommentsFromServer();
            }
        } else if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        return view;
    }

    // Finds the views, applies fonts and listeners, then fills the title, description, owner,
    // counts, vote/like state and flag/delete controls from streamBean. It also builds the asset
    // area and, for polls, the chart. Everything inside the first block needs both the cached view
    // and an attached activity. The chart step at the end runs even when that block was skipped.
    @SuppressWarnings("deprecation")
    @SuppressLint({"NewApi", "CutPasteId"})
    private void initUI() {
        if (view != null && getActivity() != null) {

            // The scroll view calls onBottomReached on this fragment, which can show the footer
            // loader while suggestions are loading.
            ExtendedScrollView scrollView = (ExtendedScrollView) view.findViewById(R.id.scroll_view);
            scrollView.setBottomReachedListener(this);

            graphsLayout = (LinearLayout) view.findViewById(R.id.graphs_layout);
            mSharePollIcon = (ImageView) view.findViewById(R.id.poll_share);
            suggestionCardView = (CardView) view.findViewById(R.id.suggestions_card);
            suggestionsLayout = (LinearLayout) view.findViewById(R.id.suggestions_layout);
            mAssetCard = (CardView) view.findViewById(R.id.polls_card);
            assetsLayout = (LinearLayout) view.findViewById(R.id.polls_layout);
            commentsLayout = (LinearLayout) view.findViewById(R.id.comments_layout);
            commentCountTextView = (TextView) view.findViewById(R.id.comments_count_text);
            pollOwnerLayout = (RelativeLayout) view.findViewById(R.id.poll_owner_layout);
            footerProgress = (ProgressBar) view.findViewById(R.id.votes_progress);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            AutoResizeTextView pollTitleView = (AutoResizeTextView) view.findViewById(R.id.poll_title);
            tvPollTitle = (TextView) view.findViewById(R.id.tv_poll_title);
            llPollTitle = (LinearLayout) view.findViewById(R.id.ll_poll_title);
            LinearLayout votesLayout = (LinearLayout) view.findViewById(R.id.votes_layout);
            LinearLayout likesLayout = (LinearLayout) view.findViewById(R.id.likes_layout);
            Button sendButton = (Button) view.findViewById(R.id.comments_send);
            CardView descriptionCard = (CardView) view.findViewById(R.id.description_card);
            TextView descriptionText = (TextView) view.findViewById(R.id.description_text);
            TextView descriptionTitle = (TextView) view.findViewById(R.id.description_title);
            TextView ownerNameText = (TextView) view.findViewById(R.id.owner_name);
            pollTotalCountText = (TextView) view.findViewById(R.id.total_count);
            LinearLayout backButton = (LinearLayout) view.findViewById(R.id.poll_details_back);
            commentEditText = (EditText) view.findViewById(R.id.comment_edit_text);
            noInternetTextView = (TextView) view.findViewById(R.id.no_internet_text);
            commentsProgressBar = (ProgressBar) view.findViewById(R.id.comments_progress);
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
            mFooterLoading = (ProgressBar) view.findViewById(R.id.loadingBar);
            upVoteCount = (TextView) view.findViewById(R.id.upvote_count);
            downVoteCount = (TextView) view.findViewById(R.id.downvote_count);
            flagPoll = (ImageView) view.findViewById(R.id.flag_poll);
            deletePoll = (ImageView) view.findViewById(R.id.delete_poll);
            upVote = (ImageView) view.findViewById(R.id.upVote);
            downVote = (ImageView) view.findViewById(R.id.downVote);
            viewAllText = (TextView) view.findViewById(R.id.view_all);
            TextView mightLikeText = (TextView) view.findViewById(R.id.might_like_text);
            privateText = (TextView) view.findViewById(R.id.private_text);
            privatePollText = (TextView) view.findViewById(R.id.private_poll_share_text);

            boldTypeface = AppPropertiesUtil.getBoldTTF(getActivity());
            normalTypeface = AppPropertiesUtil.getNormalTTF(getActivity());

            graphCard = (CardView) view.findViewById(R.id.graphs_card);

            likesCount = (TextView) view.findViewById(R.id.like_count);
            likes = (ImageView) view.findViewById(R.id.like);

            // Opens the keyboard with the window and resizes the layout, so the comment box stays
            // above the keyboard.
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            // Only the icon is set here. The like count text is filled further down, and only for
            // ASSET streams.
            if (streamBean.isLoved()) {
                likes.setImageResource(R.drawable.likes_selected);
            } else {
                likes.setImageResource(R.drawable.likes);
            }

            if (boldTypeface != null) {
                pollTitleView.setTypeface(boldTypeface);
                descriptionTitle.setTypeface(boldTypeface);
                commentCountTextView.setTypeface(boldTypeface);
                mightLikeText.setTypeface(boldTypeface);
                sendButton.setTypeface(boldTypeface);
                privateText.setTypeface(boldTypeface);
            }

            Typeface italicTypeface = AppPropertiesUtil.getItalicTTF(getActivity());
            if (italicTypeface != null) {
                privatePollText.setTypeface(italicTypeface);
            }

            if (normalTypeface != null) {
                descriptionText.setTypeface(normalTypeface);
                downVoteCount.setTypeface(normalTypeface);
                viewAllText.setTypeface(normalTypeface);
                upVoteCount.setTypeface(normalTypeface);
                pollTotalCountText.setTypeface(normalTypeface);
                noInternetTextView.setTypeface(normalTypeface);
                commentEditText.setTypeface(normalTypeface);
                likesCount.setTypeface(normalTypeface);
            }

            // Each listener receives this fragment so it can call back into the public methods
            // here. Flag and delete share one DetailsOnClickListener.
            viewAllText.setOnClickListener(new ViewCommentsOnClickListener(this));
            DetailsOnClickListener listener = new DetailsOnClickListener(this);
            // Only shows the cursor; it does not move focus or open the keyboard.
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

            // Pull-to-refresh reloads comments only, not suggestions. When offline it shows the
            // banner and stops the spinner at once. When online, getCommentsSuccess or
            // getCommentsError stops it through hideProgress.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {

                    if (getActivity() != null) {
                        if (Util.isOnline(getActivity())) {
                            hideNoInternetView();
                            getCommentsFromServer();
                        } else {
                            showNoInternetView();
                            hideProgress();
                        }
                    }
                }
            });

            // Fills the asset card before the chart is added at the end of initUI.
            addAssets();

            // For a private poll that already has votes, showGraphsLayout makes the chart card
            // visible.
            if (isPrivatePollVoted()) {
                showGraphsLayout();
            }

            // ASSET shows likes and hides the flag icon; CUE shows up/down votes. With no stream
            // type neither layout is changed. The ownership block below sets the flag icon's
            // visibility again, so its result is what stays on screen.
            if (streamType != null) {
                if (streamType == StreamType.ASSET) {
                    flagPoll.setVisibility(View.GONE);
                    likesLayout.setVisibility(View.VISIBLE);
                    votesLayout.setVisibility(View.GONE);
                    likesCount.setText(AppPropertiesUtil.getCountText(streamBean.getLovesCount()) + "");
                } else if (streamType == StreamType.CUE) {
                    likesLayout.setVisibility(View.GONE);
                    votesLayout.setVisibility(View.VISIBLE);
                    upVoteCount.setText(AppPropertiesUtil.getCountText(streamBean.getUpVotes()) + "");
                    downVoteCount.setText(AppPropertiesUtil.getCountText(streamBean.getDownVotes()) + "");
                }
            }

            if (streamBean != null) {
                // The owner gets the delete icon. Anyone else gets the flag icon, selected when
                // the bean is already flagged.
                if (isUserOwnerOfThisPoll()) {
                    deletePoll.setVisibility(View.VISIBLE);
                    flagPoll.setVisibility(View.GONE);
                } else {
                    flagPoll.setVisibility(View.VISIBLE);
                    deletePoll.setVisibility(View.GONE);
                    if (streamBean.isFlagged()) {
                        flagPoll.setSelected(true);
                    } else {
                        flagPoll.setSelected(false);
                    }
                }

                // Listeners are attached only when the item has a cue id. Each vote listener also
                // gets the opposite vote button and the footer progress bar.
                if (!TextUtils.isEmpty(streamBean.getCueId())) {
                    upVote.setOnClickListener(new UpOrDownVoteClickListener(this, VOTING_TYPE.UPVOTE, streamBean.getCueId(), downVote, footerProgress));
                    downVote.setOnClickListener(new UpOrDownVoteClickListener(this, VOTING_TYPE.DOWNVOTE, streamBean.getCueId(), upVote, footerProgress));
                    likes.setOnClickListener(new LikeOnClickListener(this, streamBean.getCueId(), streamBean.isLoved()));
                }

                // Only one button is preselected; an up vote wins if the bean reports both.
                if (streamBean.isUpVoted()) {
                    upVote.setSelected(true);
                } else if (streamBean.isDownVoted()) {
                    downVote.setSelected(true);
                }

                // The inner null check repeats the enclosing one. The total is kept in mTotalCount
                // and shown in short count form.
                if (pollOwnerLayout != null && pollTotalCountText != null) {
                    if (streamBean != null) {
                        mTotalCount = streamBean.getmTotalVotes();
                        pollTotalCountText.setText(AppPropertiesUtil.getCountText(mTotalCount) + "");
                    }
                }

                // Starting value only; the first successful fetch replaces it with the server
                // total.
                mCommentCount = streamBean.getmCommentsCount();

                // The message fills both title views, and the title row is hidden whenever a
                // message is present.
                if (!TextUtils.isEmpty(streamBean.getCueMessage())) {
                    pollTitleView.setText(streamBean.getCueMessage());
                    tvPollTitle.setText(streamBean.getCueMessage());
                    llPollTitle.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(streamBean.getDescription())) {
                    descriptionText.setText(streamBean.getDescription());
                    descriptionCard.setVisibility(View.VISIBLE);
                } else {
                    descriptionCard.setVisibility(View.GONE);
                }

                // An owner whose name is empty or the literal text "null" is treated as unnamed,
                // and the owner row is hidden. Tapping the name opens the owner's profile only
                // when the owner has a user id.
                if (streamBean.getCueOwner() != null) {
                    String mOwnerName = streamBean.getCueOwner().getName();
                    if (!TextUtils.isEmpty(mOwnerName) && !mOwnerName.equals("null")) {
                        ownerNameText.setText(mOwnerName);
                        if (pollOwnerLayout != null) {
                            pollOwnerLayout.setVisibility(View.VISIBLE);
                        }
                        if (!TextUtils.isEmpty(streamBean.getCueOwner().getUserId()) && getActivity() != null) {
                            ownerNameText.setOnClickListener(new ProfileOnClickListener(getActivity(), streamBean.getCueOwner().getUserId(), false));
                        }
                    } else {
                        if (pollOwnerLayout != null) {
                            pollOwnerLayout.setVisibility(View.GONE);
                        }
                    }
                }

            }

            // Shows the comment header and, with more than ten comments, the "view all" link.
            setCommentCount();

        }

        // Only polls get the chart card. For any other type the card is hidden and no web view is
        // created.
        if (assetType != null && assetType == AssetType.POLL) {
            graphCard.setVisibility(View.VISIBLE);
            addGraph(graphsLayout);
        } else {
            graphCard.setVisibility(View.GONE);
        }
    }

    // A poll hands its layout and bean to PollsHelper. Any other asset type gets one ImageView,
    // loaded by Glide with the normal image URL and full disk caching. With no asset type the
    // layout stays empty.
    private void addAssets() {
        if (assetType != null) {
            if (assetType == AssetType.POLL) {
                if (streamBean != null && assetsLayout != null) {
                    PollsHelper helper = new PollsHelper(this, assetsLayout, streamBean);
                    helper.start();
                }
            } else {
                if (assetsLayout != null && getActivity() != null) {
                    if (streamBean != null && streamBean.getNormalImgURL() != null && !TextUtils.isEmpty(streamBean.getNormalImgURL())) {
                        ImageView imageView = new ImageView(getActivity());
                        assetsLayout.addView(imageView);
                        Glide.with(getActivity()).load(streamBean.getNormalImgURL()).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
                    }
                }
            }
        }
    }

    // Shows the chart card when the bean gave a polled id or the item is a private poll with
    // votes. A card that is already visible is left as it is.
    private void showGraphsLayout() {
        if ((!TextUtils.isEmpty(mPolledId) || isPrivatePollVoted()) && graphCard != null) {
            if (graphCard.getVisibility() != View.VISIBLE) {
                graphCard.setVisibility(View.VISIBLE);
            }
        }
    }

    // Inflates the chart layout, sets up its web view with JavaScript enabled and no scroll bars,
    // and loads the page built by getGraphContent. The chart layout is added to the given layout
    // even if no page was loaded. The spinner inside the layout is hidden when the web view
    // reports that loading is complete.
    private void addGraph(LinearLayout linearLayout) {

        if (assetType != null && assetType == AssetType.POLL) {
            if (linearLayout != null) {

                final View view = LayoutInflater.from(getActivity()).inflate(R.layout.poll_graph, null);

                mWebView = (CustomWebView) view.findViewById(R.id.web_view);

                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.setScrollbarFadingEnabled(true);
                mWebView.setLoadCompleteListener(new CustomWebView.LoadCompleteListener() {
                    @Override
                    public void loadComplete() {
                        ProgressBar mProgress = (ProgressBar) view.findViewById(R.id.graph_progress);

                        mProgress.setVisibility(View.INVISIBLE);

                        if (graphsLayout != null && graphsLayout.getVisibility() == View.VISIBLE && graphCard != null && graphCard.getVisibility() == View.VISIBLE) {
                        }

                    }
                });

                // Swallow move events so the chart does not scroll inside the page
                mWebView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            return true;
                        }

                        return false;
                    }
                });

                mWebView.setVerticalScrollBarEnabled(false);
                mWebView.setHorizontalScrollBarEnabled(false);

                // The page is base64-encoded before loading, so characters such as '#' and '%' in
                // labels need no URL escaping for loadData.
                String pollData = getGraphContent();

                if (!TextUtils.isEmpty(pollData)) {
                    String base64 = "";
                    try {
                        // If the encoding fails, base64 stays empty and the web view keeps its
                        // spinner with no content.
                        base64 = Base64.encodeToString(pollData.getBytes("UTF-8"), Base64.DEFAULT);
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

    // Adds one row per non-null suggestion and reveals the card only when the list has entries.
    // The row's tag holds its index in mPollSuggestions. The loop counter also counts null
    // entries, so the tags stay in step with the list even when rows are skipped.
    private void addSuggestions(LinearLayout linearLayout) {
        if (linearLayout != null) {

            if (mPollSuggestions != null && mPollSuggestions.size() > 0) {

                if (suggestionCardView != null) {
                    suggestionCardView.setVisibility(View.VISIBLE);
                }

                for (int i = 0; i < mPollSuggestions.size(); i++) {

                    StreamBean cue = mPollSuggestions.get(i);

                    if (cue != null) {

                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.suggestion_item, null);

                        final ProgressBar suggestionProgressBar = (ProgressBar) view.findViewById(R.id.suggestion_progress);
                        ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
                        TextView titleTextView = (TextView) view.findViewById(R.id.image_title);

                        Typeface typeface = AppPropertiesUtil.getThinTTF(getActivity());

                        if (typeface != null) {
                            titleTextView.setTypeface(typeface);
                        }

                        String title = cue.getCueMessage();

                        // The row spinner is shown only while a background image is loading, and
                        // it is hidden when Glide delivers the image.
                        if (getActivity() != null && !TextUtils.isEmpty(cue.getBackgroundURL())) {
                            suggestionProgressBar.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(cue.getBackgroundURL()).into(new GlideDrawableImageViewTarget(imageView) {
                                @Override
                                public void onResourceReady(GlideDrawable arg0, GlideAnimation<? super GlideDrawable> arg1) {
                                    super.onResourceReady(arg0, arg1);
                                    if (suggestionProgressBar != null) {
                                        suggestionProgressBar.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                        if (!TextUtils.isEmpty(title)) {
                            titleTextView.setText(title);
                        }
                        view.setTag(i);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Before opening the suggestion, the keyboard is hidden both
                                // through the window mode and through the input method manager, so
                                // it does not carry over to the next screen.
                                int i = ((Integer) v.getTag()).intValue();
                                if (getActivity() != null) {
                                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                                }
                                launchSuggestedPollDetailsScreen(i);
                            }
                        });

                        linearLayout.addView(view);
                    }
                }
            }
        }
    }

    // Appends rows for the tail of the list. Worked example: 25 comments give t = 10, so indexes
    // 15 to 24 are shown; 4 comments give t = 4, so indexes 0 to 3 are shown. Rows that fail to
    // build are skipped.
    private void addComments(ArrayList<CommentBean> commentsBeans) {
        if (commentsLayout != null && commentsBeans != null && commentsBeans.size() > 0) {

            // Show at most the last 10 comments
            int t = 10;

            if (commentsBeans.size() < 10) {
                t = commentsBeans.size();
            }

            if (t > 0) {
                commentsLayout.setVisibility(View.VISIBLE);
            }

            for (int i = commentsBeans.size() - t; i < commentsBeans.size(); i++) {
                View commentView = getCommentView(commentsBeans.get(i), false);

                if (commentView != null) {
                    commentsLayout.addView(commentView);
                }
            }
        }
    }

    // Builds one comment row: fonts, time stamp, flag label, author name and picture, and
    // listeners for swipe, retry, delete and flag. With showServerSynching the row starts greyed
    // out with its spinner showing. It returns null when no activity is attached or the comment is
    // null.
    private View getCommentView(final CommentBean commentBean, boolean showServerSynching) {

        View view = null;

        if (getActivity() != null && commentBean != null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

            view = layoutInflater.inflate(R.layout.comment_item, null);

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

            if (boldTypeface != null) {
                flagTextView.setTypeface(boldTypeface);
                deleteTextView.setTypeface(boldTypeface);
            }

            Typeface typeface = AppPropertiesUtil.getThinTTF(getActivity());

            if (typeface != null) {
                userName.setTypeface(typeface);
                userComment.setTypeface(typeface);
            }

            Typeface italicTypeface = AppPropertiesUtil.getItalicTTF(getActivity());

            if (italicTypeface != null) {
                timeStampTextView.setTypeface(italicTypeface);
            }

            // The swipe listener gets the pager, which may be null for a standalone fragment.
            swipeLayout.addSwipeListener(new SwipeCommentListener(viewPager));

            // The retry listener is bound to this row, so retryComment can later resend using this
            // same view.
            retryImageView.setOnClickListener(new RetryCommentOnClickListener(this, view));


            if (showServerSynching) {
                disableViews(progressBar, userName, userComment, profilePicImageView, timeStampTextView);
            }

            // The item's owner may flag or delete any comment. The author check below then hides
            // the flag control on the user's own comments.
            if (streamBean != null && streamBean.getCueOwner() != null) {
                if (isUserOwnerOfThisPoll()) {
                    flagComment.setVisibility(View.VISIBLE);
                    deleteComment.setVisibility(View.VISIBLE);
                }
            }

            if (!TextUtils.isEmpty(commentBean.getCreatedAt())) {

                String time = AppPropertiesUtil.getDate(getActivity(), commentBean.getCreatedAt());

                if (!TextUtils.isEmpty(time)) {
                    timeStampTextView.setText(time);
                }
            }

            if (commentBean.isFlagged()) {
                flagTextView.setText(getResources().getText(R.string.unflag));
            }

            String userId = AppPropertiesUtil.getUserID(getActivity());
            String commentedUserId = null;

            if (commentBean.getUserBean() != null) {
                commentedUserId = commentBean.getUserBean().getUserId();

                // Both ids must be non-blank after trimming and equal before the row counts as the
                // user's own comment.
                if (userId != null && commentedUserId != null && !TextUtils.isEmpty(userId.trim()) && !TextUtils.isEmpty(commentedUserId.trim()) && userId.equals(commentedUserId)) {
                    flagComment.setVisibility(View.GONE);
                    deleteComment.setVisibility(View.VISIBLE);
                }

                if (!TextUtils.isEmpty(commentedUserId) && getActivity() != null) {
                    profilePicImageView.setOnClickListener(new ProfileOnClickListener(getActivity(), commentedUserId, true));
                    userName.setOnClickListener(new ProfileOnClickListener(getActivity(), commentedUserId, true));
                }
            }

            // Both listeners are attached even when their controls stay hidden.
            deleteComment.setOnClickListener(new DeleteCommentOnClickListener(this, commentBean, view));
            flagComment.setOnClickListener(new FlagCommentOnClickListener(this, commentBean, view));

            if (commentBean.getUserBean() != null) {

                if (getActivity() != null && profilePicImageView != null) {

                    String appDirectory = AppPropertiesUtil.getAppDirectory(getActivity());

                    // For the user's own comment, the saved local profile picture is loaded first.
                    // If a picture URL is also present, it is requested afterwards for the same
                    // view, so Glide shows the circular URL image.
                    if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(commentedUserId) && userId.equals(commentedUserId)
                            && !TextUtils.isEmpty(appDirectory) && getActivity() != null) {

                        File file = new File(appDirectory + getActivity().getString(R.string.profile_pic_folder), getActivity().getString(R.string.profile_picture_image_name));

                        if (file != null && file.exists() && !TextUtils.isEmpty(file.getAbsolutePath())) {
                            Glide.with(getActivity()).load(file.getAbsolutePath()).into(profilePicImageView);
                        }
                    }

                    if (!TextUtils.isEmpty(commentBean.getUserBean().getProfilePicURL())) {
                        Glide.with(getActivity()).load(commentBean.getUserBean().getProfilePicURL()).transform(new CircleTransform(getActivity())).into(profilePicImageView);
                    }
                }

                userComment.setText(commentBean.getCommentText());
                userName.setText(commentBean.getUserBean().getName());
            }
        }

        return view;

    }

    // Greys out a row while a send or delete is pending. If any of the five views is missing,
    // nothing changes.
    private void disableViews(ProgressBar commentProgressBar, TextView userName, TextView userComment, ImageView profilePicImageView, TextView timeStampTextView) {
        if (commentProgressBar != null && userName != null && userComment != null && profilePicImageView != null && timeStampTextView != null) {
            commentProgressBar.setVisibility(View.VISIBLE);
            userName.setTextColor(getResources().getColor(R.color.light_gray));
            timeStampTextView.setTextColor(getResources().getColor(R.color.light_gray));
            userComment.setTextColor(getResources().getColor(R.color.light_gray));
            profilePicImageView.setAlpha(0.4f);
        }
    }

    // Undoes disableViews: it hides the spinner and restores the theme colours and full opacity.
    // Like disableViews, it does nothing unless all five views were found.
    private void enableViews(ProgressBar commentProgressBar, TextView userName, TextView userComment, ImageView profilePicImageView, TextView timeStampTextView) {
        if (commentProgressBar != null && userName != null && userComment != null && profilePicImageView != null && timeStampTextView != null) {
            commentProgressBar.setVisibility(View.INVISIBLE);
            userName.setTextColor(getResources().getColor(R.color.theme_color));
            timeStampTextView.setTextColor(getResources().getColor(R.color.theme_color));
            userComment.setTextColor(getResources().getColor(R.color.text_dark_gray));
            profilePicImageView.setAlpha(1.0f);
        }
    }

    // Brings the banner to the front so comment rows added later cannot cover it.
    public void showNoInternetView() {
        if (noInternetTextView != null) {
            if (noInternetTextView.getVisibility() != View.VISIBLE) {
                noInternetTextView.setVisibility(View.VISIBLE);
                noInternetTextView.bringToFront();
            }
        }
    }

    public void hideNoInternetView() {
        if (noInternetTextView != null) {
            if (noInternetTextView.getVisibility() == View.VISIBLE) {
                noInternetTextView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void hideProgress() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    // Sends a new comment. A blank text shows a toast, and being offline shows the banner. A bean
    // is built from the current user, the text, the TEXT type and a creation time in seconds. A
    // greyed row is added at once, and SendCommentsThread posts the comment; its handler reports
    // to sendCommentSuccess or sendCommentError with this row. The count changes only on success.
    public void sendComment(String commentString) {
        if (getActivity() != null && Util.isOnline(getActivity())) {
            if (streamBean != null) {
                hideNoInternetView();

                if (!TextUtils.isEmpty(commentString.trim())) {
                    if (getActivity() != null) {
                        if (Util.isOnline(getActivity())) {
                            hideNoInternetView();
                            UserBean userBean = AppPropertiesUtil.getUserBean(getActivity());
                            CommentBean commentBean = new CommentBean();
                            if (userBean != null) {
                                commentBean.setUserBean(userBean);
                            }
                            commentBean.setCommentText(commentString);
                            commentBean.setCommentType(COMMENT_TYPE.TEXT);

                            // Whole seconds since the epoch. Worked example: 12,345,678 ms gives
                            // "12345".
                            Long tsLong = System.currentTimeMillis() / 1000;
                            String ts = tsLong.toString();

                            commentBean.setCreatedAt(ts);

                            if (commentBean != null) {

                                // Keep comments sent during a fetch so they survive the refreshed list
                                if (isFetchingComments) {
                                    if (addedComments == null) {
                                        addedComments = new ArrayList<CommentBean>();
                                    }
                                    addedComments.add(commentBean);
                                }

                                // The handler is given this row so the result callbacks can
                                // re-enable it or show its retry icon.
                                View view = getCommentView(commentBean, true);

                                if (view != null) {

                                    if (commentsLayout != null) {
                                        commentsLayout.addView(view);
                                        commentsLayout.setVisibility(View.VISIBLE);
                                    }

                                    // Remembered so that getCommentsSuccess can put this row back
                                    // after clearing the layout for the refreshed list.
                                    if (isFetchingComments) {
                                        if (addedCommentViews == null) {
                                            addedCommentViews = new ArrayList<View>();
                                        }
                                        addedCommentViews.add(view);
                                    }

                                    SendCommentsHandler handler = new SendCommentsHandler(this, view);
                                    SendCommentsThread thread;
                                    thread = new SendCommentsThread(getActivity(), handler, streamBean.getCueId(), commentBean, streamType);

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

    // Resends a comment for a row that already exists, for example after a failed send. Unlike
    // sendComment, the new bean has no creation time, the row is not added again, and the comment
    // is not recorded as pending during a fetch. The result arrives in the same callbacks as a
    // first send.
    public void retryComment(View view, String commentString) {
        if (streamBean != null && view != null) {

            if (!TextUtils.isEmpty(commentString.trim())) {
                if (getActivity() != null) {
                    if (Util.isOnline(getActivity())) {
                        hideNoInternetView();
                        UserBean userBean = AppPropertiesUtil.getUserBean(getActivity());
                        CommentBean commentBean = new CommentBean();
                        if (userBean != null) {
                            commentBean.setUserBean(userBean);
                        }
                        if (!TextUtils.isEmpty(commentString.trim())) {
                            commentBean.setCommentText(commentString);
                        }
                        commentBean.setCommentType(COMMENT_TYPE.TEXT);

                        if (commentBean != null && view != null) {
                            SendCommentsHandler handler = new SendCommentsHandler(this, view);
                            SendCommentsThread thread;
                            thread = new SendCommentsThread(getActivity(), handler, streamBean.getCueId(), commentBean, streamType);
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

    // Runs when a send succeeds. It finds the row's child views by their tags, shows "now" as the
    // time, restores the row's colours, adds the comment to mCommentBeans and raises the count by
    // one. Worked example: 10 comments become 11, which makes setCommentCount show "view all".
    public void sendCommentSuccess(final CommentBean commentBean, View view) {
        if (getActivity() != null && isAdded()) {
            if (view != null && commentBean != null) {
                if (mCommentBeans == null) {
                    mCommentBeans = new ArrayList<CommentBean>();
                }

                ProgressBar commentProgressBar = CommentViewsHelper.getCommentProgressBar(view);
                TextView userName = CommentViewsHelper.getCommentTextView(view, getResources().getString(R.string.user_name_comment_tag));
                TextView userComment = CommentViewsHelper.getCommentTextView(view, getResources().getString(R.string.user_comment_tag));
                ImageView profilePicImageView = CommentViewsHelper.getCommentProfileImageView(view, R.id.profile_pic);
                TextView timTextView = CommentViewsHelper.getTimeStampTextView(view, getResources().getString(R.string.time_stamp_tag));

                if (timTextView != null) {
                    timTextView.setText(getResources().getString(R.string.now));
                }

                enableViews(commentProgressBar, userName, userComment, profilePicImageView, timTextView);
                mCommentBeans.add(commentBean);
                mCommentCount++;
                setCommentCount();
            }

        }

    }

    // Runs when a send fails. The comment leaves the pending list, the row's spinner is hidden and
    // its retry icon appears; the row stays greyed out. The error toast is shown even when no row
    // was given.
    public void sendCommentError(CommentBean commentBean, View view) {
        if (getActivity() != null && isAdded()) {
            if (view != null) {
                if (commentBean != null && addedComments != null) {
                    addedComments.remove(commentBean);
                }

                ProgressBar progressBar = CommentViewsHelper.getCommentProgressBar(view);
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                ImageView retryImageView = CommentViewsHelper.getCommentImageView(view, getResources().getString(R.string.retry_comment_tag));
                if (retryImageView != null) {
                    retryImageView.setVisibility(View.VISIBLE);
                }
            }

            Toast.makeText(getActivity(), getResources().getString(R.string.unable_process), Toast.LENGTH_SHORT).show();
        }
    }

    // Fetches the comments once, unless the item is a private or national poll, is rejected or
    // blocked, or there is no bean. isFetchingComments is set before the thread starts, so
    // comments sent from now on are recorded as pending.
    private void getCommentsFromServer() {
        if (streamBean != null && getActivity() != null && !isPrivatePoll() && !isRejected && !isBlocked && !isNationalPoll()) {
            if (Util.isOnline(getActivity())) {
                hideNoInternetView();
                isFetchingComments = true;
                GetCommentsHandler handler = new GetCommentsHandler(this);
                GetCommentsThread thread = new GetCommentsThread(getActivity(), handler, streamBean.getCueId(), COMMENT_TYPE.TEXT, 0, 20, streamType);
                thread.start();

            } else {
                showNoInternetView();
            }
        }
    }

    // Replaces the list with the server result, which is reversed in place first, and sets the
    // count to the server total. The layout is cleared and refilled with at most the last ten
    // comments. Rows of comments sent during the fetch are then appended again, since clearing the
    // layout left them without a parent. With a null list only the flags, spinners and header
    // change.
    public void getCommentsSuccess(ArrayList<CommentBean> commentsBeans, int totalCount) {
        if (getActivity() != null && isAdded()) {
            isFetchingComments = false;
            if (mCommentBeans == null) {
                mCommentBeans = new ArrayList<CommentBean>();
            }

            hideProgress();

            if (commentsBeans != null) {
                int mTempCount = totalCount;
                Collections.reverse(commentsBeans);
                mCommentCount = totalCount;
                mCommentBeans = commentsBeans;

                if (addedComments != null && addedComments.size() > 0) {
                    // Pending comments are not merged here. Their rows are put back below, and
                    // the send callbacks update those rows and the list.
                    mTempCount = totalCount + addedComments.size();
                    addedComments = null;
                }

                if (commentsLayout != null) {
                    if (commentsLayout.getChildCount() > 0) {
                        commentsLayout.removeAllViews();
                        addComments(commentsBeans);
                    } else {
                        addComments(commentsBeans);
                    }
                    if (addedCommentViews != null) {
                        for (View addedView : addedCommentViews) {
                            if (addedView.getParent() == null) {
                                commentsLayout.addView(addedView);
                            }
                        }
                        commentsLayout.setVisibility(View.VISIBLE);
                    }
                }
                addedCommentViews = null;
            }

            setCommentCount();

            if (commentsProgressBar != null && commentsProgressBar.getVisibility() == View.VISIBLE) {
                commentsProgressBar.setVisibility(View.GONE);
            }
        }
    }

    // Ends the fetch and stops the spinners. Pending rows remain in the layout, but they will no
    // longer be re-added by a later fetch.
    public void getCommentsError(String errorMessage) {
        if (getActivity() != null && isAdded()) {
            hideProgress();
            isFetchingComments = false;
            addedCommentViews = null;
            if (commentsProgressBar != null && commentsProgressBar.getVisibility() == View.VISIBLE) {
                commentsProgressBar.setVisibility(View.GONE);
            }
        }
    }

    // Greys the row and starts the delete request. CUE streams use DeleteCueCommentThread and
    // ASSET streams use DeleteAssetCommentThread, both reporting through the same handler. Pager
    // swiping is turned back on first.
    public void deleteComment(CommentBean commentBean, View view) {
        if (commentBean != null && view != null) {
            if (getActivity() != null && isAdded()) {
                if (Util.isOnline(getActivity())) {
                    if (viewPager != null) {
                        viewPager.setSwipeable(true);
                    }

                    hideNoInternetView();

                    ProgressBar commentProgressBar = CommentViewsHelper.getCommentProgressBar(view);
                    TextView userName = CommentViewsHelper.getCommentTextView(view, getResources().getString(R.string.user_name_comment_tag));
                    TextView userComment = CommentViewsHelper.getCommentTextView(view, getResources().getString(R.string.user_comment_tag));
                    ImageView profilePicImageView = CommentViewsHelper.getCommentProfileImageView(view, R.id.profile_pic);
                    TextView timTextView = CommentViewsHelper.getTimeStampTextView(view, getResources().getString(R.string.time_stamp_tag));
                    disableViews(commentProgressBar, userName, userComment, profilePicImageView, timTextView);

                    if (streamType != null) {
                        DeleteCueCommentHandler handler = new DeleteCueCommentHandler(this, view);
                        if (streamType == StreamType.CUE) {

                            DeleteCueCommentThread thread;
                            thread = new DeleteCueCommentThread(getActivity(), handler, commentBean);
                            thread.start();
                        } else if (streamType == StreamType.ASSET) {
                            DeleteAssetCommentThread thread = new DeleteAssetCommentThread(getActivity(), handler, commentBean);
                            thread.start();
                        }
                    }
                }
            } else {
                showNoInternetView();
            }
        }
    }

    // Removes the comment and its row and lowers the count by one, but only when mCommentBeans
    // holds entries. index is not used.
    public void deleteCommentSuccess(CommentBean commentBean, View view, int index) {
        if (getActivity() != null && isAdded()) {
            if (commentBean != null && view != null) {
                if (mCommentBeans != null && mCommentBeans.size() > 0) {
                    mCommentBeans.remove(commentBean);
                    if (commentsLayout != null) {
                        commentsLayout.removeView(view);
                    }
                    mCommentCount--;
                    setCommentCount();
                }
            }
        }
    }

    // A comment with a server id gets an error toast, a re-enabled row and its delete control
    // shown again. A comment without an id is handled as a successful delete, and its row is
    // removed locally.
    public void deleteCommentError(CommentBean commentBean, View view) {
        if (getActivity() != null && isAdded()) {
            if (view != null) {
                View bottomLayout = CommentViewsHelper.getBottomLayoutChild(getActivity(), view, getString(R.string.delete_comment_tag));
                if (commentBean != null) {
                    if (!TextUtils.isEmpty(commentBean.getId())) {

                        Toast.makeText(getActivity(), getResources().getString(R.string.unable_process), Toast.LENGTH_SHORT).show();

                        ProgressBar commentProgressBar = CommentViewsHelper.getCommentProgressBar(view);
                        TextView userName = CommentViewsHelper.getCommentTextView(view, getResources().getString(R.string.user_name_comment_tag));
                        TextView userComment = CommentViewsHelper.getCommentTextView(view, getResources().getString(R.string.user_comment_tag));
                        ImageView profilePicImageView = CommentViewsHelper.getCommentProfileImageView(view, R.id.profile_pic);
                        TextView timTextView = CommentViewsHelper.getTimeStampTextView(view, getResources().getString(R.string.time_stamp_tag));
                        enableViews(commentProgressBar, userName, userComment, profilePicImageView, timTextView);

                        if (bottomLayout != null && bottomLayout.getVisibility() != View.VISIBLE) {
                            bottomLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        deleteCommentSuccess(commentBean, view, 0);
                    }
                }
            }

        }
    }

    // Shows the row's spinner and starts the flag/unflag request. The handler gets both the row
    // and the control that was tapped. Pager swiping is turned back on first.
    public void flagComment(CommentBean commentBean, View view, View flagParentView) {

        if (getActivity() != null && isAdded()) {
            if (commentBean != null && flagParentView != null) {
                if (Util.isOnline(getActivity())) {
                    if (viewPager != null) {
                        viewPager.setSwipeable(true);
                    }
                    ProgressBar commentProgressBar = CommentViewsHelper.getCommentProgressBar(view);
                    if (commentProgressBar != null && commentProgressBar.getVisibility() != View.VISIBLE) {
                        commentProgressBar.setVisibility(View.VISIBLE);
                    }
                    hideNoInternetView();
                    FlagOrUnFlagCommentHandler handler;
                    handler = new FlagOrUnFlagCommentHandler(this, view, flagParentView);
                    FlagOrUnFlagCommentThread thread;
                    thread = new FlagOrUnFlagCommentThread(getActivity(), handler, commentBean);
                    thread.start();
                }
            } else {
                showNoInternetView();
            }
        }

    }

    // Hides the row's spinner and makes the flag control visible. Its label is then set from the
    // returned bean: "unflag" when the bean is flagged, otherwise "flag".
    public void flagCommentSuccess(CommentBean commentBean, View view, int flagButtonIndex) {
        if (getActivity() != null && commentBean != null && view != null) {
            View flagView = CommentViewsHelper.getBottomLayoutChild(getActivity(), view, getString(R.string.flag_comment_tag));
            if (flagView != null) {

                Toast.makeText(getActivity(), getResources().getString(R.string.server_call_success), Toast.LENGTH_SHORT).show();

                ProgressBar commentProgressBar = CommentViewsHelper.getCommentProgressBar(view);

                if (commentProgressBar != null && commentProgressBar.getVisibility() == View.VISIBLE) {
                    commentProgressBar.setVisibility(View.INVISIBLE);
                }

                if (flagView.getVisibility() != View.VISIBLE) {
                    flagView.setVisibility(View.VISIBLE);
                }

                TextView flagTextView = CommentViewsHelper.getFlagTextView(flagView);

                if (flagTextView != null) {
                    if (commentBean.isFlagged()) {
                        flagTextView.setText(getResources().getText(R.string.unflag));
                    } else {
                        flagTextView.setText(getResources().getText(R.string.flag));
                    }
                }
            }
        }
    }

    // Runs only when the poll's flag icon exists and the comment has a server id. It then shows an
    // error toast and restores the row's colours and its flag control.
    public void flagCommentError(CommentBean commentBean, View view) {
        if (getActivity() != null && isAdded()) {
            if (view != null) {
                View flagView = CommentViewsHelper.getBottomLayoutChild(getActivity(), view, getString(R.string.flag_comment_tag));
                if (commentBean != null) {
                    if (flagPoll != null) {
                        if (!TextUtils.isEmpty(commentBean.getId())) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.unable_process), Toast.LENGTH_SHORT).show();
                            ProgressBar commentProgressBar = CommentViewsHelper.getCommentProgressBar(view);
                            TextView userName = CommentViewsHelper.getCommentTextView(view, getResources().getString(R.string.user_name_comment_tag));
                            TextView userComment = CommentViewsHelper.getCommentTextView(view, getResources().getString(R.string.user_comment_tag));
                            ImageView profilePicImageView = CommentViewsHelper.getCommentProfileImageView(view, R.id.profile_pic);
                            TextView timTextView = CommentViewsHelper.getTimeStampTextView(view, getResources().getString(R.string.time_stamp_tag));
                            enableViews(commentProgressBar, userName, userComment, profilePicImageView, timTextView);
                            if (flagView != null && flagView.getVisibility() != View.VISIBLE) {
                                flagView.setVisibility(View.VISIBLE);
                            }

                            Toast.makeText(getActivity(), getResources().getString(R.string.unable_process), Toast.LENGTH_SHORT).show();

                        }
                    }
                }
            }
        }
    }

    // Takes the server's version of the item when one is returned. It hides the footer progress
    // and lets the flag icon be tapped again, keeping the selection that flag() set.
    public void flagPollSuccess(StreamBean cueBean) {
        if (getActivity() != null && isAdded()) {

            if (cueBean != null) {
                streamBean = cueBean;
            }

            Toast.makeText(getActivity(), getResources().getString(R.string.server_call_success), Toast.LENGTH_SHORT).show();

            hideFooterProgress();

            if (flagPoll != null) {
                flagPoll.setClickable(true);
            }
        }
    }

    // Takes the returned item when one is given and sets the flag icon's selection from its
    // flagged state. This replaces the selection that flag() toggled before the request.
    public void flagPollError(StreamBean cueBean) {
        if (getActivity() != null && isAdded()) {

            if (cueBean != null) {
                streamBean = cueBean;
            }

            hideFooterProgress();

            if (flagPoll != null) {
                flagPoll.setClickable(true);

                if (streamBean.isFlagged()) {
                    flagPoll.setSelected(true);
                } else {
                    flagPoll.setSelected(false);
                }
            }

            Toast.makeText(getActivity(), getResources().getString(R.string.unable_process), Toast.LENGTH_SHORT).show();
        }
    }

    // Toggles the flag icon's selection before the request, and blocks further taps until
    // flagPollSuccess or flagPollError runs.
    public void flag() {

        if (getActivity() != null && streamBean != null) {
            if (Util.isOnline(getActivity())) {
                hideNoInternetView();
                showFooterProgress();

                if (flagPoll != null) {
                    flagPoll.setClickable(false);

                    if (streamBean.isFlagged()) {
                        flagPoll.setSelected(false);
                    } else {
                        flagPoll.setSelected(true);
                    }
                }

                FlagOrUnFlagPollHandler handler = new FlagOrUnFlagPollHandler(this);
                FlagOrUnFlagPollThread thread;
                thread = new FlagOrUnFlagPollThread(getActivity(), handler, streamBean);
                thread.start();
            } else {
                showNoInternetView();
            }
        }
    }

    // Updates the header text and the "view all" link from mCommentCount. Worked example: 10 hides
    // the link and 11 shows it; a negative count leaves the link as it is. The count is copied
    // into the bean, and isUpdated marks it for onPause.
    private void setCommentCount() {
        if (commentCountTextView != null && commentsLayout != null) {
            if (mCommentCount >= 0 && mCommentCount <= 10) {
                if (viewAllText != null) {
                    if (viewAllText.getVisibility() == View.VISIBLE) {
                        viewAllText.setVisibility(View.INVISIBLE);
                    }
                }
            } else if (mCommentCount > 10) {
                if (viewAllText != null) {
                    if (viewAllText.getVisibility() != View.VISIBLE) {
                        viewAllText.setVisibility(View.VISIBLE);
                    }
                }
            }
            commentCountTextView.setText(AppPropertiesUtil.getCountText(mCommentCount) + " " + getResources().getString(R.string.comments));
        }

        if (streamBean != null && streamBean.getmCommentsCount() != mCommentCount) {
            streamBean.setmCommentsCount(mCommentCount);
            isUpdated = true;
        }
    }

    // Requests suggestions related to this item's cue id for the current user. The same exclusions
    // as for comments apply, and nothing is requested once suggestions have been added.
    private void getSuggestionsFromServer() {

        if (!isPrivatePoll() && !isRejected && !isBlocked && !isNationalPoll() && !areSuggestionsAdded && streamBean != null) {
            String id = streamBean.getCueId();
            mIsFetchingSuggestionsInProgress = true;
            GetCuesHandler handler = new GetCuesHandler(this);
            GetCuesThread thread = new GetCuesThread(getActivity(), handler, Coverage.SUGGESTIONS, 0, null, id, null, AppPropertiesUtil.getUserID(getActivity()));
            thread.start();
        }
    }

    // Takes only the first result. A null or empty list still sets areSuggestionsAdded but leaves
    // the suggestions card hidden.
    public void setSuggestedCues(ArrayList<StreamBean> cueBeans) {
        if (getActivity() != null && isAdded() && !areSuggestionsAdded) {
            areSuggestionsAdded = true;
            mPollSuggestions = cueBeans;
            addSuggestions(suggestionsLayout);
            mIsFetchingSuggestionsInProgress = false;

            if (mFooterLoading != null) {
                mFooterLoading.setVisibility(View.GONE);
            }
        }
    }

    // Ends the loading state, leaving areSuggestionsAdded false, so a later
    // getSuggestionsFromServer call can try again.
    public void setSuggestedCuesFetchError() {
        if (getActivity() != null && isAdded()) {
            mIsFetchingSuggestionsInProgress = false;
            if (mFooterLoading != null) {
                mFooterLoading.setVisibility(View.GONE);
            }
        }
    }

    // Only StreamActivity can open a suggestion; it receives the whole list and the tapped index.
    // In any other host a tap does nothing.
    private void launchSuggestedPollDetailsScreen(int index) {

        if (mPollSuggestions != null && index >= 0 && getActivity() != null && getActivity() instanceof StreamActivity) {
            ((StreamActivity) getActivity()).showPollsFragment(mPollSuggestions, index);
        }
    }

    // Builds an HTML page whose script draws a 3D pie chart: a header row, then one row per option
    // with a non-empty label and its vote count, then the item's message as the chart title. Each
    // label is HTML-encoded, escaped for a single-quoted JavaScript string, and decoded again in
    // the page by decodeHtmlEntity. Worked example: options "Yes" with 3 votes and "No" with 5
    // give the rows [decodeHtmlEntity('Yes'),3] and [decodeHtmlEntity('No'),5]. The chart's div is
    // mWidth by mHeight pixels.
    public String getGraphContent() {

        String content = "";
        String title = "";
        // This is a JavaScript regex literal pasted verbatim into the script, not a Java pattern.
        // It matches numeric entities such as &#39; and turns each back into its character, so
        // &#39; becomes an apostrophe.
        final String pattern = "/&#(\\d+);/g";

        if (streamBean != null && !TextUtils.isEmpty(streamBean.getCueMessage())) {
            title = streamBean.getCueMessage();

            // If encoding throws, the title keeps its raw text; escapeJsString still escapes it
            // for the script.
            try {
                title = TextUtils.htmlEncode(title);
            } catch (Exception e) {
            }

        }

        content = content + "<html>" +
                "<head>" + "<script type=\"text/javascript\" src=\"https://www.google.com/jsapi\"></script>" +
                "<script type=\"text/javascript\">" +
                "google.load(\"visualization\", \"1\", {packages:[\"corechart\"]});" +
                "google.setOnLoadCallback(drawChart);" +
                "var decodeHtmlEntity = function(str) {" +
                "  return str.replace( " + pattern + ", function(match, dec) {" +
                "return String.fromCharCode(dec);" +
                "  });" +
                "};" +
                "function drawChart() {" +
                " var data = google.visualization.arrayToDataTable([" +
                "['Poll Option', 'Votes Count']";

        // Options whose label encodes to an empty string are left out, together with their counts.
        if (mPollsList != null) {
            for (int i = 0; i < mPollsList.size(); i++) {
                PollResultsBean resultBean = mPollsList.get(i);
                if (resultBean != null) {
                    String escapeText = TextUtils.htmlEncode(resultBean.getDescription());
                    if (!TextUtils.isEmpty(escapeText)) {
                        content = content + ",[decodeHtmlEntity('" + escapeJsString(escapeText) + "')," + resultBean.getCount() + "]";
                    }
                }
            }
        }

        content = content + "]);" + "var options = {" +
                "title: decodeHtmlEntity('" + escapeJsString(title) + "')," +
                "is3D: true,'legend': {" +
                " 'textStyle': {" +
                " 'color': 'red'" +
                " }" +
                " }" +
                "};" +
                "var chart = new google.visualization." +
                "PieChart(document.getElementById('piechart_3d'));" +
                "chart.draw(data, options);" +
                "}" +
                "</script>" +
                "</head>" +
                "<body>" +
                "<div id=\"piechart_3d\" style=\"width: " + mWidth + "px; height: " + mHeight + "px;\"></div>" +
                "</body>" +
                "</html>";

        return content;
    }

    private static String escapeJsString(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\x3c"); break;
                case '>': sb.append("\\x3e"); break;
                case '\u2028': sb.append("\\x20\\x28"); sb.setLength(sb.length() - 8); sb.append(" "); break;
                case '\u2029': sb.append(" "); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    // Divides by xdpi / 160 instead of the display's density, then rounds. Worked example: 720 px
    // at an xdpi of 320 gives 720 / 2 = 360. It needs an attached activity.
    public int pxToDp(int px) {
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        int dp = Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return dp;
    }

    // Updates the vote buttons and counts before the server answers. An up vote adds one to the up
    // count and selects it. If the item was down-voted, the down count drops by one, with a floor
    // of zero, and its button is deselected. Down votes mirror this. Worked example: up 4, down 2
    // and down-voted, then an up vote gives up 5, down 1.
    public void handleVoteClick(VOTING_TYPE votingType) {
        if (getActivity() != null && isAdded() && streamBean != null && votingType != null && upVote != null && downVote != null && footerProgress != null) {

            if (votingType == VOTING_TYPE.UPVOTE) {
                if (upVoteCount != null && upVote != null) {
                    upVoteCount.setText(AppPropertiesUtil.getCountText(streamBean.getUpVotes() + 1) + "");
                    upVote.setSelected(true);
                    streamBean.setUpVoted(true);
                    streamBean.setUpVotes(streamBean.getUpVotes() + 1);
                    if (streamBean.isDownVoted() && downVoteCount != null && downVote != null) {
                        if (streamBean.getDownVotes() > 0) {
                            downVoteCount.setText(AppPropertiesUtil.getCountText(streamBean.getDownVotes() - 1) + "");
                            streamBean.setDownVotes(streamBean.getDownVotes() - 1);
                        } else {
                            downVoteCount.setText("0");
                            streamBean.setDownVotes(0);
                        }
                        downVote.setSelected(false);
                    }
                }
            } else if (votingType == VOTING_TYPE.DOWNVOTE) {
                if (downVoteCount != null && downVote != null) {
                    downVoteCount.setText(AppPropertiesUtil.getCountText(streamBean.getDownVotes() + 1) + "");
                    downVote.setSelected(true);
                    streamBean.setDownVoted(true);
                    streamBean.setDownVotes(streamBean.getDownVotes() + 1);
                    if (streamBean.isUpVoted() && upVoteCount != null && upVote != null) {
                        if (streamBean.getUpVotes() > 0) {
                            upVoteCount.setText(AppPropertiesUtil.getCountText(streamBean.getUpVotes() - 1) + "");
                            streamBean.setUpVotes(streamBean.getUpVotes() - 1);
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

    // Makes both vote buttons clickable again and hides the footer progress; the counts already
    // set by handleVoteClick stay.
    public void handleUpOrDownVoteSuccess(VOTING_TYPE votingType) {
        if (getActivity() != null && isAdded() && getActivity() != null && isAdded() && streamBean != null && footerProgress != null) {
            upVote.setClickable(true);
            downVote.setClickable(true);
            footerProgress.setVisibility(View.INVISIBLE);
        }
    }

    // Makes both vote buttons clickable again, hides the footer progress and shows an error toast.
    public void handleUpOrDownVoteFailure(VOTING_TYPE votingType) {
        if (getActivity() != null && isAdded() && upVote != null && downVote != null && footerProgress != null) {
            upVote.setClickable(true);
            downVote.setClickable(true);
            footerProgress.setVisibility(View.INVISIBLE);
            Toast.makeText(getActivity(), getResources().getString(R.string.unable_process), Toast.LENGTH_SHORT).show();
        }
    }

    // Only on Lollipop and later. The window must draw the system bar backgrounds and must not
    // have a translucent status bar, or setStatusBarColor has no visible effect.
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

    // Passes the item to StreamActivity while the comment count has changed in this fragment, so
    // the list there can reflect the new count.
    public void onPause() {
        super.onPause();
        if (streamBean != null && isUpdated && getActivity() != null && getActivity() instanceof StreamActivity) {
            ((StreamActivity) getActivity()).addUpdatedCueBean(streamBean);
        }
    }

    private void showFooterProgress() {
        if (footerProgress != null && footerProgress.getVisibility() != View.VISIBLE) {
            footerProgress.setVisibility(View.VISIBLE);
        }
    }

    private void hideFooterProgress() {
        if (footerProgress != null && footerProgress.getVisibility() == View.VISIBLE) {
            footerProgress.setVisibility(View.INVISIBLE);
        }
    }

    // Shows a cancelable progress dialog and starts the delete request. The result arrives in
    // deleteStreamBeanSuccess or deleteStreamBeanError, and both close the dialog.
    public void deleteStreamBean() {
        if (getActivity() != null && streamBean != null) {
            if (Util.isOnline(getActivity())) {

                deleteDialog = new ProgressDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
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

    // Inside StreamActivity, removes the item, refreshes the pager's adapter and picks a page.
    // Worked example: five items with position 4 deleted leave four, so page 3 is shown; deleting
    // position 2 keeps page 2, which now holds the next item. Any other host is finished.
    public void deleteStreamBeanSuccess(StreamBean streamBean) {
        if (getActivity() != null && isAdded()) {
            if (deleteDialog != null) {
                if (deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
            }

            if (getActivity() instanceof StreamActivity) {
                ((StreamActivity) getActivity()).deleteBean(streamBean);

                ArrayList<StreamBean> cueBeans = ((StreamActivity) getActivity()).getmCues();

                if (cueBeans != null && viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter() instanceof ViewPageAdapter) {
                    ((ViewPageAdapter) viewPager.getAdapter()).updateCuesAdapter(cueBeans);
                    if (cueBeans.size() > position) {
                        viewPager.setCurrentItem(position);
                    } else {
                        if (position > 0) {
                            viewPager.setCurrentItem(position - 1);
                        } else {
                            viewPager.setCurrentItem(0);
                        }
                    }
                }
            } else {
                getActivity().finish();
            }
        }
    }

    public void deleteStreamBeanError() {
        if (getActivity() != null && isAdded()) {
            if (deleteDialog != null) {
                if (deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
            }

            Toast.makeText(getActivity(), getResources().getString(R.string.unable_process), Toast.LENGTH_SHORT).show();
        }
    }

    // An item without an owner is not owned by the user.
    private boolean isUserOwnerOfThisPoll() {

        // Compares the stored user id with the owner's id, and both must be non-empty.
        if (streamBean != null && streamBean.getCueOwner() != null) {
            String userId = AppPropertiesUtil.getUserID(getActivity());
            String pollOwnerId = streamBean.getCueOwner().getUserId();

            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(pollOwnerId) && userId.equals(pollOwnerId)) {
                return true;
            }
        }

        return false;
    }

    // The footer loader appears only while suggestions are still loading. setSuggestedCues and
    // setSuggestedCuesFetchError hide it again.
    @Override
    public void onBottomReached() {
        if (mIsFetchingSuggestionsInProgress && mFooterLoading != null) {
            mFooterLoading.setVisibility(View.VISIBLE);
        }
    }

    // Only stored and returned here.
    public boolean isVotingInProgress() {
        return isVotingInProgress;
    }

    public void setVotingInProgress(boolean isVotingInProgress) {
        this.isVotingInProgress = isVotingInProgress;
    }

    public String getOptionsColorArray() {
        return optionsColorListName;
    }

    public void setOptionsColorArray(String optionsColorArray) {
        this.optionsColorListName = optionsColorArray;
    }

    // Acts only for pager pages. It hides the keyboard, then fetches comments after one second and
    // suggestions after two.
    public void startTimers() {
        if (viewPager != null) {
            if (getActivity() != null) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
            startCommentsTimer();
            startSuggestionsTimer();
        }
    }

    private void startCommentsTimer() {

        if (commentsTimer == null) {
            // onFinish fires once after 1000 ms and the ticks do nothing. The timer is reused, and
            // start() restarts its countdown.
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

        if (commentsTimer != null) {
            commentsTimer.start();
        }
    }

    private void startSuggestionsTimer() {
        if (suggestionsTimer == null) {
            // Runs its fetch one second after the comments timer. getSuggestionsFromServer still
            // skips the request once suggestions have been added.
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

        if (suggestionsTimer != null) {
            suggestionsTimer.start();
        }
    }


    // Cancels any pending delayed fetch; a cancelled timer never reaches onFinish.
    private void stopTimers() {
        if (suggestionsTimer != null) {
            suggestionsTimer.cancel();
        }
        if (commentsTimer != null) {
            commentsTimer.cancel();
        }
    }

    public void onDestroy() {
        stopTimers();
        super.onDestroy();
    }

    // Any delayed fetch scheduled before the resume is cancelled, so only a later startTimers call
    // schedules new ones.
    public void onResume() {
        stopTimers();
        super.onResume();
    }

    // A cue state of 2 counts as private. Such items load no comments or suggestions.
    private boolean isPrivatePoll() {
        if (streamBean != null && streamBean.getCueState() == 2) {
            return true;
        }

        return false;
    }

    // A cue state of 3 counts as national. Such items also load no comments or suggestions.
    private boolean isNationalPoll() {
        if (streamBean != null && streamBean.getCueState() == 3) {
            return true;
        }

        return false;
    }

    // Private, by the same state value, and with at least one vote in total. This case alone
    // reveals the chart without a polled id.
    private boolean isPrivatePollVoted() {
        if (streamBean != null && streamBean.getCueState() == 2 && streamBean.getmTotalVotes() > 0) {
            return true;
        }

        return false;
    }

    public View getPolledView() {
        return polledView;
    }

    public void setPolledView(View polledView) {
        this.polledView = polledView;
    }

    // Toggles the like state using the number currently shown. Unliking with a shown count of 0
    // changes only the bean, not the text or icon.
    public void updateLikes() {
        if (getActivity() != null && isAdded() && likes != null && likesCount != null && streamBean != null) {

            int count = AppPropertiesUtil.getInt(likesCount.getText().toString());

            if (streamBean.isLoved()) {
                streamBean.setLoved(false);
                if (count > 0) {
                    likesCount.setText((count - 1) + "");
                    likes.setImageResource(R.drawable.likes);
                }
            } else {
                streamBean.setLoved(true);
                likesCount.setText((count + 1) + "");
                likes.setImageResource(R.drawable.likes_selected);
            }
            // The listener holds the like state it sends, so it is rebuilt for the new state.
            likes.setOnClickListener(new LikeOnClickListener(this, streamBean.getCueId(), streamBean.isLoved()));
        }
    }

    // Shows the server's message when there is one, otherwise the generic error.
    public void onLikeError(String obj) {
        if (getActivity() != null && isAdded()) {
            if (!TextUtils.isEmpty(obj)) {
                Toast.makeText(getActivity(), obj, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), getString(R.string.unable_process), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Suggestion results from the fetch listener go through setSuggestedCues.
    @Override
    public void onFetchSuccess(ArrayList<StreamBean> streamBeans) {
        setSuggestedCues(streamBeans);
    }

    @Override
    public void onFetchError(String description) {
        setSuggestedCuesFetchError();
    }
}
