/*
 * Backs a ListView of patients. Each row shows the patient's icon, name and age, plus call,
 * treatment and options buttons. getView builds every row and wires listeners that capture the row
 * position. The options popup leads to the profile, edit, delete, new-appointment and
 * booked-appointment flows. The edit and appointment forms are drawn by replacing the content of
 * the shared dialog field. The appointment form sends its clicks to this adapter's onClick;
 * patient_current_options and appointment_to_reschedule must be set first, since they decide who
 * is booked and whether an old appointment is deleted after saving.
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
import android.util.Log;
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
 * The adapter is also the click listener for the appointment form's date, time, add and
 * view-bookings controls, so one onClick serves every form it opens.
 */
public class PatientsListViewAdapter extends BaseAdapter implements View.OnClickListener {
    public Context context;
    public List<Patient> patientList;
    /**
     * Holds the row most recently inflated by getView; each call overwrites it.
     */
    public View customView;
    private ImageView iv_patient_icon;
    private TextView tv_patient_name;
    private TextView tv_patient_age;
    private LinearLayout ll_patient_row_container;
    private ImageButton btn_options;
    private Button btn_call;
    private Button btn_treatment;
    /**
     * Shared helper used for dialing, dp-to-pixel sizing, keyboard dismissal and converting date
     * strings to timestamps.
     */
    private Helper helperClass = new Helper();
    /**
     * Replaced on every getView call. The options menu, edit form and appointment form all set
     * their content on whichever Dialog this field holds at that moment.
     */
    private Dialog dialog;
    /**
     * Separate from dialog, so the list of booked appointments can open over the appointment form
     * without replacing its content.
     */
    private Dialog bookedAppointmentsDialog;
    private Button btn_patient_profile;
    private Button btn_new_appointment;
    private Button btn_booked_appointment;
    private Button btn_edit_info;
    private Button btn_delete_patient;
    private AutoCompleteTextView et_patient_name;
    private Button btn_date;
    private Button btn_time;
    private TextView tv_view_appointment;
    private Button btn_add_appointment;
    private EditText et_patient_name_edit;
    private EditText et_patient_age;
    private EditText et_patient_phone_no;
    private Button btn_edit_patient_info;
    /**
     * Seeded in the constructor with the current date and time, then overwritten by the picker
     * listeners. The next picker opens on the last chosen value.
     */
    private int mYear, mMonth, mDay, mHour, mMin;
    /**
     * The patient the appointment form books for. ShowNewAppointmentDialog reads its name, and
     * ValidateDataAndAddAppointment reads its id.
     */
    private Patient patient_current_options;
    /**
     * Filled by the most recent CheckAppointmentsForThisDate call and read later by
     * ShowViewBookedAppointmentsDialog.
     */
    private List<Appointment> bookedAppointmentList;
    /**
     * When non-null, a successful save deletes this appointment after the new one is inserted,
     * turning the add into a reschedule.
     */
    private Appointment appointment_to_reschedule;
    /**
     * Stores the picked date and writes it to btn_date. It then re-checks that day's bookings so
     * the view-bookings link and the dialog height match.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int yearSelected, int monthOfYear, int dayOfMonth) {
            mYear = yearSelected;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            // DatePicker months start at 0, so one is added for display; a month index of 0 is
            // shown as 01. This string is also what the timestamp conversion and the empty-field
            // check read back.
            String date = String.format("%d/%02d/%02d", yearSelected, monthOfYear + 1, dayOfMonth);
            btn_date.setText(date);
            CheckAppointmentsForThisDate(date);
        }
    };
    /**
     * Stores the picked time in 24-hour form and shows it on btn_time. For example, hour 9 and
     * minute 5 become "9:05".
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            mHour = hourOfDay;
            mMin = minute;
            String date = String.format("%d:%02d", mHour, mMin);
            btn_time.setText(date);
        }
    };
    /**
     * Field initializers run before the constructor body, so c is ready when the constructor reads
     * the current date and time from it.
     */
    final Calendar c = Calendar.getInstance();

    /**
     * The list is kept by reference, not copied. Edits and deletions made here replace its entries
     * in place.
     */
    public PatientsListViewAdapter(Context context, List<Patient> patientList) {
        this.context = context;
        this.patientList = patientList;
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMin = c.get(Calendar.MINUTE);
    }

    @Override
    public int getCount() {
        return patientList.size();
    }

    @Override
    public Object getItem(int pos) {
        // Returns null when there is no list; otherwise an out-of-range pos throws from List.get.
        return (patientList != null) ? patientList.get(pos) : null;
    }

