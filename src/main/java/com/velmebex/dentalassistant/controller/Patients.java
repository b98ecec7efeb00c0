/*
 * Shows a two-tab patient screen: a searchable list of stored patients and a form that adds a
 * patient, optionally with an appointment. Views are bound and listeners wired in onCreateView,
 * which also starts the first LoadAllPatientsTask. That task queries the shared Patient object in
 * the background, then hands the list and names to LoadAllPatients on the UI thread to fill the
 * list and the search box's suggestions. ValidateAndAddPatient reads the form, checks for
 * duplicates, inserts, then either stores an appointment or opens the Teeth screen for the new
 * patient.
 */
package com.velmebex.dentalassistant.controller;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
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
 * A simple {@link Fragment} subclass.
 * Use the {@link Patients#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Patients extends Fragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * Keys for the two strings that newInstance puts into the argument bundle.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private Button btn_new_patient, btn_all_patients, btn_add_patient, btn_date, btn_time;
    private EditText et_patient_name, et_patient_phone_no;
    private RadioButton selected_gender;
    private RadioGroup gender_radio_group;
    private CheckBox cb_add_appointment;
    private AutoCompleteTextView et_search;
    private ScrollView sv_new_patient_container;
    private LinearLayout ll_all_patients_container, ll_add_appointment, ll_search_container, ll_no_patients;
    private Spinner sp_patient_age;
    /**
     * add_appointment follows the checkbox, while date_selected and time_selected turn true only
     * after a picker returns; validation needs all three to agree before an appointment can be
     * saved.
     */
    private boolean add_appointment= false, date_selected = false, time_selected = false;
    private String selected_date, selected_time;
    private Patient patient;
    private Appointment appointment;
    private List<Patient> patientList;
    private View view;
    private ListView lv_all_patients;
    private String[] patients_names;
    private ImageButton btn_search;
    private TextView tv_no_patients;
    private Helper helperClass = new Helper();
    private ListAdapter patientsListViewAdapter;
    /**
     * First visible list row seen by the last scroll callback that changed it; it starts at 0 and
     * lets onScroll tell scrolling down from scrolling up.
     */
    private int prevVisibleItem;

    /**
     * Receives the picked date and keeps it as year/month/day text, which is later turned into a
     * timestamp when the appointment is created.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int yearSelected,
                                      int monthOfYear, int dayOfMonth) {

                    // DatePicker months count from 0, hence the +1; a month index of 2 and a day
                    // of 7 give text ending in /03/07.
                    selected_date = String.format("%d/%02d/%02d", yearSelected, (monthOfYear + 1), dayOfMonth);
                    btn_date.setText(selected_date);
                    date_selected = true;
                }
            };

    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {

                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // Hours stay unpadded and minutes are padded to two digits, so 9 and 5 give
                    // "9:05".
                    selected_time = String.format("%d:%02d", hourOfDay, minute);
                    btn_time.setText(selected_time);
                    time_selected = true;
                }
            };

    /**
     * Read once when the fragment object is built, so both pickers open at that moment's date and
     * time, not at the time of the click.
     */
    final Calendar c = Calendar.getInstance();

    private int mYear = c.get(Calendar.YEAR);
    private int mMonth = c.get(Calendar.MONTH);
    private int mDay = c.get(Calendar.DAY_OF_MONTH);
    private int mHour = c.get(Calendar.HOUR_OF_DAY);
    private int mMin = c.get(Calendar.MINUTE);

    private OnFragmentInteractionListener mListener;

    public Patients() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Patients.
     */
    public static Patients newInstance(String param1, String param2) {
        // The strings go into the argument bundle through setArguments, which the framework keeps
        // and hands back when it rebuilds the fragment.
        Patients fragment = new Patients();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_patients, container, false);

        btn_new_patient = (Button)view.findViewById(R.id.btn_new_patient);
        btn_all_patients = (Button)view.findViewById(R.id.btn_all_patients);
        sv_new_patient_container = (ScrollView)view.findViewById(R.id.sv_new_patient_container);
        ll_all_patients_container = (LinearLayout)view.findViewById(R.id.ll_all_patients_container);
        ll_search_container = (LinearLayout)view.findViewById(R.id.ll_search_container);
        ll_no_patients = (LinearLayout)view.findViewById(R.id.ll_no_patients);
        tv_no_patients = (TextView)view.findViewById(R.id.tv_no_patients);
        et_patient_name = (EditText)view.findViewById(R.id.et_patient_name);
        sp_patient_age = (Spinner)view.findViewById(R.id.sp_patient_age);
        et_patient_phone_no = (EditText)view.findViewById(R.id.et_patient_phone_no);
        gender_radio_group = (RadioGroup)view.findViewById(R.id.gender_radio_group);
        selected_gender = (RadioButton)view.findViewById(R.id.rb_male);
        cb_add_appointment = (CheckBox)view.findViewById(R.id.cb_add_appointment);
        ll_add_appointment = (LinearLayout)view.findViewById(R.id.ll_add_appointment);
        btn_add_patient = (Button)view.findViewById(R.id.btn_add_patient);
        btn_date = (Button)view.findViewById(R.id.btn_date);
        btn_time = (Button)view.findViewById(R.id.btn_time);
        btn_search = (ImageButton)view.findViewById(R.id.btn_search);
        et_search = (AutoCompleteTextView)view.findViewById(R.id.et_search);
        lv_all_patients = (ListView)view.findViewById(R.id.lv_all_patients);

        // Male is the default gender so the radio group always has a checked button when the form
        // is read.
        selected_gender.setChecked(true);
        // A zero duration places the date and time buttons off screen at once and lifts the add
        // button by 55dp into their row; the checkbox listener animates them back.
        btn_date.animate().translationX(-3000).setDuration(0);
        btn_time.animate().translationX(3000).setDuration(0);
        btn_add_patient.animate().translationY(helperClass.pxFromDp(getActivity(), -55)).setDuration(0);
        sv_new_patient_container.setVisibility(View.GONE);
        ll_all_patients_container.setVisibility(View.VISIBLE);
        ll_no_patients.setVisibility(View.GONE);

        btn_new_patient.setOnClickListener(this);
        btn_all_patients.setOnClickListener(this);
        btn_add_patient.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        btn_date.setOnClickListener(this);
        btn_time.setOnClickListener(this);
        sp_patient_age.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the age spinner hides the keyboard opened by the phone field; returning
                // false lets the spinner still handle the touch and open.
                helperClass.clearKeyboardFocus(getContext(), et_patient_phone_no);
                return false;
            }
        });

        // Used as a query object by every LoadAllPatientsTask; after a successful add this field
        // holds the newly built patient, and later tasks query through that one.
        patient = new Patient(getActivity());

        loadPatientAgeSpinner();
        // "*" asks for every patient; LoadAllPatients also reads it as "nothing searched" when it
        // picks the empty-list message.
        new LoadAllPatientsTask("*").execute();

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; returning false for other
                // actions leaves them to the default handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // searching
                    new LoadAllPatientsTask(et_search.getText().toString().trim()).execute();
                    helperClass.clearKeyboardFocus(getContext(), et_search);
                    handled = true;
                }
                return handled;
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // display all patients if search box is cleared
                if (s.toString().trim().equals("")) {
                    // Each edit that leaves the box blank, such as deleting the last letter,
                    // reloads the whole list.
                    new LoadAllPatientsTask("*").execute();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cb_add_appointment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking slides the date and time buttons in from opposite sides and drops the
                // add button to its normal place below them; unchecking reverses this.
                if (isChecked) {
                    btn_date.animate().translationX(0).setDuration(250);
                    btn_time.animate().translationX(0).setDuration(250);

                    btn_add_patient.animate().translationY(helperClass.pxFromDp(getActivity(), 0)).setDuration(250);

                    add_appointment = true;

                } else {
                    btn_date.animate().translationX(-3000).setDuration(250);
                    btn_time.animate().translationX(3000).setDuration(250);

                    btn_add_patient.animate().translationY(helperClass.pxFromDp(getActivity(), -55)).setDuration(250);

                    add_appointment = false;
                }
            }
        });

        lv_all_patients.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // only react when the first visible item has changed
                if(prevVisibleItem != firstVisibleItem) {
                    // A larger first visible index means the list moved down; going from row 3 to
                    // row 5 hides the search bar, going back to 3 shows it.
                    if(prevVisibleItem < firstVisibleItem) {
                        //hide the view, since it's scrolling down
                        ll_search_container.animate()
                                .translationY(helperClass.pxFromDp(getActivity(), -55))
                                .setDuration(200);

                        lv_all_patients.animate()
                                .translationY(helperClass.pxFromDp(getActivity(), -55))
                                .setDuration(200);

                        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        // The negative bottom margin lets the list grow into the space left by the
                        // hidden search bar. Scrolling up takes it away again.
                        llp.setMargins(0,0, 0, (int) helperClass.pxFromDp(getActivity(), -55));
                        lv_all_patients.setLayoutParams(llp);

                    } else {
                        //show the view, cuz it's scrolling up
                        ll_search_container.animate()
                                .translationY(helperClass.pxFromDp(getActivity(), 0))
                                .setDuration(200);

                        lv_all_patients.animate()
                                .translationY(helperClass.pxFromDp(getActivity(), 0))
                                .setDuration(200);
                        lv_all_patients.setLayoutParams(new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    }
                    // Updated only when the first visible row changes, so small scrolls inside one
                    // row do not toggle the bar.
                    prevVisibleItem = firstVisibleItem;
                }
            }
        });

        return view;
    }

    /**
     * Fills the age spinner with a prompt followed by the last 80 years, newest first.
     */
    private void loadPatientAgeSpinner() {
        int currentYear = Integer.parseInt(helperClass.getCurrentYearString());

        // 81 slots: index 0 holds the prompt and indexes 1 to 80 hold the years.
        String[] ages = new String[81];
        int range = 80;

        ages[0] = getString(R.string.select_age);

        for(int i = 0; i < range; i++) {
            // With a current year of Y, index 1 is Y and index 80 is Y-79; the chosen entry is
            // later parsed as the patient's age value.
            ages[i + 1] = "" + (currentYear - i);
        }

        ArrayAdapter<String> agesListAdapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item,
                ages);
        // The drop-down rows use their own layout while the closed spinner keeps the platform item
        // layout.
        agesListAdapter.setDropDownViewResource(R.layout.one_center_text_view_custom_row);
        sp_patient_age.setAdapter(agesListAdapter);
    }

    /**
     * Expects patientList and patients_names to have been set by LoadAllPatientsTask first; it
     * only swaps adapters and visibility on the UI thread.
     */
    public void LoadAllPatients(String search_input) {
        if(patientList.size() > 0) {
            // A new adapter is built for every load instead of refreshing the old one.
            patientsListViewAdapter = new PatientsListViewAdapter(getContext(), patientList);
            lv_all_patients.setAdapter(patientsListViewAdapter);

            lv_all_patients.setVisibility(View.VISIBLE);
            ll_no_patients.setVisibility(View.GONE);

            //Creating the auto-complete for the patients search box from the patients' names
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, patients_names);
            et_search.setAdapter(adapter);

        } else {
            // An empty or "*" input means nothing was searched, so an empty result reads as no
            // patients at all; any other input reads as no match.
            if(search_input.equals("") || search_input.equals("*")) {
                tv_no_patients.setText(getString(R.string.no_patients_added_yet));
            } else {
                tv_no_patients.setText(getString(R.string.no_patients_were_found));
            }

            // Exactly one of the empty message and the list is visible after each load.
            ll_no_patients.setVisibility(View.VISIBLE);
            lv_all_patients.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // All clickable views registered with this fragment share this one handler, told apart by
        // view id.
        switch(v.getId()) {
            case R.id.btn_date:
                // The picked date goes to mDateSetListener, which stores it and relabels the
                // button.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                        mDateSetListener,
                        mYear, mMonth, mDay);
                datePickerDialog.show();
                break;

            case R.id.btn_time:
                // The last argument selects 24-hour mode, matching the hourOfDay value stored by
                // mTimeSetListener.
                TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                        mTimeSetListener,
                        mHour, mMin,
                        true);
                timePickerDialog.show();
                break;

            case R.id.btn_all_patients:

                // The chosen tab gets the rounded light background and white text, the other tab
                // white background and accent text, and only the matching container stays visible.
                btn_all_patients.setBackgroundResource(R.drawable.top_corners_light_background);
                btn_new_patient.setBackgroundResource(R.color.white);

                btn_all_patients.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                btn_new_patient.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));

                ll_all_patients_container.setVisibility(View.VISIBLE);
                sv_new_patient_container.setVisibility(View.GONE);
                break;

            case R.id.btn_new_patient:

                // Mirror of the list tab: styles this tab as active and shows the form instead of
                // the list.
                btn_new_patient.setBackgroundResource(R.drawable.top_corners_light_background);
                btn_all_patients.setBackgroundResource(R.color.white);

                btn_new_patient.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                btn_all_patients.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));

                sv_new_patient_container.setVisibility(View.VISIBLE);
                ll_all_patients_container.setVisibility(View.GONE);
                break;

            case R.id.btn_add_patient:
                // All checks and the insert happen synchronously on the UI thread inside this
                // call.
                ValidateAndAddPatient();
                break;

            // A blank box sends "", which LoadAllPatients treats like "*" when it shows the empty
            // message.
            case R.id.btn_search:
                // searching
                new LoadAllPatientsTask(et_search.getText().toString().trim()).execute();
                helperClass.clearKeyboardFocus(getContext(), et_search);
                break;

            default:
                break;
        }
    }

    /**
     * Runs the patient query off the UI thread and applies the result on it; each search or reload
     * starts a new task.
     */
    public class LoadAllPatientsTask extends AsyncTask<Void, Void, List<Patient>> {
        String search_input;

        /**
         * Kept so onPostExecute can tell LoadAllPatients what was searched.
         */
        LoadAllPatientsTask(String search_input) {
            this.search_input = search_input;
        }

        @Override
        protected List<Patient> doInBackground(Void... args) {
            // The names are written here on the background thread. The list goes back as this
            // task's own result, and onPostExecute stores it for LoadAllPatients.
            List<Patient> patientList = patient.getAllPatients(search_input);
            // Read after the query on the same Patient object.
            patients_names = patient.getPatientsNames();

            return patientList;
        }

        @Override
        protected void onPostExecute(List<Patient> patientList) {
            // Stored even when the fragment is detached, so the field always holds the last
            // finished result.
            Patients.this.patientList = patientList;
            // A tab that was left or destroyed meanwhile loads again when its view is made.
            if (isAdded())
                LoadAllPatients(search_input);
        }
    }

    /**
     * Reads the form, then checks in order: required fields, phone length, same name, same number,
     * insert result; each failed step shows its own toast and stops. Only numbers of 10 or 11
     * characters get past the phone check, since an empty number is already stopped by the first
     * check. Gender is stored as 1 for male and 2 for anything else.
     */
    private void ValidateAndAddPatient() {
        int selectedId = gender_radio_group.getCheckedRadioButtonId();
        // The field is re-read from the group here, so the gender reflects the current choice, not
        // the default set in onCreateView.
        selected_gender = (RadioButton)view.findViewById(selectedId);

        String patName = et_patient_name.getText().toString().trim();
        String patAgeInput = sp_patient_age.getSelectedItem().toString();
        int patGender;
        // Gender is decided by comparing the button's label with the male string resource, not by
        // its id.
        if (selected_gender.getText().toString().equals(getString(R.string.male))) {
            patGender = 1;
        } else {
            patGender = 2;
        }

        String patMobile = et_patient_phone_no.getText().toString().trim();

        // Name, age and phone are always required; date and time are required only when the
        // appointment box is checked, and then both must have been picked.
        if (patName.equals("") || patAgeInput.equals(getString(R.string.select_age)) || patMobile.equals("") || (add_appointment && !(time_selected && date_selected))) {
            Toast.makeText(getActivity(), R.string.please_fill_all_fields, Toast.LENGTH_LONG).show();
        } else {
            // validate phone number
            if ((patMobile.length() == 11 || patMobile.length() == 10) && !patMobile.equals("") || patMobile.equals("")) {
                // patient age
                int patAge = Integer.parseInt(patAgeInput);

                // create patient object
                patient = new Patient(getActivity(), patName, patAge, patGender, patMobile);

                // check if this patient already exists
                if (!patient.patientExists()) {
                    // check if a patient with the same mobile number is already stored
                    if (patient.patientNumberExists(patMobile) == 0) {
                        // add new patient
                        long pat_id = patient.insertNewPatient();

                        // The code treats -1 from the insert as a failed add.
                        if (pat_id != -1) {
                            Toast.makeText(getActivity(), R.string.patient_added, Toast.LENGTH_LONG).show();

                            // Clears the form back to its start state: empty text, the age prompt,
                            // male checked and focus on the name.
                            et_patient_name.setText("");
                            sp_patient_age.setSelection(0);
                            et_patient_phone_no.setText("");
                            selected_gender = (RadioButton)view.findViewById(R.id.rb_male);
                            selected_gender.setChecked(true);
                            et_patient_name.requestFocus();
                            // Refreshes the list tab so the new patient appears there.
                            new LoadAllPatientsTask("*").execute();

                            // check to see if to force the user to enter odontogram or not
                            if (add_appointment) {
                                // creating the appointment
                                String app_date = helperClass.convertDateStringToTimestamp(selected_date);
                                // The date-only and the date-and-time timestamps are both kept on
                                // the appointment, built from the strings the pickers stored.
                                String app_datetime = helperClass.convertDateTimeStringToTimestamp(selected_date, selected_time);
                                // The new patient's row id links the appointment to that patient.
                                appointment = new Appointment(getActivity(), app_date, app_datetime, pat_id);
                                long app_id = appointment.insertNewAppointment();
                                Log.i("alert", "Patient ID: " + pat_id);
                                Log.i("alert", "Appointment ID: " + app_id);

                                // reset fields
                                cb_add_appointment.setChecked(false);
                                // Unchecking the box above already fires its listener, which
                                // slides the buttons out and clears add_appointment; these lines
                                // also clear the picked flags and labels so the next appointment
                                // starts empty.
                                date_selected = false;
                                time_selected = false;
                                add_appointment = false;
                                btn_date.setText(R.string.select_date);
                                btn_time.setText(R.string.select_time);
                                btn_date.animate().translationX(-3000).setDuration(250);
                                btn_time.animate().translationX(3000).setDuration(250);
                            } else {
                                // Without an appointment the new patient goes straight to the
                                // Teeth screen; the id travels as text and the second extra names
                                // this screen as where the user came from.
                                Intent teethIntent = new Intent(getActivity(), Teeth.class);
                                teethIntent.putExtra("patId", "" + pat_id);
                                teethIntent.putExtra("destination_top_level", "patients");
                                startActivity(teethIntent);
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.patient_not_added, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Reached when the stored-number check returns anything other than 0.
                        Toast.makeText(getActivity(), R.string.a_patient_with_the_same_number_already_stored, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Reached when patientExists reports a patient matching the new object.
                    Toast.makeText(getActivity(), R.string.a_patient_with_the_same_name_is_already_stored, Toast.LENGTH_LONG).show();
                }
            } else {
                // Reached for a phone number whose length is neither 10 nor 11.
                Toast.makeText(getActivity(), R.string.please_provide_a_valid_phone_number, Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Hides the keyboard opened by the name field; returning false lets the touched view still
        // handle the touch.
        helperClass.clearKeyboardFocus(getContext(), et_patient_name);
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the listener reference when the fragment leaves its activity.
        mListener = null;
    }

    /**
     * Callback for communicating interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
