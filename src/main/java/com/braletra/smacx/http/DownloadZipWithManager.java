/*
 * Tracks book zip downloads handed to the platform DownloadManager. It keeps a map from book id to
 * download id and mirrors that map into shared preferences so it survives a restart. startDownload
 * enqueues a request, records the mapping and starts one background thread that keeps polling the
 * DownloadManager while the map is non-empty. Each poll turns running downloads into throttled
 * local progress broadcasts, and turns finished or failed ones into status updates and map
 * removals. A completion receiver registered in the constructor runs the same success handling
 * when the system announces a finished download. The map, the downloading flag and the polling
 * guard are shared between callers, the polling thread and the receiver.
 */
package com.braletra.smacx.http;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.velbevel.bulbul.R;
import com.velbevel.bulbul.SMACxApplication;
import com.braletra.smacx.app.database.BookUploader;
import com.braletra.smacx.app.util.bean.DownloadManagerCursorBean;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.imageloader.Utils;
import com.braletra.smacx.logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Class to manage all the downloads using Android Download Manager.
 * 
 */
public class DownloadZipWithManager {

	/**
	 * Member holds whether a download is in progress or not.
	 */
	private boolean downloading = false;
	/**
	 * Member holds an instance of class.
	 */
	private static DownloadZipWithManager mInstance;

	/**
	 * Member holds an instance of {@link Context}
	 */
	private Context mContext;

	/**
	 * Static constant period to make broadcast rate delayed to 2 seconds.
	 */
	private static final long BROADCAST_DELAY = 2 * 1000;
	
	/**
	 * Member holds previous broadcasted time per book id.
	 */
	private final Map<String, Long> prevTimes = Collections.synchronizedMap(new HashMap<String, Long>());

	/**
	 * Member holds Id with which the download request will be enqueued.
	 */
	private static final String DL_ID = "downloadId";

	/**
	 * Member to download files using {@link DownloadManager}.
	 */
	private DownloadManager downloadManager;
	
	/**
	 * Map maintained to obtain book Id as key with respect to DM download id (value).
	 */
	private ConcurrentHashMap<String , Long> dmIds;
	
	/**
	 * Preferences file that stores the serialized id map under the key dmRequestIds; it is null
	 * when the instance was built without a context, and then nothing is saved or restored.
	 */
	private SharedPreferences mSharedPreferences;
	
	/**
	 * Set while a poll is running; queryDownloadStatus returns at once when it is already true, so
	 * an overlapping call does not run a second query.
	 */
	private boolean mWaitForProgressUpdateToComplete = false;

	private int prevProgress = 0;
	/**
	 * The single polling thread; getProgress starts a new one only while this is null, and the
	 * thread clears it when the map empties.
	 */
	private Thread mQueryThread;

