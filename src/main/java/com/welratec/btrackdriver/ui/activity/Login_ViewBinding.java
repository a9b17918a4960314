// Generated code from Butter Knife. Do not modify!
package com.welratec.btrackdriver.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.welratec.btrackdriver.R;
import java.lang.IllegalStateException;
import java.lang.Override;

/**
 * Assigns Login's two view fields from a root view and sends button clicks to Login.onViewClicked;
 * unbind undoes both.
 */
public class Login_ViewBinding implements Unbinder {
  private Login target;

  private View view2131361969;

  @UiThread
  public Login_ViewBinding(Login target) {
    // Uses the window's decor view as the root, so the layout must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Login_ViewBinding(final Login target, View source) {
    this.target = target;

    View view;
    target.edtMobileNo = Utils.findRequiredViewAsType(source, R.id.edt_mobile_no, "field 'edtMobileNo'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onViewClicked'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", Button.class);
    // The button is kept in view2131361969 so that unbind can remove its click listener.
    view2131361969 = view;
    // Butter Knife's debouncing listener suppresses rapid repeated clicks before calling
    // onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Login target = this.target;
    // A second unbind throws, since target was nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtMobileNo = null;
    target.btnLogin = null;

    view2131361969.setOnClickListener(null);
    view2131361969 = null;
  }
}
