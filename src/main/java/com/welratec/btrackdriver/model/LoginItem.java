/*
 * Gson model for a driver login response: device number, driver, vehicle and school ids, password,
 * OTP, and a flag from "display_verification". Each field carries @Expose, so it is still read and
 * written when Gson is set to exclude fields without that annotation. Numeric fields stay 0 and
 * strings stay null when their key is missing.
 */
package com.welratec.btrackdriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginItem implements Serializable {
    @Expose
    @SerializedName("DEVICE_IMEI_NO")
    private String deviceImeiNo;
    @Expose
    @SerializedName("DRIVER_ID")
    private int driverId;
    @Expose
    @SerializedName("PASSWORD")
    private String password;
    @Expose
    @SerializedName("OTP")
    private String otp;
    @Expose
    @SerializedName("VEHICLE_ID")
    private int vehicleId;
    @Expose
    @SerializedName("SCHOOL_ID")
    private int schoolId;
    /**
     * Read from "display_verification" but exposed through isPassword() and a boolean setPassword.
     */
    @Expose
    @SerializedName("display_verification")
    private boolean isPassword;

    public int getDriverId() {
        return driverId;
    }

    public void setDriverId(int driverId) {
        this.driverId = driverId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getDeviceImeiNo() {
        return deviceImeiNo;
    }

    public void setDeviceImeiNo(String deviceImeiNo) {
        this.deviceImeiNo = deviceImeiNo;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public boolean isPassword() {
        return isPassword;
    }

    /**
     * Overloads setPassword(String): a boolean argument sets the display_verification flag, while
     * a String sets the password text.
     */
    public void setPassword(boolean password) {
        isPassword = password;
    }
}
