/*
 * Holds the analytics event name strings, a few property key strings and an on/off switch for
 * tracking, grouped by app area: launch, login, library, books, invites, profile, settings,
 * subscription, notifications and video. Every member is a static final, and the private
 * constructor stops the class from being created, so callers refer to the constants directly
 * through the class name.
 */
package com.braletra.smacx.app.util.constants;

public class MixPannelConstants {

    /**
     * Uses the platform's market: scheme, which opens the store listing for the package id after
     * 'id=' instead of a web page.
     */
    public static final String MARKET_DETAILS_URL = "market://details?id=com.velbevel.bulbul";
    // Toggle to turn on or off mixpannel tracking.
    public static final boolean TRACK_MIXPANEL = true;
    /**
     * Each value below is the exact event name string and the constant names are only handles, so
     * renaming a constant changes nothing, while changing a value produces a different event name.
     */
    public static final String APPLAUNCH_SUCCESSFUL = "AppLaunch_Successful";
    public static final String APPLAUNCH_FAIL = "AppLaunch_Fail";
    public static final String APP_SESSION_DURATION = "AppSession_Duration";
    public static final String TAKE_A_TOUR_COMPLETED = "TakeATour_Completed";

    public static final String LOGIN_WITH_FACEBOOK = "Login_with_Facebook";
    public static final String FACEBOOK_REGISTRATION_SUCCESSFUL = "Facebook_Registration_Successful";
    public static final String FACEBOOK_REGISTRATION_FAIL = "Facebook_Registration_Fail";

    public static final String GPLUS_REGISTRATION_FAIL = "GPlus_Registration_Fail";
    public static final String GPLUS_REGISTRATION_SUCCESSFUL = "GPlus_Registration_Successful";

    public static final String LIBRARY_BOOK_TITLE = "Library_Book_Title";
    public static final String LIBRARY_CATEGORY_ACCESSED = "Library_Category_Accessed";
    public static final String LIBRARY_CATEGORY_SELECTED = "Library_Category_Selected";
    public static final String LIBRARY_BOOK_DOWNLOAD_START = "Library_Book_Download_Start";
    /**
     * These library download values are distinct from BOOK_DOWNLOAD and BOOK_DOWNLOAD_CANCEL
     * further down, so picking the wrong group yields a different name for what looks like the
     * same action.
     */
    public static final String LIBRARY_BOOK_DOWNLOAD_CANCEL= "Library_Book_Download_Cancel";
    public static final String LIBRARY_BOOK_DOWNLOAD_FAIL= "Library_Book_Download_Fail";
    public static final String LIBRARY_BOOK_DOWNLOAD_RESUME= "Library_Book_Download_Resume";
    public static final String LIBRARY_BOOK_DOWNLOAD_SUCCESS= "Library_Book_Download_Success";


    public static final String FREE_BOOK_OF_THE_DAY = "FreeBookofTheDay";
    public static final String BOOK_SHARE = "Book_Share";
    public static final String BUY_BOOK = "BuyBook";
    public static final String BUY_BOOK_PAYTM = "BuyBook_PayTM";
    public static final String BUY_BOOK_IPAYY = "BuyBook_iPayy";
    public static final String BOOK_TAP = "Book_Tap";
    public static final String BOOK_PLAY = "Book_Play";
    public static final String BOOK_OPENED = "Book_Open";
    public static final String BOOK_COMPLETED = "BookCompleted";
    public static final String BOOK_READ = "Book_Read";
    public static final String BOOK_DURATION = "Book_Duration";
    public static final String BOOK_DOWNLOAD = "Book_Download";
    public static final String BOOK_DOWNLOAD_CANCEL = "Book_Download_Cancel";

    public static final String INVITE_FACEBOOK = "Invite_Facebook";
    public static final String FACEBOOK_INVITE_SEND = "Facebook_Invite_Send";
    public static final String INVITE_WHATSAPP = "Invite_Whatsapp";
    public static final String INVITE_OTHER = "Invite_Other";

