/*
 * Two plain enum constants, FACEBOOK and GPLUS, with no added behaviour.
 */
package com.braletra.smacx.app.util;

public enum RegistrationType {
  FACEBOOK,GPLUS;

}
