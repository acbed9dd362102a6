package com.braletra.smacx.app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class BookDBReader {

	/**
	 * This field is shared by every method and closed in each finally block, so one instance
	 * should serve one call at a time. Overlapping calls would close each other's handle.
	 */
	private SQLiteDatabase sqlDB;

	private String emptyString = "";

	/**
	 * Returns true only when the first row for this id has downloaded = 1. A null or empty id, a
	 * missing row, any other value, or an error all give false.
	 */
	public boolean isBookDownloaded(Context context, String bookId) {
		boolean downloaded = false;
		if (null != bookId && !bookId.equals(emptyString)) {
			// initialize a db handler
			DatabaseHandler dbHandler = new DatabaseHandler(context);
			// get the database
			sqlDB = dbHandler.getWritableDatabase();
			// get the boolean value from the column for this book

			String[] projections = { "downloaded" };
			String where = "book_id = ?";

			try {
				// Only the first matching row is read; if a book_id occurs more than once, the
				// later rows are ignored.
				Cursor cursor = sqlDB.query("books", projections, where,
						new String[] { bookId }, null, null, null);
				if (null != cursor) {
					if (cursor.moveToFirst()) {
						if (cursor.getInt(0) == 1) {
							downloaded = true;
						} else {
							downloaded = false;
						}
					}
					cursor.close();

				}
			} catch (Exception e) {

				// The error is logged and swallowed, and the caller gets the default, which looks
				// the same as a missing row.
				Logger.logStackTrace(e);
			} finally {
				// close the db connection
				sqlDB.close();
			}

		} else {
			downloaded = false;
		}
		return downloaded;
	}

	/**
	 * Returns -1 for a null or empty id, for a book with no row, and after an error, so -1 also
	 * covers "no version known".
	 */
	public int getVersion(Context context, String bookId) {
		int version = -1;
		if (null != bookId && !bookId.equals(emptyString)) {
			// initialize a db handler
			DatabaseHandler dbHandler = new DatabaseHandler(context);
			// get the database
			sqlDB = dbHandler.getWritableDatabase();
			// get the version from the column for this book

			String[] projections = { "version" };
			String where = "book_id = ?";

			try {
				Cursor cursor = sqlDB.query("books", projections, where,
						new String[] { bookId }, null, null, null);
				if (null != cursor) {
					if (cursor.moveToFirst()) {
						version = cursor.getInt(0);
					}
					cursor.close();

				}
			} catch (Exception e) {
				Logger.logStackTrace(e);
			} finally {
				// close the db connection
				sqlDB.close();
			}

		} else {
			version = -1;
		}
		return version;

	}

	/**
	 * The default here is 0, not -1 as in the other getters, so a stored count of 0 and a missing
	 * row look the same.
	 */
	public int getCount(Context context, String bookId) {
		int count = 0;
		if (null != bookId && !bookId.equals(emptyString)) {
			// initialize a db handler
			DatabaseHandler dbHandler = new DatabaseHandler(context);
			// get the database
			sqlDB = dbHandler.getWritableDatabase();
			// get the count from the column for this book

			String[] projections = { "count" };
			String where = "book_id = ?";

			try {
				Cursor cursor = sqlDB.query("books", projections, where,
						new String[] { bookId }, null, null, null);
				if (null != cursor) {
					if (cursor.moveToFirst()) {
						count = cursor.getInt(0);
					}
					cursor.close();

				}
			} catch (Exception e) {
				Logger.logStackTrace(e);
			} finally {
				// close the db connection
				sqlDB.close();
			}

		} else {
			count = 0;
		}
		return count;
	}

	/**
	 * Returns -1 for a null or empty id, a missing row or a failed query; otherwise returns the
	 * stored share value.
	 */
	public int getShare(Context context, String bookId) {
		int share = -1;
		if (null != bookId && !bookId.equals(emptyString)) {
			// initialize a db handler
			DatabaseHandler dbHandler = new DatabaseHandler(context);
			// get the database
			sqlDB = dbHandler.getWritableDatabase();
			// get the share value from the column for this book

			String[] projections = { "share" };
			String where = "book_id = ?";

			try {
				Cursor cursor = sqlDB.query("books", projections, where,
						new String[] { bookId }, null, null, null);
				if (null != cursor) {
					if (cursor.moveToFirst()) {
						share = cursor.getInt(0);
					}
					cursor.close();

				}
			} catch (Exception e) {
				Logger.logStackTrace(e);
			} finally {
				// close the db connection
				sqlDB.close();
			}

		} else {
			share = -1;
		}
		return share;
	}

	public int getMyBook(Context context, String bookId) {
		int myBook = -1;
		if (null != bookId && !bookId.equals(emptyString)) {
			// initialize a db handler
			DatabaseHandler dbHandler = new DatabaseHandler(context);
			// get the database
			sqlDB = dbHandler.getWritableDatabase();
			// get the myBook value from the column for this book

			String[] projections = { "myBook" };
			String where = "book_id = ?";

			try {
				Cursor cursor = sqlDB.query("books", projections, where,
						new String[] { bookId }, null, null, null);
				if (null != cursor) {
					if (cursor.moveToFirst()) {
						myBook = cursor.getInt(0);
					}
					cursor.close();

				}
			} catch (Exception e) {
				Logger.logStackTrace(e);
			} finally {
				// close the db connection
				sqlDB.close();
			}

		} else {
			myBook = -1;
		}
		return myBook;
	}

	/**
	 * Reads the same shareBook column that getShareBooksIdListFromDB filters on, and returns -1
	 * when no value could be read.
	 */
	public int getShareBookStatusForBookID(Context context, String bookId) {
		int shareBook = -1;
		if (null != bookId && !bookId.equals(emptyString)) {
			// initialize a db handler
			DatabaseHandler dbHandler = new DatabaseHandler(context);
			// get the database
			sqlDB = dbHandler.getWritableDatabase();
			// get the shareBook value from the column for this book

			String[] projections = { "shareBook" };
			String where = "book_id = ?";

			try {
				Cursor cursor = sqlDB.query("books", projections, where,
						new String[] { bookId }, null, null, null);
				if (null != cursor) {

					if (cursor.moveToFirst()) {
						shareBook = cursor.getInt(0);
					}
					cursor.close();

				}
			} catch (Exception e) {
				Logger.logStackTrace(e);
			} finally {
				// close the db connection
				sqlDB.close();
			}

		} else {
			shareBook = -1;
		}
		return shareBook;
	}

	public ArrayList<StreamBean> getBooks(Context context) {
		ArrayList<StreamBean> books = new ArrayList<StreamBean>();

		// initialize a db handler
		DatabaseHandler dbHandler = new DatabaseHandler(context);
		// get the database
		sqlDB = dbHandler.getWritableDatabase();
		// read all books
		try {
			// A null projection returns every column in table order, so the numeric indexes below
			// depend on that order. Reordering the schema's columns shifts what each index reads.
			Cursor cursor = sqlDB.query("books", null, null, null, null, null,
					null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					do {
						if (null != books) {
							StreamBean book = new StreamBean();
							// Indexes 0 to 3, 5 and 6 are read by position; index 4 is not read
							// here.
							book.setCueId(cursor.getString(0));
							book.setBookName(cursor.getString(1));
							book.setAuthorName(cursor.getString(2));
							book.getImageBean().setThumbnailUrl(
									cursor.getString(3));
							book.setVersion(cursor.getInt(5));
							book.setUpVotes(cursor.getInt(6));
							// These columns are looked up by name instead, and getColumnIndex
							// returns -1 when a column is absent.
							book.setBookType(cursor.getString(cursor
									.getColumnIndex("booktype")));
							book.setCategory(cursor.getString(cursor
									.getColumnIndex("category")));
							book.getImageBean().setUrl(
									cursor.getString(cursor
											.getColumnIndex("zipUrl")));
							books.add(book);
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception e) {
			// Any exception stops the loop, and the books read before it are still returned.
			Logger.logStackTrace(e);
		} finally {
			// close the db connection
			sqlDB.close();
		}

		return books;

	}

	/**
	 * Fills fewer fields than getBooks, with no book type or zip URL. Only rows whose myBook is
	 * exactly 1 are read.
	 */
	private List<StreamBean> getUserBooks(Context context) {
		List<StreamBean> books = new ArrayList<StreamBean>();

		// initialize a db handler
		DatabaseHandler dbHandler = new DatabaseHandler(context);
		// get the database
		sqlDB = dbHandler.getWritableDatabase();
		// read the user's books
		String where = "myBook = 1";
		try {
			Cursor cursor = sqlDB.query("books", null, where, null, null, null,
					null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					do {
						if (null != books) {
							StreamBean book = new StreamBean();
							book.setCueId(cursor.getString(0));
							book.setBookName(cursor.getString(1));
							book.setAuthorName(cursor.getString(2));
							book.getImageBean().setThumbnailUrl(
									cursor.getString(3));
							if (cursor.getInt(4) == 1) {
							}
							book.setVersion(cursor.getInt(5));
							book.setUpVotes(cursor.getInt(6));
							book.setCategory(cursor.getString(cursor
									.getColumnIndex("category")));
							books.add(book);
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception e) {
			Logger.logStackTrace(e);
		} finally {
			// close the db connection
			sqlDB.close();
		}

		return books;

	}

	/**
	 * Fills only the positional fields, with no category, book type or zip URL.
	 */
	private List<StreamBean> getShareBooks(Context context) {
		List<StreamBean> books = new ArrayList<StreamBean>();

		// initialize a db handler
		DatabaseHandler dbHandler = new DatabaseHandler(context);
		// get the database
		sqlDB = dbHandler.getWritableDatabase();
		// read the shared books
		String where = "shareBook = 1";
		try {
			Cursor cursor = sqlDB.query("books", null, where, null, null, null,
					null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					do {
						if (null != books) {
							StreamBean book = new StreamBean();
							book.setCueId(cursor.getString(0));
							book.setBookName(cursor.getString(1));
							book.setAuthorName(cursor.getString(2));
							book.getImageBean().setThumbnailUrl(
									cursor.getString(3));
							if (cursor.getInt(4) == 1) {
							}
							book.setVersion(cursor.getInt(5));
							book.setUpVotes(cursor.getInt(6));
							books.add(book);
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception e) {
			Logger.logStackTrace(e);
		} finally {
			// close the db connection
			sqlDB.close();
		}

		return books;

	}

	public List<String> getBooksIdListFromDB(Context context) {
		List<String> booksIdList = new ArrayList<String>();

		// initialize a db handler
		DatabaseHandler dbHandler = new DatabaseHandler(context);
		// get the database
		sqlDB = dbHandler.getWritableDatabase();
		String[] projections = { "book_id" };

		// SQL treats NULL = 0 as false, so rows whose shareBook is NULL match neither this filter
		// nor "shareBook = 1". They appear in neither id list, and so does any value other than 0
		// or 1.
		String where = "shareBook = 0";

		try {
			// read the book ids
			Cursor cursor = sqlDB.query("books", projections, where, null,
					null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					do {
						if (null != booksIdList) {
							// book id from db
							booksIdList.add(cursor.getString(0));

						}

					} while (cursor.moveToNext());
				}
				cursor.close();
			}

		} catch (Exception e) {

			Logger.logStackTrace(e);

		} finally {
			// close the db connection
			sqlDB.close();
		}

		return booksIdList;
	}

	/**
	 * Selects the same rows as getUserBooks. The list is empty when no row matches or the query
	 * fails.
	 */
	public List<String> getUserBooksIdListFromDB(Context context) {
		List<String> booksIdList = new ArrayList<String>();

		// initialize a db handler
		DatabaseHandler dbHandler = new DatabaseHandler(context);
		// get the database
		sqlDB = dbHandler.getWritableDatabase();
		String[] projections = { "book_id" };

		String where = "myBook = 1";

		try {
			// read the book ids
			Cursor cursor = sqlDB.query("books", projections, where, null,
					null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					do {
						if (null != booksIdList) {
							// book id from db
							booksIdList.add(cursor.getString(0));

						}

					} while (cursor.moveToNext());
				}
				cursor.close();
			}

		} catch (Exception e) {

			Logger.logStackTrace(e);

		} finally {
			// close the db connection
			sqlDB.close();
		}

		return booksIdList;
	}

	/**
	 * This is the complement of getBooksIdListFromDB only for rows whose shareBook is 0 or 1.
	 */
	public List<String> getShareBooksIdListFromDB(Context context) {
		List<String> booksIdList = new ArrayList<String>();

		// initialize a db handler
		DatabaseHandler dbHandler = new DatabaseHandler(context);
		// get the database
		sqlDB = dbHandler.getWritableDatabase();
		String[] projections = { "book_id" };

		String where = "shareBook = 1";

		try {
			// read the book ids
			Cursor cursor = sqlDB.query("books", projections, where, null,
					null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					do {
						if (null != booksIdList) {
							// book id from db
							booksIdList.add(cursor.getString(0));

						}

					} while (cursor.moveToNext());
				}
				cursor.close();
			}

		} catch (Exception e) {

			Logger.logStackTrace(e);

		} finally {
			// close the db connection
			sqlDB.close();
		}

		return booksIdList;
	}

}
