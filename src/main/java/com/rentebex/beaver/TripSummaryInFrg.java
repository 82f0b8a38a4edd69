/*
 * Shows one day's trips for the vehicle chosen in preferences, as one page of a date picker. The
 * view starts with progress and summary hidden, and a delayed handler message shows progress and
 * calls loadData, which sends a Volley GET for that day's trace points. handleResponse parses and
 * sorts the points into traceData, and generateTripSummary splits them into TripData runs of
 * driving or parking and fills the total labels. The list adapter and the parent's loadRoute work
 * on the same traceData and tripData lists, so a row click passes the route screen the points and
 * the index of that trip.
 */
package com.rentebex.beaver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripSummaryInFrg extends Fragment {
    /**
     * Argument keys; newInstance writes them and onCreate reads them back.
     */
    private static final String DATE_PICKER_POSITION_KEY = "date_picker_position_key";
    private static final String DATE_PICKER_DATE_KEY = "date_picker_date_key";
    private int position;
    /**
     * Millis value of the day shown; it is the start point when timing the first run, and
     * formatting it picks the day to request.
     */
    private long date;
    private int currentPosition = 0;
    private String vehicleId;
    /**
     * Loads on the main looper one second after the view is created. onPause removes message 0,
     * and onResume posts it again while the page has not loaded.
     */
    Handler delayHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            showProgress(true);
            //Refresh UI
            loadData();
        }
    };
    private ProgressBar progressLoading;
    private LinearLayout tripSummaryLL;
    /**
     * Set only after a response is parsed without a JSON or parse error; while it is false,
     * onResume schedules another load.
     */
    private boolean isDataLoadingFinished = false;
    /**
     * Shared static formatter giving the day digits that loadData extends with 0000 and 2359.
     */
    private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");
    private ArrayList<TraceData> traceData = new ArrayList<TraceData>();
    private ArrayList<TripData> tripData = new ArrayList<TripData>();
    private TripSummaryListAdapter tripViewListAdapter;
    private TextView tvTotalDistance;
    private TextView tvTotalDuration;
    private TextView tvTotalPDuration;
    /**
     * Receives row clicks; newInstance keeps it in a field, not in the arguments bundle.
     */
    private TripSummary parent;

    public void setParent(TripSummary parent) {
        this.parent = parent;
    }

    public static TripSummaryInFrg newInstance(int position, long date, TripSummary parent) {
        Bundle args = new Bundle();
        args.putInt(DATE_PICKER_POSITION_KEY, position);
        args.putLong(DATE_PICKER_DATE_KEY, date);

        TripSummaryInFrg fragment = new TripSummaryInFrg();
        fragment.setParent(parent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values fall back to -1 when the key is missing.
        position = getArguments().getInt(DATE_PICKER_POSITION_KEY, -1);
        date = getArguments().getLong(DATE_PICKER_DATE_KEY, -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_page_trip, container, false);
        // The adapter holds the same tripData list that generateTripSummary refills in place.
        tripViewListAdapter = new TripSummaryListAdapter(getActivity(), tripData);
        ListView lv = (ListView) view.findViewById(R.id.tripSummaryLIstView);
        lv.setAdapter(tripViewListAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes tripData, since the adapter lists it in order.
                TripSummaryInFrg.this.parent.loadRoute(traceData, tripData, position);
            }
        });

        progressLoading = (ProgressBar) view.findViewById(R.id.progressBarLoading);
        tripSummaryLL = (LinearLayout) view.findViewById(R.id.tripSummaryLL);
        tvTotalDistance = (TextView) view.findViewById(R.id.tv_totalDistance);
        tvTotalDuration = (TextView) view.findViewById(R.id.tv_totalDuration);
        tvTotalPDuration = (TextView) view.findViewById(R.id.tv_totalPDuration);
        // showProgress(false) makes the summary visible, so the next line hides it again; both
        // stay hidden until the delayed load shows progress.
        showProgress(false);
        tripSummaryLL.setVisibility(View.GONE);
        delayHandler.sendEmptyMessageDelayed(0, 1000);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        delayHandler.removeMessages(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The hasMessages check keeps at most one load pending when onCreateView has already
        // posted one.
        if (!isDataLoadingFinished && !delayHandler.hasMessages(0))
            delayHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    void loadData() {
        SharedPreferencesManager preferencesManager = new SharedPreferencesManager(getActivity());
        currentPosition = preferencesManager.getDevice();
        // The device index stored in preferences selects the vehicle whose id is sent.
        vehicleId = Integer.toString(new ServiceHandler().getDataAtPosition(getActivity(), currentPosition).getVehicleId());
        String dateVal = SIMPLE_DATE_FORMAT.format(date);
        InternetDetector internetDetector = new InternetDetector(getContext());
        // When offline no request is sent; the summary shows with the network error instead.
        if (internetDetector.isConnected()) {

            List<NameValuePair> urlParameters = new ArrayList<>();
            urlParameters.add(new BasicNameValuePair("vehicleId", vehicleId));
            urlParameters.add(new BasicNameValuePair("authKey", preferencesManager.GetUserID()));
            // The window spans the whole day: day digits D become start D0000 and end D2359.
            urlParameters.add(new BasicNameValuePair("start", dateVal + "0000"));
            urlParameters.add(new BasicNameValuePair("end", dateVal + "2359"));
            String url = "https://cdn.tracker.example/api/Tracedata/VehicleByDate/?" + URLEncodedUtils.format(urlParameters, "utf-8");
            JsonArrayRequest getRequest = new JsonArrayRequest(Request.
                    Method.GET, url, null, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    // display response     
                    try {
                        showProgress(false);
                        handleResponse(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    showProgress(false);
                    // The toast is skipped when the fragment is not resumed.
                    if (isResumed())
                        Toast.makeText(getActivity(), R.string.no_network_error, Toast.LENGTH_LONG).show();
                }
            });            // add it to the RequestQueue     
            // Sets a 15-second timeout, with Volley's default retry count and backoff multiplier.
            getRequest.setRetryPolicy(new DefaultRetryPolicy(
                    15000, 
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));            RequestQueue queue = CommonUtilities.getRequestQueue(getContext());
            queue.add(getRequest);
        } else {
            showProgress(false);
            Toast.makeText(getActivity(), R.string.no_network_error, Toast.LENGTH_LONG).show();
        }

    }

    public void handleResponse(

            JSONArray response) {
        showProgress(false);
        try {

            // Cleared first, so a repeated load replaces the points instead of appending to them.
            traceData.clear();

            for (int count = 0; count < response.length(); count++) {
                JSONObject data = response.getJSONObject(count);
                TraceData trace = new TraceData(data);
                traceData.add(trace);
            }
            // Orders the points by TraceData's own comparison; the run split below treats
            // neighbouring points as consecutive.
            Collections.sort(traceData);
            generateTripSummary();
            isDataLoadingFinished = true;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Runs even after a parse error, so the list shows whatever tripData holds.
        if (tripViewListAdapter != null)
            tripViewListAdapter.changeData(tripData);


    }

    /*******
     * tStop gives the stop time of current trip
     * tStart gives the start time of current trip
     * continueIgnition checks if the continuously ignition is on or no.
     * totalDistance total distance travelled in km.
     *********/
    private void generateTripSummary() {
        // Splits the points into runs of equal ignition state. The first run starts at the first
        // point, and the time before it counts in the totals. A run
        // ends at the point where ignition changes, or at the last point, and that point starts
        // the next run.
        tripData.clear();
        boolean continueIgnition = false;
        // The first point's time replaces this before any run uses it.
        Date tStart = new Date();
        Date tStop = null;
        double totalDistance = 0;
        double tempTotalDistance = 0;
        long totalDrivingDuration = 0;
        long totalParkingDuration = 0;
        double latitude = 0, longitude = 0;
        long dayEndAdjustMillis = 0;
        int topSpeed = 0;
        for (int i = 0; i < traceData.size(); i++) {
            // A run's top speed covers its points up to and including the one that ends it.
            topSpeed = Math.max(topSpeed, traceData.get(i).getSpeed());
            if (i == 0) {
                continueIgnition = traceData.get(i).isIgnition();
                if (continueIgnition) {
                    // Time from date to the first point counts toward that point's state; e.g.
                    // with date at midnight and a first point at 08:00 with ignition off, parking
                    // starts at 8 hours.
                    totalDrivingDuration += traceData.get(i).getTrackingTime().getTime() - date;
                    // tempTotalDistance is still 0 here.
                    totalDistance += tempTotalDistance;
                } else {
                    totalParkingDuration += traceData.get(i).getTrackingTime().getTime() - date;
                }
                tStart = traceData.get(i).getTrackingTime();
                latitude = traceData.get(i).getLatitude();
                longitude = traceData.get(i).getLongitude();
            } else {
                // Each leg from the previous point goes into the open run, including the leg that
                // reaches the point closing it.
                tempTotalDistance += Utils.getDistanceInKm(traceData.get(i).getLatitude(),
                        traceData.get(i).getLongitude(), latitude, longitude);
                // A single point never reaches this branch, so it yields no trip and leaves the
                // total labels unchanged.
                if (continueIgnition != traceData.get(i).isIgnition() || i == traceData.size() - 1) {
                    if (continueIgnition) {
                        totalDrivingDuration += traceData.get(i).getTrackingTime().getTime() - tStart.getTime();
                        totalDistance += tempTotalDistance;
                    } else {
                        totalParkingDuration += traceData.get(i).getTrackingTime().getTime() - tStart.getTime();
                    }
                    TripData trip = new TripData();
                    trip.ignition = continueIgnition;
                    tStop = trip.tStop = traceData.get(i).getTrackingTime();
                    trip.tStart = tStart;
                    trip.totalDistance = tempTotalDistance;
                    trip.topSpeed = topSpeed;
                    // For a past day, the gap is sized so that driving plus parking sum to
                    // DAY_IN_MILLIS - 1, and the last run is stretched by it; e.g. 8 h before the
                    // first point, parking 08:00–09:00 and driving 09:00–10:00 give 14 h - 1 ms,
                    // so the last trip ends at 23:59:59.999. For today the adjustment stays 0.
                    if (i == traceData.size() - 1) {
                        if (!DateUtils.isToday(date))
                            dayEndAdjustMillis = (DateUtils.DAY_IN_MILLIS - 1) - totalDrivingDuration - totalParkingDuration;
                        trip.tStop = new Date(traceData.get(i).getTrackingTime().getTime() + dayEndAdjustMillis);
                        if (continueIgnition)
                            totalDrivingDuration += dayEndAdjustMillis;
                        else
                            totalParkingDuration += dayEndAdjustMillis;
                    }
                    tripData.add(trip);
                    // tStop holds the unstretched closing time, so the next run starts exactly at
                    // the closing point.
                    tStart = tStop;
                    // If ignition changes on the last point, the run it starts is never closed and
                    // gets no entry.
                    continueIgnition = traceData.get(i).isIgnition();
                    tempTotalDistance = 0;
                    topSpeed = traceData.get(i).getSpeed();
                }
                latitude = traceData.get(i).getLatitude();
                longitude = traceData.get(i).getLongitude();
                // The labels are rewritten on each point after the first, so the final totals show
                // once the loop ends.
                tvTotalDistance.setText(String.format("%.3f", totalDistance));
                tvTotalDuration.setText(Utils.getFormattedDuration(totalDrivingDuration));
                tvTotalPDuration.setText(Utils.getFormattedDuration(totalParkingDuration));

            }
        }
    }


    /**
     * Switches between the progress bar and the summary layout; after each call exactly one of
     * them is visible.
     */
    private void showProgress(final boolean show) {
        if (show) {
            progressLoading.setVisibility(View.VISIBLE);
            tripSummaryLL.setVisibility(View.GONE);
        } else {
            progressLoading.setVisibility(View.GONE);
            tripSummaryLL.setVisibility(View.VISIBLE);
        }
    }


}
