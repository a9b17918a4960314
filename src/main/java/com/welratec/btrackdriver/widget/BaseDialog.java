/*
 * Modal dialog that places a caller-supplied view in a frame between a close button and a save
 * button, with the save label passed in by the caller. Close calls the listener's onCancelClick
 * and then dismisses the dialog. Save calls only onSaveClick and leaves the dialog open, so the
 * listener decides when to close it. Back and outside taps are ignored, and the close button can
 * be hidden but still takes up its space.
 */
package com.welratec.btrackdriver.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.interfaces.DialogClickListener;

public class BaseDialog extends Dialog implements View.OnClickListener {

    private final View mView;
    private final boolean isCloseHidden;
    public DialogClickListener dailogClickListener;
    @BindView(R.id.btn_close)
    Button btnClose;
    @BindView(R.id.frame_dialog)
    FrameLayout frameDialog;
    @BindView(R.id.btn_save)
    Button btnSave;
    private final Context mContext;
    private final String text;

    /**
     * Only stores the arguments; views are looked up and filled in onCreate.
     */
    public BaseDialog(Context context, DialogClickListener listener, View v, String save, boolean hideClose) {
        super(context);
        mView = v;
        text = save;
        isCloseHidden = hideClose;
        mContext = context;
        dailogClickListener = listener;

    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lay_dialog);
        ButterKnife.bind(this);
        setCancelable(false);
        btnSave.setText(text);
        btnSave.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        // The passed view must not already have a parent; ViewGroup.addView throws otherwise.
        frameDialog.addView(mView);
        // INVISIBLE keeps the close button's space in the layout, so the save button does not
        // shift.
        if (isCloseHidden)
            btnClose.setVisibility(View.INVISIBLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                dailogClickListener.onCancelClick();
                dismiss();
                break;
            case R.id.btn_save:
                // No dismiss here: the dialog stays open until the listener or a later close click
                // closes it.
                dailogClickListener.onSaveClick();

                break;
        }

    }



}
