/*
 * Declares the LogUploader class, which has no fields or methods.
 */
package com.braletra.smacx.logging;

public class LogUploader {

}
