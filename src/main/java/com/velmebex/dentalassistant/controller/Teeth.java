/*
 * Shows a patient's 32 teeth as buttons, paints the teeth that appear in the patient's medical
 * record, and opens the treatment screen for the tooth the user taps. onCreate reads the patient
 * id and navigation extras, loads the Patient and MedicalRecord, then calls handleToothClickEvent
 * before displayTreatedTeeth, because the second reads the btn_teeth array that the first fills.
 * The menu opens notes, starts a whole-gingiva treatment as tooth 33, or marks the booked
 * appointment done. Back navigation, from the toolbar or the device key, goes through goBack,
 * which picks a target from destination_top_level.
 */
package com.velmebex.dentalassistant.controller;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.velmebex.dentalassistant.R;
import com.velmebex.dentalassistant.model.Appointment;
import com.velmebex.dentalassistant.model.MedicalRecord;
import com.velmebex.dentalassistant.model.Patient;
import com.velmebex.dentalassistant.supportclasses.Helper;

public class Teeth extends AppCompatActivity {

    /**
     * Stays -1 until onCreate parses the "patId" extra; it is sent on to other screens as a
     * decimal string.
     */
    private long patId = -1;
    private Patient patient;
    private MedicalRecord medicalRecord;

    /**
     * Sized 33 so an index equals a tooth number from 1 to 32; slot 0 is never filled.
     */
    private Button[] btn_teeth = new Button[33];
    /**
     * destination_top_level decides where goBack goes and whether the Done menu item is shown;
     * navigation is only passed on unchanged to Treatment and PatientsProfile.
     */
    private String destination_top_level, navigation;
    private Helper helperClass = new Helper();
    /**
     * Indexed like btn_teeth; once an entry for a tooth has treatment code 6 or 7, the flag stays
     * set, so later entries for that tooth keep the "_c" drawable whatever their own code.
     */
    private boolean[] crownTreatmentFound = new boolean[33];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teeth);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            // The id arrives as a string extra; if it is absent or not numeric, Integer.parseInt
            // throws a NumberFormatException and the activity fails to start.
            patId = Integer.parseInt(bd.getString("patId"));
            Log.i("alert", "Teeth Activity - patId: " + patId);
            destination_top_level = bd.getString("destination_top_level");
            Log.i("alert", "destination_top_level: " + destination_top_level);
            navigation = bd.getString("navigation");

            this.patient = new Patient(getApplicationContext(),patId);
            setTitle(patient.getPatName()+getString(R.string.s_property)+" "+ getString(R.string.teeth));
            medicalRecord = new MedicalRecord(getApplicationContext(), patId);
            // Order matters: this fills btn_teeth, and displayTreatedTeeth then sets backgrounds
            // on those buttons, so swapping the calls would dereference null entries.
            handleToothClickEvent();
            displayTreatedTeeth();
        } else {
            Log.i("alert", "Nothing received!");
        }

    }

    /**
     * Every extra is sent as a string; recordId "0" and destination_second_level "teeth" go with
     * the top-level destination so that the treatment screen receives the same navigation context
     * as this one.
     */
    private void startTreatmentActivity(int toothNum) {
        // open the treatment activity for selected teeth
        Intent treatmentIntent = new Intent(this, Treatment.class);
        treatmentIntent.putExtra("patId", ""+patId);
        treatmentIntent.putExtra("toothNum",""+toothNum);
        treatmentIntent.putExtra("recordId","0");
        treatmentIntent.putExtra("destination_top_level", destination_top_level);
        treatmentIntent.putExtra("destination_second_level", "teeth");
        treatmentIntent.putExtra("navigation",navigation);
        startActivity(treatmentIntent);
    }

    /**
     * Walks the record's entries in order and, for each tooth number, picks the drawable family by
     * position in the mouth, using the "_c" variant when the entry's code is 6 or 7 or the tooth
     * was already flagged. Example: tooth 2 with a code-6 entry, then a code-2 entry, gets
     * tooth_3_top_2_c from the first entry and keeps it on the second because of the flag. In the
     * reverse order, the first entry sets tooth_3_top_2 and the second replaces it with the "_c"
     * variant. Numbers such as 33 match no branch, so gingiva entries change nothing here.
     */
    private void displayTreatedTeeth() {
        for(int x = 0; x<medicalRecord.getMedicalRecordEntryCount();x ++){
            int toothNumber = medicalRecord.getMedicalRecordEntryAtPosition(x).getToothNum();

            // Upper molars
            if (helperClass.isBetween(toothNumber, 1, 3) || helperClass.isBetween(toothNumber, 14, 16)) {
                // The flag term keeps an earlier code 6 or 7 for this tooth from being overwritten
                // by a later entry with another code.
                if (medicalRecord.getMedicalRecordEntryAtPosition(x).getMedicalTreatment() == 6
                        || medicalRecord.getMedicalRecordEntryAtPosition(x).getMedicalTreatment() == 7
                        ||  crownTreatmentFound[toothNumber]){
                    btn_teeth[toothNumber].setBackgroundResource(R.drawable.tooth_3_top_2_c);
                    // Recorded so that any later entry for the same tooth takes the "_c" branch
                    // too.
                    crownTreatmentFound[toothNumber] = true;
                }
                else {
                    btn_teeth[toothNumber].setBackgroundResource(R.drawable.tooth_3_top_2);
                }
            }

            // upper 2nd middle
            if (helperClass.isBetween(toothNumber, 4, 5) || helperClass.isBetween(toothNumber, 12, 13)) {
                if (medicalRecord.getMedicalRecordEntryAtPosition(x).getMedicalTreatment() == 6
                        || medicalRecord.getMedicalRecordEntryAtPosition(x).getMedicalTreatment() == 7
                        ||  crownTreatmentFound[toothNumber]){
                    btn_teeth[toothNumber].setBackgroundResource(R.drawable.tooth_2_top_2_c);
                    crownTreatmentFound[toothNumber] = true;
                }
                else {
                    btn_teeth[toothNumber].setBackgroundResource(R.drawable.tooth_2_top_2);
                }
            }

            // incisor
            if (helperClass.isBetween(toothNumber, 7, 10)) {
                if (medicalRecord.getMedicalRecordEntryAtPosition(x).getMedicalTreatment() == 6
                        || medicalRecord.getMedicalRecordEntryAtPosition(x).getMedicalTreatment() == 7
                        ||  crownTreatmentFound[toothNumber]){
                    btn_teeth[toothNumber].setBackgroundResource(R.drawable.tooth_incisor_top_2_c);
                    crownTreatmentFound[toothNumber] = true;
                }
                else {
                    btn_teeth[toothNumber].setBackgroundResource(R.drawable.tooth_incisor_top_2);
                }
            }

            // canine
            if (toothNumber == 6 || toothNumber == 11) {
                if (medicalRecord.getMedicalRecordEntryAtPosition(x).getMedicalTreatment() == 6
                        || medicalRecord.getMedicalRecordEntryAtPosition(x).getMedicalTreatment() == 7
                        ||  crownTreatmentFound[toothNumber]){
                    btn_teeth[toothNumber].setBackgroundResource(R.drawable.tooth_1_top_2_c);
                    crownTreatmentFound[toothNumber] = true;
                }
                else {
                    btn_teeth[toothNumber].setBackgroundResource(R.drawable.tooth_1_top_2);
                }
            }

            // Lower molars
            if (helperClass.isBetween(toothNumber, 17, 19) || helperClass.isBetween(toothNumber, 30, 32)) {
                if (medicalRecord.getMedicalRecordEntryAtPosition(x).getMedicalTreatment() == 6
                        || medicalRecord.getMedicalRecordEntryAtPosition(x).getMedicalTreatment() == 7
                        ||  crownTreatmentFound[toothNumber]){
                    btn_teeth[toothNumber].setBackgroundResource(R.drawable.tooth_3_bottom_2_c);
                    crownTreatmentFound[toothNumber] = true;
                }
                else {
                    btn_teeth[toothNumber].setBackgroundResource(R.drawable.tooth_3_bottom_2);
                }
            }

            // Lower 2nd middle
            if (helperClass.isBetween(toothNumber, 20, 21) || helperClass.isBetween(toothNumber, 28, 29)) {
                if (medicalRecord.getMedicalRecordEntryAtPosition(x).getMedicalTreatment() == 6
                        || medicalRecord.getMedicalRecordEntryAtPosition(x).getMedicalTreatment() == 7
                        ||  crownTreatmentFound[toothNumber]){
                    btn_teeth[toothNumber].setBackgroundResource(R.drawable.tooth_2_bottom_2_c);
                    crownTreatmentFound[toothNumber] = true;
                }
                else {
                    btn_teeth[toothNumber].setBackgroundResource(R.drawable.tooth_2_bottom_2);
                }
            }

            // Lower incisor
            if (helperClass.isBetween(toothNumber, 23, 26)) {
                if (medicalRecord.getMedicalRecordEntryAtPosition(x).getMedicalTreatment() == 6
                        || medicalRecord.getMedicalRecordEntryAtPosition(x).getMedicalTreatment() == 7
                        ||  crownTreatmentFound[toothNumber]){
                    btn_teeth[toothNumber].setBackgroundResource(R.drawable.tooth_incisor_bottom_2_c);
                    crownTreatmentFound[toothNumber] = true;
                }
                else {
                    btn_teeth[toothNumber].setBackgroundResource(R.drawable.tooth_incisor_bottom_2);
                }
            }

            // Lower canine
            if (toothNumber == 22 || toothNumber == 27) {
                if (medicalRecord.getMedicalRecordEntryAtPosition(x).getMedicalTreatment() == 6
                        || medicalRecord.getMedicalRecordEntryAtPosition(x).getMedicalTreatment() == 7
                        ||  crownTreatmentFound[toothNumber]){
                    btn_teeth[toothNumber].setBackgroundResource(R.drawable.tooth_1_bottom_2_c);
                    crownTreatmentFound[toothNumber] = true;
                }
                else {
                    btn_teeth[toothNumber].setBackgroundResource(R.drawable.tooth_1_bottom_2);
                }
            }
        }
    }

    private void handleToothClickEvent() {
        // Looks up the view ids tooth_1 to tooth_32 by name at runtime, so the layout must define
        // all 32; an id that is missing gives 0, findViewById returns null, and setting the
        // listener fails.
        for (int x = 1; x <= 32; x++) {
            String buttonID = "tooth_" + x;
            int resID = getResources().getIdentifier(buttonID, "id", getApplication().getPackageName());
            btn_teeth[x] = ((Button) findViewById(resID));
            // The anonymous listener can only capture an effectively final value, so each button
            // gets its own copy of the loop counter.
            final int toothIndex = x;

            btn_teeth[x].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        // Tints the button as pressed feedback; SRC_ATOP colors only the
                        // drawable's opaque pixels, so the tooth shape is kept.
                        case MotionEvent.ACTION_DOWN:
                            view.getBackground()
                                    .setColorFilter(getResources().getColor(R.color.colorPrimaryDark),
                                                    PorterDuff.Mode.SRC_ATOP);
                            view.invalidate();
                            break;

                        // Release opens the treatment screen for this button's tooth and then
                        // removes the tint, so the button looks normal when the user returns.
                        case MotionEvent.ACTION_UP:
                            startTreatmentActivity(toothIndex);
                            view.getBackground().clearColorFilter();
                            view.invalidate();
                            break;

                        // A cancelled gesture only removes the tint and opens nothing.
                        case MotionEvent.ACTION_CANCEL:
                            view.getBackground().clearColorFilter();
                            view.invalidate();
                            break;
                    }
                    // Consuming every event keeps the rest of the gesture, including ACTION_UP,
                    // coming to this listener.
                    return true;
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.teeth_menu, menu);
        // The Done item is shown only when the user arrived from the appointments list.
        if(!destination_top_level.equals("appointments")) {
            menu.findItem(R.id.action_done).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent;

        switch (id) {
            case android.R.id.home:
                goBack();
                break;
            case R.id.action_notes:
                // Show or edit patient's notes
                intent = new Intent(this, PatientsNotes.class);
                intent.putExtra("patId", ""+patId);
                intent.putExtra("destination_top_level", destination_top_level);
                intent.putExtra("destination_second_level", "teeth");
                startActivity(intent);
                break;
            case R.id.action_gingiva_treatment:
                // treat entire gingiva
                startTreatmentActivity(33);
                break;
            case R.id.action_done:
                // mark the appointment as done and go to appointments page
                Patient patient = new Patient(getApplicationContext(), patId);
                Appointment appointment = patient.getBookedAppointment();
                appointment.setStatus(1);
                appointment.updateAppointmentData();
                intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The device back key goes through goBack, like the toolbar's up arrow, so it returns to
        // the screen chosen by destination_top_level instead of simply popping this activity.
        goBack();
    }

    private void goBack() {
        Intent backActivity;
        // viewPage "0" and "1" pick the MainActivity page to show, and "profile" reopens the
        // patient's profile with the same id and navigation. Any other value, including an
        // unexpected one, falls back to appointments. This activity is not finished, so it remains
        // on the back stack.
        switch (destination_top_level) {
            case "appointments":
                Log.i("alert", "going to appointments");
                backActivity = new Intent(this, MainActivity.class);
                backActivity.putExtra("viewPage", "0");
                break;
            case "patients":
                Log.i("alert", "going to patients");
                backActivity = new Intent(this, MainActivity.class);
                backActivity.putExtra("viewPage", "1");
                break;
            case "profile":
                backActivity = new Intent(this, PatientsProfile.class);
                backActivity.putExtra("patId", ""+patId);
                backActivity.putExtra("navigation",navigation);
                break;
            default:
                Log.i("alert", "going to appointments");
                backActivity = new Intent(this, MainActivity.class);
                backActivity.putExtra("viewPage", "0");
                break;
        }
        startActivity(backActivity);
    }
}
