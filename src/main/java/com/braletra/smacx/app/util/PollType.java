/*
 * Two plain enum constants, IMAGE and TEXT, with no fields or methods.
 */
package com.braletra.smacx.app.util;

public enum PollType {
  IMAGE, TEXT;
}
