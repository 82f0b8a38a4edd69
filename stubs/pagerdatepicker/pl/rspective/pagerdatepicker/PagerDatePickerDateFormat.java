/*
 * Stand-in for the pagerdatepicker date-strip library, which no registry here serves: own code
 * written from the app's callers (TripSummary, CustomDateAdapter), with only the members they call.
 */
package pl.rspective.pagerdatepicker;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class PagerDatePickerDateFormat {

    public static final SimpleDateFormat DATE_PICKER_DD_MM_YYYY_FORMAT = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

    private PagerDatePickerDateFormat() {
    }
}
