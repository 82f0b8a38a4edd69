/*
 * Collects an activation code and rejects a blank one with an alert. Otherwise it sends the code
 * as a GET query to the registration endpoint through the shared Volley queue. A JSON answer
 * carrying "AuthKey" is stored as the user key, then the main screen opens and this one finishes.
 * A network error, or an answer without that field, shows the same failure alert and leaves the
 * screen open for another try.
 */
package com.rentebex.beaver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

/**
 * Activation screen: sends the activation code and stores the user key that the API answers.
 */
public class LoginActivity extends Activity {

    private EditText etActivationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        etActivationCode = (EditText) findViewById(R.id.etActivationCode);
        Button btnActivate = (Button) findViewById(R.id.buttonActivate);
        btnActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a code of only spaces counts as empty and sends no request.
                String code = etActivationCode.getText().toString().trim();
                if (code.isEmpty()) {
                    new AlertBoxManager().showAlertDialog(LoginActivity.this, "Activation",
                            "Please enter your activation code", false);
                } else {
                    activate(code);
                }
            }
        });
    }

    private void activate(String code) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("code", code));
        // The code is form-encoded as UTF-8 so spaces and symbols survive the query. For example,
        // the code "A B" becomes "?code=A+B".
        String url = CommonUtilities.API_REG_USER + "?" + URLEncodedUtils.format(params, "utf-8");

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The key is stored before MainActivity starts, so the next screens
                            // find it. A missing "AuthKey" throws JSONException, which stores
                            // nothing and shows the failure alert.
                            new SharedPreferencesManager(getApplicationContext()).SetUserID(response.getString("AuthKey"));
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showFailure();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        showFailure();
                    }
                });
        // Volley delivers both listeners on the main thread, so they may show dialogs and start
        // activities directly.
        RequestQueue queue = CommonUtilities.getRequestQueue(getApplicationContext());
        queue.add(request);
    }

    /**
     * The one failure alert shared by the error listener and the unparseable-answer path.
     */
    private void showFailure() {
        new AlertBoxManager().showAlertDialog(this, "Activation", "Activation failed", false);
    }
}
