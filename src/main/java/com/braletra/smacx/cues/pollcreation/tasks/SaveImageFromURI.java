/*
 * Copies the bytes behind a content Uri into a new file in the app's cache directory on a
 * background thread, then passes the result on the main thread. doInBackground returns the file's
 * absolute path, or null when the activity or Uri is missing, when the resolver gives no stream,
 * or when copying throws, in which case the partial file is deleted. onPostExecute acts only on a
 * non-null path and an activity that is not finishing: it gives the path to
 * CreationFragmentActivity, or a bitmap decoded from it to StreamActivity.
 */
package com.braletra.smacx.cues.pollcreation.tasks;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import com.braletra.smacx.cues.pollcreation.CreationFragmentActivity;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a picked image that has no file path (a content Uri) into a file of the app's cache and
 * hands the file's path to the poll creation screen, or its picture to the profile's upload.
 */
public class SaveImageFromURI extends AsyncTask<Void, Void, String> {

	private Activity mActivity;
	private Uri mUri;

	public SaveImageFromURI(Activity activity, Uri uri) {
		mActivity = activity;
		mUri = uri;
	}

	@Override
	protected String doInBackground(Void... params) {
		if (mActivity == null || mUri == null) {
			return null;
		}
		// The millisecond timestamp in the name gives picks made at different times different
		// files in the cache directory.
		File file = new File(mActivity.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = mActivity.getContentResolver().openInputStream(mUri);
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			// The path is returned only after the whole stream has been copied; the finally block
			// below still runs to close both streams.
			return file.getAbsolutePath();
		} catch (Exception e) {
			Logger.logStackTrace(e);
			file.delete();
			return null;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
				Logger.logStackTrace(e);
			}
		}
	}

	@Override
	protected void onPostExecute(String path) {
		// Any other activity type, a finishing activity or a null path leaves the result unused.
		if (path != null && mActivity instanceof CreationFragmentActivity && !mActivity.isFinishing()) {
			((CreationFragmentActivity) mActivity).setImagePath(path);
		} else if (path != null && mActivity instanceof StreamActivity && !mActivity.isFinishing()) {
			((StreamActivity) mActivity).uploadProfilePicture(BitmapFactory.decodeFile(path));
		}
	}
}
