/*
 * Stores and changes rows of the books table that DatabaseHandler defines, one row per book keyed
 * by book_id. Every public method follows the same path: open a writable handle from a new
 * DatabaseHandler into sqlDB, build ContentValues or a "book_id = ?" selection, run one insert,
 * update or delete, then close the handle in a finally block and report a boolean. The
 * single-column update methods and deleteBook first reject a null or empty book_id, and some also
 * reject a non-positive value, returning false without touching the database. Any exception from
 * the SQL call is logged and turned into a false result.
 */
package com.braletra.smacx.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.braletra.smacx.logging.Logger;

public class BookUploader {

	private static final String TAG = "FABULA_LOGGER";
	/**
	 * Reassigned at the start of each database call and closed in that call's finally block, so
	 * between calls it only refers to an already closed handle.
	 */
	private SQLiteDatabase sqlDB;

	/**
	 * Reference value for the book_id checks: a book_id equal to it counts as missing, just like
	 * null.
	 */
	private String emptyString = "";

	/**
	 * Inserts a book into the books table.
	 * 
	 * @param context
	 * @param book_id
	 * @param title
	 * @param author
	 * @param imageURL
	 * @param downloaded
	 * @param version
	 * @param count
	 * @param share
	 * @param myBook
	 * @param shareBook
	 * @param bookType
	 * @param category
	 * @param zipUrl
	 * @return
	 */
	public boolean uploadBook(Context context, String book_id, String title,
			String author, String imageURL, boolean downloaded, int version,
			int count, int share, int myBook, int shareBook, String bookType,
			String category, String zipUrl) {

		boolean returnValue = false;

		// The downloaded column is declared integer, so the boolean is stored as 1 for true and 0
		// for false.
		int isDownloaded;

		// A fresh helper per call; getWritableDatabase creates the table through onCreate or
		// migrates it through onUpgrade if needed before returning the handle.
		DatabaseHandler dbHandler = new DatabaseHandler(context);
		sqlDB = dbHandler.getWritableDatabase();

		if (downloaded) {
			isDownloaded = 1;
		} else {
			isDownloaded = 0;
		}

		ContentValues values = new ContentValues();
		values.put(DatabaseHandler.TABLE_BOOKS_BOOK_ID, book_id);
		values.put(DatabaseHandler.TABLE_BOOKS_TITLE, title);
		values.put(DatabaseHandler.TABLE_BOOKS_AUTHOR, author);
		values.put(DatabaseHandler.TABLE_BOOKS_IMAGEURL, imageURL);
		values.put(DatabaseHandler.TABLE_BOOKS_DOWNLOADED, isDownloaded);
		values.put(DatabaseHandler.TABLE_BOOKS_VERSION, version);
		values.put(DatabaseHandler.TABLE_BOOKS_COUNT, count);
		// The last three int arguments go to differently named columns: share to isSubscibed,
		// myBook to monthlySubscribed and shareBook to yearlySubscribed.
		values.put(DatabaseHandler.TABLE_BOOKS_ISSUBSCIBED, share);
		values.put(DatabaseHandler.TABLE_BOOKS_MONTHLYSUBSCRIBED, myBook);
		values.put(DatabaseHandler.TABLE_BOOKS_YEARLYSUBSCRIBED, shareBook);
		values.put(DatabaseHandler.TABLE_BOOKS_BOOKTYPE, bookType);
		values.put(DatabaseHandler.TABLE_BOOKS_CATEGORY, category);
		values.put(DatabaseHandler.TABLE_BOOKS_ZIPURL, zipUrl);

		try {
			// insert returns -1 when the row cannot be added, for example when a row with the same
			// book_id primary key already exists, so uploading a book twice gives false the second
			// time.
			if (sqlDB.insert(DatabaseHandler.TABLE_BOOKS, null, values) == -1) {
				returnValue = false;
			} else {
				returnValue = true;
			}
		} catch (Exception e) {
			// An exception skips both assignments, so the method returns its initial false.
			Logger.logStackTrace(e);
		} finally {
			// Runs on success and on failure, so no call leaves the handle open.
			sqlDB.close();
		}

		return returnValue;
	}

	/**
	 * Updates the stored version of a book.
	 * 
	 * @param context
	 * @param book_id
	 * @param version
	 * @return
	 */
	public boolean updateVersion(Context context, String book_id, int version) {

		Logger.info(TAG + "BookUploader updateVersion --- Begin");
		boolean returnValue = false;
		// The checks run before any database work, so an invalid id costs no database open.
		if (book_id == null || book_id.equals(emptyString)) {

			Logger.info(TAG + "BookUploader book_id  is invalid");

		} else {
			// Version 0 or below is rejected; for example version 0 logs the message and returns
			// false, and the End message is not logged.
			if (version <= 0) {

				Logger.info(TAG + "BookUploader version Number is invalid");
			} else {

				DatabaseHandler dbHandler = new DatabaseHandler(context);
				sqlDB = dbHandler.getWritableDatabase();

				ContentValues values = new ContentValues();
				values.put(DatabaseHandler.TABLE_BOOKS_VERSION, version);

				try {
					// update returns the number of rows changed, so a book_id that matches no row
					// gives 0, which is not -1 and yields true.
					if (sqlDB.update(
							DatabaseHandler.TABLE_BOOKS,
							values,
							DatabaseHandler.BOOK_ID_EQUALS + "?",
							new String[] { book_id }) == -1) {
						returnValue = false;
					} else {
						returnValue = true;
					}
				} catch (Exception e) {
					Logger.logStackTrace(e);
				} finally {

					sqlDB.close();
				}
				Logger.info(TAG + "BookUploader updateVersion --- End");
			}
		}
		return returnValue;
	}

