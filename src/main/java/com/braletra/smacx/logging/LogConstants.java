/*
 * Exposes AWS_LOGS, a constant flag that takes its value from GlobalClass.DEBUG.
 */
package com.braletra.smacx.logging;

public class LogConstants {

	public static final boolean AWS_LOGS = GlobalClass.DEBUG;
}
