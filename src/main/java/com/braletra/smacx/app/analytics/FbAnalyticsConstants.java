package com.braletra.smacx.app.analytics;

/**
 * 
 * This file contains the constant field which can be used at different places.
 * 
 **/
public class FbAnalyticsConstants {

	// HOME

	// HOME PRESSED BACK
	public static final String HOME_PAGE_HIT_BACK = "HomePage_Hit_Back";

	/**
	 * Callers refer only to the constant names, so editing a value still compiles everywhere but
	 * produces a different event name, and counts under the old name stop growing.
	 */
	public static final String HOME_PAGE_MENU_SELECTED = "HomePage_Menu_Selected";

	/**
	 * Most values follow Page_Target_Action. Names logged through AppEventsLogger must be at most
	 * 40 characters, start with a letter, digit or underscore, and use only letters, digits,
	 * underscore, hyphen and space. The longest values here are 35 characters.
	 */
	public static final String HOME_PAGE_VIDEOOPTION_SELECTED = "HomePage_VideoOption_Selected";

	public static final String HOME_SCROLLED_UP = "HomePage_Scrolled_Up";
	public static final String HOME_SCROLLED_DOWN = "HomePage_Scrolled_Down";

	// subscribe button tapped
	public static final String HOME_SUBSCRIBE_TAPPED = "HomePage_Subscribe_Tapped";
	public static final String HOME_CATEGORY_CHANGED = "HomePage_Category_Changed";
	// book tapped
	public static final String BOOK_TAPPED = "HomePage_Book_Tapped";
	public static final String FREEBOOK_TAPPED = "HomePage_Freebook_Tapped";
	public static final String PAIDBOOK_TAPPED = "HomePage_Paidbook_Tapped";

	// MY LIBRARY

	public static final String LIBRARY_HIT_BACK = "MyLibraryPage_Hit_Back";

	public static final String BOOKS_SELECTED = "MyLibraryPage_Books_Selected";
	// Return book
	public static final String BOOK_RETURNED = "MyLibraryPage_Book_Returned";

	// BOOK DETAILS PAGE

	// hit back
	public static final String BOOKDETILS_HIT_BACK = "BookDetailPage_Hit_Back";
	// buy
	public static final String BUY_TAPPED = "BookDetailPage_Buy_Tapped";
	// read
	public static final String READ_TAPPED = "BookDetailPage_Read_Tapped";
	// share
	public static final String SHARE_TAPPED = "BookDetailPage_Share_Tapped";

	/**
	 * This value has no page prefix or action, unlike the event names around it. It has the same
	 * shape as CATEGORY_NAME and SESSION_TIME.
	 */
	public static final String BOOK_NAME = "BookName";

	public static final String SHARE_CANCELLED = "BookDetailPage_Share_Cancelled";

	public static final String SHARE_FINISHED = "BookDetailPage_Share_Finished";

	public static final String DOWNLOAD_FINISHED = "BookDetailPage_Download_Finished";

	public static final String DOWNLOAD_STARTED = "BookDetailPage_Download_Started";

	public static final String DOWNLOAD_STOPPED = "BookDetailPage_Download_Stopped";

	// MY ACCOUNT PAGE

	// hit back
	public static final String ACCOUNT_HIT_BACK = "MyAccountPage_Hit_Back";
	// my subscription
	public static final String MYSUBSCRIPTION_TAPPED = "MyAccountPage_MySubscription_Tapped";
	// my library
	public static final String MYLIBRARY_TAPPED = "MyAccountPage_MyLibrary_Tapped";
	// rate the app
	public static final String RATETHEAPP_TAPPED = "MyAccountPage_RateTheApp_Tapped";
	// LogOut
	public static final String LOGOUT_TAPPED = "MyAccountPage_LogOut_Tapped";

	/**
	 * Same value as RATETHEAPP_TAPPED, so both constants yield one event name and their counts
	 * cannot be told apart; changing either value alone separates them.
	 */
	public static final String MYACC_RATETHEAPP_TAPPED = "MyAccountPage_RateTheApp_Tapped";

	// MY SUBSCRIPTION PAGE

	// hit back
	public static final String SUBSCRIBE_HIT_BACK = "MySubscriptionPage_Hit_Back";
	// Subscribe tapped
	public static final String SUBSCRIBE_TAPPED = "MySubscriptionPage_Subscribe_Tapped";

	// Buy DIALOG

