/*
 * Entry screen that prepares device-wide settings and picks the first real screen. onCreate
 * creates the download manager and logger, then exits early when the launcher starts it on top of
 * an existing task. It records the screen size in Constants, reads the tour flag, registers for
 * push when online and starts the video, whose completion listener routes onward. For an online
 * user with an id, a SubscriptionStatusThread runs off the main thread with a
 * SubscriptionStatusHandler built on this activity. setSubscriptionStatus and
 * setSubscriptionStatusFailed are the public entry points that close the progress dialog and
 * finish the screen. The later Logger.init result decides whether the screen stays open at all.
 */
package com.velbevel.bulbul;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.braletra.smacx.app.analytics.AnalyticsHelper;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.MixpannelAnalyticsHelper;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.app.util.constants.AnalyticsConstants;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.feed.handlers.SubscriptionStatusHandler;
import com.braletra.smacx.feed.tasks.SubscriptionStatusThread;
import com.braletra.smacx.gcm.GCMUtilClient;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.http.DownloadZipWithManager;
import com.braletra.smacx.http.NetworkManager;
import com.braletra.smacx.logging.Logger;

import org.json.JSONObject;

/**
 * Plays the splash video and, once it ends, checks the subscription status
 * (when online and a user is known) before opening the stream screen, or the tour until the user
 * has watched it.
 */
public class SplashScreenActivity extends Activity {
    private Handler splashScreenHandler = null;
    private Runnable inboxScreenRunnable = null;
    private MediaPlayer mp;

    protected boolean active = true;
    private static boolean isOnCompletedTriggered;
    /**
     * Read once in onCreate from the tour preferences that TakeATour writes. When true both launch
     * paths open StreamActivity, otherwise TakeATour.
     */
    boolean isUserWatchTaketour;
    ProgressDialog progressDialog;
	private MixpannelAnalyticsHelper mixpannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DownloadZipWithManager.getInstance(getApplicationContext());
        awsLogs();
		mixpannel=new MixpannelAnalyticsHelper(SplashScreenActivity.this);

