/*
 * Turns incoming broadcast alerts into status-bar notifications. onReceive sets up the logger and
 * reads the message, large icon and extras from the broadcast. It picks the activity a tap should
 * open from the action and from whether the app is already running. It then takes a fresh
 * notification id from stored properties, appends that id to the action, and uses the action to
 * choose one of three builders. The plain builder is used for most actions. The comment builder
 * adds big text and a reply button, and the poll builder adds a big picture and vote buttons;
 * these two run only on Jelly Bean or later. Each builder posts its work to a Handler and reads
 * the shared context field, and the poll builder keeps its decoded picture in the bitmap field so
 * a later call can recycle it.
 */
package com.braletra.smacx.app.alert;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.velbevel.bulbul.R;
import com.velbevel.bulbul.SMACxApplication;
import com.braletra.smacx.app.analytics.AnalyticsHelper;
import com.braletra.smacx.app.model.CommentBean;
import com.braletra.smacx.app.model.PollResultsBean;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.MixpannelAnalyticsHelper;
import com.braletra.smacx.app.util.constants.AnalyticsConstants;
import com.braletra.smacx.dailydigest.DailyDigestActivity;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.logging.Logger;
import com.braletra.smacx.stream.AppChildActivity;

import java.util.ArrayList;

public class AlertReceiver extends BroadcastReceiver {

	/**
	 * Tag passed to Logger for this receiver's warnings.
	 */
	private static final String TAG = "AlertReceiver";

	/**
	 * Set at the start of every onReceive and read later by the posted runnables and by
	 * initAppComponents, so it must be assigned before either runs.
	 */
	private Context context;

	/**
	 * Holds the big picture decoded by pollOfTheDayNotification. It is recycled at the start of
	 * the next onReceive, or before the next poll picture is decoded, on this same receiver
	 * instance.
	 */
	private Bitmap bitmap;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Must come first, because initAppComponents reads the field.
		this.context = context;
		boolean initialized = initAppComponents();
		String message = null;
		Bitmap bitmap = null;
		Intent actionIntent = null;
		Intent notificationIntent = null;

		// A failed logger init only shows a toast; the broadcast is still processed and a
		// notification can still be raised.
		if (initialized) {
			AnalyticsHelper analytics = new AnalyticsHelper(context);
			analytics.sendEvent(AnalyticsConstants.INITIALISED);

		} else {
			Toast.makeText(context.getApplicationContext(),
					"Failed to initialize the app. Make sure you have enough space on SD card.",
					Toast.LENGTH_SHORT).show();

		}
		// Created for every broadcast, but only used once a target intent has been chosen.
		mixpannelAnalyticsHelper = new MixpannelAnalyticsHelper(context);

		// release existing bitmap resources
		if (this.bitmap != null && !this.bitmap.isRecycled()) {
			this.bitmap.recycle();
			this.bitmap = null;
		}

		if (intent != null) {

			// Each extra is read only when present, so a missing key leaves null, and the builders
			// then skip the large icon or the content text.
			if (intent.hasExtra("alert_message")) {
				message = intent.getStringExtra("alert_message");
			}

			if (intent.hasExtra("notification_large_icon")) {
				bitmap = (Bitmap) intent
						.getParcelableExtra("notification_large_icon");
			}
			if (intent.hasExtra("notificationIntent")) {
				actionIntent = (Intent) intent
						.getParcelableExtra("notificationIntent");
			}

			// Announcements are checked first, so they always open StreamActivity without the
			// notification-clicked marker, whether or not the app is running.
			if (intent.getAction().equals("com.velbevel.bulbulANNOUNCEMENT")) {
				notificationIntent = new Intent(context, StreamActivity.class);

			} else if (checkIfAppIsAlreadyRunning() == true) {

				// When the app is running, the digest opens DailyDigestActivity. Every other
				// action opens StreamActivity with CLEAR_TOP, which closes activities stacked
				// above an existing StreamActivity instead of adding another on top.
				if (intent.getAction().equals("com.velbevel.bulbulDIGEST")) {
					notificationIntent = new Intent(context,
							DailyDigestActivity.class);
				} else {
					notificationIntent = new Intent(context,
							StreamActivity.class);
					notificationIntent
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					notificationIntent.putExtra("IS_NOTIFICATION_CLICKED",
							"YES");

				}

			} else {
				// When the app is not running, every non-announcement action, the digest included,
				// opens StreamActivity with the clicked marker.
				notificationIntent = new Intent(context, StreamActivity.class);
				notificationIntent.putExtra("IS_NOTIFICATION_CLICKED", "YES");

			}

		}

