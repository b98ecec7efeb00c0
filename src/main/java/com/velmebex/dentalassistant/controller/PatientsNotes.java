package com.velmebex.dentalassistant.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velmebex.dentalassistant.R;
import com.velmebex.dentalassistant.model.Notes;
import com.velmebex.dentalassistant.model.Patient;
import com.velmebex.dentalassistant.supportclasses.Helper;

/*
 * Displays notes and allows them to be added and updated
 *
 * Extras sent: destination_top_level, destination_second_level and patId
 *
 */

public class PatientsNotes  extends AppCompatActivity {
    private int patId;
    private String destination_top_level;
    private String destination_second_level;
    private TextView tv_patient_name;
    private TextView tv_note_date;
    private EditText et_notes;
    private Patient patient;
    private Notes patientNotes;
    private Helper helperClass;
    private boolean noteChange = false;

    /**
     * creates patient note screen
     * @param savedInstanceState passed when resuming activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patients_notes);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tv_patient_name = (TextView) findViewById(R.id.tv_patient_name);
        tv_note_date = (TextView) findViewById(R.id.tv_note_date);
        et_notes = (EditText) findViewById(R.id.et_notes);
        helperClass = new Helper();

        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            destination_top_level = bd.getString("destination_top_level");
            destination_second_level = bd.getString("destination_second_level");
            // The patient id arrives as a string; a missing or non-numeric value makes parseInt
            // throw and the screen fails to open.
            patId = Integer.parseInt(bd.getString("patId"));

            patient = new Patient(this, patId);
            patientNotes = new Notes(this, patId);
            String dateTimestamp = String.valueOf(System.currentTimeMillis());
            tv_note_date.setText(helperClass.convertTimestampToStringDate(dateTimestamp));
            // This runs before the text listener is attached, so loading the stored note with
            // setText does not mark the note as changed.
            fillNotesData();

            // track if a change has been made to the note
           et_notes.addTextChangedListener(new TextWatcher() {
               public void afterTextChanged(Editable s) {}
               public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
               public void onTextChanged(CharSequence s, int start, int before, int count) {
                   // Any edit sets the flag, even one that restores the original text, so saving
                   // then rewrites the note.
                   noteChange = true;
               }
           });
        }
    }

    /**
     * saves note to database, displays success message, and directs user back to profile/teeth screen
     */
    private void saveNotes() {
        String notes = et_notes.getText().toString();
        String dateTimestamp = String.valueOf(System.currentTimeMillis());

        if (noteChange) {
           // Each patient keeps a single note: the old one is deleted and the new text is inserted
           // in its place.
           patientNotes = new Notes(PatientsNotes.this, patId, notes, dateTimestamp);
           patientNotes.deleteNotes();
           long dbReturnCode = patientNotes.insertNote();
           // If the insert returns -1, no message is shown and the screen stays open.
           if (dbReturnCode != -1) {
               Toast.makeText(PatientsNotes.this, R.string.note_saved, Toast.LENGTH_LONG).show();
               goBack();
           }
       } else {
           // if no change made to note, direct back to prev screen
           goBack();
       }
    }

    /**
     * goes back to the profile or teeth screen depending on value of destination_second_level
     */
    private void goBack() {
        // Only "profile" and "teeth" navigate anywhere; any other value leaves the screen in
        // place, and a null value throws.
        if (destination_second_level.equals("profile")) {
            Intent patientProfile = new Intent(getApplication(), PatientsProfile.class);
            // The id goes back as a string because the receiving screens read it that way.
            patientProfile.putExtra("patId", patId + "");
            patientProfile.putExtra("destination_top_level", destination_top_level);
            startActivity(patientProfile);
        } else if (destination_second_level.equals("teeth")) {
            Intent patientTeeth = new Intent(getApplicationContext(), Teeth.class);
            patientTeeth.putExtra("patId", patId + "");
            patientTeeth.putExtra("destination_top_level", destination_top_level);
            startActivity(patientTeeth);
        }
    }

    /**
     * inserts patient note data into view
     */
    private void fillNotesData() {
        tv_patient_name.setText(patient.getPatName());
        // A note id of 0 means no stored note, so the current date set in onCreate stays visible.
        if (patientNotes.getNoteId() != 0) {
            tv_note_date.setText(helperClass.convertTimestampToStringDate(patientNotes.getNoteDate()));
            et_notes.setText(patientNotes.getNote());
        } else {
            et_notes.setText("");
        }
    }

    /**
     * creates save button in action bar
     * @param menu menu object set from xml
     * @return true
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.notes_menu, menu);
        return true;
    }

    /**
     * handles actions for save button and back button
     * @param item object with ID for which menu item was pressed
     * @return true
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home behaves like back: save and navigate first, then finish this screen.
                saveNotes();
                super.onBackPressed();
                break;
            case R.id.action_save:
                saveNotes();
                break;
            default:
                break;
        }
        // Returns true for every item, including ones not handled here.
        return true;
    }

    @Override
    public void onBackPressed() {
        saveNotes();
        super.onBackPressed();
    }
}
