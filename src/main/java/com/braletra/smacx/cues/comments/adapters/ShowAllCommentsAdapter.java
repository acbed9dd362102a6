/*
 * Binds a list of CommentBean objects into comment_item rows of a RecyclerView owned by a
 * fragment. Each bind fills in the picture, name, text and timestamp, and picks the flag label. It
 * then decides which of the flag and delete controls the viewer sees by comparing the ID held by
 * AppPropertiesUtil with the cue owner's ID and the comment author's ID. Delete and flag taps go
 * to listeners that receive the fragment, the comment and the row view. updateAdapter replaces the
 * list wholesale and redraws every row.
 */
package com.braletra.smacx.cues.comments.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevel.bulbul.R;
import com.bumptech.glide.Glide;
import com.braletra.smacx.app.model.CommentBean;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.cues.comments.listeners.DeleteCommentOnClickListener;
import com.braletra.smacx.cues.comments.listeners.FlagCommentOnClickListener;
import com.braletra.smacx.cues.listeners.ProfileOnClickListener;
import com.braletra.smacx.imageloader.CircleTransform;

import java.util.ArrayList;

public class ShowAllCommentsAdapter extends RecyclerView.Adapter<ShowAllCommentsAdapter.ViewHolder>{

    private Typeface boldTypeface;
    private Typeface thinTypeface;
    private Typeface italicTypeface;
    /**
     * Stream whose owner may delete any comment in it; when this or its owner is null, owner
     * rights are never granted.
     */
    private StreamBean mCueBean;

    /**
     * Backing list read by position; it may be null, which getItemCount treats as empty.
     */
    private ArrayList<CommentBean> commentBeans;
    private Fragment fragment;

    public ShowAllCommentsAdapter(Fragment fragment, StreamBean mCueBean, ArrayList<CommentBean> commentBeans){
        this.fragment = fragment;
        this.commentBeans = commentBeans;
        this.mCueBean = mCueBean;
    }

