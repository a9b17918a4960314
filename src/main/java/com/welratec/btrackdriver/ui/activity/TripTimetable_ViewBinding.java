/*
 * Assigns TripTimetable's four @BindView fields from its layout. ButterKnife.bind creates this
 * binding when the activity calls it. No listeners are attached, so unbind only sets the fields to
 * null. unbind may run only once, and TripTimetable calls it from onDestroy.
 */
package com.welratec.btrackdriver.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welratec.btrackdriver.R;

public class TripTimetable_ViewBinding implements Unbinder {
  private TripTimetable target;

  @UiThread
  public TripTimetable_ViewBinding(TripTimetable target) {
    // This relies on setContentView having run, since the lookups search the decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TripTimetable_ViewBinding(TripTimetable target, View source) {
    this.target = target;

    // Each lookup fails, with a message naming the field, if the id is missing or the view's type
    // does not match.
    target.rvTripOverviewData = Utils.findRequiredViewAsType(source, R.id.rv_overview, "field 'rvTripOverviewData'", RecyclerView.class);
    target.tvNoData = Utils.findRequiredViewAsType(source, R.id.txtNoData, "field 'tvNoData'", TextView.class);
    target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefresh'", SwipeRefreshLayout.class);
    target.panelProgressbar = Utils.findRequiredViewAsType(source, R.id.panel_progressbar, "field 'panelProgressbar'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TripTimetable target = this.target;
    // A second unbind throws here, because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvTripOverviewData = null;
    target.tvNoData = null;
    target.swipeRefresh = null;
    target.panelProgressbar = null;
  }
}
