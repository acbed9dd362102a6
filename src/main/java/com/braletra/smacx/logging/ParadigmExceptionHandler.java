/*
 * Implements Thread.UncaughtExceptionHandler; its uncaughtException callback has an empty body.
 */
package com.braletra.smacx.logging;

public class ParadigmExceptionHandler implements Thread.UncaughtExceptionHandler {

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
	}

}
