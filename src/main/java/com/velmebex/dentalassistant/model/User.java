/*
 * Holds one user's profile fields in memory and hands the whole object to UserLocalStore when
 * registerUser is called. The short constructor leaves every field at its default, an id of -1 and
 * empty strings, to be filled through the setters. The long constructor fills the profile and
 * reads the device's ANDROID_ID.
 */
package com.velmebex.dentalassistant.model;

import android.content.Context;
import android.provider.Settings;

/**
 * The registered user of the app (the dentist), kept on the device through UserLocalStore.
 */
public class User {

    /**
     * Kept so that the long constructor can reach the content resolver and registerUser can open a
     * UserLocalStore.
     */
    private Context context;

    /**
     * Stays -1 until setUserId gives it a value.
     */
    private int userId = -1;
    private String deviceNumber = "";
    private String username = "";
    private String userEmail = "";
    private String userPhoneNumber = "";
    private String userWorkplaceAddress = "";

    public User(Context context) {
        this.context = context;
    }

    // A new user carries the device's ANDROID_ID as its device number
    public User(Context context, String username, String userEmail, String userPhoneNumber, String userWorkplaceAddress) {
        this.context = context;
        this.username = username;
        this.userEmail = userEmail;
        this.userPhoneNumber = userPhoneNumber;
        this.userWorkplaceAddress = userWorkplaceAddress;
        this.deviceNumber = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Passes this object to a new UserLocalStore built on the stored context, so the fields should
     * be set before this call.
     */
    public void registerUser() {
        new UserLocalStore(context).registerUser(this);
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getDeviceNumber() {
        return deviceNumber;
    }

    public void setDeviceNumber(String deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserPhoneNumber() {
        return userPhoneNumber;
    }

    public void setUserPhoneNumber(String userPhoneNumber) {
        this.userPhoneNumber = userPhoneNumber;
    }

    public String getUserWorkplaceAddress() {
        return userWorkplaceAddress;
    }

    public void setUserWorkplaceAddress(String userWorkplaceAddress) {
        this.userWorkplaceAddress = userWorkplaceAddress;
    }
}
