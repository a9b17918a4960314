/*
 * ButterKnife binder for FullScreenProgress. It looks up the progress bar and its panel by id in a
 * root view, by default the dialog's decor view, and assigns them to the dialog's fields. unbind
 * clears those fields and may run only once.
 */
package com.welratec.btrackdriver.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welratec.btrackdriver.R;

public class FullScreenProgress_ViewBinding implements Unbinder {
  private FullScreenProgress target;

  @UiThread
  public FullScreenProgress_ViewBinding(FullScreenProgress target) {
    // Uses the dialog window's decor view as the root to search.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FullScreenProgress_ViewBinding(FullScreenProgress target, View source) {
    this.target = target;

    // findRequiredViewAsType throws with the quoted field name in its message when the id is
    // missing or of another type.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.panelProgressbar = Utils.findRequiredViewAsType(source, R.id.panel_progressbar, "field 'panelProgressbar'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FullScreenProgress target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.panelProgressbar = null;
  }
}
