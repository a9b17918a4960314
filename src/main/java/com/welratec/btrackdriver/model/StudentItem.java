/*
 * Holds one stop's data as Gson reads it from JSON: a PointInfo with the stop's name, address,
 * trip type and student count, plus the list of StudentInfo records for the students at that
 * point. Each mapped field is bound to its JSON key by @SerializedName and carries @Expose, so a
 * Gson instance that requires @Expose still fills it. StudentInfo also keeps isChecked, viewType
 * and tagSort, which no JSON key names and whose values come from their setters.
 */
package com.welratec.btrackdriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StudentItem {

    @SerializedName("point_info")
    @Expose
    private PointInfo pointInfo;

    /**
     * Stays null when the JSON lacks student_info, while an empty JSON array gives an empty list,
     * so code that iterates it needs a null check first.
     */
    @SerializedName("student_info")
    @Expose
    private ArrayList<StudentInfo> studentInfo;

    public ArrayList<StudentInfo> getStudentInfo() {
        return studentInfo;
    }

    public void setStudentInfo(ArrayList<StudentInfo> studentInfo) {
        this.studentInfo = studentInfo;
    }

    public PointInfo getPointInfo() {
        return pointInfo;
    }

    public void setPointInfo(PointInfo pointInfo) {
        this.pointInfo = pointInfo;
    }

    public static class PointInfo {

        /**
         * Taken as sent in no_of_students; nothing here keeps it equal to the size of the
         * studentInfo list.
         */
        @SerializedName("no_of_students")
        @Expose
        private int noOfStudents;
        @SerializedName("point_name")
        @Expose
        private String pointName;
        @SerializedName("point_address")
        @Expose
        private String pointAddress;

        @SerializedName("trip_type")
        @Expose
        private String tripType;


        public int getNoOfStudents() {
            return noOfStudents;
        }

        public void setNoOfStudents(int noOfStudents) {
            this.noOfStudents = noOfStudents;
        }

        public String getPointName() {
            return pointName;
        }

        public void setPointName(String pointName) {
            this.pointName = pointName;
        }

        public String getPointAddress() {
            return pointAddress;
        }

        public void setPointAddress(String pointAddress) {
            this.pointAddress = pointAddress;
        }

        public String getTripType() {
            return tripType;
        }

        public void setTripType(String tripType) {
            this.tripType = tripType;
        }


    }

    /**
     * One student at the point; the boolean flags come straight from the JSON and are false when
     * their keys are absent.
     */
    public static class StudentInfo {

        /**
         * Named mClass because class is a Java keyword; the annotation still binds it to the JSON
         * key class.
         */
        @SerializedName("class")
        @Expose
        private String mClass;
        @SerializedName("first_name")
        @Expose
        private String firstName;
        @SerializedName("tag")
        @Expose
        private String tag;
        @SerializedName("last_name")
        @Expose
        private String lastName;
        @SerializedName("student_id")
        @Expose
        private int studentId;
        @SerializedName("is_attend")
        @Expose
        private boolean isAttend;
        @SerializedName("action")
        @Expose
        private String action;
        @SerializedName("other_trip_student")
        @Expose
        private boolean otherTripStudent;
        @SerializedName("other_point_student")
        @Expose
        private boolean otherPointStudent;
        @SerializedName("boarded_from_other_point")
        @Expose
        private boolean boardedFromOtherPoint;

        @SerializedName("student_was")
        @Expose
        private String studentWas;

        @SerializedName("division")
        @Expose
        private String division;

        @SerializedName("imageid")
        @Expose
        private int imageid;
        @SerializedName("address")
        @Expose
        private String address;
        private boolean isChecked;
        private int viewType = 0;

        private int tagSort;


        /**
         * Sets only these six fields: action, studentWas, division and address stay null, the
         * three trip and point flags stay false, and imageid, viewType and tagSort stay 0.
         */
        public StudentInfo(String mClass, String firstName, String tag, String lastName, int studentId, boolean isAttend) {
            this.mClass = mClass;
            this.firstName = firstName;
            this.tag = tag;
            this.lastName = lastName;
            this.studentId = studentId;
            this.isAttend = isAttend;
        }

        /**
         * Pads studentWas with parentheses and a space on each side, so "absent" gives " (absent)
         * ". A null or empty value gives "", which lets callers append the result to a name
         * without a check.
         */
        public String getStudentTripStatus() {
            if (studentWas != null && !studentWas.equalsIgnoreCase("")) {
                return " (" + studentWas + ") ";
            } else {
                return "";
            }
        }

        /**
         * Stores the status unpadded in studentWas; the parentheses and spaces are added only when
         * it is read back through getStudentTripStatus.
         */
        public void setStudentTripStatus(String tripStatus) {
            this.studentWas = tripStatus;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }

        public String getmClass() {
            return mClass;
        }

        public void setmClass(String mClass) {
            this.mClass = mClass;
        }

        public boolean isOtherTripStudent() {
            return otherTripStudent;
        }

        public boolean isOtherPointStudent() {
            return otherPointStudent;
        }

        /**
         * isAttend() and setAttend share one field with getIsAttend() and setIsAttend(), as do
         * isChecked() and setChecked() with getIsChecked() and setIsChecked(), and the two
         * otherTripStudent and otherPointStudent getters. A value set through one pair is seen
         * through the other.
         */
        public boolean isAttend() {
            return isAttend;
        }

        public void setAttend(boolean attend) {
            isAttend = attend;
        }

        public boolean isBoardedFromOtherPoint() {
            return boardedFromOtherPoint;
        }

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        /**
         * Turns a missing action into "" so callers can compare or show it without a null check;
         * the other String getters, such as getTag and getDivision, have no such fallback and can
         * return null.
         */
        public String getAction() {

            if (action == null)
                return "";
            else
                return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public boolean getOtherTripStudent() {
            return otherTripStudent;
        }

        public void setOtherTripStudent(boolean otherTripStudent) {
            this.otherTripStudent = otherTripStudent;
        }

        public String getDivision() {
            return division;
        }

        public void setDivision(String division) {
            this.division = division;
        }

        public boolean getOtherPointStudent() {
            return otherPointStudent;
        }

        public void setOtherPointStudent(boolean otherPointStudent) {
            this.otherPointStudent = otherPointStudent;
        }

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public int getStudentId() {
            return studentId;
        }

        public void setStudentId(int studentId) {
            this.studentId = studentId;
        }

        public boolean getIsAttend() {
            return isAttend;
        }

        public void setIsAttend(boolean isAttend) {
            this.isAttend = isAttend;
        }

        public boolean getBoardedFromOtherPoint() {
            return boardedFromOtherPoint;
        }

        public void setBoardedFromOtherPoint(boolean boardedFromOtherPoint) {
            this.boardedFromOtherPoint = boardedFromOtherPoint;
        }

        public int getImageid() {
            return imageid;
        }

        public void setImageid(int imageid) {
            this.imageid = imageid;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public boolean getIsChecked() {
            return isChecked;
        }

        public void setIsChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }

        /**
         * Stays 0 unless set; setViewType accepts any int without a range check.
         */
        public int getViewType() {
            return viewType;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        public int getTagSort() {
            return tagSort;
        }

        public void setTagSort(int tagSort) {
            this.tagSort = tagSort;
        }
    }

}
