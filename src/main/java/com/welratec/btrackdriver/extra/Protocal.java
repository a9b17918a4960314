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
        helper = new SessionHelper(mContext);
    }

    // Builds one record ending in CRLF. The server reads fields by position, so the order of
    // appends is part of the format. location must be non-null.
    public String setProtocalString(String deviceID, Location location, String dateTimeNowInTimeZone, String status, int eventCode, int studentID, int tripStatus, String vehicleId, String dirverId, long satellite, String tripId, String iButtonNo, String slash) {

        StringBuffer SendBuffer = new StringBuffer();
        // From aeroplane mode through tripId plus "00", the values are joined with no commas
        // between them. The receiver can only split them by position.
        SendBuffer.append(Constants.PROTOCOL)
                .append(",")
                .append(deviceID)
                .append(",")
                .append(helper.getString(SessionConstant.DEVICE_IMEI_NO))
                .append(",")
                .append(location.getLatitude())
                .append(",")
                .append(location.getLongitude())
                .append(",")
                .append(location.getAltitude())
                .append(",")
                .append(dateTimeNowInTimeZone)
                .append(",")
                .append(satellite)
                .append(",")
                .append(location.getAccuracy())
                .append(",")
                .append(status)
                .append(",")
                .append(utility.getBatteryLevel())
                .append(",")
                .append(eventCode)
                .append(",")//Event Code
                .append(studentID)
                .append(",")
                .append(tripStatus)
                .append(",")
                .append(utility.getGprsSignalStrength())
                .append(",")
                .append(utility.getWifiSignalStregth())//Wifi signal Strength
                .append(",")
                .append(utility.getAeroplaneModeAvailable())
                .append(utility.getWIFIAvailable())
                .append(utility.getMobileDataAvailable())
                .append(String.valueOf(helper.getInt("shutDown", 1)))
                .append(vehicleId)
                .append(tripId)
                .append("00")
                .append(",")
                .append(dirverId)
                .append(",")
                .append(iButtonNo)
                .append(",")
                .append(slash)
                .append("\r\n");
        return SendBuffer.toString();
    }
}
