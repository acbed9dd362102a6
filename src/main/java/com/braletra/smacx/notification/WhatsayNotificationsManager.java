/*
 * Builds explicit broadcast Intents addressed to AlertReceiver for one kind of alert each and
 * sends them with Context.sendBroadcast. The alerts are new friend, follow, user, announcement,
 * daily digest, poll join, moderation, poll of the day, comment, expression and free asset. Each
 * public send method checks the context, then hands off to a private builder. The builder sets the
 * alert text, an optional large-icon Bitmap, screen flags and payload objects, and adds
 * FLAG_INCLUDE_STOPPED_PACKAGES. One shared instance, from getInstance, holds no per-call state.
 * Building the poll-join Intent also updates stored app properties and fires a local broadcast.
 */
package com.braletra.smacx.notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.alert.AlertReceiver;
import com.braletra.smacx.app.model.CommentBean;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.model.UserBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.logging.Logger;
import com.braletra.smacx.stream.AppChildActivity;

/**
 * Builds broadcast Intents for in-app alerts and sends them. Every alert Intent targets
 * AlertReceiver explicitly, carries an "alert_message" extra and has an action of
 * "com.velbevel.bulbul" plus a suffix. There is no dot between the two, so "COMMENT" gives
 * "com.velbevel.bulbulCOMMENT", and a receiver must match that exact string.
 */
public class WhatsayNotificationsManager {

	/**
	 * Created on the first getInstance call and reused on every later call.
	 */
	private static WhatsayNotificationsManager manager 			= null;
	/**
	 * Tag passed to Logger.warn when a send method gets a null context or Intent.
	 */
	private final String TAG = "NotificationManager";
	
	public static enum ContentMessageType { 
		ASSET_ADDED, 		// for asset / gallery added
		UNREAD_COUNT, 		// for showing unread count
		NEWDOODLE_FROM, 	// for notification doodle
		NEWDOODLE_COUNT, 	// for notification doodle
		DOODLE_DELIVERED	// for notification doodle
	}
	
	public static enum SocialMessageType {
		FRIEND_JOINED, FRIEND_BIRTHDAY, FRIEND_FOLLOWING_ME
	}
	
	private WhatsayNotificationsManager() {
	}
	
	/**
	 * Returns the shared instance, creating it only when the field is still null.
	 */
	public static WhatsayNotificationsManager getInstance() {
		if (manager == null) {
			manager = new WhatsayNotificationsManager();
		}
		return manager;
	}
	
	// generic
	public void sendNotificationNow(final Context context, final Intent intnt) {
		if ((context == null) || (intnt == null)) {
			Logger.warn(TAG, "invalid values");
		} else {
			context.sendBroadcast(intnt);
		}
	}
	
	/**
	 * messageToShow may be null or empty; the builder then composes the alert text from the
	 * friend's name or a stock string.
	 */
	public void sendNewFriendJoinedNotificationNow(final Context context,
			UserBean friend, final String messageToShow) {
		
		if (context == null) {
			Logger.warn(TAG, "invalid context");
		} else {
			final Intent intent = createIntentWithNewFriendDetialsAndAction(context,
					friend, messageToShow);
			context.sendBroadcast(intent);
		}
	}
	
	/**
	 * Takes no message: the builder always composes the text from the friend's name, or uses a
	 * stock string when the name is empty.
	 */
	public void sendUserFollowedNotificationNow(final Context context, UserBean friend) {
		
		if (context == null) {
			Logger.warn(TAG, "invalid context");
		} else {
			final Intent intent = createIntentWithUserFollowedDetailsAndAction(context, friend);
			context.sendBroadcast(intent);
		}
	}
	
	/**
	 * messageToShow is passed through verbatim, with no fallback text if it is empty.
	 */
	public void sendUserNotificationNow(final Context context,
			UserBean friend, final String messageToShow) {
		
		if (context == null) {
			Logger.warn(TAG, "invalid context");
		} else {
			final Intent intent = createIntentWithUserDetailsAndAction(context,
					friend, messageToShow);
			context.sendBroadcast(intent);
		}
    }
	
	public void sendAnnouncementNotificationNow(final Context context, final String announcementId, final String announcementMsg) {
		if (context == null) {
			Logger.warn(TAG, "invalid context");
		} else {
			final Intent intent = createIntentWithAnnouncementDetailsAndAction(context,announcementId,announcementMsg);
			context.sendBroadcast(intent);
		}
	}
	
