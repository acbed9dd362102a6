/*
 * Binds StreamBean cues to grid cards in a RecyclerView. onCreateViewHolder inflates a card into a
 * CuesHomeRowHolder, and onBindViewHolder fills it with the message, the comment count, a random
 * colour behind the thumbnail and the fetched background image. For cues with a positive poll
 * timestamp it also shows the leading poll option and its vote share. updateAdapter replaces the
 * list, and getDataSet reads it back.
 */
package com.braletra.smacx.home.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.model.PollResultsBean;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.imageloader.ImageFetcher;

import java.util.ArrayList;
import java.util.Random;

public class CuesHomeAdapter extends RecyclerView.Adapter<CuesHomeRowHolder> {

    private ArrayList<StreamBean> mCues = new ArrayList<>();
    /**
     * Scratch fields reused on every bind; they hold only the bean and colour of the most recent
     * bind.
     */
    private StreamBean mCueBean;
    private ImageFetcher fetcher;
    private Random random;
    private int thumbnailRed, thumbnailGreen, thumbnailBlue;

    /**
     * Minimum height applied to every thumbnail so cards keep a uniform size.
     */
    private int cardHeight;
    private Typeface fontStyle;

    public CuesHomeAdapter(ArrayList<StreamBean> mCues, ImageFetcher fetcher, int cardHeight,Typeface fontStyle) {
        this.mCues = mCues;
        this.fetcher = fetcher;
        random = new Random();
        this.cardHeight = cardHeight;
        this.fontStyle = fontStyle;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (mCues != null ? mCues.size() : 0);
    }

    public ArrayList<StreamBean> getDataSet() {
        return mCues;
    }

    @Override
    public void onBindViewHolder(CuesHomeRowHolder viewHolder, int i) {
        mCueBean = mCues.get(i);
        if (mCueBean != null) {
            viewHolder.bindCues(mCueBean);
            viewHolder.cueThumbnail.setMinimumHeight(cardHeight);

            // Getting random color for thumbnail
            thumbnailRed = random.nextInt(255 - 0) + 0;
            // Each channel is drawn from 0 to 254, so a card gets a new colour on every rebind,
            // including after scrolling back to it.
            thumbnailGreen = random.nextInt(255 - 0) + 0;
            thumbnailBlue = random.nextInt(255 - 0) + 0;

            // Set the pollcard
            if(mCueBean.getmPoll_ts() > 0) {
                viewHolder.llLeadingPoll.setVisibility(View.VISIBLE);
                ArrayList<PollResultsBean> pollResults = mCueBean.getmPollresultsList();
                // Finds the option with the most votes. Ties keep the earlier option because the
                // test is strictly greater, and if every count is zero desc stays null and the
                // label is left blank.
                int maxVotes = 0, totalVotes = mCueBean.getmTotalVotes(), votes = 0;
                String desc = null;
                for (PollResultsBean result : pollResults) {
                    votes = result.getCount();
                    if (votes > maxVotes) {
                        maxVotes = votes;
                        desc = result.getDescription();
                    }
                }

                viewHolder.cueLeadPoll.setText(desc != null ? desc : "");
                // The share is truncated to an integer, and a zero total gives 0 instead of
                // dividing by zero: 7 of 20 votes gives 35, and 1 of 3 gives 33.
                int percent = totalVotes == 0 ? 0 : (maxVotes * 100) / totalVotes;
                viewHolder.progressPercentage.setText(percent + "%");
                viewHolder.progressbar.setProgress(percent);
                viewHolder.totalVotes.setText("" + totalVotes);

            } else {
                // GONE also hides a poll section left on a recycled card.
                viewHolder.llLeadingPoll.setVisibility(View.GONE);

            }

            viewHolder.cueMessage.setText(mCueBean.getCueMessage());
            // Setting Font Style
            viewHolder.cueMessage.setTypeface(fontStyle);
            // The random colour fills the thumbnail background behind the image that
            // fetcher.loadImage draws.
            viewHolder.cueThumbnail.setBackgroundColor(Color.rgb(thumbnailRed, thumbnailGreen, thumbnailBlue));
            viewHolder.cueComments.setText("" + mCueBean.getmCommentsCount());
            viewHolder.cueComments.setTypeface(fontStyle);
            viewHolder.totalVotes.setTypeface(fontStyle);
            viewHolder.cueLeadPoll.setTypeface(fontStyle);
            viewHolder.progressPercentage.setTypeface(fontStyle);
            // Call to load background image
            fetcher.loadImage(mCueBean.getBackgroundURL(), viewHolder.cueThumbnail);
        }

    }

    @Override
    public CuesHomeRowHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.cues_home_grid_item, viewGroup, false);

        return new CuesHomeRowHolder(itemView);
    }

    /**
     * Replaces the list reference and redraws all cards.
     */
    public void updateAdapter(ArrayList<StreamBean> beans) {
        this.mCues = beans;
        notifyDataSetChanged();

    }
}
