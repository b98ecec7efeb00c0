package com.velmebex.dentalassistant.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velmebex.dentalassistant.AppTestSupport;
import com.velmebex.dentalassistant.R;
import com.velmebex.dentalassistant.model.MedicalRecordEntry;
import com.velmebex.dentalassistant.model.Patient;
import com.velmebex.dentalassistant.supportclasses.Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 12: Treatment, opened from the teeth chart or from the profile's treatments list. */
@RunWith(RobolectricTestRunner.class)
public class TreatmentTest {
    private static final int[] BOXES = {R.id.cb_aspect_1, R.id.cb_aspect_2, R.id.cb_aspect_3, R.id.cb_aspect_4, R.id.cb_aspect_5};
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final Helper helper = new Helper();

    @Test
    public void aspectsTwoAndFiveSavedReopenAsTwoAndFive() {
        long pat = new Patient(ctx, "Di Ray", 1985, 2, "05550100500").insertNewPatient();
        Treatment tr = fromChart(pat, 12);
        ((CheckBox) tr.findViewById(R.id.cb_aspect_2)).setChecked(true);
        ((CheckBox) tr.findViewById(R.id.cb_aspect_5)).setChecked(true);
        tr = tapTooth(open(Teeth.class, save(tr)), 12);
        assertEquals("Select case …|Select treatment …||01001", form(tr));
    }

    @Test
    public void rowsTellJawAndSideByQuadrant() {
        long pat = new Patient(ctx, "Flo Kim", 1999, 2, "05550100700").insertNewPatient();
        int[] teeth = {8, 9, 24, 25, 32, 34, 35};
        for (int i = 0; i < teeth.length; i++) record(pat, teeth[i], 1, 0, new int[5], "", i + 1);
        List<String> info = new ArrayList<>();
        for (String row : rows(profile(pat).findViewById(R.id.lv_treatments))) info.add(row.split(" \\| ", 3)[2]);
        assertEquals(Arrays.asList("Upper jaw | Left side | tooth_incisor_top", "Upper jaw | Right side | tooth_incisor_top",
                "Lower jaw | Right side | tooth_incisor_bottom", "Lower jaw | Left side | tooth_incisor_bottom",
                "Lower jaw | Left side | tooth_3_bottom", "Upper jaw | gingiva_upper", "Lower jaw | gingiva_lower"), info);
    }

    @Test
    public void aRowOfAnOlderGingivaRecordOpensThatRecord() {
        long pat = new Patient(ctx, "Gus Vale", 1955, 1, "05550100800").insertNewPatient();
        record(pat, 34, 1, 1, new int[5], "older gums", 8);
        record(pat, 34, 2, 2, new int[5], "newer gums", 1);
        PatientsProfile profile = profile(pat);
        ListView lv = profile.findViewById(R.id.lv_treatments);
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, lv.getAdapter().getItemId(1));
        Treatment tr = open(Treatment.class, shadowOf(profile).getNextStartedActivity());
        assertEquals(2, ((Spinner) tr.findViewById(R.id.sp_treatment_date)).getSelectedItemPosition());
        assertEquals("Gingivitis|Scaling|older gums|00000", form(tr));
    }

    private void record(long pat, int tooth, int medicalCase, int treatment, int[] aspects, String notes, int daysAgo) {
        String day = helper.convertDateStringToTimestamp(helper.convertTimestampToNumericDate(
                "" + (System.currentTimeMillis() - daysAgo * 86400000L)));
        new MedicalRecordEntry(ctx, pat, tooth, medicalCase, treatment, aspects, notes, day).insertMedicalRecord();
    }

    private Intent chartIntent(long pat) {
        return new Intent(ctx, Teeth.class).putExtra("patId", "" + pat).putExtra("destination_top_level", "patients");
    }

    private Treatment fromChart(long pat, int tooth) {
        return tapTooth(open(Teeth.class, chartIntent(pat)), tooth);
    }

    private Treatment tapTooth(Teeth teeth, int tooth) {
        AppTestSupport.tap(tooth(teeth, tooth));
        return open(Treatment.class, shadowOf(teeth).getNextStartedActivity());
    }

    private PatientsProfile profile(long pat) {
        return open(PatientsProfile.class, new Intent(ctx, PatientsProfile.class)
                .putExtra("patId", "" + pat).putExtra("destination_top_level", "patients"));
    }

    private View tooth(Teeth teeth, int n) {
        return teeth.findViewById(ctx.getResources().getIdentifier("tooth_" + n, "id", ctx.getPackageName()));
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent save(Treatment tr) {
        shadowOf(tr).clickMenuItem(R.id.action_save);
        return shadowOf(tr).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String name(int resId) {
        return ctx.getResources().getResourceEntryName(resId);
    }

    /** Case, treatment, notes and the five boxes (1 = ticked), as the form shows them. */
    private static String form(Treatment tr) {
        StringBuilder s = new StringBuilder(((Spinner) tr.findViewById(R.id.sp_cases)).getSelectedItem() + "|"
                + ((Spinner) tr.findViewById(R.id.sp_treatments)).getSelectedItem() + "|" + text(tr, R.id.et_notes) + "|");
        for (int id : BOXES) s.append(((CheckBox) tr.findViewById(id)).isChecked() ? 1 : 0);
        return s.toString();
    }

    /** Each row of the list: its date when shown, name, jaw and side, and icon. */
    private List<String> rows(ListView lv) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            TextView date = row.findViewById(R.id.tv_appointment_date);
            rows.add((date.getVisibility() == View.VISIBLE ? date.getText() + " | " : "")
                    + ((TextView) row.findViewById(R.id.tv_tooth_name)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tv_tooth_info)).getText() + " | "
                    + name(shadowOf(((ImageView) row.findViewById(R.id.iv_tooth_icon)).getDrawable()).getCreatedFromResId()));
        }
        return rows;
    }
}
