/*
 * Adds and clears rows in cue_members, each of which pairs a cue ID with one group member.
 * insertCueMember builds a two-column ContentValues and passes it to the private insertCueMembers.
 * That method gets a writable database from daoUtil, inserts, logs any exception and hands the
 * database to daoUtil.closeDBObjects. deleteAllCueMembers follows the same get, act, close path.
 * Each call reassigns the shared sqlDB field, which is why every method is synchronized.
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

public class CueMembersDAO
{

	private static final String TAG = "CueMembersDAO";
	private WhatSayDBHelper dbHandler;
	private SQLiteDatabase sqlDB;
	private DAOUtil daoUtil;

	public CueMembersDAO(Context context)
	{
		dbHandler = new WhatSayDBHelper(context);
		daoUtil = new DAOUtil();
	}

	/**
	 * Returns the row ID or -1; the table has no key, so calling twice with the same pair stores
	 * two rows.
	 */
	synchronized public long insertCueMember(String cueid, String groupMember)
	{

		long rowID;
		ContentValues cv = new ContentValues();
		cv.put(CueMembersTable.CUE_ID, cueid);
		cv.put(CueMembersTable.CUE_GROUP_MEMBER, groupMember);

		rowID = insertCueMembers(cv);

		Logger.info(TAG, "Row ID : " + rowID);

		return rowID;
	}

	synchronized private long insertCueMembers(ContentValues contentValues)
	{
		long rowID = -1;
		sqlDB = daoUtil.getWritableDatabase(dbHandler);

		if (sqlDB != null)
		{
			try
			{
				// The constraint handler must precede the SQLException one because
				// SQLiteConstraintException is its subclass; all handlers only log, leaving rowID
				// at -1.
				rowID = sqlDB.insert(CueMembersTable.CUE_MEMBERS, null,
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
				daoUtil.closeDBObjects(null, sqlDB);
			}
		}

		return rowID;
	}
	
	synchronized public int deleteAllCueMembers()
	{

		// Stays -1 when no database is obtained or the delete throws, unlike 0 for an empty table.
		int deleteStatus = -1;

		sqlDB = daoUtil.getWritableDatabase(dbHandler);

		if (sqlDB != null)
		{
			try
			{
				// "1" as where clause deletes every row and returns the count
				deleteStatus = sqlDB
						.delete(CueMembersTable.CUE_MEMBERS, "1", null);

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
