/*
 * Finds child views inside one comment row by walking a fixed nesting of layouts, matching first
 * by class and then by a String tag or a view id. The row root must be a RelativeLayout holding a
 * SwipeLayout. getCommentSurfaceLayout descends to the first RelativeLayout inside a LinearLayout
 * child of that SwipeLayout, and the progress bar, image, timestamp and text lookups all start
 * from that surface. getBottomLayoutChild instead goes through getCommentBottomLayout, which picks
 * the SwipeLayout's LinearLayout child tagged with the bottom layout tag string. Nothing is stored
 * between calls, and lookups return null when no child of the expected shape or tag is found.
 */
package com.braletra.smacx.cues.comments;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.util.customcontrol.SwipeLayout;

/**
 * Holds only static methods, and each call repeats the walk from the row root, so every lookup
 * costs one traversal of the row.
 */
public class CommentViewsHelper {

	/**
	 * Get the Surface layout of the Comment
	 * 
	 * which holds the entire Comment
	 * 
	 * @param parentView
	 * @return the Entire Comment Layout with all related Views
	 * 
	 */

	public static View getCommentSurfaceLayout(View parentView) {
		// A root that is not a RelativeLayout, including null, fails the instanceof check and
		// yields null.
		if (parentView instanceof RelativeLayout) {
			RelativeLayout commentParentLayout = (RelativeLayout) parentView;
			int commentParentLayoutChildCount = commentParentLayout
					.getChildCount();
			if (commentParentLayoutChildCount > 0) {
				// The search is depth-first by child index: SwipeLayouts in child order, then
				// their LinearLayout children in order, then those children's children. The first
				// RelativeLayout met at that third level is returned, whatever its tag.
				for (int j = 0; j < commentParentLayoutChildCount; j++) {
					if (commentParentLayout.getChildAt(j) instanceof SwipeLayout) {
						SwipeLayout commentSwipeLayout = (SwipeLayout) commentParentLayout
								.getChildAt(j);
						int commentSwipFrameLayoutChildCount = commentSwipeLayout
								.getChildCount();
						if (commentSwipFrameLayoutChildCount > 0) {
							for (int k = 0; k < commentSwipFrameLayoutChildCount; k++) {
								if (commentSwipeLayout.getChildAt(k) instanceof LinearLayout) {
									LinearLayout commentSurfaceRootLayout = (LinearLayout) commentSwipeLayout
											.getChildAt(k);
									int commentSurfaceRootLayoutCount = commentSurfaceRootLayout
											.getChildCount();
									// A LinearLayout with no children simply ends this loop, and
									// the search moves on to the next sibling.
									for (int l = 0; l < commentSurfaceRootLayoutCount; l++) {
										if (commentSurfaceRootLayout
												.getChildAt(l) instanceof RelativeLayout) {
											RelativeLayout commentSurfaceLayout = (RelativeLayout) commentSurfaceRootLayout
													.getChildAt(l);
											return commentSurfaceLayout;
										}
									}
								}
							}
						}
					}
				}
			}
		}

		return null;
	}
	
	
	/**
	 * Get the Menu layout of the comment
	 * 
	 * @param context
	 * @param parentView
	 * @return the Menu Layout of the Comment
	 * 
	 */

	public static LinearLayout getCommentBottomLayout(Context context,View parentView) {
		
		// Both arguments are required because the context resolves the bottom layout tag string.
		if(context == null || parentView == null)
			return null;
		
		if (parentView instanceof RelativeLayout) {
			RelativeLayout commentParentLayout = (RelativeLayout) parentView;
			int commentParentLayoutChildCount = commentParentLayout
					.getChildCount();
			if (commentParentLayoutChildCount > 0) {
				for (int j = 0; j < commentParentLayoutChildCount; j++) {
					if (commentParentLayout.getChildAt(j) instanceof SwipeLayout) {
						SwipeLayout commentSwipeLayout = (SwipeLayout) commentParentLayout
								.getChildAt(j);
						int commentSwipeLayoutChildCount = commentSwipeLayout
								.getChildCount();
						if (commentSwipeLayoutChildCount > 0) {
							for (int k = 0; k < commentSwipeLayoutChildCount; k++) {
								if (commentSwipeLayout.getChildAt(k) instanceof LinearLayout) {
									LinearLayout commentBottomLayout = (LinearLayout) commentSwipeLayout
											.getChildAt(k);
									// Precondition: each LinearLayout child of the SwipeLayout
									// reached before the match must carry a non-null String tag,
									// because the tag is cast and compared without an instanceof
									// check. Other LinearLayouts, such as the surface root, are
									// passed over when their tags differ.
									String tag = (String) commentBottomLayout
											.getTag();
									if (tag.equals(context.getString(R.string.bottom_layout_tag)))
										return commentBottomLayout;
									else
										continue;
								}
							}
						}
					}
				}
			}
		}

		return null;
	}

	
	/**
	 * Get the Menu layout child of the comment with the given tag
	 * 
	 * @param context
	 * @param rootView
	 * @param tag
	 * @return the Menu Layout child with the given tag
	 * 
	 */

