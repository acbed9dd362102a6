/*
 * Shows flagged comments in a RecyclerView, one swipeable row per CommentBean, with the author's
 * avatar, name, text, date and poll title. Each row wires several listeners: taps on the avatar or
 * name open the author's profile, swipes are coordinated with the enclosing CustomViewPager, and
 * the flag control gets a FlagCommentOnClickListener with the row position. A tap on the row
 * itself starts a background fetch of the comment's stream details. The adapter reads the list
 * held in commentBeans, which updateAdapter replaces wholesale before redrawing every row.
 */
package com.braletra.smacx.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velbevel.bulbul.R;
import com.bumptech.glide.Glide;
import com.braletra.smacx.app.model.CommentBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.customcontrol.AutoResizeTextView;
import com.braletra.smacx.app.util.customcontrol.CustomViewPager;
import com.braletra.smacx.app.util.customcontrol.SwipeLayout;
import com.braletra.smacx.cues.comments.listeners.FlagCommentOnClickListener;
import com.braletra.smacx.cues.comments.listeners.SwipeCommentListener;
import com.braletra.smacx.cues.listeners.ProfileOnClickListener;
import com.braletra.smacx.cues.privatecues.handlers.GetStreamDetailsHandler;
import com.braletra.smacx.cues.privatecues.tasks.GetStreamDetailsThread;
import com.braletra.smacx.imageloader.CircleTransform;
import com.braletra.smacx.settings.fragments.FlaggedCommentsFragment;

import java.util.ArrayList;

public class FlaggedCommentsAdapter extends RecyclerView.Adapter<FlaggedCommentsAdapter.ViewHolder> {

    private Fragment fragment;
    private CustomViewPager viewPager;
    /**
     * Reloaded from AppPropertiesUtil on every bind, so these hold only the most recently fetched
     * fonts.
     */
    private Typeface boldTypeface, thinTypeface, italicTypeface;
    private ArrayList<CommentBean> commentBeans;

    public FlaggedCommentsAdapter(Fragment fragment, CustomViewPager viewPager, ArrayList<CommentBean> commentBeanList) {
        super();
        this.fragment = fragment;
        commentBeans = commentBeanList;
        this.viewPager = viewPager;
    }

