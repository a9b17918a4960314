/*
 * Holds a trip overview as Gson reads it from JSON: an actual_trip_id value, the next trip, and
 * the list of today's trips, the last two as TripDetail records. Each TripDetail keeps its pickup
 * and drop times twice, as long values and as strings read from separate keys, along with schedule
 * days, durations, name, student count and vehicle number. Both classes implement Serializable, so
 * an instance can be written with Java serialization; this works because TripDetail and ArrayList
 * are serializable too.
 */
package com.welratec.btrackdriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TripOverviewItem implements Serializable {

    /**
     * Defaults to 0 when the JSON has no actual_trip_id key.
     */
    @SerializedName("actual_trip_id")
    @Expose
    private int actualTripId;
    /**
     * Null when next_trip_info is missing or JSON null, so callers must check it before reading
     * its fields.
     */
    @SerializedName("next_trip_info")
    @Expose
    private TripDetail nextTripInfo;
    @SerializedName("today_trips")
    @Expose
    private ArrayList<TripDetail> todayTrips;

    public TripDetail getNextTripInfo() {
        return nextTripInfo;
    }

    public void setNextTripInfo(TripDetail nextTripInfo) {
        this.nextTripInfo = nextTripInfo;
    }

    public ArrayList<TripDetail> getTodayTrips() {
        return todayTrips;
    }

    public void setTodayTrips(ArrayList<TripDetail> todayTrips) {
        this.todayTrips = todayTrips;
    }

    public int getActualTripId() {
        return actualTripId;
    }

    public void setActualTripId(int actualTripId) {
        this.actualTripId = actualTripId;
    }

    /**
     * Must stay Serializable: TripOverviewItem holds TripDetail objects directly and inside
     * todayTrips, and serializing the outer object throws NotSerializableException if any of them
     * is not.
     */
    public static class TripDetail implements Serializable {

        /**
         * The explicit null equals the field's default; it stays null if the JSON lacks
         * schedule_days.
         */
        @SerializedName("schedule_days")
        @Expose
        private ArrayList<Integer> scheduleDays = null;

        @SerializedName("trip_duration_drop")
        @Expose
        private String tripDurationDrop;

        @SerializedName("trip_duration")
        @Expose
        private String tripDuration;

        @SerializedName("trip_type")
        @Expose
        private String tripType;

        @SerializedName("no_of_students")
        @Expose
        private int noOfStudents;

        /**
         * These long values come from trip_end_time and trip_start_time, while the string times
         * below come from pickup_trip_time_end and pickup_trip_time_start. Nothing keeps the two
         * forms in step, so setting one leaves the other unchanged.
         */
        @SerializedName("trip_end_time")
        @Expose
        private long tripEndTimeMillies;

        @SerializedName("trip_start_time")
        @Expose
        private long tripStartTimeMillies;

        @SerializedName("pickup_trip_time_end")
        @Expose
        private String tripEndTime;

        @SerializedName("pickup_trip_time_start")
        @Expose
        private String tripStartTime;

        /**
         * Drop-side counterparts of the pickup times above, again held both as long values and as
         * strings read from their own keys.
         */
        @SerializedName("drop_trip_end_time")
        @Expose
        private long dropTripEndTimeMillies;

        @SerializedName("drop_trip_start_time")
        @Expose
        private long dropTripStartTimeMillies;

        @SerializedName("drop_trip_time_end")
        @Expose
        private String dropTripEndTime;

        @SerializedName("drop_trip_time_start")
        @Expose
        private String dropTripStartTime;

        @SerializedName("trip_name")
        @Expose
        private String tripName;

        @SerializedName("trip_definition_id")
        @Expose
        private int tripDefinitionId;
        @SerializedName("vehicle_no")
        @Expose
        private String vehicleNo;

        /**
         * Fills only the definition id and the pickup start and end times in both forms. Every
         * drop time, name, type, duration, vehicle, count and schedule field stays 0 or null until
         * set.
         */
        public TripDetail(int tripDefinitionId, long tripStartTimeMillies, long tripEndTimeMillies,
                          String tripStartTime, String tripEndTime) {
            this.tripDefinitionId = tripDefinitionId;
            this.tripStartTime = tripStartTime;
            this.tripEndTime = tripEndTime;
            this.tripStartTimeMillies = tripStartTimeMillies;
            this.tripEndTimeMillies = tripEndTimeMillies;
        }

        /**
         * Returns the list itself, so changes made through the returned reference alter this
         * object.
         */
        public ArrayList<Integer> getScheduleDays() {
            return scheduleDays;
        }

        public void setScheduleDays(ArrayList<Integer> scheduleDays) {
            this.scheduleDays = scheduleDays;
        }

        public String getTripType() {
            return tripType;
        }

        public void setTripType(String tripType) {
            this.tripType = tripType;
        }

        public int getNoOfStudents() {
            return noOfStudents;
        }

        public void setNoOfStudents(int noOfStudents) {
            this.noOfStudents = noOfStudents;
        }

        public String getTripDuration() {
            return tripDuration;
        }

        public void setTripDuration(String tripDuration) {
            this.tripDuration = tripDuration;
        }

        public String getTripDurationDrop() {
            return tripDurationDrop;
        }

        public void setTripDurationDrop(String tripDurationDrop) {
            this.tripDurationDrop = tripDurationDrop;
        }

        public String getTripName() {
            return tripName;
        }

        public void setTripName(String tripName) {
            this.tripName = tripName;
        }

        public int getTripDefinitionId() {
            return tripDefinitionId;
        }

        public void setTripDefinitionId(int tripDefinitionId) {
            this.tripDefinitionId = tripDefinitionId;
        }

        public String getVehicleNo() {
            return vehicleNo;
        }

        public void setVehicleNo(String vehicleNo) {
            this.vehicleNo = vehicleNo;
        }

        public long getDropTripEndTimeMillies() {
            return dropTripEndTimeMillies;
        }

        public void setDropTripEndTimeMillies(long dropTripEndTimeMillies) {
            this.dropTripEndTimeMillies = dropTripEndTimeMillies;
        }

        public long getDropTripStartTimeMillies() {
            return dropTripStartTimeMillies;
        }

        public void setDropTripStartTimeMillies(long dropTripStartTimeMillies) {
            this.dropTripStartTimeMillies = dropTripStartTimeMillies;
        }

        public String getDropTripEndTime() {
            return dropTripEndTime;
        }

        public void setDropTripEndTime(String dropTripEndTime) {
            this.dropTripEndTime = dropTripEndTime;
        }

        public String getDropTripStartTime() {
            return dropTripStartTime;
        }

        public void setDropTripStartTime(String dropTripStartTime) {
            this.dropTripStartTime = dropTripStartTime;
        }

        public long getTripEndTimeMillies() {
            return tripEndTimeMillies;
        }

        public void setTripEndTimeMillies(long tripEndTimeMillies) {
            this.tripEndTimeMillies = tripEndTimeMillies;
        }

        public long getTripStartTimeMillies() {
            return tripStartTimeMillies;
        }

        public void setTripStartTimeMillies(long tripStartTimeMillies) {
            this.tripStartTimeMillies = tripStartTimeMillies;
        }

        public String getTripEndTime() {
            return tripEndTime;
        }

        public void setTripEndTime(String tripEndTime) {
            this.tripEndTime = tripEndTime;
        }

        public String getTripStartTime() {
            return tripStartTime;
        }

        public void setTripStartTime(String tripStartTime) {
            this.tripStartTime = tripStartTime;
        }

    }
}
