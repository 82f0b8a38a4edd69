/*
 * Fragment with a form to choose a date and a start and end time, which then requests a vehicle's
 * trace data for that span. setCommonButtonsAndActions must be called with the inflated view
 * before any listener or showProgress is used, since it creates the progress dialog, binds the
 * buttons and reads the vehicle from preferences. The pickers report back through onDateSet and
 * onTimeSet, which keep dateVal, startTimeVal and endTimeVal as digit strings. On submit, the
 * fields are checked, a GET request is built from getApiUrl, and the reply is passed to
 * handleResponse, which a subclass can override along with getApiUrl.
 */
package com.rentebex.beaver;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;
import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;
import com.melnykov.fab.FloatingActionButton;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseDateSelectView extends Fragment
        implements
            CalendarDatePickerDialog.OnDateSetListener,
            RadialTimePickerDialog.OnTimeSetListener{


    /**
     * Date in yyyyMMdd form, eight digits, while the button shows it as dd/MM/yyyy.
     */
    public String dateVal = "";
    /**
     * Times are HHmm strings, so the defaults span the whole day from 00:00 to 23:59.
     */
    public String startTimeVal = "0000";
    public String endTimeVal = "2359";
    /**
     * Tells the shared onTimeSet callback which button opened the time picker.
     */
    public Boolean startTimeSelected;
    /**
     * True while the date form is visible; the floating button flips it.
     */
    public Boolean dateFormEnabled;
    public String apiUrl = CommonUtilities.API_GET_BY_DATE;
    public static final String FRAG_TAG_DATE_PICKER = "fragment_date_picker_name";

    public FloatingActionButton fab;
    public Button dateButton, startTime, endTime;
    public Button submitButton;
    public RelativeLayout dateSelectorView;
    public ProgressDialog progress;
    /**
     * Index of the stored device, used to look up the vehicle whose data is requested.
     */
    public int currentPosition = 0;
    public String vehicleId = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_route_history, container, false);
        return rootView;
    }


    public void setCommonButtonsAndActions(View rootView){
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Loading...");
        progress.setIndeterminate(true);
        progress.setCancelable(false);

        SharedPreferencesManager sp = new SharedPreferencesManager(getActivity());
        currentPosition = sp.getDevice();

        dateButton = (Button) rootView.findViewById(R.id.dateButton);
        startTime = (Button) rootView.findViewById(R.id.startTime);
        endTime = (Button) rootView.findViewById(R.id.endTime);
        submitButton = (Button) rootView.findViewById(R.id.submitButton);
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        dateSelectorView = (RelativeLayout) rootView.findViewById(R.id.date_selector_view);

        /// Setting today's date in form
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        // Calendar months start at 0, so adding 1 gives the calendar month number used in the
        // text.
        int month = today.get(Calendar.MONTH) + 1;
        int day = today.get(Calendar.DAY_OF_MONTH);

        String yearText, monthText, dayText;
        dayText = Utils.doubleDigit(day);
        monthText = Utils.doubleDigit(month);
        yearText = Integer.toString(year);

        dateVal = yearText + monthText + dayText;
        dateButton.setText(dayText + "/" + monthText + "/" +yearText);

        // Animate FAB
        Animation mLoadAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_in);
        fab.startAnimation(mLoadAnimation);

        dateFormEnabled = true;
        startTimeSelected = false;
        fab.setImageResource(R.drawable.floating_button_close);

        ServiceHandler handler = new ServiceHandler();
        Device device = handler.getDataAtPosition(getActivity(), currentPosition);
        // The vehicle ID is sent as text in the vehicleId query parameter.
        vehicleId = Integer.toString(device.getVehicleId());

        // Form Submission
        submitButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Checks run in order, and only the first failing field is turned red; equal start
                // and end times are rejected, so a span must be at least one minute.
                if (dateVal.equals("")) { // No date selected
                    dateButton.setTextColor(Color.RED);
                } else if (startTimeVal.equals("")) { // No start time selected
                    startTime.setTextColor(Color.RED);
                } else if (endTimeVal.equals("")) { // No end time selected
                    endTime.setTextColor(Color.RED);
                } else if (startTimeVal.compareTo(endTimeVal) == 0) {
                    endTime.setTextColor(Color.RED);
                } else {
                    showProgress(true);

                    // Checks connectivity first, so an offline tap shows the error toast at once
                    // rather than waiting for a timeout.
                    InternetDetector detector = new InternetDetector(getContext());
                    if(detector.isConnected()) {
                        final SharedPreferencesManager sp = new SharedPreferencesManager(getActivity());

                        List<NameValuePair> getParams = new ArrayList<>();
                        getParams.add(new BasicNameValuePair("vehicleId", vehicleId));
                        getParams.add(new BasicNameValuePair("authKey", sp.GetUserID()));
                        // Start and end are the same day joined with a time, giving twelve digits
                        // such as the date followed by "0905".
                        getParams.add(new BasicNameValuePair("start", dateVal + startTimeVal));
                        getParams.add(new BasicNameValuePair("end", dateVal + endTimeVal));

                        String paramString = URLEncodedUtils.format(getParams, "utf-8");
                        String url = getApiUrl() + "?" + paramString;

                        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET,
                                url,
                                null,
                                new Response.Listener<JSONArray>() {
                                    @Override
                                    public void onResponse(final JSONArray response) {
                                        try {
                                            // The progress dialog is closed before handleResponse
                                            // runs; if handling throws, the form stays open and
                                            // the error is only logged.
                                            showProgress(false);
                                            handleResponse(response);
                                            dateSelectorView.setVisibility(View.GONE);
                                            fab.setImageResource(R.drawable.floating_button);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                                showProgress(false);
                                Toast.makeText(getActivity(), R.string.no_network_error, Toast.LENGTH_LONG).show();
                            }
                        });

                        // A 15-second timeout with one retry, and the 1.0 backoff doubles it to 30
                        // seconds for the second try.
                        request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
                        RequestQueue queue = CommonUtilities.getRequestQueue(getContext());
                        queue.add(request);
                    } else {
                        showProgress(false);
                        Toast.makeText(getActivity(), R.string.no_network_error, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Floating Action Button
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap toggles the form's visibility and swaps the icon between close and
                // open.
                if (dateFormEnabled) {
                    dateSelectorView.setVisibility(View.GONE);
                    dateFormEnabled = false;
                    fab.setImageResource(R.drawable.floating_button);
                } else {
                    dateSelectorView.setVisibility(View.VISIBLE);
                    dateFormEnabled = true;
                    fab.setImageResource(R.drawable.floating_button_close);
                }
            }
        });

        // Date picker
        dateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                Calendar calendar = Calendar.getInstance();

                // The picker opens on today's date, and the month index passed to it starts at 0.
                CalendarDatePickerDialog calendarDatePickerDialog =
                        CalendarDatePickerDialog.newInstance(
                                BaseDateSelectView.this,
                                calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH)
                        );
                calendarDatePickerDialog.show(fragmentManager, FRAG_TAG_DATE_PICKER);
            }
        });

        // Time Pickers
        startTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Set before the picker opens, so onTimeSet writes the chosen time into the start
                // field.
                startTimeSelected = true;
                Calendar mCalendar = Calendar.getInstance();
                RadialTimePickerDialog startTimePicker = RadialTimePickerDialog.newInstance(
                        BaseDateSelectView.this,
                        mCalendar.get(Calendar.HOUR_OF_DAY),
                        mCalendar.get(Calendar.MINUTE), false);
                startTimePicker.show(getActivity().getSupportFragmentManager(), "timePickerDialogFragment");
            }
        });
        endTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startTimeSelected = false;
                Calendar mCalendar = Calendar.getInstance();
                RadialTimePickerDialog endTimePicker = RadialTimePickerDialog.newInstance(
                        BaseDateSelectView.this,
                        mCalendar.get(Calendar.HOUR_OF_DAY),
                        mCalendar.get(Calendar.MINUTE), false);

                endTimePicker.show(getActivity().getSupportFragmentManager(), "timePickerDialogFragment");

            }
        });
    }

    /**
     * Stores the picked time in whichever field the flag names, zero-padded, so 9:05 becomes
     * "0905" with the label "09:05".
     */
    @Override
    public void onTimeSet(RadialTimePickerDialog dialog, int hour, int minute) {
        String sHour = Utils.doubleDigit(hour);
        String sMinute = Utils.doubleDigit(minute);

        if (startTimeSelected) {
            startTime.setTextColor(Color.BLACK);
            startTime.setText(sHour + ":" + sMinute);
            startTimeVal = sHour + sMinute;
        } else {
            endTime.setTextColor(Color.BLACK);
            endTime.setText(sHour + ":" + sMinute);
            endTimeVal = sHour + sMinute;
        }

        // End time may not be before start time
        if (startTimeVal.compareTo(endTimeVal) > 0) {
            endTimeVal = startTimeVal;
            CharSequence text = startTime.getText();
            endTime.setText(text.toString());
        } else {
            startTime.setTextColor(Color.BLACK);
            endTime.setTextColor(Color.BLACK);
        }
    }

    @Override
    public void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        String month = Utils.doubleDigit(monthOfYear + 1);
        String day = Utils.doubleDigit(dayOfMonth);

        String date = day + "/" + month + "/" + year;
        dateButton.setText(date);
        dateButton.setTextColor(Color.BLACK);
        dateVal = year + month + day;
    }


    @Override
    public void onResume() {
        super.onResume();
        // A picker restored by the fragment manager after recreation still points to the old
        // listener, so it is linked to this instance again here.
        CalendarDatePickerDialog calendarDatePickerDialog = (CalendarDatePickerDialog) getActivity().getSupportFragmentManager()
                .findFragmentByTag(FRAG_TAG_DATE_PICKER);
        if (calendarDatePickerDialog != null) {
            calendarDatePickerDialog.setOnDateSetListener(this);
        }
    }

    /**
     * Depends on progress, which exists only after setCommonButtonsAndActions has run.
     */
    public void showProgress(boolean show) {
        if (show) {
            progress.show();
        } else {
            progress.dismiss();
        }
    }

    public void showAlertDialog(Context context, String title, String message,
                                   Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }

    /**
     * The base version only reads each array element and logs a JSONException if an element is not
     * an object.
     */
    public void handleResponse(JSONArray jsonResponse) {
        try {
            for (int i = 0; i < jsonResponse.length(); i++) {
                JSONObject jObj = jsonResponse.getJSONObject(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Submission builds its URL from this method, so an override changes the endpoint for the
     * whole form.
     */
    public String getApiUrl(){
        return CommonUtilities.API_GET_BY_DATE;
    }
}
