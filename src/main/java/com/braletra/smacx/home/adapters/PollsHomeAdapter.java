/*
 * Supplies grid cells for a list of StreamBean poll items, each inflated from cues_home_grid_item
 * and reused through a ViewHolder kept in the view's tag. getView fills a cell with the message,
 * comment count and vote count, and a thumbnail loaded with Glide or a solid color picked by
 * position. For items whose poll timestamp is above zero, it also shows the leading option and
 * that option's share of all votes, as text and as progress. updateAdapter swaps the backing list
 * and asks the attached view to redraw.
 */
package com.braletra.smacx.home.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velbevel.bulbul.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.braletra.smacx.app.model.PollResultsBean;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;

import java.util.ArrayList;

public class PollsHomeAdapter extends BaseAdapter {
	private static final String TAG = "PollsHomeAdapter";
	/**
	 * Backing list read by getCount, getItem and getView; constructor and updateAdapter store the
	 * caller's reference as it is.
	 */
	private ArrayList<StreamBean> mCues;
	/**
	 * Scratch slot for the item being bound, overwritten on each getView call, so it means nothing
	 * between calls.
	 */
	private StreamBean mCueBean;
	private Typeface italicTypeface, normalTypeface;
	private final LayoutInflater mLayoutInflater;
	/**
	 * Holds color resource ids, not color values; these seven entries are the placeholders for
	 * items without a thumbnail URL.
	 */
	private final ArrayList<Integer> mBackgroundColors;
	public Context context;
	/**
	 * Minimum height in pixels, supplied by the caller and applied to every thumbnail so cells
	 * keep their size before an image arrives.
	 */
	private int minCardHeight;

