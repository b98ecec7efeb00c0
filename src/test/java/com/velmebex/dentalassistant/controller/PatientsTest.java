package com.velmebex.dentalassistant.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.velmebex.dentalassistant.AppTestSupport;
import com.velmebex.dentalassistant.R;
import com.velmebex.dentalassistant.model.Patient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PatientsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Test
    public void editingOnlyTheNameKeepsTheYearOfBirth() throws Exception {
        new Patient(app, "Ann Tate", 1990, 2, "01234567890").insertNewPatient();
        ListView list = openList(1);
        options(list, 0).findViewById(R.id.btn_edit_info).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("1990", ((TextView) edit.findViewById(R.id.et_patient_age)).getText().toString());
        ((TextView) edit.findViewById(R.id.et_patient_name_edit)).setText("Ann Moor");
        edit.findViewById(R.id.btn_edit_patient_info).performClick();
        shadowOf(list).populateItems();
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;
        assertEquals(age + " years old", ((TextView) list.getChildAt(0).findViewById(R.id.tv_patient_age)).getText().toString());
        assertEquals(1990, new Patient(app, "Ann Moor").getPatAge(false));
    }

    private ListView openList(int rows) throws Exception {
        AppTestSupport.seedActivatedUser(app);
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("viewPage", "1")).setup().get();
        ListView list = main.findViewById(R.id.lv_all_patients);
        if (rows > 0) {
            AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
            shadowOf(list).populateItems();
        }
        return list;
    }

    /** Opens the options menu of a row and returns its dialog. */
    private static Dialog options(ListView list, int row) {
        list.getChildAt(row).findViewById(R.id.btn_options).performClick();
        return ShadowDialog.getLatestDialog();
    }
}
