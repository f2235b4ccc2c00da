/*
 * Holds the program's shared constants as static fields of one class, so callers refer to them by
 * name instead of repeating literals: string keys for stored settings and for bundle or map
 * entries, numeric request codes, database file and table names, and small integer codes for view,
 * post, font, color, animation and navigation kinds. There are no methods; the only behaviour is
 * the value each field holds. Most fields are final, but DEBUG_MODE, ADMIN_MODE and the database
 * version, file and table names are plain static fields. Any code can reassign those, and every
 * later reader in the process then sees the new value.
 */
package com.pelrivik.habit.manager;

/**
 * Definition class for static values
 */
public class Definition {
    // general definition
    public static boolean DEBUG_MODE;
    /**
     * Not final, so this flag and DEBUG_MODE above are shared process-wide state; DEBUG_MODE has
     * no initializer and reads false until some code assigns it.
     */
    public static boolean ADMIN_MODE = false;

    /**
     * Keys are matched by their exact text, not by the constant name. Renaming a value changes the
     * key actually stored, so entries saved under the old text are no longer found. If such a key
     * is passed to DataManager's getPref methods, the read then returns the default the caller
     * passed in.
     */
    public static final String SETTING_GUIDE_OPEN = "setting_guide_open";

    // login info
    public static final String LOG_IN_STATE = "login_state";

    // lockscreen
    public static final String LOCKSCREEN = "lockscreen";
    public static final String LOCKSCREEN_TMP = "lockscreen_tmp";
    public static final String LOCKSCREEN_FRONT = "lockscreen_front";

    public static final String USER_ID = "user_id";

    /**
     * Two constants with equal text would address one shared entry; the key texts in this block
     * all differ.
     */
    public static final String FCM_REGISTRATION = "fcm_registration";
    public static final String FCM_VALUE = "fcm_value";
    public static final String COIN_POST = "coin_post";
    public static final String COIN_GET_STAR = "coin_get_star";
    public static final String COIN_FUN = "coin_fun";
    public static final String STAR_POST = "star_post";
    public static final String STAR_FUN = "star_fun";

    /**
     * Stored key texts need not match the constant names, as this key and REVIEW_COUNT below show;
     * reading data saved earlier needs exactly the same text.
     */
    public static final String AD_ENABLE = "ad_enable_nv";
    public static final String AD_REMOVE_TIME = "ad_remove_time";
    public static final String ACCESS_DATE = "access_date";
    public static final String OPEN_NUM = "open_num";

    // wallpaper && note
    public static final String NICKNAME = "nickname";
    public static final String BACKGROUND = "background_bg";
    public static final String BACKGROUND_CHANGE = "background_change";
    public static final String FONT_CHANGE = "font_changed";
    public static final String SELECTED_FONT = "selected_font";
    public static final String SELECTED_FONT_SIZE = "selected_font_size";
    public static final String ALIGNMENT_CHANGE = "alignment_changed";

    public static final String VIEW_DIVIDER = "view_divider";
    public static final String VIEW_DETAILS = "view_details";
    public static final String SHORTCUT_ICON = "shortcut_icon";

    // habit
    public static final String REVIEW_ENABLE = "review_enable";
    /**
     * The _nv ending is part of the stored key text and must be kept, or reads miss entries
     * written under this key.
     */
    public static final String REVIEW_COUNT = "review_count_nv";
    public static final String SELECTED_CATEGORY = "selected_category";
    public static final String HABIT_ID = "HabitID";

    public static final int BG_IMAGE_NUM = 74;
    public static final int BG_COLOR_NUM = 10;

    // noti && shortcut
    public static final String REQUEST_CODE = "requestCode";

