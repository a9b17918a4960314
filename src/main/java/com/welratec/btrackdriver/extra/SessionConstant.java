/*
 * Names the keys used to store login, server, device and driver settings through SessionHelper;
 * for example, BASE_URL is read for image URLs, DEVICE_IMEI_NO for outgoing records, and IPADDRESS
 * and ACTIVATION_KEY for the socket server. The keys in the first group are not final, so
 * reassigning one makes later reads look under the new key while older values stay under the old
 * one.
 */
package com.welratec.btrackdriver.extra;

public class SessionConstant {

    //LoginConstant
    public static String ISLOGIN = "isLogin";
    public static String ISUSERACTIVATE = "isUserActivated";
    public static String PACKAGENAME = "packagename";
    public static String IPADDRESS = "ipAddress";
    public static String SERVERNAME = "serverName";
    public static String IMEINO = "imeiNo";
    public static String USERTIMEZONE = "userTimeZone";
    public static String LOGINVISITED = "loginVisited";
    public static String CHECKLOGIN = "checkLogin";
    public static String RESELLERID = "resellerId";
    public static String USERID = "userId";
    public static String USERNAME = "userName";
    public static String USERGROUPID = "userGroupId";
    public static String FCMSENDERID = "fcmSenderid";
    public static String FCMKEY = "fcmKey";
    public static String USERTYPE = "userType";
    public static String BASE_URL = "baseurl";
    public static String ACTIVATION_KEY = "activationKey";

    public static final String OTP = "otp";
    public static final String MOBILENO = "mobileno";
    public static final String PASSWORD = "password";
    public static final String DEVICE_IMEI_NO = "deviceImeiNo";
    /**
     * Protocal reads this same "shutDown" text as a literal rather than through this constant, so
     * the two are linked only by having equal text.
     */
    public static final String SHUTDOWN = "shutDown";
    public static final String IS_TRACKING = "isTracking";
    public static final String IS_DEVICE_ACTIVE = "isDeviceActive";
    public static final String IS_LICENCE = "isLicence";
    public static final String IS_PASSWORD = "isPassword";
    public static final String APP_LANGUAGE = "appLanguage";
    public static final String CURRENT_TRIP_END_TIME = "currentTripEndTime";
    public static final String LICENCE_MSG = "licenceMsg";
    public static final String DRIVERID = "driverid";
    public static final String VEHICLE_ID = "vehicleId";
    public static final String USER_LANGUAGE = "userLanguage";
    public static final String SCHOOL_ID = "schoolId";
}
