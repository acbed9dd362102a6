/*
 * Turns incoming notification broadcasts into user notifications by switching on the intent action
 * string and reading optional id and message extras. Profile actions start a
 * GetFriendCompactProfileThread, announcement and digest actions go straight to
 * WhatsayNotificationsManager, and cue actions need a StreamBean first, taken from the local
 * cues_list.txt when possible or else fetched by GetStreamDetailsThread. Handlers are built with
 * this receiver instance, and the public callbacks carry the flow on once the cue, comment or
 * image is available. All of them read mContext, so onReceive must run before any callback. A
 * failed cue-of-the-day fetch schedules an alarm that rebroadcasts to this receiver, and a stored
 * attempt counter limits the retries.
 */
package com.braletra.smacx.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.braletra.smacx.app.model.CommentBean;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.parsers.CuesParser;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.cues.privatecues.handlers.GetStreamDetailsHandler;
import com.braletra.smacx.cues.privatecues.tasks.GetStreamDetailsThread;
import com.braletra.smacx.notification.handlers.DownloadImageHandler;
import com.braletra.smacx.notification.handlers.GetCommentHandler;
import com.braletra.smacx.notification.tasks.DownloadImageThread;
import com.braletra.smacx.notification.tasks.GetCommentThread;
import com.braletra.smacx.user.tasks.GetFriendCompactProfileThread;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;

public class NotificationsReceiver extends BroadcastReceiver {
    /**
     * Set at the start of each onReceive; callbacks that arrive later use the context of the most
     * recent broadcast.
     */
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;

        // Only the stream-details web lookups use this id.
        String myUserID = AppPropertiesUtil.getUserID(mContext);

        //Extract data
        String notificationUserId = null;
        // Each extra stays null when the intent lacks it, and the null is passed on as is; for
        // example, USER_FOLLOWED without user_id hands null to the profile thread.
        String assetId = null;
        String announcementId = null;
        String notificationMessage = null;
        String commentId = null;

        //Extract user id from intent if it has.
        if(intent.hasExtra("user_id")) {
            notificationUserId = intent.getStringExtra("user_id");
        }
        //Extract cue id from intent if it has.
        if(intent.hasExtra("asset_id")) {
            assetId = intent.getStringExtra("asset_id");
        }
        //Extract comment id from intent if it has.
        if(intent.hasExtra("comment_id")) {
            commentId = intent.getStringExtra("comment_id");
        }
        //Extract announcement id from intent if it has.
        if(intent.hasExtra("announcement_id")) {
            announcementId = intent.getStringExtra("announcement_id");
        }
        //Extract message from intent if it has.
        if(intent.hasExtra("announcement_message")) {
            notificationMessage = intent.getStringExtra("announcement_message");
        }