    @Override
    public ShowAllCommentsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comment_item, parent, false);
        // The holder keeps the fragment's activity as its context, so a fragment that is not
        // attached at this point passes null.
        ShowAllCommentsAdapter.ViewHolder vh = new ShowAllCommentsAdapter.ViewHolder(view, fragment.getActivity());
        // The whole row forwards its clicks to the holder.
        view.setOnClickListener(vh);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ShowAllCommentsAdapter.ViewHolder holder, final int position) {
        // Binding is skipped entirely while the fragment has no activity, because typefaces,
        // dates, the user ID and the profile listeners all need it.
        if (fragment != null && fragment.getActivity() != null) {
            if (commentBeans != null && commentBeans.size() > 0) {

                CommentBean commentBean = commentBeans.get(position);

                // A comment without a user bean is not bound, since the picture, the name and the
                // profile links all come from that user.
                if (commentBean != null && commentBean.getUserBean() != null) {

                    if (holder.imageView != null) {
                        // With an empty picture URL the row shows the default picture.
                        if(!TextUtils.isEmpty(commentBean.getUserBean().getProfilePicURL()))
                            Glide.with(fragment)
                                    .load(commentBean.getUserBean().getProfilePicURL())
                                    .transform(new CircleTransform(fragment.getActivity()))
                                    .into(holder.imageView);
                        else
                            Glide.with(fragment).load(R.drawable.userpic).into(holder.imageView);
                    }

                    // Typefaces are looked up on every bind and applied only when found, so a
                    // missing font leaves the layout's own typeface in place.
                    boldTypeface = AppPropertiesUtil.getBoldTTF(fragment.getActivity());

                    if (boldTypeface != null) {
                        holder.flagTextView.setTypeface(boldTypeface);
                        holder.deleteTextView.setTypeface(boldTypeface);
                    }

                    thinTypeface = AppPropertiesUtil.getThinTTF(fragment.getActivity());

                    if (thinTypeface != null) {
                        holder.userName.setTypeface(thinTypeface);
                        holder.userComment.setTypeface(thinTypeface);
                    }

                    italicTypeface = AppPropertiesUtil.getItalicTTF(fragment.getActivity());

                    if (italicTypeface != null) {
                        holder.timeStampTextView.setTypeface(italicTypeface);
                    }


                    holder.userComment.setText(commentBean.getCommentText());
                    holder.userName.setText(commentBean.getUserBean().getName());

                    // This ID is compared below with both the cue owner's ID and the comment
                    // author's ID.
                    String userId = AppPropertiesUtil.getUserID(fragment.getActivity());

                    // Flagged comments switch the label to the unflag text; others get the row's original label.
                    if(commentBean.isFlagged())
                        holder.flagTextView.setText(fragment.getResources().getText(R.string.unflag));
                    else
                        holder.flagTextView.setText(holder.flagText);

                    // Holders are recycled, so both controls are reset to the default on every
                    // bind: flag shown, delete hidden.
                    holder.flagComment.setVisibility(View.VISIBLE);
                    holder.deleteComment.setVisibility(View.GONE);

                    if (mCueBean != null && mCueBean.getCueOwner() != null) {

                        String cueUserId = mCueBean.getCueOwner().getUserId();

                        // Blank or whitespace-only IDs never match, so a missing ID cannot grant
                        // owner rights. When the viewer owns the cue, both controls are shown.
                        if ( userId != null && !TextUtils.isEmpty(userId.trim()) && cueUserId != null && !TextUtils.isEmpty(cueUserId.trim())
                                && userId.equals(cueUserId)) {
                            holder.flagComment.setVisibility(View.VISIBLE);
                            holder.deleteComment.setVisibility(View.VISIBLE);
                        }
                    }

                    // The timestamp is written only when both the raw creation time and its
                    // formatted form are non-empty.
                    if (fragment != null && fragment.getActivity() != null && !TextUtils.isEmpty(commentBean.getCreatedAt())) {
                        String date = AppPropertiesUtil.getDate(fragment.getActivity(), commentBean.getCreatedAt());
                        if (!TextUtils.isEmpty(date))
                            holder.timeStampTextView.setText(date);
                    }

                    if (commentBean.getUserBean() != null){

                        String commentUserId = commentBean.getUserBean().getUserId();

                        // Profile taps on the picture and on the name are wired only when the
                        // author has a non-empty ID.
                        if (!TextUtils.isEmpty(commentUserId) && fragment.getActivity() != null) {
                            holder.imageView.setOnClickListener(new ProfileOnClickListener(fragment.getActivity(),
                                    commentUserId , true));
                            holder.userName.setOnClickListener(new ProfileOnClickListener(fragment.getActivity(),
                                    commentUserId , true));
                        }

                        // This runs after the owner check and overrides it. Example: a viewer who
                        // owns the cue and also wrote the comment first gets both controls, then
                        // this branch hides flag, leaving only delete.
                        if ( userId != null && !TextUtils.isEmpty(userId.trim()) && commentUserId != null && !TextUtils.isEmpty(commentUserId.trim())
                                && userId.equals(commentUserId)) {
                            holder.flagComment.setVisibility(View.GONE);
                            holder.deleteComment.setVisibility(View.VISIBLE);
                        }
                    }


                    // The delete listener receives the position at bind time and the row view
                    // along with the comment.
                    holder.deleteComment.setOnClickListener(new
                            DeleteCommentOnClickListener(fragment, commentBean,
                            holder.parentView, position));


                    // Unlike delete, the flag listener gets no position, only the comment and the
                    // row view.
                    holder.flagComment.setOnClickListener(
                            new FlagCommentOnClickListener(fragment,
                                    commentBean, holder.parentView));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields zero rows, so onBindViewHolder is never asked to index into
        // an empty list.
        if (commentBeans != null && commentBeans.size() > 0)
            return commentBeans.size();
        else return 0;
    }

    /**
     * Swaps in the new list reference and redraws all rows; passing null leaves the view with no
     * rows.
     */
    public void updateAdapter(ArrayList<CommentBean> beanList) {

        this.commentBeans = beanList;

        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private View parentView;
        private TextView timeStampTextView;
        private TextView userName;
        private TextView userComment;
        private TextView flagTextView;
        private TextView deleteTextView;
        /**
         * The flag view's label as inflated from the layout, kept so that a recycled row that
         * showed the unflag text can be restored.
         */
        private CharSequence flagText;
        private ImageView imageView;
        private LinearLayout deleteComment;
        private LinearLayout flagComment;
        private Context context;
        public ViewHolder(View view, Context context) {
            super(view);
            this.context = context;
            // A null view leaves every cached field null.
            if (view != null) {
                parentView = view;
                imageView = (ImageView) view.findViewById(R.id.profile_pic);
                userComment = (TextView) view.findViewById(R.id.user_comment);
                userName = (TextView) view.findViewById(R.id.user_name);
                flagTextView = (TextView) view.findViewById(R.id.flag_comment);
                if (flagTextView != null)
                    flagText = flagTextView.getText();
                deleteTextView = (TextView) view.findViewById(R.id.delete_comment);
                deleteComment = (LinearLayout) view.findViewById(R.id.delete_comment_layout);
                flagComment = (LinearLayout) view.findViewById(R.id.flag_comment_layout);
                timeStampTextView = (TextView) view.findViewById(R.id.time_stamp);
            }
        }

        @Override
        public void onClick(View v) {
            if (context != null && (context instanceof  Activity) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            }
        }
    }
}
