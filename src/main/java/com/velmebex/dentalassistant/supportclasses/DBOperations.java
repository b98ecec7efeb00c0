/*
 * Reads and writes the patient, appointment, medical_record and notes tables that DBMaintainer
 * creates, turning rows into Patient, Appointment, MedicalRecordEntry and Notes objects built with
 * the stored Context. Every method gets the database from the one helper, and most store it and
 * their cursor in instance fields that each call overwrites, so calls running at once on one
 * instance share those fields. Single-row lookups that find nothing return an object holding only
 * its constructor defaults rather than null. getMedicalRecord is the exception and returns null
 * for a patient with no records, while the list methods return an empty list. The insert methods
 * close the database after writing.
 */
package com.velmebex.dentalassistant.supportclasses;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velmebex.dentalassistant.model.Appointment;
import com.velmebex.dentalassistant.model.MedicalRecordEntry;
import com.velmebex.dentalassistant.model.Notes;
import com.velmebex.dentalassistant.model.Patient;

import java.util.ArrayList;
import java.util.List;

public class DBOperations {
    /**
     * Built in the constructor and reused by every method to open the database.
     */
    DBMaintainer dbHelper = null;
    /**
     * Hold the database and cursor of the latest call; each method replaces them.
     */
    SQLiteDatabase database = null;
    Cursor cursor = null;
    Context context;

    public DBOperations(Context c) {
        this.context = c;
        dbHelper = new DBMaintainer(c);
    }

//**************************** PATIENTS TABLE MANAGEMENT *********************************************//

