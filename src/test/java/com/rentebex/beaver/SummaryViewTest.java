/*
 * Tests the range summary fragment on the main screen. Before each test, MainActivity is set up
 * and ApiService is created. Once the vehicle list holds two rows, menu item 1 is clicked, and the
 * fragment shown in fragment_container is kept as summary. The tests drive the date and time
 * pickers by calling the fragment's listener methods directly with a null picker, and then press
 * submit. The created service is destroyed after each test.
 */
package com.rentebex.beaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SummaryViewTest extends FleetTest {

    /**
     * Created anew before each test and destroyed after it.
     */
    private ServiceController<ApiService> service;
    private SummaryView summary;

    /** The main screen, once polled, opens the summary from its options menu. */
    @Before
    public void openSummary() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        service = Robolectric.buildService(ApiService.class).create();
        // Waiting for the list to fill makes sure the first poll has been answered before the menu
        // is used.
        waitUntil(() -> ((ListView) main.findViewById(R.id.lv_vehicles)).getAdapter().getCount() == 2);
        // Robolectric's clickMenuItem takes the item's id, so this is the item with id 1, not the
        // second item.
        shadowOf(main).clickMenuItem(1);
        // Runs the posted fragment transaction, so findFragmentById can find the summary.
        shadowOf(main.getMainLooper()).idle();
        summary = (SummaryView) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @After
    public void stopService() {
        service.destroy();
    }

    /**
     * Each time view is clicked before its onTimeSet call, and minutes are always 0. Because the
     * picker argument is null, onTimeSet must not read it.
     */
    private void pickTimes(int startHour, int endHour) {
        summary.startTime.performClick();
        summary.onTimeSet(null, startHour, 0);
        summary.endTime.performClick();
        summary.onTimeSet(null, endHour, 0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void submittedRangeShowsVehicleSummary() throws Exception {
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is zero-based, the same as the month a DatePickerDialog callback passes.
        summary.onDateSet(null, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        pickTimes(8, 10);
        summary.submitButton.performClick();

        ListView list = (ListView) summary.getView().findViewById(R.id.summaryListView);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // The row shows its date as dd/MM/yy followed by the picked hour.
        String day = new SimpleDateFormat("dd/MM/yy", Locale.US).format(today.getTime());
        assertEquals(day + " 08:00", text(row, R.id.sTime));
        assertEquals(day + " 10:00", text(row, R.id.eTime));
        assertEquals("60", text(row, R.id.maxSpeed));
        assertEquals("22.24", text(row, R.id.distance));
        assertEquals("2", text(row, R.id.noOfTrips));
        assertEquals("01:00", text(row, R.id.travelDuration));
        assertEquals("00:00", text(row, R.id.idleDuration));
        assertEquals("01:00", text(row, R.id.stopDuration));
        // After a submit, the date selector is hidden.
        assertEquals(View.GONE, summary.dateSelectorView.getVisibility());
        // With only one vehicle in the answer, the row's vehicle name is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.itemVehicleName).getVisibility());

        // Another submit goes through the same request queue: no new dispatcher threads.
        long dispatchers = dispatcherThreads();
        summary.submitButton.performClick();
        assertEquals(dispatchers, dispatcherThreads());
        // Waits for the second request to finish, so its answer can't replace the list after the
        // hand-fed answer below.
        waitUntil(() -> !summary.progress.isShowing());

        // With two vehicles in the answer, the recycled row names its vehicle.
        JSONObject vehicle = new JSONObject().put("VehicleId", 2).put("Vehicle", "Van").put("Driver", "Kim").put("TopSpeed", 0)
                .put("TotalTrips", 0).put("TotalTravel", "").put("TotalDistance", 0).put("TotalStop", "").put("TotalIdle", "");
        // The same object is put twice, giving two rows; the durations are empty strings.
        summary.handleResponse(new JSONArray().put(vehicle).put(vehicle));
        // The row from before is passed back as the recycled view, so the adapter has to make the
        // name it hid visible again.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, row, list).findViewById(R.id.itemVehicleName).getVisibility());
    }

    private static long dispatcherThreads() {
        // Counts the live threads that are Volley NetworkDispatchers. If a submit built a new
        // request queue, it would start more of them.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    @Test
    public void equalTimesMarkEndTimeAndSendNothing() {
        // Start and end are the same hour. No date is picked in this test, and the end time is
        // still marked.
        pickTimes(9, 9);
        summary.submitButton.performClick();
        assertEquals(Color.RED, summary.endTime.getCurrentTextColor());
        // No progress dialog is shown, because no request was sent.
        assertFalse(summary.progress.isShowing());
    }
}
