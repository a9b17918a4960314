/*
 * Connects each view field of the attendance-list row holder to its view in the row layout, and
 * later drops those references. The constructor looks up ten views by id under the given source
 * view and stores them in the holder. unbind reverses this once. The constructor must run first,
 * and unbind may follow at most once, because a second call throws.
 */
package com.welratec.btrackdriver.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.widget.CircleImageView;

public class StudentAttendanceAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Keeps the holder so unbind can reach it. Setting it to null is what marks the bindings as
   * cleared.
   */
  private StudentAttendanceAdapter.ViewHolder target;

  @UiThread
  public StudentAttendanceAdapter$ViewHolder_ViewBinding(StudentAttendanceAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if no view with that id exists under source, or if the view is not of the
    // requested class. The quoted text names the field in that error message.
    target.ivStudent = Utils.findRequiredViewAsType(source, R.id.iv_student, "field 'ivStudent'", CircleImageView.class);
    target.tvStudentName = Utils.findRequiredViewAsType(source, R.id.tv_studentname, "field 'tvStudentName'", TextView.class);
    target.tvClassName = Utils.findRequiredViewAsType(source, R.id.tv_class_name, "field 'tvClassName'", TextView.class);
    target.tvDivName = Utils.findRequiredViewAsType(source, R.id.tv_div_name, "field 'tvDivName'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
    target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.constraintLayout, "field 'constraintLayout'", ConstraintLayout.class);
    target.layStartTrip = Utils.findRequiredViewAsType(source, R.id.lay_start_trip, "field 'layStartTrip'", CardView.class);
    target.tvStudentStatus = Utils.findRequiredViewAsType(source, R.id.tv_student_status, "field 'tvStudentStatus'", TextView.class);
    target.tvAttendance = Utils.findRequiredViewAsType(source, R.id.tv_attendance, "field 'tvAttendance'", TextView.class);
    target.ivAttendance = Utils.findRequiredViewAsType(source, R.id.iv_attendance, "field 'ivAttendance'", AppCompatImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StudentAttendanceAdapter.ViewHolder target = this.target;
    // Copying the field into a local before nulling it lets this check catch a repeated unbind
    // while the local still reaches the holder's fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field leaves the holder with no references to the row's views.
    target.ivStudent = null;
    target.tvStudentName = null;
    target.tvClassName = null;
    target.tvDivName = null;
    target.tvAddress = null;
    target.constraintLayout = null;
    target.layStartTrip = null;
    target.tvStudentStatus = null;
    target.tvAttendance = null;
    target.ivAttendance = null;
  }
}