	// Buy tapped
	public static final String BUYDIALOG_BUY_TAPPED = "BuyDialog_Buy_Tapped";
	// Subscribe tapped
	public static final String BUYDIALOG_SUBSCRIBE_TAPPED = "BuyDialog_Subscribe_Tapped";

	// Dialog cancel tapped
	public static final String DIALOG_CANCEL_TAPPED = "Dialog_Cancel_Tapped";

	// PAYMENT DIALOG

	// Google play tapped
	public static final String PAYMENTDIALOG_GOOGLEPLAY_TAPPED = "PaymentDialog_GooglePlay_Tapped";
	// ipayy tapped
	public static final String PAYMENTDIALOG_IPAYY_TAPPED = "PaymentDialog_iPayy_Tapped";
	// paytm dialog
	public static final String PAYMENTDIALOG_PAYTM_TAPPED = "PaymentDialog_PayTM_Tapped";

	// BOOK PAGE
	// COUNT BOOK PAGES
	public static final String COUNT_BOOKPAGES = "BookPage_Count_BookPages";

	/**
	 * The value puts this event on the book page, though the constant name carries no page.
	 */
	public static final String HOME_TAPPED = "BookPage_Home_Tapped";

	// Swipe to left
	public static final String SWIPED_TO_LEFT = "BookPage_Swiped_To_Left";

	// Swipe to right
	public static final String SWIPED_TO_RIGHT = "BookPage_Swiped_To_Right";

	// SIGN IN PAGE

	// facebook button tapped
	public static final String FACEBOOK_TAPPED = "SignInPage_Facebook_Tapped";

	// Login button tapped
	public static final String LOGIN_TAPPED = "SignUpPage_Login_Tapped";

	// Sign up pressed
	public static final String SIGNUP_TAPPED = "SignInPage_SignUp_Tapped";

	// SIGN UP PAGE

	// facebbok button tapped
	public static final String SIGNUP_FACEBOOK_TAPPED = "SignUpPage_Facebook_Tapped";

	// Redeem Page

	// Hit back
	public static final String REDEEM_HIT_BACK = "RedeemPage_Hit_Back";

	// Redeem Pressed

	public static final String REDEEM_TAPPED = "RedeemPage_Redeem_Tapped";

	// VIDEO PAGE

	// hit back
	public static final String VIDEOS_HIT_BACK = "VideosPage_Hit_Back";

	// Menu selected
	public static final String VIDEOS_MENU_SELECTED = "VideosPage_Menu_Selected";

	//Option selected
	public static final String VIDEOS_BOOKOPTION_SELECTED = "VideosPage_BookOption_Selected";

	public static final String VIDEOS_SCROLLED_UP = "VideosPage_Scrolled_Up";
	public static final String VIDEOS_SCROLLED_DOWN = "VideosPage_Scrolled_Down";

	/**
	 * This is separate from HOME_CATEGORY_CHANGED, so the same category change on the two pages
	 * gives two distinct event names.
	 */
	public static final String VIDEOS_CATEGORY_CHANGED = "VideosPage_Category_Changed";

	// YouTube subscribe button tapped
	public static final String YOUTUBESUBSCRIBE_TAPPED = "VideosPage_YouTubSubscribe_Tapped";
	public static final String PLAYALL_TAPPED = "VideosPage_PlayAll_Tapped";

	// NOTIFICATION PAGE

	// hit back
	public static final String NOTIFICATIONS_HIT_BACK = "NotificationPage_Hit_Back";

	// Notification tapped
	public static final String NOTIFICATION_TAPPED = "NotificationPage_Notification_Tapped";

	// LANGUAGE PAGE

	// Language Selected
	public static final String LANGUAGE_SELECETED = "Language_page_Language_Selected";

	// Go
	public static final String LANGUAGE_PAGE_GO = "LanguagePage_Go";
	
	//Cancel
	public static final String LANGUAGE_PAGE_CANCEL = "LanguagePage_Cancel";

	// ABOUT

	// Hit Back
	public static final String ABOUT_HIT_BACK = "AboutUsPage_Hit_Back";
	/**
	 * Unlike the Home, Videos and Terms scroll pairs, these values contain Hit_Scrolled, so a
	 * search for "Page_Scrolled_" does not match them.
	 */
	public static final String ABOUT_SCROLLED_UP = "AboutUsPage_Hit_Scrolled_Up";

	public static final String ABOUT_SCROLLED_DOWN = "AboutUsPage_Hit_Scrolled_Down";

	// TERMS

