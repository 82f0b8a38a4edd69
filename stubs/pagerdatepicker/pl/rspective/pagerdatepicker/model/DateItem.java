/*
 * Stand-in for the pagerdatepicker date-strip library, which no registry here serves: own code
 * written from the app's callers (TripSummary, CustomDateAdapter), with only the members they call.
 */
package pl.rspective.pagerdatepicker.model;

import java.util.Date;

/**
 * One day of the strip, at its start.
 */
public class DateItem {

    private final Date date;

    public DateItem(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }
}
