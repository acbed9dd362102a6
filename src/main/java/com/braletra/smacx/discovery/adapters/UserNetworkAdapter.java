/*
 * Backs a list of users for one of several user networks, showing each user's picture, name,
 * location and a follow/unfollow button. The friends passed in are copied into a sorted set, and
 * every position the list asks about is looked up by that set's iteration order. The network type
 * decides two things: whether each user is first marked as followed, and whether the follow button
 * is drawn at all. Tapping the button starts a FollowUserTask on a new thread, which reports back
 * through a FollowHandler bound to the owning fragment.
 */
package com.braletra.smacx.discovery.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevel.bulbul.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.braletra.smacx.app.analytics.AnalyticsHelper;
import com.braletra.smacx.app.model.UserBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.discovery.fragments.UserNetworkFragment.UserNetwork;
import com.braletra.smacx.discovery.tasks.helpers.FollowFriendsHelper;
import com.braletra.smacx.imageloader.CircleTransform;
import com.braletra.smacx.logging.Logger;
import com.braletra.smacx.user.handlers.FollowHandler;
import com.braletra.smacx.user.tasks.FollowUserTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

public class UserNetworkAdapter extends BaseAdapter {
	
	private static final String TAG = "UserNetworkAdapter";
	
	/**
	 * Taken from the fragment once, at construction; if the fragment was not attached then, it
	 * stays null and getView returns null for every row.
	 */
	private Activity 				activity 	= null;
	/**
	 * Iteration order of this collection defines list positions; null is treated as an empty list.
	 */
	private Collection<UserBean> 	filteredFriends 	= null;
	private String mUserId;
	private Typeface 					normalTypeface 			= null;
	private Typeface 					italicTypeface 			= null;
	private Fragment 				fragment = null;
	/**
	 * Selects which rows show the follow button and whether statuses are forced to followed.
	 */
	private UserNetwork                           			network                    = null;
	
	public UserNetworkAdapter(Collection<UserBean> listOfFriends, 
									boolean isFollowingList,
									Fragment fragment,
									String userID,
									UserNetwork userNetwork) {
		this.fragment			= fragment;
		if(null != fragment && (null != fragment.getActivity())) {
			activity = fragment.getActivity();
		}
		
		if(null != listOfFriends) {
			// ConcurrentSkipListSet sorts by UserBean's natural ordering and keeps only one of any
			// beans that compare equal, so positions follow that order rather than the input
			// order. It holds the same bean references, so later status changes reach the caller's
			// objects.
			filteredFriends = new ConcurrentSkipListSet<UserBean>(listOfFriends);
		} else {
			filteredFriends = null;
		}

		mUserId		= userID;
		network	= userNetwork;
		
		if (null != activity) {
			normalTypeface	= AppPropertiesUtil.getNormalTTF(activity);
			italicTypeface	= AppPropertiesUtil.getItalicTTF(activity);
		}
                // Must run after network is assigned above, because it reads network to decide
                // whether to reset.
                resetFollowStatusIfRequired();
	}
	
	public Collection<UserBean> getFilteredFriends() {
		return filteredFriends;
	}

	/**
	 * Stores the caller's set as is, without copying or re-sorting, so positions then follow that
	 * set's order.
	 */
	public void setFilteredFriends(Set<UserBean> filteredFriends) {
		this.filteredFriends = filteredFriends;
	}

	public void setUserNetworkValue(UserNetwork newNetwork) {
		this.network = newNetwork;
	}
	
	public int getCount() {
		int filteredFriendsCount = 0;
		if(null != filteredFriends) {
			filteredFriendsCount = filteredFriends.size();
		}
		return filteredFriendsCount;
	}

	public UserBean getItem(int position) {
		UserBean user	= null;
		if(null != filteredFriends) {
			// Builds a fresh array on each call and indexes it. For a set of three beans, position
			// 2 is the third in iteration order, and a position outside 0 to size-1 throws.
			user	= (UserBean) filteredFriends.toArray()[position];
		}
		return user;
	}

	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever the collection changes.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View view	= null;
		ViewHolder viewHolder	= null;