	public void sendDailyDigestNotificationNow(final Context context, final String dailyDigestMessage) {
		if (context == null) {
			Logger.warn(TAG, "invalid context");
		} else {
			final Intent intent = createIntentWithDailyDigestDetailsAndAction(context,dailyDigestMessage);
			context.sendBroadcast(intent);
		}
	}
	
	/**
	 * Building this Intent has side effects: for a cue with an id, it records the invitation and
	 * raises the shared-poll counter, so each call counts once.
	 */
	public void sendCuePollJoinNotificationNow(final Context context, final StreamBean cue, final String message) {
		
		if (context == null) {
			Logger.warn(TAG, "invalid context");
		} else {
			final Intent intent = createIntentWithCuePollJoinDetailsAndAction(context,cue,message);
			context.sendBroadcast(intent);
		}
	}
	
	/**
	 * notificationType becomes the action suffix, so it selects the action that receivers match.
	 */
	public void sendCueAcceptOrRejectNotification(final Context context, final StreamBean cue, final String message, final String notificationType) {
		if (context == null) {
			Logger.warn(TAG, "invalid context");
		} else {
			final Intent intent = intentForCueModeration(context,cue, message,notificationType);
			context.sendBroadcast(intent);
		}
	}
	
	/**
	 * savedPath is attached to the Intent only when it is non-empty.
	 */
	public void sendPollOfTheDayNotificationNow(final Context context, final StreamBean cue, final String message, final String savedPath) {
		
		if (context == null) {
			Logger.warn(TAG, "invalid context");
		} else {
			final Intent intent = createIntentForPollOfTheDay(context,cue, message,savedPath);
			context.sendBroadcast(intent);
		}
	}
	
	public void sendCommentNotificationNow(final Context context, final StreamBean poll, final String message, final CommentBean comment) {
		if (context == null) {
			Logger.warn(TAG, "invalid context");
		} else {
			final Intent intent = createIntentForComment(context,poll, message,comment);
			context.sendBroadcast(intent);
		}
	}
	
	/* private helper methods */
	
