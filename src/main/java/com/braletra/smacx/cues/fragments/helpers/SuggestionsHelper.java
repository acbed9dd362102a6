package com.braletra.smacx.cues.fragments.helpers;

/**
 * SuggestionsHelper
 * 
 */
public class SuggestionsHelper {

}
