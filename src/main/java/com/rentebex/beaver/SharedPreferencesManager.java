package com.rentebex.beaver;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file: the user's key, the cached profile names and the picked vehicle.
 */
public class SharedPreferencesManager {

    private static final String PREFS_NAME = "beaver";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_COMPANY_NAME = "company_name";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_PARTNER_NAME = "partner_name";
    private static final String KEY_DEVICE = "device";

    private SharedPreferences preferences;

    public SharedPreferencesManager(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null until a key is stored.
     */
    public String GetUserID() {
        return preferences.getString(KEY_USER_ID, null);
    }

    public void SetUserID(String userId) {
        preferences.edit().putString(KEY_USER_ID, userId).apply();
    }

    public void SetCompanyName(String companyName) {
        preferences.edit().putString(KEY_COMPANY_NAME, companyName).apply();
    }

    public void SetUserName(String userName) {
        preferences.edit().putString(KEY_USER_NAME, userName).apply();
    }

    public void SetPartnerName(String partnerName) {
        preferences.edit().putString(KEY_PARTNER_NAME, partnerName).apply();
    }

    /**
     * The picked vehicle's index in the vehicle list, 0 until set.
     */
    public int getDevice() {
        return preferences.getInt(KEY_DEVICE, 0);
    }

    public void setDevice(int position) {
        preferences.edit().putInt(KEY_DEVICE, position).apply();
    }
}
