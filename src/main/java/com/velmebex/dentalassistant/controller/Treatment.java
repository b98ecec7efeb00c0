/*
 * Shows and edits the treatment record of one tooth or gingiva area of a patient, and saves it.
 * onCreate reads the patient, tooth number, record id and return route from the intent extras,
 * loads that tooth's entries, fills the case, treatment and date spinners and preloads the form
 * from the chosen entry. Date spinner position 0 is "today" and position x+1 maps to entry x, a
 * mapping that onItemSelected, getCorrectMedicalRecordEntryToDisplay and getTreatmentsDates all
 * rely on. currentToothMedicalRecord is the shared cursor: selection handlers move it, and
 * saveMedicalRecord overwrites it when today's entry exists or else inserts a new one, then opens
 * the screen named by destination_second_level.
 */
package com.velmebex.dentalassistant.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velmebex.dentalassistant.R;
import com.velmebex.dentalassistant.model.MedicalRecord;
import com.velmebex.dentalassistant.model.MedicalRecordEntry;
import com.velmebex.dentalassistant.supportclasses.Helper;

public class Treatment extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    private ImageView iv_tooth_icon;
    private LinearLayout ll_aspects_container;
    private TextView tv_tooth_name;
    private Spinner sp_cases, sp_treatments, sp_treatment_date, sp_gingiva;
    /**
     * The entry the form currently shows and the one an update overwrites; null until a selection
     * or lookup sets it, and it stays null when the tooth has no entries.
     */
    private MedicalRecordEntry currentToothMedicalRecord = null;
    private MedicalRecord patientsMedicalRecord;
    /**
     * Entries of the current toothNum; every use checks for null, which is how a tooth without
     * entries is handled. Reloaded when the gingiva spinner switches area.
     */
    private MedicalRecordEntry[] toothMedicalRecords;
    /**
     * Both arrays are replaced by resource string arrays before they are read, so these initial
     * sizes are never used.
     */
    private String[] teethNames = new String[8];
    private String[] teethAspects = new String[5];
    private CheckBox cb_aspect_1, cb_aspect_2, cb_aspect_3, cb_aspect_4, cb_aspect_5;
    private String destination_top_level;
    private String destination_second_level;
    private String navigation;
    private EditText et_notes;
    private int patId;
    /**
     * 1-based number of the tooth or area; 33, 34 and 35 pick the gingiva icons, and the gingiva
     * spinner maps its positions back to them by adding 33.
     */
    private int toothNum;
    /**
     * Id of the entry to open; 0 means none was chosen, so the first entry is shown, or an empty
     * form when there are none.
     */
    private int recordIdToDisplay;
    private Helper helperClass = new Helper();
    /**
     * Gingiva spinner position of the opening area, toothNum minus 33.
     */
    private int gingiva_selection = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_treatment);
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //show the up button in the action bar.

        ll_aspects_container          = (LinearLayout) findViewById(R.id.ll_aspects_container);
        tv_tooth_name                 = (TextView) findViewById(R.id.tv_tooth_name);
        sp_gingiva                = (Spinner) findViewById(R.id.sp_gingiva);
        sp_treatment_date         = (Spinner) findViewById(R.id.sp_treatment_date);
        sp_cases                  = (Spinner) findViewById(R.id.sp_cases);
        sp_treatments          = (Spinner) findViewById(R.id.sp_treatments);
        iv_tooth_icon                 = (ImageView) findViewById(R.id.iv_tooth_icon);
        cb_aspect_1                   = (CheckBox) findViewById(R.id.cb_aspect_1);
        cb_aspect_2                   = (CheckBox) findViewById(R.id.cb_aspect_2);
        cb_aspect_3                   = (CheckBox) findViewById(R.id.cb_aspect_3);
        cb_aspect_4                   = (CheckBox) findViewById(R.id.cb_aspect_4);
        cb_aspect_5                   = (CheckBox) findViewById(R.id.cb_aspect_5);
        et_notes                      = (EditText) findViewById(R.id.et_notes);


            // All setup below runs only when extras were passed; patId, toothNum and recordId
            // arrive as strings and are parsed, so a missing or non-numeric value throws
            // NumberFormatException.
            Bundle bd = getIntent().getExtras();

            if (bd != null) {
                destination_top_level    = bd.getString("destination_top_level");
                destination_second_level = bd.getString("destination_second_level");
                navigation               = bd.getString("navigation");

                patId = Integer.parseInt(bd.getString("patId"));
                toothNum = Integer.parseInt(bd.getString("toothNum"));
                Log.i("alert", "Tooth Number: " + toothNum);

                recordIdToDisplay        = Integer.parseInt(bd.getString("recordId"));
                Log.i("alert", "Record Id To Display: " + recordIdToDisplay);

                patientsMedicalRecord = new MedicalRecord(getApplicationContext(), patId);
                toothMedicalRecords   = patientsMedicalRecord.getToothMedicalRecordEntry(toothNum);

                teethNames = getResources().getStringArray(R.array.teeth_names);
                // teeth_names is indexed from 0, so toothNum 1 reads item 0.
                tv_tooth_name.setText(teethNames[toothNum - 1]);

                setToothIcon(toothNum);
                // Must run after toothMedicalRecords is loaded, since the date list is built from
                // those entries.
                setupSpinners();

                // Moves the date spinner to the requested entry. Example: with entries whose ids
                // are 12 and 7 and recordId 7, x is 1 and position 2 is selected, position 0 being
                // today. An id that is not found leaves currentToothMedicalRecord null here.
                if (recordIdToDisplay != 0) {
                    for (int x = 0; x < toothMedicalRecords.length; x++) {
                        if (toothMedicalRecords[x].getRecordId() == recordIdToDisplay) {// here we find the date string of this
                            //particular record as well as the record object cached to auto fill the date and tooth fields.
                            currentToothMedicalRecord = toothMedicalRecords[x];
                            sp_treatment_date.setSelection(x + 1);
                        }
                    }
                }
                else{
                    sp_treatment_date.setSelection(0);
                }

                // Repeats the lookup and fills the fields from the entry it returns; with recordId
                // 0 it takes the first entry, and a null result resets the spinners and notes.
                autoFillToothData(getCorrectMedicalRecordEntryToDisplay(recordIdToDisplay));
                // Runs only here, so the aspect labels stay those of the opening tooth.
                setTeethAspects();

                // Gingiva areas show the gingiva spinner in place of the name label. For example,
                // toothNum 34 selects position 1, set at once so that the listener attached below
                // does not take it as a switch of area and replace the record chosen above.
                if (helperClass.isBetween(toothNum, 33, 35)){
                    sp_gingiva.setVisibility(View.VISIBLE);
                    tv_tooth_name.setVisibility(View.GONE);
                    gingiva_selection = (toothNum - 33);
                    sp_gingiva.setSelection(gingiva_selection, false);
                }
                else{
                    tv_tooth_name.setVisibility(View.VISIBLE);
                    sp_gingiva.setVisibility(View.GONE);
                }

                // Both spinners share this activity as their listener; onItemSelected tells them
                // apart by view id.
                sp_treatment_date.setOnItemSelectedListener(this);
                sp_gingiva.setOnItemSelectedListener(this);
            }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {

        switch (adapterView.getId()) {
            case R.id.sp_treatment_date:
                // Without entries the date list holds only today, so nothing is filled.
                if (toothMedicalRecords != null) {//user may select today after selecting another date if the teeth has a medical record, or
                    //may select another date or today if the tooth does not have any medical record.
                    index = index - 1;     //this is because index position starts from 0 and zero is to display "today".
                    if (index == -1)  // "today" shows the first record.
                        index = 0;

                    // Example: with three entries, positions 0 and 1 both fill from entry 0, and
                    // position 3 fills from entry 2.
                    currentToothMedicalRecord = toothMedicalRecords[index];
                    autoFillToothData(currentToothMedicalRecord);
                }
                break;
            case R.id.sp_gingiva:
                Log.i("alert","Gingiva Selection: " + index);
                // Gingiva positions 0, 1 and 2 map to areas 33, 34 and 35. The new area's entries
                // are loaded, its date list is rebuilt and its first entry is shown, or the case,
                // treatment and notes fields are reset when it has none.
                toothNum = index + 33;
                toothMedicalRecords = patientsMedicalRecord.getToothMedicalRecordEntry(toothNum);
                setToothIcon(toothNum);
                setupDatesSpinner();
                autoFillToothData(getCorrectMedicalRecordEntryToDisplay(0));
                break;

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Returns the entry with the given id, or the first entry when the id is 0. As side effects it
     * makes that entry currentToothMedicalRecord and moves the date spinner to match, entry x
     * being at position x+1. Returns null when the tooth has no entries or no id matches, and
     * autoFillToothData then resets the form.
     */
    public MedicalRecordEntry getCorrectMedicalRecordEntryToDisplay(long recordIdToDisplay){
        MedicalRecordEntry recordToReturn = null;

           if(toothMedicalRecords != null){
               if(recordIdToDisplay != 0){
                    for(int x=0; x< toothMedicalRecords.length; x++){
                        if(toothMedicalRecords[x].getRecordId() == recordIdToDisplay){// here we find the date string of this
                            //particular record as well as the record object cached to auto fill the date and tooth fields.
                            currentToothMedicalRecord = toothMedicalRecords[x];
                            sp_treatment_date.setSelection(x+1);
                            recordToReturn = currentToothMedicalRecord;
                            break;
                        }
                    }
                }
               else{
                   // Id 0 takes entry 0 but selects position 0, today, whose data onItemSelected
                   // also takes from entry 0.
                   currentToothMedicalRecord = toothMedicalRecords[0];
                   sp_treatment_date.setSelection(0);
                   recordToReturn = currentToothMedicalRecord;
               }

           }

        return recordToReturn;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.treatment_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            // The up button acts as back instead of starting the parent screen again.
            case android.R.id.home:
                super.onBackPressed();
                break;
            case R.id.action_save:
                saveMedicalRecord();
                break;
        }
        return true;
    }

/*Saves the entered data: if the tooth already has a record for today, that record is updated,
* otherwise a new record is inserted. Nothing is saved when no data has been entered.*/
    public void saveMedicalRecord(){
        // Position 0 of the case and treatment lists counts as nothing chosen in the check below.
        int medicalCase   = sp_cases.getSelectedItemPosition();
        int medicalTreatment = sp_treatments.getSelectedItemPosition();
        String notes   = et_notes.getText().toString();
        String timestamp = String.valueOf(System.currentTimeMillis());
        String dateString = helperClass.convertTimestampToNumericDate(timestamp);
        String dateTimestamp = helperClass.convertDateStringToTimestamp(dateString); //to make the year, month, day always equal,
        //bearing in mind that the user might take any time within the day. Therefore this becomes the support for when the user selects
        //or adds a new medical record for the same day.
        Log.i("alert","Storing Date: " + dateTimestamp);

        // One flag per aspect checkbox, 1 for checked and 0 for not, the same form that
        // autoFillToothData reads back.
        int [] aspects = new int[5];

        aspects[0] = cb_aspect_1.isChecked()? 1 : 0;
        aspects[1] = cb_aspect_2.isChecked()? 1 : 0;
        aspects[2] = cb_aspect_3.isChecked()? 1 : 0;
        aspects[3] = cb_aspect_4.isChecked()? 1 : 0;
        aspects[4] = cb_aspect_5.isChecked()? 1 : 0;

        // Saves only when something differs from the blank form: a case or treatment position
        // other than 0, a checked aspect, or non-empty notes.
        if ((medicalCase != 0) || (medicalTreatment != 0)||(aspects[0] != 0) || (aspects[1] != 0)||(aspects[2]!= 0)||
                (aspects[3] != 0) ||(aspects[4] != 0)||(!notes.equals(""))){
            long record_id;
            // When a record of this tooth carries today's day timestamp, medicalRecordExists makes
            // it the current entry, whatever date is selected, and it is overwritten. Its id and
            // stored datetime are kept.
            if(toothMedicalRecords != null && medicalRecordExists(dateTimestamp)) {//when record exists by any chance
                // we want all cases where a record exist for a particular tooth, update the same record no matter the
                //update does really happen or not.
                Log.i("alert","Record Exists");
                currentToothMedicalRecord = new MedicalRecordEntry(getApplicationContext(), currentToothMedicalRecord.getRecordId(),
                        patId, toothNum, medicalCase, medicalTreatment, aspects, notes,
                        currentToothMedicalRecord.getDatetime());

                currentToothMedicalRecord.updateMedicalRecord();
                record_id = currentToothMedicalRecord.getRecordId();
            }
            else {
                Log.i("alert","Record Does Not Exists");
                MedicalRecordEntry medicalRecordEntry = new MedicalRecordEntry(getApplicationContext(), patId, toothNum, medicalCase, medicalTreatment,
                        aspects, notes, dateTimestamp);
                // The new entry is stored with today's day timestamp, so a later save on the same
                // day finds it and updates it instead of inserting again.
                record_id = medicalRecordEntry.insertMedicalRecord();
            }

            // -1 marks a failed insert; in the update branch record_id is the entry's own id,
            // which reaches this same test.
            if(record_id != -1){
                Toast.makeText(getApplicationContext(),R.string.medical_record_saved,Toast.LENGTH_LONG).show();

                // After a save, the screen named by destination_second_level opens with the
                // patient id and route extras; any other value opens nothing.
                if (destination_second_level.equals("profile")) {
                    Intent profile = new Intent(getApplication(), PatientsProfile.class);
                    profile.putExtra("patId", "" + patId);
                    profile.putExtra("destination_top_level", destination_top_level);
                    profile.putExtra("navigation", navigation);
                    startActivity(profile);
                }
                else
                if (destination_second_level.equals("teeth")){
                    Intent teethIntent = new Intent(getApplicationContext(), Teeth.class);
                    teethIntent.putExtra("patId", "" + patId);
                    teethIntent.putExtra("destination_top_level", destination_top_level);
                    teethIntent.putExtra("navigation", navigation);
                    startActivity(teethIntent);
                }
            }
            else
                Toast.makeText(getApplicationContext(),R.string.medical_record_not_saved,Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Gingiva areas get their own case and treatment lists, so a stored case or treatment position
     * refers to an item of whichever list matches the tooth's range.
     */
    private void setupSpinners(){
        String[] gingiva        = getResources().getStringArray(R.array.gingiva);


        String [] casesList = null;
        String [] treatmentsList = null;

        if(helperClass.isBetween(toothNum,33,35)){
            casesList = getResources().getStringArray(R.array.gingiva_cases);
            treatmentsList = getResources().getStringArray(R.array.gingiva_treatment);
        }
        else{
            casesList = getResources().getStringArray(R.array.cases);
            treatmentsList = getResources().getStringArray(R.array.treatment);

        }

        //Setting up Gingiva spinner
        ArrayAdapter<String> gingivaListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, gingiva);
        gingivaListAdapter.setDropDownViewResource(R.layout.one_center_text_view_custom_row);
        sp_gingiva.setAdapter(gingivaListAdapter);

        //Setting up cases spinner
        ArrayAdapter<String> casesListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, casesList);
        casesListAdapter.setDropDownViewResource(R.layout.one_center_text_view_custom_row);
        sp_cases.setAdapter(casesListAdapter);

        //Setting up Treatments spinner
        ArrayAdapter<String> treatmentsListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, treatmentsList);
        treatmentsListAdapter.setDropDownViewResource(R.layout.one_center_text_view_custom_row);
        sp_treatments.setAdapter(treatmentsListAdapter);



        // The date list is set up separately because the gingiva listener rebuilds only that list.
        setupDatesSpinner();
    }

    private void setupDatesSpinner(){
        //Setting up Treatments Dates spinner
        String[] treatmentDates = getTreatmentsDates(toothMedicalRecords);
        ArrayAdapter<String> treatmentsDatesListAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,
                treatmentDates);
        treatmentsDatesListAdapter.setDropDownViewResource(R.layout.one_center_text_view_custom_row);
        sp_treatment_date.setAdapter(treatmentsDatesListAdapter);
    }

    /**
     * Selects the stored case and treatment positions, then sets the notes and the five aspect
     * flags, so aspects must hold at least five items. With null, only the two spinners and the
     * notes are reset.
     */
    private void autoFillToothData(MedicalRecordEntry toothMedicalRecordToFillData){
        if(toothMedicalRecordToFillData != null){
            sp_cases.setSelection(toothMedicalRecordToFillData.getMedicalCase());
            sp_treatments.setSelection(toothMedicalRecordToFillData.getMedicalTreatment());

            et_notes.setText(toothMedicalRecordToFillData.getNotes());

            int [] aspects = toothMedicalRecordToFillData.getAspects();

            cb_aspect_1.setChecked(aspects[0] == 1);
            cb_aspect_2.setChecked(aspects[1] == 1);
            cb_aspect_3.setChecked(aspects[2] == 1);
            cb_aspect_4.setChecked(aspects[3] == 1);
            cb_aspect_5.setChecked(aspects[4] == 1);
        }
        else{
            sp_cases.setSelection(0);
            sp_treatments.setSelection(0);
            et_notes.setText("");
        }
    }

    /**
     * Picks the icon by number range. The tests are separate ifs over ranges that do not overlap,
     * so at most one of them matches, and a number outside all of them keeps the current image.
     */
    private void setToothIcon(int toothNum){
        //Upper
        if(helperClass.isBetween(toothNum,1,3)|| helperClass.isBetween(toothNum,14,16))
            iv_tooth_icon.setImageResource(R.drawable.tooth_3_top);
        if(helperClass.isBetween(toothNum,4,5)|| helperClass.isBetween(toothNum,12,13))
            iv_tooth_icon.setImageResource(R.drawable.tooth_2_top);
        if(helperClass.isBetween(toothNum,7,10))
            iv_tooth_icon.setImageResource(R.drawable.tooth_incisor_top);
        if(toothNum == 6|| toothNum == 11)
            iv_tooth_icon.setImageResource(R.drawable.tooth_1_top);
        //Lower
        if(helperClass.isBetween(toothNum,17,19)|| helperClass.isBetween(toothNum,30,32))
            iv_tooth_icon.setImageResource(R.drawable.tooth_3_bottom);
        if(helperClass.isBetween(toothNum,20,21)|| helperClass.isBetween(toothNum,28,29))
            iv_tooth_icon.setImageResource(R.drawable.tooth_2_bottom);
        if(helperClass.isBetween(toothNum,23,26))
            iv_tooth_icon.setImageResource(R.drawable.tooth_incisor_bottom);
        if(toothNum == 22|| toothNum == 27)
            iv_tooth_icon.setImageResource(R.drawable.tooth_1_bottom);

        // The three gingiva areas that the gingiva spinner selects each have their own icon.
        if(toothNum == 33)
            iv_tooth_icon.setImageResource(R.drawable.gingiva);
        if(toothNum == 34)
            iv_tooth_icon.setImageResource(R.drawable.gingiva_upper);
        if(toothNum == 35)
            iv_tooth_icon.setImageResource(R.drawable.gingiva_lower);
    }

    /**
     * Chooses the five aspect labels by the tooth's range. Gingiva areas fall in no range, so for
     * them the aspect box is hidden and the labels are left as they are.
     */
    private void setTeethAspects(){
        boolean aspects_needed = true;
        if(helperClass.isBetween(toothNum,1,5) || helperClass.isBetween(toothNum,12,16))
            teethAspects = getResources().getStringArray(R.array.upper_jaw_45678);
        else if(helperClass.isBetween(toothNum,6,11))
            teethAspects = getResources().getStringArray(R.array.upper_jaw_123);
        else if(helperClass.isBetween(toothNum,17,21) || helperClass.isBetween(toothNum,28,32))
            teethAspects = getResources().getStringArray(R.array.lower_jaw_45678);
        else if(helperClass.isBetween(toothNum,22,27))
            teethAspects = getResources().getStringArray(R.array.lower_jaw_123);
        else {
            ll_aspects_container.setVisibility(View.GONE);
            aspects_needed = false;
        }

        // Each chosen array must have at least five items.
        if(aspects_needed){
            cb_aspect_1.setText(teethAspects[0]);
            cb_aspect_2.setText(teethAspects[1]);
            cb_aspect_3.setText(teethAspects[2]);
            cb_aspect_4.setText(teethAspects[3]);
            cb_aspect_5.setText(teethAspects[4]);
        }
    }

    /**
     * Builds the date list: today first, then one numeric date per entry in array order. Example:
     * two entries give today, the date of entry 0 and the date of entry 1. Without entries the
     * list is only today.
     */
    private String[] getTreatmentsDates(MedicalRecordEntry[] toothMedicalRecords){
        String[] treatmentsDates = null;
        if(toothMedicalRecords != null){
            treatmentsDates = new String[(toothMedicalRecords.length)+1];
            treatmentsDates[0] = getString(R.string.today);
            for(int x = 1; x < (toothMedicalRecords.length)+1; x++ ){
                treatmentsDates[x] = helperClass.convertTimestampToNumericDate(toothMedicalRecords[x-1].getDatetime()); //simply because we need this to start from position 1, since position 0 is the string for "today".
            }
        }
        else{
            treatmentsDates = new String[1];
            treatmentsDates[0] = getString(R.string.today);
        }

        return treatmentsDates;
    }

    /**
     * Matches by exact string equality, so only records stored with the same day timestamp form
     * are found. A match becomes currentToothMedicalRecord, the record that the save updates.
     */
    private boolean medicalRecordExists(String dateTimestamp){//scans through these medical records to see if the date exists
        boolean toReturn = false;
        if(toothMedicalRecords != null){
            // If several entries carry today's timestamp, the first one in array order is used.
            for (MedicalRecordEntry toothMedicalRecord : toothMedicalRecords){
                Log.i("alert", toothMedicalRecord.getDatetime() + " = " + dateTimestamp);
                if (toothMedicalRecord.getDatetime().equals(dateTimestamp)){
                    currentToothMedicalRecord = toothMedicalRecord;
                    toReturn = true;
                    break;
                }
            }
        }
        return toReturn;
    }
}
