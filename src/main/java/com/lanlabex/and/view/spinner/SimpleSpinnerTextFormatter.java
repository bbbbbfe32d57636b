/*
 * Default formatter that shows an item as its plain toString() text.
 */
package com.lanlabex.and.view.spinner;

import android.text.Spannable;
import android.text.SpannableString;

/**
 * Default formatter for {@link NiceSpinner}
 */
public class SimpleSpinnerTextFormatter implements SpinnerTextFormatter {

    @Override
    public Spannable format(Object item) {
        // A null item throws NullPointerException.
        return new SpannableString(item.toString());
    }
}
