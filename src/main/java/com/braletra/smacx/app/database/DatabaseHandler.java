/*
 * Opens the SQLite database for books and holds the table and column names that BookUploader uses
 * to build its inserts, updates and selections. A new install at version 3 runs onCreate, which
 * builds the full table. An existing database at an older version runs onUpgrade, which adds
 * whichever of the category and zipUrl columns that older version lacks. The column-name constants
 * must match the create statement, since callers put values under these keys.
 */
package com.braletra.smacx.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.braletra.smacx.logging.Logger;

/**
 * Class used to initialize database to SQLite database.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	/**
	 * Prefix for this class's log messages.
	 */
	private static final String TAG = "FabulaDatabaseHelper";

	// Database Version
	public static final int DATABASE_VERSION = 3;

	// Database Name
	public static final String DATABASE_NAME = "fabulDB";

	// Books table name
	public static final String TABLE_BOOKS = "books";

	// Table Columns names
	public static final String TABLE_BOOKS_BOOK_ID = "book_id";
	public static final String TABLE_BOOKS_TITLE = "title";
	public static final String TABLE_BOOKS_AUTHOR = "author";
	public static final String TABLE_BOOKS_IMAGEURL = "imageURL";
	public static final String TABLE_BOOKS_DOWNLOADED = "downloaded";
	public static final String TABLE_BOOKS_VERSION = "version";
	public static final String TABLE_BOOKS_COUNT = "count";
	public static final String TABLE_BOOKS_ISSUBSCIBED = "isSubscibed";
	public static final String TABLE_BOOKS_MONTHLYSUBSCRIBED = "monthlySubscribed";
	public static final String TABLE_BOOKS_YEARLYSUBSCRIBED = "yearlySubscribed";
	public static final String TABLE_BOOKS_BOOKTYPE = "booktype";
	public static final String TABLE_BOOKS_CATEGORY = "category";
	public static final String TABLE_BOOKS_ZIPURL = "zipUrl";

	/**
	 * Names used only to build the *_EQUALS selections below; none of them is a column in the
	 * create statement.
	 */
	public static final String MY_BOOK_PROJECTION = "myBook";
	public static final String SHARE_BOOK_PROJECTION = "shareBook";
	public static final String SHARE_PROJECTION = "share";

	/**
	 * Selection prefix; callers append "?" to get "book_id = ?" and pass the id as the bound
	 * argument.
	 */
	public static final String BOOK_ID_EQUALS = TABLE_BOOKS_BOOK_ID + " = ";
	public static final String MY_BOOK_EQUALS = MY_BOOK_PROJECTION + " = ";
	public static final String SHARE_BOOK_EQUALS = SHARE_BOOK_PROJECTION
			+ " = ";
	public static final String SHARE_EQUALS = SHARE_PROJECTION + " = ";

	// Fabula books table create statement
	private static final String CREATE_FABULA_BOOKS_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_BOOKS
			+ " ("
			+ TABLE_BOOKS_BOOK_ID
			+ " text primary key,"
			+ TABLE_BOOKS_TITLE
			+ " text,"
			+ TABLE_BOOKS_AUTHOR
			+ " text,"
			+ TABLE_BOOKS_IMAGEURL
			+ " text,"
			+ TABLE_BOOKS_DOWNLOADED
			+ " integer,"
			+ TABLE_BOOKS_VERSION
			+ " integer,"
			+ TABLE_BOOKS_COUNT
			+ " integer,"
			+ TABLE_BOOKS_ISSUBSCIBED
			+ " integer,"
			+ TABLE_BOOKS_MONTHLYSUBSCRIBED
			+ " integer,"
			+ TABLE_BOOKS_YEARLYSUBSCRIBED
			+ " integer,"
			+ TABLE_BOOKS_BOOKTYPE
			+ " text,"
			+ TABLE_BOOKS_CATEGORY
			+ " text,"
			+ TABLE_BOOKS_ZIPURL
			+ " text );";

	// Fabula books table upgrade statement
	private static final String UPDATE_FABULA_BOOKS_TABLE = "ALTER TABLE "
			+ TABLE_BOOKS + " ADD " + TABLE_BOOKS_CATEGORY + " text;";

	/**
	 * Migration that adds the zipUrl column to a table created before that column existed.
	 */
	private static final String UPDATE_FABULA_BOOKS_TABLE_ADD_ZIPURL = "ALTER TABLE "
			+ TABLE_BOOKS + " ADD " + TABLE_BOOKS_ZIPURL + " text;";

	/**
	 * Only records the name and version; the database is opened, created or upgraded on the first
	 * getWritableDatabase call.
	 */
	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Called only when the database file does not exist yet, so the table is built with all
	 * columns, category and zipUrl included.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.info(TAG + "onCreate --- Begin");

		db.execSQL(CREATE_FABULA_BOOKS_TABLE);
		Logger.info(TAG + "Database created...");

		Logger.info(TAG + "onCreate --- End");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// With DATABASE_VERSION at 3, newVersion is 3 on every upgrade this helper triggers.
		if (newVersion == 3) {
			// From version 1 both columns are missing: category is added here and zipUrl next.
			// From version 2 only zipUrl is added.
			if (oldVersion == 1) {
				db.execSQL(UPDATE_FABULA_BOOKS_TABLE);
			}
			db.execSQL(UPDATE_FABULA_BOOKS_TABLE_ADD_ZIPURL);
		} else {
			// Reached only for a newVersion other than 3, and adds just the category column.
			db.execSQL(UPDATE_FABULA_BOOKS_TABLE);
		}
	}

}