		if(null != activity) {
			// A new row is inflated and its subviews cached in a ViewHolder tag; recycled rows
			// reuse that holder instead of searching again.
			if (convertView == null) {
				viewHolder	= new ViewHolder();
				convertView 	= LayoutInflater.from(activity).inflate(R.layout.friends_network_list_item, null);

				viewHolder.friendImage	
				= (ImageView) convertView.
				findViewById(R.id.friend_contact_pic);
				viewHolder.defaultFriendImage
				= (ImageView) convertView.
				findViewById(R.id.default_friend_contact_pic);
				viewHolder.friendName				 	
				= (TextView) convertView.
				findViewById(R.id.friend_name);
				viewHolder.friendLocation			 	
				= (TextView) convertView.
				findViewById(R.id.friend_location);
				viewHolder.followUnfollowLayout	
				= (FrameLayout) convertView.
				findViewById(R.id.follow_unfollow_layout);
				viewHolder.followUnfollowTextView	
				= (TextView) convertView.
				findViewById(R.id.follow_unfollow_text);
				viewHolder.followUnfollowProgress
				= (ProgressBar) convertView.
				findViewById(R.id.follow_unfollow_check);

				convertView.setFocusable(false);
				convertView.setTag(viewHolder);
			} else {
				viewHolder	= (ViewHolder) convertView.getTag();
			}

			if (normalTypeface != null) {
				viewHolder.friendName.setTypeface(normalTypeface);
				viewHolder.followUnfollowTextView.setTypeface(normalTypeface);
			}
			if (italicTypeface != null) {
				viewHolder.friendLocation.setTypeface(italicTypeface);
			}
			if (viewHolder != null) {
				setFriendImage(position, viewHolder.friendImage, viewHolder.defaultFriendImage);
				setFriendName(position, viewHolder.friendName);
				setFriendLocation(position, viewHolder.friendLocation);
				// Hides any spinner left on a recycled row by an earlier click.
				viewHolder.followUnfollowProgress.setVisibility(View.INVISIBLE);
				// The listener is replaced on every bind and captures this position, so a click
				// reads whichever bean sits at that position when the click happens.
				viewHolder.followUnfollowLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						final UserBean user	= getItem(position);
						if(null != user) {
							if(!TextUtils.isEmpty(user.getUserId())) {
								String currentLoggedInUserId	= AppPropertiesUtil.getUserID(activity);
								// Users cannot follow themselves; the id comparison here ignores
								// case.
								if(!TextUtils.isEmpty(currentLoggedInUserId)
										&& currentLoggedInUserId.equalsIgnoreCase(user.getUserId())){
									Toast.makeText(activity, activity.getResources().
											getString(R.string.following_self_notallowed), Toast.LENGTH_SHORT).show();
								} else {
									// v is the follow layout itself, so findViewById returns it
									// for its own id and finds the text and spinner among its
									// children.
									FrameLayout layout		= (FrameLayout) v.findViewById(R.id.follow_unfollow_layout);
									TextView textView		= (TextView) v.findViewById(R.id.follow_unfollow_text);
									ProgressBar progressBar	= (ProgressBar) v.findViewById(R.id.follow_unfollow_check);
									// Blocks repeat taps and swaps the label for the spinner while
									// the request runs.
									layout.setClickable(false);
									textView.setVisibility(View.INVISIBLE);
									progressBar.setVisibility(View.VISIBLE);
									new AnalyticsHelper(activity);
									FollowFriendsHelper.Type type = FollowFriendsHelper.Type.FOLLOW;
									// Toggles: a user already followed gets UNFOLLOW, otherwise
									// FOLLOW.
									type = (user.getFollowStatus()) 
											? FollowFriendsHelper.Type.UNFOLLOW 
													: FollowFriendsHelper.Type.FOLLOW;
											ArrayList<String> idsList	= new ArrayList<String>();
											idsList.add(user.getUserId());
											FollowHandler handler	= new FollowHandler(fragment);
											// The task gets a one-element id list and runs on a
											// new thread; its outcome is passed to the handler
											// built from the fragment.
											FollowUserTask task	= new FollowUserTask(activity, idsList, handler, type);
											Thread thread = new Thread(task);
											thread.start();
								}
							}
						}
					}
				});
				// Applied last, so the button's background, label and visibility reflect the
				// bean's current follow status.
				setFollowUnfollowText(position, viewHolder.followUnfollowLayout, viewHolder.followUnfollowTextView);
			}
			view	= convertView;
		}
		return view;
	}

	private void setFriendName(int position, TextView friendNameText) {
		if(null != friendNameText) {
			UserBean friend 	= getItem(position);
			// The literal text "null", in any case, is shown as blank, as is an empty name; a null
			// bean leaves the old text on a recycled row.
			String friendName 	= "";
			if(null != friend) {
				if(!TextUtils.isEmpty(friend.getName()) 
						&& !friend.getName().equalsIgnoreCase("null")) {
					friendName = friend.getName();
				}
				friendNameText.setText(friendName);
			} else {
				Logger.info(TAG, "Friend object is null");
			}
		}
	}

	private void setFriendLocation(int position, TextView friendLocationText) {
		if(null != friendLocationText) {
			UserBean friend 	= getItem(position);
			String friendLocation 	= "";
			if(null != friend) {
				if(!TextUtils.isEmpty(friend.getLocation()) 
						&& !friend.getLocation().equalsIgnoreCase("null")) {
					friendLocation 		= friend.getLocation();
				}
				friendLocationText.setText(friendLocation);
			} else {
				Logger.info(TAG, "Friend object is null");
			}
		}
	}

	private void setFriendImage(int position, ImageView friendImage, final ImageView defaultFriendImageView) {
		if(null != friendImage) {
			final UserBean friendObject = getItem(position);
			// Only URLs beginning with "http", which includes https, are loaded; anything else
			// shows the default picture.
			if(null != friendObject && (!TextUtils.isEmpty(friendObject.getProfilePicURL()))
					&& friendObject.getProfilePicURL().startsWith("http")) {
				Logger.info(TAG, friendObject.getProfilePicURL());
				Glide.with(fragment.getActivity())
				.load(friendObject.getProfilePicURL())
				.transform(new CircleTransform(fragment.getActivity()))
				.into(new GlideDrawableImageViewTarget(friendImage) {
                    @Override
					public void onResourceReady(GlideDrawable arg0, GlideAnimation<? super GlideDrawable> arg1) {
						super.onResourceReady(arg0, arg1);
						if (null != defaultFriendImageView 
								&& defaultFriendImageView.getVisibility() == View.VISIBLE) {
							defaultFriendImageView.setVisibility(View.GONE);
						}
					}
				});         
			} else {
				// Cancels any pending load for this recycled view so an earlier row's image cannot
				// arrive later.
				Glide.clear(friendImage);
				friendImage.setImageDrawable(null);
				if (null != defaultFriendImageView) {
					defaultFriendImageView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void setFollowUnfollowText(int position,
			FrameLayout followUnfollowLayout, TextView followUnfollowTextView) {
		// Only FOLLOWERS, FOLLOWING and SEARCHED_FRIENDS touch the button; for other networks it
		// keeps whatever state the layout or a recycled row left.
		if(null != activity  
				&& null != followUnfollowTextView 
				&& null != followUnfollowLayout
				&& null != network
				&& (network == UserNetwork.FOLLOWERS 
				|| network == UserNetwork.FOLLOWING
				|| network == UserNetwork.SEARCHED_FRIENDS)) { 
			final UserBean friendObject 	= getItem(position);
			boolean isValidToShow	= isValidToShowFollowUnfollowLayout(friendObject);
			if(isValidToShow) {
				if(null != friendObject) {
					// Followed users get a green background with white "following" text; others
					// get blue with theme-coloured "follow" text.
					if(friendObject.getFollowStatus()) {
						followUnfollowLayout.setBackgroundResource(R.drawable.green_input_field);
						followUnfollowTextView.setText(activity.getString(R.string.following_text));
						followUnfollowTextView.setTextColor(Color.WHITE);
					} else {
						followUnfollowLayout.setBackgroundResource(R.drawable.blue_input_field);
						followUnfollowTextView.setText(activity.getString(R.string.follow));
						followUnfollowTextView.setTextColor(activity.getResources().getColor(R.color.theme_color));
					}
				}
				followUnfollowTextView.setVisibility(View.VISIBLE);
				followUnfollowLayout.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the button's space so row layout does not shift.
				followUnfollowLayout.setVisibility(View.INVISIBLE);
			}
		}
	}


	/**
	 * Returns null when there are no friends, otherwise the ids of every bean whose follow status
	 * is true, in set order, possibly an empty list.
	 */
	public List<String> getAllSelectedFriendsIDs() {
		List<String> selectedFriendsList = null;
		if(null != filteredFriends 
				&& filteredFriends.size() > 0) {
			selectedFriendsList = new ArrayList<String>();
			for(UserBean object : filteredFriends) {
				if(object.getFollowStatus()) {
					selectedFriendsList.add(object.getUserId());
				}
			}
		}
		return selectedFriendsList;
	}

	/**
	 * For FRIENDS and SUGGESTED_FRIENDS every bean is marked followed, which changes the shared
	 * bean objects themselves.
	 */
	private void resetFollowStatusIfRequired() {
		if(null != filteredFriends 
				&& filteredFriends.size() > 0
				&& network != null
				&& (network == UserNetwork.FRIENDS
				|| network == UserNetwork.SUGGESTED_FRIENDS)) {
			for(UserBean object : filteredFriends) {
				object.setFollowStatus(true);
			}
		}
	}

	/**
	 * Linear scan with a case-sensitive id match; the index matches getItem's positions because
	 * both use toArray order. Returns -1 when the id is empty or absent.
	 */
	public int getPositionOfUser(String userID) {
		int userPosition = -1;
		if(!TextUtils.isEmpty(userID) 
				&& null != filteredFriends) {
			final Object[] objects = filteredFriends.toArray();
			if(null != objects) {
				final int count = objects.length;
				for(int loop = 0; loop < count; loop++) {
					final UserBean bean = (UserBean) objects[loop];
					if(null != bean) {
						if(!TextUtils.isEmpty(bean.getUserId()) 
								&& userID.equals(bean.getUserId())) {
							userPosition = loop;
							break;
						}
					}
				}
			}
		}

		return userPosition;
	}

	private boolean isValidToShowFollowUnfollowLayout(UserBean bean) {
		// Defaults to showing the button, so a null bean or one with no id is still shown.
		boolean isValidToshow	= true;
		if(null != activity && null != bean 
				&& !TextUtils.isEmpty(bean.getUserId())) {
			final String currentLoggedInUser	= AppPropertiesUtil.getUserID(activity);
			// Hidden for the logged-in user and for the user identified by mUserId; these
			// comparisons are case-sensitive.
			if(!TextUtils.isEmpty(currentLoggedInUser) 
					&& bean.getUserId().equals(currentLoggedInUser)) {
				isValidToshow	= false;
			} else if(!TextUtils.isEmpty(mUserId) 
					&& bean.getUserId().equals(mUserId)) { 
				isValidToshow	= false;
			}
		}
		return isValidToshow;
	}

	/**
	 * Caches a row's subviews so binding avoids repeated findViewById lookups.
	 */
	private class ViewHolder {
		private ImageView friendImage;
		private ImageView defaultFriendImage;
		private TextView friendName;
		private TextView friendLocation;
		private FrameLayout followUnfollowLayout;
		private TextView followUnfollowTextView;
		private ProgressBar followUnfollowProgress;
	}
}
