/*
 * Stand-in for the pagerdatepicker date-strip library, which no registry here serves: own code
 * written from the app's callers (TripSummary, CustomDateAdapter), with only the members they call.
 */
package pl.rspective.pagerdatepicker.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * One page a day of the strip; getFragment gets the page number and the day's start in ms.
 */
public abstract class DatePagerFragmentAdapter extends FragmentStatePagerAdapter {

    private final DateAdapter dateAdapter;

    public DatePagerFragmentAdapter(FragmentManager fragmentManager, DateAdapter dateAdapter) {
        super(fragmentManager);
        this.dateAdapter = dateAdapter;
    }

    protected abstract Fragment getFragment(int pageNumber, long itemId);

    @Override
    public Fragment getItem(int position) {
        return getFragment(position, dateAdapter.getItem(position).getDate().getTime());
    }

    @Override
    public int getCount() {
        return dateAdapter.getItemCount();
    }
}
