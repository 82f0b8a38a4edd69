/*
 * Background service that polls the fleet data endpoint every 30 seconds while a user ID is
 * stored. Each successful reply replaces the private file "jsondata" with the received JSON array.
 * A local broadcast with BRDCST_ACTION then tells listeners inside the app to reload that file.
 * The timer starts in onCreate and is cancelled in onDestroy, and the service refuses binding.
 */
package com.rentebex.beaver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class ApiService extends Service {

    /**
     * The poll period is in milliseconds: 1000 × 30 = 30000, one request every 30 seconds.
     */
    private static final long UPDATE_INTERVAL = 1000 * 30;
    private Timer timer = new Timer();
    private SharedPreferencesManager sp;

    /**
     * Receivers registered with LocalBroadcastManager for this action learn that "jsondata" has
     * new content.
     */
    public static final String BRDCST_ACTION = "DataChange";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sp = new SharedPreferencesManager(getApplicationContext());
        _startService();
    }

    private void _startService() {
        // The timer runs the task on its own background thread, first at once (delay 0) and then
        // every UPDATE_INTERVAL.
        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                // Without a stored user ID the tick is skipped, and the next tick checks again.
                if (sp.GetUserID() != null) {
                    String url = CommonUtilities.API_GET_ALL + "?authKey=" + sp.GetUserID();

                    JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET,
                            url,
                            null,
                            new Response.Listener<JSONArray>() {
                                @Override
                                public void onResponse(JSONArray response) {
                                    Log.d("Response: ",
                                            "> " + response.toString());
                                    try {
                                        // MODE_PRIVATE without the append flag replaces the
                                        // previous contents, so the file holds only the latest
                                        // reply.
                                        FileOutputStream outputStream = openFileOutput("jsondata",
                                                Context.MODE_PRIVATE);
                                        outputStream.write(response.toString().getBytes("utf-8"));
                                        outputStream.close();

                                        // The broadcast is sent only after the file is closed, so
                                        // a receiver never reads a half-written file.
                                        Intent intent = new Intent(BRDCST_ACTION);
                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    });

                    // A single attempt with a 2.5-second timeout and no retries, so a slow reply
                    // is dropped and the next tick tries again.
                    request.setRetryPolicy(new DefaultRetryPolicy(2500, 0, 1.0f));
                    RequestQueue queue = CommonUtilities.getRequestQueue(ApiService.this.getApplicationContext());
                    queue.add(request);
                }
            }
        }, 0, UPDATE_INTERVAL);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        _stopService();
    }

    private void _stopService() {
        // A cancelled Timer cannot schedule again, so polling restarts only when a new service
        // instance runs onCreate.
        if (timer != null) timer.cancel();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can start this service but cannot bind to it.
        return null;
    }
}
