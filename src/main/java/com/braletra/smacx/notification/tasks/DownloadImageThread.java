/*
 * run downloads once on this thread and, when a handler is set, ends with exactly one callback:
 * onSuccess with the absolute file path, or onFailure. A missing context or an empty URL goes
 * straight to onFailure without any network access. The file name depends only on the URL's
 * hashCode, so downloading the same URL again overwrites the same file.
 */
package com.braletra.smacx.notification.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.logging.Logger;
import com.braletra.smacx.notification.handlers.DownloadImageHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a cue's background picture (poll of the day) into files/cues/&lt;url hashCode&gt;.jpeg,
 * the name the cue thumbnails use, and reports the saved path or a failure to the handler.
 */
public class DownloadImageThread extends Thread {

	private static final String TAG = "DownloadImageThread";

	private Context mContext;
	private DownloadImageHandler mHandler;
	private String mUrl;

	public DownloadImageThread(Context context, DownloadImageHandler handler, String url) {
		mContext = context;
		mHandler = handler;
		mUrl = url;
	}

	@Override
	public void run() {
		String savedPath = null;
		if (mContext != null && !TextUtils.isEmpty(mUrl)) {
			savedPath = download();
		}
		if (mHandler != null) {
			if (savedPath != null) {
				mHandler.onSuccess(savedPath);
			} else {
				mHandler.onFailure();
			}
		}
	}

	private String download() {
		HttpURLConnection connection = null;
		File file = null;
		try {
			File dir = new File(mContext.getFilesDir(), "cues");
			if (!dir.exists() && !dir.mkdirs()) {
				Logger.warn(TAG, "Cannot create " + dir);
				return null;
			}
			// String.hashCode can be negative, so a name such as "-1234.jpeg" can occur.
			file = new File(dir, mUrl.hashCode() + ".jpeg");
			connection = (HttpURLConnection) new URL(mUrl).openConnection();
			connection.setConnectTimeout(60000);
			connection.setReadTimeout(60000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.warn(TAG, "Error in response:" + connection.getResponseCode());
				return null;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
				in.close();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			Logger.logStackTrace(e);
			// A failure after the file name is known deletes whatever file has that name, whether
			// a partial copy or an earlier complete download.
			if (file != null && file.exists()) {
				file.delete();
			}
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