    // string and bundle
    public static final String KEY_CATEGORY_ID = "CategoryID";
    /**
     * Bundle and map keys: an entry written under one of these texts is found only when read back
     * with the same text and the same value type.
     */
    public static final String KEY_CATEGORY_NAME = "CategoryName";
    public static final String KEY_CATEGORY_COLOR = "CategoryColor";
    public static final String KEY_CATEGORY_STATE = "CategoryState";
    public static final String KEY_CATEGORY_ORDER = "CategoryOrder";
    public static final String KEY_COMPLETE_ID = "CompleteID";
    public static final String KEY_COMPLETE_PROGRESS = "Progress";
    public static final String KEY_COMPLETE_TOTAL = "TotalNum";
    /**
     * KEY_COMPLETE_STATE and KEY_EVENT_STATE both hold the text State, so within a single Bundle
     * or map they address the same entry and the later write replaces the earlier one.
     */
    public static final String KEY_COMPLETE_STATE = "State";
    public static final String KEY_COMPLETE_DATE = "CompleteDate";
    public static final String KEY_EVENT_ID = "EventID";
    public static final String KEY_EVENT_TYPE = "EventType";
    public static final String KEY_EVENT_TIME = "EventTime";
    public static final String KEY_EVENT_REPEAT = "RepeatNum";
    public static final String KEY_EVENT_NAME = "EventName";
    public static final String KEY_EVENT_STATE = "State";
    public static final String KEY_EVENT_MEMO = "Memo";
    public static final String KEY_EVENT_ORDER = "EventOrder";
    public static final String KEY_EVENT_ALARM = "AlarmFlag";
    public static final String KEY_DELETE_DATE = "DeleteDate";
    public static final String KEY_CREATE_DATE = "CreateDate";
    public static final String KEY_START_DATE = "StartDate";
    public static final String KEY_END_DATE = "EndDate";
    public static final String KEY_REPEAT_ID = "RepeatID";
    public static final String KEY_REPEAT_START = "RepeatStart";
    public static final String KEY_REPEAT_INTERVAL = "RepeatInterval";
    public static final String KEY_REPEAT_DAY = "RepeatDay";
    public static final String KEY_REPEAT_WEEK = "RepeatWeek";
    public static final String KEY_REPEAT_WEEKDAY = "RepeatWeekday";
    public static final String KEY_REPEAT_MONTH = "RepeatMonth";
    public static final String KEY_REPEAT_YEAR = "RepeatYear";

    // db
    public static final int DB_VERSION = 1;
    /**
     * DB_VERSION is final while DATABASE_VERSION is a plain static that starts at the same value
     * 1; code reading DATABASE_VERSION sees any runtime reassignment, code reading DB_VERSION
     * never does.
     */
    public static int DATABASE_VERSION = 1;
    /**
     * File and table names are plain statics, so reassigning one at run time changes which file or
     * table every later reader uses.
     */
    public static String DB_NAME = "apps.sqlite";
    public static String DATABASE_CATEGORY_TABLE = "Category";
    public static String DATABASE_COMPLETE_TABLE = "Complete";
    public static String DATABASE_EVENT_TABLE = "Event";
    public static String DATABASE_REPEAT_TABLE = "Repeat";

    // remind
    public static final String REMIND_START_ACTION = "com.pelrivik.habit.REMIND_START";
    public static final String H2M_REWARD_AGREEMENT = "h2m_reward_agreement";
    public static final String REMIND_FLAG = "remind_flag";
    public static final String REMIND_OFF_DATE = "remind_off_date";

    // shop
    public static final String INAPP_PURCHASED = "inapp_purchased";

