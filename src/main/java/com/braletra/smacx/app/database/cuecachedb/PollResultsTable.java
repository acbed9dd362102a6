/*
 * Names the poll_results table and its columns and builds the statement that creates it for
 * PollResultsDAO's inserts.
 */
package com.braletra.smacx.app.database.cuecachedb;

public class PollResultsTable
{
	public static final String POLL_RESULTS_TABLE = "poll_results";

	public static final String POLL_ID = "poll_id";
	public static final String POLL_COUNT = "poll_count";
	public static final String POLL_DESCRIPTION = "poll_description";
	public static final String POLL_RESULT_TYPE = "poll_result_type";
	public static final String POLL_RESULT_THUMB_URL = "poll_result_thumb_url";
	public static final String POLL_RESULT_SNAP_URL = "poll_result_snap_url";
	public static final String POLL_RESULT_TEXT = "poll_result_text";
	public static final String CUE_ID = "cue_id";

	/**
	 * Yields "CREATE TABLE IF NOT EXISTS poll_results(poll_id TEXT PRIMARY KEY, poll_count
	 * INTEGER, ..., cue_id TEXT, FOREIGN KEY (cue_id) REFERENCES cue_cache (cue_id));". poll_count
	 * is the only INTEGER column. SQLite checks the foreign key only when the connection has
	 * foreign_keys turned on.
	 */
	public static String getCreateQuery()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("CREATE TABLE IF NOT EXISTS ").append(POLL_RESULTS_TABLE)
				.append("(").append(POLL_ID).append(" TEXT PRIMARY KEY, ")
				.append(POLL_COUNT).append(" INTEGER, ")
				.append(POLL_DESCRIPTION).append(" TEXT, ")
				.append(POLL_RESULT_TYPE).append(" TEXT, ")
				.append(POLL_RESULT_THUMB_URL).append(" TEXT, ")
				.append(POLL_RESULT_SNAP_URL).append(" TEXT, ")
				.append(POLL_RESULT_TEXT).append(" TEXT, ").append(CUE_ID)
				.append(" TEXT, ").append("FOREIGN KEY (").append(CUE_ID)
				.append(") REFERENCES ").append(CueTable.CUE_TABLE)
				.append(" (").append(CueTable.CUE_ID).append(")").append(");");

		return sb.toString();
	}

}
