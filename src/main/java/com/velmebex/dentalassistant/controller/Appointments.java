/*
 * Shows the appointments booked for one chosen day in a list, or an empty-state panel when there
 * are none, and lets the user book new ones through a pop-up dialog. The top date button and the
 * dialog's date button share one date picker listener and one set of year, month and day fields;
 * clicked_date_btn records which button opened the picker, so the listener knows whether to reload
 * the list or check bookings for the dialog. Picking a date in the dialog queries that day, then
 * shows or hides a link to a second dialog listing those bookings and resizes the new-appointment
 * dialog to match. Scrolling the list slides the action button and date bar out of the way and
 * back.
 */
package com.velmebex.dentalassistant.controller;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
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
 * Acts as the click listener for both its own views and the dialog's views, and as the scroll
 * listener for the appointments list.
 */
public class Appointments extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener {
    private OnFragmentInteractionListener mListener;
    private ListView lv_appointments;
    private FloatingActionButton fab_new_appointment;
    private LinearLayout ll_select_date_container, ll_tea_break;
    private Button btn_date_to_show_appointments, btn_date, btn_time, btn_add_appointment;
    private TextView tv_view_appointment;
    /**
     * Both dialogs are created once in onCreateView and reused, with their content views set again
     * each time they are shown.
     */
    private Dialog dialog, bookedAppointmentsDialog;
    /**
     * The dialog view fields are bound in showNewAppointmentDialog, so they are null until the
     * new-appointment dialog has been opened once.
     */
    private AutoCompleteTextView et_patient_name;
    private Helper helperClass = new Helper();
    /**
     * Filled by checkAppointmentsForThisDate and read later by showViewBookedAppointmentsDialog.
     */
    private List<Appointment> bookedAppointmentList;

    /**
     * The picker's month is zero-based, so one is added before formatting. A month index of 2 and
     * day 5 end in "/03/05". The day is left unpadded only for the year part.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int yearSelected,
                                      int monthOfYear, int dayOfMonth) {
                    mYear = yearSelected;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    String date = date_to_show_appointments = String.format("%d/%02d/%02d", yearSelected, (monthOfYear + 1), dayOfMonth);
                    // clicked_date_btn is set in onClick before the user can confirm a date.
                    // "top_button" reloads the main list, and any other value fills the dialog's
                    // date button.
                    if(clicked_date_btn.equals("top_button")) {
                        btn_date_to_show_appointments.setText(date);
                        loadAppointments(date_to_show_appointments);
                    }
                    else {
                        btn_date.setText(date);
                        checkAppointmentsForThisDate(date);
                    }
                }
            };
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    mHour = hourOfDay;
                    mMin = minute;
                    // Produces the same "H:mm" text that updateTimeVariablesAndShowTimePicker
                    // splits later. For example, hour 9 and minute 5 give "9:05".
                    add_appointment_time = String.format("%d:%02d", mHour,  mMin);
                    btn_time.setText(add_appointment_time);
                }
            };

    // Set Date & Time defaults to todays date & time
    private final Calendar c = Calendar.getInstance();
    /**
     * These initializers run in textual order, so c must be declared above them and they must come
     * before the two default strings built from them.
     */
    private int mYear = c.get(Calendar.YEAR);
    private int mMonth = c.get(Calendar.MONTH);
    private int mDay = c.get(Calendar.DAY_OF_MONTH);
    private int mHour = c.get(Calendar.HOUR_OF_DAY);
    private int mMin = c.get(Calendar.MINUTE);
    /**
     * Both default strings use the same formats as the picker listeners, so the parsing in the
     * update methods works on them as well.
     */
    private String date_to_show_appointments = String.format("%d/%02d/%02d", mYear, (mMonth + 1), mDay);
    private String add_appointment_time = String.format("%d:%02d", mHour,  mMin);

    private String clicked_date_btn;
    private int prevVisibleItem;

