/*
 * Shows the support contact for the signed-in user. onCreate starts a background task that queues
 * one GET request carrying the stored GetUserID value as authKey. The Name, Email and Phone
 * strings from the JSON reply are then written into three text views through setValues on the UI
 * thread. Errors are only printed, so on failure the views keep whatever text the layout gives
 * them.
 */
package com.rentebex.beaver;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCustomerSupport extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_support);

        // Nothing is loaded synchronously; the views are filled only when the reply arrives, which
        // is after onCreate has returned.
        new GetDetailsTask().execute((Void) null);
    }

    /**
     * Expects the layout set in onCreate to hold all three views; it is reached only from the
     * response callback, through runOnUiThread.
     */
    public void setValues(String name, String email, String phone){
        TextView tvName = (TextView) findViewById(R.id.tv_PartnerName);
        TextView tvEmail = (TextView) findViewById(R.id.tv_PartnerEmail);
        TextView tvPhone = (TextView) findViewById(R.id.tv_PartnerPhone);

        tvName.setText(name);
        tvEmail.setText(email);
        tvPhone.setText(phone);
    }

    private class GetDetailsTask extends AsyncTask<Void, Void, Boolean> {

        public GetDetailsTask(){
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            SharedPreferencesManager preferencesManager = new SharedPreferencesManager(ActivityCustomerSupport.this.getApplicationContext());

            List<NameValuePair> getParams = new ArrayList<>();
            getParams.add(new BasicNameValuePair("authKey", preferencesManager.GetUserID()));

            // URLEncodedUtils.format form-encodes the query string, so a value such as a b is sent
            // as a+b.
            String url = "https://cdn.service.example/api/User/Support?" + URLEncodedUtils.format(getParams, "utf-8");

            JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                // getString throws JSONException if any of the three keys is
                                // absent; the catch then prints it and no view is updated.
                                final String name = response.getString("Name");
                                final String email = response.getString("Email");
                                final String phone = response.getString("Phone");

                                /**
                                 * Must to in on UI thread else will fail
                                 */
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        setValues(name, email, phone);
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
            // The task only enqueues the request and returns true at once; the network call and
            // its callbacks happen on the queue's schedule, not inside doInBackground.
            RequestQueue queue = CommonUtilities.getRequestQueue(ActivityCustomerSupport.this.getApplicationContext());
            queue.add(jsonObjRequest);
            return true;
        }
    }
}