    @Override
    public long getItemId(int pos) {
        // Row ids are patient ids. A row emptied by deletion reports the id of the Patient put in
        // its place.
        return patientList.get(pos).getPatId();
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parentView) {

        customView = LayoutInflater.from(context).inflate(R.layout.patients_custom_lv_row, parentView, false);
        dialog = new Dialog(context);
        bookedAppointmentsDialog = new Dialog(context);
        ll_patient_row_container = (LinearLayout) customView.findViewById(R.id.ll_patient_row_container);
        iv_patient_icon = (ImageView) customView.findViewById(R.id.iv_patient_icon);
        tv_patient_name = (TextView) customView.findViewById(R.id.tv_patient_name);
        tv_patient_age = (TextView) customView.findViewById(R.id.tv_patient_age);
        btn_options = (ImageButton) customView.findViewById(R.id.btn_options);
        btn_call = (Button) customView.findViewById(R.id.btn_call);
        btn_treatment = (Button) customView.findViewById(R.id.btn_treatment);
        // An id of 0 marks an empty slot. The row is still returned, but its container is hidden
        // so nothing shows.
        if (patientList.get(position).getPatId() == 0) {
            //No patient stored yet
            ll_patient_row_container.setVisibility(View.GONE);
        } else {
            // Gender code 1 picks the male icon; any other value shows the female icon.
            if (patientList.get(position).getPatGender() == 1) {
                iv_patient_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.male_patient));
            } else {
                iv_patient_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.female_patient));
            }
            tv_patient_name.setText(patientList.get(position).getPatName());
            tv_patient_age.setText(patientList.get(position).getPatAge(true) + " " + context.getString(R.string.years_old));
            iv_patient_icon.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent profile = new Intent(context, PatientsProfile.class);
                            // The id is sent as a String extra. The destination value tells the
                            // opened screen it was reached from the patients list.
                            profile.putExtra("patId", "" + patientList.get(position).getPatId());
                            profile.putExtra("destination_top_level", "patients");
                            context.startActivity(profile);
                        }
                    }
            );
            // Returning true consumes every touch event, so the button gets no normal click. The
            // grey pressed tint is drawn by hand on ACTION_DOWN and cleared on ACTION_CANCEL or
            // ACTION_UP.
            btn_call.setOnTouchListener(
                    new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View btnCall, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN: {
                                    btnCall.getBackground().setColorFilter(context.getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_ATOP);
                                    btnCall.invalidate();
                                    break;
                                }
                                case MotionEvent.ACTION_CANCEL: {
                                    btnCall.getBackground().clearColorFilter();
                                    btnCall.invalidate();
                                    break;
                                }
                                // The call runs on ACTION_UP, which the button receives wherever
                                // the finger is lifted once it got the ACTION_DOWN.
                                case MotionEvent.ACTION_UP: {
                                    //Call
                                    helperClass.callNumber(context, patientList.get(position).getPatMobile());
                                    btnCall.getBackground().clearColorFilter();
                                    btnCall.invalidate();
                                    break;
                                }
                            }
                            return true;
                        }
                    }
            );
            // Uses the same hand-drawn press feedback as the call button, but ACTION_UP opens the
            // Teeth screen for this patient.
            btn_treatment.setOnTouchListener(
                    new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View btnTreatment, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN: {
                                    btnTreatment.getBackground().setColorFilter(context.getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_ATOP);
                                    btnTreatment.invalidate();
                                    break;
                                }
                                case MotionEvent.ACTION_CANCEL: {
                                    btnTreatment.getBackground().clearColorFilter();
                                    btnTreatment.invalidate();
                                    break;
                                }
                                case MotionEvent.ACTION_UP: {
                                    //Open patient teeth shape
                                    Intent teethIntent = new Intent(context, Teeth.class);
                                    teethIntent.putExtra("patId", "" + patientList.get(position).getPatId());
                                    teethIntent.putExtra("destination_top_level", "patients");
                                    context.startActivity(teethIntent);
                                    btnTreatment.getBackground().clearColorFilter();
                                    btnTreatment.invalidate();
                                    break;
                                }
                            }
                            return true;
                        }
                    }
            );

            // Builds the options menu in the shared dialog, titled with the patient's name. The
            // window is 90% of the screen width and pxFromDp(330) pixels high; a 1080 px wide
            // screen gives 972 px.
            btn_options.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                            int width = displayMetrics.widthPixels;
                            dialog.setTitle(patientList.get(position).getPatName());
                            dialog.setContentView(R.layout.patient_popup_menu);
                            dialog.show();
                            dialog.getWindow().setLayout((9 * width) / 10, (int) helperClass.pxFromDp(context, 330));
                            btn_patient_profile = (Button) dialog.findViewById(R.id.btn_patient_profile);
                            btn_new_appointment = (Button) dialog.findViewById(R.id.btn_new_appointment);
                            btn_booked_appointment = (Button) dialog.findViewById(R.id.btn_booked_appointment);
                            btn_edit_info = (Button) dialog.findViewById(R.id.btn_edit_info);
                            btn_delete_patient = (Button) dialog.findViewById(R.id.btn_delete_patient);
                            // Both buttons are hidden first and then exactly one is shown. With no
                            // booked appointment (id 0) the user can book one; otherwise they can
                            // view the existing booking.
                            btn_new_appointment.setVisibility(View.GONE);
                            btn_booked_appointment.setVisibility(View.GONE);
                            if (patientList.get(position).getBookedAppointment().getAppId() == 0) {
                                btn_new_appointment.setVisibility(View.VISIBLE);
                            } else {
                                btn_booked_appointment.setVisibility(View.VISIBLE);
                            }
                            btn_patient_profile.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //Open profile
                                            Intent profile = new Intent(context, PatientsProfile.class);
                                            profile.putExtra("patId", "" + patientList.get(position).getPatId());
                                            profile.putExtra("destination_top_level", "patients");
                                            context.startActivity(profile);
                                            dialog.cancel();
                                        }
                                    }
                            );
                            btn_new_appointment.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The form reads this patient later, so it must be
                                            // stored before the form is shown.
                                            patient_current_options = patientList.get(position);
                                            // Clearing this matters: closing the
                                            // booked-appointment alert leaves the field set, and a
                                            // save would then delete that appointment.
                                            appointment_to_reschedule = null;
                                            // setContentView replaces the menu inside the same
                                            // dialog, so the form takes the menu's place rather
                                            // than stacking on it.
                                            ShowNewAppointmentDialog(null);
                                        }
                                    }
                            );
                            btn_edit_info.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The edit form also replaces the menu's content in
                                            // the shared dialog.
                                            ShowEditInfoDialog(patientList.get(position), position);
                                        }
                                    }
                            );
                            btn_delete_patient.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                            builder.setMessage(context.getString(R.string.are_you_sure_you_want_to_delete) +
                                                    " " + patientList.get(position).getPatName() + "?\n\n" + context.getString(R.string.note_that_all_the_medical_record_will_be_deleted))
                                                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            // Rebuilds the patient from its id alone before
                                                            // deleting, so the delete works from the stored id.
                                                            final Patient patient = new Patient(context, patientList.get(position).getPatId());
                                                            Log.i("alert", "To Delete: " + patient.getPatId());
                                                            if (patient.deletePatient()) {
                                                                // The slot is replaced with a Patient built from the
                                                                // context alone rather than removed. Other rows'
                                                                // listeners captured their positions, and those
                                                                // positions must stay valid.
                                                                patientList.set(position, new Patient(context));
                                                                notifyDataSetChanged();
                                                                Toast.makeText(context, R.string.patient_deleted, Toast.LENGTH_LONG).show();
                                                            } else {
                                                                Toast.makeText(context, R.string.patient_not_deleted, Toast.LENGTH_LONG).show();
                                                            }
                                                        }
                                                    })
                                                    .setNegativeButton(R.string.no, null).show();
                                            // Runs as soon as the confirmation alert is shown, so
                                            // the menu closes while the alert stays up.
                                            dialog.cancel();
                                        }
                                    }
                            );
                            btn_booked_appointment.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The menu closes first; the alert that follows is a
                                            // separate AlertDialog.
                                            dialog.cancel();
                                            // Stored in the field so the reschedule button can
                                            // pass it on, and so a later save deletes it.
                                            appointment_to_reschedule = patientList.get(position).getBookedAppointment();
                                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                            // The positive "close" button has no listener and just
                                            // dismisses the alert. The negative button opens the
                                            // form pre-filled for rescheduling.
                                            builder.setMessage(context.getString(R.string.appointment_booked_on) + " " + appointment_to_reschedule.getConvertedDateToString() + " " + appointment_to_reschedule.getConvertedTimeString())
                                                    .setPositiveButton(R.string.close, null)
                                                    .setNegativeButton(R.string.reschedule_appointment, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            patient_current_options = patientList.get(position);
                                                            ShowNewAppointmentDialog(appointment_to_reschedule);
                                                        }
                                                    }).show();
                                        }
                                    }
                            );
                        }
                    }
            );
        }
        return customView;
    }

    /**
     * Loads the patient's name, age and phone into the edit form inside the shared dialog. The
     * window is sized at 90% width by pxFromDp(320). Saving is left to ValidateDataAndEditInfo,
     * which needs the same patient and list position to replace the right slot.
     */
    public void ShowEditInfoDialog(Patient patient, int position) {
        //Get the device resolution
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        dialog.setTitle(R.string.edit_patient_information);
        dialog.setContentView(R.layout.edit_patient_info_popup);
        dialog.show();
        dialog.getWindow().setLayout((9 * width) / 10, (int) helperClass.pxFromDp(context, 320));
        et_patient_name_edit = (EditText) dialog.findViewById(R.id.et_patient_name_edit);
        et_patient_age = (EditText) dialog.findViewById(R.id.et_patient_age);
        et_patient_phone_no = (EditText) dialog.findViewById(R.id.et_patient_phone_no);
        btn_edit_patient_info = (Button) dialog.findViewById(R.id.btn_edit_patient_info);


        et_patient_name_edit.setText(patient.getPatName());
        et_patient_age.setText(patient.getPatAge(false) + "");
        et_patient_phone_no.setText(patient.getPatMobile());

        btn_edit_patient_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured patient is the one that was shown when the form opened; validation
                // compares the typed values against it.
                ValidateDataAndEditInfo(patient, position);
            }
        });


    }

    /**
     * A null argument opens a blank booking form. A non-null appointment switches the title and
     * button to reschedule and pre-fills the date and time labels with its values. Callers must
     * set patient_current_options first, because its name fills the locked name field.
     */
    public void ShowNewAppointmentDialog(Appointment appointment) {

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        dialog.setContentView(R.layout.add_appointment_popup);
        dialog.show();
        dialog.getWindow().setLayout((9 * width) / 10, (int) helperClass.pxFromDp(context, 350));
        et_patient_name = (AutoCompleteTextView) dialog.findViewById(R.id.et_patient_name);
        btn_date = (Button) dialog.findViewById(R.id.btn_date);
        btn_time = (Button) dialog.findViewById(R.id.btn_time);
        tv_view_appointment = (TextView) dialog.findViewById(R.id.tv_view_appointment);
        btn_add_appointment = (Button) dialog.findViewById(R.id.btn_add_appointment);
        if (appointment != null) {
            dialog.setTitle(R.string.reschedule_appointment);
            btn_add_appointment.setText(R.string.reschedule_appointment);
            // Filling these labels also gets past the placeholder check in
            // ValidateDataAndAddAppointment, so a reschedule can be saved without picking again.
            btn_date.setText(appointment.getConvertedDateToString());
            btn_time.setText(appointment.getConvertedTimeString());
        } else {
            dialog.setTitle(R.string.new_appointment);
        }

        et_patient_name.setText(patient_current_options.getPatName());
        // The patient is fixed by the caller, so the name field is shown but cannot be edited.
        et_patient_name.setEnabled(false);
        // Starts with the view-bookings link moved off to the left and the add button raised 35 dp
        // to close the gap. This matches the no-bookings state in CheckAppointmentsForThisDate.
        tv_view_appointment.animate().translationX(-1000).setDuration(0);
        btn_add_appointment.animate().translationY(helperClass.pxFromDp(context, -35)).setDuration(0);
        // All four controls route to this adapter's onClick, which tells them apart by view id.
        btn_date.setOnClickListener(this);
        btn_time.setOnClickListener(this);
        btn_add_appointment.setOnClickListener(this);
        tv_view_appointment.setOnClickListener(this);

        et_patient_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    //When the user clicks done on keyboard
                    helperClass.clearKeyboardFocus(context, et_patient_name);
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. Only the four controls registered in ShowNewAppointmentDialog
        // reach here.
        switch (view.getId()) {
            case R.id.btn_date:
                // Drops focus and the keyboard before the date picker opens over the form.
                et_patient_name.clearFocus();
                helperClass.clearKeyboardFocus(context, et_patient_name);
                // Opens on mYear/mMonth/mDay, so the picker shows the last chosen date or, before
                // any pick, the date the adapter was built.
                DatePickerDialog datePicker = new DatePickerDialog(context, mDateSetListener, mYear, mMonth, mDay);
                datePicker.show();
                break;
            case R.id.btn_time:
                // The final true makes the picker use 24-hour mode, matching the H:MM label its
                // listener writes.
                TimePickerDialog timePickerDialog = new TimePickerDialog(context, mTimeSetListener, mHour, mMin, true);
                timePickerDialog.show();
                break;
            case R.id.tv_view_appointment:
                ShowViewBookedAppointmentsDialog();
                break;
            case R.id.btn_add_appointment:
                ValidateDataAndAddAppointment();
                break;
        }

    }

    /**
     * Validates the edit form, then saves through updatePatientInfo. Empty fields give a toast. A
     * phone number that is not 10 or 11 characters long gives a toast. A new name that another
     * patient already has is refused before any number check, and so is a new number that is
     * already stored. Only on a successful update is the list slot replaced, the list refreshed
     * and the dialog closed; on failure the form stays open for another try.
     */
    public void ValidateDataAndEditInfo(Patient old_patient, int position) {
        String patName = et_patient_name_edit.getText().toString().trim();
        String patAgeInput = et_patient_age.getText().toString().trim();
        String patMobile = et_patient_phone_no.getText().toString().trim();
        if (!patName.equals("") && !patAgeInput.equals("") && !patMobile.equals("")) {
            // Accepts phone numbers of exactly 10 or 11 characters. For example, a 9-character
            // number takes this branch and shows the invalid-number toast.
            if ((patMobile.length() != 11 && patMobile.length() != 10) || patMobile.equals("")) {
                if (!patMobile.equals("")) {
                    Toast.makeText(context, R.string.please_provide_a_valid_phone_number, Toast.LENGTH_LONG).show();
                } else {
                    int patAge = Integer.parseInt(et_patient_age.getText().toString());
                    Patient new_patient = new Patient(context, old_patient.getPatId(), patName, patAge, old_patient.getPatGender(), patMobile);
                    if (!new_patient.getPatName().equals(old_patient.getPatName()) && new_patient.patientExists()) {
                        //new name is different from old name && patient exist as well
                        Toast.makeText(context, R.string.a_patient_with_the_same_name_is_already_stored, Toast.LENGTH_LONG).show();
                    } else {
                        if (new_patient.patientNumberExists(patMobile) != 0 && !new_patient.getPatMobile().equals(old_patient.getPatMobile())) {
                            //new number is different from old number && such number exist as well
                            Toast.makeText(context, R.string.a_patient_with_the_same_number_already_stored, Toast.LENGTH_LONG).show();
                        } else {
                            if (new_patient.updatePatientInfo()) {
                                patientList.set(position, new_patient);
                                Toast.makeText(context, R.string.information_updated, Toast.LENGTH_LONG).show();
                                this.notifyDataSetChanged(); //refresh the list
                                dialog.cancel();
                            } else {
                                Toast.makeText(context, R.string.information_not_updated, Toast.LENGTH_LONG).show();
                            }
                        }

                    }
                }

            } else {
                // Integer.parseInt throws NumberFormatException for text that is not a decimal
                // integer.
                int patAge = Integer.parseInt(et_patient_age.getText().toString());
                // Keeps the old id and gender, so only name, age and phone can change through this
                // form.
                Patient new_patient = new Patient(context, old_patient.getPatId(), patName, patAge, old_patient.getPatGender(), patMobile);
                // The duplicate-name check only applies when the name changed; without that,
                // keeping the patient's own name would match the patient itself.
                if (!new_patient.getPatName().equals(old_patient.getPatName()) && new_patient.patientExists()) {
                    //new name is different from old name && patient exist as well
                    Toast.makeText(context, R.string.a_patient_with_the_same_name_is_already_stored, Toast.LENGTH_LONG).show();
                } else {
                    // A non-zero result from patientNumberExists counts as a match. It is ignored
                    // when the number is unchanged, since it would then match this patient.
                    if (new_patient.patientNumberExists(patMobile) != 0 && !new_patient.getPatMobile().equals(old_patient.getPatMobile())) {
                        //new number is different from old number && such number exist as well
                        Toast.makeText(context, R.string.a_patient_with_the_same_number_already_stored, Toast.LENGTH_LONG).show();
                    } else {
                        //the 3 fields are valid
                        if (new_patient.updatePatientInfo()) {
                            patientList.set(position, new_patient);
                            Toast.makeText(context, R.string.information_updated, Toast.LENGTH_LONG).show();
                            this.notifyDataSetChanged(); //refresh the list
                            dialog.cancel();
                        } else {
                            Toast.makeText(context, R.string.information_not_updated, Toast.LENGTH_LONG).show();
                        }

                    }
                }
            }
        } else {
            Toast.makeText(context, R.string.please_fill_all_fields, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Refuses to save while either button still shows its placeholder label. Otherwise it converts
     * the labels to a date timestamp and a date-time timestamp and inserts a new appointment for
     * patient_current_options. In reschedule mode the old appointment is deleted only after the
     * insert succeeds, so a failed insert leaves the original booking in place.
     */
    public void ValidateDataAndAddAppointment() {
        String date = btn_date.getText().toString();
        String time = btn_time.getText().toString();
        if (date.equals(context.getString(R.string.select_date___)) || time.equals(context.getString(R.string.select_time___))) {
            Toast.makeText(context, R.string.please_fill_all_fields, Toast.LENGTH_LONG).show();
        } else {
            String app_date = helperClass.convertDateStringToTimestamp(date); //Date
            String app_datetime = helperClass.convertDateTimeStringToTimestamp(date, time); //Date and time
            Appointment appointment = new Appointment(context, app_date, app_datetime, patient_current_options.getPatId());
            // An insert result of -1 means failure; any other value is taken as success.
            if (appointment.insertNewAppointment() != -1) {
                if (appointment_to_reschedule != null) {
                    // This is a reschedule dialog, the old appointment is replaced once the new
                    // one is stored
                    appointment_to_reschedule.deleteAppointment();
                    Toast.makeText(context, R.string.appointment_rescheduled, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, R.string.appointment_added, Toast.LENGTH_LONG).show();
                }
                // Resetting the labels and clearing appointment_to_reschedule makes the next use
                // of the form start as a fresh booking.
                et_patient_name.setText("");
                btn_date.setText(R.string.select_date___);
                btn_time.setText(R.string.select_time___);
                appointment_to_reschedule = null;
                dialog.cancel();
            } else {
                if (appointment_to_reschedule != null) {
                    Toast.makeText(context, R.string.appointment_not_rescheduled, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, R.string.appointment_not_added, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Looks up the appointments already booked on the chosen day. If there are any, the
     * view-bookings link slides in over 250 ms, the add button drops back into place and the
     * dialog grows to pxFromDp(400). If there are none, the link moves off-screen, the button
     * rises 35 dp and the height returns to pxFromDp(350). The fetched list is kept for
     * ShowViewBookedAppointmentsDialog.
     */
    private void CheckAppointmentsForThisDate(String date) {
        Appointment appointment = new Appointment(context);
        bookedAppointmentList = appointment.getAppointments(helperClass.convertDateStringToTimestamp(date));
        if (bookedAppointmentList.size() > 0) {
            //Show view appointments button
            tv_view_appointment.animate().translationX(0).setDuration(250);
            btn_add_appointment.animate().translationY(0).setDuration(0);
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            dialog.getWindow().setLayout((9 * width) / 10, (int) helperClass.pxFromDp(context, 400));
        } else {
            //Hide view appointments button
            tv_view_appointment.animate().translationX(-1000).setDuration(0);
            btn_add_appointment.animate().translationY(helperClass.pxFromDp(context, -35)).setDuration(0);
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            dialog.getWindow().setLayout((9 * width) / 10, (int) helperClass.pxFromDp(context, 350));
        }
    }

    /**
     * Shows the list kept by the last date check in bookedAppointmentsDialog, so the appointment
     * form stays open underneath.
     */
    private void ShowViewBookedAppointmentsDialog() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        bookedAppointmentsDialog.setTitle(R.string.booked_appointments);
        bookedAppointmentsDialog.setContentView(R.layout.booked_appointments_popup);
        bookedAppointmentsDialog.show();
        // The bookings window is 9/11 of the screen width and 5/7 of its height; a 1080 by 1920
        // screen gives 883 by 1371 pixels after integer division.
        bookedAppointmentsDialog.getWindow().setLayout((9 * width) / 11, (5 * height) / 7);
        ListView lv_booked_appointments = (ListView) bookedAppointmentsDialog.findViewById(R.id.lv_booked_appointments);
        // A new adapter is built on each opening, so the list shows whatever the last date check
        // fetched.
        ListAdapter bookedAppointmentsListViewAdapter = new BookedAppointmentsListViewAdapter(context, bookedAppointmentList);
        lv_booked_appointments.setAdapter(bookedAppointmentsListViewAdapter);
    }
}
