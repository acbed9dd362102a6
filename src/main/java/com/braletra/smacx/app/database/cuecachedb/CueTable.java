/*
 * Names the cue_cache table and its columns and builds the statement that creates it. CueDAO uses
 * these constants as ContentValues keys, and the cue_members and poll_results tables point their
 * cue_id foreign keys at CUE_TABLE and CUE_ID.
 */
package com.braletra.smacx.app.database.cuecachedb;

public class CueTable
{
    public static final String CUE_TABLE            = "cue_cache";

    /**
     * Primary key of the table, so each cue ID can be stored once; a second insert of the same ID
     * is rejected rather than replacing the row.
     */
    public static final String CUE_ID               = "cue_id";
    public static final String CUE_MESSAGE          = "cue_message";
    public static final String BACKGROUND_URL       = "background_url";
    public static final String BACKGROUND_WIDE_URL = "background_wide_url";
    public static final String TOTAL_VOTES          = "total_votes";
    public static final String DESCRIPTION          = "description";
    public static final String POLLED_ID            = "polled_id";
    public static final String CUE_STATE            = "cue_state";
    public static final String CUE_TYPE             = "cue_type";
    public static final String SEARCH_KEY           = "search_key";
    public static final String SHARE_URL			= "share_url";
    public static final String MEMBERS_COUNT           = "members_count";
    public static final String COMMENTS_COUNT           = "comments_count";
    public static final String POLL_TS           = "poll_ts";
    /**
     * These two columns hold 0 or 1, as CueDAO converts its boolean flags.
     */
    public static final String IS_UPVOTED           = "is_upvoted";
    public static final String IS_DOWNVOTED           = "is_downvoted";
    public static final String UPVOTES           = "upvotes";
    public static final String DOWNVOTES           = "downvotes";
    public static final String EXPRESSIONS_COUNT           = "expressions_count";

    public static final String OWNER_ID            = "owner_id";
    public static final String OWNER_NAME          = "owner_name";
    public static final String OWNER_GENDER        = "owner_gender";
    public static final String OWNER_PROFILE_PIC   = "owner_profile_pic";
    public static final String OWNER_COVER_PIC     = "owner_cover_pic";

    /**
     * Produces one statement, starting "CREATE TABLE IF NOT EXISTS cue_cache(cue_id TEXT PRIMARY
     * KEY, cue_message TEXT, ..." and ending "owner_cover_pic TEXT );", with 24 columns in all.
     * Only the last column has no trailing comma, since SQL rejects a comma before the closing
     * parenthesis. Column order here need not match the insert order, because ContentValues
     * matches columns by name. Because of IF NOT EXISTS, a table that already exists keeps its old
     * columns.
     */
    public static String getCreateQuery()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("CREATE TABLE IF NOT EXISTS ")
                .append(CUE_TABLE).append("(")
                .append(CUE_ID).append(" TEXT ")
                .append("PRIMARY KEY").append(", ")
                .append(CUE_MESSAGE).append(" TEXT, ")
                .append(BACKGROUND_URL).append(" TEXT, ")
                .append(BACKGROUND_WIDE_URL).append(" TEXT, ")
                .append(TOTAL_VOTES).append(" INTEGER, ")
                .append(DESCRIPTION).append(" TEXT, ")
                .append(POLLED_ID).append(" TEXT, ")
                .append(CUE_STATE).append(" TEXT, ")
                .append(CUE_TYPE).append(" TEXT, ")
                .append(SEARCH_KEY).append(" TEXT, ")
                .append(SHARE_URL).append(" TEXT, ")
                .append(MEMBERS_COUNT).append(" INTEGER, ")
                .append(COMMENTS_COUNT).append(" INTEGER, ")
                .append(POLL_TS).append(" INTEGER, ")
                .append(IS_UPVOTED).append(" INTEGER, ")
                .append(IS_DOWNVOTED).append(" INTEGER, ")
                .append(UPVOTES).append(" INTEGER, ")
                .append(DOWNVOTES).append(" INTEGER, ")
                .append(EXPRESSIONS_COUNT).append(" INTEGER, ")
                .append(OWNER_ID).append(" TEXT, ")
                .append(OWNER_NAME).append(" TEXT, ")
                .append(OWNER_GENDER).append(" TEXT, ")
                .append(OWNER_PROFILE_PIC).append(" TEXT, ")
                .append(OWNER_COVER_PIC).append(" TEXT ")
                .append(");");

        return sb.toString();

    }

}