	/**
	 * Prevent of client to instantiate DownloadZipWithManager.
	 */
	private DownloadZipWithManager(Context context) {
		super();
		this.mContext = context;
		dmIds = new ConcurrentHashMap<String, Long>();
		// Without a context the DownloadManager, the completion receiver and the preferences all
		// stay unset.
		if(mContext != null) {
			downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);	
			if(mContext != null && receiver != null)
			{
				// Completion broadcasts from the system reach receiver, which can finish a book
				// even when the polling thread is not running.
				mContext.registerReceiver(receiver, new IntentFilter(
						DownloadManager.ACTION_DOWNLOAD_COMPLETE));
			}
			
			mSharedPreferences = mContext.getSharedPreferences("fabula_preferences", 0);
			// Restores downloads saved by an earlier run, so getProgress, isBookIdExists and the
			// receiver can match their ids.
			getIdsFromPreferences();
		}
	}

	/**
	 * Get instance of {@link DownloadZipWithManager}.
	 * 
	 * @return an object of {@link DownloadZipWithManager}.
	 */
	public static DownloadZipWithManager getInstance(Context context) {
		// The first caller's context is kept for the life of the instance and later contexts are
		// ignored; the receiver and downloadFailed cast it to SMACxApplication without checking,
		// so that first context is expected to be the application.
		if (mInstance == null) {
			mInstance = new DownloadZipWithManager(context);
		}
		return mInstance;
	}
	
	/**
	 * Method to resume existing download.
	 * @param url
	 * @param bookId 
	 */
	public void resumeDownload(String url, String bookId)
	{
		// Runs only when no polling loop has set downloading: it reloads the saved ids,
		// overwriting rather than duplicating entries already in the map, and starts polling if
		// any remain. The url and bookId parameters are not read.
		if (!downloading) {
			getIdsFromPreferences();
			if (dmIds != null && dmIds.size() > 0) {
				getProgress();
			}
		}
	}

	/**
	 * Method to delete the zip if it is being downloaded.
	 * 
	 * @param url
	 * @param bookId 
	 */
	public void deleteDownload(String url, String bookId)
	{
		if (downloadManager != null) {
			Cursor c = null;
			try {
				// An unfiltered query lists every download known to the DownloadManager, and the
				// row is matched by its source URI rather than by the stored id.
				DownloadManager.Query query = new DownloadManager.Query();
				c = downloadManager.query(query);

				if (c != null) {

					c.moveToFirst();

					while (!c.isAfterLast()) {
						long tempId = 0;
						String tempUrl = c.getString(c
								.getColumnIndex(DownloadManager.COLUMN_URI));
						// Only the first row with the same URI is removed, together with bookId's
						// mapping, and the saved ids are then rewritten.
						if (url.equals(tempUrl)) {
							tempId = c.getLong(c
									.getColumnIndex(DownloadManager.COLUMN_ID));
							downloadManager.remove(tempId);
							dmIds.remove(bookId);
							storeIdsToPreferences();
							break;
						}

						c.moveToNext();
					}

					c.close();
				}
			} catch (Exception ex) {
				if (c != null && !c.isClosed()) {
					c.close();
				}
			} finally {
				// Closes the cursor only if an exception left it open; the normal path has already
				// closed it.
				if (c != null && !c.isClosed()) {
					c.close();
				}
			}

		}
	}

	/**
	 * Method to start background download of a book zip over wifi or mobile
	 * network.
	 * 
	 * @param bookId
	 *            (Unique id).
	 * @param url
	 *            for downloading purpose.
	 */
	public void startDownload(String bookId, String url) {

		try {
			Uri downloadUri = Uri.parse(url);
			final DownloadManager.Request request = new DownloadManager.Request(downloadUri);
			// Wi-Fi or mobile data, never while roaming, no notification. The file is saved as
			// <bookId>.zip under the public velbeVel directory.
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
					| DownloadManager.Request.NETWORK_MOBILE);
			request.setAllowedOverRoaming(false);
			request.setTitle(mContext.getResources().getString(R.string.downloading_book));
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
			request.setDestinationInExternalPublicDir("velbeVel", bookId + ".zip");
			// enqueue returns the id that later polls and the completion receiver use to find this
			// book.
			long downloadId = downloadManager.enqueue(request);
			
			if(dmIds != null)
			{
				dmIds.put(bookId, Utils.longValueOf(downloadId));
				// The mapping is saved before polling starts, so a restart can resume tracking
				// this download.
				storeIdsToPreferences();
			}
			// Starts the polling thread if none is running; a thread that is already running picks
			// up the new id on its next pass.
			getProgress();
		} catch (Exception e) {

			// Any exception, such as the Request rejecting a non-HTTP URI, is only logged, and the
			// map then has no entry for the book.
			Logger.logStackTrace(e);

		}
	}

	/**
	 * Method that will start querying the Download Manager for all the active
	 * downloads.
	 */

	private void getProgress() {
		
		if (mQueryThread == null) {
			
			mQueryThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					// downloading stays true until a removal empties the map, and while it is true
					// resumeDownload skips reloading.
					downloading = true;
					// Passes run back to back until every mapping has been removed by a success, a
					// failure, a delete or a clear.
					while(dmIds.size() != 0) {
						queryDownloadStatus();
					}
					// Clearing the reference lets the next getProgress call start a fresh thread.
					mQueryThread = null;
				}
			});
			mQueryThread.start();
		}
		
	}

	private void queryDownloadStatus() {

		if (!mWaitForProgressUpdateToComplete) {
			
			if (downloadManager != null && dmIds != null) {
				Cursor c = null;
				mWaitForProgressUpdateToComplete = true;
				try {
					Iterator<String> idsIterator = dmIds.keySet().iterator();
					int size = dmIds.keySet().size();
					if (idsIterator != null && size > 0) {
						// Collects every tracked download id so that one filtered query returns
						// all of their rows.
						long[] idValue = new long[size];
						int index = 0;
						while (idsIterator.hasNext()) {
							String key = idsIterator.next();
							
							Long dmId = dmIds.get(key);
							idValue[index] = dmId.longValue();
							index++;
						}
						DownloadManager.Query query = new DownloadManager.Query();
						/*
						 * Set the query filter to obtain the cursor containing
						 * all the necessary COLUMNS.
						 */
						query.setFilterById(idValue);
						c = downloadManager.query(query);
						ArrayList<DownloadManagerCursorBean> cursorDataArray = new ArrayList<DownloadManagerCursorBean>();
						if (c != null) {
							c.moveToFirst();
							while (!c.isAfterLast()) {
								// Each row is copied into a bean so the cursor can be closed
								// before the handling below, which can sleep.
								long dmDownloadId = c
										.getLong(c
												.getColumnIndex(DownloadManager.COLUMN_ID));
								int status = c
										.getInt(c
												.getColumnIndex(DownloadManager.COLUMN_STATUS));
								String totalSize = c
										.getString(c
												.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
								String bytesSoFar = c
										.getString(c
												.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

								DownloadManagerCursorBean bean = new DownloadManagerCursorBean();
								bean.setDownloadId(dmDownloadId);
								bean.setDownloadStatus(status);
								bean.setTotalBytesSize(totalSize);
								bean.setBytesDownloadedSoFar(bytesSoFar);
								cursorDataArray.add(bean);

								c.moveToNext();
							}
							c.close();
						}
						if (cursorDataArray != null
								&& cursorDataArray.size() > 0) {
							for (int i = 0; i < cursorDataArray.size(); i++) {
								DownloadManagerCursorBean cursorBean = cursorDataArray
										.get(i);
								if (cursorBean == null) {
									continue;
								}
								// Paused, pending and running rows become progress broadcasts;
								// successful and failed rows end the tracking of their book.
								switch (cursorBean.getDownloadStatus()) {

								case DownloadManager.STATUS_PAUSED:
								case DownloadManager.STATUS_PENDING:
								case DownloadManager.STATUS_RUNNING:
									downloadIntiated(cursorBean);
									break;

								// After a two-second sleep, a book still marked DOWNLOADING finishes
								// through downloadSuccessful. Otherwise the mapping is only dropped.
								case DownloadManager.STATUS_SUCCESSFUL:
									// The book id comes from a reverse lookup and is null if the
									// mapping was already removed, for example by the receiver.
									String tempBookId = getKeyByPassingValue(cursorBean
											.getDownloadId());
									Thread.sleep(2 * 1000);
									if(((SMACxApplication)mContext).getSharedInteger(tempBookId) == Constants.ZipDownloadStatus.DOWNLOADING)
									{
										downloadSuccessful(tempBookId);
									}
								
									else if(dmIds != null)
									{
										dmIds.remove(tempBookId);
										storeIdsToPreferences();
										if(dmIds.size() == 0)
										{
											downloading = false;
										}
									}

									break;

								case DownloadManager.STATUS_FAILED:
									String failedBookId = getKeyByPassingValue(cursorBean
											.getDownloadId());
									// A failure clears the mapping, resets the book's status and
									// removes the download record.
									downloadFailed(failedBookId,cursorBean.getDownloadId());
									break;

								default:
									break;
								}

							}
						}
					}
				
				} catch (Exception e) {
					// An exception ends only this pass; the polling loop calls again while the map
					// is non-empty.
					Logger.logStackTrace(e);
				
				} finally {
					if (c != null && !c.isClosed()) {
						c.close();
					}
				}

				// This line is reached after a caught exception as well, so a failed pass does not
				// block later ones.
				mWaitForProgressUpdateToComplete = false;
			}
		}
	}

	private void downloadIntiated(DownloadManagerCursorBean bean) {

		if (bean != null) {
			long dmId = bean.getDownloadId();
			float totalBytes = Utils
					.parseFloat(bean.getBytesDownloadedSoFar());
			float totalSize = Utils.parseFloat(bean.getTotalBytesSize());
			// Example: 512 of 2048 bytes gives (512 * 100) / 2048 = 25 percent, cast down to an
			// int.
			int progressPercentage = (int) ((totalBytes * 100) / totalSize);
			// Maps the download id back to its book so that listeners receive the book id.
			String bookId = getKeyByPassingValue(dmId);
			broadcastBookDownloadProgress(bookId, progressPercentage, false);
		}

	}
	

	private void downloadSuccessful(String bookId) {
		
		try {
			// Marks the book DOWNLOADED before the completion broadcast, so receivers of that
			// broadcast already read the new status.
			if(mContext != null && mContext instanceof SMACxApplication)
			{
				((SMACxApplication)mContext).setSharedInteger(bookId, Constants.ZipDownloadStatus.DOWNLOADED.getStatus());
								
			}
			
			// isComplete set to true bypasses the two-second throttle and clears the book's
			// last-broadcast time.
			broadcastBookDownloadProgress(bookId, 100, true);
			if(dmIds != null)
			{
				dmIds.remove(bookId);
				storeIdsToPreferences();
				// downloading is lowered only when no tracked download remains.
				if(dmIds.size() == 0)
				{
					downloading = false;
				}
			}
				
			if(mContext != null)
			{
				if(mContext instanceof SMACxApplication)
				{
					SMACxApplication smacxApplication = (SMACxApplication) mContext;
					smacxApplication.setSharedInteger(bookId, Constants.ZipDownloadStatus.DOWNLOADED.getStatus());

				}
				BookUploader upload = new BookUploader();
				upload.updateDownloadedFlag(mContext, bookId, true);
			}
			
		} catch (Exception e) {
			// Failures are only logged, and steps already done are not undone.
			Logger.logStackTrace(e);
		}
			
	}

	private void downloadFailed(String bookId, long id) {

		if (downloadManager != null  && dmIds != null) {
			dmIds.remove(bookId);
			storeIdsToPreferences();
			if(dmIds.size() == 0)
			{
				downloading = false;
			}
			// The book goes back to "not downloaded" and the screens are told to redraw it.
			((SMACxApplication)mContext).setSharedInteger(bookId, Constants.ZipDownloadStatus.YET_TO_BE.getStatus());
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.velbevel.bulbul.ACTION_GET_DOWNLOADPERCENTAGE").putExtra("bookId", bookId).putExtra("downloadPer", 100));
			// Removing the id drops the entry from the DownloadManager, so later queries no longer
			// return its row.
			downloadManager.remove(id);
		}
	}

	private void broadcastBookDownloadProgress(String bookId, int progress,
			boolean isComplete) {

		if (mContext != null) {
			Long lastTime = prevTimes.get(bookId);
			// A book with no recorded time uses 0, which always passes the check below, so its
			// first update is sent at once.
			long bookPrevTime = lastTime != null ? lastTime.longValue() : 0L;
			long time = (System.currentTimeMillis() - bookPrevTime);

			// Example with BROADCAST_DELAY at 2000 ms: an update 1500 ms after the last one is
			// dropped, and one 2500 ms after is sent; isComplete sends regardless of timing.
			if (isComplete || time >= BROADCAST_DELAY || bookPrevTime == 0L) {
				
				
					Intent intent = new Intent(
							"com.velbevel.bulbul.ACTION_BOOK_DOWNLOAD_PROGRESS");
					intent.putExtra("bookId", bookId);
					intent.putExtra("bookProgress", progress);
					intent.putExtra("isDownloadSuccess", isComplete);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
					
					if (isComplete) {
						// Dropping the entry on completion makes a later download of the same book
						// broadcast its first update immediately.
						prevTimes.remove(bookId);
					} else {
						// The time is stored per book, so downloads of different books are
						// throttled independently.
						prevTimes.put(bookId, System.currentTimeMillis());
					}
			}
		}

	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The finished id is matched against the stored mappings; an id this class did not
			// enqueue finds no entry and is ignored.
			if (intent.hasExtra(DownloadManager.EXTRA_DOWNLOAD_ID)) {
				long downloadId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				if(dmIds != null)
				{
					try
					{
						Iterator<String> idsList = dmIds.keySet().iterator();

						if(idsList != null)
						{
							while (idsList.hasNext()) {
								String tempBookId = idsList.next();
								Long requestId = dmIds.get(tempBookId);
								if (requestId.longValue() == downloadId) {
									// This follows the same rule as the polling thread's success
									// case: only a book still marked DOWNLOADING is finished, and
									// otherwise only its mapping is dropped.
									if(((SMACxApplication)mContext).getSharedInteger(tempBookId) == Constants.ZipDownloadStatus.DOWNLOADING)
									{
										downloadSuccessful(tempBookId);
									}
									else
									{
										dmIds.remove(tempBookId);
										storeIdsToPreferences();
										if(dmIds.size() == 0)
										{
											downloading = false;
										}
									}
									// The loop stops after the matching entry; removing from a
									// ConcurrentHashMap while iterating its key set does not
									// throw.
									break;
								}
							}
						}
					}
					catch (Exception ee)
					{
						Logger.logStackTrace(ee);
					}
				}
			}
		}
	};

	public DownloadManager getDownloadManager() {
		return downloadManager;
	}
	
	/**
	 * A linear reverse lookup from download id to book id; it returns null when no entry has that
	 * id, and the first match if two books share one.
	 */
	private final String getKeyByPassingValue(long dmId)
	{
		String bookId = null;
		if(dmIds != null)
		{
			Iterator<String> bookIdsIterator = dmIds.keySet().iterator();
			if(bookIdsIterator != null)
			{
				while(bookIdsIterator.hasNext())
				{
					String tempBookId = bookIdsIterator.next();
					Long requestId = dmIds.get(tempBookId);
					if(requestId.longValue() == dmId)
					{
						bookId = tempBookId;
						break;
					}
				}
			}
		}
		
		return bookId;
	}
	
	
	/*
	 *  Store all the request ids of dmIds into preferences
	 */
	private final void storeIdsToPreferences()
	{
		try
		{
			if(mSharedPreferences != null)
			{
				String idsAsString = "";
		
				// Also written when empty, so removed ids do not come back from preferences.
				if(dmIds != null)
				{
					Iterator<String> iterator = dmIds.keySet().iterator();
					if(iterator != null)
					{
						while(iterator.hasNext())
						{
							String tempBookId = iterator.next();
							long tempId = dmIds.get(tempBookId).longValue();
							// Each entry is written as bookId:downloadId followed by a semicolon;
							// for example, books a and b with ids 12 and 15 give a:12;b:15; in map
							// iteration order.
							String value = tempBookId + ":" + Utils.stringValueOf(tempId);
							idsAsString += (value + ";");
						}
					}
					
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					
					editor.putString("dmRequestIds", idsAsString);
					// commit writes synchronously, so the stored list matches the map when this
					// method returns.
					editor.commit();
					
				}
			}
		}
		catch(Exception e)
		{
			// A failure before commit leaves the previously saved list in place.
			e.printStackTrace();
		}
		
	}
	
	
	/*
	 * Extract all the request ids from preferences and put them in
	 * dmIds
	 */
	private final void getIdsFromPreferences()
	{
		try
		{
			if(mSharedPreferences != null)
			{
				// Splits the saved string on semicolons; an empty or missing value yields no
				// tokens and leaves the map unchanged.
				StringTokenizer idsAsStringArray = new StringTokenizer(mSharedPreferences.getString("dmRequestIds", ""),";") ;
				int count= idsAsStringArray.countTokens();
				if(count > 0)
				{
					while (idsAsStringArray.hasMoreTokens()) {
						String tempValue = idsAsStringArray.nextToken();
						Logger.info("SHAREPREF:tempValue=" + tempValue);
						// Each token is split at its first colon, so a:12 gives book id a and
						// download id 12. A token without a colon throws, which stops the rest of
						// the load and leaves earlier entries in the map.
						String bookId = tempValue.substring(0, tempValue.indexOf(":"));
						Logger.info("SHAREPREF:bookId=" + bookId);
						Long dmId = Utils.longValueOf(tempValue.substring(tempValue.indexOf(":") + 1));
						Logger.info("SHAREPREF:dmId=" + dmId.longValue());
						if(dmIds != null)
						{
							// put replaces any existing entry, so reloading an id that is already
							// tracked does not duplicate it.
							dmIds.put(bookId, dmId);
							// This lookup only feeds a log line; the entry stays in the map
							// whether or not a downloaded file is reported.
							final Uri uri = getDownloadManager()
									.getUriForDownloadedFile(dmId);
							if(uri != null)
							{
								Logger.info(bookId + " is successfully dowloaded.");
								
							}
							
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public int getCurrentDownloadsCount()
	{
		// The result is -1 only if the map was never created, and the constructor always creates
		// it.
		return dmIds != null ? dmIds.size() : -1;
	}
	
	public boolean isBookIdExists(String bookId)
	{
		boolean isExists = false;

		if(dmIds == null || dmIds.size() == 0)
		{
			storeIdsToPreferences();
		}
	
		// A null or empty book id reports false.
		if(dmIds != null && !TextUtils.isEmpty(bookId))
		{
			isExists = dmIds.containsKey(bookId);
		}
		
		return isExists;
	}
	
	public void removeBookIdFromDownloadIds(String bookId)
	{
		// This only drops tracking; the DownloadManager download itself keeps going but is no
		// longer polled or matched by the receiver.
		if (dmIds != null && dmIds.size() > 0) {

			if (!TextUtils.isEmpty(bookId)) {
				dmIds.remove(bookId);
				if (dmIds.size() == 0) {
					downloading = false;
				}

			}
			// The map is saved even when the id was empty, which rewrites it unchanged.
			storeIdsToPreferences();

		}

	}
	
	public void removeAllBookIdsFromDownloadIds()
	{
		if(dmIds != null)
		{
			// This only forgets the ids, and the polling loop ends after its current pass because
			// the map is now empty.
			dmIds.clear();
			storeIdsToPreferences();
			downloading = false;
		}
	}
	

	public ArrayList<String> getAllDownloadingBookIds() {
		// Returns null rather than an empty list when nothing is tracked, so callers must check
		// for null.
		ArrayList<String> bookIds = null;

		if (dmIds != null && dmIds.size() > 0) {

			bookIds = new ArrayList<String>();

			Iterator<String> iterator = dmIds.keySet().iterator();
			while (iterator.hasNext()) {
				String bookId = iterator.next();
				bookIds.add(bookId);
			}
		}
		return bookIds;
	}
}