	private Intent createIntentWithNewFriendDetialsAndAction(final Context context,
			UserBean friend, final String messageToShow) {
	
		// Stays null when context or friend is null, and the caller then broadcasts whatever is
		// returned.
		Intent intnt = null;
		if (context == null || friend == null) {
			// nothing
		} else {
			final String CUSTOM_INTENT = "com.velbevel.bulbul" + "NEW_FRIEND";
			// An empty or null messageToShow triggers the fallback: a name of "Sam" gives "Sam "
			// followed by the R.string.joined text. An empty name gives R.string.new_friend_joined
			// alone.
			String alertMessage = messageToShow;
			if (TextUtils.isEmpty(alertMessage)) {
				final String friendName = friend.getName();
				if ((friendName != null) && (friendName.length() > 0)) {
					alertMessage = friendName + " " + context.getResources().getString(R.string.joined);
				} else {
					alertMessage = context.getResources().getString(R.string.new_friend_joined);
				}
			}
			intnt = new Intent(context, AlertReceiver.class);
			intnt.putExtra("alert_message", alertMessage);
			// Profile picture first, cover image second; with both null no
			// "notification_large_icon" extra is set. The Bitmap itself is placed in the extras,
			// so its pixels travel with the broadcast.
			Bitmap bmp = friend.getProfilePicBitmap();
			if (bmp != null) {
				intnt.putExtra("notification_large_icon", bmp); // Bitmap
			} else {
				bmp = friend.getCoverImageBitmap();
				if (bmp != null) {
					intnt.putExtra("notification_large_icon", bmp); // Bitmap
				}
			}
			// Lets the receiving side look up which user the alert is about.
			intnt.putExtra("user_id", friend.getUserId());
			intnt.setAction(CUSTOM_INTENT);
			// FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in packages that
			// are in the stopped state, which by default are skipped.
			intnt.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		return intnt;
	}
	
	private Intent createIntentWithUserFollowedDetailsAndAction(final Context context,
			UserBean friend) {
	
		Intent intnt = null;
		if (context == null || friend == null) {
			// nothing
		} else {
			final String CUSTOM_INTENT = "com.velbevel.bulbul" + "USER_FOLLOWED";
			String alertMessage;
			// Unlike the new-friend builder, the caller gives no text, so the name decides. A
			// non-empty name is joined to R.string.following with a space; otherwise
			// R.string.friend_following is used.
			final String friendName = friend.getName();
			if ((friendName != null) && (friendName.length() > 0)) {
				alertMessage = friendName + " " + context.getResources().getString(R.string.following);
			} else {
				alertMessage = context.getResources().getString(R.string.friend_following);
			}
			intnt = new Intent(context, AlertReceiver.class);
			intnt.putExtra("alert_message", alertMessage);
			Bitmap bmp = friend.getProfilePicBitmap();
			if (bmp != null) {
				intnt.putExtra("notification_large_icon", bmp); // Bitmap
			} else {
				bmp = friend.getCoverImageBitmap();
				if (bmp != null) {
					intnt.putExtra("notification_large_icon", bmp); // Bitmap
				}
			}
			intnt.putExtra("user_id", friend.getUserId());
			intnt.setAction(CUSTOM_INTENT);
			intnt.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		return intnt;
	}
	
	private Intent createIntentWithUserDetailsAndAction(final Context context,
			UserBean friend, final String message) {
	
		Intent intnt = null;
		if (context == null || friend == null) {
			// nothing
		} else {
			final String CUSTOM_INTENT = "com.velbevel.bulbul" + "USER";
			// Used as given; a null message puts a null "alert_message" extra.
			final String alertMessage = message;
			intnt = new Intent(context, AlertReceiver.class);
			intnt.putExtra("alert_message", alertMessage);
			Bitmap bmp = friend.getProfilePicBitmap();
			if (bmp != null) {
				intnt.putExtra("notification_large_icon", bmp); // Bitmap
			} else {
				bmp = friend.getCoverImageBitmap();
				if (bmp != null) {
					intnt.putExtra("notification_large_icon", bmp); // Bitmap
				}
			}
			intnt.putExtra("user_id", friend.getUserId());
			intnt.setAction(CUSTOM_INTENT);
			intnt.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		return intnt;
	}
	
	private Intent createIntentWithAnnouncementDetailsAndAction(final Context context,final String announcementId,
			final String announementMsg) {
		Intent intnt = null;

		// Only the context is checked; announcementId and the message may be null and are stored
		// as they are.
		if (context == null) {
			// do nothing
		}
		else {		
			final String CUSTOM_INTENT = "com.velbevel.bulbul" + "ANNOUNCEMENT";
			String alertMessage = announementMsg;
			intnt = new Intent(context, AlertReceiver.class);
			intnt.putExtra("alert_message", alertMessage);
			// Decodes the bundled drawable on each call with no caching. If decoding yields null,
			// the icon extra is simply left out.
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.announcement);
			if (bmp != null) {
				intnt.putExtra("notification_large_icon", bmp); // Bitmap
			} 

			// Flags the feed screen and also repeats the message under "announcement_message",
			// next to its id, for the receiving side.
			intnt.putExtra("notificationsFeedScreen",true);
			intnt.putExtra("announcement_id", announcementId);
			intnt.putExtra("announcement_message", announementMsg);
			intnt.setAction(CUSTOM_INTENT);
			intnt.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		return intnt;
	}
	
	private Intent createIntentWithDailyDigestDetailsAndAction(final Context context,
			final String dailyDigestMessage) {
		Intent intnt = null;

		if (context == null) {
			// do nothing
		}
		else {		
			final String CUSTOM_INTENT = "com.velbevel.bulbul" + "DIGEST";
			String alertMessage = dailyDigestMessage;
			intnt = new Intent(context, AlertReceiver.class);
			intnt.putExtra("alert_message", alertMessage);
			// Same icon pattern as the announcement builder, using the daily digest drawable.
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.dailydigest);
			if (bmp != null) {
				intnt.putExtra("notification_large_icon", bmp); // Bitmap
			} 

			// The digest text is stored twice: as the alert text and under "dailyDigest_message".
			intnt.putExtra("dailyDigestScreen",true);
			intnt.putExtra("dailyDigest_message", dailyDigestMessage);
			intnt.setAction(CUSTOM_INTENT);
			intnt.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		return intnt;
	}
	
	private Intent createIntentWithCuePollJoinDetailsAndAction(final Context context,
			final StreamBean cue,final String message) {
		
		Intent intnt = null;

		if (context == null) {
			// do nothing
		}
		else {		
			final String CUSTOM_INTENT = "com.velbevel.bulbul" + "CUE_JOIN";
			// Side effects happen only for a cue with a non-empty id. The invitation is marked for
			// that id, and the stored counter goes up by one, so 3 becomes 4. A null cue skips all
			// of this but still produces an alert.
			if (cue != null && !TextUtils.isEmpty(cue.getCueId())) {
				AppPropertiesUtil.setPollInvitationViaPushNotification(context, cue.getCueId(), true);
				int privateSharedPolls = AppPropertiesUtil.getPrivateSharedPollsCount(context);
				privateSharedPolls = privateSharedPolls +1;
				AppPropertiesUtil.setPrivateSharedPollsCount(context, privateSharedPolls);
				// This in-process signal uses its own dotted action string, not the alert
				// prefix-plus-suffix scheme. Local receivers must register for exactly this
				// string.
				Intent privatePollsIntent = new Intent("com.velbevel.bulbul.home.StreamActivity.PrivatePollsShared");
				// LocalBroadcastManager delivers only within this app's process, and the
				// application context keeps the manager tied to the app.
				LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(privatePollsIntent);
			}			
			String alertMessage = message;
			intnt = new Intent(context, AlertReceiver.class);
			intnt.putExtra("alert_message", alertMessage);

			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.whatsay_launcher_icon);
			if (bmp != null) {
				intnt.putExtra("notification_large_icon", bmp); // Bitmap
			} 

			intnt.setAction(CUSTOM_INTENT);
			intnt.putExtra("pollingScreen",true);
			// The cue is attached even when null, so receivers reading "cueObject" must allow for
			// null.
			intnt.putExtra("cueObject", cue);
			intnt.putExtra("isFromNotification",true);
			intnt.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		return intnt;
	}
	
	private Intent intentForCueModeration(final Context context,
			final StreamBean cue,final String cueModerationMessage,final String actionType) {
		
		Intent intnt = null;

		// The action suffix comes from the caller. A null or empty type yields a null Intent. A
		// type of "X" gives the action "com.velbevel.bulbulX".
		if (context == null || TextUtils.isEmpty(actionType)) {
			// do nothing
		}
		else {		
			// Any non-empty suffix is accepted as is, with no check against a known set.
			final String CUSTOM_INTENT = "com.velbevel.bulbul" + actionType;
			String alertMessage = cueModerationMessage;
			intnt = new Intent(context, AlertReceiver.class);
			intnt.putExtra("alert_message", alertMessage);

			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.whatsay_launcher_icon);
			if (bmp != null) {
				intnt.putExtra("notification_large_icon", bmp); // Bitmap
			} 

			intnt.setAction(CUSTOM_INTENT);
			// Carries the same screen flags and cue extras as the poll-join builder; only the
			// action and the text differ.
			intnt.putExtra("pollingScreen",true);
			intnt.putExtra("cueObject", cue);
			intnt.putExtra("isFromNotification",true);
			intnt.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		return intnt;
	}
	
	private Intent createIntentForPollOfTheDay(final Context context,
			final StreamBean cue,final String message,final String imagePath) {
		
		Intent intnt = null;

		if (context == null) {
			// do nothing
		}
		else {		
			final String CUSTOM_INTENT = "com.velbevel.bulbul" + "CUE_OF_THE_DAY";
			String alertMessage = message;
			intnt = new Intent(context, AlertReceiver.class);
			intnt.putExtra("alert_message", alertMessage);

			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.whatsay_launcher_icon);
			if (bmp != null) {
				intnt.putExtra("notification_large_icon", bmp); // Bitmap
			} 

			intnt.setAction(CUSTOM_INTENT);
			intnt.putExtra("pollingScreen",true);
			intnt.putExtra("cueObject", cue);
			// "poll_of_day" tells this alert apart from other "pollingScreen" alerts, which carry
			// the same cue extras.
			intnt.putExtra("poll_of_day",true);
			intnt.putExtra("isFromNotification",true);
			// Skipping an empty path means receivers see the "IMAGE_PATH" extra missing, never an
			// empty string.
			if (!TextUtils.isEmpty(imagePath)) {
				intnt.putExtra("IMAGE_PATH", imagePath);
			}
			intnt.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		return intnt;
	}
	
	private Intent createIntentForComment(final Context context,
			final StreamBean cue,final String message,final CommentBean comment) {
		
		Intent intnt = null;

		if (context == null) {
			// do nothing
		}
		else {		
			final String CUSTOM_INTENT = "com.velbevel.bulbul" + "COMMENT";
			String alertMessage = message;
			intnt = new Intent(context, AlertReceiver.class);
			intnt.putExtra("alert_message", alertMessage);

			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.whatsay_launcher_icon);
			if (bmp != null) {
				intnt.putExtra("notification_large_icon", bmp); // Bitmap
			} 

			intnt.setAction(CUSTOM_INTENT);
			intnt.putExtra("pollingScreen",true);
			intnt.putExtra("cueObject", cue);
			intnt.putExtra("isFromNotification",true);
			// The comment travels next to its poll, so the receiver gets both from one Intent.
			intnt.putExtra("commentObject", comment);
			intnt.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		return intnt;
	}

//NOTIFICATIONS

	public void sendExpressionNotificationNow(final Context context, String stickerId, String message){
		if (context == null) {
			Logger.warn(TAG, "invalid context");
		} else {
			final Intent intent = createIntentWithExpressionDetailsAndAction(context,stickerId,message);
			context.sendBroadcast(intent);
		}
	}
	
	private Intent createIntentWithExpressionDetailsAndAction(final Context context,final String assetId,
			final String message) {
	
		Intent intnt = null;
		if (context != null) {
			
			final String CUSTOM_INTENT = "com.velbevel.bulbul" + "EXPRESSION";
			// No large icon here. Instead, an Intent for AppChildActivity with the asset id is
			// nested under "notificationIntent" in the broadcast.
			Intent intentToStartAssetDetails = new Intent(context, AppChildActivity.class);
			intentToStartAssetDetails.putExtra("assetDetails", true);
			intentToStartAssetDetails.putExtra("asset_id",assetId);
			String alertMessage = message;
			intnt = new Intent(context, AlertReceiver.class);
			intnt.putExtra("alert_message", alertMessage);
			
			// The nested Intent is stored as a Parcelable extra, so it is carried whole inside the
			// broadcast.
			intnt.putExtra("notificationIntent", intentToStartAssetDetails);
			intnt.setAction(CUSTOM_INTENT);
			intnt.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		return intnt;
	}
	
	/**
	 * Same checks as the other send methods; the builder nests an Intent for StreamActivity with
	 * the announcement id.
	 */
	public void sendAnnouncementNotificationForFreeAsset(final Context context, final String announcementId, final String announcementMsg) {
		
		if (context == null) {
			Logger.warn(TAG, "invalid context");
		} else {
			final Intent intent = createIntentWithAnnouncementDetailsAndActionForFreeAsset(context,announcementId,announcementMsg);
			context.sendBroadcast(intent);
		}
	}
	
	private Intent createIntentWithAnnouncementDetailsAndActionForFreeAsset(final Context context,
			final String announcementId,final String message) {
	
		Intent intnt = null;
		if (context != null) {
			
			final String CUSTOM_INTENT = "com.velbevel.bulbul" + "FREE_ASSET";
			// The nested Intent targets StreamActivity. FLAG_ACTIVITY_CLEAR_TOP makes an existing
			// instance in the task drop the activities above it.
			Intent intentToStartAssetDetails = new Intent(context, StreamActivity.class);
			intentToStartAssetDetails.putExtra("assetDetails", true);
			// "IS_NOTIFICATION_CLICKED" is the String "YES", not a boolean, so readers must fetch
			// it as a String.
			intentToStartAssetDetails.putExtra("IS_NOTIFICATION_CLICKED","YES");
			intentToStartAssetDetails.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentToStartAssetDetails.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intentToStartAssetDetails.putExtra("announcement_id", announcementId); 
			String alertMessage = message;
			intnt = new Intent(context, AlertReceiver.class);
			intnt.putExtra("alert_message", alertMessage);
			intnt.putExtra("notificationIntent", intentToStartAssetDetails);
			intnt.setAction(CUSTOM_INTENT);
			// Like every alert here, the outer Intent gets FLAG_INCLUDE_STOPPED_PACKAGES; the
			// nested activity Intent does not.
			intnt.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		return intnt;
	}
}