	public static LinearLayout getBottomLayoutChild(Context context,View rootView, String tag) {
		// A null or empty tag returns null at once, so the comparison below never runs with one.
		if(context == null || rootView  == null || TextUtils.isEmpty(tag))
			return null;
		LinearLayout bottomMenuLayout = getCommentBottomLayout(context,rootView);
	
		if(bottomMenuLayout != null) {
			int bottomMenuLayoutCount = bottomMenuLayout.getChildCount();
			for(int index = 0 ; index < bottomMenuLayoutCount ; index++) {
				// Only direct LinearLayout children of the bottom layout are candidates, and a
				// child whose tag is not a String is skipped instead of being cast.
				if(bottomMenuLayout.getChildAt(index) instanceof LinearLayout) {
					LinearLayout bottomMenuChildLayout = (LinearLayout)bottomMenuLayout.getChildAt(index);
					if(bottomMenuChildLayout.getTag() instanceof String) {
						String tagText = (String)bottomMenuChildLayout.getTag();
						if(tagText.equals(tag)) {
							return bottomMenuChildLayout;
						}
						else
							continue;
					}
				}
			}
		}
		return null;
	}
	

	/**
	 * Get the ProgressBar of the Comment from Surface Layout
	 * 
	 * 
	 * @param parentView
	 * @return the ProgressBar of the Comment
	 * 
	 */
	
	public static ProgressBar getCommentProgressBar(View parentView) {
		if(parentView != null) {
			// The ProgressBar must be a direct child of the surface layout, and the first one in
			// child order wins.
			View commentLayout = getCommentSurfaceLayout(parentView);
			if (commentLayout instanceof RelativeLayout) {
				RelativeLayout commentParentLayout = (RelativeLayout) commentLayout;
				int commentParentLayoutChildCount = commentParentLayout
						.getChildCount();
				for (int j = 0; j < commentParentLayoutChildCount; j++) {
					if (commentParentLayout.getChildAt(j) instanceof ProgressBar) {
						return (ProgressBar) commentParentLayout.getChildAt(j);
					}
				}
			}
		}
		return null;
	}

	
	/**
	 * Get the ImageView of the Comment with the given tag
	 * 
	 * @param parentView
	 * @param imageViewTag
	 * @return the ImageView of the Comment
	 * 
	 */


	public static ImageView getCommentImageView(View parentView,
			String imageViewTag) {
		if(parentView != null) {
			View commentSurface = getCommentSurfaceLayout(parentView);
			if (commentSurface instanceof RelativeLayout) {
				RelativeLayout commentSurfaceLayout = (RelativeLayout) commentSurface;
				int commentSurfaceLayoutChildCount = commentSurfaceLayout
						.getChildCount();
				for (int l = 0; l < commentSurfaceLayoutChildCount; l++) {
					if (commentSurfaceLayout.getChildAt(l) instanceof ImageView) {
						ImageView pictureImageView = (ImageView) commentSurfaceLayout
								.getChildAt(l);
						// A null imageViewTag never matches because String.equals(null) is false,
						// so the call then returns null.
						if (pictureImageView.getTag() instanceof String) {
							String tag = (String) pictureImageView
									.getTag();
							if (tag.equals(imageViewTag)) {
								return pictureImageView;
							} else
								continue;
						}

					}
				}
			}
		}
		return null;
	}

	/**
	 * Get the profile ImageView of the Comment with the given id
	 * 
	 * @param parentView
	 * @param profileImageViewId
	 * @return the profile ImageView of the Comment
	 * 
	 */


