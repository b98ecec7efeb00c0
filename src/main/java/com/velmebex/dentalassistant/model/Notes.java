/*
 * Holds one patient note and passes it to DBOperations for loading, insertion and deletion. The
 * patId constructor copies all four fields from the stored note, while the three-value constructor
 * prepares a new note whose noteId stays 0.
 */
package com.velmebex.dentalassistant.model;

import android.content.ContentValues;
import android.content.Context;

import com.velmebex.dentalassistant.supportclasses.DBOperations;

public class Notes {

    private DBOperations dbOperations;

    private long noteId = 0;
    private long patId = 0;
    private String note = "";
    private String noteDate = "";

    public Notes(Context context) {
        dbOperations = new DBOperations(context);
    }

    public Notes(Context context, long patId) {
        dbOperations = new DBOperations(context);

        // DBOperations returns a Notes object whose values are copied field by field, so patId
        // here is taken from the loaded note rather than from the argument.
        Notes notes = dbOperations.getPatientNotes(patId);
        setNoteId(notes.getNoteId());
        setPatId(notes.getPatId());
        setNote(notes.getNote());
        setNoteDate(notes.getNoteDate());
    }

    public Notes(Context context, long patId, String note, String noteDate) {
        dbOperations = new DBOperations(context);
        this.patId = patId;
        this.note = note;
        this.noteDate = noteDate;
    }

    /**
     * noteId is not sent, and the note text goes to the note_text column.
     */
    public long insertNote() {
        ContentValues note_data = new ContentValues();
        note_data.put("pat_id", patId);
        note_data.put("note_text", note);
        note_data.put("datetime", noteDate);

        return dbOperations.insertNote(note_data);
    }

    /**
     * Deletion is keyed on patId, not noteId.
     */
    public boolean deleteNotes() {
        return dbOperations.deleteNotes(patId);
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNoteDate() {
        return noteDate;
    }

    public void setNoteDate(String noteDate) {
        this.noteDate = noteDate;
    }

    public long getNoteId() {
        return noteId;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public long getPatId() {
        return patId;
    }

    public void setPatId(long patId) {
        this.patId = patId;
    }
}
