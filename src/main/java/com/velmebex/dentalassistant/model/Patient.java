/*
 * Represents a patient and routes its reads and writes through DBOperations, which also builds the
 * Patient objects it returns. Constructors either copy values passed in or load a stored patient
 * by id or by name. deletePatient removes the patient's notes, medical records and appointments
 * before the patient row. Appointments are fetched on demand by passing this object to
 * DBOperations, and the MedicalRecord field is filled only by setMr.
 */
package com.velmebex.dentalassistant.model;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.velmebex.dentalassistant.supportclasses.DBOperations;
import com.velmebex.dentalassistant.supportclasses.Helper;

import java.util.List;

public class Patient {

    private DBOperations dbOperations;

    private long patId = 0;
    private String patName = null;
    private int patAge = 0;
    private int patGender = 0;
    private String patMobile = null;
    private Appointment appointment = null;
    private MedicalRecord mr = null;
    private Helper helperClass = new Helper();

    public Patient(Context context) {
        dbOperations = new DBOperations(context);
    }

    public Patient(Context context, long patId) {
        dbOperations = new DBOperations(context);
        this.patId = patId;

        // The loaded age is copied with getPatAge(false), i.e. the raw stored value, and patId
        // keeps the argument.
        Patient patient = dbOperations.getPatientData(patId);
        patName = patient.getPatName();
        patAge = patient.getPatAge(false);
        patGender = patient.getPatGender();
        patMobile = patient.getPatMobile();
    }

    public Patient(Context context, long patId, String name, int age, int gender, String mobile) {
        dbOperations = new DBOperations(context);
        this.patId = patId;
        patName = name;
        patAge = age;
        patGender = gender;
        patMobile = mobile;
    }

    public Patient(Context context, String patName) {
        dbOperations = new DBOperations(context);
        // Looked up by name; patId comes from the stored row, while patName keeps the argument.
        Patient patient = dbOperations.getPatientData(patName);
        this.patId = patient.getPatId();
        this.patName = patName;
        patAge = patient.getPatAge(false);
        patGender = patient.getPatGender();
        patMobile = patient.getPatMobile();
    }

    public Patient(Context context, String name, int age, int gender, String mobile) {
        dbOperations = new DBOperations(context);
        patName = name;
        patAge = age;
        patGender = gender;
        patMobile = mobile;
    }

    public boolean patientExists() {
        // Checks by patName alone; age, gender and mobile play no part.
        return dbOperations.patientExists(patName);
    }

    public long patientNumberExists(String patMobile) {
        // Uses the argument, not this object's patMobile, and returns the long that DBOperations
        // gives back.
        return dbOperations.patientNumberExists(patMobile);
    }

    public long insertNewPatient() {
        ContentValues patient_data = new ContentValues();
        patient_data.put("pat_name", patName);
        patient_data.put("pat_age", patAge);
        patient_data.put("pat_gender", patGender);
        patient_data.put("pat_phone_no", patMobile);

        return dbOperations.insertNewPatient(patient_data);
    }

    public boolean updatePatientInfo() {
        ContentValues patient_data = new ContentValues();
        patient_data.put("pat_name", patName);
        patient_data.put("pat_age", patAge);
        patient_data.put("pat_gender", patGender);
        patient_data.put("pat_phone_no", patMobile);

        return dbOperations.updatePatientData(patient_data, patId);
    }

    public boolean deletePatient() {
        // The results of the first three deletes are ignored; only the patient-row delete decides
        // the returned value.
        dbOperations.deleteNotes(patId);
        dbOperations.deletePatientMedicalRecord(patId);
        dbOperations.deletePatientAppointments(patId);
        return dbOperations.deletePatient(patId);
    }

    public List<Patient> getAllPatients(String search_input) {
        return dbOperations.getAllPatients(search_input);
    }

    public String[] getPatientsNames() {
        // Passes the literal "*" as search input and keeps list order; an empty list yields an
        // empty array.
        List<Patient> patientsList = getAllPatients("*");
        String[] patients_names = new String[patientsList.size()];
        for (int x = 0; x < patientsList.size(); x++) {
            patients_names[x] = patientsList.get(x).getPatName();
        }
        return patients_names;
    }

    public long getPatId() {
        return patId;
    }

    public void setPatId(long patId) {
        this.patId = patId;
    }

    public String getPatName() {
        return patName;
    }

    public void setPatName(String patName) {
        this.patName = patName;
    }

    // With sub, the stored value is subtracted from the current year
    public int getPatAge(boolean sub) {
        // Integer.parseInt throws NumberFormatException if the helper's year string is not
        // numeric; with sub false the stored value comes back unchanged, which is how the loading
        // constructors copy it.
        int currentYear = Integer.parseInt(helperClass.getCurrentYearString());
        Log.i("alert", "currentYear: " + currentYear);
        Log.i("alert", "patAge: " + patAge);
        // This log line prints the subtraction even when sub is false.
        Log.i("alert", "returned Age: " + (currentYear - patAge));
        return sub ? currentYear - patAge : patAge;
    }

    public void setPatAge(int patAge) {
        this.patAge = patAge;
    }

    public int getPatGender() {
        return patGender;
    }

    public void setPatGender(int patGender) {
        this.patGender = patGender;
    }

    public Appointment getBookedAppointment() {
        // Re-queries the database on every call and also stores the result in the appointment
        // field.
        setAppointment(dbOperations.getPatientBookedAppointment(this));
        return appointment;
    }

    public Appointment getLastAppointment() {
        // Unlike getBookedAppointment, the result is not kept on this object.
        return dbOperations.getPatientLastAppointment(this);
    }

    public void setAppointment(Appointment appointment) {
        this.appointment = appointment;
    }

    public MedicalRecord getMr() {
        // Null unless setMr was called; no constructor fills it.
        return mr;
    }

    public void setMr(MedicalRecord mr) {
        this.mr = mr;
    }

    public String getPatMobile() {
        return patMobile;
    }

    public void setPatMobile(String patMobile) {
        this.patMobile = patMobile;
    }
}
