/*
 * Declares the StoreToS3 class, which has no fields or methods.
 */
package com.braletra.smacx.logging;

public class StoreToS3 {

}
