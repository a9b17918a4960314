/*
 * Gson model of the device returned at login: the IMEI string and the vehicle id, read-only;
 * vehicleId stays 0 when VEHICLE_ID is absent.
 */
package com.welratec.btrackdriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginImeiDetailItem implements Serializable {
    @Expose
    @SerializedName("DEVICE_IMEI_NO")
    private String deviceImeiNo;
    @Expose
    @SerializedName("VEHICLE_ID")
    private int vehicleId;

    public String getDeviceImeiNo() {
        return deviceImeiNo;
    }

    public int getVehicleId() {
        return vehicleId;
    }
}
