/*
 * Shows one patient's profile screen and lets staff book or reschedule that patient's appointment
 * from a popup. The patient comes from an Intent: either an incoming phone number looked up with
 * Patient.patientNumberExists, or a "patId" string extra. onCreate loads the patient, the booked
 * and last appointments, the medical record and the notes, then shows or hides sections to match.
 * Taps are handled in onTouch, which opens the appointment dialog or starts other screens. The
 * dialog's pickers write into the shared mYear…mMin fields and the button texts, which
 * validateDataAndAddAppointment later reads back.
 */
package com.velmebex.dentalassistant.controller;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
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
import com.velmebex.dentalassistant.model.MedicalRecord;
import com.velmebex.dentalassistant.model.Notes;
import com.velmebex.dentalassistant.model.Patient;
import com.velmebex.dentalassistant.supportclasses.Helper;

import java.util.Calendar;
import java.util.List;

public class PatientsProfile extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener {

	/**
	 * Non-null only when the screen was opened with an "INCOMING_NUMBER" extra. It later decides
	 * whether back exits the app and whether child screens get "navigation" set to "phone_call".
	 */
	private String incomingNumber = null;
	/**
	 * Stays 0 when no patient id was resolved, and onCreate treats 0 as "no patient".
	 */
	private long patId = 0;
	/**
	 * Read back in goBack to pick the MainActivity page, and passed on to child screens. onCreate
	 * replaces a missing value with "profile".
	 */
	private String destination_top_level;
	private String navigation;
	private Patient patient;
	private List<Appointment> bookedAppointmentList;
	private Appointment booked_appointment;
	private Appointment last_appointment;
	/**
	 * Set only when the reschedule button is tapped. Its presence makes
	 * validateDataAndAddAppointment update that appointment instead of inserting a new one. It is
	 * cleared after a successful save.
	 */
	private Appointment appointment_to_reschedule;
	private MedicalRecord medicalRecord;
	private Notes patientsNotes;

	private Helper helperClass = new Helper();

	private ListView lv_treatments;
	private Button btn_view_patients_teeth;

	private ImageView iv_patient_icon;

	private TextView tv_patient_name;
	private TextView tv_no_treatments;
	private TextView tv_patient_age;
	private TextView tv_booked_appointment;
	private TextView tv_last_appointment;
	private TextView tv_patients_notes, tv_notes_date;

	private ImageButton ib_add_appointment;
	private ImageButton ib_reschedule_appointment;
	private ImageButton ib_edit_notes;

	private LinearLayout ll_booked_appointment_container;
	private LinearLayout ll_last_appointment_container;

	private Dialog dialog;
	private Dialog bookedAppointmentsDialog;

	/**
	 * These five views live inside the appointment dialog, not the activity layout. They are
	 * looked up again each time showAppointmentDialog sets the dialog's content, so they are null
	 * until the dialog has been opened once.
	 */
	private AutoCompleteTextView et_patient_name;
	private Button btn_date;
	private Button btn_time;
	private TextView tv_view_appointment;
	private Button btn_add_appointment;

	private Calendar c;
	/**
	 * Shared state for both pickers. They are seeded with the current time in onCreate, refilled
	 * from the button text before each picker opens, and overwritten by the picker callbacks.
	 */
	private int mYear, mMonth, mDay, mHour, mMin;

