/*
 * Holds the table and column names for a key-value settings store and builds the SQL that creates
 * it.
 */
package com.braletra.smacx.app.database.settingsdb;

public class SettingsTable {
	public static final String SETTINGS_INFO_TABLE = "settings_info";
	// columns
	public static final String VALUE = "value";
	public static final String KEY = "key";

	public static String getCreateQuery() {
		// IF NOT EXISTS lets this run on every open without failing, and KEY as primary key allows
		// one row per setting.
		return "CREATE TABLE IF NOT EXISTS " + SETTINGS_INFO_TABLE + "(" + KEY
				+ " TEXT PRIMARY KEY, " + VALUE + " TEXT);";
	}
}
