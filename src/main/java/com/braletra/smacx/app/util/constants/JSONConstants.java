/*
 * Collects string literals used as JSON keys, as enum-like values and as exact server messages.
 * All of them are compile-time constants, so they are inlined into the classes that use them, and
 * a changed value takes effect only after those classes are recompiled. Several names share one
 * value, so either name reads or writes the same field. Some values differ only by case, and JSON
 * key lookup is case-sensitive, so the constant chosen decides which field matches. The class has
 * no methods and no state.
 */
package com.braletra.smacx.app.util.constants;

public class JSONConstants {
  public static final String MESSAGE = "message";
  public static final String STATUS = "status";
  /**
   * Same value as POLL_ID, so the two are interchangeable; _ID, with its leading underscore, is a
   * separate key.
   */
  public static final String ID = "id";
  public static final String SORT_ORDER = "sort_order";
  public static final String DATA = "data";
  /**
   * Capitalised Free, matching the capitalisation of PAID further down; a lower-case free would
   * not compare equal.
   */
  public static final String FREE = "Free";
  public static final String ASSOCIATIONS = "associations";
  public static final String POLLED_ID = "polled_id";
  public static final String OPTION_TYPE = "option_type";
  public static final String BANNER = "banner";
  /**
   * RECENTLY_VOTED and TRENDING are upper-case values rather than keys, unlike most of their
   * snake_case neighbours.
   */
  public static final String RECENTLY_VOTED = "RECENTLY_VOTED";
  public static final String TRENDING = "TRENDING";
  public static final String ROOT_CUE_ID = "root_cue_id";
  public static final String CATEGORIES = "categories";
  /**
   * Same value as NAME, so both constants read the same name field.
   */
  public static final String CATEGORY_NAME = "name";
  public static final String POLLS = "polls";
  public static final String CATEGORY_ALL = "All";
  public static final String PLATFORM = "platform";
  public static final String VIDEO_ID = "videoID";
  public static final String VIDEO_THUMBNAIL = "videoThumbnail";
  public static final String VIDEO_TITLE = "videoTitle";
  /**
   * NATIONAL and KEY_NATIONAL hold the same word in different case, so a case-sensitive comparison
   * of one never matches the other.
   */
  public static final String NATIONAL = "NATIONAL";
  public static final String KEY_NATIONAL = "national";
  /**
   * Same value as POLL_RESULT_TYPE.
   */
  public static final String TYPE = "type";
  public static final String STORY = "Story";
  public static final String DISPLAYNAME = "displayName";
  /**
   * One word appears in three casings here: Text in TEXT, text in TEXT_SMALL and POLL_RESULT_TEXT,
   * and TEXT in TYPE_TEXT. Each one matches only itself.
   */
  public static final String TEXT = "Text";
  /**
   * This is full message text, including the final period, and the same holds for the other
   * sentence constants below. An equals check against a response fails if any character or letter
   * case differs.
   */
  public static final String USER_SUCCESSFULLY_SUBSCRIBED = "User successfully subscribed.";
  public static final String USER__SUBSCRIBE_MODIFIED = "User's subscription successfully modified.";
  public static final String POLL = "Poll";
  public static final String TEXT_SMALL = "text";
  public static final String SHARE_URL = "share_url";
  public static final String USER_PURCHASED_SUCCESSFULLY = "Purchased successfully.";
  public static final String RESULT = "result";
  public static final String ERROR = "error";
  public static final String DEVICE_ID = "device_id";
  public static final String HANDLE = "handle";
  /**
   * Holds id, the same as ID, not polled_id, which is POLLED_ID.
   */
  public static final String POLL_ID = "id";
  public static final String CUE_ID = "cue_id";
  public static final String USERS = "users";
  public static final String USER_ID = "user_id";
  public static final String CATEGORY = "category";
  public static final String VOTED = "voted";
  public static final String FLAGTYPE = "flag_type";
  public static final String INAPPROPRIATE = "INAPPROPRIATE";
  public static final String FRESH = "FRESH";
  public static final String STATUSCODE = "statusCode";
  public static final String STATUSMESSAGE = "statusMessage";
  public static final String GROUP_ID = "group_id";
  public static final String PRODUCT_ID = "productId";
  public static final String POLL_DESCRIPTION = "description";
  public static final String POLL_OPTIONS_COUNT = "poll_options_count";
  public static final String SUB_TYPE = "subType";
  /**
   * The three SUB_FROM_TYPE_ constants are lower-case values rather than keys, unlike SUB_TYPE,
   * whose value is the camel-case key subType.
   */
  public static final String SUB_FROM_TYPE_IPAY = "ipay";
  public static final String SUB_FROM_TYPE_GOOGLE = "google";
  public static final String SUB_FROM_TYPE_PAYTM = "paytm";
  public static final String VERSION = "version";
  public static final String AUTHOR = "author";
  public static final String CREATED_BY = "created_by";
  /**
   * Same value as TEXT_SMALL.
   */
  public static final String POLL_RESULT_TEXT = "text";
  public static final String CONTENT = "content";
  public static final String IMAGE = "image";
  public static final String CUE_TEXT = "cue_text";
  public static final String HOTSPOT_BOX = "HotspotBox";
  public static final String POLL_RESULT_TYPE = "type";
  /**
   * POLL_RESULT_THUMBNAIL_URL and THUMBNAIL_URL hold the same key.
   */
  public static final String POLL_RESULT_THUMBNAIL_URL = "thumbnail_url";
  public static final String THUMBNAIL_URL = "thumbnail_url";
  /**
   * Same value as NORMAL_SNAP_URL further down.
   */
  public static final String POLL_RESULT_NORMAL_SNAP_URL = "normal_snap_url";
  public static final String COLOR = "color";
  public static final String TID = "tid";
  public static final String TS = "ts";
  public static final String RELATIONSHIP = "relationship";
  public static final String FOLLOW = "follow";
  public static final String UNFOLLOW = "unfollow";
  public static final String ME = "me";
  public static final String FOLLOWS = "follows";
  public static final String FOLLOWING = "following";
  /**
   * Capitalised camel-case keys such as HotspotBoxArray, ImageBox and TextBox match only that
   * exact spelling, unlike the snake_case keys elsewhere.
   */
  public static final String HOTSPOT_ARRAY = "HotspotBoxArray";
  public static final String IMAGE_BOX = "ImageBox";
  public static final String TEXT_BOX = "TextBox";
  /**
   * Same value as COUNT further down.
   */
  public static final String POLL_COUNT = "count";
  public static final String TITLE = "title";
  public static final String LABEL = "label";
  public static final String SCALE = "scale";
  public static final String KEYWORDS = "keywords";
  public static final String USERS_COUNT = "users_count";
  public static final String POLL_RESULTS = "poll_results";
  public static final String CREATED_AT = "created_at";
  public static final String LANGUAGE = "language";
  public static final String YOUTUBE = "youtube";
  public static final String URL = "url";
  /**
   * Same value as BGCOLOR further down.
   */
  public static final String TXT_BG_COLOR = "bgcolor";
  /**
   * Upper-case CUE, distinct from the lower-case cue constant at the end of the class.
   */
  public static final String CUE = "CUE";
  /**
   * Holds amt, the same value as AMT.
   */
  public static final String CURRENCY = "amt";
  public static final String PROFILE_PICTURE = "profile_picture";
  public static final String UP_VOTES = "upvotes";
  public static final String DOWN_VOTES = "downvotes";
  public static final String EXCLUSIVE = "exclusive";
  public static final String UPVOTED = "upvoted";
  public static final String LOVED = "loved";
  public static final String DOWNVOTED = "downvoted";
  public static final String BACKGROUND_URL = "background_url";
  /**
   * Lower-case font, while FONT holds Font; the two keys are not interchangeable.
   */
  public static final String FONT_STYLE = "font";
  public static final String TEXT_BOX_ARRAY = "TextBoxArray";
  public static final String SPRITE_COUNT = "spritecount";
  public static final String SPRITE_NAME = "spritename";
  public static final String IMAGE_DATA = "imageData";
  public static final String Z_INDEX = "zIndex";
  public static final String FCOLOR = "fcolor";
  public static final String FONT = "Font";
  public static final String SIZE = "size";
  public static final String ITALIC = "italic";
  public static final String UNDERLINE = "underline";
  public static final String BOLD = "bold";
  public static final String SPRITE = "sprite";
  public static final String ACCELEROMETER_FX = "accelerometerfx";
  public static final String SHAKE = "shake";
  public static final String ON_LOAD = "onload";
  public static final String IMAGE_NAME = "ImageName";
  public static final String IMAGE_BOX_ARRAY = "ImageBoxArray";
  /**
   * LOVE is an upper-case value, separate from the lower-case key loved in LOVED.
   */
  public static final String LOVE = "LOVE";
  public static final String MOBILE_RESPONSE_ALREADY_REG = "Phone number already registered";
  public static final String MAC_ID = "mac_id";
  public static final String FRIENDS_JOINED = "friends_joined";
  public static final String FRIENDS_TO_JOIN = "friends_to_join";
  public static final String AMT = "amt";
  public static final String PRICE = "price";
  public static final String COUNT = "count";
  /**
   * FALSE, TRUE, ZERO and ONE are strings, not booleans or numbers. For example,
   * TRUE.equals("true") is true, but Boolean.TRUE.equals(TRUE) is false, so parsed values must be
   * compared as strings.
   */
  public static final String FALSE = "false";
  public static final String TRUE = "true";
  public static final String ZERO = "0";
  public static final String MAX_VOTES = "MAX_VOTES";
  public static final String ONE = "1";
  public static final String COVERAGE = "coverage";
  public static final String RANK = "RANK";
  /**
   * Same value as URL, so IMAGE_URL and URL read the same field.
   */
  public static final String IMAGE_URL = "url";
  public static final String ICON_URL = "icon_url";
  public static final String ICON = "icon";
  public static final String COVER_IMAGE = "cover_image";
  public static final String DESCRIPTIONS = "descriptions";
  /**
   * Same value as POLL_DESCRIPTION; DESCRIPTIONS, with the plural, is a different key.
   */
  public static final String DESCRIPTION = "description";
  public static final String LAST_NAME = "last_name";
  public static final String FIRST_NAME = "first_name";
  public static final String GENDER = "gender";
  public static final String COUNTERY_CODE = "country_code";
  public static final String BGCOLOR = "bgcolor";
  public static final String POLL_TS = "poll_ts";
  public static final String MEMBERS = "members";
  public static final String OFFSET = "offset";
  public static final String LIMIT = "limit";
  public static final String OK = "OK";
  public static final String PICTURE = "picture";
  public static final String ANNOUNCEMENT_ID = "announcement_id";
  public static final String TOTAL_TAGS = "total_tags";
  public static final String TAGS = "tags";
  /**
   * Each of these four count constants has a value ending in _created, so the constant name and
   * the key text differ.
   */
  public static final String DRAFT_POLLS_COUNT = "draft_polls_created";
  public static final String PRIVATE_POLLS_COUNT = "private_polls_created";
  public static final String PUBLIC_POLLS_COUNT = "public_polls_created";
  public static final String REJECTED_POLLS_COUNT = "rejected_polls_created";
  public static final String FLAGGED = "flagged";
  /**
   * Capitalised Expression, while EXPRESSIONS_COUNT uses the lower-case key expressions_count.
   */
  public static final String EXPRESSION = "Expression";
  public static final String COMMENTS_COUNT = "comments_count";
  public static final String EXPRESSIONS_COUNT = "expressions_count";
  /**
   * A leading underscore makes this a key separate from the id held by ID and POLL_ID.
   */
  public static final String _ID = "_id";
  public static final String ROOT_ASSET_ID = "root_asset_id";
  public static final String ASSET_ID = "asset_id";
  public static final String COMMENT_ID = "comment_id";
  public static final String COMMENTED = "commented";
  public static final String SAVE_IMAGE = "save_background_image";
  public static final String STATE = "state";
  public static final String LATITUDE = "latitude";
  public static final String LONGITUDE = "longitude";
  public static final String CODE = "code";
  /**
   * FramePosition, FrameSize and Frame are capitalised camel-case keys, while HEIGHT and WIDTH are
   * lower case.
   */
  public static final String FRAME_POSITION = "FramePosition";
  public static final String FRAME_SIZE = "FrameSize";
  public static final String HEIGHT = "height";
  public static final String WIDTH = "width";
  public static final String FRAME = "Frame";
  public static final String SNAP_URL = "snap_url";
  public static final String SOURCE = "source";
  public static final String APPEAR = "appear";
  public static final String TAP = "tap";
  public static final String TOUCH_FX = "touchfx";
  public static final String LOOP = "loop";
  public static final String BACKGROUND_URL_WIDE = "background_url_wide";
  public static final String ACCESS_TOKEN = "access_token";
  public static final String USER_ALREADY_PURCHASED = "User has already purchased that book.";
  public static final String USER_ALREADY_SUBSCRIBED = "User already subscribed. Please change your subscription type.";
  /**
   * LATEST and MONTHLY are upper-case values rather than keys.
   */
  public static final String LATEST = "LATEST";
  public static final String MONTHLY = "MONTHLY";
  public static final String ACTION = "action";
  public static final String PHOTO_URL = "photo_url";
  public static final String PROVIDER = "provider";
  public static final String UID = "uid";
  public static final String ADDITIONAL_INFO = "additionalInfo";
  public static final String PURCHASED = "purchased";
  /**
   * Same value as CATEGORY_NAME.
   */
  public static final String NAME = "name";
  public static final String COMMENT_ON = "COMMENT_ON";
  public static final String ACCOUNTS = "accounts";
  public static final String EXISTS = "exists";
  public static final String PAID = "Paid";
  public static final String NAME_LIKE = "name_like";
  public static final String SEARCH_KEY = "search_key";
  public static final String TOTAL_REPOSTS = "total_reposts";
  /**
   * The value includes its trailing equals sign, so it serves as a prefix. SESSIONID + value gives
   * sessionId=value, and using it as a plain key would carry the = along with it.
   */
  public static final String SESSIONID = "sessionId=";
  public static final String NORMAL_SNAP_URL = "normal_snap_url";
  public static final String LARGE_SNAP_URL = "large_snap_url";
  public static final String XLARGE_SNAP_URL = "xlarge_snap_url";
  public static final String EXPIRING_TS = "expiring_ts";
  public static final String EMAIL_ID = "email_id";
  /**
   * GENERAL and GROUP are upper-case values, while GROUPS below is the lower-case key groups.
   */
  public static final String GENERAL = "GENERAL";
  public static final String GROUP = "GROUP";
  public static final String GROUPS = "groups";
  public static final String LOCATION = "location";
  public static final String META_DATA = "meta_data";
  public static final String MY_ID = "my_id";
  /**
   * The constant name has an underscore, but the value NEARBY does not.
   */
  public static final String NEAR_BY = "NEARBY";
  public static final String OWNER = "owner";
  public static final String PAGE_FX = "pagefx";
  public static final String PASSWORD = "password";
  public static final String PHONE_NUMBER = "phone_number";
  public static final String PURCHASE_TOKEN = "purchaseToken";
  public static final String PUSH_ID = "push_id";
  public static final String RECOMENDED = "recomended";
  public static final String SUBSCRIBED_FROM = "subscribed_from";
  public static final String SUBSCRIPTION = "subscription";
  public static final String SUCCESS = "success";
  public static final String TIME = "time";
  /**
   * Holds votes, without the total prefix that the name carries.
   */
  public static final String TOTAL_VOTES = "votes";
  /**
   * These match the spelling of PollType's constants, so PollType.IMAGE.name() equals TYPE_IMAGE
   * and PollType.TEXT.name() equals TYPE_TEXT.
   */
  public static final String TYPE_IMAGE = "IMAGE";
  public static final String TYPE_TEXT = "TEXT";
  public static final String VALUE = "value";
  public static final String VERIFICATION_ID = "verification_id";
  /**
   * YoutubeBox and YoutubeBoxArray follow the same capitalised camel-case style as the other box
   * keys.
   */
  public static final String YOUTUBE_BOX = "YoutubeBox";
  public static final String YOUTUBE_BOX_ARRAY = "YoutubeBoxArray";
  /**
   * Lower-case cue, distinct from CUE; a case-sensitive lookup with one never finds the other.
   */
  public static final String cue = "cue";

}
