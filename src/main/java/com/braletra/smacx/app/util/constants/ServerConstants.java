/*
 * Collects the server addresses, relative endpoint paths, header content types and a connection
 * timeout used to build HTTP requests. A request URL is formed by appending a path to one of the
 * base URLs. The bases have no trailing slash, so paths that start with '/' join with exactly one;
 * for example, BULBUL_BASE_URL + LOGOUT ends in '/api/v1/profile/logout'. Paths ending in '/'
 * expect an id or a further segment after them.
 */
package com.braletra.smacx.app.util.constants;

/**
 * Server Constants
 */
public class ServerConstants {

    // Base Urls
    // Dev//Production URLS
    public static final String BULBUL_BASE_URL = "https://service.example/api/v1";
    /**
     * BULBUL_BASE_URL holds the same string as BULBUL_PROD_URL but is a separate constant, so
     * switching environments means changing its value, not the other two; the dev and node
     * addresses use plain http.
     */
    public static final String BULBUL_DEV_URL = "http://service-staging.example/api/v1";
    public static final String BULBUL_PROD_URL = "https://service.example/api/v1";
    public static final String NODE_SERVER_URL = "http://other-staging.example/api/v1";
    public static final String ASSET = "/asset/";
    public static final String COMMENTS = "/comments/";
    public static final String BY = "/by/";
    /**
     * RESULTS, GET_COMMENTS and CREATE_COMMENT have no leading slash, so they must follow a piece
     * that already ends in '/', such as COMMENTS or CUE, or the joined path loses its separator.
     */
    public static final String RESULTS = "results/";
    public static final String COMMENT = "/comment/";
    public static final String ASSET_COMMENT_DELETE = "/asset/comment/delete/";
    public static final String CUE_COMMENT_DELETE = "/Cue/comment/delete/";
    public static final String STREAM = "/stream";
    /**
     * Unlike the base URLs, SHARE_URL ends in '/', so a suffix appended to it should not start
     * with one.
     */
    public static final String SHARE_URL = "http://share-staging.example/";

    /**
     * SUBMIT_ASSET and ASSET_SUBMIT share the value '/asset/put', as do BOOK_LIST and STREAM,
     * USER_SIGNIN and USER_LOGININ, and USER_SIGNUP and REGISTER_USER; each is its own constant,
     * so editing one leaves its twin unchanged.
     */
    public static final String SUBMIT_ASSET = "/asset/put";
    public static final String ASSET_SUBMIT = "/asset/put";
    public static final String IMAGE_SEARCH = "/image/search";
    public static final String SEARCH_PEOPLE = "/search/user/namelike";


    /**
     * These are header values: the first adds an explicit UTF-8 charset, the plain JSON type does
     * not, and multipart/form-data is the standard type for bodies built from form parts such as
     * file uploads.
     */
    public final static String CONTENT_TYPE_JSON_CHARSET_UTF8 = "application/json; charset=utf-8";
    public final static String MULTIPART_FORM_DATA = "multipart/form-data";
    public static final String CONTENT_TYPE_JSON = "application/json";
    public static final int CONNECTION_TIMEOUT = 60000;
    public static final String BOOK_LIST = "/stream";

    //MixPannel Token
    public static final String MIXPANEL_TOKEN = "";


    public static final String USER_MINIPROFILE_FETCH = "/mini";
    public static final String USER = "/user/";
    public static final String USER_COMPACTPROFILE_FETCH = "/compact";
    /**
     * DOES_FOLLOW_PREFIX and DOES_FOLLOW_BETWEEN wrap two ids: DOES_FOLLOW_PREFIX + "7" +
     * DOES_FOLLOW_BETWEEN + "9" gives '/does/user/7/follow/9'.
     */
    public static final String DOES_FOLLOW_PREFIX = "/does/user/";
    public static final String DOES_FOLLOW_BETWEEN = "/follow/";
    public static final String ME = "/me/";
    public static final String URL_SLASH = "/";
    public static final String FOLLOW_USER = "/followuser";
    public static final String FACEBOOK_FRIENDS_LIST = "/user/friends/";
    public static final String INVITE_USER = "/invite/fb/send";

    public static final String POLL = "/poll/";
    public static final String LANGUAGE = "/languages";

    // POLL
    public static final String GET_CUE_POLL_DETAILS = "/cue2";
    public static final String GET_CUE_LIST = "/cue/list";
    public static final String LIKE_ASSET = "/asset/create/relationship";
    public static final String UNLIKE_ASSET = "/asset/delete/relationship";
    public static final String GET_CUE_CATEGORIES = "/cue/categories/list/";
    public static final String CREATE_POLL = "/cue/create2";
    public static final String FLAG_POLL = "/cue/flag";
    public static final String UNFLAG_POLL = "/cue/flag/remove";
    public static final String MYFEED_URL = "/notification/feed/user/";
    public static final String CREATE_CUE = "/cue/create";
    public static final String CUE = "/cue/";
    public static final String DELETE_CUE = "/cue/delete";
    public static final String DELETE_ASSET = "/asset/delete";
    public static final String POLL_BANNER_IMAGE_UPLOAD = "/file/upload";
    public static final String SUBSCRIPTION ="/subscribe/add";
    public static final String PURCHASE = "/purchase/add";
    public static final String FOLLOWERS = "/followers/";
    public static final String FOLLOWING = "/following/";
    public static final String GET_COMMENTS = "comments/get/";
    public static final String GET_FLAGGED_COMMENTS = "/comments/flagged/inappropriate";
    public static final String CREATE_COMMENT = "comment/create";
    public static final String UPVOTE = "/upvote/cue";
    public static final String DOWNVOTE = "/downvote/cue";
    public static final String GET_ANNOUCEMENT_LIST = "/announcement/list";
    public static final String GET_PROMO_CODE = "/invite/send";
    public static final String INAPPROPRIATE = "/as/inappropriate";
    public static final String GET_CUE_STREAM = "/cue/stream";

    public static final String USER_SIGNIN = "/user/action/signin";
    public static final String USER_SIGNUP = "/profile/user";
    public static final String REGISTER_USER= "/profile/user";
    public static final String USER_STREAM_FETCH_SUFFIX = "/stream/";
    public static final String UPDATE_PROFILE_PICTRUE = "/user/action/profilepic/change";
    public static final String USER_PROFILE_NETWORK_FETCH = "/profile/user/";
    public static final String USER_LOGININ = "/user/action/signin";
    public static final String FORGOT_RESET_PASSWORD ="/user/action/password/reset";

    public static final String VERIFY_PHONE = "/user/phone/verify";
    public static final String RESEND_VERIFICATION = "/user/email/verification/resend";
    public static final String RESEND_PHONE_VERIFICATION = "/user/phone/verification_id/resend";

    public static final String INVITE_FB_STATUS = "/invite/fb/status";

    /**
     * The next two are String.format templates whose %s markers are filled in order, so
     * String.format(SUBSCRIBE_PROMO_CODE, "ABC", "42") gives '/coupons/apply/ABC/on/42'; used
     * unformatted, they leave a literal '%s' in the path.
     */
    public static final String SUBSCRIBE_STATUS = "/subscribe/check/%s/validity";
    public static final String SUBSCRIBE_PROMO_CODE = "/coupons/apply/%s/on/%s";

    public static final String UNFOLLOW_USER = "/unfollowuser";

    public static final String ADD_USER_TO_GROUP = "/group/member/add";

    public static final String LOGOUT = "/profile/logout";

}
