/*
 * Backs one horizontal RecyclerView row of cues. Each item shows the cue message cut to 18
 * characters, a palette color chosen by position, and the cue's background image loaded by Glide
 * on top of that color. The adapter keeps the caller's list by reference and replaces it whole in
 * updateAdapter. Each row holder it creates gets the adapter's list type, and on each bind it also
 * gets the whole current list.
 */
package com.braletra.smacx.dailydigest.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevel.bulbul.R;
import com.bumptech.glide.Glide;
import com.braletra.smacx.app.model.StreamBean;

import java.util.ArrayList;
import java.util.Random;

public class DailyDigestVPAdapater extends RecyclerView.Adapter<DailydigestRowHolder> {

    private ArrayList<StreamBean> mCues = new ArrayList<>();
    private Context mContext;
    private int type;
    private int r;
    private int g;
    private StreamBean mCueBean;
    private Random mRandom;
    private int b;
    private Typeface fontStyle;
    /**
     * Seven color resource ids, chosen by item position so that neighbouring items get different
     * colors.
     */
    private ArrayList<Integer> mBackgroundColors;

    public DailyDigestVPAdapater(ArrayList<StreamBean> mCues,Typeface fontStyle, Context mContext, int type) {
        this.mCues = mCues;
        this.fontStyle = fontStyle;
        this.mContext = mContext;
        this.type = type;
        mRandom = new Random();
        mBackgroundColors = new ArrayList<Integer>();
        mBackgroundColors.add(R.color.rand_1);
        mBackgroundColors.add(R.color.rand_2);
        mBackgroundColors.add(R.color.rand_3);
        mBackgroundColors.add(R.color.rand_4);
        mBackgroundColors.add(R.color.rand_5);
        mBackgroundColors.add(R.color.rand_6);
        mBackgroundColors.add(R.color.rand_7);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no items instead of failing.
        return (mCues != null ? mCues.size() : 0);
    }

    public ArrayList<StreamBean> getDataSet() {
        return mCues;
    }

    @Override
    public void onBindViewHolder(DailydigestRowHolder viewHolder, int position) {
        mCueBean = mCues.get(position);
        if (mCueBean != null) {
            viewHolder.bindCues(getDataSet());
            // Wraps the position into the palette. Position 9 becomes 9 % 7 = 2, so it uses
            // rand_3. The cue was already read with the unwrapped position.
            if (position >= mBackgroundColors.size()) {
                position = position % mBackgroundColors.size();
            }
            String cueText = mCueBean.getCueMessage();
            // A message longer than 18 characters keeps its first 18 and gets "..", so a
            // 25-character message shows as 20 characters. The message must not be null.
            viewHolder.cueMessage.setText(cueText.length() > 18 ? cueText.substring(0, 18) + ".." : cueText);
            viewHolder.cueMessage.setTypeface(fontStyle);
            // The palette color is set as the view's background, so it shows behind the image
            // Glide loads into the same view.
            viewHolder.cueThumbnail.setBackgroundResource(mBackgroundColors.get(position));
            Glide.with(mContext).load(mCueBean.getBackgroundURL()).into(viewHolder.cueThumbnail);
        }
    }

    @Override
    public DailydigestRowHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cues_horizontal_item, viewGroup, false);
        DailydigestRowHolder vh = new DailydigestRowHolder(v, type);
        return vh;
    }

    /**
     * Swaps in the new list by reference and asks the RecyclerView to rebind every visible row.
     */
    public void updateAdapter(ArrayList<StreamBean> mCues) {
        this.mCues = mCues;
        notifyDataSetChanged();
    }
}
