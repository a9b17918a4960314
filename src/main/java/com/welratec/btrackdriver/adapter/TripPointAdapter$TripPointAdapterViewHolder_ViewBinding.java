/*
 * Connects the six view fields of the trip point row holder to the views of an inflated row, and
 * clears them again on unbind(). The constructor resolves each id within the given row and fails,
 * naming the field, if a view is missing or of another type. unbind() nulls the same six fields
 * once and throws if called again on the same instance.
 */
package com.welratec.btrackdriver.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welratec.btrackdriver.R;

public class TripPointAdapter$TripPointAdapterViewHolder_ViewBinding implements Unbinder {
  private TripPointAdapter.TripPointAdapterViewHolder target;

  @UiThread
  public TripPointAdapter$TripPointAdapterViewHolder_ViewBinding(TripPointAdapter.TripPointAdapterViewHolder target,
      View source) {
    this.target = target;

    target.tvPointName = Utils.findRequiredViewAsType(source, R.id.tv_point_name, "field 'tvPointName'", TextView.class);
    target.tvPointNo = Utils.findRequiredViewAsType(source, R.id.tv_point_no, "field 'tvPointNo'", TextView.class);
    target.tvPointAddress = Utils.findRequiredViewAsType(source, R.id.tv_point_address, "field 'tvPointAddress'", TextView.class);
    target.tvTotalStudents = Utils.findRequiredViewAsType(source, R.id.tv_total_students, "field 'tvTotalStudents'", TextView.class);
    target.ivTripStopIcon = Utils.findRequiredViewAsType(source, R.id.iv_trip_stop_icon, "field 'ivTripStopIcon'", ImageView.class);
    target.tvPointStatus = Utils.findRequiredViewAsType(source, R.id.tv_point_status, "field 'tvPointStatus'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TripPointAdapter.TripPointAdapterViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first marks this binding as spent before the fields are released.
    this.target = null;

    target.tvPointName = null;
    target.tvPointNo = null;
    target.tvPointAddress = null;
    target.tvTotalStudents = null;
    target.ivTripStopIcon = null;
    target.tvPointStatus = null;
  }
}
