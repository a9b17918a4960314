/*
 * Gson model for one route point's status, id, student count and type. The getters turn missing
 * values into display-ready text. getPointStatusLocalize maps an English status word to a
 * localized string resource.
 */
package com.welratec.btrackdriver.model;

import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welratec.btrackdriver.R;

public class PointStatusItem {
    @Expose
    @SerializedName("point_status")
    private String pointStatus;
    @Expose
    @SerializedName("point_id")
    private int pointId;
    @Expose
    @SerializedName("students")
    private String students;
    @Expose
    @SerializedName("type")
    private String type;

    public String getPointStatus() {
        return pointStatus;
    }

    public void setPointStatus(String pointStatus) {
        this.pointStatus = pointStatus;
    }

    public int getPointId() {
        return pointId;
    }

    public void setPointId(int pointId) {
        this.pointId = pointId;
    }

    /**
     * A missing "students" value reads as "0", so callers can show or parse it without a null
     * check.
     */
    public String getStudents() {
        return students == null ? "0" : students;
    }

    public void setStudents(String students) {
        this.students = students;
    }

    /**
     * Returns the type wrapped for appending after a name, so "A" becomes " (A)" with a leading
     * space, and a missing type becomes "".
     */
    public String getType() {
        return type == null ? "" : " (".concat(type).concat(")");
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Takes the status as a parameter instead of reading pointStatus. Matching is exact and
     * case-sensitive, so "completed" or any unknown value falls through to the "Upcoming" text.
     */
    public String getPointStatusLocalize(Context context, String str_pointStatus) {
        Log.e("status", str_pointStatus);
        switch (str_pointStatus) {
            case "Upcoming":
                return context.getResources().getString(R.string.upcoming);
            case "Missed":
                return context.getResources().getString(R.string.missed);
            case "Completed":
                return context.getResources().getString(R.string.complete);
            case "Visited":
                return context.getResources().getString(R.string.visited);
        }
        return context.getResources().getString(R.string.upcoming);
    }
}
