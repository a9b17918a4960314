/*
 * Connects an Otp screen to its layout: four digit fields, the send, back and verify controls, a
 * timer label and an id label, two constraint Groups, a password field and a logo. Each view is
 * found by resource id under the source view, checked against its expected type and stored in the
 * target. The three clickable views also get debouncing listeners. The send button calls
 * target.onViewClicked with no argument, while the back image and the verify button pass the
 * clicked view, so two overloads of onViewClicked are in use. unbind clears every field and
 * listener and may run only once.
 */
package com.welratec.btrackdriver.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.Group;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.widget.ShowHidePasswordEditText;

public class Otp_ViewBinding implements Unbinder {
  private Otp target;

  private View btnSendOtpView;

  private View imgBackView;

  private View btnVerifyView;

  @UiThread
  public Otp_ViewBinding(Otp target) {
    // Uses the window's decor view, so the activity's content view must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Otp_ViewBinding(final Otp target, View source) {
    this.target = target;

    View view;
    target.otp1 = Utils.findRequiredViewAsType(source, R.id.otp_1, "field 'otp1'", EditText.class);
    target.otp2 = Utils.findRequiredViewAsType(source, R.id.otp_2, "field 'otp2'", EditText.class);
    target.otp3 = Utils.findRequiredViewAsType(source, R.id.otp_3, "field 'otp3'", EditText.class);
    target.otp4 = Utils.findRequiredViewAsType(source, R.id.otp_4, "field 'otp4'", EditText.class);
    // The description names both the field and the method, so a missing view reports what depended
    // on it.
    view = Utils.findRequiredView(source, R.id.btn_send_otp, "field 'btnSendOtp' and method 'onViewClicked'");
    target.btnSendOtp = Utils.castView(view, R.id.btn_send_otp, "field 'btnSendOtp'", Button.class);
    btnSendOtpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Forwards with no argument, so this handler gets no view to tell which control was
        // clicked.
        target.onViewClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = Utils.castView(view, R.id.img_back, "field 'imgBack'", ImageView.class);
    imgBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed so the handler can branch on its id; the verify button below
        // shares this overload.
        target.onViewClicked(p0);
      }
    });
    target.txtSchoolOtpId = Utils.findRequiredViewAsType(source, R.id.txtSchool_otp_id, "field 'txtSchoolOtpId'", TextView.class);
    target.tvTimer = Utils.findRequiredViewAsType(source, R.id.txt_did, "field 'tvTimer'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_verify, "field 'btnVerify' and method 'onViewClicked'");
    target.btnVerify = Utils.castView(view, R.id.btn_verify, "field 'btnVerify'", Button.class);
    btnVerifyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.otpGroup = Utils.findRequiredViewAsType(source, R.id.otp_group, "field 'otpGroup'", Group.class);
    target.passwordGroup = Utils.findRequiredViewAsType(source, R.id.password_group, "field 'passwordGroup'", Group.class);
    target.edtPassword = Utils.findRequiredViewAsType(source, R.id.edt_password, "field 'edtPassword'", ShowHidePasswordEditText.class);
    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'ivLogo'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Otp target = this.target;
    // Throws on a second call, so the owner must call unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.otp1 = null;
    target.otp2 = null;
    target.otp3 = null;
    target.otp4 = null;
    target.btnSendOtp = null;
    target.imgBack = null;
    target.txtSchoolOtpId = null;
    target.tvTimer = null;
    target.btnVerify = null;
    target.otpGroup = null;
    target.passwordGroup = null;
    target.edtPassword = null;
    target.ivLogo = null;

    // Listeners are removed through the saved views because the target's fields were nulled just
    // above.
    btnSendOtpView.setOnClickListener(null);
    btnSendOtpView = null;
    imgBackView.setOnClickListener(null);
    imgBackView = null;
    btnVerifyView.setOnClickListener(null);
    btnVerifyView = null;
  }
}
