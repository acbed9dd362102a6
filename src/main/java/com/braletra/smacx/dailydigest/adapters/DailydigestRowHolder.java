/*
 * Holds the thumbnail and message views of one daily digest cue item, and registers itself as the
 * click listener for the whole item view. It keeps the list type given at creation and the full
 * cue list that the adapter passes on each bind.
 */
package com.braletra.smacx.dailydigest.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.model.StreamBean;

import java.util.ArrayList;

public class DailydigestRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private static int PARTICIPATED = 1;
    private static int RECENTLY_ADDED = 2;
    private static int YOUR_POLLS = 4;
    public ImageView cueThumbnail;
    public int position;
    public TextView cueMessage;
    private Context context;
    private ArrayList<StreamBean> mCues;
    private int type;

    public DailydigestRowHolder(View view, int type) {
        super(view);
        this.context = view.getContext();
        cueThumbnail = (ImageView) view.findViewById(R.id.cue_thumbnail);
        cueMessage = (TextView) view.findViewById(R.id.cue_message);
        this.type = type;
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (this.context != null) {
        }
    }

    /**
     * Stores the adapter's list reference itself, so later changes to that list are seen here.
     */
    public void bindCues(ArrayList<StreamBean> mCues) {
        this.mCues = mCues;
    }
}
