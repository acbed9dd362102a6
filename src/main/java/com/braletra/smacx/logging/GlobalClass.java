/*
 * Declares shared static constants: a debug flag set to true and two string values.
 */
package com.braletra.smacx.logging;

public class GlobalClass {
	public static final  boolean DEBUG = true;
	
	public static final  String log_fb_UserName = "AWS_LOGS";
	public static final  String bucketName = "bulbul-dev1";
	
}