    public boolean patientExists(String patName){
        // Matches pat_name exactly through a bound argument, so SQLite's default text comparison
        // is case-sensitive, and any number of matching rows counts as existing.
        String selectQuery = "SELECT _pat_id FROM patient WHERE pat_name = ?";
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(patName)});
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * Returns the _pat_id of the first row whose pat_phone_no equals the text exactly, or 0 when
     * no row matches. With no ORDER BY, which row comes first when several share a number is not
     * fixed.
     */
    public long patientNumberExists(String patPhoneNo){
        long patId = 0;
        String selectQuery = "SELECT _pat_id FROM patient WHERE pat_phone_no = ?";
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(patPhoneNo)});
        int count = cursor.getCount();
        if (count > 0) {
            cursor.moveToFirst();
            patId = cursor.getLong(0);
        }
        cursor.close();
        return patId;
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for example when
     * values leaves out a NOT NULL column such as pat_name.
     */
    public long insertNewPatient(ContentValues values) {
        this.database = this.dbHelper.getWritableDatabase();
        long id = this.database.insert("patient", null, values);
        this.database.close();
        return id;
    }

    /**
     * Looks up by id. The id is not set on the result, and a miss leaves the Patient holding only
     * its constructor defaults.
     */
    public Patient getPatientData(long patId) {
        Patient patient = new Patient(this.context);
        String selectQuery = "SELECT pat_name, pat_age, pat_gender, pat_phone_no FROM patient WHERE _pat_id = "+patId;
        this.database = this.dbHelper.getWritableDatabase();
        this.cursor = this.database.rawQuery(selectQuery, null);
        if (this.cursor.moveToFirst()) {
            patient.setPatName(this.cursor.getString(0));
            patient.setPatAge(this.cursor.getInt(1));
            patient.setPatGender(this.cursor.getInt(2));
            patient.setPatMobile(this.cursor.getString(3));
        }
        this.cursor.close();
        return patient;
    }

    /**
     * Looks up by exact name. With duplicate names the first row returned wins, and the name
     * itself is not set on the result.
     */
    public Patient getPatientData(String patName) {
        Patient patient = new Patient(this.context);
        String selectQuery = "SELECT _pat_id, pat_age, pat_gender, pat_phone_no FROM patient WHERE pat_name = ?";
        this.database = this.dbHelper.getWritableDatabase();
        this.cursor = this.database.rawQuery(selectQuery, new String[]{String.valueOf(patName)});
        if (this.cursor.moveToFirst()) {
            patient.setPatId(this.cursor.getInt(0));
            patient.setPatAge(this.cursor.getInt(1));
            patient.setPatGender(this.cursor.getInt(2));
            patient.setPatMobile(this.cursor.getString(3));
        }
        this.cursor.close();
        return patient;
    }

    /**
     * True only when exactly one row changed. Since _pat_id is the primary key, a false result
     * means no patient has this id.
     */
    public boolean updatePatientData(ContentValues values, long patId) {
        this.database = this.dbHelper.getWritableDatabase();
        int affectedRows = this.database.update("patient", values, "_pat_id="+patId, null);
        return affectedRows == 1;
    }

    /**
     * Removes only the patient row. Appointments, records and notes for the same id have their own
     * delete methods: deletePatientAppointments, deletePatientMedicalRecord and deleteNotes.
     */
    public boolean deletePatient(long patId) {
        this.database = this.dbHelper.getWritableDatabase();
        int deletedRows = this.database.delete("patient", "_pat_id="+patId, null);
        return deletedRows > 0;
    }

    /**
     * Passing "*" lists every patient. Any other input matches as a substring of pat_name, and
     * SQLite's LIKE ignores ASCII case, so "sam" finds "Samir". Newest ids come first, and a null
     * input throws NullPointerException at equals.
     */
    public List<Patient> getAllPatients(String search_input) {
        List<Patient> patientsList = new ArrayList<>();
        String condition = "";
        String[] selectionArgs = null;
        if (!search_input.equals("*")) {
            // The trailing space keeps this clause apart from ORDER BY once the strings are
            // joined.
            condition = "WHERE pat_name LIKE ? ";
            selectionArgs = new String[]{"%"+search_input+"%"};
        }
        String selectQuery = "SELECT _pat_id, pat_name, pat_age, pat_gender, pat_phone_no FROM patient " +condition+ "ORDER BY _pat_id DESC";
        this.database = this.dbHelper.getWritableDatabase();
        this.cursor = this.database.rawQuery(selectQuery, selectionArgs);

        // moveToFirst is false on an empty result, so a search with no hits returns an empty list,
        // not null.
        if (this.cursor.moveToFirst()) {
            do {
                Patient patient = new Patient(this.context);
                patient.setPatId(this.cursor.getInt(0));
                patient.setPatName(this.cursor.getString(1));
                patient.setPatAge(this.cursor.getInt(2));
                patient.setPatGender(this.cursor.getInt(3));
                patient.setPatMobile(this.cursor.getString(4));
                patientsList.add(patient);
            } while (this.cursor.moveToNext());
        }
        this.cursor.close();
        return patientsList;
    }


    //**************************** APPOINTMENTS TABLE MANAGEMENT *********************************************//

    public long insertNewAppointment(ContentValues values) {
        // Returns the new row id, or -1 if SQLite rejects the row.
        this.database = this.dbHelper.getWritableDatabase();
        long id = this.database.insert("appointment", null, values);
        this.database.close();
        return id;
    }

    /**
     * Returns that day's appointments with app_status 0, earliest app_datetime first.
     */
    public List<Appointment> getAppointments(String app_date) {
        List<Appointment> appointmentList = new ArrayList<>();
        // app_date goes into the SQL text unquoted, so the caller must pass it in a form SQLite
        // reads as a literal, such as a numeric timestamp string.
        String selectQuery = "SELECT pat_id, app_date, app_datetime, app_status, _app_id FROM  appointment WHERE app_date = "+app_date+" AND app_status = 0 ORDER BY app_datetime ASC";
        this.database = this.dbHelper.getWritableDatabase();
        this.cursor = this.database.rawQuery(selectQuery, null);
        if (this.cursor.moveToFirst()) {
            do {
                Appointment appointment = new Appointment(this.context);
                appointment.setPatId(this.cursor.getLong(0));
                appointment.setAppDate(this.cursor.getString(1));
                appointment.setAppDatetime(this.cursor.getString(2));
                appointment.setStatus(this.cursor.getInt(3));
                appointment.setAppId(this.cursor.getInt(4));
                appointmentList.add(appointment);
            } while (this.cursor.moveToNext());
        }
        this.cursor.close();
        return appointmentList;
    }

    /**
     * Takes rows with status 0 sorted ascending under LIMIT 1, so the result is the patient's
     * earliest booked appointment. With none, the Appointment keeps its constructor defaults.
     */
    public Appointment getPatientBookedAppointment(Patient patient) {
        String selectQuery = "SELECT pat_id, app_date, app_datetime, app_status, _app_id FROM  appointment WHERE pat_id = "+patient.getPatId()+" AND app_status = 0 ORDER BY app_datetime ASC LIMIT 1";
        this.database = this.dbHelper.getWritableDatabase();
        this.cursor = this.database.rawQuery(selectQuery, null);
        Appointment appointment = new Appointment(this.context);
        if (this.cursor.moveToFirst()) {
            appointment.setPatId(this.cursor.getInt(0));
            appointment.setAppDate(this.cursor.getString(1));
            appointment.setAppDatetime(this.cursor.getString(2));
            appointment.setStatus(this.cursor.getInt(3));
            appointment.setAppId(this.cursor.getInt(4));
        }
        this.cursor.close();
        return appointment;
    }

    /**
     * Status-1 rows sorted descending with LIMIT 1, so this returns the latest such appointment.
     */
    public Appointment getPatientLastAppointment(Patient patient) {
        String selectQuery = "SELECT pat_id, app_date, app_datetime, app_status, _app_id FROM  appointment WHERE pat_id = "+patient.getPatId()+" AND app_status = 1 ORDER BY app_datetime DESC LIMIT 1";
        this.database = this.dbHelper.getWritableDatabase();
        this.cursor = this.database.rawQuery(selectQuery, null);
        Appointment appointment = new Appointment(this.context);
        // If the patient has no status-1 appointment, the returned object keeps its constructor
        // defaults.
        if (this.cursor.moveToFirst()) {
            appointment.setPatId(this.cursor.getInt(0));
            appointment.setAppDate(this.cursor.getString(1));
            appointment.setAppDatetime(this.cursor.getString(2));
            appointment.setStatus(this.cursor.getInt(3));
            appointment.setAppId(this.cursor.getInt(4));
        }
        this.cursor.close();
        return appointment;
    }

    public boolean updateAppointmentData(ContentValues values, long appId) {
        this.database = this.dbHelper.getWritableDatabase();
        // _app_id is the primary key, so a result of true means the one matching row changed.
        int affectedRows = this.database.update("appointment", values, "_app_id="+appId, null);
        return affectedRows == 1;
    }

    public boolean deleteAppointment(long appId) {
        this.database = this.dbHelper.getWritableDatabase();
        int deletedRows = this.database.delete("appointment", "_app_id="+appId, null);
        return deletedRows > 0;
    }

    /**
     * Removes every appointment of the patient whatever its status, and returns false when there
     * were none.
     */
    public boolean deletePatientAppointments(long patId) {
        this.database = this.dbHelper.getWritableDatabase();
        int deletedRows = this.database.delete("appointment", "pat_id="+patId, null);
        return deletedRows > 0;
    }


