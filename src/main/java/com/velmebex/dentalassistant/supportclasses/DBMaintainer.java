/*
 * Creates the local SQLite schema for patients, their appointments, per-tooth medical records and
 * notes. SQLiteOpenHelper calls onCreate when the database file does not yet exist, and
 * DBOperations reaches these tables through this helper.
 */
package com.velmebex.dentalassistant.supportclasses;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBMaintainer extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "dentist.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, whose body leaves the tables as
     * they are.
     */
    private static final int DATABASE_VERSION = 1;

    public DBMaintainer(Context c) {
        super(c, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every table ends with backup_id and backup_status, which default to 0 when an insert
        // leaves them out.
        db.execSQL("CREATE TABLE patient (_pat_id INTEGER PRIMARY KEY, pat_name TEXT NOT NULL, pat_age INTEGER UNSIGNED NOT NULL, pat_gender INTEGER UNSIGNED NOT NULL, pat_phone_no TEXT, backup_id INTEGER DEFAULT 0, backup_status INTEGER DEFAULT 0 ) ");
        // Each appointment stores its day in app_date and the full moment in app_datetime, so it
        // can be selected by day and ordered by time.
        db.execSQL("CREATE TABLE appointment (_app_id INTEGER PRIMARY KEY, pat_id INTEGER UNSIGNED NOT NULL, app_date DATE  NOT NULL, app_datetime DATETIME  NOT NULL, app_status INTEGER UNSIGNED, backup_id INTEGER DEFAULT 0, backup_status INTEGER DEFAULT 0, FOREIGN KEY(pat_id) REFERENCES patient(_pat_id))");
        db.execSQL("CREATE TABLE medical_record ( _record_id INTEGER PRIMARY KEY, pat_id INTEGER UNSIGNED NOT NULL, tooth_num INTEGER UNSIGNED NOT NULL, medical_case INTEGER UNSIGNED NOT NULL, medical_treatment INTEGER UNSIGNED NOT NULL, aspects INTEGER UNSIGNED NOT NULL, notes TEXT, datetime DATETIME UNSIGNED NOT NULL, backup_id INTEGER DEFAULT 0, backup_status INTEGER DEFAULT 0, FOREIGN KEY(pat_id) REFERENCES patient(_pat_id) )");
        db.execSQL("CREATE TABLE notes (_note_id INTEGER PRIMARY KEY, pat_id TEXT NOT NULL, note_text TEXT, datetime DATETIME UNSIGNED NOT NULL, backup_id INTEGER DEFAULT 0, backup_status INTEGER DEFAULT 0, FOREIGN KEY(pat_id) REFERENCES patient(_pat_id) )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
