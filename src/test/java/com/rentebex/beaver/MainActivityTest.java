package com.rentebex.beaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends FleetTest {

    @Test
    public void pollListsVehiclesAndPickingStoresIndex() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(ApiService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        // Robolectric records the started service without running it, so the service is created
        // here. destroy in the finally block stops its polling even when an assertion fails.
        ServiceController<ApiService> service = Robolectric.buildService(ApiService.class).create();
        try {
            ListView vehicles = (ListView) main.findViewById(R.id.lv_vehicles);
            waitUntil(() -> vehicles.getAdapter().getCount() == 2);
            assertTrue(main.getFileStreamPath("jsondata").exists());
            assertEquals("Truck", vehicles.getAdapter().getItem(0));
            assertEquals("Van", vehicles.getAdapter().getItem(1));

            // Position 1 is the second row, "Van", so the stored device index must be 1.
            vehicles.performItemClick(null, 1, 1);
            // Runs the pending fragment transaction so TripSummary is in the container before the
            // check.
            shadowOf(main.getMainLooper()).idle();
            assertEquals(1, new SharedPreferencesManager(main).getDevice());
            assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof TripSummary);
        } finally {
            service.destroy();
        }
    }

    @Test
    public void displayedMessageShowsOnMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CommonUtilities.displayMessage(main.getApplicationContext(), "Truck entered the depot");
        // Idling the looper delivers the broadcast so the receiver can show its alert.
        shadowOf(main.getMainLooper()).idle();
        assertEquals("Truck entered the depot",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
