package com.lanlabex.and.view.spinner;

import android.text.Spannable;

/**
 * Interface for {@link NiceSpinner} to format item text
 */
public interface SpinnerTextFormatter<T> {

    /**
     * A Spinner text needs to be formatted before display, for example by simply
     * obtaining the {@link Object#toString} like {@link SimpleSpinnerTextFormatter}
     *
     * @param item The spinner item
     * @return The formatted text for a spinner item
     */
    Spannable format(T item);
}
