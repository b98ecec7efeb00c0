/*
 * Fills a list with one row per appointment, showing the patient's icon, name, age and appointment
 * time, with handlers that call the patient, open the treatment or profile screen, or open an
 * options popup. The popup leads either to a delete confirmation or to a reschedule form that
 * reuses the same dialog. Both paths first record the row's index in current_appointment_position,
 * which the later steps read. The form's views are stored in fields when it opens, and this
 * adapter's onClick, the picker listeners and the validation step work on them. Deleted or moved
 * appointments are swapped for an Appointment built from the context alone instead of being
 * removed, so list indexes stay fixed.
 */
package com.velmebex.dentalassistant.controller;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.velmebex.dentalassistant.R;
import com.velmebex.dentalassistant.model.Appointment;
import com.velmebex.dentalassistant.model.Patient;
import com.velmebex.dentalassistant.supportclasses.Helper;

import java.util.Calendar;
import java.util.List;

/**
 * Serves as the click listener for the reschedule form's date, time, view-booked and submit
 * controls, and routes each click by view id in onClick.
 */
public class AppointmentsListViewAdapter extends BaseAdapter implements View.OnClickListener {

    public Context context;
    private List<Appointment> appointmentList;
    public View customView;
    private Helper helperClass = new Helper();
    /**
     * Both dialogs are replaced with new instances on every getView call, so handlers that read
     * these fields when clicked use the instances made by the most recent row build.
     */
    private Dialog dialog, bookedAppointmentsDialog;
    private EditText et_patient_name;
    private Button btn_date, btn_time, btn_delete_appointment, btn_reschedule_appointment, btn_add_appointment;
    private TextView tv_view_appointment;
    /**
     * Calendar snapshot taken when the adapter is built. It seeds the picker fields below, which
     * then hold the last values picked, so each picker reopens at the previous choice.
     */
    final Calendar c = Calendar.getInstance();
    private int mYear = c.get(Calendar.YEAR);
    private int mMonth = c.get(Calendar.MONTH);
    private int mDay = c.get(Calendar.DAY_OF_MONTH);
    private int mHour = c.get(Calendar.HOUR_OF_DAY);
    private int mMin = c.get(Calendar.MINUTE);
    private ImageView iv_patient_icon;
    /**
     * Index of the row whose options button was used. It is set before showConfirmationDialog or
     * showRescheduleAppointmentDialog runs, and both index appointmentList with it.
     */
    private int current_appointment_position;
    /**
     * The appointment as it was when the reschedule form opened. Its date is compared with the new
     * one after saving, and it is set to null once a reschedule succeeds.
     */
    private Appointment appointment_to_reschedule;
    /**
     * Filled by CheckAppointmentsForThisDate when a date is picked and handed to the
     * booked-appointments dialog. Before that it is null, while the link that opens the dialog is
     * shifted off-screen.
     */
    private List<Appointment> bookedAppointmentList;
    private Patient patient_current_options;


    /**
     * The list reference is kept, not copied. The adapter writes deletions and reschedules into it
     * with set, so the caller's list sees those changes.
     */
    public AppointmentsListViewAdapter(Context context, List<Appointment> appointmentList) {
        this.context = context;
        this.appointmentList = appointmentList;
    }

    @Override
    public int getCount() {
        // Counts placeholder entries too, because getView hides them rather than removing them.
        return appointmentList.size();
    }

