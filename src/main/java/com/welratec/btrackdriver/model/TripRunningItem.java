/*
 * Holds trip progress as Gson reads it: the trip_running flag and the integer values listed in
 * visited_points, which stay null if that key is absent. Serializable, so it can pass through Java
 * serialization.
 */
package com.welratec.btrackdriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TripRunningItem implements Serializable {

    @SerializedName("visited_points")
    @Expose
    private ArrayList<Integer> visitedPoints = null;

    @SerializedName("trip_running")
    @Expose
    private boolean tripRunning;

    public ArrayList<Integer> getVisitedPoints() {
        return visitedPoints;
    }

    public void setVisitedPoints(ArrayList<Integer> visitedPoints) {
        this.visitedPoints = visitedPoints;
    }

    /**
     * False when the JSON omits trip_running.
     */
    public boolean getTripRunning() {
        return tripRunning;
    }

    public void setTripRunning(boolean tripRunning) {
        this.tripRunning = tripRunning;
    }

}
