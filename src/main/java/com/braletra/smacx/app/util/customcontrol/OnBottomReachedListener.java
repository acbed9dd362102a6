package com.braletra.smacx.app.util.customcontrol;

/**
 * Single-method callback type whose onBottomReached takes no arguments and returns nothing, so
 * implementers receive only the signal itself.
 */
public interface OnBottomReachedListener {
    public void onBottomReached();
}
