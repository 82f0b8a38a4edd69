/*
 * Supplies the date strip's cells for DateAdapter. It inflates one layout per cell. On each bind
 * it writes the item's day number and short weekday, then colors the cell by whether it is the
 * selected one.
 */
package com.rentebex.beaver;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.rspective.pagerdatepicker.adapter.DateAdapter;
import pl.rspective.pagerdatepicker.model.DateItem;

/**
 * The date strip's day cell: day of month over weekday, the selected day on a dark background.
 */
public class CustomDateAdapter extends DateAdapter {

    /**
     * Both formats are built once per adapter, in the device locale current at construction. "dd"
     * pads the 5th to "05", and "EEE" gives the locale's short weekday name.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.getDefault());
    private final SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE", Locale.getDefault());

    public CustomDateAdapter(Date start, Date end, Date selected) {
        super(start, end, selected);
    }

    @Override
    protected View onCreateDateView(ViewGroup parent) {
        // attachToRoot is false, so the inflated cell is returned unattached.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.date_item, parent, false);
    }

    @Override
    protected void onBindDateView(View view, DateItem item, boolean selected) {
        TextView tvDay = (TextView) view.findViewById(R.id.tvDay);
        TextView tvWeekday = (TextView) view.findViewById(R.id.tvWeekday);
        tvDay.setText(dayFormat.format(item.getDate()));
        tvWeekday.setText(weekdayFormat.format(item.getDate()));

        // Both branches set the text and background colors, so a view bound again in the other
        // state loses all of its previous coloring.
        int textColor = selected ? Color.WHITE : Color.BLACK;
        tvDay.setTextColor(textColor);
        tvWeekday.setTextColor(textColor);
        view.setBackgroundColor(selected ? Color.parseColor("#2e7d32") : Color.TRANSPARENT);
    }
}
