package com.lanlabex.and.view.spinner;

import android.view.View;

/**
 * Interface definition for a callback to be invoked
 * when an item in the popup menu spinner has been selected.
 */
public interface OnSpinnerItemSelectedListener {

    /**
     * Callback method to be invoked when an item in the popup menu has
     * been selected.
     *
     * @param parent   The parent spinner
     * @param view     The view within the AdapterView that was clicked
     * @param position The position of the view in the adapter
     * @param id       The row id of the item that is selected
     */
    void onItemSelected(NiceSpinner parent, View view, int position, long id);
}
