/*
 * doInBackground takes the book id as its only parameter and stores it, and extract stores the
 * folder path; onPostExecute reads both fields on the UI thread. A false result comes from a
 * missing zip, an I/O error, an entry escaping the folder, or a zip with no file entries. In each
 * of these cases the half-built folder is removed before the delegate is told.
 */
package com.braletra.smacx.http;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.braletra.smacx.app.util.constants.Constants;
import com.braletra.smacx.logging.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts the downloaded book zip (download root + bookId + ".zip") into the folder download root
 * + bookId, then reports to the delegate on the UI thread: openBook(folderPath, bookId) on success,
 * handleBookExtractionFailure(bookId) otherwise. The delegate deletes the zip in both cases.
 */
public class UnZipTask extends AsyncTask<String, Void, Boolean> {

	private Activity mActivity;
	private DelegatesResponse mDelegatesResponse;
	private String bookId;
	private String bookPath;

	public UnZipTask(Activity activity, DelegatesResponse delegatesResponse) {
		this.mActivity = activity;
		this.mDelegatesResponse = delegatesResponse;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// An empty id returns false before bookId and bookPath are set, so onPostExecute reports
		// the failure with a null id.
		if (params == null || params.length == 0 || TextUtils.isEmpty(params[0])) {
			return false;
		}
		bookId = params[0];
		boolean extracted = extract();
		if (!extracted) {
			// A partly extracted folder must not pass for a book later.
			deleteFolder(new File(Constants.getDownloadRoot() + bookId));
		}
		return extracted;
	}

	private boolean extract() {
		File zipFile = new File(Constants.getDownloadRoot() + bookId + ".zip");
		File bookFolder = new File(Constants.getDownloadRoot() + bookId);
		bookPath = bookFolder.getAbsolutePath();
		if (!zipFile.exists()) {
			Logger.info("UnZipTask: zip not found " + zipFile);
			return false;
		}
		ZipInputStream zis = null;
		try {
			bookFolder.mkdirs();
			// The separator is appended so that a sibling folder such as root/12abc cannot pass
			// the prefix check when the book folder is root/12.
			String base = bookFolder.getCanonicalPath() + File.separator;
			zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
			ZipEntry entry;
			byte[] buffer = new byte[8192];
			int entries = 0;
			while ((entry = zis.getNextEntry()) != null) {
				// Backslash separators are normalised so that the prefix strip and the containment
				// check see a single form.
				String name = entry.getName().replace('\\', '/');
				// A zip that wraps everything in a folder named after the book is taken as the
				// book folder itself.
				if (name.startsWith(bookId + "/")) {
					// Example: bookId "12" and entry "12/page1/a.png" become "page1/a.png"; the
					// bare "12/" entry becomes empty and is skipped below.
					name = name.substring(bookId.length() + 1);
				}
				if (name.length() == 0) {
					continue;
				}
				File target = new File(bookFolder, name);
				// No entry may be written outside the book folder (e.g. "../x").
				if (!target.getCanonicalPath().startsWith(base)) {
					throw new IOException("Zip entry outside the book folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					// Parent folders are created here because a zip need not list directory
					// entries before their files.
					target.getParentFile().mkdirs();
					OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
					try {
						int count;
						// ZipInputStream returns -1 at the end of the current entry, not at the
						// end of the archive, so this copies exactly one entry.
						while ((count = zis.read(buffer)) != -1) {
							out.write(buffer, 0, count);
						}
					} finally {
						out.close();
					}
					entries++;
				}
				zis.closeEntry();
			}
			// An archive holding only directories, or nothing at all, counts as a failure.
			return entries > 0;
		} catch (IOException e) {
			Logger.logStackTrace(e);
			return false;
		} finally {
			if (zis != null) {
				try {
					zis.close();
				} catch (IOException e) {
					Logger.logStackTrace(e);
				}
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean success) {
		super.onPostExecute(success);
		if (mDelegatesResponse == null) {
			return;
		}
		if (success != null && success) {
			// The implementation (StreamActivity.openBook(filePath, bookId)) takes the book id
			// second.
			mDelegatesResponse.openBook(bookPath, bookId);
		} else {
			mDelegatesResponse.handleBookExtractionFailure(bookId);
		}
	}

	/**
	 * Removes a partly extracted book folder.
	 */
	private static void deleteFolder(File file) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion
		// there; delete then removes the file itself.
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				deleteFolder(child);
			}
		}
		file.delete();
	}
}
