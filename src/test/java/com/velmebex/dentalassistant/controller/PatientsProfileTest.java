/*
 * Robolectric tests open the patient profile and notes screens with the intent extras the app's
 * screens pass, and check what they show, store and open next. Each test instance stores two
 * patients, Ann with gender 2 and an 11-digit number and Bob with gender 1 and a 10-digit number,
 * so every test starts with both. Appointments and notes are written through the model classes
 * with timestamps from `time`, which uses the local calendar. `started` takes the next started
 * intent, checks its target activity and joins the requested string extras, so one assertion
 * covers both the target and the extras.
 */
package com.velmebex.dentalassistant.controller;

import static com.velmebex.dentalassistant.AppTestSupport.assertToast;
import static com.velmebex.dentalassistant.AppTestSupport.pickDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velmebex.dentalassistant.AppTestSupport;
import com.velmebex.dentalassistant.R;
import com.velmebex.dentalassistant.model.Appointment;
import com.velmebex.dentalassistant.model.MedicalRecordEntry;
import com.velmebex.dentalassistant.model.Notes;
import com.velmebex.dentalassistant.model.Patient;
import com.velmebex.dentalassistant.supportclasses.Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

/** PatientsProfile and PatientsNotes. */
@RunWith(RobolectricTestRunner.class)
public class PatientsProfileTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are instance fields, so JUnit's new instance per test stores both patients again for
     * each test; the returned ids are used as the patId extra.
     */
    private final long ann = new Patient(app, "Ann Tate", 1990, 2, "01234567890").insertNewPatient();
    private final long bob = new Patient(app, "Bob Rye", 1985, 1, "0123456789").insertNewPatient();

    @Test
    public void profileShowsThePatientBooksOpensNotesAndGoesBack() {
        book(ann, 2031, 3, 14, 10, 0);
        // The date part is midnight of the day and the datetime adds the hour; status 1 set before
        // inserting makes this the last appointment rather than the booked one.
        Appointment done = new Appointment(app, "" + time(2030, 1, 10, 0), "" + time(2030, 1, 10, 9), ann);
        done.setStatus(1);
        done.insertNewAppointment();
        // A record for tooth 3; its row on the treatments list must open Treatment with the
        // patient, tooth number 3 and the id returned here.
        long record = new MedicalRecordEntry(app, ann, 3, 1, 2, new int[]{1, 0, 0, 0, 0}, "", "" + time(2030, 1, 10, 9)).insertMedicalRecord();
        new Notes(app, ann, "Allergic to latex", "" + time(2030, 1, 10, 9)).insertNote();

        PatientsProfile profile = profile(ann, "appointments");
        assertEquals("Ann Tate", text(profile, R.id.tv_patient_name));
        // The expected age comes from the current year, so the assertion holds in any year.
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 1990) + " years old", text(profile, R.id.tv_patient_age));
        assertEquals(R.drawable.female_patient, icon(profile));
        assertEquals("2031/03/14, 10:00 AM", text(profile, R.id.tv_booked_appointment));
        assertEquals("2030/01/10, 09:00 AM", text(profile, R.id.tv_last_appointment));
        assertEquals("Allergic to latex January 10, 2030", text(profile, R.id.tv_patients_notes) + " " + text(profile, R.id.tv_notes_date));
        assertEquals(View.GONE, profile.findViewById(R.id.btn_view_patients_teeth).getVisibility());
        ListView treatments = profile.findViewById(R.id.lv_treatments);
        // populateItems makes the ListView create its rows, so getChildAt(0) exists for the click.
        shadowOf(treatments).populateItems();
        treatments.performItemClick(treatments.getChildAt(0), 0, 0);
        assertEquals(ann + " 3 " + record, started(profile, Treatment.class, "patId", "toothNum", "recordId"));

        AppTestSupport.tap(profile.findViewById(R.id.ib_reschedule_appointment));
        Dialog form = ShadowDialog.getLatestDialog();
        // Only the day changes, so the booked 2031/03/14 10:00 becomes 2031/03/15 10:00 with its
        // time kept.
        pickDate(form.findViewById(R.id.btn_date), 15);
        form.findViewById(R.id.btn_add_appointment).performClick();
        assertToast(R.string.appointment_rescheduled);
        assertEquals("2031/03/15, 10:00 AM", text(profile, R.id.tv_booked_appointment));
        AppTestSupport.tap(profile.findViewById(R.id.ib_edit_notes));
        assertEquals(ann + " profile", started(profile, PatientsNotes.class, "patId", "destination_second_level"));
        // Back from a profile opened from "appointments" goes to MainActivity page "0"; from
        // "patients" it goes to page "1", as checked for Bob.
        profile.onBackPressed();
        assertEquals("0", started(profile, MainActivity.class, "viewPage"));

        profile = profile(bob, "patients");
        assertEquals(R.drawable.male_patient, icon(profile));
        assertEquals(app.getString(R.string.no_notes), text(profile, R.id.tv_patients_notes));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.tv_no_treatments).getVisibility());
        AppTestSupport.tap(profile.findViewById(R.id.ib_add_appointment));
        form = ShadowDialog.getLatestDialog();
        // Submitting before a date and time are chosen must be refused.
        form.findViewById(R.id.btn_add_appointment).performClick();
        assertToast(R.string.please_fill_all_fields);
        pickDate(form.findViewById(R.id.btn_date), 14);
        form.findViewById(R.id.btn_time).performClick();
        TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 16:00 confirmed on the clock dialog is shown as 04:00 PM.
        clock.updateTime(16, 0);
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        form.findViewById(R.id.btn_add_appointment).performClick();
        assertToast(R.string.appointment_added);
        assertEquals("2031/03/14, 04:00 PM", text(profile, R.id.tv_booked_appointment));
        profile.onBackPressed();
        assertEquals("1", started(profile, MainActivity.class, "viewPage"));
    }

    @Test
    public void notesShowSaveReplaceAndReturn() {
        new Notes(app, bob, "Crown on 3", "" + time(2030, 1, 10, 9)).insertNote();
        // Computed with the same Helper conversion, so it matches the date the notes screen shows
        // for a patient with no note.
        String today = new Helper().convertTimestampToStringDate("" + System.currentTimeMillis());
        PatientsNotes notes = notes(ann, "profile");
        assertEquals("Ann Tate", text(notes, R.id.tv_patient_name));
        // Ann has no note yet, so the note text is empty and the leading space comes from joining
        // that empty text.
        assertEquals(" " + today, text(notes, R.id.et_notes) + " " + text(notes, R.id.tv_note_date));
        ((TextView) notes.findViewById(R.id.et_notes)).setText("Allergic to latex");
        shadowOf(notes).clickMenuItem(R.id.action_save);
        assertToast(R.string.note_saved);
        // Saving from second level "profile" returns to PatientsProfile with the top level that
        // `notes` always passes.
        assertEquals(ann + " patients", started(notes, PatientsProfile.class, "patId", "destination_top_level"));
        assertEquals("Allergic to latex", new Notes(app, ann).getNote());

        notes = notes(bob, "teeth");
        assertEquals("Crown on 3 January 10, 2030", text(notes, R.id.et_notes) + " " + text(notes, R.id.tv_note_date));
        ShadowToast.reset();
        // Leaving without saving must raise no toast and return to Teeth, the second level it was
        // opened from.
        notes.onBackPressed();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(bob + "", started(notes, Teeth.class, "patId"));
        notes = notes(bob, "teeth");
        ((TextView) notes.findViewById(R.id.et_notes)).setText("Bridge next");
        shadowOf(notes).clickMenuItem(R.id.action_save);
        assertEquals(bob + "", started(notes, Teeth.class, "patId"));
        Notes stored = new Notes(app, bob);
        // The saved note replaces Bob's old text and its 2030 date with today's.
        assertEquals("Bridge next " + today, stored.getNote() + " " + new Helper().convertTimestampToStringDate(stored.getNoteDate()));
    }

    @Test
    public void lastAppointmentIsTheLatestOneMarkedDone() {
        book(ann, 2030, 1, 10, 9, 0);
        book(ann, 2030, 5, 20, 16, 45);
        // Each pass builds a new Teeth screen from "appointments", where the done item is offered,
        // and marks one booking done, so both bookings end up done.
        for (int i = 0; i < 2; i++) {
            Teeth teeth = Robolectric.buildActivity(Teeth.class, new Intent(app, Teeth.class)
                    .putExtra("patId", "" + ann).putExtra("destination_top_level", "appointments")).setup().get();
            shadowOf(teeth).clickMenuItem(R.id.action_done);
        }
        // Of the two done appointments, the one on 2030/05/20 at 16:45 is the latest and is shown
        // as last.
        assertEquals("2030/05/20, 04:45 PM", text(profile(ann, null), R.id.tv_last_appointment));
    }

    @Test
    public void rescheduleKeepsAnUntouchedAfternoonTime() {
        book(ann, 2031, 3, 14, 13, 30);
        PatientsProfile profile = profile(ann, null);
        AppTestSupport.tap(profile.findViewById(R.id.ib_reschedule_appointment));
        // Submitting the reschedule form without touching date or time must keep 13:30, both on
        // screen and in storage.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_appointment).performClick();
        assertEquals("2031/03/14, 01:30 PM", text(profile, R.id.tv_booked_appointment));
        // 13:00 plus 30 × 60000 ms gives the stored 13:30 timestamp.
        assertEquals(time(2031, 3, 14, 13) + 30 * 60000 + "", new Patient(app, ann).getBookedAppointment().getAppDatetime());
        AppTestSupport.tap(profile.findViewById(R.id.ib_reschedule_appointment));
        Dialog form = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.btn_time).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the clock unchanged writes the afternoon hour in 24-hour form.
        assertEquals("13:30", ((TextView) form.findViewById(R.id.btn_time)).getText().toString());
    }

    @Test
    public void aRescheduleThatIsNotStoredSaysSo() {
        book(ann, 2031, 3, 14, 10, 0);
        PatientsProfile profile = profile(ann, null);
        AppTestSupport.tap(profile.findViewById(R.id.ib_reschedule_appointment));
        Dialog form = ShadowDialog.getLatestDialog();
        // The booking is deleted after the form opens, so the reschedule has no stored row to
        // update.
        new Patient(app, ann).getBookedAppointment().deleteAppointment();
        pickDate(form.findViewById(R.id.btn_date), 15);
        form.findViewById(R.id.btn_add_appointment).performClick();
        assertToast(R.string.appointment_not_added);
        assertEquals("2031/03/14, 10:00 AM", text(profile, R.id.tv_booked_appointment));
    }

    /**
     * Passes patId as a string and the tab as destination_top_level; a null tab is also used by
     * some tests.
     */
    private PatientsProfile profile(long patId, String tab) {
        return Robolectric.buildActivity(PatientsProfile.class, new Intent(app, PatientsProfile.class)
                .putExtra("patId", "" + patId).putExtra("destination_top_level", tab)).setup().get();
    }

    private PatientsNotes notes(long patId, String secondLevel) {
        return Robolectric.buildActivity(PatientsNotes.class, new Intent(app, PatientsNotes.class)
                .putExtra("patId", "" + patId).putExtra("destination_top_level", "patients")
                .putExtra("destination_second_level", secondLevel)).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call checks a new start; a
     * missing extra appears as "null" in the joined string.
     */
    private static String started(Activity from, Class<?> activity, String... keys) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(activity.getName(), next.getComponent().getClassName());
        return String.join(" ", Arrays.stream(keys).map(next::getStringExtra).toArray(String[]::new));
    }

    private static int icon(Activity profile) {
        // getCreatedFromResId gives the drawable resource the icon was loaded from, so male and
        // female icons can be compared by id.
        return shadowOf(((ImageView) profile.findViewById(R.id.iv_patient_icon)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The date argument is midnight of the day and the datetime adds the hour and minutes; for
     * 16:45 that is time(y, m, d, 16) + 45 × 60000 = +2,700,000 ms.
     */
    private void book(long patId, int y, int m, int d, int h, int min) {
        new Appointment(app, "" + time(y, m, d, 0), "" + (time(y, m, d, h) + min * 60000L), patId).insertNewAppointment();
    }

    /**
     * clear() zeroes every field, including seconds and milliseconds, and months are zero-based,
     * so time(2030, 1, 10, 9) is 2030-01-10 09:00:00.000 in the default time zone.
     */
    private static long time(int y, int m, int d, int h) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d, h, 0);
        return c.getTimeInMillis();
    }
}
