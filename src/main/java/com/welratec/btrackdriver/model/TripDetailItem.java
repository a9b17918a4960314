package com.welratec.btrackdriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model of one trip's stops, in route order.
 */
public class TripDetailItem implements Serializable {

    /**
     * Stays null, not empty, when point_detail is absent from the JSON.
     */
    @SerializedName("point_detail")
    @Expose
    private ArrayList<PointDetail> pointDetail;

    public ArrayList<PointDetail> getPointDetail() {
        return pointDetail;
    }

    public static class PointDetail implements Serializable {

        @SerializedName("student_point_id")
        @Expose
        private int studentPointId;

        @SerializedName("point_name")
        @Expose
        private String pointName;

        @SerializedName("location")
        @Expose
        private String location;

        @SerializedName("latitude")
        @Expose
        private double latitude;

        @SerializedName("longitude")
        @Expose
        private double longitude;

        @SerializedName("total_student")
        @Expose
        private int totalStudent;

        /**
         * Local only, the server sends no such key: the status text last shown for this stop.
         */
        private String pointStatus;

        /**
         * Local only, the server sends no such key: set once the running trip reports this stop
         * visited.
         */
        private boolean isVisited;

        public int getStudentPointId() {
            return studentPointId;
        }

        public String getPointName() {
            return pointName;
        }

        public String getLocation() {
            return location;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public int getTotalStudent() {
            return totalStudent;
        }

        public String getPointStatus() {
            return pointStatus;
        }

        public void setPointStatus(String pointStatus) {
            this.pointStatus = pointStatus;
        }

        public boolean getIsVisited() {
            return isVisited;
        }

        public void setIsVisited(boolean isVisited) {
            this.isVisited = isVisited;
        }
    }
}
