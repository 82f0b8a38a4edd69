/*
 * Holds the app's endpoint addresses and message keys and gives out one shared Volley request
 * queue. displayMessage sends a system-wide broadcast with the message under PUSH_MESSAGE_KEY.
 * getRequestQueue creates the queue on first use and returns the same instance afterwards.
 */
package com.rentebex.beaver;

import android.content.Context;
import android.content.Intent;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public final class CommonUtilities {

    static final String API_REG_USER = "https://api.fleet.example/api/User/Activate";
    static final String API_REG_GCM = "https://api.fleet.example/api/User/PushNotification";

    /**
     * Polled by ApiService with the authKey query parameter, which returns a JSON array.
     */
    static final String API_GET_ALL = "https://api.fleet.example/api/Tracedata/All";
    /**
     * Query strings are added after this trailing slash with "?" by the form that builds the
     * request.
     */
    static final String API_GET_BY_DATE = "https://api.fleet.example/api/Tracedata/VehicleByDate/";
    static final String API_SUMMARY_GET_BY_DATE = "https://api.fleet.example/api/Tracedata/Summary/";

    static final String API_GET_CAMERA_IMAGES = "https://api.fleet.example/api/Camera/Last10/";

    static final String API_NOTIFICATION_GET_LAST = "https://api.fleet.example/api/Notification/History";
    static final String API_NOTIFICATION_SUBSCRIPTIONS = "https://api.fleet.example/api/Notification/Subscriptions";
    static final String API_NOTIFICATION_UPDATE_SUBSCRIPTIONS = "https://api.fleet.example/api/Notification/UpdateSubscriptions";

    static final String BASE_IMAGE_URL = "https://media.fleet.example/";

    /**
     * Read by the settings screen, whose reply must carry CompanyName, Name and PartnerName.
     */
    static final String API_USER_DETAILS = "https://api.fleet.example/api/User/Profile";
    static final String API_USER_CONTACT = "https://api.fleet.example/api/User/Contact";
    static final String API_USER_CONTACTUPDATE = "https://api.fleet.example/api/User/ContactUpdate";
    static final String API_USER_SUPPORT = "https://api.fleet.example/api/User/Support";
    static final String API_DEACTIVATE_USER = "https://api.fleet.example/api/User/DeActivate";

    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    static final String PUSH_MESSAGE_KEY = "message";
    static final String PUSH_TITLE_KEY = "title";

    /**
     * Intent used to display a message in the screen.
     */
    static final String DISPLAY_MESSAGE_ACTION = "com.rentebex.beaver.DISPLAY_MESSAGE";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(PUSH_MESSAGE_KEY, message);
        // Uses the context's global broadcast and not LocalBroadcastManager, so any registered
        // receiver for this action gets it.
        context.sendBroadcast(intent);
    }

    /**
     * Shared by every caller and created lazily; access goes only through the synchronized getter.
     */
    private static RequestQueue requestQueue;

    /**
     * The app's one request queue, so its dispatcher threads are started once and not per request.
     */
    static synchronized RequestQueue getRequestQueue(Context context) {
        // Built from the application context so the queue never holds on to the activity or
        // service that first asked for it.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }

}
