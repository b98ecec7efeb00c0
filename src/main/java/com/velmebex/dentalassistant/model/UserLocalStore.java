/*
 * Keeps app-wide settings in a SharedPreferences file: the activation flag, a last-used timestamp,
 * a subscription stamp and the registered user's profile. Every write uses apply(), which updates
 * the in-memory values at once and saves to disk in the background. Activating also stamps the
 * subscription date, while deactivating only clears the flag and leaves that stamp in place.
 */
package com.velmebex.dentalassistant.model;

import android.content.Context;
import android.content.SharedPreferences;

public class UserLocalStore {
    private static final String SP_NAME = "appData";
    private SharedPreferences sharedPreferences;
    private Context context;

    public UserLocalStore(Context context) {
        this.context = context;
        // Mode 0 equals Context.MODE_PRIVATE.
        sharedPreferences = context.getSharedPreferences(SP_NAME, 0);

    }

    public void updateAppLastUsed(long timestamp) {
        SharedPreferences.Editor userLocalDatabaseEditor = sharedPreferences.edit();
        userLocalDatabaseEditor.putLong("appLastUsed", timestamp);
        userLocalDatabaseEditor.apply();
    }

    public long getAppLastUsed() {
        // Returns 0 if no timestamp has been saved.
        return sharedPreferences.getLong("appLastUsed", 0);
    }

    public void activateApp() {
        SharedPreferences.Editor userLocalDatabaseEditor = sharedPreferences.edit();
        userLocalDatabaseEditor.putBoolean("appActivation", true);
        userLocalDatabaseEditor.apply();

        updateSubscriptionDate();
    }

    public void deactivateApp() {
        SharedPreferences.Editor userLocalDatabaseEditor = sharedPreferences.edit();
        userLocalDatabaseEditor.putBoolean("appActivation", false);
        userLocalDatabaseEditor.apply();
    }

    public boolean appIsActivated() {
        return sharedPreferences.getBoolean("appActivation", false);
    }

    public void registerUser(User user) {
        // Sets the registered flag and all six profile values in one edit, so they are applied
        // together.
        SharedPreferences.Editor userLocalDatabaseEditor = sharedPreferences.edit();
        userLocalDatabaseEditor.putBoolean("userRegistered", true);
        userLocalDatabaseEditor.putInt("userId", user.getUserId());
        userLocalDatabaseEditor.putString("deviceNumber", user.getDeviceNumber());
        userLocalDatabaseEditor.putString("username", user.getUsername());
        userLocalDatabaseEditor.putString("userEmail", user.getUserEmail());
        userLocalDatabaseEditor.putString("userPhoneNumber", user.getUserPhoneNumber());
        userLocalDatabaseEditor.putString("userWorkplaceAddress", user.getUserWorkplaceAddress());
        userLocalDatabaseEditor.apply();
    }

    public User getUser() {
        // Builds a fresh User from stored values; a missing id reads as -1 and missing strings as
        // "". It does not check userRegistered.
        User user = new User(context);
        user.setUserId(sharedPreferences.getInt("userId", -1));
        user.setDeviceNumber(sharedPreferences.getString("deviceNumber", ""));
        user.setUsername(sharedPreferences.getString("username", ""));
        user.setUserEmail(sharedPreferences.getString("userEmail", ""));
        user.setUserPhoneNumber(sharedPreferences.getString("userPhoneNumber", ""));
        user.setUserWorkplaceAddress(sharedPreferences.getString("userWorkplaceAddress", ""));

        return user;
    }

    public boolean userIsRegistered() {
        return sharedPreferences.getBoolean("userRegistered", false);
    }

    // Stored in seconds
    public void updateSubscriptionDate() {
        SharedPreferences.Editor userLocalDatabaseEditor = sharedPreferences.edit();
        // Milliseconds divided by 1000 drop the fraction, e.g. 1234567 ms is stored as 1234.
        userLocalDatabaseEditor.putLong("subscriptionDate", System.currentTimeMillis() / 1000);
        userLocalDatabaseEditor.apply();
    }

    public long getSubscriptionDate() {
        // Returns 0 when no stamp has been stored.
        return sharedPreferences.getLong("subscriptionDate", 0);
    }
}
