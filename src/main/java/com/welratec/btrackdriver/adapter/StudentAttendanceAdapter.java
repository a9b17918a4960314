/*
 * Shows a read-only list of students at one trip point, giving each row's name, class, division,
 * address, photo and attendance result. The list and three point-level strings arrive together
 * through addItem, and setPointStatus later changes pointStatus alone; both redraw every row.
 * onBindViewHolder reads those strings on every bind. pointStatus starts null, so it must be set
 * through addItem or setPointStatus before any row is bound. Two flags on each student, other trip
 * and other point, choose one colour shared by the photo border and the status line, and they also
 * choose the status message.
 */
package com.welratec.btrackdriver.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.extra.ImageHelper;
import com.welratec.btrackdriver.model.StudentItem.StudentInfo;
import com.welratec.btrackdriver.widget.CircleImageView;

import java.util.ArrayList;

public class StudentAttendanceAdapter extends RecyclerView.Adapter<StudentAttendanceAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<StudentInfo> alStudent;
    /**
     * tripType and pointName start empty, so the drop/start test in onBindViewHolder is false
     * until addItem sets them.
     */
    private String tripType = "", pointName = "", pointStatus;

    public StudentAttendanceAdapter(Context mContext) {
        this.mContext = mContext;
        alStudent = new ArrayList<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.lay_student_detail_overview, viewGroup, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        final StudentInfo model = alStudent.get(i);
        // The trip status is appended straight after the last name with no separator. For example,
        // first "A", last "B" and status "C" give "A BC".
        viewHolder.tvStudentName.setText(model.getFirstName().concat(" " + model.getLastName()).concat(model.getStudentTripStatus()));
        viewHolder.tvClassName.setText(model.getmClass().concat(" " + mContext.getString(R.string.standard)));
        viewHolder.tvDivName.setText(model.getDivision().concat(" " + mContext.getString(R.string.division)));
        viewHolder.tvAddress.setText(model.getAddress());
        ImageHelper.loadImage(mContext, viewHolder.ivStudent, model.getFirstName(), String.valueOf(model.getImageid()));
        viewHolder.ivStudent.setBorderColor(getStudentStatusColor(model));
        viewHolder.tvStudentStatus.setTextColor(getStudentStatusColor(model));
        viewHolder.tvStudentStatus.setText(getString(model));
        viewHolder.layStartTrip.setCardElevation(0f);
        // Attendance colour: an "Upcoming" point (any case) gives grey whatever isAttend says.
        // Otherwise the enable colour marks attended students and the absent colour marks the
        // rest. The next line picks the text the same way.
        viewHolder.tvAttendance.setTextColor(ContextCompat.getColor(mContext, pointStatus.equalsIgnoreCase("Upcoming") ? R.color.colorLightGrey : (model.getIsAttend() ? R.color.colorEnable : R.color.colorAbsent)));
        viewHolder.tvAttendance.setText(pointStatus.equalsIgnoreCase("Upcoming") ? mContext.getString(R.string.not_attend) : model.getIsAttend() ? mContext.getString(R.string.present) : mContext.getString(R.string.absent));
        viewHolder.ivAttendance.setImageResource(getStatusImage(model));
        // At the start point of a drop trip the status line is hidden for every row. Otherwise
        // getVisibility decides.
        boolean notAttend = tripType.equalsIgnoreCase("drop") && pointName.equalsIgnoreCase("start");
        viewHolder.tvStudentStatus.setVisibility(notAttend ? View.GONE : getVisibility(model));
    }

    /**
     * Empties the list object held at the moment. After addItem that is the caller's own list, so
     * clear empties the caller's list as well.
     */
    public void clear() {
        alStudent.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return alStudent.size();
    }

    public void addItem(ArrayList<StudentInfo> alStudent, String pointStatus, String tripType, String pointName) {
        this.pointStatus = pointStatus;
        this.pointName = pointName;
        this.tripType = tripType;
        // Keeps the caller's list itself, not a copy. Any later change the caller makes to it
        // shows here once the adapter is notified.
        this.alStudent = alStudent;
        notifyDataSetChanged();
    }

    /**
     * Views are bound by ButterKnife in the constructor. The border colour set there is only a
     * starting value, because onBindViewHolder replaces it on every bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.constraintLayout)
        ConstraintLayout constraintLayout;
        @BindView(R.id.lay_start_trip)
        CardView layStartTrip;
        @BindView(R.id.tv_student_status)
        TextView tvStudentStatus;
        @BindView(R.id.tv_attendance)
        TextView tvAttendance;
        @BindView(R.id.iv_student)
        CircleImageView ivStudent;
        @BindView(R.id.iv_attendance)
        AppCompatImageView ivAttendance;
        @BindView(R.id.tv_studentname)
        TextView tvStudentName;
        @BindView(R.id.tv_class_name)
        TextView tvClassName;
        @BindView(R.id.tv_div_name)
        TextView tvDivName;
        @BindView(R.id.tv_address)
        TextView tvAddress;


        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            ivStudent.setBorderColor(Color.BLACK);
            ivStudent.setBorderOverlay(true);
            ivStudent.setBorderWidth(5);
        }
    }

    /**
     * The other-trip flag wins over the other-point flag. The method returns a resolved colour
     * value, not a resource id.
     */
    private int getStudentStatusColor(StudentInfo model) {
        int color;
        if (model.getOtherTripStudent()) color = R.color.colorAbsent;
        else if (model.getOtherPointStudent()) color = R.color.colorEnable;
        else color = R.color.colorBlack;
        return ContextCompat.getColor(mContext, color);
    }

    /**
     * The status line shows only for flagged students.
     */
    private int getVisibility(StudentInfo model) {
        int visible;
        if (model.getOtherTripStudent()) visible = View.VISIBLE;
        else if (model.getOtherPointStudent()) visible = View.VISIBLE;
        else visible = View.GONE;
        return visible;
    }

    /**
     * Unflagged students get an empty string. For other-point students, the action "drop" (any
     * case) picks the step-out message, and any other action picks the step-in message.
     */
    private String getString(StudentInfo model) {
        String studentStatus = "";
        if (model.getOtherTripStudent()) {
            studentStatus = mContext.getString(R.string.student_enter_in_wrong_bus);
        } else if (model.getOtherPointStudent()) {
            boolean stepOut = model.getAction().equalsIgnoreCase("drop");
            studentStatus = stepOut ? mContext.getString(R.string.student_step_out_at_another_location) : mContext.getString(R.string.student_step_in_at_another_location);
        }
        return studentStatus;
    }

    /**
     * Changes only pointStatus and redraws all rows. The list, tripType and pointName stay as
     * addItem left them.
     */
    public void setPointStatus(String pointStatus) {
        this.pointStatus = pointStatus;
        notifyDataSetChanged();
    }

    private int getStatusImage(StudentInfo modal) {
        // A String switch matches exact case, and a null pointStatus throws here. "Visited" and
        // "Missed" show the verified or absent icon by isAttend. "Upcoming" and any other value
        // show the not-attend icon.
        switch (pointStatus) {
            case "Upcoming":
                return R.drawable.ic_not_attend;
            case "Visited":
            case "Missed":
                return modal.getIsAttend() ? R.drawable.ic_verified_blue : R.drawable.ic_absent;
            default:
                return R.drawable.ic_not_attend;
        }
    }
}
