/*
 * Two plain enum constants, ASSET and CUE, with no added behaviour.
 */
package com.braletra.smacx.app.util;

public enum StreamType {
  ASSET,CUE;

}
