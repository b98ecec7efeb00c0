/*
 * Shows a read-only list of appointments booked on one day, used inside
 * AppointmentsListViewAdapter's booked-appointments dialog. Each row shows the patient's name, age
 * and appointment time, looked up through a Patient built from the appointment's patient id, and
 * has no handlers.
 */
package com.velmebex.dentalassistant.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmebex.dentalassistant.R;
import com.velmebex.dentalassistant.model.Appointment;
import com.velmebex.dentalassistant.model.Patient;
import com.velmebex.dentalassistant.supportclasses.Helper;

import java.util.List;

public class BookedAppointmentsListViewAdapter extends BaseAdapter {

    public Context context;
    public List<Appointment> appointmentList;
    public View customView;
    private Helper helperClass = new Helper();
    private TextView tv_patient_name, tv_patient_age, tv_appointment_time;


    public BookedAppointmentsListViewAdapter(Context context, List<Appointment> appointmentList) {
        this.context = context;
        this.appointmentList = appointmentList;
    }

    @Override
    public int getCount() {
        // Uses the list passed in directly. When the caller has picked a date, this is the result
        // of the day's lookup.
        return appointmentList.size();
    }

    @Override
    public Object getItem(int position) {
        return appointmentList != null ? appointmentList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {

        // The row id is the appointment's own id.
        return appointmentList.get(position).getAppId();
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A new row is inflated on every call and convertView is ignored, hence the lint
        // suppression. The text views are kept in fields but only used within this call.
        customView = inflater.inflate(R.layout.booked_appointments_custom_row, parent, false);

        final Patient patient = new Patient(context, appointmentList.get(position).getPatId());

        tv_patient_name = (TextView) customView.findViewById(R.id.tv_patient_name);
        tv_patient_age = (TextView) customView.findViewById(R.id.tv_patient_age);
        tv_appointment_time = (TextView) customView.findViewById(R.id.tv_appointment_time);

        tv_patient_name.setText(patient.getPatName());
        tv_patient_age.setText(patient.getPatAge(true) + " " + context.getString(R.string.years_old));
        tv_appointment_time.setText(helperClass.convertTimestampToTime(appointmentList.get(position).getAppDatetime()));

        return customView;
    }
}
