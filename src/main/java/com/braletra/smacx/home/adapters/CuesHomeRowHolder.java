/*
 * Holds the views of one cue card and opens the polls screen when the card is tapped. The
 * constructor looks up each child once and registers the holder as the card's click listener.
 * onClick acts only when the view's context is a StreamActivity, and passes the holder's position
 * and that activity's cue list to showPollsFragment.
 */
package com.braletra.smacx.home.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.home.StreamActivity;

public class CuesHomeRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public CardView pollCard;
    public ImageView cueThumbnail;
    public ProgressBar progressbar;
    public TextView progressPercentage;
    public TextView cueMessage;
    public TextView cueComments;
    public TextView cueLeadPoll;
    public LinearLayout llLeadingPoll;
    public TextView totalVotes;
    public int position;
    /**
     * Context of the inflated card, used in onClick to reach the hosting activity.
     */
    private Context context;

    public CuesHomeRowHolder(View view) {
        super(view);
        this.context = view.getContext();
        this.pollCard = (CardView) view.findViewById(R.id.poll_card);
        this.cueThumbnail = (ImageView) view.findViewById(R.id.cue_thumbnail);
        this.progressbar = (ProgressBar) view.findViewById(R.id.progress_bar);
        this.progressPercentage = (TextView) view.findViewById(R.id.progress_percentage);
        this.cueMessage = (TextView) view.findViewById(R.id.cue_message);
        this.cueComments = (TextView) view.findViewById(R.id.cue_comments);
        this.cueLeadPoll = (TextView) view.findViewById(R.id.cue_lead_poll);
        this.llLeadingPoll = (LinearLayout) view.findViewById(R.id.ll_leadpoll);
        this.totalVotes = (TextView) view.findViewById(R.id.total_votes);

        //set click listeners here
        view.setOnClickListener(this);

    }

    public void bindCues(StreamBean streamBean) {
    }

    @Override
    public void onClick(View v) {
        // Taps under any other host are ignored; the index sent is the holder's position in the
        // adapter, not a bean.
        if (context != null && context instanceof StreamActivity) {
            ((StreamActivity) context).showPollsFragment(getPosition(), ((StreamActivity) context).getmCues());
        }
    }
}