    public Appointments() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the main views are bound here. The dialog views do not exist until
        // showNewAppointmentDialog inflates its layout.
        View view = inflater.inflate(R.layout.fragment_appointments, container, false);
        dialog = new Dialog(getActivity());
        bookedAppointmentsDialog = new Dialog(getActivity());
        lv_appointments = (ListView) view.findViewById(R.id.lv_appointments);
        ll_tea_break = (LinearLayout) view.findViewById(R.id.ll_tea_break);
        ll_select_date_container = (LinearLayout) view.findViewById(R.id.ll_select_date_container);
        fab_new_appointment = (FloatingActionButton) view.findViewById(R.id.fab_new_appointment);
        btn_date_to_show_appointments = (Button) view.findViewById(R.id.btn_date_to_show_appointments);

        // Loads today's list straight away, because date_to_show_appointments still holds the
        // default built from the current time.
        loadAppointments(date_to_show_appointments);
        btn_date_to_show_appointments.setText(date_to_show_appointments);
        ll_select_date_container.setOnClickListener(this);
        fab_new_appointment.setOnClickListener(this);
        btn_date_to_show_appointments.setOnClickListener(this);
        lv_appointments.setOnScrollListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clears the name field's keyboard focus before the date picker opens over the dialog.
            case R.id.btn_date:
                clicked_date_btn = "popup_button";
                helperClass.clearKeyboardFocus(getContext(), et_patient_name);
                updateDateVariablesAndShowDatePicker(btn_date);
                break;
            case R.id.btn_time:
                updateTimeVariablesAndShowTimePicker(btn_time);
                break;
            case R.id.tv_view_appointment:
                showViewBookedAppointmentsDialog();
                break;
            case R.id.btn_add_appointment:
                validateDataAndAddAppointment();
                break;
            case R.id.fab_new_appointment:
                showNewAppointmentDialog();
                break;
            // Tapping the date bar container and tapping its button do the same thing.
            case R.id.ll_select_date_container:
                updateDateVariablesAndShowDatePicker(btn_date_to_show_appointments);
                clicked_date_btn = "top_button";
                break;
            case R.id.btn_date_to_show_appointments:
                updateDateVariablesAndShowDatePicker(btn_date_to_show_appointments);
                clicked_date_btn = "top_button";
                break;
        }
    }

    /**
     * Seeds the picker from the button's current text, unless it still shows the placeholder. In
     * that case the last chosen or default values are used. The text must be "y/MM/dd" as written
     * by the date listener. The month is made zero-based again for the picker.
     */
    private void updateDateVariablesAndShowDatePicker(Button btn) {
        String date_btn_text = btn.getText().toString();
        if(!date_btn_text.equals(getString(R.string.select_date___))) {
            String date[] = date_btn_text.split("/");
            mYear = Integer.parseInt(date[0]);
            mMonth = Integer.parseInt(date[1]) - 1;
            mDay = Integer.parseInt(date[2]);
        }
        new DatePickerDialog(getActivity(), mDateSetListener, mYear, mMonth, mDay).show();
    }
    /**
     * Works the same way as the date version, but splits "H:mm". The final true argument opens the
     * picker in 24-hour mode.
     */
    private void updateTimeVariablesAndShowTimePicker(Button btn) {
        String time_btn_text = btn.getText().toString();
        if(!time_btn_text.equals(getString(R.string.select_time___))) {
            String time[] = time_btn_text.split(":");
            mHour = Integer.parseInt(time[0]);
            mMin = Integer.parseInt(time[1]);
        }
        new TimePickerDialog(getActivity(), mTimeSetListener, mHour, mMin, true).show();
    }

    /**
     * All three inputs must be set: a non-blank name, and date and time buttons that no longer
     * show their placeholders. The name must match an existing patient. The appointment is stored
     * with a day-only timestamp, used for per-day lookups, and a full date-time timestamp. An
     * insert result of -1 is treated as failure.
     */
    private void validateDataAndAddAppointment() {
        String patName = et_patient_name.getText().toString().trim();
        String date = btn_date.getText().toString();
        String time = btn_time.getText().toString();
        if(!patName.equals("") && !date.equals(getString(R.string.select_date___)) && !time.equals(getString(R.string.select_time___))) {
            Patient patient = new Patient(getActivity(), patName);
            if(patient.patientExists()) {
                String app_date = helperClass.convertDateStringToTimestamp(date);
                String app_datetime = helperClass.convertDateTimeStringToTimestamp(date, time);
                Appointment appointment = new Appointment(getActivity(), app_date, app_datetime, patient.getPatId());
                if(appointment.insertNewAppointment() != -1) {
                    Toast.makeText(getActivity(), R.string.appointment_added, Toast.LENGTH_LONG).show();
                    // After a successful insert, the inputs are put back to their placeholders
                    // before the dialog closes.
                    et_patient_name.setText("");
                    btn_date.setText(R.string.select_date___);
                    btn_time.setText(R.string.select_time___);
                    dialog.cancel();
                }
                else {
                    Toast.makeText(getActivity(), R.string.appointment_not_added, Toast.LENGTH_LONG).show();
                }

            }
            else
                Toast.makeText(getActivity(), R.string.patient_does_not_exists, Toast.LENGTH_LONG).show();
        }
        else
            Toast.makeText(getActivity(), R.string.please_fill_all_fields, Toast.LENGTH_LONG).show();
    }

    /**
     * Converts the "y/MM/dd" text to the day timestamp that appointments are stored under, then
     * shows either the list or the empty-state panel.
     */
    private void loadAppointments(String date_to_show_appointments) {
        Appointment appointment = new Appointment(getActivity());
        List<Appointment> appointmentList = appointment.getAppointments(helperClass.convertDateStringToTimestamp(date_to_show_appointments));
        if(appointmentList.size() > 0) {
            ListAdapter appointmentsListViewAdapter = new AppointmentsListViewAdapter(getContext(), appointmentList);
            lv_appointments.setAdapter(appointmentsListViewAdapter);
            ll_tea_break.setVisibility(View.GONE);
        }
        else {
            // Clears the adapter so rows from a previously viewed day do not stay on screen.
            lv_appointments.setAdapter(null);
            ll_tea_break.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fixes the dialog at 90% of the screen width, using integer arithmetic (1080 px gives 972),
     * and 350dp tall. setLayout is called after show so it applies to the window as shown.
     */
    private void showNewAppointmentDialog() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;

        dialog.setTitle(R.string.new_appointment);
        // setContentView inflates a new layout, so the view fields below are bound again and their
        // listeners attached again on every open.
        dialog.setContentView(R.layout.add_appointment_popup);
        dialog.show();

        dialog.getWindow().setLayout(width * 9 / 10, (int) helperClass.pxFromDp(getActivity(), 350));
        et_patient_name = (AutoCompleteTextView) dialog.findViewById(R.id.et_patient_name);
        btn_date = (Button) dialog.findViewById(R.id.btn_date);
        btn_time = (Button) dialog.findViewById(R.id.btn_time);
        tv_view_appointment = (TextView) dialog.findViewById(R.id.tv_view_appointment);
        btn_add_appointment = (Button) dialog.findViewById(R.id.btn_add_appointment);
        // Starts with the view-bookings link moved 1000 px off to the left at once, and the add
        // button lifted 35dp into the space the link would use.
        tv_view_appointment.animate().translationX(-1000).setDuration(0);
        btn_add_appointment.animate().translationY(helperClass.pxFromDp(getActivity(), -35)).setDuration(0);
        Patient patient = new Patient(getActivity());
        String[] patients_names = patient.getPatientsNames();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1,patients_names);
        et_patient_name.setAdapter(adapter);
        btn_date.setOnClickListener(this);
        btn_time.setOnClickListener(this);
        btn_add_appointment.setOnClickListener(this);
        tv_view_appointment.setOnClickListener(this);
        // Only the Done action is consumed, to drop the keyboard. Any other action returns false
        // so default handling still runs.
        et_patient_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    helperClass.clearKeyboardFocus(getContext(), et_patient_name);
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Called from the date listener once a date is picked in the dialog. It stores the day's
     * bookings for the view-bookings dialog and changes the layout to suit.
     */
    private void checkAppointmentsForThisDate(String date) {
        Appointment appointment = new Appointment(getActivity());
        bookedAppointmentList = appointment.getAppointments(helperClass.convertDateStringToTimestamp(date));
        // When the day has bookings, the link slides in over 250ms, the add button goes back to
        // its place, and the dialog grows to 400dp to fit both.
        if(bookedAppointmentList.size() > 0) {
            tv_view_appointment.animate().translationX(0).setDuration(250);
            btn_add_appointment.animate().translationY(0).setDuration(0);

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            dialog.getWindow().setLayout(width * 9 / 10, (int) helperClass.pxFromDp(getActivity(), 400));
       }
        else {
            // When the day has none, the link is pushed off-screen again, the button is raised
            // 50dp, and the dialog goes back to 350dp.
            tv_view_appointment.animate().translationX(-1000).setDuration(0);
            btn_add_appointment.animate().translationY(helperClass.pxFromDp(getActivity(), -50)).setDuration(0);

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            dialog.getWindow().setLayout(width * 9 / 10, (int) helperClass.pxFromDp(getActivity(), 350));
        }
    }

    private void showViewBookedAppointmentsDialog() {
        // get display screen size
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        bookedAppointmentsDialog.setTitle(R.string.booked_appointments);
        bookedAppointmentsDialog.setContentView(R.layout.booked_appointments_popup);
        bookedAppointmentsDialog.show();

        // Sizes the dialog to 9/11 of the screen width and 5/7 of its height. For example, 1100 ×
        // 2100 px gives 900 × 1500.
        bookedAppointmentsDialog.getWindow().setLayout(width * 9 / 11, height * 5 / 7);

        ListView lv_booked_appointments = (ListView) bookedAppointmentsDialog.findViewById(R.id.lv_booked_appointments);


        // Lists whatever the last date check stored. The link that opens this dialog is only moved
        // into view when that list is non-empty.
        ListAdapter bookedAppointmentsListViewAdapter = new BookedAppointmentsListViewAdapter(getContext(), bookedAppointmentList);
        lv_booked_appointments.setAdapter(bookedAppointmentsListViewAdapter);
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Reacts only when the first visible row changes, so scrolling within a single row does
     * nothing. prevVisibleItem starts at 0, so the first move away from the top row counts as
     * scrolling down.
     */
    public void onScroll(AbsListView view,
                         int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if(prevVisibleItem != firstVisibleItem) {

            if(prevVisibleItem < firstVisibleItem) {
                Log.i("alert", "Scrolling down");
                // Scrolling down moves the button 100dp down out of sight. It also lifts the date
                // bar and the list by 60dp.
                fab_new_appointment.animate().translationY(helperClass.pxFromDp(getActivity(), 100)).setDuration(250);
                ll_select_date_container.animate().translationY(helperClass.pxFromDp(getActivity(), -60)).setDuration(200);
                lv_appointments.animate().translationY(helperClass.pxFromDp(getActivity(), -60)).setDuration(200);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // The negative bottom margin makes the lifted list 60dp taller, so no gap opens at
                // the bottom of the screen.
                llp.setMargins(0, 0, 0, (int) helperClass.pxFromDp(getActivity(), -60));
                lv_appointments.setLayoutParams(llp);
            }
            else {
                Log.i("alert", "Scrolling up");
                // Scrolling up returns the button, date bar and list to their resting translation
                // of 0, and takes the list's negative bottom margin away.
                fab_new_appointment.animate().translationY(helperClass.pxFromDp(getActivity(), 0)).setDuration(250);
                ll_select_date_container.animate().translationY(0).setDuration(200);
                lv_appointments.animate().translationY(0).setDuration(200);
                lv_appointments.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            // Saving the new first row makes the next comparison relative to this position.
            prevVisibleItem = firstVisibleItem;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Has one callback method that takes a Uri.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
