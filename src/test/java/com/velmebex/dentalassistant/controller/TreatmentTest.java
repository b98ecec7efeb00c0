/*
 * Drives the Treatment screen under Robolectric the way a user reaches it. Each test stores a
 * patient and dated record entries through the model classes, opens the Teeth chart or
 * PatientsProfile, taps a tooth, menu item or list row, and builds Treatment from the intent that
 * screen started. Assertions read the form back as flat strings built by the helpers at the bottom
 * (form, labels, items, rows). They then save through the menu and check both the screen started
 * next and what MedicalRecord now holds for the tooth. Every activity build and spinner pick is
 * followed by idling the main looper, so posted work has run before views are read.
 */
package com.velmebex.dentalassistant.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velmebex.dentalassistant.AppTestSupport;
import com.velmebex.dentalassistant.R;
import com.velmebex.dentalassistant.model.MedicalRecord;
import com.velmebex.dentalassistant.model.MedicalRecordEntry;
import com.velmebex.dentalassistant.model.Patient;
import com.velmebex.dentalassistant.supportclasses.Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 12: Treatment, opened from the teeth chart or from the profile's treatments list. */
@RunWith(RobolectricTestRunner.class)
public class TreatmentTest {
    /**
     * Order matters: labels and form walk the boxes in this order, so in a string like 10100 the
     * first digit is cb_aspect_1, matching index 0 of the aspects array given to record.
     */
    private static final int[] BOXES = {R.id.cb_aspect_1, R.id.cb_aspect_2, R.id.cb_aspect_3, R.id.cb_aspect_4, R.id.cb_aspect_5};
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final Helper helper = new Helper();