        // getAction() must be non-null because equals is called on it directly; actions are tested
        // in order, and an action that matches no branch does nothing.
        if(intent.getAction().equals("com.velbevel.bulbulUSER_FOLLOWED")) {
            // USER_FOLLOWED uses the shorter constructor, so no notification message is passed,
            // unlike NEW_FRIEND and USER.
            GetFriendCompactProfileThread friendCompactProfile = new GetFriendCompactProfileThread(context, notificationUserId, "USER_FOLLOWED");
            friendCompactProfile.start();
        }else if(intent.getAction().equals("com.velbevel.bulbulNEW_FRIEND")) {
            GetFriendCompactProfileThread friendCompactProfile = new GetFriendCompactProfileThread(context, notificationUserId,null, "NEW_FRIEND",notificationMessage);
            friendCompactProfile.start();
        }else if(intent.getAction().equals("com.velbevel.bulbulUSER")) {
            GetFriendCompactProfileThread friendCompactProfile = new GetFriendCompactProfileThread(context, notificationUserId,null, "USER",notificationMessage);
            friendCompactProfile.start();
        }else if(intent.getAction().equals("com.velbevel.bulbulCOMMENT")){
			/*
			 * Steps to follow for get cue details for comment notification:
			 * 1. First try to fetch cue details from locally saved file i.e cues_list.txt
			 * 2. If cue is not found in step 1, hit webservice to get the details.
			 **/

            //For step 1.
            StreamBean stream=  fetchCuePollFromLocallyStoredFile(assetId);

            if(stream != null) { //If cue is not null, call fetchingcue success method.
                // A cue found in the local file skips the network round trip and goes straight to
                // the success routing.
                fetchingCuePollDetailsSuccess(stream, intent, commentId,notificationMessage);
            }else { // If cue is null, get details from web.
				/* Get cue details using this web service */
                GetStreamDetailsHandler streamDetailsHandler = new GetStreamDetailsHandler(NotificationsReceiver.this, intent, commentId,notificationMessage,assetId);
                // The handler keeps the intent, comment id, message and asset id, so the
                // asynchronous result can still be routed by action.
                GetStreamDetailsThread streamDetailsThread = new GetStreamDetailsThread(context, assetId, myUserID, streamDetailsHandler);
                streamDetailsThread.start();
            }
        }else if(intent.getAction().equals("com.velbevel.bulbulCUE_ACCEPTED") || intent.getAction().equals("com.velbevel.bulbulCUE_REJECTED")
                || intent.getAction().equals("com.velbevel.bulbulCUE_BLOCKED")){
            //For step 1.
            StreamBean stream =  fetchCuePollFromLocallyStoredFile(assetId);

            // Accept, reject and block actions use the same local-then-web lookup as COMMENT.
            if(stream != null) { //If cue is not null, call fetchingcue success method.
                fetchingCuePollDetailsSuccess(stream, intent, commentId,notificationMessage);
            } else { // If cue is null, get details from web.
                GetStreamDetailsHandler streamDetailsHandler = new GetStreamDetailsHandler(NotificationsReceiver.this, intent, commentId,notificationMessage,assetId);
                GetStreamDetailsThread streamDetailsThread = new GetStreamDetailsThread(context, assetId, myUserID, streamDetailsHandler);
                streamDetailsThread.start();
            }
        }else if(intent.getAction().equals("com.velbevel.bulbulCUE_JOIN")
                || intent.getAction().equals("com.velbevel.bulbulCUE_OF_THE_DAY")) {
                /* Get cue details using this web service */
                GetStreamDetailsHandler streamDetailsHandler = new GetStreamDetailsHandler(NotificationsReceiver.this, intent, commentId,notificationMessage,assetId);
                // Join and cue-of-the-day actions skip the local file and always fetch details
                // from the web; retry alarms come back through this branch.
                GetStreamDetailsThread streamDetailsThread = new GetStreamDetailsThread(context, assetId, myUserID, streamDetailsHandler);
                streamDetailsThread.start();
        }else if(intent.getAction().equals("com.velbevel.bulbulANNOUNCEMENT")) {
            // Announcements and digests need no cue lookup and are sent immediately.
            WhatsayNotificationsManager.getInstance().sendAnnouncementNotificationNow(context, announcementId, notificationMessage);
        } else if (intent.getAction().equals("com.velbevel.bulbulDIGEST")) {
            WhatsayNotificationsManager.getInstance().sendDailyDigestNotificationNow(context, notificationMessage);
        }
    }



    /**
     * Routes a fetched cue by action and does nothing if the context, asset or intent is null. For
     * COMMENT with an empty commentId, the COMMENT branch fails and the else branch sends a join
     * notification, the same as CUE_JOIN. On API 16 and above, a cue of the day with an empty
     * background URL sends nothing.
     */
    public void fetchingCuePollDetailsSuccess(StreamBean asset, Intent intent, String commentId,String notificationMessage) {
        if (mContext!= null && asset != null && intent != null) {
            if (intent.getAction().equals("com.velbevel.bulbulCUE_OF_THE_DAY")) {

                if(Build.VERSION.SDK_INT >= 16){
                    if(!TextUtils.isEmpty(asset.getBackgroundURL())){
                        // Resets the retry counter after a successful fetch, so a later failure
                        // starts the backoff schedule again from the first attempt.
                        AppPropertiesUtil.setNumberOfAttempts(mContext, 0);
						/*
						 * Download the background image first; the notification is sent once it is saved.
						 * */
                            DownloadImageHandler downloadImageHandler = new DownloadImageHandler(NotificationsReceiver.this, asset,notificationMessage);
                            // The notification is sent in imageDownLoadSuccess once the handler
                            // reports the saved path.
                            DownloadImageThread downloadImagesThread = new DownloadImageThread(mContext, downloadImageHandler, asset.getBackgroundURL());
                            downloadImagesThread.start();
                    }
                }else {
					/*
					 * Send to whatsay_notifications_manager that it is default option.
					 * */
                    WhatsayNotificationsManager.getInstance().sendPollOfTheDayNotificationNow(mContext, asset,notificationMessage,null);
                }
            }else if (intent.getAction().equals("com.velbevel.bulbulCOMMENT") && !TextUtils.isEmpty(commentId)) {
                /* Get comment details from the web */
                GetCommentHandler getCommentHandler = new GetCommentHandler(this, asset, notificationMessage);
                // The comment notification is sent later in commentFetchingSuccess, which gets the
                // cue and message kept by the handler.
                GetCommentThread commentThread = new GetCommentThread(mContext, commentId, getCommentHandler);
                commentThread.start();

            }else if(intent.getAction().equals("com.velbevel.bulbulCUE_ACCEPTED")){
                WhatsayNotificationsManager.getInstance().sendCueAcceptOrRejectNotification(mContext, asset, notificationMessage, "CUE_ACCEPTED");
            }else if(intent.getAction().equals("com.velbevel.bulbulCUE_REJECTED")){
                WhatsayNotificationsManager.getInstance().sendCueAcceptOrRejectNotification(mContext, asset, notificationMessage, "CUE_REJECTED");
            }else if(intent.getAction().equals("com.velbevel.bulbulCUE_BLOCKED")){
                WhatsayNotificationsManager.getInstance().sendCueAcceptOrRejectNotification(mContext, asset, notificationMessage, "CUE_BLOCKED");
            } else {
                WhatsayNotificationsManager.getInstance().sendCuePollJoinNotificationNow(mContext, asset,notificationMessage);
            }
        }

    }

    /**
     * Get comment details successfully and send notification.
     *
     * @param comment
     */
    public void commentFetchingSuccess(StreamBean cue, CommentBean comment, String notificationMessage) {
        // Needs both the cue and the comment; otherwise no notification is sent.
        if (cue != null && comment != null) {
            WhatsayNotificationsManager.getInstance().sendCommentNotificationNow(mContext, cue, notificationMessage, comment);
        }
    }

    public void imageDownLoadSuccess(StreamBean asset, String savedPath, String notificationMessage) {
        // A download that gives no saved path sends no cue-of-the-day notification at all; there
        // is no fallback to the imageless version.
        if (asset != null && !TextUtils.isEmpty(savedPath)) {
            /*
             * Send to whatsay_notifications_manager that it is image downloaded successfully.
             * */
            WhatsayNotificationsManager.getInstance().sendPollOfTheDayNotificationNow(mContext, asset,notificationMessage,savedPath);
        }
    }

    public void fetchingCuePollDetailsFailed(Intent intent) {
        // Only a failed cue-of-the-day fetch is retried; failures for every other action are
        // dropped.
        if (mContext != null && intent != null) {
            if (intent.getAction().equals("com.velbevel.bulbulCUE_OF_THE_DAY")) {
                recallWebService(intent);
            }
        }
    }

    private StreamBean fetchCuePollFromLocallyStoredFile(String cue_Id) {

        // Returns the first cue whose id equals cue_Id after a linear scan of the parsed list. It
        // returns null for a null context, an empty id, an empty file, no match, or any exception
        // while parsing, which is swallowed.
        if(mContext != null && !TextUtils.isEmpty(cue_Id)) {
            String mJsonFilename  = "cues_list.txt";
            String json = Util.getJsonStringFromFile(mContext, mJsonFilename, false);
            if(!TextUtils.isEmpty(json)){
                try {
                    /*Parse cues only*/
                    JSONArray postsArray = new JSONArray( json );
                    ArrayList<StreamBean> streamList = CuesParser.parseCuesJSONArray(postsArray,null);
                    if(streamList != null) {
                        for(int i=0; i< streamList.size(); i++){
                            StreamBean asset = streamList.get(i);
                            if(asset != null && !TextUtils.isEmpty(asset.getCueId())){
                                if(asset.getCueId().equals(cue_Id)){
                                    return asset;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        return null;

    }

    /**
     * Reads the stored attempt count, and while it is at most 5 it increments the count, schedules
     * an alarm and saves the new count, so there are at most six retries per reset. The first
     * retry waits a fixed 5 minutes; retry n waits 5n minutes plus a random 1 to 10 minutes. For
     * example, a stored 2 becomes 3 and gives a wait of 15 plus 1 to 10 minutes, that is 16 to 25
     * minutes, while a stored 6 schedules nothing.
     */
    public void recallWebService(Intent intent) {
        int attempts = 0;

        if(mContext != null){
            attempts = AppPropertiesUtil.numberOfAttempts(mContext);
        }

        // Schedule a retry; the delay grows with each attempt plus a random offset.
        if (attempts <= 5) {
            attempts++;
            // Bounds in milliseconds run from 60000 to 600000; the value is ignored on the first
            // attempt.
            int randomInterval = randInt(1*60*1000, 10*60*1000);
            int interval = 0;
            interval = 5*60*1000 * attempts + randomInterval;

            if (attempts == 1) {
                setAlarm(5*60*1000, intent);
            } else {
                setAlarm(interval, intent);
            }
            if(mContext != null){
                AppPropertiesUtil.setNumberOfAttempts(mContext, attempts);
            }
        }
    }

    /**
     * Both bounds are inclusive, because nextInt(max - min + 1) yields 0 to max - min before min
     * is added. With 60000 and 600000 the result lies from 60000 to 600000; a new Random is
     * created on each call.
     */
    public static int randInt(int min, int max) {

        Random rand = new Random();

        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }

    public void setAlarm(int time, Intent mIntent) {
        // Builds an explicit broadcast to this receiver that copies the original extras and forces
        // the CUE_OF_THE_DAY action, so the retry comes back into onReceive and fetches the cue
        // from the web again.
        Intent intent = new Intent(mContext, NotificationsReceiver.class);
        Bundle data = mIntent.getExtras();
        intent.putExtras(data);
        intent.setAction("com.velbevel.bulbulCUE_OF_THE_DAY");
        // With the fixed request code 1 and no flags, a matching PendingIntent that already exists
        // is reused with its earlier extras, and setting the alarm replaces any pending one for
        // it.
        PendingIntent sender = PendingIntent.getBroadcast(mContext, 1, intent, 0);
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP measures from the wall clock and wakes the device when the delay, given in
        // milliseconds, runs out.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, sender);
    }
}