    // request code
    public static final int REQ_OVERAPPS_PERMISSION = 4001; // draw over apps
    /**
     * A result is matched to its request by comparing against these ints, so codes handled in the
     * same place must differ. Every REQ_ value in this class is distinct, across the 1000s, 2000s,
     * 3000s, 4000s and 5000s groups alike.
     */
    public static final int REQ_BACKGROUND_ACTIVITY = 1004;
    public static final int REQ_LOGIN_ACTIVITY = 1000;
    public static final int REQ_IMAGE_PICKER = 1019;
    public static final int REQ_HABIT_TOTAL_ACTIVITY = 1003;
    public static final int REQ_BATTERY_SETTING = 4002;
    public static final int REQ_NOTIFICATION_PERMISSION = 4000;
    public static final int REQ_NOTIFICATION_SETTINGS = 4004;
    public static final int REQ_HABIT_MODIFY_ACTIVITY = 1016;
    public static final int REQ_HABIT_ADD_ACTIVITY = 1013;
    public static final int REQ_HABIT_MONTH_ACTIVITY = 1005;
    public static final int REQ_HABIT_DETAIL_ACTIVITY = 1015;
    public static final int REQ_RESTORE_CONFIRM_ACTIVITY = 1007;
    public static final int REQ_STATICS_CATEGORY_ACTIVITY = 1012;
    public static final int REQ_STATICS_CALENDAR_ACTIVITY = 1011;
    public static final int REQ_SIDE_MENU = 1017;
    public static final int REQ_TAG_SIDE_MENU = 1018;
    public static final int REQ_REMIND_GUIDE = 1130;

    public static final int REQ_MANAGE_OVERLAY_PERMISSION = 4005;
    public static final int REQ_BATTERY_IGNORE_SETTINGS = 4006;
    public static final int REQ_RETRY_PERMISSIONS = 4007;
    public static final int REQ_RETRY_BATTERY = 4008;
    public static final int REQ_RETRY_OVERLAY = 4009;

    public static final int REQ_EDITOR_TEXT = 1020;
    public static final int REQ_EDITOR_GIF = 1021;
    public static final int REQ_EDITOR_LINK = 1022;
    public static final int REQ_EDITOR_TAG = 1023;

    public static final int REQ_BACKUP_DB_ACTIVITY = 1008;
    public static final int REQ_BACKUP_CONFIRM_ACTIVITY = 1009;
    public static final int REQ_RESTORE_DB_ACTIVITY = 1006;
    public static final int REQ_RESTORE_ACTIVITY = 1010;

    public static final int REQ_CODE_GOAL = 1001;

    /**
     * Popup codes mostly sit from 1049 to 1072, with number pads at 1994 to 1998 and alarm and
     * selection popups from 1126 upward; a new code must avoid every value already listed.
     */
    public static final int REQ_POPUP_CATEGORY_ADD = 1049;
    public static final int REQ_POPUP_CATEGORY_MANAGE = 1050;
    public static final int REQ_POPUP_CATEGORY_SELECT = 1051;
    public static final int REQ_POPUP_REVIEW = 1054;
    public static final int REQ_POPUP_UPDATE = 1053;
    public static final int REQ_POPUP_FRIEND = 1055;
    public static final int REQ_POPUP_COMPLETE = 1056;
    public static final int REQ_POPUP_SIDE = 1061;
    public static final int REQ_POPUP_HABIT_MENU = 1062;
    public static final int REQ_POPUP_DELETE = 1063;
    public static final int REQ_POPUP_CATEGORY_NAME_MODIFY = 1064;
    public static final int REQ_POPUP_SETTING_DISPLAY = 1066;
    public static final int REQ_POPUP_BACK = 1067;
    public static final int REQ_POPUP_MEMO_ADD = 1068;
    public static final int REQ_POPUP_MEMO_DELETE = 1070;
    public static final int REQ_POPUP_HABIT_MODIFIED = 1071;
    public static final int REQ_POPUP_MENU = 1072;
    /**
     * The four number pad codes run 1995 to 1998 and REQ_POPUP_SELECT_DAY takes 1994, so every
     * value from 1994 to 1998 is in use.
     */
    public static final int REQ_POPUP_NUMBERPAD_MONTHLY = 1995;
    public static final int REQ_POPUP_NUMBERPAD_WEEKLY = 1996;
    public static final int REQ_POPUP_NUMBERPAD_DAILY = 1997;
    public static final int REQ_POPUP_NUMBERPAD = 1998;
    public static final int REQ_POPUP_SELECT_DAY = 1994;
    public static final int REQ_POPUP_ALARM = 1126;
    public static final int REQ_POPUP_ALARM_TIME = 1127;
    public static final int REQ_NOTIFICATION_SELECTION = 1128;
    public static final int REQ_REWARD_ADS = 1131;
    public static final int REQ_POPUP_SETTING_ALARM = 1132;
    public static final int REQ_POPUP_NOTICE = 1136;
    public static final int REQ_POPUP_SELECTION = 1137;
    public static final int REQ_OVERLAY_SETTINGS = 1138;