    @Test
    public void treatmentShowsTheToothAndSavesItsRecordOfToday() {
        long pat = new Patient(ctx, "Ben Ode", 1970, 1, "05550100300").insertNewPatient();
        record(pat, 19, 1, 1, new int[]{1, 0, 1, 0, 0}, "first filling", 9);
        record(pat, 19, 2, 2, new int[]{1, 0, 0, 0, 1}, "root canal", 4);
        record(pat, 3, 0, 6, new int[5], "crown", 4);

        Treatment tr = fromChart(pat, 19);
        assertEquals("Lower First Molar", text(tr, R.id.tv_tooth_name));
        assertEquals(R.drawable.tooth_3_bottom, icon(tr));
        assertEquals("Mesial Distal Buccal Lingual Occlusal", labels(tr));
        // The list is Today, then only tooth 19's dates, newest first, with tooth 3's entry
        // absent. The form opens on the 4-day-old entry, whose case 2, treatment 2 and aspects
        // {1,0,0,0,1} show as Fracture, Root canal treatment and 10001.
        assertEquals(Arrays.asList("Today", day(4), day(9)), items(tr, R.id.sp_treatment_date));
        assertEquals("Fracture|Root canal treatment|root canal|10001", form(tr));
        // Position 2 is the 9-day-old entry, and picking it reloads case, treatment, notes and
        // boxes from it.
        pick(tr, R.id.sp_treatment_date, 2);
        assertEquals("Caries|Filling|first filling|10100", form(tr));

        pick(tr, R.id.sp_treatments, 3);
        ((EditText) tr.findViewById(R.id.et_notes)).setText("extraction planned");
        Intent next = save(tr);
        assertEquals(ctx.getString(R.string.medical_record_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(Teeth.class.getName(), next.getComponent().getClassName());
        // No entry of today existed, so the save adds a third one dated today with case 1, kept
        // from the picked entry, and treatment 3. The 9-day-old entry that was on screen stays as
        // it was.
        assertEquals("3 records, newest " + day(0) + " 1/3 extraction planned", stored(pat, 19));

        // Back on the chart the tooth has a record of today, so the next save updates it, even
        // with an older date selected; the older record stays as it was.
        tr = tapTooth(open(Teeth.class, next), 19);
        // Today's entry now also appears under its own date at position 1, so the older dates
        // shift down by one.
        assertEquals(Arrays.asList("Today", day(0), day(4), day(9)), items(tr, R.id.sp_treatment_date));
        pick(tr, R.id.sp_treatment_date, 2);
        ((EditText) tr.findViewById(R.id.et_notes)).setText("extracted");
        assertEquals(Teeth.class.getName(), save(tr).getComponent().getClassName());
        // Still 3 entries: today's now holds case 2 and treatment 2, taken from the 4-day-old
        // entry picked at position 2.
        assertEquals("3 records, newest " + day(0) + " 2/2 extracted", stored(pat, 19));
        // Index 1 is the 4-day-old entry, as entries come newest first.
        assertEquals("root canal", new MedicalRecord(ctx, pat).getToothMedicalRecordEntry(19)[1].getNotes());
    }

    @Test
    public void gingivaAreasSwitchWithTheirOwnListsAndNothingEnteredSavesNothing() {
        long pat = new Patient(ctx, "Cy Dunn", 1990, 1, "05550100400").insertNewPatient();
        record(pat, 34, 2, 1, new int[5], "upper gums", 3);
        Teeth teeth = open(Teeth.class, chartIntent(pat));
        shadowOf(teeth).clickMenuItem(R.id.action_gingiva_treatment);
        Treatment tr = open(Treatment.class, shadowOf(teeth).getNextStartedActivity());
        // The gingiva menu item opens the screen on tooth number 33, passed as a string extra.
        assertEquals("33", tr.getIntent().getStringExtra("toothNum"));
        assertEquals(View.GONE, tr.findViewById(R.id.ll_aspects_container).getVisibility());
        assertEquals(View.GONE, tr.findViewById(R.id.tv_tooth_name).getVisibility());
        assertEquals(R.drawable.gingiva, icon(tr));
        // Gingiva cases come from their own array, so a stored case 2 shows as Periodontitis here,
        // where a tooth's case 2 showed Fracture.
        assertEquals(Arrays.asList(ctx.getResources().getStringArray(R.array.gingiva_cases)), items(tr, R.id.sp_cases));
        assertEquals(Arrays.asList("Today"), items(tr, R.id.sp_treatment_date));

        // With nothing entered, saving starts no activity, shows no toast and stores nothing.
        assertNull(save(tr));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(new MedicalRecord(ctx, pat).getToothMedicalRecordEntry(33));

        // The gingiva spinner's positions 0, 1 and 2 stand for tooth numbers 33, 34 and 35.
        // Position 1 loads tooth 34's 3-day-old entry, and a save at position 2 lands on 35.
        pick(tr, R.id.sp_gingiva, 1);
        assertEquals(R.drawable.gingiva_upper, icon(tr));
        assertEquals(Arrays.asList("Today", day(3)), items(tr, R.id.sp_treatment_date));
        assertEquals("Periodontitis|Scaling|upper gums|00000", form(tr));
        pick(tr, R.id.sp_gingiva, 2);
        assertEquals(R.drawable.gingiva_lower, icon(tr));
        assertEquals(Arrays.asList("Today"), items(tr, R.id.sp_treatment_date));
        // An area without entries resets both spinners to their placeholders at position 0 and
        // clears notes and boxes.
        assertEquals("Select case …|Select treatment …||00000", form(tr));

        pick(tr, R.id.sp_cases, 3);
        assertEquals(Teeth.class.getName(), save(tr).getComponent().getClassName());
        // Choosing only a case was enough to save. It stored case 3, treatment 0 and empty notes,
        // hence the trailing space, and tooth 34's entry is untouched.
        assertEquals("1 records, newest " + day(0) + " 3/0 ", stored(pat, 35));
        assertEquals("1 records, newest " + day(3) + " 2/1 upper gums", stored(pat, 34));
    }

    @Test
    public void aspectsTwoAndFiveSavedReopenAsTwoAndFive() {
        long pat = new Patient(ctx, "Di Ray", 1985, 2, "05550100500").insertNewPatient();
        Treatment tr = fromChart(pat, 12);
        ((CheckBox) tr.findViewById(R.id.cb_aspect_2)).setChecked(true);
        ((CheckBox) tr.findViewById(R.id.cb_aspect_5)).setChecked(true);
        // Ticking boxes alone counts as input, so save returns the chart intent that is used to
        // reopen the tooth.
        tr = tapTooth(open(Teeth.class, save(tr)), 12);
        // The reopened form shows 01001, so each aspect keeps its position through storage.
        assertEquals("Select case …|Select treatment …||01001", form(tr));
    }

    @Test
    public void treatmentsListShowsARowPerRecordAndARowOpensItsRecord() {
        long pat = new Patient(ctx, "Eve Hart", 1960, 2, "05550100600").insertNewPatient();
        record(pat, 14, 1, 1, new int[]{0, 0, 0, 0, 1}, "filling", 2);
        record(pat, 22, 0, 6, new int[]{0, 0, 1, 0, 0}, "crown", 2);
        record(pat, 33, 1, 1, new int[5], "scaling", 6);
        PatientsProfile profile = profile(pat);
        ListView lv = profile.findViewById(R.id.lv_treatments);
        // Rows come newest first. The second row falls on the same day as the first and hides its
        // date. The bracketed number differs from the stored one: tooth 14 lists as 26, tooth 22
        // as 33, and stored 33 as Gingiva.
        assertEquals(Arrays.asList(
                longDay(2) + " | Upper First Molar (26) | Upper jaw | Right side | tooth_3_top",
                "Lower Canine (33) | Lower jaw | Right side | tooth_1_bottom",
                longDay(6) + " | Gingiva | Both jaws | gingiva"), rows(lv));

        // Clicks row 1, the tooth 22 entry, passing the adapter's own view and id as a real tap
        // would.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, lv.getAdapter().getItemId(1));
        Treatment tr = open(Treatment.class, shadowOf(profile).getNextStartedActivity());
        assertEquals(1, ((Spinner) tr.findViewById(R.id.sp_treatment_date)).getSelectedItemPosition());
        // Case 0 shows its placeholder, treatment 6 shows as Porcelain crown, and aspects
        // {0,0,1,0,0} show as 00100.
        assertEquals("Select case …|Porcelain crown|crown|00100", form(tr));
        ((EditText) tr.findViewById(R.id.et_notes)).setText("crown fitted");
        Intent next = save(tr);
        // A Treatment opened from the profile saves back to PatientsProfile with the same patId
        // and destination_top_level extras.
        assertEquals(PatientsProfile.class.getName(), next.getComponent().getClassName());
        assertEquals("" + pat, next.getStringExtra("patId"));
        assertEquals("patients", next.getStringExtra("destination_top_level"));
        assertEquals("2 records, newest " + day(0) + " 0/6 crown fitted", stored(pat, 22));
    }

    @Test
    public void rowsTellJawAndSideByQuadrant() {
        long pat = new Patient(ctx, "Flo Kim", 1999, 2, "05550100700").insertNewPatient();
        int[] teeth = {8, 9, 24, 25, 32, 34, 35};
        // Tooth i gets age i+1 days, so every row has a day of its own, shows its date, and
        // follows array order. A shared day would hide a date and shift the split below.
        for (int i = 0; i < teeth.length; i++) record(pat, teeth[i], 1, 0, new int[5], "", i + 1);
        List<String> info = new ArrayList<>();
        // With a limit of 3, part [2] is everything after date and name: jaw, side where present,
        // and icon.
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
        // Row 1 is the older entry, since rows come newest first. The date spinner reads Today,
        // newer, older, so position 2 opens the 8-day-old entry.
        assertEquals(2, ((Spinner) tr.findViewById(R.id.sp_treatment_date)).getSelectedItemPosition());
        assertEquals("Gingivitis|Scaling|older gums|00000", form(tr));
    }

    @Test
    public void everyToothGetsItsGroupsIconNameAndAspectLabels() {
        long pat = new Patient(ctx, "Hal Orr", 1980, 1, "05550100900").insertNewPatient();
        Teeth chart = open(Teeth.class, chartIntent(pat));
        for (int n = 1; n <= 32; n++) {
            // The chart's own drawing of the untreated tooth names its jaw (top/bottom) and group.
            String drawn = name(shadowOf(tooth(chart, n).getBackground()).getCreatedFromResId());
            Treatment tr = tapTooth(chart, n);
            boolean upper = drawn.endsWith("_top");
            // Canines and incisors count as front teeth, with Labial and Incisal where back teeth
            // have Buccal and Occlusal, and upper teeth have Palatal where lower ones have
            // Lingual. Tooth 19, drawn tooth_3_bottom, gives Lower First Molar and Mesial Distal
            // Buccal Lingual Occlusal.
            boolean front = drawn.startsWith("tooth_1") || drawn.contains("incisor");
            String group = drawn.startsWith("tooth_3") ? " Molar" : drawn.startsWith("tooth_2") ? " Premolar"
                    : drawn.startsWith("tooth_1") ? " Canine" : " Incisor";
            String toothName = text(tr, R.id.tv_tooth_name);
            assertTrue(n + " " + toothName, toothName.startsWith(upper ? "Upper" : "Lower") && toothName.endsWith(group));
            assertEquals("tooth " + n, drawn, name(icon(tr)));
            assertEquals("tooth " + n, "Mesial Distal " + (front ? "Labial " : "Buccal ") + (upper ? "Palatal " : "Lingual ")
                    + (front ? "Incisal" : "Occlusal"), labels(tr));
        }
    }

    private void record(long pat, int tooth, int medicalCase, int treatment, int[] aspects, String notes, int daysAgo) {
        // The time goes to the numeric date and back, so the stored value keeps only what that
        // date string holds, the same string day() returns. The L keeps the product long: as an
        // int, 25 days is 2,160,000,000 ms and overflows.
        String day = helper.convertDateStringToTimestamp(helper.convertTimestampToNumericDate(
                "" + (System.currentTimeMillis() - daysAgo * 86400000L)));
        new MedicalRecordEntry(ctx, pat, tooth, medicalCase, treatment, aspects, notes, day).insertMedicalRecord();
    }

    private String day(int daysAgo) {
        return helper.convertTimestampToNumericDate("" + (System.currentTimeMillis() - daysAgo * 86400000L));
    }

    private String longDay(int daysAgo) {
        return helper.convertTimestampToStringDate("" + (System.currentTimeMillis() - daysAgo * 86400000L));
    }

    private String stored(long pat, int tooth) {
        // Entries come newest first, so [0] is the newest. A tooth with no entry gives null, as
        // the gingiva test asserts, so call this only after something was stored.
        MedicalRecordEntry[] entries = new MedicalRecord(ctx, pat).getToothMedicalRecordEntry(tooth);
        MedicalRecordEntry e = entries[0];
        return entries.length + " records, newest " + helper.convertTimestampToNumericDate(e.getDatetime()) + " "
                + e.getMedicalCase() + "/" + e.getMedicalTreatment() + " " + e.getNotes();
    }

    private Intent chartIntent(long pat) {
        return new Intent(ctx, Teeth.class).putExtra("patId", "" + pat).putExtra("destination_top_level", "patients");
    }

    private Treatment fromChart(long pat, int tooth) {
        return tapTooth(open(Teeth.class, chartIntent(pat)), tooth);
    }

    private Treatment tapTooth(Teeth teeth, int tooth) {
        AppTestSupport.tap(tooth(teeth, tooth));
        // Builds Treatment from the intent the chart started, so it gets whatever extras the chart
        // set.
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
        // setup() runs create, start and resume. Idling then runs posted main-looper work, so
        // views hold their loaded values before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent save(Treatment tr) {
        shadowOf(tr).clickMenuItem(R.id.action_save);
        // The intent started by the save, or null when it started none.
        return shadowOf(tr).getNextStartedActivity();
    }

    private static void pick(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        // Lets work posted by the selection change, such as reloading the form for a date, run
        // before the next read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> items(Activity a, int spinner) {
        Spinner s = a.findViewById(spinner);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < s.getCount(); i++) items.add(String.valueOf(s.getItemAtPosition(i)));
        return items;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int icon(Treatment tr) {
        return shadowOf(((ImageView) tr.findViewById(R.id.iv_tooth_icon)).getDrawable()).getCreatedFromResId();
    }

    private String name(int resId) {
        return ctx.getResources().getResourceEntryName(resId);
    }

    private static String labels(Treatment tr) {
        StringBuilder s = new StringBuilder();
        for (int id : BOXES) s.append(s.length() > 0 ? " " : "").append(text(tr, id));
        return s.toString();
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
            // The date and its separator are left out when the row's date view isn't visible, as
            // on same-day rows.
            rows.add((date.getVisibility() == View.VISIBLE ? date.getText() + " | " : "")
                    + ((TextView) row.findViewById(R.id.tv_tooth_name)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tv_tooth_info)).getText() + " | "
                    + name(shadowOf(((ImageView) row.findViewById(R.id.iv_tooth_icon)).getDrawable()).getCreatedFromResId()));
        }
        return rows;
    }
}
