/*
 * Holds the constants the app shares: keys for stored preferences and intent extras, their default
 * values, and small integer codes for units, genders, languages, calendar views and alarm types.
 * HrBoBroadcastReceiver and HrBoService use HR_BO_ALARM_TYPE as the extra key and
 * HR_BO_ALARM_TYPE_START or HR_BO_ALARM_TYPE_END as its value, and both read END when the extra is
 * absent. Several fields, such as the TARGET_* keys and defaults, LANGUAGE and url, are not final
 * and so can be reassigned at run time.
 */
package com.alnevan.aktwear;

public class Const {

    /**
     * Same pattern as DATE_PATTERN_2, so text formatted with either one parses with the other.
     */
    public static final String dateFormat = "yyyy-MM-dd";

    public static final String datetimeFormat = "yyyy-MM-dd hh:mm:ss";
    /**
     * 毫秒数一天
     */
    public static final long dayMs = 1000 * 60 * 60 * 24;


    public static final String DEVICE_NAME = "AW_RSC";

    public static final String FFFF = "00ffff";

    public static final String PROFILE_LOCAL_PATH = "profile_local_path";

    public static final String PROFILE_DIR = "/profile";

    /**
     * sp name
     */
    public static final String SP_NAME = "ANKATER";

    /**
     * if is currently login
     */
    public static final String IS_LOGIN = "is_login";

    /**
     * current user's id
     */
    public static final String CURRENT_USER_ID = "current_user";

    public static final String DEVICE_CONNECT_CODE = "device_connect_code";

    public static final String CURRENT_DEVICE_ADDRESS = "device_address";

    /**
     * current device
     */
    public static final String CURRENT_DEVICE = "current_device";

    /**
     * Not final, unlike the keys around it, so it can be reassigned.
     */
    public static String CUSTOM_DISPLAY = "custom_display";

    /**
     * the current page of viewpager
     */
    public static final String CURRENT_PAGE = "CURRENT_PAGE";

    /**
     * data type
     */
    public static final String DATA_TYPE = "data_type";

    public static final String SETTING_ALARM = "setting_alarm";


    /**
     * Each goal has a key and a DEFAULT_ value beside it, for example steps 8000, distance 8 and
     * calories 3600, and none of these twelve fields is final.
     */
    public static String TARGET_STEPS = "target_steps";
    public static int DEFAULT_TARGET_STEPS = 8000;

    public static String TARGET_DISTANCE = "target_distance";
    public static int DEFAULT_TARGET_DISTANCE = 8;

    public static String TARGET_FLOORS = "target_floors";
    public static int DEFAULT_TARGET_FLOORS = 10;

    public static String TARGET_WEIGHT = "target_WEIGHT";
    public static int DEFAULT_TARGET_WEIGHT = 90;

    public static String TARGET_CALORIES = "target_calories";
    public static int DEFAULT_TARGET_CALORIES = 3600;

    public static String TARGET_ACTIVE_TIME = "target_active_time";
    public static int DEFAULT_TARGET_ACTIVE_TIME = 30;

    public static final String CUSTOM_HANDS = "custom_hands";

    public static final String MAIN_GOAL = "main_goal";

    public static String LANGUAGE = "value";


    public static final String ACTIVITY_MAINT = "main_activity";


    public static final String IS_SMS_ALERT = "IS_SMS_ALERT";
    public static final String IS_CALENDER_ALERT = "IS_CALENDER_ALERT";
    public static final String IS_PHONE_ALERT = "IS_PHONE_ALERT";
    public static final String IS_OTHER_MSG_ALERT = "IS_OTHER_MSG_ALERT";

    public static final String IS_HRBO_START_OPEN = "IS_HRBO_START_OPEN";
    public static final String IS_HRBO_END_OPEN = "IS_HRBO_END_OPEN";

