/*
 * Gets a writable database from a WhatSayDBHelper and later closes the cursor and database a DAO
 * used. Errors are logged and swallowed, so callers only ever see a null result or nothing.
 */
package com.braletra.smacx.app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.braletra.smacx.logging.Logger;

/**
 * Opens and closes the database objects of the DAOs.
 */
public class DAOUtil {

	private static final String TAG = "DAOUtil";

	public DAOUtil() {
	}

	/**
	 * The helper's writable database, or null when it cannot be opened.
	 */
	public SQLiteDatabase getWritableDatabase(WhatSayDBHelper dbHelper) {
		if (dbHelper == null) {
			return null;
		}
		// Opening can throw, for example when the file cannot be created or opened, and any
		// exception becomes a null that the caller must check.
		try {
			return dbHelper.getWritableDatabase();
		} catch (Exception e) {
			Logger.warn(TAG, "Could not open the database");
			Logger.logStackTrace(e);
			return null;
		}
	}

	/**
	 * Closes the cursor (may be null) and the database.
	 */
	public void closeDBObjects(Cursor cursor, SQLiteDatabase db) {
		// The cursor closes before the database, and an exception from either is logged rather
		// than rethrown.
		try {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		} catch (Exception e) {
			Logger.logStackTrace(e);
		}
	}
}
