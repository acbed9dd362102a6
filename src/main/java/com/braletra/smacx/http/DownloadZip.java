/*
 * AsyncTask that downloads a book zip from the URL given at construction into the download root as
 * bookId plus ".zip", passing throttled percentage updates to a DelegatesResponse. doInBackground
 * records success in the result field rather than in its return value, and onPostExecute reads
 * that field on the UI thread. A successful download marks the book as downloaded in the
 * application's shared state and through BookUploader, broadcasts that the download is almost
 * done, and asks the delegate to unzip; any other outcome goes to the delegate's failure handler.
 */
package com.braletra.smacx.http;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.velbevel.bulbul.SMACxApplication;
import com.braletra.smacx.app.database.BookUploader;
import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.imageloader.Utils;
import com.braletra.smacx.logging.Logger;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.SSLException;

import org.apache.http.client.ClientProtocolException;

public class DownloadZip extends
		AsyncTask<String, String, String> {
	private String bookZipUrl, bookId;
	private FragmentActivity mActivity;
	/**
	 * Last percentage passed to the delegate, compared so a repeated value is not sent again.
	 */
	int lastProgress;
	/**
	 * Time in milliseconds of the last reported update; 0 means none has been sent yet.
	 */
	long prev;
	long timeDiff = 2000;
	private DelegatesResponse mDelegatesResponse;

	public DownloadZip(String bookId, String bookZipUrl,
			FragmentActivity activity, DelegatesResponse mDelegatesResponse) {
		this.bookId = bookId;
		this.mActivity = activity;
		this.bookZipUrl = bookZipUrl;
		this.mDelegatesResponse = mDelegatesResponse;
	}

	/**
	 * Set to "true" only after the whole stream has been written; read in onPostExecute.
	 */
	private String result = "";

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... aurl) {
		int count;
		try {
			URL url = new URL(bookZipUrl);
			URLConnection conexion = url.openConnection();
			conexion.connect();
			// The reported length is the divisor for the percentage; the bytes themselves are read
			// through a second stream opened with url.openStream().
			int lenghtOfFile = conexion.getContentLength();
			InputStream input = new BufferedInputStream(url.openStream());
			// With an empty bookId nothing is written and result stays empty, which onPostExecute
			// treats as a failure.
			if (!TextUtils.isEmpty(bookId)) {
				OutputStream output = new FileOutputStream(
						Constants.getDownloadRoot() + bookId
								+ ".zip");

				byte data[] = new byte[1024];
				long total = 0;

				while ((count = input.read(data)) != -1) {
					total += count;

					// Percentage of bytes read so far, published after each buffer of up to 1024
					// bytes; for example 1024 of 2048 bytes gives 50.
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));

					// writing data to file
					output.write(data, 0, count);
				}

				// closing streams
				output.close();
				input.close();
				result = "true";
			}
		} catch (SSLException ex) {
			Logger.logStackTrace(ex);
		} catch (ClientProtocolException ex) {
			Logger.logStackTrace(ex);
		} catch (IOException ex) {
			Logger.logStackTrace(ex);
		} catch (IllegalStateException ex) {
			Logger.logStackTrace(ex);
		} catch (Exception e) {
			// Only this catch sets "false". The earlier catches leave result as "". onPostExecute
			// treats both as a failed download.
			result = "false";
			Logger.logStackTrace(e);
		}
		return null;

	}

	@Override
	protected void onProgressUpdate(String... progress) {

		long diff = System.currentTimeMillis() - prev;

		// Report a changed value at most once per timeDiff milliseconds
		if (Utils.parseInt(progress[0]) != 100) {
			if (lastProgress != Utils.parseInt(progress[0])) {
				// The prev == 0 check lets the first change through at once; changes inside the
				// window are dropped rather than queued, and 100 is never forwarded.
				if (diff >= timeDiff || prev == 0) {

					lastProgress = Utils.parseInt(progress[0]);
					if (mDelegatesResponse != null) {
						mDelegatesResponse.setDataProgress(progress[0], bookId);
					}
					prev = System.currentTimeMillis();
				}

			}
		}
	}

	@Override
	protected void onPostExecute(String unused) {
		// Success is read from the result field, since doInBackground returns null.
		if (result.equalsIgnoreCase("true")) {
			// A success with no activity or an empty bookId leads to no callback at all.
			if (mActivity != null) {
				if (!TextUtils.isEmpty(bookId)) {
					SMACxApplication smacxApplication = ((SMACxApplication) mActivity
							.getApplication());
					smacxApplication.setSharedInteger(bookId,
							Constants.ZipDownloadStatus.DOWNLOADED.getStatus());
					LocalBroadcastManager lbm = LocalBroadcastManager
							.getInstance(mActivity);
					Intent downloadPercentIntent = new Intent(
							"com.velbevel.bulbul.ACTION_GET_DOWNLOADPERCENTAGE");
					downloadPercentIntent.putExtra(
							"is_download_almost_done", true);
					lbm.sendBroadcast(downloadPercentIntent);
					if (mDelegatesResponse != null) {
						mDelegatesResponse.startUnZiping(bookId);
					}
					// The downloaded flag is stored after startUnZiping has been called.
					BookUploader upload = new BookUploader();
					upload.updateDownloadedFlag(mActivity, bookId, true);
				}
			}

		} else if (!TextUtils.isEmpty(bookId) && mDelegatesResponse != null) {
			// The delegate deletes the partial zip and marks the book as not downloaded.
			mDelegatesResponse.handleBookExtractionFailure(bookId);
		}
	}

}
