package com.lanlabex.and.view.spinner;

import android.content.Context;

import java.util.List;

/**
 * Adapter that wraps a list of items
 * to be used with a {@link NiceSpinner}.
 */
public class NiceSpinnerAdapter<T> extends NiceSpinnerBaseAdapter {

    /**
     * Items which will be used by the {@link android.widget.Adapter}
     */
    private final List<T> items;

    /**
     * Instantiate a new {@link NiceSpinnerAdapter}
     *
     * @param context                Context
     * @param items                  Items for the adapter
     * @param textColor              Font colour
     * @param backgroundSelector     Background selector color
     * @param spinnerTextFormatter   Spinner text formatter
     * @param horizontalAlignment    Popup text alignment
     */
    NiceSpinnerAdapter(Context context,
                       List<T> items,
                       int textColor,
                       int backgroundSelector,
                       SpinnerTextFormatter spinnerTextFormatter,
                       PopUpTextAlignment horizontalAlignment) {
        super(context, textColor, backgroundSelector, spinnerTextFormatter, horizontalAlignment);
        this.items = items;
    }

    @Override
    public int getCount() {
        // The selected item is left out of the popup, so the count is one less than the list size.
        // This assumes the list holds at least one item.
        return items.size() - 1;
    }

    @Override
    public T getItem(int i) {
        // Positions at or after selectedIndex shift by one to skip the selected item. With items
        // A, B, C and B selected, position 0 is A and position 1 is C.
        return i >= selectedIndex ? items.get(i + 1) : items.get(i);
    }

    @Override
    public T getItemInDataset(int position) {
        // Indexes the full list, selected item included.
        return items.get(position);
    }
}
