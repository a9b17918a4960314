/*
 * Fills StartUpPage's view fields from its layout and sends clicks on the connect button to
 * onViewClicked, passing the clicked view. unbind undoes both steps. The one-argument constructor
 * searches the activity's decor view, so it must run after the content view is set. unbind works
 * only once: it clears target first, so a second call throws.
 */
package com.welratec.btrackdriver.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.widget.MyEditText;

public class StartUpPage_ViewBinding implements Unbinder {
  private StartUpPage target;

  /**
   * Holds the connect button's view so unbind can remove its click listener after the target's
   * field has been set to null.
   */
  private View view2131230766;

  @UiThread
  public StartUpPage_ViewBinding(StartUpPage target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StartUpPage_ViewBinding(final StartUpPage target, View source) {
    this.target = target;

    View view;
    target.edtServerName = Utils.findRequiredViewAsType(source, R.id.edt_school_id, "field 'edtServerName'", MyEditText.class);
    target.tvChangeServerMessage = Utils.findRequiredViewAsType(source, R.id.txt_change_server, "field 'tvChangeServerMessage'", TextView.class);
    target.tvMobileNo = Utils.findRequiredViewAsType(source, R.id.tv_mobile_no, "field 'tvMobileNo'", TextView.class);
    // The view is looked up once as a plain View, so the same instance gets both the typed field
    // and the listener.
    view = Utils.findRequiredView(source, R.id.btn_connect, "field 'btnConect' and method 'onViewClicked'");
    target.btnConect = Utils.castView(view, R.id.btn_connect, "field 'btnConect'", Button.class);
    view2131230766 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StartUpPage target = this.target;
    // This guard stops a second unbind from running on a released activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtServerName = null;
    target.tvChangeServerMessage = null;
    target.tvMobileNo = null;
    target.btnConect = null;

    // Removing the listener drops the anonymous listener's reference to the activity, which it
    // captured through the final target parameter.
    view2131230766.setOnClickListener(null);
    view2131230766 = null;
  }
}
