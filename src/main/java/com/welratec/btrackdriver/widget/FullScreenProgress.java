/*
 * Non-cancelable dialog showing a progress panel, built and bound entirely in the constructor, so
 * show can be called right after construction. The activity and fragment bases each create one per
 * host and toggle it with show and dismiss.
 */
package com.welratec.btrackdriver.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welratec.btrackdriver.R;

public class FullScreenProgress extends AppCompatDialog {

    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.panel_progressbar)
    ConstraintLayout panelProgressbar;
    private Context mContext;

    public FullScreenProgress(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        /**
         * setting layout for dialog
         */
        LayoutInflater inflater = LayoutInflater.from(context);
        View mView = inflater.inflate(R.layout.lay_progress, null);
        setContentView(mView);
        // Binds against the inflated view itself, so the fields are set before the dialog is ever
        // shown.
        ButterKnife.bind(this, mView);
        // Back presses do not close it; only dismiss does.
        setCancelable(false);
        progressBar.setVisibility(View.VISIBLE);
        panelProgressbar.setVisibility(View.VISIBLE);
    }
}
