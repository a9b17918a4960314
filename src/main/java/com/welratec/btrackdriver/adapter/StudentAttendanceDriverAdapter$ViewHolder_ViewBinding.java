/*
 * Connects each view field of the driver's attendance row holder to its view in the row layout,
 * and later drops those references. The constructor looks up twelve views by id under the source
 * view, including the attendance checkbox, close icon and trip-type label, and stores them in the
 * holder. unbind nulls all of them once. Calling unbind a second time throws.
 */
package com.welratec.btrackdriver.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.widget.CircleImageView;

public class StudentAttendanceDriverAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Keeps the holder so unbind can reach it. The field turns null once unbind has run.
   */
  private StudentAttendanceDriverAdapter.ViewHolder target;

  @UiThread
  public StudentAttendanceDriverAdapter$ViewHolder_ViewBinding(
      StudentAttendanceDriverAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if no view with that id exists under source, or if it is not of the
    // requested class. The quoted text names the field in the error.
    target.ivStudent = Utils.findRequiredViewAsType(source, R.id.iv_student, "field 'ivStudent'", CircleImageView.class);
    target.tvStudentname = Utils.findRequiredViewAsType(source, R.id.tv_studentname, "field 'tvStudentname'", TextView.class);
    target.tvClassName = Utils.findRequiredViewAsType(source, R.id.tv_class_name, "field 'tvClassName'", TextView.class);
    target.tvDivName = Utils.findRequiredViewAsType(source, R.id.tv_div_name, "field 'tvDivName'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
    target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.constraintLayout, "field 'constraintLayout'", ConstraintLayout.class);
    target.layStartTrip = Utils.findRequiredViewAsType(source, R.id.lay_start_trip, "field 'layStartTrip'", CardView.class);
    target.tvStudentStatus = Utils.findRequiredViewAsType(source, R.id.tv_student_status, "field 'tvStudentStatus'", TextView.class);
    target.tvAdditionalStudent = Utils.findRequiredViewAsType(source, R.id.tv_addition_student, "field 'tvAdditionalStudent'", TextView.class);
    target.chkAttendance = Utils.findRequiredViewAsType(source, R.id.chk_attendance, "field 'chkAttendance'", AppCompatCheckBox.class);
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
    target.tvTripType = Utils.findRequiredViewAsType(source, R.id.tv_trip_type, "field 'tvTripType'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StudentAttendanceDriverAdapter.ViewHolder target = this.target;
    // The local copy made before nulling the field lets this check catch a repeated unbind while
    // still clearing the holder's fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field leaves the holder with no references to the row's views.
    target.ivStudent = null;
    target.tvStudentname = null;
    target.tvClassName = null;
    target.tvDivName = null;
    target.tvAddress = null;
    target.constraintLayout = null;
    target.layStartTrip = null;
    target.tvStudentStatus = null;
    target.tvAdditionalStudent = null;
    target.chkAttendance = null;
    target.ivClose = null;
    target.tvTripType = null;
  }
}