//**************************** MEDICAL RECORD TABLE MANAGEMENT *********************************************//

    public long insertNewMedicalRecord(ContentValues values) {
        // Returns the new _record_id, or -1 if the insert fails, for example when tooth_num or
        // medical_case is missing.
        this.database = this.dbHelper.getWritableDatabase();
        long id = this.database.insert("medical_record", null, values);
        this.database.close();
        return id;
    }

    /**
     * Reads the first record for this patient and tooth. Status 1 is set only when a row was
     * found, so a miss leaves the entry's constructor-default status.
     */
    public MedicalRecordEntry getMedicalRecordEntry(long patId, int toothNum) {
        String selectQuery = "SELECT _record_id, tooth_num, medical_case, medical_treatment, aspects, notes,datetime FROM  medical_record WHERE pat_id = "+patId+" AND tooth_num = "+toothNum;
        this.database = this.dbHelper.getWritableDatabase();
        this.cursor = this.database.rawQuery(selectQuery, null);
        MedicalRecordEntry medicalRecordEntry = new MedicalRecordEntry(this.context);
        if (this.cursor.moveToFirst()) {
            medicalRecordEntry.setRecordId(this.cursor.getInt(0));
            medicalRecordEntry.setToothNum(this.cursor.getInt(1));
            medicalRecordEntry.setMedicalCase(this.cursor.getInt(2));
            medicalRecordEntry.setMedicalTreatment(this.cursor.getInt(3));
            medicalRecordEntry.setAspectsArray(this.cursor.getString(4));
            medicalRecordEntry.setNotes(this.cursor.getString(5));
            medicalRecordEntry.setDatetime(this.cursor.getString(6));
            medicalRecordEntry.setStatus(1);
        }
        this.cursor.close();
        return medicalRecordEntry;
    }

    /**
     * Deletes every record row for that tooth of the patient, and returns false when none existed.
     */
    public boolean deleteMedicalRecord(long patId, int toothNum) {
        this.database = this.dbHelper.getWritableDatabase();
        int deletedRows = this.database.delete("medical_record", "pat_id="+patId+" AND tooth_num = "+toothNum, null);
        return deletedRows > 0;
    }

    public boolean deletePatientMedicalRecord(long patId) {
        this.database = this.dbHelper.getWritableDatabase();
        int deletedRows = this.database.delete("medical_record", "pat_id="+patId, null);
        return deletedRows > 0;
    }

    /**
     * True only when the row with this _record_id changed.
     */
    public boolean updateMedicalRecord(ContentValues values, long recordId) {
        this.database = this.dbHelper.getWritableDatabase();
        int affectedRows = this.database.update("medical_record", values, "_record_id="+recordId, null);
        return affectedRows == 1;
    }

    /**
     * Returns the patient's records newest datetime first, in an array sized from the cursor
     * count. It returns null when there are none, so callers must check for null, unlike with the
     * list methods.
     */
    public MedicalRecordEntry[] getMedicalRecord(long patId) {
        MedicalRecordEntry[] medicalRecordEntry;
        String selectQuery = "SELECT _record_id, tooth_num,medical_case, medical_treatment, aspects, notes,datetime FROM  medical_record WHERE pat_id = "+patId+" ORDER BY datetime DESC ";
        this.database = this.dbHelper.getWritableDatabase();
        this.cursor = this.database.rawQuery(selectQuery, null);
        int count = this.cursor.getCount();
        if (count > 0) {
            if (this.cursor.moveToFirst()) {
                medicalRecordEntry = new MedicalRecordEntry[count];
                // x advances once per row walked, and the count was taken from the same cursor, so
                // x stays below the array length.
                int x = 0;
                do {
                    medicalRecordEntry[x] = new MedicalRecordEntry(this.context);
                    medicalRecordEntry[x].setRecordId(this.cursor.getInt(0));
                    medicalRecordEntry[x].setToothNum(this.cursor.getInt(1));
                    medicalRecordEntry[x].setMedicalCase(this.cursor.getInt(2));
                    medicalRecordEntry[x].setMedicalTreatment(this.cursor.getInt(3));
                    medicalRecordEntry[x].setAspectsArray(this.cursor.getString(4));
                    medicalRecordEntry[x].setNotes(this.cursor.getString(5));
                    medicalRecordEntry[x].setDatetime(this.cursor.getString(6));
                    medicalRecordEntry[x].setStatus(1);
                    x++;
                } while (this.cursor.moveToNext());
            } else {
                medicalRecordEntry = null;
            }
        }else {
            medicalRecordEntry = null;
        }
        this.cursor.close();
        return medicalRecordEntry;
    }

