// Generated code from Butter Knife. Do not modify!
package com.welratec.btrackdriver.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.welratec.btrackdriver.R;
import java.lang.IllegalStateException;
import java.lang.Override;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Looks up QrScannerActivity's scanner view and submit button in a root view and assigns them to
 * its fields; no click listeners are attached here.
 */
public class QrScannerActivity_ViewBinding implements Unbinder {
  private QrScannerActivity target;

  @UiThread
  public QrScannerActivity_ViewBinding(QrScannerActivity target) {
    // Takes the decor view as the root, so the content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QrScannerActivity_ViewBinding(QrScannerActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type, and names
    // the field in its message.
    target.viewQrScanner = Utils.findRequiredViewAsType(source, R.id.view_qr_scanner, "field 'viewQrScanner'", ZXingScannerView.class);
    target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btnSubmit'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QrScannerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind throw instead of nulling the fields twice.
    this.target = null;

    target.viewQrScanner = null;
    target.btnSubmit = null;
  }
}