		// All extras of the broadcast are copied into the target intent, so the opened activity
		// gets the same keys (cueObject, commentObject, IMAGE_PATH, announcement_id) that the
		// comment and poll builders later read back from it.
		Bundle data = intent.getExtras();

		if (notificationIntent != null) {
			if (data != null) {
				notificationIntent.putExtras(data);
			}

			mixpannelAnalyticsHelper.sendEvent("User_Received_Notification",
					null);

			int lastUsedId = AppPropertiesUtil
					.getLastUsedNotificationId(context);
			// A fresh id is used for every notification and saved before use, so notify() never
			// replaces an earlier notification that is still showing. The same number also becomes
			// the action suffix below, for example "com.velbevel.bulbulCOMMENT" + 7.
			lastUsedId++;
			AppPropertiesUtil.setLastUsedNotificationId(context, lastUsedId);

			// Each branch gives the target intent its base action plus the fresh id. PendingIntent
			// matching compares the action but not the extras, so with request code 0 a unique
			// action stops FLAG_UPDATE_CURRENT from overwriting the extras of an earlier
			// notification's tap intent.
			if (intent.getAction().equals("com.velbevel.bulbulNEW_FRIEND")) {

				notificationIntent.setAction("com.velbevel.bulbulNEW_FRIEND"
						+ lastUsedId);
				raiseAlertNotification(message, bitmap, notificationIntent,
						lastUsedId);
			} else if (intent.getAction().equals(
					"com.velbevel.bulbulFREE_ASSET")) {

				if (notificationIntent != null) {
					notificationIntent
							.setAction("com.velbevel.bulbulFREE_ASSET"
									+ lastUsedId);
				}
				raiseAlertNotification(message, bitmap, notificationIntent,
						lastUsedId);
			} else if (intent.getAction().equals(
					"com.velbevel.bulbulUSER_FOLLOWED")) {

				notificationIntent
						.setAction("com.velbevel.bulbulUSER_FOLLOWED"
								+ lastUsedId);
				raiseAlertNotification(message, bitmap, notificationIntent,
						lastUsedId);
			} else if (intent.getAction().equals("com.velbevel.bulbulUSER")) {

				notificationIntent.setAction("com.velbevel.bulbulUSER"
						+ lastUsedId);
				raiseAlertNotification(message, bitmap, notificationIntent,
						lastUsedId);

			} else if (intent.getAction().equals("com.velbevel.bulbulCOMMENT")) {

				notificationIntent.setAction("com.velbevel.bulbulCOMMENT"
						+ lastUsedId);

				// Notification.Builder.addAction and BigTextStyle exist only from API 16, so older
				// devices get the plain notification without a reply button.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					commentNotification(message, bitmap, notificationIntent,
							lastUsedId);
				} else {
					raiseAlertNotification(message, bitmap, notificationIntent,
							lastUsedId);
				}
			} else if (intent.getAction().equals(
					"com.velbevel.bulbulNEW_EXPRESSION")) {

				notificationIntent
						.setAction("com.velbevel.bulbulNEW_EXPRESSION"
								+ lastUsedId);
				raiseAlertNotification(message, bitmap, notificationIntent,
						lastUsedId);

			} else if (intent.getAction().equals(
					"com.velbevel.bulbulEXPRESSION")) {

				notificationIntent.setAction("com.velbevel.bulbulEXPRESSION"
						+ lastUsedId);
				raiseAlertNotification(message, bitmap, notificationIntent,
						lastUsedId);
			} else if (intent.getAction()
					.equals("com.velbevel.bulbulCUE_JOIN")) {

				notificationIntent.setAction("com.velbevel.bulbulCUE_JOIN"
						+ lastUsedId);
				raiseAlertNotification(message, bitmap, notificationIntent,
						lastUsedId);
			} else if (intent.getAction().equals(
					"com.velbevel.bulbulANNOUNCEMENT")) {

				notificationIntent
						.setAction("com.velbevel.bulbulANNOUNCEMENT"
								+ lastUsedId);

				if (intent.hasExtra("announcement_id")) {
					notificationIntent.putExtra("announcement_id",
							intent.getStringExtra("announcement_id"));
				}

				if (intent.hasExtra("announcement_message")) {
					notificationIntent.putExtra("announcement_message",
							intent.getStringExtra("announcement_message"));
				}
				// setFlags replaces any flags already on the intent, leaving only CLEAR_TOP.
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				raiseAlertNotification(message, bitmap, notificationIntent,
						lastUsedId);

			} else if (intent.getAction().equals(
					"com.velbevel.bulbulCUE_ACCEPTED")) {

				notificationIntent.setAction("com.velbevel.bulbulCUE_ACCEPTED"
						+ lastUsedId);
				raiseAlertNotification(message, bitmap, notificationIntent,
						lastUsedId);
			} else if (intent.getAction().equals(
					"com.velbevel.bulbulCUE_REJECTED")) {

				notificationIntent.setAction("com.velbevel.bulbulCUE_REJECTED"
						+ lastUsedId);
				// Rejected and blocked cues also carry the message and a boolean marker that the
				// opened activity can test.
				notificationIntent.putExtra("alert_message", message);
				notificationIntent.putExtra("CUE_REJECTED", true);
				raiseAlertNotification(message, bitmap, notificationIntent,
						lastUsedId);
			} else if (intent.getAction().equals(
					"com.velbevel.bulbulCUE_BLOCKED")) {

				notificationIntent.setAction("com.velbevel.bulbulCUE_BLOCKED"
						+ lastUsedId);
				notificationIntent.putExtra("alert_message", message);
				notificationIntent.putExtra("CUE_BLOCKED", true);
				raiseAlertNotification(message, bitmap, notificationIntent,
						lastUsedId);
			} else if (intent.getAction().equals("com.velbevel.bulbulDIGEST")) {

				notificationIntent.setAction("com.velbevel.bulbulDIGEST"
						+ lastUsedId);
				raiseAlertNotification(message, bitmap, notificationIntent,
						lastUsedId);
			} else if (intent.getAction().equals(
					"com.velbevel.bulbulCUE_OF_THE_DAY")) {

				notificationIntent
						.setAction("com.velbevel.bulbulCUE_OF_THE_DAY"
								+ lastUsedId);
				// Same API 16 gate as for comments: older devices lose the big picture and vote
				// buttons and get the plain notification.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					pollOfTheDayNotification(message, bitmap, notificationIntent,
							lastUsedId);
				} else {
					raiseAlertNotification(message, bitmap, notificationIntent,
							lastUsedId);
				}

			}

			else {
				// An unknown action still used up an id above, but no notification is posted for
				// it.
				Logger.warn(TAG, "Intent filter action value doesn't match");
			}
		}
	}

	// Raise alert notification
	private void raiseAlertNotification(final String message,
			final Bitmap bitmap, final Intent notificationIntent,
			final int notificationID) {

		// new Handler() binds to the looper of the thread running onReceive, so the notification
		// is built in a later message on that thread, after onReceive has returned.
		Handler mainHandler = new Handler();
		mainHandler.post(new Runnable() {

			@Override
			public void run() {

				if (context == null) {
					Logger.warn(TAG, "Context is null");
				} else {

					NotificationManager alertNotificationManager = null;
					Notification alertNotification = null;

					try {
						alertNotificationManager = (NotificationManager) context
								.getSystemService(Context.NOTIFICATION_SERVICE);
						NotificationCompat.Builder builder = new NotificationCompat.Builder(
								context);

						// Build the notification object
						int smallIcon = R.drawable.logo;
						// The ticker is the resource string followed by " VelbeVel"; the title is
						// the app name resource.
						CharSequence tickerText = context.getResources()
								.getString(R.string.notification_ticker_text)
								+ " VelbeVel";
						long timestamp = System.currentTimeMillis();

						builder.setSmallIcon(smallIcon).setTicker(tickerText)
								.setWhen(timestamp)
								.setContentTitle(
										context.getResources().getString(
												com.openaphid.flip.R.string.app_name));

						if (bitmap != null) {
							builder.setLargeIcon(bitmap); // notification.largeicon
						}

						if (message != null) {
							builder.setContentText(message); // notification.contentText
						}

						// Build intent for notification content
						if (notificationIntent != null) {
							// Request code 0 is shared by every notification; the tap intents stay
							// distinct only through the per-notification action set in onReceive.
							PendingIntent pendingIntent = PendingIntent
									.getActivity(
											context,
											0,
											notificationIntent,
											Intent.FLAG_ACTIVITY_NEW_TASK);
							builder.setContentIntent(pendingIntent);
						}

						builder.setDefaults(Notification.DEFAULT_SOUND);
						builder.setDefaults(Notification.DEFAULT_VIBRATE);
						// Auto-cancel removes the notification from the status bar once it is
						// tapped.
						builder.setAutoCancel(true);

						alertNotification = builder.build();

						// Because the id is new for each broadcast, this adds a notification
						// rather than replacing a visible one.
						alertNotificationManager.notify(notificationID,
								alertNotification);
					} catch (Exception e) {
						Logger.logStackTrace(e);
					}

				}

			}
		});
	}

	// Comment notification raise methods
	private void commentNotification(final String message, final Bitmap bitmap,
			final Intent notificationIntent, final int notificationID) {

		Handler mainHandler = new Handler();
		mainHandler.post(new Runnable() {

			@Override
			public void run() {

				if (context == null) {
					Logger.warn(TAG, "Context is null");
				} else {

					try {
						NotificationManager alertNotificationManager = null;
						Notification alertNotification = null;

						alertNotificationManager = (NotificationManager) context
								.getSystemService(Context.NOTIFICATION_SERVICE);

						// The platform builder is used instead of the compat one because of the
						// API 16 styles and actions below; the caller has already checked the API
						// level.
						Notification.Builder builder = new Notification.Builder(
								context);

						// Build the notification object
						int smallIcon = R.drawable.logo;
						CharSequence tickerText = context.getResources()
								.getString(R.string.notification_ticker_text)
								+ " VelbeVel";
						long timestamp = System.currentTimeMillis();

						builder.setSmallIcon(smallIcon).setTicker(tickerText)
								.setWhen(timestamp)
								.setContentTitle(
										context.getResources().getString(
												com.openaphid.flip.R.string.app_name));

						if (bitmap != null) {
							builder.setLargeIcon(bitmap); // notification.largeicon
						}

						if (message != null) {
							builder.setContentText(message); // notification.contentText
						}

						// Build intent for notification content
						PendingIntent pendingIntent = null;

						if (notificationIntent != null) {

							// FLAG_UPDATE_CURRENT replaces the extras of an existing matching
							// PendingIntent with this intent's extras.
							pendingIntent = PendingIntent
									.getActivity(
											context,
											0,
											notificationIntent,
											PendingIntent.FLAG_UPDATE_CURRENT);

							builder.setContentIntent(pendingIntent);
						}

						// This is added after the content PendingIntent has been created, so it
						// reaches the reply intent through the extras copied from
						// notificationIntent below.
						if (notificationIntent != null) {
							notificationIntent.putExtra("notification_id",
									notificationID);
						}

						builder.setDefaults(Notification.DEFAULT_SOUND);
						builder.setDefaults(Notification.DEFAULT_VIBRATE);

						StreamBean mCue = null;
						CommentBean mComment = null;

						// These parcelables come from the broadcast extras that onReceive copied
						// into notificationIntent.
						if (notificationIntent.hasExtra("cueObject")) {
							mCue = notificationIntent
									.getParcelableExtra("cueObject");
						}

						if (notificationIntent.hasExtra("commentObject")) {
							mComment = notificationIntent
									.getParcelableExtra("commentObject");
						}

						// Expanded text is used only for a TEXT comment that has text and an
						// author with a name. For example, a comment of another type, or one whose
						// author has an empty name, shows only the single-line message.
						if (context != null && mCue != null
								&& mComment != null
								&& !TextUtils.isEmpty(mComment.getCommentText())
								&& mComment.getCommentType() != null
								&& mComment.getCommentType() == CommentBean.COMMENT_TYPE.TEXT
								&& mComment.getUserBean() != null
								&& !TextUtils.isEmpty(mComment.getUserBean()
										.getName())) {

							try {
								builder.setStyle(new Notification.BigTextStyle()
										.bigText(mComment.getCommentText())
										.setBigContentTitle(mComment
												.getUserBean().getName()));
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						// Action for reply from notification
						Intent actionIntent = null;

						// The reply opens AppChildActivity if the app is already running and
						// StreamActivity otherwise, and carries every extra of the tap intent.
						if (checkIfAppIsAlreadyRunning()) {
							actionIntent = new Intent(context,
									AppChildActivity.class);
						} else {
							actionIntent = new Intent(context,
									StreamActivity.class);
						}

						Bundle data = notificationIntent.getExtras();
						if (data != null) {

							actionIntent.putExtras(data);
						}

						// flag for commenting
						if (actionIntent != null) {
							// Marks the reply so the opened activity can show the keyboard for a
							// reply.
							actionIntent.putExtra("open_keyboard", true);
						}

						// Unlike the tap intent, the request code here is the notification id,
						// which keeps each notification's reply PendingIntent separate even though
						// actionIntent has no unique action.
						PendingIntent optionIntent = PendingIntent.getActivity(
								context, notificationID, actionIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);

						builder.addAction(R.drawable.ic_action_reply, "Reply",
								optionIntent);

						builder.setAutoCancel(true);

						alertNotification = builder.build();

						alertNotificationManager.notify(notificationID,
								alertNotification);

					} catch (Exception e) {
						Logger.logStackTrace(e);
					}

				}

			}
		});
	}

	// Raise alert notification for poll of the day
	private void pollOfTheDayNotification(final String message,
			final Bitmap bitmap, final Intent notificationIntent,
			final int notificationID) {

		Handler mainHandler = new Handler();
		mainHandler.post(new Runnable() {

			@Override
			public void run() {

				if (context == null) {
					Logger.warn(TAG, "Context is null");
				} else {

					NotificationManager alertNotificationManager = null;
					Notification alertNotification = null;

					try {
						alertNotificationManager = (NotificationManager) context
								.getSystemService(Context.NOTIFICATION_SERVICE);

						NotificationCompat.Builder builder = new NotificationCompat.Builder(
								context);

						// Build the notification object
						int smallIcon = R.drawable.logo;
						CharSequence tickerText = context.getResources()
								.getString(R.string.notification_ticker_text)
								+ " VelbeVel";
						long timestamp = System.currentTimeMillis();

						builder.setSmallIcon(smallIcon).setTicker(tickerText)
								.setWhen(timestamp)
								.setContentTitle(
										context.getResources().getString(
												com.openaphid.flip.R.string.app_name));

						if (bitmap != null) {
							builder.setLargeIcon(bitmap); // notification.largeicon
						}

						if (message != null) {
							builder.setContentText(message); // notification.contentText
						}

						// Build intent for notification content
						PendingIntent pendingIntent = null;

						if (notificationIntent != null) {

							pendingIntent = PendingIntent
									.getActivity(
											context,
											0,
											notificationIntent,
											PendingIntent.FLAG_UPDATE_CURRENT);

							builder.setContentIntent(pendingIntent);
						}

						if (notificationIntent != null) {
							notificationIntent.putExtra("notification_id",
									notificationID);
						}

						builder.setDefaults(Notification.DEFAULT_SOUND);
						builder.setDefaults(Notification.DEFAULT_VIBRATE);

						// Adding Big picture for notification
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

							StreamBean mCue = null;
							String imagePath = null;
							if (notificationIntent.hasExtra("cueObject")) {
								mCue = notificationIntent
										.getParcelableExtra("cueObject");
							}

							if (notificationIntent.hasExtra("IMAGE_PATH")) {
								imagePath = notificationIntent
										.getStringExtra("IMAGE_PATH");
							}

							// Vote buttons and the picture both need the poll results list;
							// without it the notification has only the title, text and tap intent.
							if (mCue != null && mCue.getmPollresultsList() != null) {
								
								final ArrayList<PollResultsBean> pollList = mCue
										.getmPollresultsList();

								if (context != null
										&& !TextUtils.isEmpty(mCue
												.getBackgroundURL())) {

									// release existing bitmap
									if (AlertReceiver.this.bitmap != null
											&& !AlertReceiver.this.bitmap.isRecycled()) {
										AlertReceiver.this.bitmap.recycle();
										AlertReceiver.this.bitmap = null;
									}

									// The picture is decoded from IMAGE_PATH once the background
									// URL is non-empty. If decoding returns null, for example
									// because the path is missing, no big picture style is set.
									BitmapFactory.Options options = new BitmapFactory.Options();
									options.inPreferredConfig = Bitmap.Config.ARGB_8888;
									AlertReceiver.this.bitmap = BitmapFactory.decodeFile(
											imagePath, options);

									if (AlertReceiver.this.bitmap != null) {
										builder.setStyle(new NotificationCompat.BigPictureStyle()
												.bigPicture(AlertReceiver.this.bitmap)
												.setBigContentTitle(
														mCue.getCueMessage()));

									}

								}

								// Buttons are offered only while the cue has no polled id. Exactly
								// two results give one button per option, and any other count
								// gives a single Vote now button.
								if (TextUtils.isEmpty(mCue.getPolledID())) {

									if (pollList != null
											&& pollList.size() == 2) {
										String assetId1 = pollList.get(0)
												.getId();
										String assetId2 = pollList.get(1)
												.getId();
										String assetName1 = pollList.get(0)
												.getDescription();

										String assetName2 = pollList.get(1)
												.getDescription();

										// Each option copies the tap intent, adds its asset id,
										// and sets its own action, so the two PendingIntents with
										// request code 0 do not match each other, and
										// FLAG_UPDATE_CURRENT does not merge them.
										Intent intent1 = new Intent(
												notificationIntent);
										intent1.putExtra("asset_id", assetId1);
										intent1.setAction("option1");

										PendingIntent optionIntent1 = PendingIntent
												.getActivity(
														context,
														0,
														intent1,
														PendingIntent.FLAG_UPDATE_CURRENT);

										Intent intent2 = new Intent(
												notificationIntent);
										intent2.putExtra("asset_id", assetId2);
										intent2.setAction("option2");

										PendingIntent optionIntent2 = PendingIntent
												.getActivity(
														context,
														0,
														intent2,
														PendingIntent.FLAG_UPDATE_CURRENT);

										// Both buttons are added only when both ids and both names
										// are non-empty; otherwise neither is shown.
										if (!TextUtils.isEmpty(assetId1)
												&& !TextUtils.isEmpty(assetId2)
												&& !TextUtils
														.isEmpty(assetName1)
												&& !TextUtils
														.isEmpty(assetName2)
												&& optionIntent1 != null
												&& optionIntent1 != null) {
											builder.addAction(
													R.drawable.ic_action_not_important,
													assetName1, optionIntent1)
													.addAction(
															R.drawable.ic_action_not_important,
															assetName2,
															optionIntent2);
										}

									} else {

										// This is the same object, not a copy, so its action
										// becomes vote_now. The content PendingIntent built
										// earlier keeps the action it had when it was created.
										Intent intent = notificationIntent;
										intent.setAction("vote_now");

										PendingIntent optionIntent = PendingIntent
												.getActivity(
														context,
														0,
														intent,
														PendingIntent.FLAG_UPDATE_CURRENT);

										builder.addAction(
												R.drawable.ic_action_not_important,
												"Vote now", optionIntent);

									}

								}
							}

						}

						builder.setAutoCancel(true);
						alertNotification = builder.build();

						alertNotificationManager.notify(notificationID,
								alertNotification);
					} catch (Exception e) {
						Logger.logStackTrace(e);
					}

				}

			}
		});
	}

	// Check application is already running
	private boolean checkIfAppIsAlreadyRunning() {

		// Reads a static flag kept by the application class; onReceive and commentNotification use
		// it to choose the target activity.
		return SMACxApplication.isAppRunning();

	}

	// Initialize app level components:
	// - logger
	private boolean initAppComponents() {
		// Uses the application context; the boolean result decides whether onReceive sends the
		// initialised event or shows the failure toast.
		return Logger.init(context.getApplicationContext());
	}

	/**
	 * Assigned at each onReceive and used to record the received-notification event.
	 */
	MixpannelAnalyticsHelper mixpannelAnalyticsHelper;

}