    public static final String PROFILE_SETTINGS = "Profile_Settings";
    public static final String PROFILE_TAB_ACCESSED = "Profile_Tab_Accessed";
    public static final String PROFILE_INFO = "Profile_Info";
    public static final String PROFILE_INVITATION_STATUS = "Profile_Invitation_Status";
    public static final String PROFILE_SUBSCRIBE = "Profile_Subscribe";
    public static final String PROFILE_LOGOUT = "Profile_Logout";
    public static final String PROFILE_RATEUS = "Profile_RateUs";
    public static final String PROFILE_INVITE_FRIENDS = "Profile_Invite_Friends";

    public static final String SETTINGS_LOGOUT = "Settings_Logout";
    public static final String SETTINGS_RATEUS = "Settings_RateUs";
    public static final String SETTINGS_ABOUT_US = "Settings_About_Us";
    public static final String SETTINGS_PRIVACY_POLICY = "Settings_Privacy_Policy";
    public static final String SETTINGS_FEEDBACK = "Settings_Feedback";

    public static final String SUBSCRIBE_REDEEM = "Subscribe_Redeem";
    public static final String SUBSCRIBE_REDEEM_SUCCESSFUL = "Subscribe_Redeem_Successful";
    public static final String SUBSCRIBE_GETPROMOCODE = "Subscribe_GetPromoCode";
    public static final String SUBSCRIBE_GETPROMOCODE_SUCCESSFUL = "Subscribe_GetPromoCode_Successful";
    public static final String SUBSCRIBE_MONTHLY_SUBSCRIPTION = "Subscribe_Monthly_Subscription";
    /**
     * The value is longer than the constant name suggests and shares its prefix with
     * SUBSCRIBE_MONTHLY_SUBSCRIPTION and SUBSCRIBE_IPAYY_CLICK, so a prefix match on
     * 'Subscribe_Monthly_Subscription' picks up all three.
     */
    public static final String SUBSCRIBE_PAYTM = "Subscribe_Monthly_Subscription_PayTM";
    /**
     * Capitalization is not uniform across this group ('PayTM' vs 'payTM', 'iPayy' vs 'Ipayy'),
     * and Java string equality is case-sensitive, so copy values exactly instead of retyping them.
     */
    public static final String SUBSCRIBE_PAYTM_SUCCESS = "Subscribe_payTM_Success";
    public static final String SUBSCRIBE_IPAYY_CLICK = "Subscribe_Monthly_Subscription_iPayy";
    public static final String SUBSCRIBE_IPAYY_SUCCESS = "Subscribe_Ipayy_Success";
    public static final String SUBSCRIBE_IPAYY_FAIL = "Subscribe_Ipayy_Fail";
    public static final String SUBSCRIBE_GOOGLEPLAY_SUCESSFUL ="Subscribe_Googleplay_Sucessful";
    public static final String SUBSCRIBE_GOOGLEPLAY_FAIL ="Subscribe_Googleplay_Fail";
    public static final String SUBSCRIBE_GOOGLEPLAY_CLICK ="Subscribe_Googleplay_Click";

    public static final String USER_RECEIVED_NOTIFICATION = "User_Received_Notification";
    public static final String NOTIFICATION_LAUNCH_SUCCESSFUL = "Notification_Launch_Successful";

    // Video Related Mixpanel Constants
    public static final String VIDEO_CATEGORY_SELECTED = "Video_Category_Selected";
    public static final String VIDEO_TAB_ACCESSED = "Video_Tab_Accessed";
    public static final String VIDEO_DURATION = "Video_Duration";
    /**
     * Its value ends in a lowercase 'launch', unlike the capitalized words in the other values.
     */
    public static final String VOID_LAUNCH = "Video_launch";
    public static final String VIDEO_SESSION_DURATION = "Video_Session_Duration";


    //Video Properties Constants

    public static final String CATEGORY_NAME = "categoryName";


    public static final String BOOKNAME = "BookName";
    /**
     * Differs from BOOK_DURATION only by the underscore ('BookDuration' vs 'Book_Duration'), so
     * the two are separate strings and cannot stand in for each other.
     */
    public static final String BOOK_DURATION_TIME = "BookDuration";


    /**
     * Private so the class cannot be instantiated; it only serves as a holder for static
     * constants.
     */
    private MixPannelConstants() {
    }
}
