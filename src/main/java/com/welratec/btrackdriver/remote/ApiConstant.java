/*
 * Holds the string constants shared by the network layer. MOBILE_SERVICES is the relative path
 * that VtsService's POST calls target, and the MTHD_/MTHED_ values travel in the form field named
 * method to choose the server operation. BLOCK, INVALID, UPDATE, SUCCESS and FAIL are plain result
 * strings, while the receivers compare responses with Constants.SUCCESS instead.
 */
package com.welratec.btrackdriver.remote;

public class ApiConstant {

    /**
     * This path is resolved against MyRetrofit's base URL. Because that base URL ends in a slash,
     * the path is appended after it.
     */
    public static final String MOBILE_SERVICES =
            "mobileservice";
    public static final String METHOD = "method";
    public static final String MTHD_DOLOGIN = "doDriverRegister";
    public static final String MTHED_GETNEWIMEINUMBER = "getNewImeiNumber";
    /**
     * Its value selects the driver-login operation, and UserDataAlarmBroadCastReceiver passes it
     * to sendVerification when it logs the driver in again.
     */
    public static final String MTHD_SENDOTP = "doDriverLogin";
    public static final String MTHD_GETACTIVATIONSTATUS = "getToConnectStatus";
    public static final String MTHD_GETDRIVERNEXTTRIP = "getDriverNextTrip";
    public static final String GET_ADDNEWTRIP = "addNewTrip";
    public static final String MTHD_ISDEVICEACTIVE = "isDeviceActive";
    public static final String MTHED_GETSTUDENTSONPOINTSDATA = "getStudentsOnPoint";
    public static final String MTHED_GETSTUDENTSSEARCHDATA = "getStudentInformationByNameOrId";
    public static final String MTHED_STARTPOINTENDPOINTATTENDANCELIST = "startPointEndPointAttendanceList";
    public static final String MTHED_ADDSTARTPOINTENDPOINTATTENDANCE = "addStartPointEndPointAttendance";
    public static final String MTHED_ADDSTUDENTATTENDANCE = "addStudentAttendance";
    public static final String MTHED_GETRUNNINGTRIPINFODRIVER = "getRunningTripInfoDriver";
    public static final String MTHED_GETACTUALTRIPPOINTSTATUS = "getActualTripPointStatus";
    public static final String MTHD_GETTRIPSTUDENTPOINTDETAILDRIVER = "getTripStudentPointDetailDriver";
    public static final String MTHED_GETPOINTWISESTUDENTLISTFORDASHBOARD ="getPointWiseStudentListForDashboard" ;


    public static final String BLOCK="BLOCK";
    public static final String INVALID="INVALID";
    public static final String UPDATE="UPDATE";

    public static final String SUCCESS="SUCCESS";
    public static final String FAIL="FAIL";
}
