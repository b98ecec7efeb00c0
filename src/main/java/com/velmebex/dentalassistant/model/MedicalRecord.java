/*
 * Loads every medical record entry for one patient once, in the constructor, and serves that
 * snapshot by position or filtered by tooth number. Later database changes are not seen until a
 * new object is built.
 */
package com.velmebex.dentalassistant.model;

import android.content.Context;
import android.util.Log;

import com.velmebex.dentalassistant.supportclasses.DBOperations;

public class MedicalRecord {

    private DBOperations dbOperations;

    private long pat_id = 0;
    private MedicalRecordEntry[] teethMedicalRecordEntry;

    public MedicalRecord(Context context, long pat_id) {
        dbOperations = new DBOperations(context);
        this.pat_id = pat_id;

        teethMedicalRecordEntry = dbOperations.getMedicalRecord(this.pat_id);
    }

    /**
     * position must lie in 0 to getMedicalRecordEntryCount() - 1; the method adds no bounds check
     * of its own.
     */
    public MedicalRecordEntry getMedicalRecordEntryAtPosition(int position) {
        return teethMedicalRecordEntry[position];
    }

    /**
     * Makes two passes: the first counts matching entries to size the result, the second copies
     * them in stored order. Returns null, not an empty array, when nothing was loaded or no entry
     * matches.
     */
    public MedicalRecordEntry[] getToothMedicalRecordEntry(int toothNum) {
        MedicalRecordEntry[] toothMedicalRecordEntry = null;
        if (teethMedicalRecordEntry != null) {
            int x = 0;
            int y = 0;
            for (MedicalRecordEntry m : teethMedicalRecordEntry) {
                if (m.getToothNum() == toothNum) {
                    x++;
                }
            }
            if (x > 0) {
                toothMedicalRecordEntry = new MedicalRecordEntry[x];
                for (MedicalRecordEntry m : teethMedicalRecordEntry) {
                    Log.i("alert", "Stored Number: " + m.getToothNum() + " = " + toothNum);
                    if (m.getToothNum() == toothNum) {
                        toothMedicalRecordEntry[y] = m;
                        y++;
                    }
                }
            }
        }
        return toothMedicalRecordEntry;
    }

    public int getMedicalRecordEntryCount() {
        return teethMedicalRecordEntry != null ? teethMedicalRecordEntry.length : 0;
    }

}
