package com.welratec.btrackdriver.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's round image view. All drawing comes from de.hdodenhof's CircleImageView; this class
 * only gives layouts and view bindings a name inside the app.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