	public static ImageView getCommentProfileImageView(View parentView,
			int profileImageViewId) {
		if(parentView != null) {
			View commentSurface = getCommentSurfaceLayout(parentView);
			if (commentSurface instanceof RelativeLayout) {
				RelativeLayout commentSurfaceLayout = (RelativeLayout) commentSurface;
				int commentSurfaceLayoutChildCount = commentSurfaceLayout
						.getChildCount();
				for (int l = 0; l < commentSurfaceLayoutChildCount; l++) {
					if (commentSurfaceLayout.getChildAt(l) instanceof ImageView) {
						ImageView imageView = (ImageView) commentSurfaceLayout
								.getChildAt(l);
						// Views whose id is 0 are skipped, so a profileImageViewId of 0 can never
						// match. Otherwise the first ImageView with exactly that id is returned.
						if (imageView.getId() != 0) {
							int viewId = imageView.getId();
							if (viewId == profileImageViewId) {
								return imageView;
							} else
								continue;
						}

					}
				}
			}
		}
		return null;
	}
	
/**
 * Get the Timestamp TextView of the Comment
	 * 
	 * 
	 * @param parentView
	 * @param timstampTextViewTag
	 * @return the Timestamp TextView of the Comment
	 * 
	 */
	
	public static TextView getTimeStampTextView(View parentView,
			String timstampTextViewTag) {
		if(parentView != null) {
			View commentSurface = getCommentSurfaceLayout(parentView);
			if (commentSurface instanceof RelativeLayout) {
				RelativeLayout commentSurfaceLayout = (RelativeLayout) commentSurface;
				int commentSurfaceLayoutChildCount = commentSurfaceLayout
						.getChildCount();
				for (int l = 0; l < commentSurfaceLayoutChildCount; l++) {
					// Only TextViews placed directly in the surface layout are searched. A
					// TextView nested in a LinearLayout is not seen here; getCommentTextView
					// covers that level.
					if (commentSurfaceLayout.getChildAt(l) instanceof TextView) {
						TextView textView = (TextView) commentSurfaceLayout
								.getChildAt(l);
						if (textView.getTag() instanceof String) {
							String tag = (String) textView
									.getTag();
							if (tag.equals(timstampTextViewTag)) {
								return textView;
							} else
								continue;
						}

					}
				}
			}
		}
		return null;
	}
	
	
/**
 * Get the TextView of the Comment with the given tag
	 * 
	 * 
	 * @param parentView
	 * @param textViewTag
	 * @return the TextView of the Comment with the given tag
	 * 
	 */

	public static TextView getCommentTextView(View parentView,
			String textViewTag) {
		if(parentView != null) {
			View commentSurface = getCommentSurfaceLayout(parentView);
			if (commentSurface instanceof RelativeLayout) {
				RelativeLayout commentSurfaceLayout = (RelativeLayout) commentSurface;
				int commentSurfaceLayoutChildCount = commentSurfaceLayout
						.getChildCount();
				for (int l = 0; l < commentSurfaceLayoutChildCount; l++) {
					// Unlike getTimeStampTextView, this looks one level down. It scans every
					// LinearLayout child of the surface and returns the first TextView inside one
					// whose String tag equals textViewTag. TextViews sitting directly in the
					// surface are not checked.
					if (commentSurfaceLayout.getChildAt(l) instanceof LinearLayout) {
						LinearLayout commentTextLayout = (LinearLayout) commentSurfaceLayout
								.getChildAt(l);
						int childCount =  commentTextLayout.getChildCount();
						for (int k = 0; k < childCount; k++) {
							if (commentTextLayout.getChildAt(k) instanceof TextView) {
								TextView textView = (TextView) commentTextLayout
										.getChildAt(k);
								if (textView.getTag() instanceof String) {
									String tag = (String) textView
											.getTag();
									if (tag
											.equals(textViewTag)) {
										return textView;
									} else
										continue;
								}

							}
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Get the flag TextView of the Comment
	 * 
	 * 
	 * @param flagView
	 * @return the flag TextView of the Comment
	 * 
	 */

	public static TextView getFlagTextView(View flagView) {
		// Returns the first TextView child of the given LinearLayout with no tag check. The
		// fragment passes in the flag menu item it found through getBottomLayoutChild.
		if (flagView != null && flagView instanceof LinearLayout) {
			LinearLayout commentTextLayout = (LinearLayout) flagView;
			int childCount = commentTextLayout.getChildCount();
			for (int k = 0; k < childCount; k++) {
				if (commentTextLayout.getChildAt(k) instanceof TextView) {
					return (TextView) commentTextLayout.getChildAt(k);
				}
			}
		}
		return null;
	}

	
}
