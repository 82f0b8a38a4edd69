/*
 * Shows a settings menu of three entries and fills the header with the user's name, company and
 * partner. onCreate binds the list, whose item order matches the switch in selectItem, and then
 * starts GetUserDetailsTask. That task builds a profile request keyed by the stored user ID and
 * puts it on the shared Volley queue. When the reply arrives, the three names are saved to
 * preferences and then written into the header views through setTitleValues.
 */
package com.rentebex.beaver;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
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

public class ActivitySettings extends Activity {

    private ListView mSettingsListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        mSettingsListView = (ListView) findViewById(R.id.lv_settings);

        mSettingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        // The label order here must stay in step with the case numbers in selectItem, since a tap
        // is routed only by its position.
        mSettingsListView.setAdapter(new ArrayAdapter<String>(this,
                R.layout.drawer_simple_list_item, android.R.id.text1,
                new String[] {
                        "Profile Settings",
                        "Notifications",
                        "Customer Support"
                }));
        // Only queues the profile request, so the header views keep their layout text until a
        // reply arrives.
        new GetUserDetailsTask().execute((Void) null);
    }

    private void selectItem(int position) {
        // A position outside 0 to 2 matches no case and does nothing.
        switch (position){
            case 0:
                startActivity(new Intent(this, ActivityProfileSettings.class));
                break;
            case 1:
                startActivity(new Intent(this, ActivityNotificationSettings.class));
                break;
            case 2:
                startActivity(new Intent(this, ActivityCustomerSupport.class));
                break;
        }
    }

    private void setTitleValues(String UserName, String CompanyName, String PartnerName){
        TextView txtViewUserName = (TextView) findViewById(R.id.userName);
        TextView txtViewCompanyName = (TextView) findViewById(R.id.companyName);
        TextView txtViewPartnerName = (TextView) findViewById(R.id.partnerName);

        txtViewUserName.setText(UserName);
        txtViewCompanyName.setText(CompanyName);
        txtViewPartnerName.setText(PartnerName);
    }

    /***
     * AsyncTask to get user info from restful api
     */
    private class GetUserDetailsTask extends AsyncTask<Void, Void, Boolean> {

        public GetUserDetailsTask() {}

        @Override
        protected Boolean doInBackground(Void... params) {
            // Declared final so the response listener below can store the received names through
            // it.
            final SharedPreferencesManager sp = new SharedPreferencesManager(getApplicationContext());

            List<NameValuePair> getParams = new ArrayList<NameValuePair>();
            getParams.add(new BasicNameValuePair("authKey", sp.GetUserID()));

            // Encodes the key as a query string, so characters reserved in URLs cannot break the
            // address.
            String paramString = URLEncodedUtils.format(getParams, "utf-8");
            String url = CommonUtilities.API_USER_DETAILS + "?" + paramString;

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                    url,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                // All three reads come before any write, so if a key is missing,
                                // getString throws and none of the values are saved or shown.
                                final String CompanyName = response.getString("CompanyName");
                                final String UserName = response.getString("Name");
                                final String PartnerName = response.getString("PartnerName");

                                sp.SetCompanyName(CompanyName);
                                sp.SetUserName(UserName);
                                sp.SetPartnerName(PartnerName);

                                // Ensures the TextView updates run on the UI thread whichever
                                // thread delivers the response.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setTitleValues(UserName, CompanyName, PartnerName);
                                    }
                                });
                            } catch (JSONException e) {
                                // A malformed reply is only logged, and the header and stored
                                // names stay as they were.
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    });

            // Uses the application-wide queue from CommonUtilities, so no queue is tied to this
            // activity.
            RequestQueue queue = CommonUtilities.getRequestQueue(ActivitySettings.this.getApplicationContext());
            queue.add(request);

            // Returns true as soon as the request is queued, so the result says nothing about
            // whether the request succeeded.
            return true;
        }
    }

}
