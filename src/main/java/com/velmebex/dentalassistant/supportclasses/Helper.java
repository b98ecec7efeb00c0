/*
 * Stateless helpers that launch email, browser, dialer and home-screen intents, convert dp and px,
 * hide the soft keyboard, and convert between epoch-millisecond strings and date or time text. The
 * conversions work in pairs: convertDateStringToTimestamp and convertDateTimeStringToTimestamp
 * turn picker text into millisecond strings, and the convertTimestampTo methods format those
 * strings back. Every parse and format uses the device's default time zone and locale.
 */
package com.velmebex.dentalassistant.supportclasses;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Helper {
    public void sendEmail(Context context) {
        String[] TO = {"info@vendor.example"};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);

        try {
            // The chooser offers every app that handles this intent. If none exists, startActivity
            // throws and a short toast reports it instead.
            context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context,
                    "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Nothing catches the exception here, so on a device with no app able to view the link,
     * startActivity throws ActivityNotFoundException to the caller.
     */
    public void goToWebsite(Context context) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.addCategory(Intent.CATEGORY_BROWSABLE);
        i.setData(Uri.parse("http://www.vendor.example"));
        context.startActivity(i);
    }

    /**
     * Four-digit year of the current moment in the default time zone.
     */
    public String getCurrentYearString() {
        DateFormat df = new SimpleDateFormat("yyyy");
        return df.format(System.currentTimeMillis());
    }

    /**
     * Expects hour and minute split by a colon. For example, "13:05" gives "01:05 PM", "00:30"
     * gives "12:30 AM", and "12:00" gives "12:00 PM". Text with no colon throws
     * ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
     */
    public String convert24TimeTo12(String timeString){
        String[] time= timeString.split(":");

        int h= Integer.parseInt(time[0]);
        int m = Integer.parseInt(time[1]);

        String suffix="AM";
        if (h >= 12)  //if hour is 12 or bigger, then it is PM
        {
            suffix = "PM";
            if( h != 12) h = h-12;
        }
        if (h == 0)  //if hour is 0, it is 12 AM
            h = 12;
        return String.format("%02d:%02d " + suffix, h,m);
    }

    public float dpFromPx(final Context context, final float px) {
        // density is the dp-to-px scale, for example 1.5 on a 240 dpi screen, so 30 px gives 20 dp
        // here and 20 dp gives 30 px in pxFromDp.
        return px / context.getResources().getDisplayMetrics().density;
    }

    public float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public boolean isBetween(int x, int lower, int upper) {
        // Both bounds are inclusive: isBetween(5, 5, 9) is true, and isBetween(10, 5, 9) is false.
        return lower <= x && x <= upper;
    }

    /**
     * Parses "yyyy/MM/dd" as local midnight and returns its epoch milliseconds as decimal text.
     * Input that does not parse prints a stack trace and returns null.
     */
    public String convertDateStringToTimestamp(String date_string){
        String date = null;
        try {
            DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
            Date parsedDate = formatter.parse(date_string);
            date = "" + parsedDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * H is the 0-23 hour field, so the "H:mm" text of the time pickers parses as written: "12:15"
     * is 12:15 and "13:30" is 13:30.
     */
    public String convertDateTimeStringToTimestamp(String date_string, String time_string){
        // The date and time are joined with one space to fit the pattern. Text that does not
        // parse, such as a date written with dashes, returns null.
        String date = null;
        try {
            DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd H:mm");
            Date parsedDate = formatter.parse(date_string+" "+time_string);
            date = "" + parsedDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public String convertTimestampToTime(String timestamp) {
        // The input must be decimal milliseconds, or Long.parseLong throws NumberFormatException.
        // hh with aa gives 12-hour text such as "01:05 PM".
        long date = Long.parseLong(timestamp);
        Date dateObj = new Date(date);
        DateFormat df = new SimpleDateFormat("hh:mm aa");
        return df.format(dateObj);
    }

    /**
     * 24-hour HH output, matching the 0-23 H field that convertDateTimeStringToTimestamp parses.
     */
    public String convertTimestampToDateTime(String timestamp) {
        long date = Long.parseLong(timestamp);
        Date dateObj = new Date(date);
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return df.format(dateObj);
    }

    /**
     * The month is spelled out in the default locale, the day is unpadded, and the full year
     * follows.
     */
    public String convertTimestampToStringDate(String timestamp) {
        long date = Long.parseLong(timestamp);
        Date dateObj = new Date(date);
        DateFormat df = new SimpleDateFormat("MMMM d, yyyy");
        return df.format(dateObj);
    }

    public String convertTimestampToNumericDate(String timestamp) {
        long date = Long.parseLong(timestamp);
        Date dateObj = new Date(date);
        // The month is zero-padded here but the day is not.
        DateFormat df = new SimpleDateFormat("yyyy/MM/d");
        return df.format(dateObj);
    }

    /**
     * Clearing focus alone leaves the soft keyboard showing, so hiding it also needs the field's
     * window token.
     */
    public void clearKeyboardFocus(Context context, EditText et) {
        et.clearFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    public void callNumber(Context context, String phoneNumber){
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:"+phoneNumber));
            //only place the call when the call permission has been granted
            if (ActivityCompat.checkSelfPermission(context,Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Without CALL_PHONE nothing is dialled. Only a log line is written, and this
                // method asks for no permission.
                Log.i("alert", "Request Permission");
            }else {
                context.startActivity(callIntent);
            }
        } catch (ActivityNotFoundException activityException) {
            Log.i("alert", "Call failed", activityException);
        }
    }

    /**
     * Starts the home screen rather than finishing any activity, so the app moves to the
     * background. FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
     */
    public void exitApp(Context context){
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

}
