/*
 * Reads and flips the activation and registration flags kept by UserLocalStore, and derives a
 * short key from the system clock. The key is the current time in milliseconds cut down to
 * 100-second steps, hashed with MD5 and trimmed to eight hex characters. Every call within one
 * step therefore yields the same key.
 */
package com.velmebex.dentalassistant.model;

import android.content.Context;
import android.util.Log;

import com.velmebex.dentalassistant.supportclasses.Helper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppActivation {

    Helper helperClass = new Helper();

    UserLocalStore userLocalStore;


    public AppActivation(Context context) {
        userLocalStore = new UserLocalStore(context);
    }

    public void activateApp() {
        userLocalStore.activateApp();
    }

    public void deactivateApp() {
        userLocalStore.deactivateApp();
    }

    public boolean appIsActivated() {
        return userLocalStore.appIsActivated();
    }

    public boolean userIsRegistered() { return userLocalStore.userIsRegistered(); }

    /**
     * Integer division by 100000 turns milliseconds into 100-second steps, e.g. 123456789 ms gives
     * 1234, and the decimal text of that number is what gets hashed.
     */
    public String generateMasterKey() {
        Long timestampLong = System.currentTimeMillis();
        Log.i("alert", "Generated Time: " + timestampLong);

        Log.i("alert", "Rounded Time  : " + (timestampLong / 100000));
        return md5(timestampLong / 100000 + "");
    }

    private String md5(String in) {
        MessageDigest digest;
        String hash = "";
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(in.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : messageDigest) {
                // Each byte is masked to 0..255 and written as two lowercase hex digits, padding
                // values below 16, so 0x0a becomes "0a".
                String h = Integer.toHexString(b & 0xFF);
                while (h.length() < 2) {
                    h = "0" + h;
                }
                sb.append(h);
            }
            hash = sb.toString();
            // Keeps characters 2 to 9, skipping the first byte's two digits; if MD5 is unavailable
            // the catch leaves hash empty and the empty string is returned.
            hash = hash.substring(2, 10);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hash;
    }
}