	/**
	 * This function would be executed when updating the book count.
	 * 
	 * @param context
	 * @param book_id
	 * @param count
	 * @return
	 */
	public boolean updateCount(Context context, String book_id, int count) {

		Logger.info(TAG + "BookUploader updateCount --- Begin");
		boolean returnValue = false;
		if (book_id == null || book_id.equals(emptyString)) {

			Logger.info(TAG + "BookUploader book_id  is invalid");

		} else {
			// Same rule as the version check: count 0 or below returns false without opening the
			// database.
			if (count <= 0) {
				Logger.info(TAG + "BookUploader Count value is invalid");
			} else {
				DatabaseHandler dbHandler = new DatabaseHandler(context);
				sqlDB = dbHandler.getWritableDatabase();

				ContentValues values = new ContentValues();
				values.put(DatabaseHandler.TABLE_BOOKS_COUNT, count);

				try {
					if (sqlDB.update(
							DatabaseHandler.TABLE_BOOKS,
							values,
							DatabaseHandler.BOOK_ID_EQUALS + "?",
							new String[] { book_id }) == -1) {
						returnValue = false;
					} else {
						returnValue = true;
					}
				} catch (Exception e) {
					Logger.logStackTrace(e);

				} finally {

					sqlDB.close();
				}
				Logger.info(TAG + "BookUploader updateCount --- End");
			}

		}
		return returnValue;

	}

	/**
	 * This function would be executed when updating the download flag
	 * 
	 * @param context
	 * @param book_id
	 * @param downloaded
	 * @return
	 */
	public boolean updateDownloadedFlag(Context context, String book_id,
			boolean downloaded) {

		Logger.info(TAG + "BookUploader updateDownloadedFlag --- Begin");

		// The flag is converted before book_id is validated; the converted value is used only when
		// the id is accepted.
		int isDownloaded;
		if (downloaded) {
			isDownloaded = 1;
		} else {
			isDownloaded = 0;
		}
		boolean returnValue = false;

		if (book_id == null || book_id.equals(emptyString)) {

			Logger.info(TAG + "BookUploader book_id  is invalid");

		} else {
			DatabaseHandler dbHandler = new DatabaseHandler(context);
			sqlDB = dbHandler.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put(DatabaseHandler.TABLE_BOOKS_DOWNLOADED, isDownloaded);

			try {
				// Only the downloaded column is written; all other columns of the matched row keep
				// their values.
				if (sqlDB.update(DatabaseHandler.TABLE_BOOKS, values,
						DatabaseHandler.BOOK_ID_EQUALS + "?",
						new String[] { book_id }) == -1) {
					returnValue = false;
				} else {
					returnValue = true;
				}
			} catch (Exception e) {
				Logger.logStackTrace(e);
			} finally {

				sqlDB.close();
			}
			Logger.info(TAG + "BookUploader updateDownloadedFlag --- End");
		}
		return returnValue;
	}

	/**
	 * Updates the subscription status of a book.
	 * 
	 * @param context
	 * @param book_id
	 * @param subscribed
	 * @param subscriptionFlag
	 * @return
	 */
	public boolean updateIsSubscribed(Context context, String book_id,
			int subscribed, String subscriptionFlag) {
		Logger.info(TAG + "BookUploader updateShareBook --- Begin--");
		boolean returnValue = false;
		if (book_id == null || book_id.equals(emptyString)) {

			Logger.info(TAG + "BookUploader updateShareBook book_id  is invalid");

		} else {

			DatabaseHandler dbHandler = new DatabaseHandler(context);
			sqlDB = dbHandler.getWritableDatabase();

			ContentValues values = new ContentValues();
			// Only the isSubscibed column receives the subscribed value; the monthly and yearly
			// columns are not changed here.
			values.put(DatabaseHandler.TABLE_BOOKS_ISSUBSCIBED, subscribed);

			try {
				if (sqlDB.update(DatabaseHandler.TABLE_BOOKS, values,
						DatabaseHandler.BOOK_ID_EQUALS + "?",
						new String[] { book_id }) == -1) {
					returnValue = false;
				} else {
					returnValue = true;
				}
			} catch (Exception e) {
				Logger.logStackTrace(e);

			} finally {

				sqlDB.close();
			}
			Logger.info(TAG + "BookUploader updateShareBook --- End");
		}
		return returnValue;
	}