    @Override
    public Object getItem(int position) {
        return appointmentList != null ? appointmentList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {

        return appointmentList.get(position).getAppId();
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        customView = inflater.inflate(R.layout.appointments_custom_lv_row, parent, false);

        dialog = new Dialog(context);
        bookedAppointmentsDialog = new Dialog(context);

        // Built per row from the appointment's patient id. Its getters supply the row text, the
        // phone number that gets called and the id passed to other screens.
        final Patient patient = new Patient(context, appointmentList.get(position).getPatId());

        LinearLayout ll_appointment_row_container = (LinearLayout) customView.findViewById(R.id.ll_appointment_row_container);
        iv_patient_icon  = (ImageView) customView.findViewById(R.id.iv_patient_icon);
        TextView tv_patient_name = (TextView) customView.findViewById(R.id.tv_patient_name);
        TextView tv_patient_age = (TextView) customView.findViewById(R.id.tv_patient_age);
        TextView tv_appointment_time = (TextView) customView.findViewById(R.id.tv_appointment_time);
        ImageButton btn_options = (ImageButton) customView.findViewById(R.id.btn_options);
        Button btn_call = (Button) customView.findViewById(R.id.btn_call);
        Button btn_treatment = (Button) customView.findViewById(R.id.btn_treatment);


        // an id of 0 marks a deleted or moved-away appointment
        if (appointmentList.get(position).getAppId() == 0){
            // Hiding the row instead of dropping the entry keeps each position equal to its index
            // in appointmentList, which the handlers rely on.
            ll_appointment_row_container.setVisibility(View.GONE);
        }else {
            // Writes to the iv_patient_icon field assigned just above, so it must come after that
            // lookup.
            displayAppropriatePatientIcon(patient.getPatGender());
            tv_patient_name.setText(patient.getPatName());
            tv_patient_age.setText(patient.getPatAge(true) + " " + context.getString(R.string.years_old));
            tv_appointment_time.setText(helperClass.convertTimestampToTime(appointmentList.get(position).getAppDatetime()));

            iv_patient_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //goes to patient's Profile
                    Intent profile = new Intent(context, PatientsProfile.class);
                    // The id is passed as a String, built by concatenating it with an empty
                    // string.
                    profile.putExtra("patId", "" + patient.getPatId());
                    profile.putExtra("destination_top_level","appointments");
                    context .startActivity(profile);
                }
            });

