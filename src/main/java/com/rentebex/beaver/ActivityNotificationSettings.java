/*
 * Lets the user view and change notification subscriptions. onCreate starts a task that queues two
 * GET requests. The profile reply fills the header and is saved to preferences. The subscriptions
 * reply becomes the shared mNotificationSettingsJSON, from which loadNotificationSettings builds
 * one row per numeric or boolean entry. Each row's listener writes edits straight back into that
 * same object, and the save button posts the whole object as the JSON body of an update request,
 * with showProgress toggling the progress bar from any thread.
 */
package com.rentebex.beaver;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityNotificationSettings extends Activity {

    /**
     * Container for the generated setting rows; rows are only ever appended to it here, never
     * removed.
     */
    private LinearLayout mLlNotifications;
    private ProgressBar progressBarEvents;
    /**
     * Holds the subscriptions reply. It is null until that reply arrives; afterwards the row
     * listeners edit it in place and the save task serializes it.
     */
    JSONObject mNotificationSettingsJSON;

    /**
     * Must run on the UI thread after mNotificationSettingsJSON is set, because it inflates views
     * and adds them to mLlNotifications.
     */
    private void loadNotificationSettings(){
        LayoutInflater li = (LayoutInflater)ActivityNotificationSettings.this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {
            // Keys are copied into a list first because setChecked below can fire the switch
            // listener, which removes and re-puts an entry while rows are still being built.
            Iterator<String> iter = mNotificationSettingsJSON.keys();
            List<String> notListKeys = new ArrayList<>();
            while (iter.hasNext()) {
                notListKeys.add(iter.next());
            }
            // The runtime type of each value picks the row: Double gives an editable number row
            // and Boolean a switch row. JSONArray or any other type gives no row, but the entry
            // stays in the object and is still sent on save. org.json parses a literal like 15 as
            // Integer rather than Double, so such an entry also gets no row.
            for(int i=0; i< notListKeys.size(); i++) {
                View vi = null;
                // Declared final so the listeners created below capture the key of their own row.
                final String key = notListKeys.get(i);
                Object value = mNotificationSettingsJSON.get(key);
                if(value instanceof Double){
                    vi = li.inflate(R.layout.settings_notifications_row_sigle_value,null);
                    final EditText editNotification = (EditText) vi.findViewById(R.id.editNotification);
                    TextView txtNotificationText = (TextView) vi.findViewById(R.id.switchNotificationText);
                    // Underscores become spaces for the label, e.g. new_order shows as new order.
                    txtNotificationText.setText(key.replace("_", " "));
                    editNotification.setText(value.toString());
                    editNotification.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }
                        @Override
                        public void afterTextChanged(Editable s) {
                            synchronized(this) {
                                // Each edit replaces the value stored under this row's key with
                                // the number typed, e.g. 15.0. Text that is no number, such as an
                                // empty box, leaves the key out.
                                mNotificationSettingsJSON.remove(key);
                                try {
                                    // Double.valueOf also accepts forms like 1e3, which is stored
                                    // as 1000.0. Text like NaN parses, but put rejects non-finite
                                    // numbers with JSONException, so that key is left out too.
                                    mNotificationSettingsJSON.put(key, Double.valueOf(editNotification.getText().toString()));
                                }catch (JSONException | NumberFormatException ex){
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
                    vi.setTag(key);
                    mLlNotifications.addView(vi);
                } else if(value instanceof Boolean){
                    vi = li.inflate(R.layout.settings_notifications_row_onoff,null);
                    Switch switchNotification = (Switch) vi.findViewById(R.id.switchNotification);
                    // The listener is attached before setChecked below, so whenever the server
                    // value differs from the switch's initial state it fires once and rewrites the
                    // entry with the value it already had.
                    switchNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            synchronized(this) {
                                mNotificationSettingsJSON.remove(key);
                                try {
                                    mNotificationSettingsJSON.put(key, isChecked);
                                }catch (JSONException ex){
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
                    TextView txtNotificationText = (TextView) vi.findViewById(R.id.switchNotificationText);

                    switchNotification.setChecked((Boolean)value);
                    txtNotificationText.setText(key.replace("_", " "));
                    vi.setTag(key);
                    mLlNotifications.addView(vi);
                }else if(value instanceof JSONArray){

                }

            }
        }catch (Exception ex){
            // Any failure while building rows, such as a view missing from a row layout, is
            // printed and stops further rows; rows already added stay.
            ex.printStackTrace();
        }
    }

    /**
     * Shows or hides the progress bar.
     */
    public void showProgress(final boolean show) {
        // Posts to the UI thread so the Volley callbacks and the background task can call it.
        // Hiding uses INVISIBLE, which keeps the bar's space in the layout.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(show){
                    progressBarEvents.setVisibility(View.VISIBLE);
                }else{
                    progressBarEvents.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Fills the header from the profile reply; it is called on the UI thread.
     */
    private void setTitleValues(String userName, String companyName, String partnerName){
        TextView tvUserName = (TextView) findViewById(R.id.userName);
        TextView tvCompanyName = (TextView) findViewById(R.id.companyName);
        TextView tvPartnerName = (TextView) findViewById(R.id.partnerName);

        tvUserName.setText(userName);
        tvCompanyName.setText(companyName);
        tvPartnerName.setText(partnerName);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);

        mLlNotifications = (LinearLayout) findViewById(R.id.llNotificationRows);
        progressBarEvents = (ProgressBar) findViewById(R.id.progressBarEvents);
        // The fetch starts before the save listener is attached; until the subscriptions reply
        // arrives, mNotificationSettingsJSON stays null.
        new GetUserNotificationDetailsTask().execute((Void) null);

        Button btnSave = (Button) findViewById(R.id.buttonSave);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current object. If the button is pressed before it has loaded,
                // toString on the null field in the task throws, and the task's catch prints it
                // and hides the bar again.
                new SetUserNotificationDetailsTask(mNotificationSettingsJSON).execute((Void) null);
                showProgress(true);
            }
        });
    }

    private class SetUserNotificationDetailsTask extends AsyncTask<Void, Void, Boolean> {

        private JSONObject mJson;

        public SetUserNotificationDetailsTask(JSONObject json){
            mJson = json;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            SharedPreferencesManager preferencesManager = new SharedPreferencesManager(ActivityNotificationSettings.this.getApplicationContext());
            try {
                // Any exception while building or queuing the request is caught below, printed,
                // and the bar hidden; nothing is retried.
                RequestQueue queue = CommonUtilities.getRequestQueue(ActivityNotificationSettings.this);
                List<NameValuePair> getParams = new ArrayList<>();
                getParams.add(new BasicNameValuePair("authKey", preferencesManager.GetUserID()));

                String url = "https://cdn.service.example/api/Notification/UpdateSubscriptions?" + URLEncodedUtils.format(getParams, "utf-8");
                // Serialized now, on the task's thread, so edits made after this point are not
                // part of this save.
                final String requestBody = mNotificationSettingsJSON.toString();

                StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.i("VOLLEY", response);
                                showProgress(false);
                                // Volley calls this only for a 2xx reply; the logged text is just
                                // the status code produced in parseNetworkResponse.
                                Toast.makeText(ActivityNotificationSettings.this, "saved notification settings", Toast.LENGTH_LONG).show();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("VOLLEY", error.toString());
                                showProgress(false);
                                Toast.makeText(ActivityNotificationSettings.this, "saved notification failed", Toast.LENGTH_LONG).show();
                            }
                        }) {
                    @Override
                    public String getBodyContentType() {
                        // Declares the body as UTF-8 JSON so the server reads the posted object as
                        // JSON.
                        return "application/json; charset=utf-8";
                    }

                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        try {
                            // Java guarantees UTF-8 support, so the catch branch returning null
                            // does not run in practice.
                            return requestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                            return null;
                        }
                    }
                    @Override
                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                        // The reply body is discarded; the delivered string is the HTTP status,
                        // e.g. 200 becomes "200", or empty when no response object is given.
                        String responseString = "";
                        if (response != null) {
                            responseString = String.valueOf(response.statusCode);
                            // can get more details such as response.headers
                        }
                        return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
                    }
                };
                // Only enqueued; the task returns true without waiting for the reply.
                queue.add(stringRequest);
            }catch (Exception ex){
                ex.printStackTrace();
                showProgress(false);
            }

            return true;
        }
    }

    /**
     * Issues two independent requests: the profile for the header and the subscriptions for the
     * setting rows. Their responses may arrive in either order.
     */
    private class GetUserNotificationDetailsTask extends AsyncTask<Void, Void, Boolean> {

        public GetUserNotificationDetailsTask(){
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Declared final so the profile callback, which runs after doInBackground has
            // returned, can store the names through it.
            final SharedPreferencesManager preferencesManager = new SharedPreferencesManager(ActivityNotificationSettings.this.getApplicationContext());

            List<NameValuePair> getParams = new ArrayList<>();
            getParams.add(new BasicNameValuePair("authKey", preferencesManager.GetUserID()));

            String url = "https://cdn.service.example/api/User/Profile?" + URLEncodedUtils.format(getParams, "utf-8");

            JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(final JSONObject response) {

                            try {
                                // All three strings are read before anything is stored, so a
                                // missing key throws and leaves both preferences and the header
                                // unchanged.
                                final String companyName = response.getString("CompanyName");
                                final String userName = response.getString("Name");
                                final String partnerName = response.getString("PartnerName");

                                // The names are kept in preferences as well as shown in the
                                // header.
                                preferencesManager.SetCompanyName(companyName);
                                preferencesManager.SetUserName(userName);
                                preferencesManager.SetPartnerName(partnerName);

                                /**
                                 * Must to in on UI thread else will fail
                                 */
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        setTitleValues(userName, companyName, partnerName);
                                    }
                                });

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });
            RequestQueue queue = CommonUtilities.getRequestQueue(ActivityNotificationSettings.this.getApplicationContext());
            queue.add(jsonObjRequest);

            List<NameValuePair> subscriptionParams = new ArrayList<>();
            subscriptionParams.add(new BasicNameValuePair("authKey", preferencesManager.GetUserID()));
            String subscriptionsUrl = "https://cdn.service.example/api/Notification/Subscriptions?" + URLEncodedUtils.format(subscriptionParams, "utf-8");

            JsonObjectRequest getNotificationDetails = new JsonObjectRequest(Request.Method.GET, subscriptionsUrl, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(final JSONObject response) {

                            // The reply object itself becomes the shared state, so every later row
                            // edit changes it and the save task posts it. It is assigned before
                            // the rows are built on the UI thread.
                            mNotificationSettingsJSON = response;
                            /**
                             * Must to in on UI thread else will fail
                             */
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    loadNotificationSettings();
                                    // Only the subscriptions request hides the progress bar.
                                    showProgress(false);
                                }
                            });


                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // On error no rows are built and mNotificationSettingsJSON stays null; the
                    // profile request's own error handler only prints.
                    showProgress(false);
                    Toast.makeText(ActivityNotificationSettings.this, R.string.no_network_error, Toast.LENGTH_LONG).show();
                }
            });
            queue.add(getNotificationDetails);
            return true;
        }
    }
}
