/*
 * Holds the cue_members table and column names and builds its CREATE statement.
 */
package com.braletra.smacx.app.database.cuecachedb;

public class CueMembersTable
{
	public static final String CUE_MEMBERS = "cue_members";

	public static final String CUE_ID = "cue_id";
	public static final String CUE_GROUP_MEMBER = "cue_group_member";

	/**
	 * Both columns are TEXT with no primary key, and cue_id references cue_cache(cue_id); IF NOT
	 * EXISTS makes a repeat run leave an existing table untouched.
	 */
	public static String getCreateQuery()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("CREATE TABLE IF NOT EXISTS ")
				.append(CUE_MEMBERS)
				.append("(")
				.append(CUE_ID)
				.append(" TEXT, ")
				.append(CUE_GROUP_MEMBER)
				.append(" TEXT, ")
				.append("FOREIGN KEY (")
				.append(CUE_ID)
				.append(") REFERENCES ")
				.append(CueTable.CUE_TABLE)
				.append(" (")
				.append(CueTable.CUE_ID)
				.append(")")
				.append(");");

		return sb.toString();
	}

}
