/*
 * Builds one comma-separated text record of a location fix and the device's state for the tracking
 * server. It reads the IMEI and the shutDown value from SharedPreferences, and battery, signal and
 * network states from Utility, then joins them with the caller's values in a fixed order ending in
 * CRLF. The receiver can only read fields by their position, so callers must keep the argument
 * order and the field order in step.
 */
package com.welratec.btrackdriver.extra;

import android.content.Context;
import android.location.Location;

import com.welratec.btrackdriver.extra.utility.Utility;

@SuppressWarnings({"unused", "StringBufferMayBeStringBuilder"})
public class Protocal {

    private Context mContext;
    private final SessionHelper helper;
    private Utility utility;

    public Protocal(Context context) {
        mContext = context;
        utility = new Utility(mContext);
        // helper is a new SessionHelper rather than the shared getInstance one, but both read the
        // same spDriverInfo preferences file.
        helper = new SessionHelper(mContext);
    }

    // location must not be null. Counting the commas appended below gives 19, so a record has 20
    // fields as long as no value contains a comma of its own. The 17th field is the packed flags
    // group; it is followed by dataNetwork, tripId and studentId.
    public String setProtocalString(String dataType, Location location, String speed, String priority, int signalSupport, int satelliteCount, int angle, String liveFlag, String dataNetwork, long sendingTime, String flag, String tripId, String studentId) {

        StringBuffer SendBuffer = new StringBuffer();
        // From aeroplane mode through flag plus "00", the values are joined with no commas
        // between them. The receiver can only split them by position.
        SendBuffer.append(Constants.PROTOCOL)
                .append(",")
                .append(dataType)
                .append(",")
                .append(helper.getString(SessionConstant.DEVICE_IMEI_NO))
                .append(",")
                .append(location.getLatitude())
                .append(",")
                .append(location.getLongitude())
                .append(",")
                .append(location.getAltitude())
                .append(",")
                .append(speed)
                .append(",")
                .append(sendingTime)
                .append(",")
                .append(location.getAccuracy())
                .append(",")
                .append(priority)
                .append(",")
                .append(utility.getBatteryLevel())
                .append(",")
                .append(signalSupport)
                .append(",")
                .append(satelliteCount)
                .append(",")
                .append(angle)
                .append(",")
                .append(utility.getGprsSignalStrength())
                .append(",")
                .append(utility.getWifiSignalStregth())//Wifi signal Strength
                .append(",")
                .append(utility.getAeroplaneModeAvailable())
                .append(utility.getWIFIAvailable())
                .append(utility.getMobileDataAvailable())
                .append(String.valueOf(helper.getInt("shutDown", 1)))
                .append(liveFlag)
                .append(flag)
                .append("00")
                .append(",")
                .append(dataNetwork)
                .append(",")
                .append(tripId)
                .append(",")
                .append(studentId)
                .append("\r\n");
        return SendBuffer.toString();
    }
}
