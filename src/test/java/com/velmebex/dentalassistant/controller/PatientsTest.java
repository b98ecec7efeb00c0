/*
 * Robolectric tests open MainActivity on page "1" and drive its patients tab: the add-patient
 * form, the list with its search, and each row's buttons and options dialog. open seeds an
 * activated user, builds the activity and fills the fields `main` and `list`, which every helper
 * then reads. The list loads asynchronously, so open and the tests wait for the adapter to reach
 * the expected row count before touching rows. Results are checked both on screen, through toasts,
 * dialogs and row names, and in storage, through Patient, Appointment, Notes and MedicalRecord.
 * rows() creates the list's child views, so helpers that click a row call it first.
 */
package com.velmebex.dentalassistant.controller;

import static com.velmebex.dentalassistant.AppTestSupport.assertToast;
import static com.velmebex.dentalassistant.AppTestSupport.pickDate;
import static com.velmebex.dentalassistant.AppTestSupport.pickTime;
import static com.velmebex.dentalassistant.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velmebex.dentalassistant.AppTestSupport;
import com.velmebex.dentalassistant.R;
import com.velmebex.dentalassistant.model.Appointment;
import com.velmebex.dentalassistant.model.MedicalRecord;
import com.velmebex.dentalassistant.model.MedicalRecordEntry;
import com.velmebex.dentalassistant.model.Notes;
import com.velmebex.dentalassistant.model.Patient;
import com.velmebex.dentalassistant.supportclasses.Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The Patients tab of MainActivity and its rows. */
@RunWith(RobolectricTestRunner.class)
public class PatientsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Helper helper = new Helper();
    /**
     * Set by open; null until a test calls it.
     */
    private MainActivity main;
    private ListView list;

    @Test
    public void addFindAndSearchPatients() throws Exception {
        open(0);
        TextView none = main.findViewById(R.id.tv_no_patients);
        // The empty-list message only shows once the load has finished.
        AppTestSupport.waitFor(none::isShown);
        assertEquals(app.getString(R.string.no_patients_added_yet), text(none));

        click(R.id.btn_new_patient);
        // Index 31 of the age spinner; as the Bob case below shows, index 11 stores a birth year
        // of the current year minus 10.
        fill("Ann Tate", 31, false, "01234567890");
        click(R.id.cb_add_appointment);
        pickDate(main.findViewById(R.id.btn_date), 14);
        // With a date picked but no time, the appointment is incomplete, so the whole form is
        // refused.
        click(R.id.btn_add_patient);
        assertToast(R.string.please_fill_all_fields);
        pickTime(main.findViewById(R.id.btn_time), 9, 30);
        click(R.id.btn_add_patient);
        assertToast(R.string.patient_added);
        // Adding with an appointment keeps the form open instead of starting another screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("2031/03/14 09:30", booked(new Patient(app, "Ann Tate").getPatId()));

        fill("Bob Rye", 11, true, "0123456789");
        click(R.id.cb_add_appointment);
        // Ticking the box twice leaves it unticked, so Bob is stored without an appointment (appId
        // 0) and adding him opens Teeth.
        click(R.id.cb_add_appointment);
        click(R.id.btn_add_patient);
        Patient bob = new Patient(app, "Bob Rye");
        assertEquals(bob.getPatId() + " patients", extras(Teeth.class, "patId", "destination_top_level"));
        assertEquals(0, bob.getBookedAppointment().getAppId());
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 10) + " 2", bob.getPatAge(false) + " " + bob.getPatGender());

        // Each refused pair lines up with the message at the same index: Ann's name again, Bob's
        // number again, a 9-digit number and an empty name.
        String[][] refused = {{"Ann Tate", "0111111111"}, {"Cy Moor", "0123456789"}, {"Cy Moor", "012345678"}, {"", "0123456780"}};
        int[] why = {R.string.a_patient_with_the_same_name_is_already_stored, R.string.a_patient_with_the_same_number_already_stored,
                R.string.please_provide_a_valid_phone_number, R.string.please_fill_all_fields};
        for (int i = 0; i < why.length; i++) {
            fill(refused[i][0], 5, false, refused[i][1]);
            click(R.id.btn_add_patient);
            assertToast(why[i]);
        }

        click(R.id.btn_all_patients);
        // Only two patients were stored, so two rows prove that none of the refused inputs was
        // added.
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Mixed case still finds "Bob Rye", so the search ignores letter case.
        search("rYe");
        assertEquals("[Bob Rye]", rows());
        search("zed");
        // A search with no match reuses the same empty-list view with a different message.
        assertEquals(app.getString(R.string.no_patients_were_found), text(none));
    }

    @Test
    public void patientRowsOpenCallBookRescheduleEditAndDelete() throws Exception {
        // Bob is stored first, yet Ann is row 0 below, so the rows do not follow storage order.
        long bob = new Patient(app, "Bob Rye", 1985, 1, "0123456789").insertNewPatient();
        long ann = new Patient(app, "Ann Tate", 1990, 2, "01234567890").insertNewPatient();
        String now = "" + System.currentTimeMillis();
        new Notes(app, ann, "Allergic to latex", now).insertNote();
        new MedicalRecordEntry(app, ann, 3, 1, 2, new int[]{1, 0, 0, 0, 0}, "", now).insertMedicalRecord();
        // Bob's booking on 2031/03/14 is what the day view below must list.
        new Appointment(app, day(14), helper.convertDateTimeStringToTimestamp("2031/03/14", "10:00"), bob).insertNewAppointment();
        open(2);
        View row = list.getChildAt(0);
        row.findViewById(R.id.iv_patient_icon).performClick();
        assertEquals(ann + " patients", extras(PatientsProfile.class, "patId", "destination_top_level"));
        // With CALL_PHONE granted, the call button starts an intent whose data is the tel: URI of
        // the row's number.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        AppTestSupport.tap(row.findViewById(R.id.btn_call));
        assertEquals("tel:01234567890", shadowOf(main).getNextStartedActivity().getData().toString());
        AppTestSupport.tap(row.findViewById(R.id.btn_treatment));
        assertEquals(ann + " patients", extras(Teeth.class, "patId", "destination_top_level"));
        option(0, R.id.btn_patient_profile);
        assertEquals(ann + "", extras(PatientsProfile.class, "patId"));

        Dialog form = option(0, R.id.btn_new_appointment);
        form.findViewById(R.id.btn_add_appointment).performClick();
        assertToast(R.string.please_fill_all_fields);
        pickDate(form.findViewById(R.id.btn_date), 14);
        // Opens a dialog listing the bookings on the picked day, where Bob's row must appear.
        form.findViewById(R.id.tv_view_appointment).performClick();
        ListView day = ShadowDialog.getLatestDialog().findViewById(R.id.lv_booked_appointments);
        shadowOf(day).populateItems();
        assertEquals("Bob Rye", text(day.getChildAt(0).findViewById(R.id.tv_patient_name)));
        pickTime(form.findViewById(R.id.btn_time), 14, 0);
        form.findViewById(R.id.btn_add_appointment).performClick();
        assertToast(R.string.appointment_added);

        option(0, R.id.btn_booked_appointment);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Appointment booked on 2031/03/14 14:00", shadowOf(shown).getMessage().toString());
        // The negative button of the booked-appointment alert leads on to the reschedule form;
        // idling the main looper lets that form appear before it is read.
        shown.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        form = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.reschedule_appointment), title(form));
        pickDate(form.findViewById(R.id.btn_date), 15);
        form.findViewById(R.id.btn_add_appointment).performClick();
        assertToast(R.string.appointment_rescheduled);
        assertEquals("2031/03/15 14:00", booked(ann));
        // Day 14 keeps only Bob's booking, so Ann's booking was moved, not copied.
        assertEquals(1, new Appointment(app).getAppointments(day(14)).size());

        Dialog edit = option(0, R.id.btn_edit_info);
        ((TextView) edit.findViewById(R.id.et_patient_name_edit)).setText("Ann Moor");
        ((TextView) edit.findViewById(R.id.et_patient_phone_no)).setText("01234567899");
        edit.findViewById(R.id.btn_edit_patient_info).performClick();
        assertToast(R.string.information_updated);
        assertEquals("[Ann Moor, Bob Rye]", rows());

        option(0, R.id.btn_delete_patient);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the delete that the confirm button posted before its toast and rows are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertToast(R.string.patient_deleted);
        // The deleted patient's row stays in the list but is hidden.
        assertEquals("[-, Bob Rye]", rows());
        assertNull(new Patient(app, ann).getPatName());
        assertEquals(0, new Notes(app, ann).getNoteId());
        assertEquals(0, new MedicalRecord(app, ann).getMedicalRecordEntryCount());
        assertEquals(0, new Patient(app, ann).getBookedAppointment().getAppId());
        // Deleting Ann removes her notes, records and booking but leaves Bob's booking in place.
        assertEquals(1, new Appointment(app).getAppointments(day(14)).size());
    }

    @Test
    public void editAndDeleteRefuseWhatTheRulesForbid() throws Exception {
        new Patient(app, "Bob Rye", 1985, 1, "0123456789").insertNewPatient();
        new Patient(app, "Ann Tate", 1990, 2, "01234567890").insertNewPatient();
        open(2);
        Dialog edit = option(0, R.id.btn_edit_info);
        // The same four refusals as on the add form, applied to Ann's row: Bob's name, Bob's
        // number, a 9-digit number and an empty year.
        String[][] refused = {{"Bob Rye", "1990", "01234567890"}, {"Ann Tate", "1990", "0123456789"},
                {"Ann Tate", "1990", "012345678"}, {"Ann Tate", "", "01234567890"}};
        int[] why = {R.string.a_patient_with_the_same_name_is_already_stored, R.string.a_patient_with_the_same_number_already_stored,
                R.string.please_provide_a_valid_phone_number, R.string.please_fill_all_fields};
        for (int i = 0; i < why.length; i++) {
            ((TextView) edit.findViewById(R.id.et_patient_name_edit)).setText(refused[i][0]);
            ((TextView) edit.findViewById(R.id.et_patient_age)).setText(refused[i][1]);
            ((TextView) edit.findViewById(R.id.et_patient_phone_no)).setText(refused[i][2]);
            edit.findViewById(R.id.btn_edit_patient_info).performClick();
            assertToast(why[i]);
        }
        option(0, R.id.btn_delete_patient);
        // The negative button cancels the delete, so both rows and Ann's number stay unchanged.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Ann Tate, Bob Rye]", rows());
        assertEquals("01234567890", new Patient(app, "Ann Tate").getPatMobile());
    }

    @Test
    public void editingOnlyTheNameKeepsTheYearOfBirth() throws Exception {
        new Patient(app, "Ann Tate", 1990, 2, "01234567890").insertNewPatient();
        open(1);
        Dialog edit = option(0, R.id.btn_edit_info);
        // The edit field holds the stored birth year, not the age.
        assertEquals("1990", text(edit.findViewById(R.id.et_patient_age)));
        ((TextView) edit.findViewById(R.id.et_patient_name_edit)).setText("Ann Moor");
        edit.findViewById(R.id.btn_edit_patient_info).performClick();
        // Refreshes the row views so the edited row can be read.
        rows();
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;
        assertEquals(age + " years old", text(list.getChildAt(0).findViewById(R.id.tv_patient_age)));
        assertEquals(1990, new Patient(app, "Ann Moor").getPatAge(false));
    }

    @Test
    public void aListThatLoadsAfterTheScreenIsGoneIsDropped() throws Exception {
        AppTestSupport.seedActivatedUser(app);
        // The activity goes through its whole lifecycle to destroy inside whileTasksWait; this
        // test has no assertion beyond what that helper checks.
        AppTestSupport.whileTasksWait(() -> Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("viewPage", "1")).setup().pause().stop().destroy());
    }

    private void open(int rows) throws Exception {
        AppTestSupport.seedActivatedUser(app);
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("viewPage", "1")).setup().get();
        list = main.findViewById(R.id.lv_all_patients);
        // A count of 0 skips the wait, for tests that check the empty state themselves.
        if (rows > 0) {
            AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        }
    }

    /** The names on the list's rows, "-" for a hidden row. */
    private String rows() {
        // Makes the ListView create child views for its items, since none exist before layout.
        shadowOf(list).populateItems();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_patient_name);
            names.add(name.isShown() ? text(name) : "-");
        }
        return names.toString();
    }

    /** Taps an option in the options menu of a row and returns the dialog shown then. */
    private Dialog option(int row, int button) {
        // Creates the rows first, because the options button belongs to a row view.
        rows();
        list.getChildAt(row).findViewById(R.id.btn_options).performClick();
        // The options dialog must carry the row's patient name as its title.
        assertEquals(text(list.getChildAt(row).findViewById(R.id.tv_patient_name)), title(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // The newest dialog at this point is the one the clicked option opened.
        return ShadowDialog.getLatestDialog();
    }

    /** The title shown on a popup, once no field of its form is squeezed by the popup's fixed size. */
    private static String title(Dialog popup) {
        // Idling lets the dialog lay out, so heights are real before they are compared.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup form = (ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < form.getChildCount(); i++) {
            View field = form.getChildAt(i);
            // Each visible child of the form must be at least its minimum height.
            assertTrue(field.getVisibility() == View.GONE || field.getHeight() >= field.getMinimumHeight());
        }
        return text(popup.findViewById(android.R.id.title));
    }

    private void search(String input) throws Exception {
        ListAdapter before = list.getAdapter();
        ((TextView) main.findViewById(R.id.et_search)).setText(input);
        click(R.id.btn_search);
        // Done once the adapter is replaced, or once the list is hidden when nothing matches.
        AppTestSupport.waitFor(() -> list.getAdapter() != before || !list.isShown());
    }

    private void fill(String name, int ageIndex, boolean female, String phone) {
        ((TextView) main.findViewById(R.id.et_patient_name)).setText(name);
        ((Spinner) main.findViewById(R.id.sp_patient_age)).setSelection(ageIndex);
        // Clicking the radio button, rather than setting a value, goes through the same handler a
        // user's tap does.
        click(female ? R.id.rb_female : R.id.rb_male);
        ((TextView) main.findViewById(R.id.et_patient_phone_no)).setText(phone);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private String extras(Class<?> activity, String... keys) {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(activity.getName(), next.getComponent().getClassName());
        // Same check as the profile tests' `started`: it consumes the next started intent and
        // joins the requested extras, writing "null" for any that are missing.
        return String.join(" ", Arrays.stream(keys).map(next::getStringExtra).toArray(String[]::new));
    }

    private String booked(long patId) {
        // Helper formats the booking as "yyyy/MM/dd HH:mm", for example "2031/03/14 09:30".
        return helper.convertTimestampToDateTime(new Patient(app, patId).getBookedAppointment().getAppDatetime());
    }

    private String day(int d) {
        // The stored date of a March 2031 day, used as the date part of appointments.
        return helper.convertDateStringToTimestamp("2031/03/" + d);
    }
}
