/*
 * Eleven coverage scopes as plain enum constants with no fields or methods.
 */
package com.braletra.smacx.app.util;

public enum Coverage {
	MY_PUBLIC, MY_PRIVATE, PRIVATE, PUBLIC, ALL, SUGGESTIONS, DAILYDIGEST,FLAGGED_CUES,
	DRAFT_POLLS, REJECTED_POLLS, SEARCHED_CUES;
}
