/*
 * Tests the per-day trip pages in two ways. In the first, a vehicle is clicked on the main screen,
 * which opens a ViewPager of TripSummaryInFrg pages beside a TripSummaryRoute map; the test checks
 * the trip rows, the day totals and what the map draws for a clicked row. In the second, a
 * past-day page is built directly with newInstance, and a hand-made trace is fed to handleResponse
 * with no request involved. row() joins one row's four texts with spaces. A blank distance and
 * speed therefore leave two trailing spaces.
 */
package com.rentebex.beaver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class TripsTest extends FleetTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** One trip row: start time, duration, distance and top speed. */
    private static String row(ListView list, int position) {
        // A null recycled view makes the adapter inflate a fresh row on every call.
        View row = list.getAdapter().getView(position, null, list);
        return text(row, R.id.tv_ts_Time) + " " + text(row, R.id.tv_ts_duration) + " " + text(row, R.id.tv_ts_distance)
                + " " + text(row, R.id.tv_ts_speed);
    }

    private static int icon(MarkerOptions marker) {
        return marker.getIcon().getResourceId();
    }

    @Test
    public void todaysTripsAndTheirRoutes() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ServiceController<ApiService> service = Robolectric.buildService(ApiService.class).create();
        try {
            ListView vehicles = (ListView) main.findViewById(R.id.lv_vehicles);
            waitUntil(() -> vehicles.getAdapter().getCount() == 2);
            vehicles.performItemClick(null, 0, 0);
            // Three seconds of looper time let delayed tasks run, such as building the pager and
            // its pages.
            shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(3));

            ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
            // Gets the fragment behind the pager's current page, which is today's.
            TripSummaryInFrg today = (TripSummaryInFrg) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
            ListView trips = (ListView) today.getView().findViewById(R.id.tripSummaryLIstView);
            waitUntil(() -> trips.getAdapter().getCount() == 3);
            assertEquals("08:00 01:00 22.239 60", row(trips, 0));
            // Blank distance and speed mark a parked stretch, as the ignition-off point in the
            // past-day test below shows.
            assertEquals("09:00 01:00  ", row(trips, 1));
            assertEquals("10:00 00:30 11.119 20", row(trips, 2));
            // The time before the first point counts as driving: 8 h, then 1 h and 30 min.
            assertEquals("33.358", text(today.getView(), R.id.tv_totalDistance));
            assertEquals("09:30", text(today.getView(), R.id.tv_totalDuration));
            // The parked total is the single 09:00 stretch.
            assertEquals("01:00", text(today.getView(), R.id.tv_totalPDuration));

            GoogleMap map = ((TripSummaryRoute) main.getSupportFragmentManager().findFragmentById(R.id.routeFrame)).map;
            trips.performItemClick(null, 0, 0);
            // Clicking trip 0 draws its route through its three points, with a play marker at the
            // start and a stop marker at its end, latitude 52.2.
            assertEquals(3, map.getPolylines().get(0).getPoints().size());
            assertEquals(2, map.getMarkers().size());
            assertEquals(R.drawable.marker_play, icon(map.getMarkers().get(0)));
            assertEquals(R.drawable.marker_stop, icon(map.getMarkers().get(1)));
            assertEquals(52.2, map.getMarkers().get(1).getPosition().latitude, 1e-9);

            // Clicking the parked row removes trip 0's line and leaves one stop marker.
            trips.performItemClick(null, 1, 1);
            assertEquals(0, map.getPolylines().size());
            assertEquals(1, map.getMarkers().size());
            assertEquals(R.drawable.marker_stop, icon(map.getMarkers().get(0)));

            // Back from the range summary, the trips screen shows its day pages again.
            shadowOf(main).clickMenuItem(1);
            shadowOf(main.getMainLooper()).idle();
            main.onBackPressed();
            shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // The pager is looked up again because the old reference may belong to the view that
            // was replaced.
            ViewPager newPager = (ViewPager) main.findViewById(R.id.pager);
            TripSummaryInFrg page = (TripSummaryInFrg) newPager.getAdapter().instantiateItem(newPager, newPager.getCurrentItem());
            ListView pageTrips = (ListView) page.getView().findViewById(R.id.tripSummaryLIstView);
            // Waits until the rebuilt page's list is on screen, then checks it holds the same
            // three trips.
            waitUntil(pageTrips::isShown);
            assertEquals(3, pageTrips.getAdapter().getCount());
        } finally {
            service.destroy();
        }
    }

    /**
     * Builds one trace point the way the API answers it. TrackingTime is the day's date with the
     * given HH:mm and zero seconds. Longitude is always 13.0, so distances come from latitude
     * alone: on a 6371 km sphere, 0.1 degree is about 11.119 km, so going from 52.0 to 52.2 gives
     * 22.239.
     */
    private static JSONObject point(Calendar day, String time, double latitude, int speed, boolean ignition) throws Exception {
        return new JSONObject().put("VehicleId", 1).put("VehicleName", "Truck").put("DriverName", "Lee")
                .put("PlateNumber", "T-1").put("Speed", speed).put("Ignition", ignition).put("Address", "")
                .put("Latitude", latitude).put("Longitude", 13.0).put("Distance", 0).put("MainsVolt", 12.0)
                .put("Odometer", 0).put("SubExpiry", "2030-01-01T00:00:00")
                .put("TrackingTime", new SimpleDateFormat("yyyy-MM-dd'T'", Locale.ENGLISH).format(day.getTime()) + time + ":00");
    }

    /** A page of a past day, given its trace as the API answers it. */
    private static View pastDayPage(JSONArray trace, Calendar day) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The page is created for the given day's time in milliseconds.
        TripSummaryInFrg page = TripSummaryInFrg.newInstance(0, day.getTimeInMillis(), null);
        // commitNow creates the page's view at once, so handleResponse has views to fill.
        main.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, page).commitNow();
        page.handleResponse(trace);
        return page.getView();
    }

    @Test
    public void pastDaySplitsTripsAndStretchesTheLastToMidnight() throws Exception {
        // Midnight at the start of yesterday, passed as the page's day.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 0);
        yesterday.set(Calendar.MILLISECOND, 0);
        // The API may answer out of time order.
        JSONArray trace = new JSONArray()
                .put(point(yesterday, "07:00", 52.0, 30, true))
                .put(point(yesterday, "06:00", 52.0, 0, false))
                .put(point(yesterday, "08:00", 52.1, 50, true))
                .put(point(yesterday, "09:00", 52.2, 0, false))
                .put(point(yesterday, "10:00", 52.2, 0, false));
        View page = pastDayPage(trace, yesterday);

        ListView trips = (ListView) page.findViewById(R.id.tripSummaryLIstView);
        assertEquals(3, trips.getAdapter().getCount());
        // 06:00 is ignition off until the 07:00 point turns it on.
        assertEquals("06:00 01:00  ", row(trips, 0));
        // The trip runs from 07:00 to 09:00, where the ignition goes off, and its top speed of 50
        // comes from the 08:00 point.
        assertEquals("07:00 02:00 22.239 50", row(trips, 1));
        // The 10:00 point is off like the 09:00 one, so it joins that stretch, which runs to
        // 23:59: 14 h 59 min.
        assertEquals("09:00 14:59  ", row(trips, 2));
        assertEquals("22.239", text(page, R.id.tv_totalDistance));
        assertEquals("02:00", text(page, R.id.tv_totalDuration));
        // 6 h before the first, ignition-off point, plus 01:00, plus 14:59, gives 21:59.
        assertEquals("21:59", text(page, R.id.tv_totalPDuration));
    }

    @Test
    public void onePointMakesNoTrip() throws Exception {
        // The time of day is left as it is here; the single point still falls on yesterday's date.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        View page = pastDayPage(new JSONArray().put(point(yesterday, "06:00", 52.0, 30, true)), yesterday);
        assertEquals(0, ((ListView) page.findViewById(R.id.tripSummaryLIstView)).getAdapter().getCount());
        // With no trip, the total duration stays empty.
        assertEquals("", text(page, R.id.tv_totalDuration));
    }
}