            // Tints the button gray on press, places the call on release and clears the tint on
            // release or cancel. Returning true consumes every event, so the touch listener alone
            // handles the button.
            btn_call.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            view.getBackground().setColorFilter(context.getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_ATOP);
                            view.invalidate();
                            break;
                        case MotionEvent.ACTION_UP:
                            helperClass.callNumber(context, patient.getPatMobile());
                            view.getBackground().clearColorFilter();
                            view.invalidate();
                            break;
                        case MotionEvent.ACTION_CANCEL: {
                            view.getBackground().clearColorFilter();
                            view.invalidate();
                            break;
                        }
                    }
                    return true;
                }
            });

            // Same press, release and cancel pattern as the call button, but release opens the
            // treatment screen for this patient.
            btn_treatment.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            view.getBackground().setColorFilter(context.getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_ATOP);
                            view.invalidate();
                            break;
                        case MotionEvent.ACTION_UP: {
                            Intent teethIntent = new Intent(context, Teeth.class);
                            teethIntent.putExtra("patId", "" + patient.getPatId());
                            teethIntent.putExtra("destination_top_level","appointments");
                            context.startActivity(teethIntent);
                            view.getBackground().clearColorFilter();
                            view.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL: {
                            view.getBackground().clearColorFilter();
                            view.invalidate();
                            break;
                        }
                    }
                    return true;
                }
            });

            btn_options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                    int screenWidth = displayMetrics.widthPixels;

                    dialog.setTitle(patient.getPatName());

                    dialog.setContentView(R.layout.appointment_popup_menu);
                    dialog.show();
                    // The window size is set after show. Width is 90% of the screen, so a 1080 px
                    // screen gives 972 px, and height is 220 dp converted to pixels.
                    dialog.getWindow().setLayout((screenWidth * 9 / 10), (int) helperClass.pxFromDp(context, 220));

                    btn_reschedule_appointment = (Button) dialog.findViewById(R.id.btn_reschedule_appointment);
                    btn_delete_appointment = (Button) dialog.findViewById(R.id.btn_delete_appointment);

                    btn_delete_appointment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // position is the final parameter captured by this closure, so each
                            // row's button records its own index.
                            current_appointment_position = position;
                           showConfirmationDialog();
                        }
                    });

                    btn_reschedule_appointment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            current_appointment_position = position;

                            // Swaps the options popup's content for the reschedule form inside the
                            // same dialog.
                            showRescheduleAppointmentDialog();
                        }
                    });
                }
            });
        }


        return customView;
    }

    @Override
    public void onClick(View view) {
        // Only the reschedule form's controls are registered with this listener, in
        // showRescheduleAppointmentDialog.
        switch (view.getId()) {
            case R.id.btn_date:
                helperClass.clearKeyboardFocus(context, et_patient_name);
                // Opens at mYear, mMonth and mDay, which is the construction-time date or the last
                // date picked.
                new DatePickerDialog(context, mDateSetListener, mYear, mMonth, mDay).show();
                break;

            case R.id.btn_time:
                // The true argument asks for a 24-hour clock.
                new TimePickerDialog(context, mTimeSetListener, mHour, mMin, true).show();
                break;

            case R.id.tv_view_appointment:
                ShowViewBookedAppointmentsDialog();
                break;

            case R.id.btn_add_appointment:
                ValidateDataAndRescheduleAppointment();
                break;
        }
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;

                    // The picker's month is zero-based, so it is shifted by one. A month index of
                    // 2 and a day of 5 end in "/03/05".
                    String date =  String.format("%d/%02d/%02d", year, monthOfYear+1, dayOfMonth);
                    btn_date.setText(date);
                    // The button text is what ValidateDataAndRescheduleAppointment later reads
                    // back as the chosen date.
                    CheckAppointmentsForThisDate(date);
                }
            };

    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                    mHour = hourOfDay;
                    mMin = minute;

                    // The hour is not zero-padded but the minute is: 9 and 5 give "9:05".
                    String date =  String.format("%d:%02d", mHour, mMin);
                    btn_time.setText(date);
                }
            };

    private void displayAppropriatePatientIcon(int patGender) {
        // A gender value of 1 selects the male icon. Any other value, including 0, selects the
        // female one.
        if (patGender == 1) {
            iv_patient_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.male_patient));
        } else {
            iv_patient_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.female_patient));
        }
    }

    private void showRescheduleAppointmentDialog() {

        // Reads the index that the options button stored just before calling this method.
        appointment_to_reschedule = appointmentList.get(current_appointment_position);
         patient_current_options = new Patient(context, appointmentList.get(current_appointment_position).getPatId());

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;

        dialog.setContentView(R.layout.add_appointment_popup);
        dialog.show();
        dialog.getWindow().setLayout((screenWidth * 9 / 10), (int) helperClass.pxFromDp(context, 350));

        // Kept in fields so onClick, the picker listeners and validation can reach these views
        // after this method returns.
        et_patient_name = (AutoCompleteTextView) dialog.findViewById(R.id.et_patient_name);
        btn_date = (Button) dialog.findViewById(R.id.btn_date);
        btn_time = (Button) dialog.findViewById(R.id.btn_time);
        tv_view_appointment = (TextView) dialog.findViewById(R.id.tv_view_appointment);
        btn_add_appointment = (Button) dialog.findViewById(R.id.btn_add_appointment);

        dialog.setTitle(R.string.reschedule_appointment);
        btn_add_appointment.setText(R.string.reschedule_appointment);


        // Prefilling with the current date and time means an untouched form passes the placeholder
        // check in validation.
        btn_date.setText(appointment_to_reschedule.getConvertedDateToString());
        btn_time.setText(appointment_to_reschedule.getConvertedTimeString());
        et_patient_name.setText(patient_current_options.getPatName());
        // The patient cannot be changed while rescheduling, only the date and time.
        et_patient_name.setEnabled(false);
        // Duration 0 applies these at once. The view-booked link moves off-screen and the submit
        // button moves up 35 dp into its space.
        tv_view_appointment.animate().translationX(-1000).setDuration(0);
        btn_add_appointment.animate().translationY(helperClass.pxFromDp(context, -35)).setDuration(0);

        btn_date.setOnClickListener(this);
        btn_time.setOnClickListener(this);
        btn_add_appointment.setOnClickListener(this);
        tv_view_appointment.setOnClickListener(this);

        et_patient_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    helperClass.clearKeyboardFocus(context, et_patient_name);
                    return true;
                }
                return false;
            }
        });
    }

    private void showConfirmationDialog() {
        // The options popup is cancelled right after this alert is shown, so only the alert
        // remains. The deletion runs only on "yes".
        new AlertDialog.Builder(context).setMessage(R.string.are_you_sure_you_want_to_delete_this_appointment)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Appointment appointment = new Appointment(context, appointmentList.get(current_appointment_position).getAppId());

                        if (appointment.deleteAppointment()) {
                            // A placeholder replaces the entry rather than removing it, which
                            // keeps the other rows' indexes valid. getView then hides it.
                            appointmentList.set(current_appointment_position, new Appointment(context));

                            notifyDataSetChanged();

                            Toast.makeText(context, R.string.appointment_deleted, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, R.string.appointment_not_deleted, Toast.LENGTH_LONG).show();
                        }
                    }
                }).setNegativeButton(R.string.no, null).show();
        dialog.cancel();
    }

    private void ValidateDataAndRescheduleAppointment() {

        String date = btn_date.getText().toString();
        String time = btn_time.getText().toString();

        // Text still equal to a placeholder string means that field was never chosen.
        if (date.equals(context.getString(R.string.select_date___)) ||
                time.equals(context.getString(R.string.select_time___))) {
            Toast.makeText(context, R.string.please_fill_all_fields, Toast.LENGTH_LONG).show();
        } else {
            String app_date = helperClass.convertDateStringToTimestamp(date);
            String  app_datetime = helperClass.convertDateTimeStringToTimestamp(date, time);
            // Keeps the appointment's id and patient and carries the new date and datetime to
            // updateAppointmentData.
            Appointment appointment = new Appointment(context, appointment_to_reschedule.getAppId(), app_date, app_datetime, patient_current_options.getPatId());

            if (appointment.updateAppointmentData()) {
                // If the day is unchanged, the row stays and shows the new time. If it moved to
                // another day, the entry no longer belongs in this day's list, so it becomes a
                // placeholder and is hidden.
                if (appointment_to_reschedule.getAppDate().equals(helperClass.convertDateStringToTimestamp(date))) {
                    Appointment new_appointment = new Appointment(context, appointment_to_reschedule.getAppId(),
                            helperClass.convertDateStringToTimestamp(date),
                            helperClass.convertDateTimeStringToTimestamp(date, time), appointment_to_reschedule.getPatId());

                    appointmentList.set(current_appointment_position, new_appointment);
                }else{
                    appointmentList.set(current_appointment_position, new Appointment(context));
                }

                notifyDataSetChanged();
                Toast.makeText(context, R.string.appointment_rescheduled, Toast.LENGTH_LONG).show();

                // Resets the form to its placeholder texts before closing, so the check at the top
                // treats it as empty again.
                et_patient_name.setText("");
                btn_date.setText(R.string.select_date___);
                btn_time.setText(R.string.select_time___);
                appointment_to_reschedule = null;
                dialog.cancel();

            } else {
                Toast.makeText(context, R.string.appointment_not_rescheduled, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void ShowViewBookedAppointmentsDialog() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        bookedAppointmentsDialog.setTitle(R.string.booked_appointments);

        bookedAppointmentsDialog.setContentView(R.layout.booked_appointments_popup);
        bookedAppointmentsDialog.show();
        // The window is 9/11 of the screen width and 5/7 of its height, so a 1080×1920 screen
        // gives 883×1371 px.
        bookedAppointmentsDialog.getWindow().setLayout((screenWidth * 9 / 11), (screenHeight * 5 / 7));

        ListView lv_booked_appointments = (ListView) bookedAppointmentsDialog.findViewById(R.id.lv_booked_appointments);

        ListAdapter bookedAppointmentsListViewAdapter = new BookedAppointmentsListViewAdapter(context, bookedAppointmentList);
        lv_booked_appointments.setAdapter(bookedAppointmentsListViewAdapter);
    }

    private void CheckAppointmentsForThisDate(String date) {

        Appointment appointment = new Appointment(context);

         // Looks up every appointment on the picked day, converted to the same date timestamp form
         // that the reschedule step saves.
         bookedAppointmentList = appointment.getAppointments(helperClass.convertDateStringToTimestamp(date));

        // When bookings exist, the link slides in over 250 ms, the submit button drops back to its
        // place and the dialog grows to 400 dp. Otherwise the hidden layout and 350 dp height from
        // showRescheduleAppointmentDialog are restored.
        if (bookedAppointmentList.size() > 0) {
            tv_view_appointment.animate().translationX(0).setDuration(250);
            btn_add_appointment.animate().translationY(0).setDuration(0);

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;

            dialog.getWindow().setLayout((screenWidth * 9 / 10), (int) helperClass.pxFromDp(context, 400));
        } else {
            tv_view_appointment.animate().translationX(-1000).setDuration(0);
            btn_add_appointment.animate().translationY(helperClass.pxFromDp(context, -35)).setDuration(0);

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;

            dialog.getWindow().setLayout((screenWidth * 9 / 10), (int) helperClass.pxFromDp(context, 350));
        }
    }
}
