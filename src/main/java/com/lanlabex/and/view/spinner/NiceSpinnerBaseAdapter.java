package com.lanlabex.and.view.spinner;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Base of the adapters a {@link NiceSpinner} shows in its popup. Each row is a TextView with the
 * item formatted by the {@link SpinnerTextFormatter}. The subclasses leave the selected item out
 * of the rows, so they map row positions past {@link #selectedIndex} one further into the data.
 */
public abstract class NiceSpinnerBaseAdapter extends BaseAdapter {

    private final Context context;
    private final int textColor;
    private final int backgroundSelector;
    private final SpinnerTextFormatter spinnerTextFormatter;
    private final PopUpTextAlignment horizontalAlignment;

    /** Position in the data set of the item shown in the spinner */
    protected int selectedIndex;

    NiceSpinnerBaseAdapter(Context context, int textColor, int backgroundSelector,
                           SpinnerTextFormatter spinnerTextFormatter, PopUpTextAlignment horizontalAlignment) {
        this.context = context;
        this.textColor = textColor;
        this.backgroundSelector = backgroundSelector;
        this.spinnerTextFormatter = spinnerTextFormatter;
        this.horizontalAlignment = horizontalAlignment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        // Only a new row is styled. A recycled convertView already has its padding, colour,
        // background and gravity, so only its text is set.
        if (textView == null) {
            textView = new TextView(context);
            // This converts 12 dp to pixels; at density 2.0 it is 24 px on every side.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextColor(textColor);
            textView.setBackgroundResource(backgroundSelector);
            // The chosen horizontal alignment is combined with vertical centring.
            textView.setGravity(horizontalAlignment.getGravity() | Gravity.CENTER_VERTICAL);
        }
        textView.setText(spinnerTextFormatter.format(getItem(position)));
        return textView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the item at a data-set position, without the row shift that leaves out the selected
     * item.
     */
    public abstract Object getItemInDataset(int position);
}
