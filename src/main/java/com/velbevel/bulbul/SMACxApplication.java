/*
 * Sets up app-wide state when the process starts and keeps static flags and a preferences store
 * that other screens read. onCreate checks whether "fabula_preferences" holds no entries. If so,
 * it deletes the app folder on external storage before recreating it. It then publishes that
 * folder as the download root, places a no-media marker file in it, creates the download manager,
 * and starts the Branch, Kidoz and Urban Airship libraries. All setters write through one shared
 * editor and commit at once; getSharedInteger maps stored ints back to download states.
 */
package com.velbevel.bulbul;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.kidoz.sdk.api.KidozSDK;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.StreamType;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.http.DownloadZipWithManager;
import com.braletra.smacx.imageloader.Utils;
import com.braletra.smacx.logging.Logger;
import com.urbanairship.UAirship;
import com.urbanairship.push.notifications.DefaultNotificationFactory;

import io.branch.referral.Branch;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class SMACxApplication extends MultiDexApplication {


	/**
	 * Set by activityResumed and cleared by activityDestroyed. It reports whether a resumed
	 * activity has been destroyed since.
	 */
	private static boolean mIsAppRunning;

	private static Context mContext;
	public static StreamType streamType = StreamType.ASSET;

	public static int GENERAL_TRACKER = 0;

	DownloadZipWithManager mDownloadZipManager;
	
	public static final String TAG = "SMACxApplicationPreferences";

	SharedPreferences sharedPreferences;
	SharedPreferences.Editor prefsEditor;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so getContext returns this instance to anything started further down
		// onCreate.
		mContext = SMACxApplication.this;
		
		// initialize the Branch object
		Branch.getAutoInstance(this);

		boolean isDeleteFolderRequired = false;
		sharedPreferences = getSharedPreferences("fabula_preferences",
				Context.MODE_PRIVATE);
		try {
            Map<String, ?> allEntries = sharedPreferences.getAll();
			// An empty store, or a NullPointerException while reading it, marks the folder as
			// stale, so it is removed.
			if (allEntries.size() <= 0) {
				isDeleteFolderRequired = true;
			}
        } catch (NullPointerException ne) {
			isDeleteFolderRequired = true;
		}

        prefsEditor = sharedPreferences.edit();

		
		File sdcardDirectory = new File(Environment.getExternalStorageDirectory()+"/velbeVel");
		
		// Deletion runs before the exists/mkdirs check, so a deleted folder is recreated empty.
		if (isDeleteFolderRequired) {
			deleteAppFolderIfRequired(sdcardDirectory);
		}

        if (!sdcardDirectory.exists()) {
			sdcardDirectory.mkdirs();
		}
				
		// The trailing slash lets callers append file names directly to the root.
		Constants.setDownloadRoot(sdcardDirectory.getPath() + "/");
		
		try {			
			File fNomedia = new File(sdcardDirectory,
					getResources().getString(R.string.nomedia));
			// createNewFile returns false and leaves the file in place when it already exists, so
			// later launches change nothing here.
			fNomedia.createNewFile();
		} catch (IOException e2) {
			Logger.logStackTrace(e2);
		}

		mDownloadZipManager = DownloadZipWithManager.getInstance(this);
		
		
		AppPropertiesUtil.setIsAppLaunchedBefore(getApplicationContext(), true);

		KidozSDK.setLoggingEnabled(false);
		KidozSDK.initialize(this, "YOUR_KIDOZ_PUBLISHER_ID", "YOUR_KIDOZ_SECURITY_TOKEN");


		UAirship.takeOff(this, new UAirship.OnReadyCallback() {
			@Override
			public void onAirshipReady(UAirship airship) {
				// Enable user notifications
				airship.getPushManager().setUserNotificationsEnabled(true);

				// Setting the small icon to the notification
				DefaultNotificationFactory defaultNotificationFactory = new DefaultNotificationFactory(getApplicationContext());
				defaultNotificationFactory.setSmallIconId(R.drawable.ic_launcher);
				defaultNotificationFactory.setColor(Color.TRANSPARENT);
				airship.getPushManager().setNotificationFactory(defaultNotificationFactory);

				// Enable push
				airship.getPushManager().setPushEnabled(true);
			}
		});

	}

	public static boolean isAppRunning() {
		return mIsAppRunning;
	}

	public static void activityResumed() {
		mIsAppRunning = true;
	}

	public static void activityDestroyed() {
		mIsAppRunning = false;
	}
	
	public static StreamType getStreamType() {
		return streamType;
	}

	public static void setStreamType(StreamType streamType) {
		SMACxApplication.streamType = streamType;
	}
	
	/**
	 * Any exception from the delete is swallowed. Startup continues, and the mkdirs step recreates
	 * the folder if it is gone.
	 */
	private void deleteAppFolderIfRequired(File dir) {
		if (dir != null) {
			try {
				Utils.deleteDirectory(dir);
			} catch (Exception e1) {
			}
		}
	}

	public DownloadZipWithManager getDownloadZipManagerInstance() {
		return mDownloadZipManager;
	}

	public static Context getContext() {
		return mContext;
	}

	/**
	 * commit writes synchronously before returning. The value passed in is returned unchanged.
	 */
	public boolean setSharedBoolean(String key, boolean value) {
		prefsEditor.putBoolean(key, value);
		prefsEditor.commit();
		return value;
	}

	public int setSharedInteger(String key, int value) {
		Log.d(TAG, "savingkey:" + key + " value:" + value);
		prefsEditor.putInt(key, value);
		prefsEditor.commit();
		return value;
	}

	/**
	 * Read flags are keyed directly by bookId in the same store as the other keys. getIsBookRead
	 * returns false for an id that was never set.
	 */
	public void setBookRead(String bookId, boolean isRead) {
		prefsEditor.putBoolean(bookId, isRead);
		prefsEditor.commit();
	}
	public boolean getIsBookRead(String bookId) {
		return sharedPreferences.getBoolean(bookId, false);
	}

	/**
	 * Maps an int saved by setSharedInteger back to a state: 0 YET_TO_BE, 1 DOWNLOADING, 2
	 * DOWNLOADED, 3 READY_2_USE. A missing key or any other number, for example a stored 7, falls
	 * through to YET_TO_BE.
	 */
	public Constants.ZipDownloadStatus getSharedInteger(String key) {
		Constants.ZipDownloadStatus downloadStatus = Constants.ZipDownloadStatus.YET_TO_BE;
		if (sharedPreferences.contains(key)) {
			int iDownloadStatus = sharedPreferences.getInt(key, 0);
			switch (iDownloadStatus) {
			case 0:
				downloadStatus = Constants.ZipDownloadStatus.YET_TO_BE;
				break;
			case 1:
				downloadStatus = Constants.ZipDownloadStatus.DOWNLOADING;
				break;
			case 2:
				downloadStatus = Constants.ZipDownloadStatus.DOWNLOADED;
				break;
			case 3:
				downloadStatus = Constants.ZipDownloadStatus.READY_2_USE;
				break;
			}
		}
		return downloadStatus;
	}
	

}
