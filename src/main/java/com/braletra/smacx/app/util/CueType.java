/*
 * A one-constant enum, POLL, with no fields or methods.
 */
package com.braletra.smacx.app.util;

public enum CueType {
  POLL;
}
