/*
 * Stand-in for the pagerdatepicker date-strip library, which no registry here serves: own code
 * written from the app's callers (TripSummary, CustomDateAdapter), with only the members they call.
 */
package pl.rspective.pagerdatepicker.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import pl.rspective.pagerdatepicker.adapter.DateAdapter;
import pl.rspective.pagerdatepicker.model.DateItem;

/**
 * A horizontal strip of days joined to a ViewPager: picking a day turns to its page, turning a
 * page selects its day.
 */
public class DateRecyclerView extends RecyclerView {

    public interface DatePickerListener {
        void onDatePickerItemClick(DateItem item, int index);

        void onDatePickerPageScrolled(int page, float positionOffset, int positionOffsetPixels);

        void onDatePickerPageSelected(int position);

        void onDatePickerPageStateChanged(int state);
    }

    private DatePickerListener datePickerListener;

    public DateRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    public DateAdapter getDateAdapter() {
        return (DateAdapter) getAdapter();
    }

    public void setDatePickerListener(DatePickerListener listener) {
        datePickerListener = listener;
    }

    /**
     * Call after setAdapter: the pager opens on the selected day.
     */
    public void setPager(final ViewPager pager) {
        final DateAdapter dateAdapter = getDateAdapter();
        dateAdapter.setOnDateItemClickListener(new DateAdapter.OnDateItemClickListener() {
            @Override
            public void onDateItemClick(DateItem item, int position) {
                pager.setCurrentItem(position);
                if (datePickerListener != null) {
                    datePickerListener.onDatePickerItemClick(item, position);
                }
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (datePickerListener != null) {
                    datePickerListener.onDatePickerPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                dateAdapter.setSelectedPosition(position);
                scrollToPosition(position);
                if (datePickerListener != null) {
                    datePickerListener.onDatePickerPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (datePickerListener != null) {
                    datePickerListener.onDatePickerPageStateChanged(state);
                }
            }
        });
        pager.setCurrentItem(dateAdapter.getSelectedPosition(), false);
        scrollToPosition(dateAdapter.getSelectedPosition());
    }
}
