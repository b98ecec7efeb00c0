/*
 * Supplies a ListView with one row per entry of a MedicalRecord, showing the entry's date, the
 * tooth name and number, a jaw and side description, and an icon. Tooth numbers 1 to 32 are single
 * teeth; 33, 34 and 35 are treated as the gingiva of both jaws, the upper jaw and the lower jaw.
 * getView fills each row from the entry at its position, and hides the date when it equals the
 * previous entry's date, which groups consecutive entries under one date.
 */
package com.velmebex.dentalassistant.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmebex.dentalassistant.R;
import com.velmebex.dentalassistant.model.MedicalRecord;
import com.velmebex.dentalassistant.model.MedicalRecordEntry;
import com.velmebex.dentalassistant.supportclasses.Helper;

public class TeethTreatmentsListViewAdapter extends BaseAdapter {
    // Variables
    public View customView;
    public MedicalRecord medicalRecord;
    public Context context;
    private MedicalRecordEntry medicalRecordEntry;
    /**
     * These views belong to the row being built in the current getView call and are replaced on
     * every call, so setToothIcon is only meaningful during that call.
     */
    private TextView tv_tooth_name, tv_appointment_date, tv_tooth_info;
    private ImageView iv_tooth_icon;
    /**
     * The initial array sizes don't matter: getView replaces both arrays with resource arrays that
     * are indexed by toothNum - 1.
     */
    private String[] teethNames = new String[8];
    private String[] teethNumbers = new String[32];
    private Helper helperClass = new Helper();

    //constructor
    public TeethTreatmentsListViewAdapter(Context context, MedicalRecord medicalRecord) {
        this.context = context;
        this.medicalRecord = medicalRecord;
    }

    /**
     * Unlike getItem, this calls medicalRecord without a null check.
     */
    public int getCount() {
        // returns the total amount of items in the ListView
        return medicalRecord.getMedicalRecordEntryCount();
    }

    public Object getItem(int position) {
        // returns the object at the position of the item within the list
        return medicalRecord != null ? medicalRecord.getMedicalRecordEntryAtPosition(position) : null;
    }

    /**
     * Row ids are the entries' record ids rather than list positions.
     */
    public long getItemId(int position) {
        // returns the id for the item at the position within the list
        return medicalRecord.getMedicalRecordEntryAtPosition(position).getRecordId();
    }


    // Handles the creation of a view within the ListView
    @SuppressLint("ViewHolder")
    public View getView(int position, View convertView, ViewGroup parent) {
        // inflate the custom row layout
        customView = LayoutInflater.from(context).inflate(R.layout.treatment_tooth_custom_row, parent, false);
        //link the views

        tv_appointment_date = (TextView) customView.findViewById(R.id.tv_appointment_date);
        tv_tooth_name = (TextView) customView.findViewById(R.id.tv_tooth_name);
        tv_tooth_info = (TextView) customView.findViewById(R.id.tv_tooth_info);
        iv_tooth_icon = (ImageView) customView.findViewById(R.id.iv_tooth_icon);

        // link the data
        medicalRecordEntry = medicalRecord.getMedicalRecordEntryAtPosition(position);
        teethNames = context.getResources().getStringArray(R.array.teeth_names);
        teethNumbers = context.getResources().getStringArray(R.array.index_to_num);

        // The date is hidden only when it equals the previous entry's date, so grouping works only
        // if entries with the same datetime are adjacent; e.g. rows 0 and 1 with the same datetime
        // show the date on row 0 alone.
        tv_appointment_date.setText(helperClass.convertTimestampToStringDate(medicalRecordEntry.getDatetime()));
        if(position != 0) {
            if (medicalRecordEntry.getDatetime().equals(medicalRecord.getMedicalRecordEntryAtPosition(position - 1).getDatetime())) {
                tv_appointment_date.setVisibility(View.GONE);
            }
        }

        tv_tooth_info.setText(getToothInfo(medicalRecordEntry.getToothNum()));
        setToothIcon(medicalRecordEntry.getToothNum());
        Log.i("alert","Tooth Number: "+medicalRecordEntry.getToothNum());
        if(!helperClass.isBetween(medicalRecordEntry.getToothNum(),33,35)) {
            // Teeth get the name plus their number from index_to_num; e.g. tooth 5 shows
            // teethNames[4] followed by teethNumbers[4] in brackets. Gingiva numbers take only
            // teethNames, so teeth_names needs entries for them as well.
            tv_tooth_name.setText(teethNames[medicalRecordEntry.getToothNum() - 1] + " (" + teethNumbers[medicalRecordEntry.getToothNum() - 1] + ")");

        } else {
            tv_tooth_name.setText(teethNames[medicalRecordEntry.getToothNum() - 1]);
        }
        return customView;
    }

