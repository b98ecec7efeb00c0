/*
 * Models one tooth's entry in a patient's medical record and moves it to and from the database
 * through DBOperations. The five aspect digits are packed into one integer for storage by
 * convertArrayToInt and unpacked by setAspectsArray, so each aspect must be a single digit 0 to 9
 * for the round trip to hold. Insert and update send the same column set, while delete targets the
 * patient and tooth pair rather than the record id.
 */
package com.velmebex.dentalassistant.model;

import android.content.ContentValues;
import android.content.Context;

import com.velmebex.dentalassistant.supportclasses.DBOperations;
import com.velmebex.dentalassistant.supportclasses.Helper;

public class MedicalRecordEntry {

    private DBOperations dbOperations;

    // Medical Record Entry Properties
    private long recordId = -1;
    /**
     * -1 marks an id, tooth, case or treatment that has not been set or loaded.
     */
    private long patId = -1;
    private int toothNum = -1;
    private int medicalCase = -1;
    private int medicalTreatment = -1;
    /**
     * Five slots, all 0 until filled; setAspectsArray writes into this same array.
     */
    private int[] aspects = new int[5];
    private String notes = null;
    private String datetime;
    private int status = 0;

    private Helper helperClass = new Helper();


    /*
     * Constructors
     * ----------------------------------------------------------------------------------------------
     */
    // To initiate the object without any parameters
    public MedicalRecordEntry(Context context) {
        dbOperations = new DBOperations(context);
    }

    // To initiate the object and load record from the local database.
    public MedicalRecordEntry(Context context, long patId, int toothNum) {
        dbOperations = new DBOperations(context);
        this.patId = patId;
        this.toothNum = toothNum;

        // Get and set the info from the local database
        MedicalRecordEntry medicalRecordEntry = dbOperations.getMedicalRecordEntry(patId, toothNum);
        // Every field except patId is copied from the fetched entry; patId keeps the constructor
        // argument.
        setRecordId(medicalRecordEntry.getRecordId());
        setToothNum(medicalRecordEntry.getToothNum());
        setMedicalCase(medicalRecordEntry.getMedicalCase());
        setMedicalTreatment(medicalRecordEntry.getMedicalTreatment());
        setAspects(medicalRecordEntry.getAspects());
        setNotes(medicalRecordEntry.getNotes());
        setDatetime(medicalRecordEntry.getDatetime());
        setStatus(medicalRecordEntry.getStatus());
    }

    // To initiate the object and create a record in the local database later.
    public MedicalRecordEntry(Context context, long patId, int toothNum, int medicalCase,
                              int medicalTreatment, int[] aspects,
                              String notes, String datetime) {
        // recordId stays -1 here, so this form suits insertMedicalRecord but not
        // updateMedicalRecord, which selects the row by recordId.
        dbOperations = new DBOperations(context);
        this.patId = patId;
        this.toothNum = toothNum;
        this.medicalCase = medicalCase;
        this.medicalTreatment = medicalTreatment;
        this.aspects = aspects;
        this.notes = notes;
        this.datetime = datetime;
    }

    // To initiate the object from the given values of an existing record
    public MedicalRecordEntry(Context context, long recordId, long patId,
                              int toothNum, int medicalCase, int medicalTreatment, int[] aspects,
                              String notes, String datetime) {
        dbOperations = new DBOperations(context);
        this.recordId = recordId;
        this.patId = patId;
        this.toothNum = toothNum;
        this.medicalCase = medicalCase;
        this.medicalTreatment = medicalTreatment;
        this.aspects = aspects;
        this.notes = notes;
        this.datetime = datetime;
    }
    /*
     * Methods
     * ----------------------------------------------------------------------------------------------
     */
    public long insertMedicalRecord() {
        // status is not among the columns sent, and aspects go out as one packed integer.
        ContentValues medical_record_data = new ContentValues();
        medical_record_data.put("pat_id", patId);
        medical_record_data.put("tooth_num", toothNum);
        medical_record_data.put("medical_case", medicalCase);
        medical_record_data.put("medical_treatment", medicalTreatment);
        medical_record_data.put("aspects", convertArrayToInt(aspects));
        medical_record_data.put("notes", notes);
        medical_record_data.put("datetime", datetime);

        return dbOperations.insertNewMedicalRecord(medical_record_data);
    }

    public boolean deleteMedicalRecord() {
        // Deletes by patient id and tooth number, so recordId need not be set.
        return dbOperations.deleteMedicalRecord(patId, toothNum);
    }

    public boolean updateMedicalRecord() {
        ContentValues medical_record_data = new ContentValues();
        medical_record_data.put("pat_id", patId);
        medical_record_data.put("tooth_num", toothNum);
        medical_record_data.put("medical_case", medicalCase);
        medical_record_data.put("medical_treatment", medicalTreatment);
        medical_record_data.put("aspects", convertArrayToInt(aspects));
        medical_record_data.put("notes", notes);
        medical_record_data.put("datetime", datetime);


        // The row is chosen by recordId, which must come from the loading constructor, the
        // id-carrying constructor or setRecordId.
        return dbOperations.updateMedicalRecord(medical_record_data, recordId);
    }

    // Joins the aspect digits into one number; leading zeros drop, setAspectsArray pads them back
    public int convertArrayToInt(int[] aspects) {
        // Digits are concatenated in order, e.g. {0, 1, 0, 2, 3} gives "01023" and then 1023. An
        // empty array gives "" and too many digits exceed int range, and both make parseInt throw
        // NumberFormatException; an aspect of 10 or more adds extra digits and shifts the others.
        String aspects_string = "";
        for (int aspect : aspects)
            aspects_string += "" + aspect;

        return Integer.parseInt(aspects_string);
    }

    // Left-pads the stored number to five digits, then splits it into one aspect per character
    public void setAspectsArray(String aspects_string) {
        // Five-wide right alignment pads with spaces that become zeros, e.g. "1023" becomes
        // "01023"; text already five or more characters long is left as is.
        aspects_string = String.format("%5s", aspects_string).replace(' ', '0');
        // The lookbehind splits after every character, giving "0", "1", "0", "2", "3"; more than
        // five pieces would overrun aspects and throw ArrayIndexOutOfBoundsException.
        String[] aspects_string_array = aspects_string.split("(?<=.)");

        for (int x = 0; x < aspects_string_array.length; x++) {
            aspects[x] = Integer.parseInt(aspects_string_array[x]);
        }
    }


    /*
       * Getters/Setters
       * ----------------------------------------------------------------------------------------------
       */
    public int[] getAspects() {
        // Returns the internal array itself, so changes by the caller or by setAspectsArray are
        // shared.
        return aspects;
    }

    public void setAspects(int[] aspects) {
        this.aspects = aspects;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getDatetimeString() {
        // Formatting of the stored timestamp is left to Helper.convertTimestampToStringDate.
        return helperClass.convertTimestampToStringDate(datetime);
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public int getMedicalCase() {
        return medicalCase;
    }

    public void setMedicalCase(int medicalCase) {
        this.medicalCase = medicalCase;
    }

    public int getMedicalTreatment() {
        return medicalTreatment;
    }

    public void setMedicalTreatment(int medicalTreatment) {
        this.medicalTreatment = medicalTreatment;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public long getPatId() {
        return patId;
    }

    public void setPatId(long patId) {
        this.patId = patId;
    }

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getToothNum() {
        return toothNum;
    }

    public void setToothNum(int toothNum) {
        this.toothNum = toothNum;
    }
}