    @Override
    public FlaggedCommentsAdapter.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        // The row view's click listener is the holder itself, which handles taps in
        // ViewHolder.onClick. The holder keeps the fragment's activity as it was at creation time,
        // and onClick does nothing if that was null.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.flagged_comment_item, viewGroup, false);
        ViewHolder vh = new ViewHolder(view, fragment.getActivity());
        view.setOnClickListener(vh);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int i) {

        if (fragment == null || fragment.getActivity() == null || commentBeans == null || commentBeans.size() <= 0) {
            return;
        }

        CommentBean commentBean = commentBeans.get(i);

        if (TextUtils.isEmpty(commentBean.getId())) {
            return;
        } else {
            // Marks the bean in the shared list as flagged, so the FlagCommentOnClickListener
            // attached below sees it in the flagged state.
            commentBean.setFlagged(true);
        }

        if (commentBean != null && commentBean.getUserBean() != null) {
            if (holder.imageView != null) {
                if (!TextUtils.isEmpty(commentBean.getUserBean().getProfilePicURL())) {
                    Glide.with(fragment).load(commentBean.getUserBean().getProfilePicURL()).
                            transform(new CircleTransform(fragment.getActivity()))
                            .into(holder.imageView);
                } else {
                    // Clearing first cancels any Glide load still pending for this recycled
                    // ImageView, so a late image from an earlier row can't replace the
                    // placeholder.
                    Glide.clear(holder.imageView);
                    holder.imageView.setImageResource(R.drawable.userpic);
                }
            }

            boldTypeface = AppPropertiesUtil.getBoldTTF(fragment.getActivity());
            if (boldTypeface != null) {
                holder.flagTextView.setTypeface(boldTypeface);
            }
            thinTypeface = AppPropertiesUtil.getThinTTF(fragment.getActivity());
            if (thinTypeface != null) {
                holder.userName.setTypeface(thinTypeface);
                holder.userComment.setTypeface(thinTypeface);
            }

            italicTypeface = AppPropertiesUtil.getItalicTTF(fragment.getActivity());
            if (italicTypeface != null) {
                holder.timeStampTextView.setTypeface(italicTypeface);
                holder.pollTitleTextView.setTypeface(italicTypeface);
            }

            holder.userComment.setText(commentBean.getCommentText());
            holder.userName.setText(commentBean.getUserBean().getName());
            holder.flagComment.setVisibility(View.VISIBLE);
            // The progress bar starts hidden. It is handed to FlagCommentOnClickListener, which
            // can show it while a flag action runs.
            holder.progressBar.setVisibility(View.GONE);

            if (fragment != null && fragment.getActivity() != null) {
                if (!TextUtils.isEmpty(commentBean.getCreatedAt())) {
                    String createdAt = AppPropertiesUtil.getDate(fragment.getActivity(), commentBean.getCreatedAt());
                    if (!TextUtils.isEmpty(createdAt)) {
                        holder.timeStampTextView.setText(createdAt);
                    }
                }
            }

            if (!TextUtils.isEmpty(commentBean.getPollTitle())) {
                // For example, a poll title "Best pizza" is shown as "Poll: Best pizza".
                holder.pollTitleTextView.setText("Poll: " + commentBean.getPollTitle());
            }

            //Set On OnClickListener
            if (commentBean.getUserBean() != null) {
                String commentUserId = commentBean.getUserBean().getUserId();
                if (!TextUtils.isEmpty(commentUserId)) {
                    if (fragment.getActivity() != null) {
                        // The same profile listener is put on the avatar and the name, so tapping
                        // either opens the author's profile. Without a user id, neither view gets
                        // a listener.
                        holder.imageView.setOnClickListener(new ProfileOnClickListener(fragment.getActivity(), commentUserId, true));
                        holder.userName.setOnClickListener(new ProfileOnClickListener(fragment.getActivity(), commentUserId, true));
                    }
                }
            }

            if (viewPager != null) {
                // Swipe events in the row are passed on through SwipeCommentListener with the
                // CustomViewPager, so a row swipe and a page swipe can be told apart.
                holder.swipeLayout.addSwipeListener(new SwipeCommentListener(viewPager));
            }

            // The bind position i is captured here, so it identifies the row as it was when this
            // bind ran.
            holder.flagComment.setOnClickListener(new FlagCommentOnClickListener(fragment, commentBean, holder.progressBar, i));
        }

    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 rows, so onBindViewHolder is never asked for a position in
        // a missing list.
        if (commentBeans != null && commentBeans.size() > 0) {
            return commentBeans.size();
        } else {
            return 0;
        }
    }

    /**
     * Keeps a reference to the given list rather than a copy, and redraws every row, with no
     * per-item animations.
     */
    public void updateAdapter(ArrayList<CommentBean> commentBeanList) {
        commentBeans = commentBeanList;
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's child views once, at creation, so each later bind only sets their
     * contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Context context;
        private ImageView imageView;
        private TextView userComment, userName, timeStampTextView, flagTextView;
        private AutoResizeTextView pollTitleTextView;
        private LinearLayout flagComment;
        private SwipeLayout swipeLayout;
        private ProgressBar progressBar;

        public ViewHolder(View view, Context ctx) {
            super(view);
            context = ctx;
            if (view != null) {
                imageView = (ImageView) view.findViewById(R.id.profile_pic);
                userComment = (TextView) view.findViewById(R.id.user_comment);
                userName = (TextView) view.findViewById(R.id.user_name);
                flagTextView = (TextView) view.findViewById(R.id.flag_comment);
                flagComment = (LinearLayout) view.findViewById(R.id.flag_comment_layout);
                timeStampTextView = (TextView) view.findViewById(R.id.time_stamp);
                swipeLayout = (SwipeLayout) view.findViewById(R.id.swipelayout);
                pollTitleTextView = (AutoResizeTextView) view.findViewById(R.id.poll_title);
                progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_comment);
            }
        }

        @Override
        public void onClick(final View view) {

            if (context == null || fragment == null || !(fragment instanceof FlaggedCommentsFragment) || commentBeans == null || commentBeans.size() < getPosition()) {
                return;
            }

            CommentBean bean = commentBeans.get(getPosition());
            if (bean == null) {
                return;
            }

            String pollId = bean.getPollId();
            String userID = AppPropertiesUtil.getUserID(context);
            if (TextUtils.isEmpty(pollId) || TextUtils.isEmpty(userID)) {
                return;
            }

            ((FlaggedCommentsFragment) fragment).showProgressBar();


            // The fetch runs on a new thread. Its result goes to a GetStreamDetailsHandler built
            // around the fragment, which is where the flow goes on after the progress bar is
            // shown.
            GetStreamDetailsHandler streamDetailsHandler = new GetStreamDetailsHandler(fragment, null, null);
            GetStreamDetailsThread getStreamDetailsThread = new GetStreamDetailsThread(context, pollId, userID, streamDetailsHandler);
            getStreamDetailsThread.start();


        }
    }
}