	/**
	 * this function would be executed to delete all the books in the table
	 * 
	 * @param context
	 * @return
	 */
	public boolean deletetable(Context context) {
		Logger.info(TAG + "BookUploader delteBook --- Begin");
		boolean returnValue = false;

		DatabaseHandler dbHandler = new DatabaseHandler(context);
		sqlDB = dbHandler.getWritableDatabase();

		try {
			// A null where clause deletes every row, and delete returns the count removed, so an
			// already empty table still gives true.
			if (sqlDB.delete(DatabaseHandler.TABLE_BOOKS, null, null) == -1) {
				returnValue = false;
			} else {
				returnValue = true;
			}
		} catch (Exception e) {
			Logger.logStackTrace(e);

		} finally {
			sqlDB.close();
		}
		Logger.info(TAG + "BookUploader deleteBook --- End");

		return returnValue;

	}

	/**
	 * Updates all stored details of a book.
	 * 
	 * @param context
	 * @param book_id
	 * @param title
	 * @param author
	 * @param imageURL
	 * @param downloaded
	 * @param version
	 * @param count
	 * @param share
	 * @param myBook
	 * @param shareBook
	 * @param bookType
	 * @param zipUrl
	 * @return
	 */
	public boolean updateBook(Context context, String book_id, String title,
			String author, String imageURL, boolean downloaded, int version,
			int count, int share, int myBook, int shareBook, String bookType,
			String zipUrl) {

		// Unlike uploadBook, this takes no category, so the existing category of the matched row
		// is kept.
		boolean returnValue = false;

		int isDownloaded;

		DatabaseHandler dbHandler = new DatabaseHandler(context);
		sqlDB = dbHandler.getWritableDatabase();

		if (downloaded) {
			isDownloaded = 1;
		} else {
			isDownloaded = 0;
		}

		ContentValues values = new ContentValues();
		// book_id is written as well as used to match, so the row keeps the same id.
		values.put(DatabaseHandler.TABLE_BOOKS_BOOK_ID, book_id);
		values.put(DatabaseHandler.TABLE_BOOKS_TITLE, title);
		values.put(DatabaseHandler.TABLE_BOOKS_AUTHOR, author);
		values.put(DatabaseHandler.TABLE_BOOKS_IMAGEURL, imageURL);
		values.put(DatabaseHandler.TABLE_BOOKS_DOWNLOADED, isDownloaded);
		values.put(DatabaseHandler.TABLE_BOOKS_VERSION, version);
		values.put(DatabaseHandler.TABLE_BOOKS_COUNT, count);
		values.put(DatabaseHandler.TABLE_BOOKS_ISSUBSCIBED, share);
		values.put(DatabaseHandler.TABLE_BOOKS_MONTHLYSUBSCRIBED, myBook);
		values.put(DatabaseHandler.TABLE_BOOKS_YEARLYSUBSCRIBED, shareBook);
		values.put(DatabaseHandler.TABLE_BOOKS_BOOKTYPE, bookType);
		values.put(DatabaseHandler.TABLE_BOOKS_ZIPURL, zipUrl);

		try {
			// book_id is not checked here; a null id is matched as the text "null"
			if (sqlDB.update(DatabaseHandler.TABLE_BOOKS, values,
					DatabaseHandler.BOOK_ID_EQUALS + "?",
					new String[] { String.valueOf(book_id) }) == -1) {
				returnValue = false;
			} else {

				returnValue = true;
			}
		} catch (Exception e) {
			Logger.logStackTrace(e);
		} finally {

			sqlDB.close();
		}

		return returnValue;

	}

	/**
	 * This function would be executed when book deleted.
	 * 
	 * @param context
	 * @param book_id
	 * @return
	 */
	public boolean deleteBook(Context context, String book_id) {
		Logger.info(TAG + "BookUploader delteBook --- Begin");
		boolean returnValue = false;
		// An empty or null id returns false without opening the database; with a valid id the
		// result is true even when no row was deleted, because delete reports 0 rather than -1.
		if (book_id == null || book_id.equals(emptyString)) {

			Logger.info(TAG + "BookUploader book_id  is invalid");

		} else {

			DatabaseHandler dbHandler = new DatabaseHandler(context);
			sqlDB = dbHandler.getWritableDatabase();

			// Built from BOOK_ID_EQUALS as "book_id = ?", so the id is bound as an argument rather
			// than pasted into the SQL.
			String selection = DatabaseHandler.BOOK_ID_EQUALS + "?";

			try {
				if (sqlDB
						.delete(DatabaseHandler.TABLE_BOOKS, selection,
								new String[] { book_id }) == -1) {
					returnValue = false;
				} else {

					returnValue = true;
				}
			} catch (Exception e) {
				Logger.logStackTrace(e);

			} finally {

				sqlDB.close();
			}
			Logger.info(TAG + "BookUploader deleteBook --- End");
		}
		return returnValue;
	}

}