    /**
     * The key's text ends in START, but it is the extra key for both alarm types, 1 and 2; the
     * receiver and the service read a missing extra as HR_BO_ALARM_TYPE_END.
     */
    public static final String HR_BO_ALARM_TYPE = "HR_BO_ALARM_TYPE_START";
    public static final String LATEST_CHECK_TIME = "latest_check_time";
    public static final String LATEST_CHECK_HR = "latest_check_hr";
    public static final String LATEST_CHECK_BO = "latest_check_bo";
    public static final String LATEST_SYNCING_TIME = "latest_syncing";


    /**
     * HrBoService acts only on these two values; any other value logs nothing and the service
     * still stops itself.
     */
    public static final int HR_BO_ALARM_TYPE_START = 1;
    public static final int HR_BO_ALARM_TYPE_END = 2;


    public static final String USER_NAME = "USER_NAME";
    public static final String USER_HEIGHT = "user_height";
    public static final String USER_WEIGHT = "user_weight";
    public static final String USER_GENDER = "USER_GENDER";
    public static final String USER_BIRTHDAY = "USER_BIRTHDAY";

    /**
     * 0 and 1 are the codes stored under UNIT_LENGTH; the weight units below use the same
     * numbering.
     */
    public static final int UNIT_LENGTH_ENGLISH = 0;
    public static final int UNIT_LENGTH_GENERAL = 1;
    public static final String UNIT_LENGTH = "unit_length";

    public static final int UNIT_WEIGHT_ENGLISH = 0;
    public static final int UNIT_WEIGHT_GENERAL = 1;
    public static final String UNIT_WEIGHT = "unit_weight";

    /**
     * 记录app是否首次启动
     */
    public static final String IS_FIRST_LOGIN = "IS_FIRST_LOGIN";

    public static final int LANGUAGE_ENGLISH = 0;
    public static final int LANGUAGE_SIMPLE_CHINESE = 1;
    public static final int LANGUAGE_TRADITIONAL_CHINESE = 2;

    public static final String USER_HEIGHT_DEFAULT = " 160";
    public static final String USER_WEIGHT_DEFAULT = "60";

    public static final int TIME_MODEL_24 = 0;
    public static final int TIME_MODEL_12 = 1;
    public static final String TIME_MODEL = "time_model";

    /**
     * The default gender 2 is the same code as GENDER_MAN; the codes run 1 for woman, 2 for man
     * and 3 for others.
     */
    public static final int USER_GENDER_DEFAULT = 2;
    /**
     * Defaults to the 12-hour model, code 1.
     */
    public static final int DEFAULT_TIME_MODEL = TIME_MODEL_12;

    public static final int GENDER_MAN = 2;
    public static final int GENDER_WOMAN = 1;
    public static final int GENDER_OTHERS = 3;

    public static final String DATE_PATTERN_1 = "yyyy.MM.dd";
    public static final String DATE_PATTERN_2 = "yyyy-MM-dd";


    /**
     * View codes run in order from 0 for day to 3 for year.
     */
    public static final int CALENDAR_TYPE_DAY = 0;
    public static final int CALENDAR_TYPE_WEEK = 1;
    public static final int CALENDAR_TYPE_MONTH = 2;
    public static final int CALENDAR_TYPE_YEAR = 3;

    public static final String ALARM1 = "ALARM1";
    public static final String ALARM2 = "ALARM2";
    public static final String ALARM3 = "ALARM3";
    public static final String ALARM4 = "ALARM4";

    public static String AlarmNumber = "alarmNo";
    public static String AlarmSetType = "alarmSettingType";

    public static final String ANTI_LOST_STATUS = "ANTI_LOST_STATUS";
    public static final String ANTI_LOST_RSSI = "ANTI_LOST_RSSI";

    /**
     * Not final, so the start-up assignment described at SERVER_URL can replace this initial
     * value.
     */
    public static String url = "http://203.0.113.10:8080/AktServer/app/api";
    /**
     * Key in the "ANKATER" preferences of the server address that MApp puts into url at start.
     */
    public static final String SERVER_URL = "server_url";

}
