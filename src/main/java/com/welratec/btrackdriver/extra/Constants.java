/*
 * Holds the app-wide fixed values: the local database name, server send settings, trip thresholds,
 * map navigation URL pieces, notification ids, broadcast action names, language codes and the
 * string keys passed between screens. Most fields are static final, but PROTOCOL, IS_ACTIVE and
 * the strings from PICKUP_TRIP to HISTORYDATA are plain static fields, so any code can reassign
 * them at run time and every later reader sees the new value. Keys that share a value, such as
 * TRIP_TYPE and TRIPTYPE, or TRIP_ID and TRIPID, name the same extra, so either constant may be
 * used to put it or read it.
 */
package com.welratec.btrackdriver.extra;

public class Constants {

    /*Driver Database Name*/
    public static final String DRIVER_DATABASE_NAME = "driverDB.DB";

    /*Server Connection*/
    public static final int TIME_INTERVAL = 30;
    /**
     * PROTOCOL is the first field, before the first comma, of every record that
     * Protocal.setProtocalString builds.
     */
    public static String PROTOCOL = "VT1100";

    /*Add Condition For Start And End Trip Logic*/
    public static final int END_TRIP_THRESHOLD = 7200000;
    public static final int START_TRIP_THRESHOLD = 1800000;

    /*Google Navigation Query*/
    public static final String GOOGLE_NAVIGATION_QUERY = "https://www.google.com/maps/dir/?api=1";
    public static final String GOOGLE_NAVIGATION_ACTION = "&dir_action=navigate";
    public static final String GOOGLE_NAVIGATION_TRAVEL_MODE = "&travelmode=driving";
    public static final String GOOGLE_NAVIGATION_ORIGIN = "&origin=";
    public static final String GOOGLE_NAVIGATION_DESTINATION = "&destination=";
    public static final String GOOGLE_NAVIGATION_WAY_POINTS = "&waypoints=";
    public static final String GOOGLE_MAP_PACKAGE_NAME = "com.google.android.apps.maps";

    /*Notification ID*/
    public static final int NOTIFICATION_ID = 1;
    public static final String NOTIFICATION_CHANNEL_NAME = "btrackDriver";
    /**
     * The channel id is a string while NOTIFICATION_ID is an int, matching the types Android uses
     * for channel ids and notification ids.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "100";

    /*Extra Variable*/
    public static final String LOCATION_RECEIVER = "com.myschoolbusdriver.myschoolbusdriver".concat("location_receiver");
    public static final String NOTIFICATION_RECEIVER = "com.myschoolbusdriver.myschoolbusdriver".concat("notification_receiver");
    public static final String STUDENT_PICKUP_DROP_ACTION = "com.myschoolbusdriver.myschoolbusdriver".concat(".ACTION_STUDENT_PICKUP_DROP");

    /*Extra String*/
    public static final String ZERO = "0";
    public static final String DEFAULT_TRIP_ID = "0";
    public static final String DEFAULT_STUDENT_ID = "0";
    public static final String TRIP_TYPE = "tripType";
    public static final String TRIP_ID = "tripId";
    public static final String PROJECT_ID = "40";
    /**
     * Codes in the form java.util.Locale accepts; Hebrew uses the older Java code "iw", and
     * Filipino has three letters rather than two.
     */
    public static final String ALBANIAN_CODE = "sq";
    public static final String MONGOLIAN_CODE = "mn";
    public static final String ITALIAN_CODE = "it";
    public static final String NEPALI_CODE = "ne";
    public static final String FILIPINO_CODE = "fil";
    public static final String MALAY_CODE = "ms";
    public static final String THAI_CODE = "th";
    public static final String ENGLISH_CODE = "en";
    public static final String ARABIC_CODE = "ar";
    public static final String CHINESS_CODE = "zh";
    public static final String JAPANESS_CODE = "ja";
    public static final String GUJARATI_CODE = "gu";
    public static final String VIETNAMESE_CODE = "vi";
    public static final String HEBREW_CODE = "iw";
    public static final String BERMESE_CODE = "my";
    public static final String HUNGARIAN_CODE = "hu";
    public static final String SINHALA_CODE = "si";
    public static final String GERMAN_CODE = "de";
    public static final String KOREAN_CODE = "ko";
    public static final String TURKISH_CODE = "tr";
    public static final String PERSIAN_CODE = "fa";
    public static final String SPABNISH_CODE = "es";
    public static final String HINDI_CODE = "hi";
    public static final String RUSSIAN_CODE = "ru";
    public static final String FRENCH_CODE = "fr";
    public static final String SERBIAN_CODE = "sr";
    public static final String PORTUGUESS_CODE = "pt";

    public static final String AllCLICK = "allClick";
    public static final String TRIPNAVIGATION = "tripNavigation";
    public static final String REMOVECLICK = "removeClick";
    public static final String ATTENDANCECLICK = "attendanceClick";
    public static final String IS_EDIT = "isEdit";
    public static final String STUDENT_ID = "studentId";
    public static final String POINT_ID = "point_id";
    public static final String POINT_NAME = "pointName";
    public static final String TRIPTYPE = "tripType";
    public static final String ACTUALTRIPID = "actualTripId";
    public static final String CURRENTCALENDAR = "currentCalendar";
    public static final String TRIPID = "tripId";
    public static final String TRIPDATA = "tripData";
    public static final String NOTIFICATION_DATA = "notificationData";
    public static final String OPEN_FROM_NOTIFICATION_BAR = "openFromNotificationBar";

    public static final String WIFI = "WIFI";
    public static final String MOBILEDATA = "MOBILEDATA";
    public static final String NOINTERNET = "NOINTERNET";
    public static final String ANDROID = "android";

    public static boolean IS_ACTIVE = false;

    public static String PICKUP_TRIP = "Pickup";
    public static String DROP_TRIP = "Drop";
    public static String TYPE = "Driver";
    public static String ON = "ON";
    public static String OFF = "OFF";
    public static String SUCCESS = "success";
    public static String FAIL = "fail";
    public static String LIVEDATA = "L";
    public static String HISTORYDATA = "H";

}
