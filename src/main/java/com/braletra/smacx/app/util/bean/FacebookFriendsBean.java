package com.braletra.smacx.app.util.bean;

/**
 * A Facebook friend. Only used as a list element type.
 */
public class FacebookFriendsBean {
}
