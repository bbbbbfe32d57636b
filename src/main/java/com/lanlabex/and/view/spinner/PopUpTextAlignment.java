package com.lanlabex.and.view.spinner;

import android.view.Gravity;

/**
 * Horizontal alignment of the item text in the {@link NiceSpinner} popup.
 */
public enum PopUpTextAlignment {
    /**
     * START and END follow the layout direction, so they swap sides in right-to-left locales.
     */
    START(Gravity.START),
    END(Gravity.END),
    CENTER(Gravity.CENTER_HORIZONTAL);

    private final int gravity;

    PopUpTextAlignment(int gravity) {
        this.gravity = gravity;
    }

    public int getGravity() {
        return gravity;
    }
}