    /**
     * Each check stands alone; a number that matches none leaves the image the row layout set.
     */
    private void setToothIcon(int toothNum) {
        // Upper molars
        if (helperClass.isBetween(toothNum, 1, 3) || helperClass.isBetween(toothNum, 14, 16)) {
            iv_tooth_icon.setImageResource(R.drawable.tooth_3_top);
        }
        // upper 2nd middle
        if (helperClass.isBetween(toothNum, 4, 5) || helperClass.isBetween(toothNum, 12, 13)) {
            iv_tooth_icon.setImageResource(R.drawable.tooth_2_top);
        }

        // incisor
        if (helperClass.isBetween(toothNum, 7, 10)) {
            iv_tooth_icon.setImageResource(R.drawable.tooth_incisor_top);
        }

        // canine
        if (toothNum == 6 || toothNum == 11) {
            iv_tooth_icon.setImageResource(R.drawable.tooth_1_top);
        }

        // Lower molars
        if (helperClass.isBetween(toothNum, 17, 19) || helperClass.isBetween(toothNum, 30, 32)) {
            iv_tooth_icon.setImageResource(R.drawable.tooth_3_bottom);
        }

        // Lower 2nd middle
        if (helperClass.isBetween(toothNum, 20, 21) || helperClass.isBetween(toothNum, 28, 29)) {
            iv_tooth_icon.setImageResource(R.drawable.tooth_2_bottom);
        }

        // Lower incisor
        if (helperClass.isBetween(toothNum, 23, 26)) {
            iv_tooth_icon.setImageResource(R.drawable.tooth_incisor_bottom);
        }

        // Lower canine
        if (toothNum == 22 || toothNum == 27) {
            iv_tooth_icon.setImageResource(R.drawable.tooth_1_bottom);
        }

        if(toothNum == 33){
            // Both jaws
            iv_tooth_icon.setImageResource(R.drawable.gingiva);
        }

        if(toothNum == 34){
            // Upper jaw
            iv_tooth_icon.setImageResource(R.drawable.gingiva_upper);
        }

        if(toothNum == 35){
            // Lower jaw
            iv_tooth_icon.setImageResource(R.drawable.gingiva_lower);
        }
    }

    /**
     * Builds the jaw label, then appends " | " and a side for single teeth only. Example: tooth 10
     * lies in 1 to 16, so it is upper jaw, and it lies outside both 1 to 8 and 25 to 32, so it is
     * the right side. Tooth 34 is upper jaw, with no side added.
     */
    private String getToothInfo(int toothNum) {
        String toothInfo = "";
        if(toothNum == 33) {
            toothInfo = context.getString(R.string.both_jaws);
        }
        else if( helperClass.isBetween(toothNum,1,16) || toothNum == 34) {
            toothInfo = context.getString(R.string.upper_jaw);
        } else if( !helperClass.isBetween(toothNum,1,16) || toothNum == 35) {
            toothInfo = context.getString(R.string.lower_jaw);
        }

        if(!helperClass.isBetween(toothNum,33,35)) {
            toothInfo += " | ";
            if(helperClass.isBetween(toothNum,1,8) || helperClass.isBetween(toothNum,25,32)) {
                toothInfo += context.getString(R.string.left_side);
            } else {
                toothInfo += context.getString(R.string.right_side);
            }
        }
        return toothInfo;
    }

}