    public static final int REQ_SHOP_PURCHASE_PRODUCT = 3020;
    public static final int REQ_POPUP_HABIT_SAVE = 3010;
    public static final int REQ_SHOP_PURCHASE_BONUS = 3030;
    public static final int REQ_SHOP_PURCHASE_RECASH = 3040;

    public static final int REQ_POPUP_SETTING_SYSTEM = 2060;

    /**
     * The H2M codes form their own block from 5000 to 5003, apart from all other request codes.
     */
    public static final int REQ_H2M_AD_CONFIRM = 5001; // watch ad confirmation popup request
    public static final int REQ_H2M_AD = 5000; // watch ad request
    public static final int REQ_H2M_AD_INSTALL = 5002; // install popup request
    public static final int REQ_H2M_AD_AGREEMENT = 5003; // h2m reward agreement request

    // view type
    public static final int VIEWTYPE_LINEAR = 0;
    /**
     * View types are 0 to 2 and the ad types below start at 3, so one int can carry either kind
     * and still be told apart; for example, 4 can only mean ADTYPE_GRID.
     */
    public static final int VIEWTYPE_GRID = 1;
    public static final int VIEWTYPE_LIST = 2;

    // list item type
    public static final int LISTTYPE_KEYWORD = 0;
    public static final int LISTTYPE_SCRAP = 1;

    // ad type
    public static final int ADTYPE_LINEAR = 3;
    /**
     * Each ad type equals its matching view type plus 3: LINEAR goes from 0 to 3, GRID from 1 to
     * 4, LIST from 2 to 5.
     */
    public static final int ADTYPE_GRID = 4;
    public static final int ADTYPE_LIST = 5;

    // post type
    public static final int POST_TYPE_TEXT = 0;
    /**
     * Post types count up from 0 with no gaps, so the four values 0 to 3 also work as indexes into
     * a four-element array.
     */
    public static final int POST_TYPE_IMAGE = 1;
    public static final int POST_TYPE_LINK = 2;
    public static final int POST_TYPE_VIDEO = 3;

    //notice
    public static final String NOTICE_LATEST = "notice_latest";

    // time
    public static final int TIME_HOUR = 0;
    /**
     * The TIME_ and SUBJECT_ pairs both use 0 and 1, so they overlap and keeping both in one field
     * would make its value ambiguous.
     */
    public static final int TIME_MIN = 1;

    // subject
    public static final int SUBJECT_MAIN = 0;
    public static final int SUBJECT_SUB = 1;

    // error code for restful api
    public static final int ERR_SUCCESS = 0;
    /**
     * 0 means success and every failure code listed is nonzero, so one comparison against
     * ERR_SUCCESS separates success from all of them.
     */
    public static final int ERR_MISSING_PARAMETER = 1000;
    public static final int ERR_INVALID_PARAMETER = 1001;

    public static final int ERR_FAILED = 9900;

    // url link
    public static final String COMMON_URL = "http://habit-server.example/";
    /**
     * Both base addresses end with a slash, so a relative path can be appended directly with no
     * separator added.
     */
    public static final String SSL_URL = "https://habit-server.example/";

    // image size
    public static final int POST_RESIZE = 1024;
    /**
     * Image settings come as size and quality pairs; the POST pair, 1024 and 80, is larger on both
     * counts than the TALK pair, 600 and 70.
     */
    public static final int POST_QUALITY = 80;
    public static final int TALK_RESIZE = 600;
    public static final int TALK_QUALITY = 70;