	/**
	 * DatePicker months are 0-based, so one is added for display. For example, monthOfYear 0 and
	 * day 7 give a text ending in "/01/07". The same date is used right away to look up other
	 * bookings on that day.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int yearSelected,
									  int monthOfYear, int dayOfMonth) {
					mYear = yearSelected;
					mMonth = monthOfYear;
					mDay = dayOfMonth;
					String date = String.format("%d/%02d/%02d", yearSelected, monthOfYear + 1, dayOfMonth);
					checkAppointmentsForThisDate(date);
					btn_date.setText(date);
				}
			};

	/**
	 * Writes 24-hour text with a two-digit minute, for example hour 9 and minute 5 give "9:05".
	 * updateTimeVariablesAndShowTimePicker splits this text back on ":".
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener =
			new TimePickerDialog.OnTimeSetListener() {
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					mHour = hourOfDay;
					mMin = minute;
					String time = String.format("%d:%02d", mHour, mMin);
					btn_time.setText(time);
				}
			};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("alert", "Patient's Profile Activty");

		// Starting picker values default to now, so a fresh picker opens on today's date and the
		// current time.
		c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMin = c.get(Calendar.MINUTE);

		setContentView(R.layout.activity_patients_profile);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		dialog = new Dialog(this);
		bookedAppointmentsDialog = new Dialog(this);

		iv_patient_icon = (ImageView) findViewById(R.id.iv_patient_icon);

		tv_patient_name = (TextView) findViewById(R.id.tv_patient_name);
		tv_no_treatments = (TextView) findViewById(R.id.tv_no_treatments);
		tv_patient_age = (TextView) findViewById(R.id.tv_patient_age);
		tv_booked_appointment = (TextView) findViewById(R.id.tv_booked_appointment);
		tv_last_appointment = (TextView) findViewById(R.id.tv_last_appointment);
		tv_patients_notes = (TextView) findViewById(R.id.tv_patients_notes);
		tv_notes_date = (TextView) findViewById(R.id.tv_notes_date);

		ib_add_appointment = (ImageButton) findViewById(R.id.ib_add_appointment);
		ib_reschedule_appointment = (ImageButton) findViewById(R.id.ib_reschedule_appointment);
		ib_edit_notes = (ImageButton) findViewById(R.id.ib_edit_notes);
		btn_view_patients_teeth = (Button) findViewById(R.id.btn_view_patients_teeth);
		lv_treatments = (ListView) findViewById(R.id.lv_treatments);

		ll_booked_appointment_container = (LinearLayout) findViewById(R.id.ll_booked_appointment_container);
		ll_last_appointment_container = (LinearLayout) findViewById(R.id.ll_last_appointment_container);

		// Every optional section starts hidden. Only the ones that match the loaded data are made
		// visible further down.
		ib_add_appointment.setVisibility(View.GONE);
		ib_reschedule_appointment.setVisibility(View.GONE);
		ll_booked_appointment_container.setVisibility(View.GONE);
		ll_last_appointment_container.setVisibility(View.GONE);
		tv_no_treatments.setVisibility(View.GONE);

		// Touch listeners are used instead of click listeners because onTouch both tints the
		// button while pressed and runs the action on release.
		ib_add_appointment.setOnTouchListener(this);
		ib_reschedule_appointment.setOnTouchListener(this);
		ib_edit_notes.setOnTouchListener(this);
		btn_view_patients_teeth.setOnTouchListener(this);

		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			this.destination_top_level = bd.getString("destination_top_level");
			if (this.destination_top_level == null) {
				this.destination_top_level = "profile";
			}

			this.navigation = bd.getString("navigation");

			incomingNumber = bd.getString("INCOMING_NUMBER");
			// A phone-call launch resolves the patient by number and offers the teeth button. A
			// normal launch parses the string id and hides that button. If the number is not
			// matched, patId is expected to stay 0.
			if (incomingNumber != null) {
				Patient patient = new Patient(this);
				this.patId = patient.patientNumberExists(incomingNumber);
				btn_view_patients_teeth.setVisibility(View.VISIBLE);
			} else {
				String patId_string = bd.getString("patId");
				if (patId_string != null) {
					this.patId = Long.parseLong(patId_string);
				}
				btn_view_patients_teeth.setVisibility(View.GONE);
			}

			// The toolbar up arrow appears only when no "navigation" extra was given.
			if (this.navigation == null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			}

			Log.i("alert", "Patient ID: " + patId);
			Log.i("alert", "Navigation: " + navigation);

			// With no resolved patient, the screen hands off to helperClass.exitApp instead of
			// showing an empty profile.
			if (patId != 0) {
				patient = new Patient(this, patId);
				booked_appointment = patient.getBookedAppointment();
				last_appointment = patient.getLastAppointment();
				medicalRecord = new MedicalRecord(this, patId);
				patientsNotes = new Notes(this, patId);

				if (patient.getPatGender() == 1) {
					iv_patient_icon.setImageDrawable(getResources().getDrawable(R.drawable.male_patient));
				} else {
					iv_patient_icon.setImageDrawable(getResources().getDrawable(R.drawable.female_patient));
				}

				tv_patient_name.setText(patient.getPatName());
				tv_patient_age.setText(patient.getPatAge(true) + " " + getString(R.string.years_old));

				// An appointment id of 0 means there is no booking. In that case only the add
				// button is shown; otherwise the reschedule button and the booked date and time
				// are shown.
				if (booked_appointment.getAppId() == 0) {
					ib_add_appointment.setVisibility(View.VISIBLE);
				} else {
					ib_reschedule_appointment.setVisibility(View.VISIBLE);
					ll_booked_appointment_container.setVisibility(View.VISIBLE);
					tv_booked_appointment.setText(booked_appointment.getConvertedDateToString() + ", " + helperClass.convertTimestampToTime(booked_appointment.getAppDatetime()));
				}

				if (last_appointment.getAppId() != 0) {
					ll_last_appointment_container.setVisibility(View.VISIBLE);
					tv_last_appointment.setText(last_appointment.getConvertedDateToString() + ", " + helperClass.convertTimestampToTime(last_appointment.getAppDatetime()));
				}

				// The treatments list is filled only when the record has entries; an empty record
				// shows the "no treatments" text instead.
				if (medicalRecord.getMedicalRecordEntryCount() != 0) {
					ListAdapter teethTreatmentsListViewAdapter = new TeethTreatmentsListViewAdapter(this, medicalRecord);
					lv_treatments.setAdapter(teethTreatmentsListViewAdapter);

					lv_treatments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent treatmentIntent = new Intent(PatientsProfile.this.getApplication(), Treatment.class);
							treatmentIntent.putExtra("patId", "" + patId);
							treatmentIntent.putExtra("toothNum", "" + medicalRecord.getMedicalRecordEntryAtPosition(position).getToothNum());
							treatmentIntent.putExtra("recordId", "" + medicalRecord.getMedicalRecordEntryAtPosition(position).getRecordId());
							treatmentIntent.putExtra("destination_top_level", destination_top_level);
							treatmentIntent.putExtra("destination_second_level", "profile");

							if (incomingNumber != null) {
								treatmentIntent.putExtra("navigation", "phone_call");
							}

							startActivity(treatmentIntent);
						}
					});

					// Stops the list from taking focus, so the surrounding profile views keep
					// keyboard and scroll focus.
					lv_treatments.setFocusable(false);
				} else {
					lv_treatments.setVisibility(View.GONE);
					tv_no_treatments.setVisibility(View.VISIBLE);
				}

				// A note id of 0 means no saved note. The placeholder text is then shown with the
				// current time, turned into a string of milliseconds, as its date.
				if (patientsNotes.getNoteId() != 0) {
					tv_patients_notes.setText(patientsNotes.getNote());
					tv_notes_date.setText(helperClass.convertTimestampToStringDate(patientsNotes.getNoteDate()));
				} else {
					tv_patients_notes.setText(R.string.no_notes);
					String dateTimestamp = String.valueOf(System.currentTimeMillis());
					tv_notes_date.setText(helperClass.convertTimestampToStringDate(dateTimestamp));
				}
			} else {
				helperClass.exitApp(this);
			}
		}
	}

	/**
	 * Returns true for every event, which consumes the whole gesture on these views. ACTION_DOWN
	 * tints the background gray, ACTION_UP runs the action for the view's id and then removes the
	 * tint, and ACTION_CANCEL only removes the tint. The action runs on any ACTION_UP received by
	 * the view.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				view.getBackground().setColorFilter(getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_ATOP);
				view.invalidate();
				break;
			case MotionEvent.ACTION_UP:
				switch (view.getId()) {
					case R.id.ib_add_appointment:
						showAppointmentDialog(null);
						break;
					case R.id.ib_reschedule_appointment:
						// The booked appointment is stored before the dialog opens, so that a
						// later save goes down the update path with that appointment's id.
						appointment_to_reschedule = patient.getBookedAppointment();
						showAppointmentDialog(patient.getBookedAppointment());
						break;
					case R.id.ib_edit_notes:
						Intent notesIntent = new Intent(this, PatientsNotes.class);
						notesIntent.putExtra("patId", "" + patId);
						notesIntent.putExtra("destination_top_level", destination_top_level);
						notesIntent.putExtra("destination_second_level", "profile");
						startActivity(notesIntent);
						break;
					// The teeth screen always gets "phone_call" navigation, because this button is
					// visible only on the incoming-number path.
					case R.id.btn_view_patients_teeth:
						Intent teethIntent = new Intent(this, Teeth.class);

						Log.i("alert", "Teeth Activity, Patiant ID: " + patId);
						teethIntent.putExtra("patId", "" + patId);
						teethIntent.putExtra("destination_top_level", "profile");
						teethIntent.putExtra("navigation", "phone_call");
						startActivity(teethIntent);
						break;
				}

				view.getBackground().clearColorFilter();
				view.invalidate();
				break;
			case MotionEvent.ACTION_CANCEL:
				view.getBackground().clearColorFilter();
				view.invalidate();
				break;
		}
		return true;
	}

	/**
	 * Handles clicks on the views inside the appointment dialog; showAppointmentDialog attaches
	 * this listener to them.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_date:
				// Clears focus and the keyboard from the name field before the date picker opens.
				helperClass.clearKeyboardFocus(this, et_patient_name);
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

		}
	}

	/**
	 * The date and time buttons still showing their placeholder text means that field was never
	 * picked, so nothing is saved. Otherwise the button texts are turned into timestamps through
	 * helperClass.
	 */
	private void validateDataAndAddAppointment() {
		String date = btn_date.getText().toString();
		String time = btn_time.getText().toString();

		if (date.equals(getString(R.string.select_date___)) || time.equals(getString(R.string.select_time___))) {
			Toast.makeText(this, R.string.please_fill_all_fields, Toast.LENGTH_LONG).show();
		} else {
			String app_date = helperClass.convertDateStringToTimestamp(date);
			String app_datetime = helperClass.convertDateTimeStringToTimestamp(date, time);

			long app_id = -1;
			boolean app_is_updated = false;

			if (appointment_to_reschedule == null) {
				Appointment appointment = new Appointment(getApplicationContext(), app_date, app_datetime, patId);
				app_id = appointment.insertNewAppointment();
			} else {
				Appointment appointment = new Appointment(getApplicationContext(), appointment_to_reschedule.getAppId(), app_date, app_datetime, patId);
				app_is_updated = appointment.updateAppointmentData();
			}

			// On the update path app_id stays -1, so the result of the update decides; on the
			// insert path app_is_updated stays false, so the new id decides.
			if (app_id == -1 && app_is_updated == false) {
				Toast.makeText(this, R.string.appointment_not_added, Toast.LENGTH_LONG).show();
			} else {
				if (appointment_to_reschedule != null) {
					Toast.makeText(this, R.string.appointment_rescheduled, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, R.string.appointment_added, Toast.LENGTH_LONG).show();
				}

				// After a save the buttons go back to their placeholders, and the profile switches
				// to show the booking, with the time shown through convert24TimeTo12.
				btn_date.setText(R.string.select_date___);
				btn_time.setText(R.string.select_time___);

				ib_add_appointment.setVisibility(View.GONE);
				ib_reschedule_appointment.setVisibility(View.VISIBLE);
				ll_booked_appointment_container.setVisibility(View.VISIBLE);
				tv_booked_appointment.setText(date + ", " + helperClass.convert24TimeTo12(time));
				// Cleared so that a later tap on the add button inserts a new appointment rather
				// than updating this one.
				appointment_to_reschedule = null;
				dialog.cancel();
			}
		}
	}

