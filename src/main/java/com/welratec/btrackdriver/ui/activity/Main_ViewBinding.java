/*
 * Binds the Main activity's view fields to views found under a root view and routes clicks on four
 * of them to Main.onClick, then undoes all of it in unbind. The one-argument constructor uses the
 * window's decor view as that root and hands off to the two-argument constructor, which does every
 * lookup. The four click-view fields keep the views that received listeners so unbind can detach
 * them. unbind may run once per instance; a second call throws.
 */
package com.welratec.btrackdriver.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welratec.btrackdriver.R;

public class Main_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also serves as the marker that the bindings are already cleared.
   */
  private Main target;

  /**
   * Held apart from target.icMenu so unbind can still reach the view after it has nulled the
   * activity's fields.
   */
  private View icMenuClickView;

  private View fabCreateTripClickView;

  private View fabTimeTableClickView;

  private View ivTripPreviewClickView;

  @UiThread
  public Main_ViewBinding(Main target) {
    // The activity's layout must already be set, or the required lookups below find nothing and
    // fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Main_ViewBinding(final Main target, View source) {
    this.target = target;

    View view;
    // A required lookup fails with an error naming the field if the id is absent from the root or
    // the view has the wrong type.
    target.tvTripName = Utils.findRequiredViewAsType(source, R.id.tv_trip_name, "field 'tvTripName'", TextView.class);
    target.tvDeparture = Utils.findRequiredViewAsType(source, R.id.tv_departure, "field 'tvDeparture'", TextView.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'tvDuration'", TextView.class);
    target.tvArrival = Utils.findRequiredViewAsType(source, R.id.tv_arrival, "field 'tvArrival'", TextView.class);
    target.tvCurrentDate = Utils.findRequiredViewAsType(source, R.id.tv_current_date, "field 'tvCurrentDate'", TextView.class);
    target.tvTotalStudents = Utils.findRequiredViewAsType(source, R.id.tv_total_students, "field 'tvTotalStudents'", TextView.class);
    // Found as a plain View before the cast, because the same view also receives the click
    // listener and is stored in icMenuClickView.
    view = Utils.findRequiredView(source, R.id.ic_menu, "field 'icMenu' and method 'onClick'");
    target.icMenu = Utils.castView(view, R.id.ic_menu, "field 'icMenu'", ImageButton.class);
    icMenuClickView = view;
    // The debouncing listener ignores further clicks until the main thread has handled the current
    // one, so a rapid double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Every routed view calls the same onClick, so Main must tell them apart by the clicked
        // view.
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_create_trip, "field 'fabCreateTrip' and method 'onClick'");
    target.fabCreateTrip = Utils.castView(view, R.id.fab_create_trip, "field 'fabCreateTrip'", FloatingActionButton.class);
    fabCreateTripClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_time_table, "field 'fabTimeTable' and method 'onClick'");
    target.fabTimeTable = Utils.castView(view, R.id.fab_time_table, "field 'fabTimeTable'", FloatingActionButton.class);
    fabTimeTableClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // fabStartTrip gets no listener here, so its clicks are not routed to onClick by this binding.
    target.fabStartTrip = Utils.findRequiredViewAsType(source, R.id.fab_start_trip, "field 'fabStartTrip'", FloatingActionButton.class);
    target.panelTripDetail = Utils.findRequiredViewAsType(source, R.id.panel_trip_detail, "field 'panelTripDetail'", ViewGroup.class);
    target.paneNoData = Utils.findRequiredViewAsType(source, R.id.panel_no_data, "field 'paneNoData'", ViewGroup.class);
    target.ivTripType = Utils.findRequiredViewAsType(source, R.id.iv_trip_type, "field 'ivTripType'", ImageView.class);
    target.tvBusNo = Utils.findRequiredViewAsType(source, R.id.tv_bus_no, "field 'tvBusNo'", TextView.class);
    target.tvEstStartTrip = Utils.findRequiredViewAsType(source, R.id.tv_est_start_trip, "field 'tvEstStartTrip'", TextView.class);
    target.tvRunning = Utils.findRequiredViewAsType(source, R.id.tv_running, "field 'tvRunning'", TextView.class);
    target.tvTripStatsMessage = Utils.findRequiredViewAsType(source, R.id.tv_trip_status_message, "field 'tvTripStatsMessage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_trip_preview, "field 'ivTripPreview' and method 'onClick'");
    target.ivTripPreview = Utils.castView(view, R.id.iv_trip_preview, "field 'ivTripPreview'", ImageView.class);
    ivTripPreviewClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Main target = this.target;
    // This guard makes a repeated unbind fail loudly instead of calling setOnClickListener on the
    // already-nulled click views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, every bound field on Main is null, so Main code that runs after unbind must not
    // touch these views.
    target.tvTripName = null;
    target.tvDeparture = null;
    target.tvDuration = null;
    target.tvArrival = null;
    target.tvCurrentDate = null;
    target.tvTotalStudents = null;
    target.icMenu = null;
    target.fabCreateTrip = null;
    target.fabTimeTable = null;
    target.fabStartTrip = null;
    target.panelTripDetail = null;
    target.paneNoData = null;
    target.ivTripType = null;
    target.tvBusNo = null;
    target.tvEstStartTrip = null;
    target.tvRunning = null;
    target.tvTripStatsMessage = null;
    target.ivTripPreview = null;
    target.swipeRefresh = null;

    // Removing each listener drops the anonymous class that captures target, so the views stop
    // referring to the activity.
    icMenuClickView.setOnClickListener(null);
    icMenuClickView = null;
    fabCreateTripClickView.setOnClickListener(null);
    fabCreateTripClickView = null;
    fabTimeTableClickView.setOnClickListener(null);
    fabTimeTableClickView = null;
    ivTripPreviewClickView.setOnClickListener(null);
    ivTripPreviewClickView = null;
  }
}
