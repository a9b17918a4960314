/*
 * Binds sixteen view fields of TripPointNavigation and attaches eleven click listeners. Every
 * listener calls onClickArrow with the clicked view, so that one method has to tell the buttons
 * and panels apart by the view it receives. Two of the clickable views, the left and right arrow
 * images, have no field on the activity; they are kept only here so their listeners can be
 * removed. unbind first sets the sixteen fields to null, then removes each of the eleven listeners
 * and clears the stored views. A second unbind call throws.
 */
package com.welratec.btrackdriver.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welratec.btrackdriver.R;

public class TripPointNavigation_ViewBinding implements Unbinder {
  private TripPointNavigation target;

  /**
   * Each of the eleven view fields in this block pairs with one setOnClickListener call in the
   * constructor and one removal in unbind. Adding a clickable view means changing all three
   * places.
   */
  private View view2131231080;

  private View view2131231070;

  private View view2131230871;

  private View view2131230877;

  private View view2131230929;

  private View view2131230935;

  private View view2131230936;

  private View view2131230864;

  private View view2131230846;

  private View view2131230872;

  private View view2131230878;

  @UiThread
  public TripPointNavigation_ViewBinding(TripPointNavigation target) {
    // This needs the activity's content view to be set already, because the lookups search the
    // window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TripPointNavigation_ViewBinding(final TripPointNavigation target, View source) {
    this.target = target;

    View view;
    // Views with no handler are bound directly by typed lookup; views with a handler are found
    // first as plain View objects and then cast.
    target.tvPointNo = Utils.findRequiredViewAsType(source, R.id.tv_point_no, "field 'tvPointNo'", TextView.class);
    target.tvPointName = Utils.findRequiredViewAsType(source, R.id.tv_point_name, "field 'tvPointName'", TextView.class);
    target.tvTotalStudent = Utils.findRequiredViewAsType(source, R.id.tv_total_students, "field 'tvTotalStudent'", TextView.class);
    // The local variable view is reused for each clickable view, so it must be copied into its own
    // field before the next lookup overwrites it.
    view = Utils.findRequiredView(source, R.id.tv_point_navigation, "field 'tvPointNavigation' and method 'onClickArrow'");
    target.tvPointNavigation = Utils.castView(view, R.id.tv_point_navigation, "field 'tvPointNavigation'", TextView.class);
    view2131231080 = view;
    // All listeners are debouncing ones, so a rapid repeat tap is filtered out before it reaches
    // onClickArrow.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickArrow(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_map_navigation, "field 'tvMapNavigation' and method 'onClickArrow'");
    target.tvMapNavigation = Utils.castView(view, R.id.tv_map_navigation, "field 'tvMapNavigation'", TextView.class);
    view2131231070 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickArrow(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_left, "field 'ivLeft' and method 'onClickArrow'");
    target.ivLeft = Utils.castView(view, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    view2131230871 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickArrow(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_right, "field 'ivRight' and method 'onClickArrow'");
    target.ivRight = Utils.castView(view, R.id.iv_right, "field 'ivRight'", ImageView.class);
    view2131230877 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickArrow(p0);
      }
    });
    // The bottom sheet and trip-detail card are bound for the activity's use only; taps on them
    // reach no handler here.
    target.bottomSheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'bottomSheet'", ViewGroup.class);
    target.panelTripDetail = Utils.findRequiredViewAsType(source, R.id.panel_trip_detail, "field 'panelTripDetail'", CardView.class);
    // The three trip-point panels are clickable too, and send their taps to the same onClickArrow
    // as the arrow buttons.
    view = Utils.findRequiredView(source, R.id.panel_main_trip_points, "field 'panelMainTripPoints' and method 'onClickArrow'");
    target.panelMainTripPoints = Utils.castView(view, R.id.panel_main_trip_points, "field 'panelMainTripPoints'", ViewGroup.class);
    view2131230929 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickArrow(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.panel_trip_points, "field 'panelTripPoints' and method 'onClickArrow'");
    target.panelTripPoints = Utils.castView(view, R.id.panel_trip_points, "field 'panelTripPoints'", ViewGroup.class);
    view2131230935 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickArrow(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.panel_trip_shadow, "field 'panelTripShadow' and method 'onClickArrow'");
    target.panelTripShadow = Utils.castView(view, R.id.panel_trip_shadow, "field 'panelTripShadow'", ViewGroup.class);
    view2131230936 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickArrow(p0);
      }
    });
    // The toolbar panel and the toolbar itself have no listener; the back image below handles back
    // taps through onClickArrow.
    target.panelToolbar = Utils.findRequiredViewAsType(source, R.id.panel_toolbar, "field 'panelToolbar'", ViewGroup.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClickArrow'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    view2131230864 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickArrow(p0);
      }
    });
    // The reset button goes through onClickArrow as well, so reset logic lives in that shared
    // handler and depends on the view passed in.
    view = Utils.findRequiredView(source, R.id.ib_reset, "field 'ibReset' and method 'onClickArrow'");
    target.ibReset = Utils.castView(view, R.id.ib_reset, "field 'ibReset'", AppCompatImageButton.class);
    view2131230846 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickArrow(p0);
      }
    });
    // With no field, the description mentions only the method, and the view is kept only in this
    // binding's field.
    view = Utils.findRequiredView(source, R.id.iv_left_arrow, "method 'onClickArrow'");
    view2131230872 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickArrow(p0);
      }
    });
    // Like the left arrow, the right arrow exists here only as a listener holder that unbind
    // clears.
    view = Utils.findRequiredView(source, R.id.iv_right_arrow, "method 'onClickArrow'");
    view2131230878 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickArrow(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TripPointNavigation target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Setting target to null first makes a repeated unbind throw at the check above instead of
    // touching the activity again.
    this.target = null;

    target.tvPointNo = null;
    target.tvPointName = null;
    target.tvTotalStudent = null;
    target.tvPointNavigation = null;
    target.tvMapNavigation = null;
    target.ivLeft = null;
    target.ivRight = null;
    target.bottomSheet = null;
    target.panelTripDetail = null;
    target.panelMainTripPoints = null;
    target.panelTripPoints = null;
    target.panelTripShadow = null;
    target.panelToolbar = null;
    target.mToolbar = null;
    target.ivBack = null;
    target.ibReset = null;

    // The stored views are still non-null here only if the constructor finished. Each one loses
    // its listener, which breaks the listener's captured reference to the activity.
    view2131231080.setOnClickListener(null);
    view2131231080 = null;
    view2131231070.setOnClickListener(null);
    view2131231070 = null;
    view2131230871.setOnClickListener(null);
    view2131230871 = null;
    view2131230877.setOnClickListener(null);
    view2131230877 = null;
    view2131230929.setOnClickListener(null);
    view2131230929 = null;
    view2131230935.setOnClickListener(null);
    view2131230935 = null;
    view2131230936.setOnClickListener(null);
    view2131230936 = null;
    view2131230864.setOnClickListener(null);
    view2131230864 = null;
    view2131230846.setOnClickListener(null);
    view2131230846 = null;
    view2131230872.setOnClickListener(null);
    view2131230872 = null;
    view2131230878.setOnClickListener(null);
    view2131230878 = null;
  }
}
