package com.lanlabex.and.view.spinner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The spinner view that shows the selected item's text. The login screen declares it in its
 * layout and shows or hides it.
 */
public class NiceSpinner extends TextView {

    /**
     * The constructors only pass through to TextView. The two-argument one is the one used when
     * the view is declared in a layout.
     */
    public NiceSpinner(Context context) {
        super(context);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NiceSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
