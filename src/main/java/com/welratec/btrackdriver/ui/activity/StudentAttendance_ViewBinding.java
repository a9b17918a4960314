/*
 * Assigns fifteen views of the StudentAttendance layout to the activity's fields, including a
 * ZXing scanner view and a select-all checkbox. Only the QR-code image gets a click listener, and
 * it forwards to onViewClicked with no arguments. unbind sets all fifteen fields back to null and
 * removes that one listener. Binding has to happen after the activity's content view is set, and
 * unbind may be called only once.
 */
package com.welratec.btrackdriver.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welratec.btrackdriver.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class StudentAttendance_ViewBinding implements Unbinder {
  private StudentAttendance target;

  /**
   * This is the only stored view because the QR-code image is the only one given a listener, and
   * unbind must remove it.
   */
  private View view2131230876;

  @UiThread
  public StudentAttendance_ViewBinding(StudentAttendance target) {
    // This uses the decor view, so views exist only if setContentView has already run; otherwise
    // each required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StudentAttendance_ViewBinding(final StudentAttendance target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails, with a message naming the field, if the id is absent from the
    // layout or the view has a different type.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.tvTitleStopName = Utils.findRequiredViewAsType(source, R.id.tv_title_stop_name, "field 'tvTitleStopName'", TextView.class);
    target.tvTitleAddress = Utils.findRequiredViewAsType(source, R.id.tv_title_address, "field 'tvTitleAddress'", TextView.class);
    target.tvTitleTotalStudentLabel = Utils.findRequiredViewAsType(source, R.id.tv_title_total_student_label, "field 'tvTitleTotalStudentLabel'", TextView.class);
    target.rvStudentList = Utils.findRequiredViewAsType(source, R.id.rv_student_list, "field 'rvStudentList'", RecyclerView.class);
    target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btnSubmit'", Button.class);
    target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvNoData'", TextView.class);
    // The description names both the field and the handler method, so a failure message points to
    // both.
    view = Utils.findRequiredView(source, R.id.iv_qr_code, "field 'ivQrCode' and method 'onViewClicked'");
    target.ivQrCode = Utils.castView(view, R.id.iv_qr_code, "field 'ivQrCode'", ImageView.class);
    view2131230876 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is not passed on, so onViewClicked here takes no parameters, unlike the
        // start-up screen's handler.
        target.onViewClicked();
      }
    });
    target.fabAddStudent = Utils.findRequiredViewAsType(source, R.id.fab_add_student, "field 'fabAddStudent'", FloatingActionButton.class);
    target.bottomScanner = Utils.findRequiredViewAsType(source, R.id.bottom_scanner, "field 'bottomScanner'", ConstraintLayout.class);
    // The layout must declare a ZXingScannerView at this id, or the typed lookup fails.
    target.viewQrScanner = Utils.findRequiredViewAsType(source, R.id.view_qr_scanner, "field 'viewQrScanner'", ZXingScannerView.class);
    target.chkAll = Utils.findRequiredViewAsType(source, R.id.chk_all, "field 'chkAll'", AppCompatCheckBox.class);
    target.clAll = Utils.findRequiredViewAsType(source, R.id.cl_all, "field 'clAll'", ConstraintLayout.class);
    target.tvStudents = Utils.findRequiredViewAsType(source, R.id.tv_students, "field 'tvStudents'", TextView.class);
    target.toolbarScanner = Utils.findRequiredViewAsType(source, R.id.toolbar_scanner, "field 'toolbarScanner'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StudentAttendance target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means a repeated unbind hits the guard above instead of
    // writing to a released activity.
    this.target = null;

    target.ivBack = null;
    target.tvTitleStopName = null;
    target.tvTitleAddress = null;
    target.tvTitleTotalStudentLabel = null;
    target.rvStudentList = null;
    target.btnSubmit = null;
    target.tvNoData = null;
    target.ivQrCode = null;
    target.fabAddStudent = null;
    target.bottomScanner = null;
    target.viewQrScanner = null;
    target.chkAll = null;
    target.clAll = null;
    target.tvStudents = null;
    target.toolbarScanner = null;

    // Removing the listener drops its captured reference to the activity.
    view2131230876.setOnClickListener(null);
    view2131230876 = null;
  }
}
