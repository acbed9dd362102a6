/*
 * Reads the poll results stored for one cue and returns them as a list of PollResultsBean objects.
 * The constructor builds the helper and the DAOUtil once, and each getPollResults call gets a
 * database through DAOUtil, runs one parameterized query, and hands the cursor and database back
 * to DAOUtil.closeDBObjects in a finally block.
 */
package com.braletra.smacx.app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.braletra.smacx.app.model.PollResultsBean;
import com.braletra.smacx.logging.Logger;

import java.util.ArrayList;

public class PollResultsDBUtil{
	
	private static final String TAG = "PollResultsDBUtil";
	private WhatSayDBHelper dbHandler;
	private SQLiteDatabase sqlDB;
	private DAOUtil daoUtil;
	
	/**
	 * No database is opened here; opening happens on each getPollResults call.
	 */
	public PollResultsDBUtil(Context context) {
		dbHandler = new WhatSayDBHelper(context);
		daoUtil = new DAOUtil();
		}
	

	public ArrayList<PollResultsBean> getPollResults(String cueID)
	{	
		// If this yields null, the query is skipped and the method returns an empty list.
		sqlDB = daoUtil.getWritableDatabase(dbHandler);
		ArrayList<PollResultsBean> pollResults = new ArrayList<PollResultsBean>();

		if (sqlDB != null) {
			Cursor cursor = null;
			try{
			final String POLL_RES_QUERY = "SELECT * FROM poll_results WHERE cue_id = ? ";
			
			cursor = sqlDB.rawQuery(POLL_RES_QUERY,new String[]{cueID});
			
			// No matching rows gives null rather than an empty list, so callers must check for
			// null as well as for an empty list.
			if(cursor != null && cursor.getCount() > 0){
				
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
							
							PollResultsBean pollResultsBean = new PollResultsBean(); 
							
							// Fields are read by column position from SELECT *, so they depend on
							// the poll_results column order: for example, position 1 must be the
							// integer count and position 6 the text.
							pollResultsBean.setId(cursor.getString(0));
							pollResultsBean.setCount(cursor.getInt(1));
							pollResultsBean.setDescription(cursor.getString(2));
							pollResultsBean.setType(cursor.getString(3));
							pollResultsBean.setThumbnailUrl(cursor.getString(4));
							pollResultsBean.setNormalSnapUrl(cursor.getString(5));
							pollResultsBean.setText(cursor.getString(6));
							
							pollResults.add(pollResultsBean);
							
							cursor.moveToNext();
				}
			}else{
				pollResults = null;
			}
			
			
			}catch(SQLException sqle){
				// After a query error the method still returns the list, which holds only the
				// beans added before the failure.
				Logger.warn(TAG, "SQL error while retreiving records.");
				Logger.logStackTrace(sqle);
				}catch(Exception e){
					Logger.warn(TAG, "Unknown error while retreving records.");
					Logger.logStackTrace(e);
					}finally{
						// Called on every path, including errors, to release the cursor and the
						// database together.
						daoUtil.closeDBObjects(cursor, sqlDB);
						}
			
			}

	return pollResults;
}
	
}