    // categories
    public static final int COLOR_CATEGORY_RED = 0;
    /**
     * Fifteen color codes run from 0 to 14 without gaps; a stored color outside that range matches
     * none of them.
     */
    public static final int COLOR_CATEGORY_YELLOW = 1;
    public static final int COLOR_CATEGORY_GREEN = 2;
    public static final int COLOR_CATEGORY_BLUE = 3;
    public static final int COLOR_CATEGORY_GRAY = 4;
    public static final int COLOR_CATEGORY_DARK_PINK = 5;
    public static final int COLOR_CATEGORY_ORANGE = 6;
    public static final int COLOR_CATEGORY_LIGHT_GREEN = 7;
    public static final int COLOR_CATEGORY_PURPLE = 8;
    public static final int COLOR_CATEGORY_LIGHT_GRAY = 9;
    public static final int COLOR_CATEGORY_LIGHT_RED = 10;
    public static final int COLOR_CATEGORY_LIGHT_YELLOW = 11;
    public static final int COLOR_CATEGORY_PINK = 12;
    public static final int COLOR_CATEGORY_SKY = 13;
    public static final int COLOR_CATEGORY_WHITE = 14;

    // fonts
    public static final int FONT_NOTO = 0;
    /**
     * Font codes 0 to 8 follow the same order as the paths below. FONT_NOTO has both a regular and
     * a bold file, so nine codes correspond to ten paths.
     */
    public static final int FONT_MYUNGJO = 1;
    public static final int FONT_HANNA = 2;
    public static final int FONT_YEONSUNG = 3;
    public static final int FONT_JUA = 4;
    public static final int FONT_DOHYUN = 5;
    public static final int FONT_GODO = 6;
    public static final int FONT_JALNAN = 7;
    public static final int FONT_ONGOTHIC = 8;

    public static final String FONT_NOTO_REGULAR = "fonts/NotoSans-Regular.otf";
    public static final String FONT_NOTO_BOLD = "fonts/NotoSans-Bold.otf";
    public static final String FONT_NANUMMYUNGJO_REGULAR = "fonts/NanumMyeongjo.otf";
    public static final String FONT_HANNA_REGULAR = "fonts/hanna.otf";
    public static final String FONT_YEONSUNG_REGULAR = "fonts/yeonsung.otf";
    public static final String FONT_JUA_REGULAR = "fonts/jua.otf";
    public static final String FONT_DOHYUN_REGULAR = "fonts/dohyun.otf";
    public static final String FONT_GODO_REGULAR = "fonts/godom.otf";
    /**
     * Only this font file uses the .ttf extension and all others use .otf, so any path edit must
     * keep each extension exactly as written.
     */
    public static final String FONT_JALNAN_REGULAR = "fonts/jalnan.ttf";
    public static final String FONT_ONGOTHIC_REGULAR = "fonts/ongothic.otf";

    // permission requests
    public static final int PERMISSION_NOTIFICATION = 0;
    /**
     * Permission kinds 0 to 2 are separate from the REQ_ request codes, so PERMISSION_NOTIFICATION
     * and REQ_NOTIFICATION_PERMISSION are not interchangeable even though both concern
     * notifications.
     */
    public static final int PERMISSION_DRAW_OVERLAYS = 1;
    public static final int PERMISSION_IG_BATTERY_OPTIMIZATION = 2;

    public static final String NOTI_PERMISSION_AGREE = "noti_permission_agree";

    /**
     * Like REMIND_START_ACTION, this action string starts with the app package name, which keeps
     * it apart from other apps' actions with the same short name; sender and receiver must use the
     * identical text.
     */
    public static final String NOTI_RELOAD_ACTION = "com.pelrivik.habit.NOTI_RELOAD";

    // intent flags
    public static final int INTENT_NEW_FLAG = 268730368;