	/**
	 * Lists the other bookings found by checkAppointmentsForThisDate for the chosen date. Its link
	 * is shown only when that list is non-empty. The size is set after show(), using integer maths
	 * on the screen size: a 1080×1920 screen gives 1080*9/11 = 883 by 1920*5/7 = 1371 pixels.
	 */
	private void showViewBookedAppointmentsDialog() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

		bookedAppointmentsDialog.setTitle(R.string.booked_appointments);
		bookedAppointmentsDialog.setContentView(R.layout.booked_appointments_popup);
		bookedAppointmentsDialog.show();
		bookedAppointmentsDialog.getWindow().setLayout(width * 9 / 11, height * 5 / 7);

		ListView lv_booked_appointments = (ListView) bookedAppointmentsDialog.findViewById(R.id.lv_booked_appointments);
		ListAdapter bookedAppointmentsListViewAdapter = new BookedAppointmentsListViewAdapter(this, bookedAppointmentList);
		lv_booked_appointments.setAdapter(bookedAppointmentsListViewAdapter);
	}

	/**
	 * Reopens the picker on the date already chosen, by parsing the "y/MM/dd" button text and
	 * undoing the +1 on the month. Placeholder text leaves the current values alone.
	 */
	private void updateDateVariablesAndShowDatePicker(Button btn) {
		String date_btn_text = btn.getText().toString();
		if (!date_btn_text.equals(getString(R.string.select_date___))) {
			String[] date = date_btn_text.split("/");
			mYear = Integer.parseInt(date[0]);
			mMonth = Integer.parseInt(date[1]) - 1;
			mDay = Integer.parseInt(date[2]);
		}

		new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay).show();
	}

	private void updateTimeVariablesAndShowTimePicker(Button btn) {
		String time_btn_text = btn.getText().toString();

		if (!time_btn_text.equals(getString(R.string.select_time___))) {
			String[] time = time_btn_text.split(":");

			mHour = Integer.parseInt(time[0]);
			mMin = Integer.parseInt(time[1]);
		}

		// The last argument asks for a 24-hour picker, which matches the "H:mm" text written by
		// mTimeSetListener.
		new TimePickerDialog(this, mTimeSetListener, mHour, mMin, true).show();
	}

	/**
	 * Runs only from the date picker callback, after showAppointmentDialog has looked up
	 * tv_view_appointment and btn_add_appointment. When bookings exist, the "view appointments"
	 * link slides in, the add button drops back to its place and the dialog grows to 400dp. With
	 * none, the link is moved off-screen, the button is moved up 50dp and the dialog stays 350dp.
	 */
	private void checkAppointmentsForThisDate(String date) {
		Appointment appointment = new Appointment(this);
		bookedAppointmentList = appointment.getAppointments(helperClass.convertDateStringToTimestamp(date));

		if (bookedAppointmentList.size() > 0) {
			tv_view_appointment.animate().translationX(0f).setDuration(250);
			btn_add_appointment.animate().translationY(0f).setDuration(0);

			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int width = metrics.widthPixels;
			dialog.getWindow().setLayout(width * 9 / 10, (int) helperClass.pxFromDp(this, 400));
		} else {
			tv_view_appointment.animate().translationX(-1000f).setDuration(0);
			btn_add_appointment.animate().translationY(helperClass.pxFromDp(this, -50)).setDuration(0);

			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int width = metrics.widthPixels;
			dialog.getWindow().setLayout(width * 9 / 10, (int) helperClass.pxFromDp(this, 350));
		}
	}

	/**
	 * Reuses the single dialog for both adding and rescheduling; a null argument means adding.
	 * Views must be looked up after setContentView, and the layout is set after show(). For a
	 * reschedule the date and time buttons are filled in, so the pickers open on the existing
	 * booking.
	 */
	private void showAppointmentDialog(Appointment appointment) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels;

		dialog.setContentView(R.layout.add_appointment_popup);
		dialog.show();

		dialog.getWindow().setLayout(width * 9 / 10, (int) helperClass.pxFromDp(getApplicationContext(), 350));

		et_patient_name = (AutoCompleteTextView) dialog.findViewById(R.id.et_patient_name);
		btn_date = (Button) dialog.findViewById(R.id.btn_date);
		btn_time = (Button) dialog.findViewById(R.id.btn_time);
		tv_view_appointment = (TextView) dialog.findViewById(R.id.tv_view_appointment);
		btn_add_appointment = (Button) dialog.findViewById(R.id.btn_add_appointment);

		if (appointment != null) {
			dialog.setTitle(R.string.reschedule_appointment);

			btn_add_appointment.setText(R.string.reschedule_appointment);
			btn_date.setText(appointment.getConvertedDateToString());
			btn_time.setText(appointment.getConvertedTimeString());
		} else {
			dialog.setTitle(R.string.new_appointment);
		}

		// The name field shows this profile's patient and is disabled, so an appointment can only
		// be made for that patient.
		et_patient_name.setText(patient.getPatName());
		et_patient_name.setEnabled(false);

		// The link starts off-screen and the add button starts 35dp higher, until a chosen date
		// shows that other bookings exist.
		tv_view_appointment.animate().translationX(-1000f).setDuration(0);
		btn_add_appointment.animate().translationY(helperClass.pxFromDp(getApplicationContext(), -35)).setDuration(0);

		btn_date.setOnClickListener(this);
		btn_time.setOnClickListener(this);
		btn_add_appointment.setOnClickListener(this);
		tv_view_appointment.setOnClickListener(this);
		et_patient_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					helperClass.clearKeyboardFocus(getApplicationContext(), et_patient_name);
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onBackPressed() {
		Log.i("alert", "Leaving the patient's profile");
		// A screen opened from a phone call or with a navigation extra exits through
		// helperClass.exitApp instead of returning to the main screen.
		if (incomingNumber != null || navigation != null) {
			helperClass.exitApp(this);
		} else {
			goBack();
		}
	}

	/**
	 * Only the up arrow does anything, but true is returned for every item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			this.goBack();
		}

		return true;
	}

	/**
	 * Starts MainActivity on page "0" for appointments or "1" for patients. For "profile" or any
	 * other value, no page extra is sent.
	 */
	private void goBack() {
		Intent mainActivity = new Intent(this, MainActivity.class);
		if (destination_top_level.equals("appointments")) {
			mainActivity.putExtra("viewPage", "0");
		} else if (destination_top_level.equals("patients")) {
			mainActivity.putExtra("viewPage", "1");
		}

		startActivity(mainActivity);
	}
}