//**************************** NOTES TABLE MANAGEMENT *********************************************//

    public long insertNote(ContentValues values) {
        // Returns the new _note_id, or -1 if the insert fails.
        this.database = this.dbHelper.getWritableDatabase();
        long id = this.database.insert("notes", null, values);
        this.database.close();
        return id;
    }

    /**
     * Removes every note row for the patient, and returns false when there were none.
     */
    public boolean deleteNotes(long patId) {
        this.database = this.dbHelper.getWritableDatabase();
        int deleteNote = this.database.delete("notes", "pat_id="+patId, null);
        return deleteNote > 0;
    }

    /**
     * Only the first matching note row is read. With none, the Notes object keeps its constructor
     * defaults.
     */
    public Notes getPatientNotes(long patId) {
        String selectQuery = "SELECT _note_id, pat_id, note_text, datetime FROM  notes WHERE pat_id = "+patId;
        this.database = this.dbHelper.getWritableDatabase();
        this.cursor = this.database.rawQuery(selectQuery, null);
        Notes notes = new Notes(this.context);
        if (this.cursor.moveToFirst()) {
            notes.setNoteId(this.cursor.getInt(0));
            notes.setPatId(this.cursor.getInt(1));
            notes.setNote(this.cursor.getString(2));
            notes.setNoteDate(this.cursor.getString(3));
        }
        this.cursor.close();
        return notes;
    }

}
