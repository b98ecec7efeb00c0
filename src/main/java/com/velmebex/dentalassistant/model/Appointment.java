/*
 * Holds one appointment row in memory and hands it to DBOperations for insert, update and delete,
 * building a ContentValues map keyed by column names. Dates are kept as strings of epoch
 * milliseconds, which the two converter methods parse and format for display. The constructors
 * choose which fields are filled: the id alone is enough for deleteAppointment, while insert and
 * update send whatever date, datetime, patient and status values are set at call time.
 */
package com.velmebex.dentalassistant.model;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.velmebex.dentalassistant.supportclasses.DBOperations;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Appointment {

    private DBOperations dbOperations;

    private long appId = 0;
    private long patId = 0;
    private String appDate = null;
    private String appDatetime = null;
    /**
     * Status starts at 0 and is written to the database as its decimal string rather than as an
     * int.
     */
    private int appStatus = 0;

    public Appointment(Context context) {
        dbOperations = new DBOperations(context);
    }

    public Appointment(Context context, long appId) {
        dbOperations = new DBOperations(context);
        this.appId = appId;
    }

    public Appointment(Context context, long appId, String appDate, String appDatetime, long patId) {
        dbOperations = new DBOperations(context);
        this.appId = appId;
        this.appDate = appDate;
        this.appDatetime = appDatetime;
        this.patId = patId;
    }

    public Appointment(Context context, String appDate, String appDatetime, long patId) {
        dbOperations = new DBOperations(context);
        this.appDate = appDate;
        this.appDatetime = appDatetime;
        this.patId = patId;
    }

    /**
     * No id is sent; the returned value comes straight from DBOperations.insertNewAppointment, and
     * this object's appId is left unchanged.
     */
    public long insertNewAppointment() {
        ContentValues appointment_data = new ContentValues();
        appointment_data.put("pat_id", patId);
        appointment_data.put("app_date", appDate);
        appointment_data.put("app_datetime", appDatetime);
        appointment_data.put("app_status", appStatus + "");

        return dbOperations.insertNewAppointment(appointment_data);
    }

    public boolean deleteAppointment() {
        return dbOperations.deleteAppointment(appId);
    }

    /**
     * Ignores this object's fields and returns the list DBOperations builds for the given date
     * string.
     */
    public List<Appointment> getAppointments(String app_date) {
        return dbOperations.getAppointments(app_date);
    }

    public boolean updateAppointmentData() {
        ContentValues appointment_data = new ContentValues();
        appointment_data.put("pat_id", patId);
        appointment_data.put("app_date", appDate);
        appointment_data.put("app_datetime", appDatetime);
        appointment_data.put("app_status", appStatus + "");
        // The id is sent both as a column value and as the row selector passed to DBOperations.
        appointment_data.put("_app_id", appId + "");

        Log.i("alert", "Updateding Appointment ID: " + appId);
        return dbOperations.updateAppointmentData(appointment_data, appId);
    }

    public String getConvertedDateToString() {

        // appDate must hold a numeric millisecond string; null or other text makes Long.parseLong
        // throw NumberFormatException. Formatting uses the device's default time zone.
        long date = Long.parseLong(getAppDate());
        Date dateObject = new Date(date);
        DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");

        return formatter.format(dateObject);
    }

    public String getConvertedTimeString() {
        long date = Long.parseLong(getAppDatetime());
        Date dateObject = new Date(date);
        // H gives the hour with no leading zero, so outputs such as 9:05 and 14:30 are both
        // possible.
        DateFormat formatter = new SimpleDateFormat("H:mm");

        return formatter.format(dateObject);
    }

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public long getPatId() {
        return patId;
    }

    public void setPatId(long patId) {
        this.patId = patId;
    }

    public String getAppDate() {
        return appDate;
    }

    public void setAppDate(String appDate) {
        this.appDate = appDate;
    }

    public String getAppDatetime() {
        return appDatetime;
    }

    public void setAppDatetime(String appDatetime) {
        this.appDatetime = appDatetime;
    }

    public int getStatus() {
        return appStatus;
    }

    public void setStatus(int appStatus) {
        this.appStatus = appStatus;
    }
}
