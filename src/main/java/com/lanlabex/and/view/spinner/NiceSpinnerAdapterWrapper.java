package com.lanlabex.and.view.spinner;

import android.content.Context;
import android.widget.ListAdapter;

/**
 * Adapter that wraps a {@link android.widget.ListAdapter}
 * to be used with a {@link NiceSpinner}.
 */
public class NiceSpinnerAdapterWrapper extends NiceSpinnerBaseAdapter {

    /**
     * The wrapped adapter, kept so that the original item can be returned in the
     * {@link #getItemInDataset(int)} method.
     */
    private final ListAdapter baseAdapter;

    /**
     * Instantiate a new {@link NiceSpinnerAdapterWrapper}
     *
     * @param context                Context
     * @param toWrap                 Adapter to wrap
     * @param textColor              Font colour
     * @param backgroundSelector     Background selector color
     * @param spinnerTextFormatter   Spinner text formatter
     * @param horizontalAlignment    Popup text alignment
     */
    NiceSpinnerAdapterWrapper(Context context, ListAdapter toWrap, int textColor, int backgroundSelector, SpinnerTextFormatter spinnerTextFormatter, PopUpTextAlignment horizontalAlignment) {
        super(context, textColor, backgroundSelector, spinnerTextFormatter, horizontalAlignment);
        baseAdapter = toWrap;
    }

    @Override
    public int getCount() {
        // One entry fewer than the wrapped adapter, because the selected item is hidden from the
        // popup.
        return baseAdapter.getCount() - 1;
    }

    @Override
    public Object getItem(int i) {
        // Popup positions skip the selected entry. With selectedIndex 2, positions 0 and 1 map to
        // 0 and 1, and position 2 maps to 3.
        return baseAdapter.getItem(i >= selectedIndex ? i + 1 : i);
    }

    @Override
    public Object getItemInDataset(int position) {
        // Reads the wrapped adapter directly with no shift, so the position counts the selected
        // item.
        return baseAdapter.getItem(position);
    }
}