        // A launcher activity can be started on top of a task that is already running. Finishing
        // here returns the user to that task without replaying the splash, and the return skips
        // the rest of onCreate.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && intentAction != null
                    && intentAction.equals(Intent.ACTION_MAIN)) {
                Log.w("Whatsay",
                        "Main Activity is not the root.  Finishing Main Activity instead of launching.");
                finish();
                return;
            }
        }
        // Stores the display size in Constants, where other screens such as MemoryManageFragment
        // read the height.
        getDeviceDimensions();
        // The platform requires requestWindowFeature to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);
		VideoView mVideoView = (VideoView)findViewById(R.id.video_bulbul);
        // The field is static, so it is cleared on every creation to keep an earlier instance's
        // value from carrying over.
        isOnCompletedTriggered = false;

        NetworkManager.getInstance();
        SharedPreferences mPrefs = getSharedPreferences("takeAtourSharedPreferences", 0);
        isUserWatchTaketour = mPrefs.getBoolean("is_user_watch_take_tour", false);
        if(Constants.checkConnectivity(getApplicationContext())){
            GCMUtilClient.register(SplashScreenActivity.this);
        }

        if (mp != null) {
            mp.release();
        }
		// Builds an android.resource URI from the package name and the raw resource id. Passing
		// null to setMediaController shows no playback controls.
		Uri mediaPath = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.velbevel);
		mVideoView.setVideoURI(mediaPath);
		mVideoView.setMediaController(null);
		mVideoView.start();
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
                String userId = AppPropertiesUtil.getUserID(SplashScreenActivity.this);
                // Offline, or no stored user id, skips the subscription check and moves straight
                // on. Online with a non-empty id runs the check first. Online with an empty-string
                // id matches neither branch, so the screen stays on the finished video.
                if ((!Util.isOnline(SplashScreenActivity.this)) || (userId == null)) {
                    mixpannel.sendEvent("AppLaunch_Successful",null);
                    Intent homeIntent = new Intent(getApplicationContext(),
                            isUserWatchTaketour ? StreamActivity.class : TakeATour.class);
                    startActivity(homeIntent);
                    finish();
                } else if ((!TextUtils.isEmpty(userId))) {
                    showProgressdialog();
                    SubscriptionStatusHandler handler = new SubscriptionStatusHandler(SplashScreenActivity.this);
                    SubscriptionStatusThread subscriptionStatusThread = new SubscriptionStatusThread(getApplicationContext(), userId,
                            handler);
                    // The network check runs on its own thread; its outcome reaches this activity
                    // through the handler.
                    Thread thread = new Thread(subscriptionStatusThread);
                    thread.start();
                }
			}
		});

		//Initializing application components
        boolean initFlag = initAppComponents();

        // initAppComponents runs after the video has already started. A false result shows a short
        // toast and finishes the activity.
        if (initFlag == true) {
			AnalyticsHelper coreAnalytics = new AnalyticsHelper(this);
			coreAnalytics.sendEvent(AnalyticsConstants.INITIALISED);

        } else {
			Toast.makeText(
					getApplicationContext(),
					"Failed to initialize the app. Make sure you have enough space on SD card."
							, Toast.LENGTH_SHORT).show();
			finish();
		}
    }

	@Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public void onBackPressed() {
        if (splashScreenHandler != null && inboxScreenRunnable != null) {
            splashScreenHandler.removeCallbacks(inboxScreenRunnable);
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The SDK is initialised on every resume, before activateApp records the app activation.
        com.facebook.FacebookSdk.sdkInitialize(
                getApplicationContext());
        AppEventsLogger.activateApp(getApplicationContext(), "YOUR_FACEBOOK_APP_ID");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mp != null) {
            mp.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mp != null) {
            mp.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Initializes the logging framework.
     */
    private boolean initAppComponents() {
        //Initialize logging framework
        Context context = getApplicationContext();
        boolean initAwsFlag = Logger.init(context);

        return initAwsFlag;
    }

    private void getDeviceDimensions() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Constants.setDeviceWidth(metrics.widthPixels);
        Constants.setDeviceHeight(metrics.heightPixels);
    }

    /**
     * Receives the raw response text. It is parsed only when it contains "status". The method then
     * stores the expiry timestamp (0 when expiring_ts is absent) together with the status int,
     * saves tid for one provider, logs the launch event and opens the next screen. If "status" is
     * missing, or parsing throws, the dialog closes but the activity stays open.
     */
    public void setSubscriptionStatus(String response) {
        dismissProgressDialog();
        // This is a plain substring test, so a body such as {"error":"x"} is never parsed.
        boolean status = response.contains("status");
        try {
            if (status) {
                JSONObject jsonResponse = new JSONObject(response);

                JSONObject result = jsonResponse.getJSONObject("result");
                if (result.has("expiring_ts")) {
                    AppPropertiesUtil.setSubscrionExpiryDateAndStatus(
                            SplashScreenActivity.this,
                            result.getLong("expiring_ts"),
                            result.getInt("status"));
                } else {
                    AppPropertiesUtil.setSubscrionExpiryDateAndStatus(
                            SplashScreenActivity.this, 0,
                            result.getInt("status"));
                }
                //setting transaction id
                if (result.has("subscribed_from")) {
                    String subscribedBy = result.getString("subscribed_from");
                    // The transaction id is read and saved only for this one subscribed_from
                    // value; other values store nothing.
                    if ("paytm".equals(subscribedBy)) {
                        String subID = result.getString("tid");
                        AppPropertiesUtil.setSubscrionID(SplashScreenActivity.this, subID);
                    }
                }
				mixpannel.sendEvent("AppLaunch_Successful", null);
                Intent homeIntent = new Intent(getApplicationContext(),
                        isUserWatchTaketour ? StreamActivity.class : TakeATour.class);
                startActivity(homeIntent);
                finish();
            }
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
    }

    /**
     * Failure path: logs the failed launch, closes the dialog, shows the connectivity toast and
     * finishes, leaving the app.
     */
    public void setSubscriptionStatusFailed()
    {
		mixpannel.sendEvent("AppLaunch_Fail", null);
        dismissProgressDialog();
        Toast.makeText(SplashScreenActivity.this,
                getString(R.string.connectivity_error), Toast.LENGTH_LONG)
                .show();
        finish();
    }


    /**
     * Shows the progress dialog
     */
    private void showProgressdialog() {
        // Not cancelable, so the user cannot dismiss it while the check runs; only
        // dismissProgressDialog closes it.
        progressDialog = new ProgressDialog(this,ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.Checking_Subscription));
        progressDialog.show();
    }

    private void dismissProgressDialog(){
        // The null check covers paths where the dialog was never created, such as the offline
        // branch.
        if(progressDialog!=null){
            if(progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }
    /**
     * Initializes Logger class
     */
    private void awsLogs() {
        // This is the first Logger.init call. initAppComponents calls it again later, and only
        // that second result is checked.
        Logger.init(getApplicationContext());
        PendingIntent.getActivity(getApplication()
                .getBaseContext(), 0, new Intent(getIntent()), PendingIntent.FLAG_NO_CREATE);
    }

}
