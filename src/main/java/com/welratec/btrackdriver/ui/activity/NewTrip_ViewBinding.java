/*
 * Connects a NewTrip screen to its layout. The two-argument constructor finds each required view
 * under the source view by resource id, casts it where the field has a type, and writes it into
 * the target's fields. It gives five buttons a debouncing click listener that passes the clicked
 * view to target.onClick, which tells the buttons apart. unbind undoes all of this and may run
 * only once per binding. The one-argument constructor uses the activity window's decor view as the
 * source, so the layout must already be set when it runs.
 */
package com.welratec.btrackdriver.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.widget.MyEditText;

public class NewTrip_ViewBinding implements Unbinder {
  /**
   * Held only until unbind runs; null afterwards marks the binding as cleared.
   */
  private NewTrip target;

  /**
   * Each button view is kept here as well as in the target, so unbind can still detach its
   * listener after the target's fields are nulled.
   */
  private View btnStartPointView;

  private View btnSavePointView;

  private View btnEndPointView;

  private View btnAddPointView;

  private View btnSaveTripView;

  @UiThread
  public NewTrip_ViewBinding(NewTrip target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewTrip_ViewBinding(final NewTrip target, View source) {
    this.target = target;

    View view;
    // The quoted description goes into the error raised when the id is absent or the view has
    // another type.
    target.bottomSheet = Utils.findRequiredViewAsType(source, R.id.bottomsheet_trip_name, "field 'bottomSheet'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_start_point, "field 'btnStartPoint' and method 'onClick'");
    target.btnStartPoint = Utils.castView(view, R.id.btn_start_point, "field 'btnStartPoint'", Button.class);
    btnStartPointView = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier debounced click is
    // still being handled, so a double tap does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_save_point, "field 'btnSavePoint' and method 'onClick'");
    target.btnSavePoint = Utils.castView(view, R.id.btn_save_point, "field 'btnSavePoint'", Button.class);
    btnSavePointView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_end_point, "field 'btnEndPoint' and method 'onClick'");
    target.btnEndPoint = Utils.castView(view, R.id.btn_end_point, "field 'btnEndPoint'", Button.class);
    btnEndPointView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.etTripName = Utils.findRequiredViewAsType(source, R.id.et_trip_name, "field 'etTripName'", MyEditText.class);
    target.layAddEndPoint = Utils.findRequiredViewAsType(source, R.id.lay_add_end_point, "field 'layAddEndPoint'", ViewGroup.class);
    // The add-point and save-trip buttons get only a listener and no target field, so these saved
    // views are the only references to them here.
    view = Utils.findRequiredView(source, R.id.btn_add_point, "method 'onClick'");
    btnAddPointView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_save_trip, "method 'onClick'");
    btnSaveTripView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NewTrip target = this.target;
    // A second unbind fails here instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bottomSheet = null;
    target.btnStartPoint = null;
    target.btnSavePoint = null;
    target.btnEndPoint = null;
    target.etTripName = null;
    target.layAddEndPoint = null;

    btnStartPointView.setOnClickListener(null);
    btnStartPointView = null;
    btnSavePointView.setOnClickListener(null);
    btnSavePointView = null;
    btnEndPointView.setOnClickListener(null);
    btnEndPointView = null;
    btnAddPointView.setOnClickListener(null);
    btnAddPointView = null;
    btnSaveTripView.setOnClickListener(null);
    btnSaveTripView = null;
  }
}