    public static final int INTENT_REMIND_FLAG = 268468224;

    public static final int INTENT_FLAG = 604241920;

    // animation flag

    public static final int ANI_FLAG_NOANIM = 0;
    /**
     * Animation codes run 0 to 3 with ANI_FLAG_NOANIM at 0, so an int field left at Java's default
     * of 0 means no animation.
     */
    public static final int ANI_FLAG_FADEIN = 1;
    public static final int ANI_FLAG_SIDE_ENTER = 2;
    public static final int ANI_FLAG_SIDE_ENTER_LEFT = 3;

    // move to menu
    public static final String MOVE_TO_URL_VALUE = "move_to_url";
    /**
     * MOVE_TO_URL_VALUE is a key text, while the MOVE_TO_ ints below are destination codes 0 to 6;
     * code 0 is MOVE_TO_URL.
     */
    public static final int MOVE_TO_URL = 0;
    public static final int MOVE_TO_MYPAGE = 1;
    public static final int MOVE_TO_POST = 2;
    public static final int MOVE_TO_FRIEND_INVITE = 3;
    public static final int MOVE_TO_RANKING = 4;
    public static final int MOVE_TO_REWARD = 5;
    public static final int MOVE_TO_MISSION = 6;

    // remind flag
    public static final int REMIND_NONE = 0;
    /**
     * REMIND_NONE is 0, so an int left at its default, or a preference read with default 0 and no
     * stored entry, means no reminder.
     */
    public static final int REMIND_FIRSTSCREEN = 1;
    public static final int REMIND_ALARM = 2;

    // notification channel
    public static final String NOTIFICATION_CHANNEL = "notification_channel_new";

    // notification index
    public static final int NOTIFICATION_FOREGROUND = 55833;
    /**
     * The notification ids 55831, 55832, 55833 and 55835 are all distinct; posting a notification
     * under an id that is already showing replaces it.
     */
    public static final int NOTIFICATION_FCM = 55832;
    public static final int NOTIFICATION_SYSTEM = 55831;
    public static final int NOTIFICATION_DAILY = 55835;

    // notification flag

    public static final String NOTIFICATION_AGREED = "notification_agreed";

    // video multiple string
    public static final String VIDEO_MULTIPLE = "video_multiple";

    // alarm edit

    public static final String DAILY_ALARM = "daily_alarm";
    public static final String DAILY_ALARM_TIME = "daily_alarm_time";
    public static final String NOTICE_ALARM_FLAG = "notice_alarm_flag";

    // habit notification definition
    public static final String GUIDE_HOME = "guide_home";
    public static final String FIRST_GUIDE_LOCALIZATION = "first_guide_localization";
    public static final String GOOD_WORD = "good_word";
    public static final String VIBRATION = "vibration";
    public static final String TUTORIAL_INTRO = "tutorial_intro";
    public static final String HABIT_ALARM = "habit_alarm";

    public static final int HABIT_ALARM_OFFSET = 1000;

    public static final String TEST_TIME = "test_time";
    public static final String TEST_NAME = "test_name";
    public static final String TEST_WHAT = "test_what";
    public static final String TEST_2020 = "test_2020";
    public static final String TEST_2021 = "test_2021";

    public static final String MEMO_SUMMARY = "memo_summary";

    // update settings

    public static final String UPDATE_VERSION = "update_version";
    public static final String UPDATE_URL = "update_url";
    public static final String UPDATE_MESSAGE = "update_message";

    // popup settings request flag
    public static final String POPUP_SETTING = "popup_setting";
    /**
     * The popup setting codes are 0 to 2 but not in declaration order: GET_PROC is 2, GET_PROCESS
     * is 0 and USER_STATS is 1, so compare by constant name rather than by position.
     */
    public static final int POPUP_SETTING_GET_PROC = 2;
    public static final int POPUP_SETTING_GET_PROCESS = 0;
    public static final int POPUP_SETTING_USER_STATS = 1;
}
