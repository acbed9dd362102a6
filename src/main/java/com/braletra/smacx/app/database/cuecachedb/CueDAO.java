/*
 * Writes cue rows into the cue_cache table and empties it. The public insertCues packs its
 * arguments into a ContentValues keyed by CueTable's column names. It passes that to a private
 * overload, which gets a writable database through daoUtil, inserts, and passes the database to
 * daoUtil.closeDBObjects. deleteAllCues follows the same get, act, close order. Every method is
 * synchronized on the instance because each one stores the database it gets in the shared sqlDB
 * field.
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

public class CueDAO
{

	private static final String TAG = "CueDAO";
	private WhatSayDBHelper dbHandler;
	/**
	 * Reassigned by every insert and delete call; the synchronized methods keep two calls on one
	 * instance from using it at the same time.
	 */
	private SQLiteDatabase sqlDB;
	private DAOUtil daoUtil;

	public CueDAO(Context context)
	{
		dbHandler = new WhatSayDBHelper(context);
		daoUtil = new DAOUtil();
	}

	/**
	 * Returns the new row ID, or -1 when no database was obtained or the insert failed. For
	 * example, a second call with an existing cueid breaks cue_id's primary key and yields -1
	 * instead of replacing the stored row.
	 */
	synchronized public long insertCues(String cueid, String message,
			String backgroundURL, String backgroundWideURL, int totVotes,
			String description, String polledID, String cueState,
			String cueType, String searchKey, int membersCount,
			int commentsCount, int poll_ts, boolean isUpvoted,
			boolean isDownVoted, int upvotes, int downvotes, int expressions,
			String ownerID, String ownerName, String ownerGender,
			String ownerCoverPIC, String ownerProfilePIC)
	{

		long rowID;
		ContentValues cv = new ContentValues();
		cv.put(CueTable.CUE_ID, cueid);
		cv.put(CueTable.CUE_MESSAGE, message);
		cv.put(CueTable.BACKGROUND_URL, backgroundURL);
		cv.put(CueTable.BACKGROUND_WIDE_URL, backgroundWideURL);
		cv.put(CueTable.TOTAL_VOTES, totVotes);
		cv.put(CueTable.DESCRIPTION, description);
		cv.put(CueTable.POLLED_ID, polledID);
		cv.put(CueTable.CUE_STATE, cueState);
		cv.put(CueTable.CUE_TYPE, cueType);
		cv.put(CueTable.SEARCH_KEY, searchKey);
		cv.put(CueTable.MEMBERS_COUNT, membersCount);
		cv.put(CueTable.COMMENTS_COUNT, commentsCount);
		cv.put(CueTable.POLL_TS, poll_ts);

		// The vote flags go into INTEGER columns as 1 for true and 0 for false.
		if (isUpvoted)
		{
			cv.put(CueTable.IS_UPVOTED, 1);
		} else
		{
			cv.put(CueTable.IS_UPVOTED, 0);
		}

		if (isDownVoted)
		{
			cv.put(CueTable.IS_DOWNVOTED, 1);
		} else
		{
			cv.put(CueTable.IS_DOWNVOTED, 0);
		}
		cv.put(CueTable.UPVOTES, upvotes);
		cv.put(CueTable.DOWNVOTES, downvotes);
		cv.put(CueTable.EXPRESSIONS_COUNT, expressions);
		cv.put(CueTable.OWNER_ID, ownerID);
		cv.put(CueTable.OWNER_NAME, ownerName);
		cv.put(CueTable.OWNER_GENDER, ownerGender);
		cv.put(CueTable.OWNER_COVER_PIC, ownerCoverPIC);
		cv.put(CueTable.OWNER_PROFILE_PIC, ownerProfilePIC);

		rowID = insertCues(cv);

		Logger.info(TAG, "Row ID : " + rowID);

		return rowID;
	}

	synchronized private long insertCues(ContentValues contentValues)
	{
		long rowID = -1;
		sqlDB = daoUtil.getWritableDatabase(dbHandler);

		if (sqlDB != null)
		{
			try
			{
				// SQLiteConstraintException is a subclass of SQLException, so its catch has to
				// come first; none of the three handlers rethrow, so rowID stays at -1.
				rowID = sqlDB.insert(CueTable.CUE_TABLE, null, contentValues);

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
				// Runs after a successful insert and after each caught exception alike, so the
				// database is passed to daoUtil after every attempt.
				daoUtil.closeDBObjects(null, sqlDB);
			}
		}

		return rowID;
	}
	
	synchronized public int deleteAllCues()
	{

		// -1 marks that no delete ran, either because there was no database or because it threw,
		// which keeps it apart from 0, a successful delete of an empty table.
		int deleteStatus = -1;

		sqlDB = daoUtil.getWritableDatabase(dbHandler);

		if (sqlDB != null)
		{
			try
			{
				// "1" as where clause deletes every row and returns the count
				deleteStatus = sqlDB
						.delete(CueTable.CUE_TABLE, "1", null);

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