	// Hit Back
	public static final String TERMS_HIT_BACK = "TermsOfUserPage_Hit_Back";
	public static final String TERMS_SCROLLED_UP = "TermsOfUserPage_Scrolled_Up";
	public static final String TERMS_SCROLLED_DOWN = "TermsOfUserPage_Scrolled_Down";

	// PRIVACY POLICY

	// Hit Back
	public static final String PRIVACY_HIT_BACK = "PrivacypolicyPage_Hit_Back";

	// MENU OPTION

	// Notification option Tapped
	public static final String NOTIFICATIONOPTION_TAPPED = "Menu_NotificationOption_Tapped";

	// Redeem option Tapped
	public static final String REDEEMOPTION_TAPPED = "Menu_RedeemOption_Tapped";

	// Language option Tapped
	public static final String LANGUAGEOPTION_TAPPED = "Menu_LanguageOption_Tapped";

	// HelpCenter option Tapped
	public static final String HELPCENTER_TAPPED = "Menu_HelpCenter_Tapped";

	// SignUp option Tapped in MenuDialog
	public static final String MENU_SIGNUP_TAPPED = "Menu_SignUp_Tapped";

	// Logout option Tapped in MenuDialog
	public static final String MENU_LOGOUT_TAPPED = "Menu_Logout_Tapped";

	// HELPCENTER PAGE

	// About us Page opened
	public static final String ABOUTUS_OPENED = "HelpCenterPage_AboutUs_Opened";

	// Privacy Policy Page opened
	public static final String PRIVACYPOLICY_OPENED = "HelpCenterPage_PrivacyPolicy_Opened";

	// Terms of Use Page opened
	public static final String TERMSOFUSE_OPENED = "HelpCenterPage_TermsofUse_Opened";

	// Hit Back
	public static final String HELPCENTER_HIT_BACK = "HelpCenterPage_Hit_Back";

	// LOGIN PAGE

	// Click on LogIn button
	public static final String LOGIN_CLICKED = "SignInPage_Login_Clicked";

	// Click on SignUp button
	public static final String SIGNUP_CLICKED = "SignUpPage_SignUp_Clicked";

	// Enter Mobile No
	public static final String MOBILE_ENTERED = "SignInPage_Mobile_Entered";

	// Enter Password
	public static final String PASSWORD_ENTERED = "SignInPage_Password_Entered";

	// Enter Email
	public static final String EMAIL_ENTERED = "SignInPage_Email_Entered";

	// SIGN UP

	// Enter Mobile No
	public static final String SIGNUP_MOBILE_ENTERED = "SignUpPage_Mobile_Entered";

	// Enter Password
	public static final String SIGNUP_PASSWORD_ENTERED = "SignUpPage_Password_Entered";

	// Enter Email
	public static final String SIGNUP_EMAIL_ENTERED = "SignUpPage_Email_Entered";

	// REDEEM PAGE

	// Enter REDEEM CODE
	public static final String REDEEMCODE_ENTERED = "RedeemPage_RedeemCode_Entered";

	// iPayy

	// Payment cancelled
	public static final String IPAYY_PAYMENTCANCELLED = "iPayy_PaymentCancelled";

	// Payment completed
	public static final String IPAYY_PAYMENTCOMPLETED = "iPayy_PaymentCompleted";

	// PayTM
	// Payment cancelled
	public static final String PAYTM_PAYMENTCANCELLED = "PayTM_PaymentCancelled";

	// Payment completed
	public static final String PAYTM_PAYMENTCOMPLETED = "PayTM_PaymentCompleted";

	// Google play
	// Payment cancelled
	public static final String PLAY_PAYMENTCANCELLED = "Play_PaymentCancelled";

	// Payment completed
	public static final String PLAY_PAYMENTCOMPLETED = "Play_PaymentCompleted";

	// SESSION TIME
	public static final String RECORD_SESSIONTIME = "Books Session Time";

	/**
	 * This is a bare key with no page prefix. RECORD_SESSIONTIME and VIDEOS_SESSION_TIME are the
	 * only values here that contain spaces, and they capitalise "session" differently.
	 */
	public static final String SESSION_TIME = "Time";

	// Videos Session Time
	public static final String VIDEOS_SESSION_TIME = "Videos session time";

	/**
	 * This value has no page prefix, so it alone does not show which page recorded it. The same
	 * holds for VIDEO_PLAYED.
	 */
	public static final String APP_SELECTED = "App_Selected";

	public static final String CATEGORY_NAME = "CategoryName";

	public static final String VIDEO_PLAYED = "Video_Played";

}
