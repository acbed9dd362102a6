/*
 * Stores poll result rows in the poll_results table, each tied to a cue by cue_id, and clears
 * them. insertPollResult fills a ContentValues keyed by PollResultsTable's column names and passes
 * it to the private insertPollResults. That method gets a writable database from daoUtil, inserts,
 * logs any exception and passes the database to daoUtil.closeDBObjects in a finally block.
 * deleteAllPollResults uses the same get, act, close sequence. All methods are synchronized
 * because each one reassigns the shared sqlDB field.
 */
package com.braletra.smacx.app.database.cuecachedb;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.braletra.smacx.app.database.DAOUtil;
import com.braletra.smacx.app.database.WhatSayDBHelper;
import com.braletra.smacx.logging.Logger;

public class PollResultsDAO
{

	private static final String TAG = "PollResultsDAO";
	private WhatSayDBHelper dbHandler;
	private SQLiteDatabase sqlDB;
	private DAOUtil daoUtil;

	public PollResultsDAO(Context context)
	{
		dbHandler = new WhatSayDBHelper(context);
		daoUtil = new DAOUtil();
	}

	/**
	 * Returns the new row ID or -1; poll_id is the primary key, so reusing a pollID, even under
	 * another cueid, is rejected and yields -1.
	 */
	synchronized public long insertPollResult(String cueid, String pollID,
			int pollCount, String pollDescription, String pollResultType,
			String pollThumbURL, String pollSnapURL, String pollText)
	{

		long rowID;
		ContentValues cv = new ContentValues();
		cv.put(PollResultsTable.CUE_ID, cueid);
		cv.put(PollResultsTable.POLL_ID, pollID);
		cv.put(PollResultsTable.POLL_COUNT, pollCount);
		cv.put(PollResultsTable.POLL_DESCRIPTION, pollDescription);
		cv.put(PollResultsTable.POLL_RESULT_TYPE, pollResultType);
		cv.put(PollResultsTable.POLL_RESULT_THUMB_URL, pollThumbURL);
		cv.put(PollResultsTable.POLL_RESULT_SNAP_URL, pollSnapURL);
		cv.put(PollResultsTable.POLL_RESULT_TEXT, pollText);

		rowID = insertPollResults(cv);

		Logger.info(TAG, "Row ID : " + rowID);

		return rowID;
	}

	synchronized private long insertPollResults(ContentValues contentValues)
	{
		long rowID = -1;
		sqlDB = daoUtil.getWritableDatabase(dbHandler);

		if (sqlDB != null)
		{
			try
			{
				// Catch order matters here: SQLiteConstraintException extends SQLException and
				// must be caught first. None of the handlers rethrow, so callers see only the -1.
				rowID = sqlDB.insert(PollResultsTable.POLL_RESULTS_TABLE, null,
						contentValues);

			}
			catch (SQLiteConstraintException sce)
			{
				Logger.warn(TAG,
						"Constraint exception : " + sce.getLocalizedMessage());

			}
			catch (SQLException sqle)
			{
				Logger.warn(TAG,
						"SQL error while inserting records. : "
								+ sqle.getLocalizedMessage());

			}
			catch (Exception e)
			{
				Logger.warn(TAG,
						"Unknown error while inserting records. : "
								+ e.getLocalizedMessage());
				Logger.logStackTrace(e);
			}
			finally
			{
				// Reached after a successful insert and after each caught exception alike.
				daoUtil.closeDBObjects(null, sqlDB);
			}
		}

		return rowID;
	}
	
	synchronized public int deleteAllPollResults()
	{

		// -1 separates a delete that never ran from one that removed 0 rows.
		int deleteStatus = -1;

		sqlDB = daoUtil.getWritableDatabase(dbHandler);

		if (sqlDB != null)
		{
			try
			{
				// "1" as where clause deletes every row and returns the count
				deleteStatus = sqlDB
						.delete(PollResultsTable.POLL_RESULTS_TABLE, "1", null);

			}
			catch (SQLException sqle)
			{
				Logger.warn(TAG,
						"SQL error while deleting records. : "
								+ sqle.getLocalizedMessage());

			}
			catch (Exception e)
			{
				Logger.warn(TAG,
						"Unknown error while deleting records. : "
								+ e.getLocalizedMessage());
				Logger.logStackTrace(e);
			}
			finally
			{
				daoUtil.closeDBObjects(null, sqlDB);
			}
		}

		return deleteStatus;
	}
}
