/*
 * A password field that flips between masked and plain text when the icon at its end is tapped.
 * Each constructor calls init, which sets the hidden state and applies it. A tap passes through
 * togglePasswordVisibility, and applyPasswordVisibility then changes the transformation and the
 * icon together. The end drawable slot holds the icon, and onTouchEvent also reads that slot to
 * find the tap area.
 */
package com.welratec.btrackdriver.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.welratec.btrackdriver.R;

/**
 * A password field whose end drawable toggles the text between hidden and shown. It starts hidden;
 * the eye icon shows what a tap will do.
 */
public class ShowHidePasswordEditText extends AppCompatEditText {

    /**
     * True while the text is shown in plain; the transformation and the icon are always derived
     * from this flag by applyPasswordVisibility.
     */
    private boolean isPasswordVisible;

    public ShowHidePasswordEditText(Context context) {
        super(context);
        init();
    }

    public ShowHidePasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShowHidePasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        isPasswordVisible = false;
        applyPasswordVisibility();
    }

    private void togglePasswordVisibility() {
        isPasswordVisible = !isPasswordVisible;
        applyPasswordVisibility();
    }

    /**
     * Only the transformation changes, so the input type set in the layout stays. The cursor keeps
     * its place.
     */
    private void applyPasswordVisibility() {
        // The selection is read before the transformation changes and put back after it;
        // getSelectionStart returns -1 when there is no selection, and that case skips the
        // restore.
        int selectionStart = getSelectionStart();
        int selectionEnd = getSelectionEnd();
        setTransformationMethod(isPasswordVisible ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        if (selectionStart >= 0 && selectionEnd >= 0) {
            setSelection(selectionStart, selectionEnd);
        }

        Drawable toggle = ContextCompat.getDrawable(getContext(),
                isPasswordVisible ? R.drawable.design_ic_visibility_off : R.drawable.design_ic_visibility);
        if (toggle != null) {
            // mutate keeps the tint from reaching other drawables loaded from the same resource;
            // the tint follows the hint colour.
            toggle = DrawableCompat.wrap(toggle.mutate());
            DrawableCompat.setTint(toggle, getCurrentHintTextColor());
        }
        // The start, top and bottom slots are passed back unchanged, so only the end slot is
        // replaced; intrinsic bounds give the icon the width that onTouchEvent measures.
        Drawable[] drawables = getCompoundDrawablesRelative();
        setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], toggle, drawables[3]);
    }

    /**
     * A tap released on the end drawable toggles the password; every other touch is handled as
     * usual.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable toggle = getCompoundDrawablesRelative()[2];
        if (toggle != null && event.getAction() == MotionEvent.ACTION_UP) {
            // The tap area is the icon width plus the compound padding, counted in from the padded
            // end edge; e.g. view width 300, right padding 16, icon 48, padding 8: in LTR a
            // release at x >= 228 toggles.
            int toggleWidth = toggle.getBounds().width() + getCompoundDrawablePadding();
            // In right-to-left layouts the end drawable sits on the left, so the test is mirrored
            // to the left edge.
            boolean isRtl = ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL;
            boolean onToggle = isRtl
                    ? event.getX() <= getPaddingLeft() + toggleWidth
                    : event.getX() >= getWidth() - getPaddingRight() - toggleWidth;
            if (onToggle) {
                togglePasswordVisibility();
                // Returning true consumes the release, so the base class never treats it as a tap
                // on the text.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