	public PollsHomeAdapter(Context context, ArrayList<StreamBean> cues, int cardheight) {
		this.mCues = cues;
		this.context = context;
		normalTypeface = AppPropertiesUtil.getNormalTTF(context);
		italicTypeface = AppPropertiesUtil.getItalicTTF(context);
		
		mLayoutInflater = LayoutInflater.from(context);

		mBackgroundColors = new ArrayList<Integer>();
		mBackgroundColors.add(R.color.rand_1);
		mBackgroundColors.add(R.color.rand_2);
		mBackgroundColors.add(R.color.rand_3);
		mBackgroundColors.add(R.color.rand_4);
		mBackgroundColors.add(R.color.rand_5);
		mBackgroundColors.add(R.color.rand_6);
		mBackgroundColors.add(R.color.rand_7);
		minCardHeight=cardheight;

	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {

		// Without a context nothing is bound and convertView is returned as it was passed in.
		if (context != null) {
			final ViewHolder viewHolder;
			// A fresh view has its child lookups done once and cached in the tag; a recycled view
			// reuses that holder instead of calling findViewById again.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.cues_home_grid_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.pollCard = (CardView) convertView.findViewById(R.id.poll_card);
				viewHolder.cueThumbnail = (ImageView) convertView
						.findViewById(R.id.cue_thumbnail);
				viewHolder.progressbar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
				viewHolder.progressPercentage = (TextView) convertView.findViewById(R.id.progress_percentage);
				viewHolder.cueMessage = (TextView) convertView
						.findViewById(R.id.cue_message);
				viewHolder.cueComments = (TextView) convertView
						.findViewById(R.id.cue_comments);
				viewHolder.cueLeadPoll = (TextView) convertView
						.findViewById(R.id.cue_lead_poll);
				viewHolder.llLeadingPoll = (LinearLayout) convertView
						.findViewById(R.id.ll_leadpoll);
				viewHolder.totalVotes = (TextView) convertView
						.findViewById(R.id.total_votes);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			mCueBean = mCues.get(pos);
				viewHolder.cueThumbnail.setMinimumHeight(minCardHeight);
			// Cycle through the background colors by position
			final int colorIndex=pos>=mBackgroundColors.size()?pos%mBackgroundColors.size():pos;
			if(mCueBean.getThumbImgURL() != null && !TextUtils.isEmpty(mCueBean.getThumbImgURL())) {
				Glide.with(context).load(mCueBean.getImageBean().getThumbnailUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.cueThumbnail);
			}
			else {
				viewHolder.cueThumbnail
						.setBackgroundResource(mBackgroundColors
								.get(colorIndex));
			}
			if (mCueBean != null) {
				// Only items with a poll timestamp above zero show the leading-option row; others
				// hide it with GONE so it takes no space.
				if (mCueBean.getmPoll_ts() > 0) {
					viewHolder.llLeadingPoll.setVisibility(View.VISIBLE);
					ArrayList<PollResultsBean> pollResults = mCueBean.getmPollresultsList();
					int userMaxvote = 0;
					int totalVotes= mCueBean.getmTotalVotes();
					String cueLeadpoll="";
					// The option with the most votes is shown as the leading one
					for(PollResultsBean bean: pollResults){
						// Strict greater-than keeps the first option on a tie; if every count is
						// zero the label stays empty and userMaxvote stays 0.
						if(bean.getCount()>userMaxvote){
							userMaxvote=bean.getCount();
							cueLeadpoll = bean.getDescription();

						}
					}
					viewHolder.cueLeadPoll.setText(cueLeadpoll+"");
					// Integer percentage, truncated: 30 of 120 votes gives 3000 / 120 = 25, and 1
					// of 3 gives 33. A total of zero gives 0 instead of dividing by zero.
					int percentage = totalVotes!=0?userMaxvote*100/totalVotes:0;
					viewHolder.progressPercentage.setText(percentage+"%");
					viewHolder.progressbar.setProgress(percentage);
				} else {
					viewHolder.llLeadingPoll.setVisibility(View.GONE);
				}

				viewHolder.cueMessage.setText(mCueBean.getCueMessage());
				viewHolder.cueComments
						.setText(AppPropertiesUtil.getCountText(mCueBean.getmCommentsCount())+"");
				viewHolder.totalVotes
						.setText(AppPropertiesUtil.getCountText(mCueBean.getmTotalVotes())+ "");

				// A recycled cell may still carry a Glide request from its previous item, so the
				// else branch clears it before showing the position color as the image.
				if (!TextUtils.isEmpty(mCueBean.getThumbImgURL())) {
					Glide.with(context).load(mCueBean.getThumbImgURL()).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.cueThumbnail);
				} else {
					Glide.clear(viewHolder.cueThumbnail);
					viewHolder.cueThumbnail
							.setImageResource(mBackgroundColors
									.get(colorIndex));	
				}
				// Typefaces are applied only when both were loaded; otherwise the layout's default
				// typeface stays.
				if (normalTypeface != null && italicTypeface != null) {
					viewHolder.cueMessage.setTypeface(normalTypeface);
					viewHolder.cueComments.setTypeface(normalTypeface);
					viewHolder.totalVotes.setTypeface(normalTypeface);
					viewHolder.cueLeadPoll.setTypeface(italicTypeface);
					viewHolder.progressPercentage.setTypeface(normalTypeface);
				}
				// These sizes are in scaled pixels, the unit setTextSize uses when no unit is
				// given.
				viewHolder.cueMessage.setTextSize(14);
				viewHolder.cueComments.setTextSize(14);
				viewHolder.totalVotes.setTextSize(14);
				viewHolder.cueLeadPoll.setTextSize(12);
				viewHolder.progressPercentage.setTextSize(12);
				viewHolder.cueComments.setTextColor(context
						.getResources().getColor(R.color.theme_color));
				viewHolder.totalVotes.setTextColor(context
						.getResources().getColor(R.color.theme_color));
				viewHolder.cueLeadPoll.setTextColor(context
						.getResources().getColor(R.color.text_gray));
				viewHolder.cueMessage
						.setTextColor(context
								.getResources().getColor(
										R.color.text_dark_gray));
				viewHolder.cueLeadPoll
						.setTextColor(context
								.getResources().getColor(
										R.color.gray_shade));
			}
		}

		return convertView;
	}

	@Override
	public int getCount() {
		return mCues.size();
	}

	@Override
	public Object getItem(int position) {
		return mCues.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The position doubles as the id, so an id follows the position rather than the item.
		return id;
	}

	/**
	 * Stores the new list reference and calls notifyDataSetChanged, which makes the grid call
	 * getView again for visible cells.
	 */
	public void updateAdapter(ArrayList<StreamBean> cues) {
		this.mCues = cues;

		notifyDataSetChanged();
	}

	/**
	 * Cached child views of one cell, stored as the cell's tag so recycling skips repeated
	 * lookups.
	 */
	static class ViewHolder {
		public CardView pollCard;
		public ImageView cueThumbnail;
		public TextView cueMessage;
		public TextView cueComments, totalVotes;
		public TextView cueLeadPoll,progressPercentage;
		public LinearLayout llLeadingPoll;
		public int position;

		public ProgressBar progressbar;

	}


}
