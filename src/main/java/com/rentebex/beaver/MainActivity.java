/*
 * Shows the vehicle names that ApiService writes to the "jsondata" file. The service starts in
 * onCreate and stops in onDestroy. Each local broadcast of its action makes the list re-read that
 * file through ServiceHandler. Tapping a vehicle stores its list position as the picked device and
 * pushes TripSummary onto the back stack, and the list hides while any fragment is stacked. A
 * second receiver turns CommonUtilities message broadcasts into alerts. Both receivers live
 * exactly as long as the service, from onCreate to onDestroy.
 */
package com.rentebex.beaver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Main screen: the fleet's vehicles, as ApiService polls them. Picking one shows its trips; the
 * options menu opens the range summary and the settings.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Item ids of the two options-menu entries, matched again in onOptionsItemSelected.
     */
    private static final int MENU_SUMMARY = 1;
    private static final int MENU_SETTINGS = 2;

    private ListView lvVehicles;
    private ArrayAdapter<String> vehicleAdapter;

    /**
     * ApiService has written a new "jsondata": the list is rebuilt from it.
     */
    private final BroadcastReceiver dataChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing and re-adding keeps the list in the file's order. That keeps each list
            // position equal to the ServiceHandler position that a tap stores.
            vehicleAdapter.clear();
            for (TraceData vehicle : new ServiceHandler().getAllData(MainActivity.this)) {
                vehicleAdapter.add(vehicle.getVehicle());
            }
        }
    };

    /**
     * The message of CommonUtilities.displayMessage.
     */
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new AlertBoxManager().showAlertDialog(MainActivity.this, getString(R.string.app_name),
                    intent.getStringExtra(CommonUtilities.PUSH_MESSAGE_KEY), null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        lvVehicles = (ListView) findViewById(R.id.lv_vehicles);
        // Starts empty and fills only when the first data broadcast arrives.
        vehicleAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        lvVehicles.setAdapter(vehicleAdapter);
        lvVehicles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the index is stored, so it means something only against the same file
                // order. ServiceHandler.getDataAtPosition returns null for an index past the end.
                new SharedPreferencesManager(MainActivity.this).setDevice(position);
                showFragment(new TripSummary());
            }
        });

        // The vehicle list shows only while no fragment is on the back stack.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                boolean listShown = getSupportFragmentManager().getBackStackEntryCount() == 0;
                lvVehicles.setVisibility(listShown ? View.VISIBLE : View.GONE);
            }
        });

        // Registered before the service is started, so the service's first broadcast finds a
        // receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(dataChangeReceiver,
                new IntentFilter(ApiService.BRDCST_ACTION));
        IntentFilter messageFilter = new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION);
        // From API 33 the receiver can declare itself not exported. Broadcasts from other apps
        // then do not reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(messageReceiver, messageFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(messageReceiver, messageFilter);
        }
        startService(new Intent(this, ApiService.class));
    }

    private void showFragment(Fragment fragment) {
        // Each fragment is added to the back stack, so Back pops it and the back-stack listener
        // shows the list again.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SUMMARY, Menu.NONE, "Summary");
        menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, "Settings");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_SUMMARY:
                // The summary is for the picked vehicle, so it needs the polled list.
                if (!vehicleAdapter.isEmpty()) {
                    showFragment(new SummaryView());
                }
                return true;
            case MENU_SETTINGS:
                startActivity(new Intent(this, ActivitySettings.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dataChangeReceiver);
        // Unregistering mirrors both registrations. Stopping the service ends polling once the
        // screen is gone.
        unregisterReceiver(messageReceiver);
        stopService(new Intent(this, ApiService.class));
        super.onDestroy();
    }
}
