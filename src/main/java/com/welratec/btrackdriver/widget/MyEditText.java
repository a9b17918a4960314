/*
 * Text field that, whichever constructor is used, removes a fixed set of characters from any typed
 * or pasted text and caps the text length.
 */
package com.welratec.btrackdriver.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.util.AttributeSet;

import com.welratec.btrackdriver.R;

public class MyEditText extends AppCompatEditText {

    /**
     * Stays 100 when the field is built in code. When built from XML without max_length, the limit
     * becomes 50.
     */
    private int iMax = 100;

    public MyEditText(Context context) {
        super(context);
        applyFilter(context, null);

    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFilter(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFilter(context, attrs);
    }

    /**
     * To apply input filter either using xml or programatically
     *
     * @param context
     * @param attrs
     */
    private void applyFilter(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.MyEditText,
                    0, 0);
            try {
                // The finally block recycles the TypedArray even if reading the attribute throws.
                iMax = styledAttributes.getInt(R.styleable.MyEditText_max_length, 50);
            } finally {
                styledAttributes.recycle();
            }
        }
        // setFilters replaces any existing filters, so a maxLength set by the layout is dropped in
        // favour of iMax.
        setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(iMax)});
    }

    /**
     * Filter to prevent any type of special character
     */
    InputFilter filter = (source, start, end, dest, dstart, dend) -> {
        // Blocks quote marks, percent, ampersand, angle brackets, dollar, backslash and two other
        // currency signs.
        char[] notAllowedChar = {'\'', '"', '%', '&', '<', '>', '$',
                '￥', '₹', '"', '\\'};
        String NOT_ALLOWED = new String(notAllowedChar);
        StringBuilder allowed = new StringBuilder();
        // Only the inserted range from start to end is checked. For example, pasting "a<b" leaves
        // two allowed characters out of three, so "ab" is inserted.
        for (int i = start; i < end; i++) {
            if (!NOT_ALLOWED.contains(String.valueOf(source.charAt(i)))) {
                allowed.append(source.charAt(i));
            }
        }
        // Returning null accepts the inserted text unchanged; otherwise it goes in without the
        // characters not allowed.
        return allowed.length() == end - start ? null : allowed;
    };
}
