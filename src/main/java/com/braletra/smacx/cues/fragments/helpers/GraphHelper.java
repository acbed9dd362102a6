package com.braletra.smacx.cues.fragments.helpers;

/**
 * GraphHelper
 * 
 */
public class GraphHelper {

}
