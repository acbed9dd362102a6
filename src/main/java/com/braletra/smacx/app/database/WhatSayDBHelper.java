/*
 * Creates the local SQLite file whatsayDB at version 1 with four tables, and can delete that file
 * again. SQLiteOpenHelper calls onCreate the first time a database is requested and the file is
 * missing. It calls onUpgrade when the stored version is lower than DATABASE_VERSION.
 */
package com.braletra.smacx.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.braletra.smacx.app.database.cuecachedb.CueMembersTable;
import com.braletra.smacx.app.database.cuecachedb.CueTable;
import com.braletra.smacx.app.database.cuecachedb.PollResultsTable;
import com.braletra.smacx.app.database.settingsdb.SettingsTable;
import com.braletra.smacx.logging.Logger;

/**
 * The local cue cache database: cue_cache, cue_members, poll_results and settings_info.
 */
public class WhatSayDBHelper extends SQLiteOpenHelper {

	private static final String TAG = "WhatSayDBHelper";

	// Database Version
	public static final int DATABASE_VERSION = 1;

	// Database Name
	public static final String DATABASE_NAME = "whatsayDB";

	public WhatSayDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.info(TAG, "onCreate --- Begin");
		// Each statement comes from its table class and runs in this order; if one throws,
		// onCreate fails and the helper tries again on the next open.
		db.execSQL(CueTable.getCreateQuery());
		db.execSQL(CueMembersTable.getCreateQuery());
		db.execSQL(PollResultsTable.getCreateQuery());
		db.execSQL(SettingsTable.getCreateQuery());
		Logger.info(TAG, "onCreate --- End");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists; the create queries use IF NOT EXISTS.
		onCreate(db);
	}

	/**
	 * Closes this helper and deletes the database file. True when the file was deleted.
	 */
	public boolean deleteDB(Context context) {
		// The helper's open database is closed first; with a null context it stays closed and
		// nothing is deleted.
		close();
		if (context == null) {
			return false;
		}
		return context.deleteDatabase(DATABASE_NAME);
	}
}
