/*
 * Lets the user edit the email and mobile number on record. onCreate starts a task that queues a
 * contact request, whose Email and Mobile fill the edit fields. It also queues a profile request,
 * whose names fill the header and the name field and are saved to preferences. The save button
 * passes the two edit texts to a second task, which sends them as query parameters of a GET update
 * and shows a success toast only when the body is exactly the JSON string OK.
 */
package com.rentebex.beaver;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for viewing and editing the user's contact details.
 */
public class ActivityProfileSettings extends Activity {

    /**
     * Shown while saving. It is hidden by the profile reply, by a profile error, and by either
     * outcome of a save.
     */
    private ProgressBar progressBarEvents;

    /**
     * Shows or hides the progress bar.
     */
    public void showProgress(final boolean show) {
        // Callable from any thread because it posts to the UI thread; hiding uses INVISIBLE, which
        // keeps the bar's layout space.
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
     * Runs on the UI thread from the profile reply. Besides the header it prefills the name field,
     * which the save task does not send.
     */
    private void setTitleValues(String userName, String companyName, String partnerName){
        TextView tvUserName = (TextView) findViewById(R.id.userName);
        TextView tvCompanyName = (TextView) findViewById(R.id.companyName);
        TextView tvPartnerName = (TextView) findViewById(R.id.partnerName);

        tvUserName.setText(userName);
        tvCompanyName.setText(companyName);
        tvPartnerName.setText(partnerName);

        EditText etName = (EditText) findViewById(R.id.etName);
        etName.setText(userName);

    }

    private void setProfileValues(String email, String phone){
        EditText etEmail = (EditText) findViewById(R.id.etEmail);
        EditText etPhone = (EditText) findViewById(R.id.etPhone);

        // org.json getString turns a JSON null into the text null, so {"Mobile": null} would show
        // as null; these lines map that text to an empty field.
        phone = "null".equals(phone)?"":phone;
        email = "null".equals(email)?"":email;


        etEmail.setText(email);
        etPhone.setText(phone);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_settings);

        progressBarEvents = (ProgressBar) findViewById(R.id.progressBarEvents);
        Button btnSave = (Button) findViewById(R.id.buttonSave);

        // The fetch starts before the save listener is attached, so a save pressed before it
        // returns sends whatever the fields hold at that moment.
        new GetUserDetailsTask().execute((Void) null);

        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The texts are read at click time and copied into the task, so typing after the
                // click does not change what is sent.
                EditText etEmail = (EditText) findViewById(R.id.etEmail);
                EditText etPhone = (EditText) findViewById(R.id.etPhone);
                // Perform action on click
                new SetUserDetailsTask(etEmail.getText().toString(), etPhone.getText().toString()).execute((Void) null);
                showProgress(true);

                // Hides the soft keyboard; the token is taken from the email field, and any view
                // in this window would give the same window.
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);
            }
        });
    }

    private class SetUserDetailsTask extends AsyncTask<Void, Void, Boolean> {

        private String mEmail;
        private String mMobile;

        public SetUserDetailsTask(String email, String mobile){
            mEmail = email;
            mMobile = mobile;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            SharedPreferencesManager preferencesManager = new SharedPreferencesManager(ActivityProfileSettings.this.getApplicationContext());

            List<NameValuePair> getParams = new ArrayList<>();
            getParams.add(new BasicNameValuePair("authKey", preferencesManager.GetUserID()));
            // Email and mobile travel form-encoded in the query string of a GET, e.g. a phone of
            // +1 555 is sent as mobile=%2B1+555.
            getParams.add(new BasicNameValuePair("email", mEmail));
            getParams.add(new BasicNameValuePair("mobile", mMobile));
            String url = "https://cdn.service.example/api/User/ContactUpdate?" + URLEncodedUtils.format(getParams, "utf-8");

            // StringRequest delivers the raw body, so a JSON string reply arrives with its quotes
            // still in place.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            showProgress(false);
                            Log.i("response", response.toString());
                            // Only the exact body "OK", quotes included, earns the toast; any
                            // other 2xx body just hides the bar.
                            if("\"OK\"".equals(response.toString())) {
                                Toast.makeText(ActivityProfileSettings.this, "Saved your profile", Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            showProgress(false);
                            error.printStackTrace();
                            // Volley routes non-2xx statuses here too, so the no_network_error
                            // toast appears for a server refusal as well as a lost connection.
                            Toast.makeText(ActivityProfileSettings.this, R.string.no_network_error, Toast.LENGTH_LONG).show();
                        }
                    });
            RequestQueue queue = CommonUtilities.getRequestQueue(ActivityProfileSettings.this.getApplicationContext());
            queue.add(stringRequest);
            return true;
        }
    }

    /**
     * Issues two independent requests: contact details for the edit fields and the profile for the
     * header and name field. Only the profile request hides the progress bar.
     */
    private class GetUserDetailsTask extends AsyncTask<Void, Void, Boolean> {

        public GetUserDetailsTask(){
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Declared final so the profile callback, which runs after doInBackground returns, can
            // save the names through it.
            final SharedPreferencesManager preferencesManager = new SharedPreferencesManager(ActivityProfileSettings.this.getApplicationContext());

            List<NameValuePair> getParams = new ArrayList<>();
            getParams.add(new BasicNameValuePair("authKey", preferencesManager.GetUserID()));

            String url = "https://cdn.service.example/api/User/Contact?" + URLEncodedUtils.format(getParams, "utf-8");

            JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                // The contact reply uses the key Mobile where the support reply
                                // uses Phone; a missing key throws and leaves both fields
                                // untouched.
                                final String email = response.getString("Email");
                                final String phone = response.getString("Mobile");

                                /**
                                 * Must to in on UI thread else will fail
                                 */
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        setProfileValues(email, phone);
                                    }
                                });

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A contact failure is only printed; the bar and the header are left to the
                    // profile request.
                    error.printStackTrace();
                }
            });
            RequestQueue queue = CommonUtilities.getRequestQueue(ActivityProfileSettings.this.getApplicationContext());
            queue.add(jsonObjRequest);

            List<NameValuePair> profileParams = new ArrayList<>();
            profileParams.add(new BasicNameValuePair("authKey", preferencesManager.GetUserID()));
            String profileUrl = "https://cdn.service.example/api/User/Profile?" + URLEncodedUtils.format(profileParams, "utf-8");

            JsonObjectRequest getUserDetails = new JsonObjectRequest(Request.Method.GET, profileUrl, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                // All three names are read before anything is stored, so a missing
                                // key leaves preferences and the header unchanged.
                                final String companyName = response.getString("CompanyName");
                                final String userName = response.getString("Name");
                                final String partnerName = response.getString("PartnerName");

                                preferencesManager.SetCompanyName(companyName);
                                preferencesManager.SetUserName(userName);
                                preferencesManager.SetPartnerName(partnerName);

                                /**
                                 * Must to in on UI thread else will fail
                                 */
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        setTitleValues(userName, companyName, partnerName);
                                        // The bar is hidden here even if the contact reply is
                                        // still pending or has failed.
                                        showProgress(false);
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
                    // On error the bar is hidden and the no_network_error toast shown; the header
                    // and preferences keep their earlier values.
                    showProgress(false);
                    Toast.makeText(ActivityProfileSettings.this, R.string.no_network_error, Toast.LENGTH_LONG).show();
                }
            });
            queue.add(getUserDetails);
            return true;
        }
    }
}
