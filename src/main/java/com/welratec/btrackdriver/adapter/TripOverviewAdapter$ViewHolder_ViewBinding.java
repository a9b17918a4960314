/*
 * Connects the trip overview row holder's eighteen view fields to the views of an inflated row,
 * and later clears them. The constructor looks up each id inside the given row view and stores the
 * result in the matching holder field, so the holder's bind code can use the fields directly.
 * unbind() undoes this and may run only once per instance.
 */
package com.welratec.btrackdriver.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welratec.btrackdriver.R;

public class TripOverviewAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being filled. The constructor sets it and unbind() resets it to null, which also
   * serves as the marker that the binding is already released.
   */
  private TripOverviewAdapter.ViewHolder target;

  @UiThread
  public TripOverviewAdapter$ViewHolder_ViewBinding(TripOverviewAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails at once, with an error naming the field, if the row lacks the id or the
    // view is not of the requested type. A layout change that drops or retypes a view therefore
    // shows up when the holder is created, not when the view is first used.
    target.tvTripName = Utils.findRequiredViewAsType(source, R.id.tv_trip_name, "field 'tvTripName'", TextView.class);
    target.tvPickupDeparture = Utils.findRequiredViewAsType(source, R.id.tv_pickup_departure, "field 'tvPickupDeparture'", TextView.class);
    target.tvPickUpArrival = Utils.findRequiredViewAsType(source, R.id.tv_pickup_arrival, "field 'tvPickUpArrival'", TextView.class);
    target.tvDropDeparture = Utils.findRequiredViewAsType(source, R.id.tv_drop_departure, "field 'tvDropDeparture'", TextView.class);
    target.tvDropArrival = Utils.findRequiredViewAsType(source, R.id.tv_drop_arrival, "field 'tvDropArrival'", TextView.class);
    target.tvPickUpDuration = Utils.findRequiredViewAsType(source, R.id.tv_pickup_duration, "field 'tvPickUpDuration'", TextView.class);
    target.tvDropDuration = Utils.findRequiredViewAsType(source, R.id.tv_drop_duration, "field 'tvDropDuration'", TextView.class);
    target.tvTotalStudents = Utils.findRequiredViewAsType(source, R.id.tv_total_students, "field 'tvTotalStudents'", TextView.class);
    target.ivTripTypePickup = Utils.findRequiredViewAsType(source, R.id.iv_trip_type_pickup, "field 'ivTripTypePickup'", ImageView.class);
    target.ivTripTypeDrop = Utils.findRequiredViewAsType(source, R.id.iv_trip_type_drop, "field 'ivTripTypeDrop'", ImageView.class);
    target.rbMon = Utils.findRequiredViewAsType(source, R.id.rb_mon, "field 'rbMon'", RadioButton.class);
    target.rbTue = Utils.findRequiredViewAsType(source, R.id.rb_tue, "field 'rbTue'", RadioButton.class);
    target.rbWeb = Utils.findRequiredViewAsType(source, R.id.rb_wed, "field 'rbWeb'", RadioButton.class);
    target.rbThu = Utils.findRequiredViewAsType(source, R.id.rb_thu, "field 'rbThu'", RadioButton.class);
    target.rbFri = Utils.findRequiredViewAsType(source, R.id.rb_fri, "field 'rbFri'", RadioButton.class);
    target.rbSat = Utils.findRequiredViewAsType(source, R.id.rb_sat, "field 'rbSat'", RadioButton.class);
    target.rbSun = Utils.findRequiredViewAsType(source, R.id.rb_sun, "field 'rbSun'", RadioButton.class);
    target.tvBusNo = Utils.findRequiredViewAsType(source, R.id.tv_bus_no, "field 'tvBusNo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TripOverviewAdapter.ViewHolder target = this.target;
    // A second unbind() on the same instance throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field the constructor set, so the holder no longer keeps the row's views
    // reachable. This list must stay in step with the constructor's list.
    target.tvTripName = null;
    target.tvPickupDeparture = null;
    target.tvPickUpArrival = null;
    target.tvDropDeparture = null;
    target.tvDropArrival = null;
    target.tvPickUpDuration = null;
    target.tvDropDuration = null;
    target.tvTotalStudents = null;
    target.ivTripTypePickup = null;
    target.ivTripTypeDrop = null;
    target.rbMon = null;
    target.rbTue = null;
    target.rbWeb = null;
    target.rbThu = null;
    target.rbFri = null;
    target.rbSat = null;
    target.rbSun = null;
    target.tvBusNo = null;
  }
}
