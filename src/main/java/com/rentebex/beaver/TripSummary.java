/*
 * Hosts a route map fragment in routeFrame above a horizontal date strip linked to a ViewPager.
 * The strip spans from three months before today to tomorrow, with today marked. Each pager page
 * is a TripSummaryInFrg created for its page number and date item id, and each page receives this
 * fragment. loadRoute cuts the trace points for one trip out of a day's trace and passes them to
 * the route fragment, which onCreateView must have created first.
 */
package com.rentebex.beaver;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import pl.rspective.pagerdatepicker.PagerDatePickerDateFormat;
import pl.rspective.pagerdatepicker.adapter.DatePagerFragmentAdapter;
import pl.rspective.pagerdatepicker.model.DateItem;
import pl.rspective.pagerdatepicker.view.DateRecyclerView;
import pl.rspective.pagerdatepicker.view.RecyclerViewInsetDecoration;

public class TripSummary extends Fragment {
    private TripSummaryRoute fragmentTripSummaryRoute;
    private DateRecyclerView dateList;
    private ViewPager pager;
    private final Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.trip_summary, container, false);
        FrameLayout routeFrame = (FrameLayout) view.findViewById(R.id.routeFrame);
        // The route fragment is placed through the activity's fragment manager, while the pager
        // pages use getChildFragmentManager below.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentTripSummaryRoute = new TripSummaryRoute();
        // setParent hands the route fragment a reference back to this fragment.
        fragmentTripSummaryRoute.setParent(this);
        fragmentManager.beginTransaction().replace(R.id.routeFrame, fragmentTripSummaryRoute).commit();
        pager = (ViewPager) view.findViewById(R.id.pager);
        dateList = (DateRecyclerView) view.findViewById(R.id.date_list);
        // Items decoration
        dateList.addItemDecoration(new RecyclerViewInsetDecoration(getActivity(), R.dimen.date_card_insets));

        Date endDate = null;
        Date startDate = null;
        Date todayDate = null;

        // Round-tripping through dd-MM-yyyy strips the time of day, so each bound is a midnight.
        // For example, if today is the 15th, startDate is the 15th three months earlier and
        // endDate is the 16th.
        try {
            Calendar rightNow = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            String todayDateString = sdf.format(rightNow.getTime());
            rightNow.add(Calendar.DATE, 1);
            String futureDateString = sdf.format(rightNow.getTime());
            rightNow.add(Calendar.DATE, -1);
            todayDateString = sdf.format(rightNow.getTime());
            rightNow.add(Calendar.MONTH, -3);
            String startDateString = sdf.format(rightNow.getTime());
            startDate        = PagerDatePickerDateFormat.DATE_PICKER_DD_MM_YYYY_FORMAT.parse(startDateString);
            endDate          = PagerDatePickerDateFormat.DATE_PICKER_DD_MM_YYYY_FORMAT.parse(futureDateString);
            todayDate = PagerDatePickerDateFormat.DATE_PICKER_DD_MM_YYYY_FORMAT.parse(todayDateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        final CustomDateAdapter dateAdapter = new CustomDateAdapter(startDate, endDate, todayDate);
        dateList.setAdapter(dateAdapter);

        final DatePagerFragmentAdapter pagerFragmentAdapter =
                new DatePagerFragmentAdapter(getChildFragmentManager(), dateList.getDateAdapter()) {
                    @Override
                    protected Fragment getFragment(int pageNumber, long itemId) {
                        // Each page receives its index, the date item's id and this fragment, so
                        // the page can reach back to its host.
                        return TripSummaryInFrg.newInstance(pageNumber, itemId,TripSummary.this);
                    }
                };

        pager.setAdapter(pagerFragmentAdapter);

        dateList.setPager(pager);

        // All four callbacks are empty, so clicks and page changes trigger no extra work here.
        dateList.setDatePickerListener(new DateRecyclerView.DatePickerListener() {
            @Override
            public void onDatePickerItemClick(DateItem item, int index) {
            }

            @Override
            public void onDatePickerPageScrolled(int page, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onDatePickerPageSelected(int position) {
            }

            @Override
            public void onDatePickerPageStateChanged(int state) {
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Keeps the trace points whose tracking time falls inside the trip's tStart–tStop window, with
     * both ends inclusive, in their original order. When the trip's ignition is false, the loop
     * stops at the first match, so a stop yields a one-point route. position must be a valid
     * index, and both trip times must be non-null.
     */
    public void loadRoute(ArrayList<TraceData> tripTrace, ArrayList<TripData> tripDatum, int position) {
        ArrayList<TraceData> routeTrace = new ArrayList<>();
        for(int j = 0; j < tripTrace.size(); j++){
            if(tripTrace.get(j).getTrackingTime().getTime() >= tripDatum.get(position).tStart.getTime() &&
                    (tripTrace.get(j).getTrackingTime().getTime() <= tripDatum.get(position).tStop.getTime())) {
                routeTrace.add(tripTrace.get(j));
                if(!tripDatum.get(position).ignition){
                    break;
                }
            }
        }
        fragmentTripSummaryRoute.showRoute(routeTrace);
    }
}
