/*
 * Builds the poll option views for a stream cue inside a given container and keeps their vote
 * counts and the user's chosen option in step with a server. start builds the views through
 * getPollItemsView, which lays options out two per row either as image tiles or as colored text
 * rows, and registers each option's count view and check mark view in maps keyed by option id; it
 * then asks a background thread for the counts. Count results come back through the
 * FetchPollsListener callbacks, which merge them into mPollsHashMap and reveal counts and the
 * check mark once images have loaded or the poll is text only. A tap on an option updates its
 * views at once and then sends the vote on another thread. An error callback puts the previous
 * state back, while success stores the choice in the StreamBean.
 */
package com.braletra.smacx.cues.fragments.helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevel.bulbul.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.braletra.smacx.app.model.AssetType;
import com.braletra.smacx.app.model.PollResultsBean;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Connectivity;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.customcontrol.AutoResizeTextView;
import com.braletra.smacx.cues.handlers.GetPollCountHandler;
import com.braletra.smacx.cues.handlers.SendPollHandler;
import com.braletra.smacx.cues.tasks.GetPollCountThread;
import com.braletra.smacx.cues.tasks.SendPollThread;
import com.braletra.smacx.listeners.FetchPollsListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class PollsHelper implements FetchPollsListener {

	private Context context;
	private Fragment fragment;
	private StreamBean bean;
	private ViewGroup view;
	private Typeface normalTypeface;
	private Typeface boldTypeface;
	/**
	 * Set by getPollItemsView from getPollType; decides between the image and text layouts and
	 * whether counts are revealed without waiting for image loads.
	 */
	private AssetType pollItemType;
	private Random randomGenerator;
	/**
	 * Check mark views keyed by option id, filled while items are built; showPolledImage picks the
	 * chosen option's mark from here.
	 */
	private HashMap<String, ImageView> mPollsCheckViewsHashMap;
	/**
	 * Count text views keyed by option id; setPollCounts writes into them only when this map,
	 * mPollsHashMap and mPollsList all have the same size.
	 */
	private HashMap<String, TextView> mPollsCountViewsHashMap;
	/**
	 * Latest vote count per option id, replaced by each non-empty server result after the local
	 * count for the chosen option has been merged in.
	 */
	private HashMap<String, Integer> mPollsHashMap;
	/**
	 * Number of option images Glide has finished loading; compared with the option count in
	 * OnLoadingCompleted.
	 */
	private int loadedImageCount;
	private String optionsColorListName;
	private ArrayList<PollResultsBean> mPollsList;
	/**
	 * Id of the option this user voted for, taken from the bean, a server result or a tap; while
	 * empty, counts and the check mark stay hidden.
	 */
	private String mPolledId;
	/**
	 * True while a count request is running, so getPollCountFromServer starts at most one at a
	 * time.
	 */
	private boolean isFetchingPollCount;
	/**
	 * Check mark view for mPolledId, looked up once the check-view map has entries and reused
	 * afterwards.
	 */
	private ImageView polledImageView;
	/**
	 * Set once every option image has loaded; until then image polls hold back the count and check
	 * mark animations.
	 */
	private boolean areImagesLoaded;
	private ImageView polledCheckImage;

	public PollsHelper(Context context, ViewGroup view, StreamBean bean) {
		this.context = context;
		this.view = view;
		this.bean = bean;
	}

	/**
	 * The context is taken from the fragment's activity, so it stays null when the fragment is
	 * null, and start then does nothing.
	 */
	public PollsHelper(Fragment fragment, ViewGroup view, StreamBean bean) {
		this.fragment = fragment;
		this.view = view;
		this.bean = bean;
		if (fragment != null) {
			this.context = fragment.getActivity();
		}
	}

	/**
	 * Builds and attaches the option views before requesting counts, because the count callbacks
	 * fill views through the maps that building fills. Does nothing without a context, container,
	 * bean or poll list.
	 */
	public void start() {
		if (context != null && view != null && bean != null
				&& bean.getmPollresultsList() != null) {
			// Typefaces and the random generator must exist before getPollItemsView runs, since it
			// applies the typefaces to each item and passes the generator on to pick a color list.
			normalTypeface = AppPropertiesUtil.getNormalTTF(context);
			boldTypeface = AppPropertiesUtil.getBoldTTF(context);
			mPollsList = bean.getmPollresultsList();
			randomGenerator = new Random();
			View pollParentView = getPollItemsView();
			if (pollParentView != null) {
				view.addView(pollParentView);
			}
			getPollCountFromServer();
		}
	}

	/*
	 * handler method to update data in interface on successful poll count
	 * request
	 */
	@Override
	public void pollCountSuccess(HashMap<String, Integer> pollsHashMap,
			String polledAssetId) {

		// Merges the server counts with local state. A vote the server reports is adopted when
		// none is known here, and for a known vote the larger of the two counts wins, so a tap the
		// server has not counted yet is not undone. Example: the server says 7 and the local map
		// says 8 for the chosen option, so 8 is written into the server map before that map
		// replaces the local one.
		if (context != null) {
			/**
			 * poll reported by the server while none is known locally
			 */
			if (!TextUtils.isEmpty(polledAssetId)
					&& TextUtils.isEmpty(mPolledId)) {
				mPolledId = polledAssetId;
			} else /** polled previously */
			if (!TextUtils.isEmpty(mPolledId) && pollsHashMap != null
					&& pollsHashMap.size() > 0
					&& pollsHashMap.containsKey(mPolledId) && mPollsHashMap != null
					&& mPollsHashMap.size() > 0
					&& mPollsHashMap.containsKey(mPolledId)) {
				/**
				 * keep the highest vote count of `mPolledId`
				 */
				int serverVotes = pollsHashMap.get(mPolledId);
				int localVotes = mPollsHashMap.get(mPolledId);

				if (serverVotes > localVotes) {
					pollsHashMap.put(mPolledId, serverVotes);
				} else if (localVotes > serverVotes) {
					pollsHashMap.put(mPolledId, localVotes);
				}
			}

			// A null or empty result keeps the previous counts instead of wiping them.
			if (pollsHashMap != null && pollsHashMap.size() > 0) {
				this.mPollsHashMap = pollsHashMap;
			}
			// Cleared before the views refresh so that a new request may start.
			isFetchingPollCount = false;
			setPollCounts();

			// Copies the merged counts back into the option beans, so the bean list carries the
			// same numbers as the count views.
			if (mPollsList != null && mPollsHashMap != null) {
				for (int i = 0; i < mPollsList.size(); i++) {
					PollResultsBean pollBean = mPollsList.get(i);
					if (pollBean != null
							&& !TextUtils.isEmpty(pollBean.getId())) {
						if (mPollsHashMap.containsKey(pollBean.getId())) {
							pollBean.setCount(mPollsHashMap.get(pollBean
									.getId()));
						}
					}
				}
			}
			if (isPrivatePoll()) {
				hideProgress();
			}
		}
	}

	private void hideProgress() {
	}

	private boolean isPrivatePoll() {
		// The poll counts as private when the cue state is 2; the item builders repeat the same
		// test inline.
		return (bean != null && bean.getCueState() == 2);
	}

	/*
	 * handler method to update data in interface on failure on poll count
	 * request
	 */
	@Override
	public void pollCountError(String reason) {
		// Only clears the in-flight flag so a later getPollCountFromServer can try again; the
		// counts on screen are left as they were.
		if (context != null) {
			isFetchingPollCount = false;
			if (isPrivatePoll()) {
				hideProgress();
			}
		}
	}

	private void setPollCounts() {
		// The check mark is revealed only after every image option has loaded, or at once for text
		// polls, which have no images to wait for.
		if (areImagesLoaded || isPollTextType()) {
			showPolledImage(true);
		}
		int totalCount = 0;
		// Counts are written only when the option list, count map and count-view map agree in
		// size, for example 4 options, 4 counts and 4 views; any mismatch leaves every count text
		// unchanged.
		if (mPollsList != null && mPollsList.size() > 0
				&& mPollsCountViewsHashMap != null
				&& mPollsCountViewsHashMap.size() > 0
				&& mPollsHashMap != null && mPollsHashMap.size() > 0
				&& mPollsHashMap.size() == mPollsCountViewsHashMap.size()
				&& mPollsList.size() == mPollsHashMap.size()) {

			for (int i = 0; i < mPollsList.size(); i++) {

				String key = mPollsList.get(i).getId();
				if (!TextUtils.isEmpty(key)) {
					totalCount += mPollsHashMap.get(key);
					String count = AppPropertiesUtil.getCountText(mPollsHashMap
							.get(key)) + "";
					TextView view = mPollsCountViewsHashMap.get(key);
					if (!TextUtils.isEmpty(count) && view != null) {
						view.setText(count);
						// Hidden count views are bounced in only after images have loaded, and
						// only when a vote is known or the poll is private with votes;
						// bounceOutAnimation itself skips views that are already visible.
						if ((!TextUtils.isEmpty(mPolledId) || isPrivatePollVoted()) && areImagesLoaded) {
							if (view != null
									&& view.getVisibility() != View.VISIBLE) {
								bounceOutAnimation(view);
							}
						}
					}
				}
			}

			// Text polls reveal their counts here, since only image items report loads to
			// OnLoadingCompleted.
			if (isPollTextType()) {
				showPollCounts();
			}
		}
	}

	private boolean isPollTextType() {
		return (pollItemType != null && pollItemType.name().equals(
				AssetType.TEXT.name()));
	}

	private void showPolledImage(boolean bounce) {
		// With no known vote there is no mark to show. The view for mPolledId is looked up only
		// while none is cached, so the first view found keeps being used.
		if (!TextUtils.isEmpty(mPolledId)) {
			if (polledImageView == null && mPollsCheckViewsHashMap != null
					&& mPollsCheckViewsHashMap.size() > 0) {
				polledImageView = mPollsCheckViewsHashMap.get(mPolledId);
			}

			if (polledImageView != null
					&& polledImageView.getVisibility() != View.VISIBLE) {
				// With bounce, the mark animates in and becomes visible when the animation ends;
				// otherwise it is shown at once. Either way its LinearLayout parent is made
				// visible too.
				if (bounce) {
					bounceOutAnimation(polledImageView);
				} else {
					polledImageView.setVisibility(View.VISIBLE);
				}
				showCheckImageParent(polledImageView);
			}
		}
	}

	private void bounceOutAnimation(final View v) {
		// Only views that are not yet visible are animated, so repeated calls on a shown view do
		// nothing. The view stays hidden while the animation runs, then is made visible and raised
		// above its siblings in onAnimationEnd.
		if (context != null && v != null && v.getVisibility() != View.VISIBLE) {
			try {
				final Animation bounceOutAnim = AnimationUtils.loadAnimation(
						context, R.anim.bounce_out_completely);
				v.startAnimation(bounceOutAnim);
				bounceOutAnim
						.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								v.setVisibility(View.VISIBLE);
								v.bringToFront();
							}
						});
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Unlike the overload, shows the counts without animation and also makes each count's
	 * LinearLayout parent visible; a private poll that already has votes is accepted in place of a
	 * local vote.
	 */
	private void showPollCounts() {
		if (mPollsCountViewsHashMap != null
				&& mPollsCountViewsHashMap.size() > 0
				&& (!TextUtils.isEmpty(mPolledId) || isPrivatePollVoted())) {
			for (Map.Entry<String, TextView> entry : mPollsCountViewsHashMap
					.entrySet()) {
				TextView countView = entry.getValue();
				if (countView != null) {
					if (countView.getParent() != null
							&& countView.getParent() instanceof LinearLayout) {
						((LinearLayout) countView.getParent())
								.setVisibility(View.VISIBLE);
					}
					countView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * True for a private poll with at least one vote in total, which lets counts show even though
	 * this user has not voted here.
	 */
	private boolean isPrivatePollVoted() {
		return (bean != null && bean.getCueState() == 2 && bean
				.getmTotalVotes() > 0);
	}

	private void showCheckImageParent(final ImageView checkImageView) {
		if (checkImageView != null && checkImageView.getParent() != null) {
			ViewParent view = checkImageView.getParent();
			if (view instanceof LinearLayout) {
				((LinearLayout) view).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Called by each image item when Glide delivers its image. When the number of loads reaches
	 * the option count, for example on the third load of three options, the held-back check mark
	 * and counts are revealed.
	 */
	public void OnLoadingCompleted() {
		loadedImageCount++;
		if (mPollsList != null && mPollsList.size() > 0
				&& loadedImageCount == mPollsList.size()) {
			areImagesLoaded = true;
			showPolledImage(true);
			showPollCounts(true);

		}
	}

	/**
	 * Shows the check mark first, then animates in each hidden count view, but only when this
	 * user's vote is known.
	 */
	private void showPollCounts(boolean bounce) {
		showPolledImage(true);
		if (mPollsCountViewsHashMap != null
				&& mPollsCountViewsHashMap.size() > 0 && !TextUtils.isEmpty(mPolledId)) {
			for (Map.Entry<String, TextView> entry : mPollsCountViewsHashMap
					.entrySet()) {
				TextView countView = entry.getValue();
				if (countView != null
						&& countView.getVisibility() != View.VISIBLE) {
					if (bounce) {
						bounceOutAnimation(countView);
					} else {
						countView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Needs a network connection and at least one option. The flag set here is cleared by
	 * pollCountSuccess or pollCountError, which GetPollCountHandler calls on this helper.
	 */
	private void getPollCountFromServer() {
		if (context != null && bean != null && mPollsList != null
				&& mPollsList.size() > 0 && Util.isOnline(context)
				&& !isFetchingPollCount) {
			isFetchingPollCount = true;
			GetPollCountHandler handler = new GetPollCountHandler(this);
			GetPollCountThread thread = new GetPollCountThread(context,
					handler, bean.getCueId(), mPollsList);
			thread.start();
		}
	}

	/*
	 * method to inflate poll item view
	 */
	public View getPollItemsView() {
		// Image polls get a vertical LinearLayout root. Text polls get an inflated parent whose
		// inner poll_layout receives the rows and whose poll_image shows the cue background. Each
		// row holds two options.
		View pollView = null;
		View pollParentView = null;
		LinearLayout pollParentLayout = null;
		/**
		 * if at least one poll item is available
		 */
		if (mPollsList != null && mPollsList.size() > 0) {
			pollItemType = getPollType();
			if (pollItemType != null) {
				if (pollItemType == AssetType.IMAGE) {
					pollParentLayout = new LinearLayout(fragment.getActivity());
					pollParentView = pollParentLayout;
					ViewGroup.LayoutParams pollLayoutParam = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					pollParentLayout.setLayoutParams(pollLayoutParam);
					pollParentLayout.setOrientation(LinearLayout.VERTICAL);
				} else if (pollItemType == AssetType.TEXT) {
					LayoutInflater inflater = LayoutInflater.from(fragment
							.getActivity());
					pollView = inflater
							.inflate(R.layout.text_poll_item_parent, null);
					pollParentLayout = (LinearLayout) pollView
							.findViewById(R.id.poll_layout);
					pollParentView = pollParentLayout;
					ImageView imageView = (ImageView) pollView
							.findViewById(R.id.poll_image);
					if (imageView != null && fragment != null
							&& fragment.getActivity() != null) {
						Glide.with(fragment.getActivity())
								.load(bean.getBackgroundURL())
								.diskCacheStrategy(DiskCacheStrategy.SOURCE)
								.into(imageView);
					}
				}
			}
			int pollOptionsParentViewCount;
			int nPollItems = mPollsList.size();
			Display display = fragment.getActivity().getWindowManager()
					.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int screenWidth = size.x;
			// The row count is half the option count, rounded up: 5 options give (5 + 1) / 2 = 3
			// rows, and 4 options give 2.
			float remainder = nPollItems % 2;
			if (nPollItems > 0) {
				if (remainder == 0) {
					pollOptionsParentViewCount = (nPollItems / 2);
				} else {
					pollOptionsParentViewCount = ((nPollItems + 1) / 2);
				}
			} else {
				pollOptionsParentViewCount = 0;
			}

			if (pollOptionsParentViewCount >= 1) {

				// The stored vote is read before any item is built so each builder can mark the
				// chosen option.
				if (bean != null && !TextUtils.isEmpty(bean.getPolledID())) {
					mPolledId = bean.getPolledID();
				}
				// One color list is picked for the whole poll, and text options take their color
				// from it by option index.
				String colorStringArrayName = AppPropertiesUtil
						.getPollItemColorList(fragment.getActivity(),
								randomGenerator);
				optionsColorListName = colorStringArrayName;
				for (int i = 0; i < pollOptionsParentViewCount; i++) {
					// add two poll items in each view
					LayoutInflater inflater = LayoutInflater.from(fragment
							.getActivity());
					View headView = inflater.inflate(
							R.layout.poll_item_parent, null);
					LinearLayout headLayout = (LinearLayout) headView
							.findViewById(R.id.polls_layout);
					for (int j = 0; j < 2; j++) {
						// The option index is 2i + j, and the i == 0 branch gives the same value.
						// With 5 options the rows hold indexes 0 and 1, then 2 and 3, then 4; on
						// the last row i = 2, j = 1 gives 3 * 2 = 6 > 5, which stops before a
						// sixth item.
						if ((i + 1) * (j + 1) > nPollItems) {
							break;
						}
						int pollOptionItem = 0;
						if (i == 0) {
							pollOptionItem = i + j;
						} else {
							pollOptionItem = i + j + i;
						}
						PollResultsBean pollBean = mPollsList
								.get(pollOptionItem);
						View itemView = null;

						/**
						 * get poll item view for the item's type
						 */
						if (pollItemType.name().equals(AssetType.IMAGE.name())) {
							// Image options sit side by side in a row, while text options are
							// stacked.
							itemView = getPollItemWithImage(pollBean,
									screenWidth);
							headLayout.setOrientation(LinearLayout.HORIZONTAL);
						} else if (pollItemType.name().equals(
								AssetType.TEXT.name())) {
							String colorString = null;
							if (!TextUtils.isEmpty(colorStringArrayName)) {
								colorString = AppPropertiesUtil
										.getPollOptionColor(fragment
												.getActivity(),
												colorStringArrayName,
												pollOptionItem);
							}
							itemView = getPollItemWithText(pollBean,
									colorString);
							headLayout.setOrientation(LinearLayout.VERTICAL);
						}
						if (itemView != null) {
							headLayout.addView(itemView);
						}
					}
					if (pollParentView != null) {
						pollParentLayout.addView(headView);
					}
				}
			}
		}

		// For a text poll the inflated parent is returned in place of its inner layout, so the
		// whole layout, background image included, is attached.
		if (pollItemType != AssetType.IMAGE) {
			if (pollItemType == AssetType.TEXT) {
				pollParentView = pollView;
			} else {
				pollParentView = null;
			}
		}
		return pollParentView;
	}

	/*
	 * method to inflate poll item with image
	 * 
	 * @param pollBean
	 * 
	 * @param screenWidth
	 */
	private View getPollItemWithImage(PollResultsBean pollBean, int screenWidth) {
		LinearLayout pollItemLayout = null;
		// The id-keyed maps are created on first use by either builder, and both builders share
		// them.
		if (mPollsCountViewsHashMap == null) {
			mPollsCountViewsHashMap = new HashMap<String, TextView>();
		}
		if (mPollsCheckViewsHashMap == null) {
			mPollsCheckViewsHashMap = new HashMap<String, ImageView>();
		}
		if (pollBean != null) {
			// Each tile is half the screen width less 10dp; on a screen 1080 px wide at density 3
			// that is 540 - 30 = 510 px.
			int padding = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 10f, fragment.getResources()
							.getDisplayMetrics());
			int pollItemWidth = (screenWidth / 2) - padding;
			pollItemLayout = new LinearLayout(fragment.getActivity());
			ViewGroup.LayoutParams pollViewLayoutParam = new ViewGroup.LayoutParams(
					pollItemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			pollItemLayout.setLayoutParams(pollViewLayoutParam);
			pollItemLayout.setOrientation(LinearLayout.VERTICAL);
			// inflate poll item
			LayoutInflater inflater = LayoutInflater.from(fragment
					.getActivity());
			// A fresh color list name is picked for every image tile, though this method does not
			// read it.
			optionsColorListName = AppPropertiesUtil
					.getPollItemColorList(fragment.getActivity(),
							randomGenerator);
			View pollView = inflater.inflate(R.layout.poll_item, null);
			ImageView pollImageView = (ImageView) pollView
					.findViewById(R.id.squared_image);
			RelativeLayout bottomLayout = (RelativeLayout) pollView
					.findViewById(R.id.bottom_layout);
			TextView pollTitle = (TextView) pollView
					.findViewById(R.id.polling_image_title);
			TextView pollCountView = (TextView) pollView
					.findViewById(R.id.poll_count);
			final ProgressBar progressBar = (ProgressBar) pollView
					.findViewById(R.id.poll_progress);
			final ImageView pollCheckImageView = (ImageView) pollView
					.findViewById(R.id.poll_check_view);
			if (normalTypeface != null) {
				pollTitle.setTypeface(normalTypeface);
				pollCountView.setTypeface(normalTypeface);
			}
			if (pollBean != null) {
				if (!TextUtils.isEmpty(pollBean.getDescription())) {
					pollTitle.setText(pollBean.getDescription());
				}

				pollCountView.setText(AppPropertiesUtil.getCountText(pollBean
						.getCount()) + "");

				// A private poll with votes shows its count and bottom bar straight away, without
				// waiting for a vote or for image loads.
				if (bean != null && bean.getCueState() == 2
						&& bean.getmTotalVotes() > 0) {
					pollCountView.setVisibility(View.VISIBLE);
					bottomLayout.setVisibility(View.VISIBLE);
				}

				// Options without an id get no map entries and no click handler, so they cannot be
				// voted for.
				if (!TextUtils.isEmpty(pollBean.getId())) {
					if (!TextUtils.isEmpty(mPolledId)
							&& mPolledId.equals(pollBean.getId())) {
						// polledCheckImage keeps the stored vote's mark here; showPolledImage
						// still reveals it later through the map.
						polledCheckImage = pollCheckImageView;
					}
					mPollsCheckViewsHashMap.put(pollBean.getId(),
							pollCheckImageView);
					mPollsCountViewsHashMap.put(pollBean.getId(),
							pollCountView);
					// The listener holds the count from build time, so a tap always shows that
					// count plus one, even after server refreshes.
					pollView.setOnClickListener(new PollImageOnClickListener(
							context, PollsHelper.this, pollCheckImageView,
							pollCountView, pollBean.getId(), pollBean.getCount()));
				}
				// The progress bar stays visible until Glide delivers the image. A fast connection
				// loads the normal snap and a slower one the thumbnail.
				if (fragment != null && fragment.getActivity() != null
						&& pollImageView != null && pollBean != null) {
					progressBar.setVisibility(View.VISIBLE);
					String url = null;
					if (fragment != null && fragment.getActivity() != null) {
						if (Connectivity.isConnectedFast(fragment
								.getActivity())) {
							url = pollBean.getNormalSnapUrl();
						} else {
							url = pollBean.getThumbnailUrl();
						}
					}

					if (!TextUtils.isEmpty(url)) {
						Glide.with(fragment.getActivity())
								.load(url)
								.into(new GlideDrawableImageViewTarget(
										pollImageView) {
									@Override
									public void onResourceReady(
											GlideDrawable drawable,
											GlideAnimation<? super GlideDrawable> anim) {
										super.onResourceReady(drawable, anim);
										if (progressBar != null) {
											progressBar
													.setVisibility(View.GONE);
										}
										// Each delivered image advances the shared load counter
										// that unlocks the count reveal.
										PollsHelper.this.OnLoadingCompleted();
									}
								});
					}
				}
			}
			pollItemLayout.addView(pollView);
		}

		return pollItemLayout;
	}

	/*
	 * method to inflate poll item containing text
	 * 
	 * @param pollBean @param colorString @return
	 */
	private View getPollItemWithText(PollResultsBean pollBean, String colorString) {
		View pollView = null;
		if (mPollsCountViewsHashMap == null) {
			mPollsCountViewsHashMap = new HashMap<String, TextView>();
		}
		if (mPollsCheckViewsHashMap == null) {
			mPollsCheckViewsHashMap = new HashMap<String, ImageView>();
		}
		if (pollBean != null) {
			LayoutInflater inflater = LayoutInflater.from(fragment
					.getActivity());
			pollView = inflater.inflate(R.layout.text_poll_item, null);
			RelativeLayout parentLayout = (RelativeLayout) pollView
					.findViewById(R.id.poll_text_layout);
			AutoResizeTextView pollTitle = (AutoResizeTextView) pollView
					.findViewById(R.id.polling_image_title);
			TextView pollCountView = (TextView) pollView
					.findViewById(R.id.poll_count);
			ImageView pollCheckImageView = (ImageView) pollView
					.findViewById(R.id.poll_check_view);
			LinearLayout checkImageBg = (LinearLayout) pollView
					.findViewById(R.id.poll_check_bg);
			if (boldTypeface != null) {
				pollTitle.setTypeface(boldTypeface);
				pollCountView.setTypeface(normalTypeface);
			}

			// The option color fills the row, and the same color with "bf" removed backs the count
			// and the check mark. For example #bf3366cc becomes #3366cc, an opaque color, because
			// Color.parseColor reads the first pair of an eight-digit value as alpha.
			if (!TextUtils.isEmpty(colorString)) {
				parentLayout.setBackgroundColor(Color.parseColor(colorString));
				String checkImageBgColor = colorString.replace("bf", "");
				if (!TextUtils.isEmpty(checkImageBgColor)) {
					pollCountView.setBackgroundColor(Color
							.parseColor(checkImageBgColor));
					checkImageBg
							.setBackgroundColor(Color
									.parseColor(checkImageBgColor));
				}
			}

			if (pollBean != null) {
				if (!TextUtils.isEmpty(pollBean.getDescription())) {
					pollTitle.setText(pollBean.getDescription());
				}

				pollCountView.setText(AppPropertiesUtil.getCountText(pollBean
						.getCount()) + "");

				if (bean != null && bean.getCueState() == 2
						&& bean.getmTotalVotes() > 0) {
					pollCountView.setVisibility(View.VISIBLE);
				}

				if (!TextUtils.isEmpty(pollBean.getId())) {
					// Unlike image tiles, a text option shows the stored vote's mark at once,
					// since no image load holds back its reveal.
					if (!TextUtils.isEmpty(mPolledId)
							&& mPolledId.equals(pollBean.getId())) {
						polledCheckImage = pollCheckImageView;
						pollCheckImageView.setVisibility(View.VISIBLE);
						checkImageBg.setVisibility(View.VISIBLE);
					}
					mPollsCheckViewsHashMap.put(pollBean.getId(),
							pollCheckImageView);
				}
				mPollsCountViewsHashMap.put(pollBean.getId(),
						pollCountView);
				pollView.setOnClickListener(new PollImageOnClickListener(
						context, PollsHelper.this, pollCheckImageView,
						pollCountView, pollBean.getId(), pollBean.getCount()));
			}
		}
		return pollView;
	}

	/*
	 * method to get poll item type
	 * 
	 * @return
	 */
	private AssetType getPollType() {
		// A single option typed TEXT makes the whole poll a text poll. For example the types
		// IMAGE, TEXT, IMAGE give TEXT, and a list with no TEXT option gives IMAGE.
		if (mPollsList != null && mPollsList.size() > 0) {
			for (int i = 0; i < mPollsList.size(); i++) {
				if (mPollsList.get(i).getType().equals(AssetType.TEXT.name())) {
					return AssetType.TEXT;
				}
			}
		}
		return AssetType.IMAGE;
	}

	/*
	 * method to update poll data
	 * 
	 * @param count @param polledAssetId @param checkImageView @param
	 * countTextView @param setData
	 */
	public void updateData(int count, String polledAssetId,
			ImageView checkImageView, TextView countTextView, boolean setData) {
		// The tap path calls this with setData true and the error path with false. Both must pass
		// the tapped option's check mark and count view, or nothing happens.
		if (checkImageView != null && countTextView != null) {

			polledCheckImage = checkImageView;
			// Negative counts are treated as zero. With setData, the count text shows one more
			// than the stored count (3 shows 4), and the matching bean is given that value.
			// Without it (a failed vote) the count shown before the tap is put back.
			int countInt = 0;
			if (count > 0) {
				countInt = count;
			}

			// On the error path polledAssetId arrives as null, which clears the known vote.
			mPolledId = polledAssetId;
			countTextView.setText(AppPropertiesUtil.getCountText(countInt + 1)
					+ "");

			if (setData) {
				bounceOutAnimation(checkImageView);
				showCheckImageParent(checkImageView);

				// The chosen option's bean takes the new count so the bean list matches the count
				// shown.
				if (mPollsList != null && !TextUtils.isEmpty(mPolledId)) {
					for (int i = 0; i < mPollsList.size(); i++) {
						PollResultsBean resultsBean = mPollsList.get(i);
						if (resultsBean != null
								&& TextUtils.equals(resultsBean.getId(),
										mPolledId)) {
							resultsBean.setCount(countInt + 1);
							break;
						}
					}
				}
				showPollCounts(true);
			} else {
				// A running reveal is stopped without its end, which would show the mark again.
				if (checkImageView.getAnimation() != null)
					checkImageView.getAnimation().setAnimationListener(null);
				checkImageView.clearAnimation();
				checkImageView.setVisibility(View.GONE);
				countTextView.setText(AppPropertiesUtil
						.getCountText(countInt) + "");
			}
		}
	}

	/**
	 * Click handler for one option, holding the views, id and count captured when that option was
	 * built.
	 */
	private class PollImageOnClickListener implements View.OnClickListener {
		private FetchPollsListener fetchPollsListener;
		private int count;
		private ImageView checkImageView;
		private TextView countTextView;
		private String pollId;
		private Context context;

		public PollImageOnClickListener(Context context,
				FetchPollsListener fetchPollsListener,
				ImageView checkImageView, TextView countTextView,
				String pollId, int count) {
			super();
			this.fetchPollsListener = fetchPollsListener;
			this.countTextView = countTextView;
			this.checkImageView = checkImageView;
			this.pollId = pollId;
			this.count = count;
			this.context = context;
		}

		/**
		 * Taps while offline are ignored. Online, the device vibrates for 50 ms, updateData
		 * changes the views first and then the vote is sent; if it fails, sendPollError undoes the
		 * change.
		 */
		@Override
		public void onClick(View clickedView) {

			/**
			 * check for connection to send server request
			 */

			if (fetchPollsListener != null && context != null
					&& fetchPollsListener instanceof FetchPollsListener
					&& Util.isOnline(context)) {
				Vibrator v = (Vibrator) context
						.getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(50);

				if (!TextUtils.isEmpty(pollId) && countTextView != null
						&& checkImageView != null) {
					updateData(count, pollId, checkImageView,
							countTextView, true);
					sendPoll(pollId, count, checkImageView,
							countTextView);
				}
			}
		}
	}

	/**
	 * To update poll status when error returned in sending poll request to
	 * server.
	 * 
	 * @param count
	 * @param checkImageView
	 * @param countTextView
	 */
	@Override
	public void sendPollError(int count,
			ImageView checkImageView, TextView countTextView) {
		// Shows a short message and restores the option: the count text goes back to its value
		// before the tap, the mark is hidden and the known vote is cleared.
		if (context != null) {
			Toast.makeText(
					context,
					context.getResources().getString(
							R.string.unable_process), Toast.LENGTH_SHORT).show();
			updateData(count, null, checkImageView,
					countTextView, false);
		}
	}

	/**
	 * Send poll information to server
	 * 
	 * @param pollId
	 * @param count
	 * @param checkImageView
	 *            Image view of check button to show icon
	 * @param countTextView
	 *            TextView to show count + 1
	 */
	public void sendPoll(String pollId, int count,
			ImageView checkImageView, TextView countTextView) {
		// The handler carries the views and the count from before the tap, so sendPollError can
		// restore exactly this option if the request fails.
		if (!TextUtils.isEmpty(pollId) && context != null
				&& checkImageView != null && pollId != null
				&& Util.isOnline(context)) {

			SendPollHandler handler = new SendPollHandler(this,
					checkImageView, countTextView, count);
			SendPollThread thread = new SendPollThread(context, pollId, handler);
			thread.start();
		}
	}

	/**
	 * Stores the vote in the bean, so a later getPollItemsView, which reads the bean's polled id,
	 * marks the same option.
	 */
	@Override
	public void sendPollSuccess() {
		if (context != null && !TextUtils.isEmpty(mPolledId) && bean != null) {
			bean.setPolledID(mPolledId);
		}
	}

}
