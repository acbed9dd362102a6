package com.braletra.smacx.cues.fragments.helpers;

/**
 * Comments Helper
 * 
 */
public class CommentsHelper {

}
