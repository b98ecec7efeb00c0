/*
 * Exercises the Appointments tab of MainActivity for a seeded, activated user with two stored
 * patients. Appointments are written either directly through the model with book or through the
 * new-appointment dialog. The list is read back through rows, which forces the ListView to build
 * its row views and reports hidden rows as "-". pickDate always chooses a day in March 2031, so
 * day 14 means the same date in every helper.
 */
package com.velmebex.dentalassistant.controller;

import static com.velmebex.dentalassistant.AppTestSupport.assertToast;
import static com.velmebex.dentalassistant.AppTestSupport.pickDate;
import static com.velmebex.dentalassistant.AppTestSupport.pickTime;
import static com.velmebex.dentalassistant.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velmebex.dentalassistant.AppTestSupport;
import com.velmebex.dentalassistant.R;
import com.velmebex.dentalassistant.model.Appointment;
import com.velmebex.dentalassistant.model.Patient;
import com.velmebex.dentalassistant.supportclasses.Helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The Appointments tab of MainActivity and its rows. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Helper helper = new Helper();
    /**
     * Row ids of the two patients inserted before each test; they are passed to book and compared
     * with intent extras.
     */
    private long ann, bob;
    private MainActivity main;

    @Before
    public void seed() {
        AppTestSupport.seedActivatedUser(app);
        ann = new Patient(app, "Ann Tate", 1990, 2, "01234567890").insertNewPatient();
        bob = new Patient(app, "Bob Rye", 1985, 1, "0123456789").insertNewPatient();
    }

    @Test
    public void appointmentsTabListsTheChosenDayAndBooksFromTheButton() {
        Calendar c = Calendar.getInstance();
        // Builds today's date as year/month/day with a zero-padded month and day, the form the
        // date button shows; Calendar month 2 and day 4 in 2031 give "2031/03/04".
        String today = String.format("%d/%02d/%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        book(ann, today, "15:00", 0);
        book(bob, today, "9:05", 0);
        // This booking has status 1 rather than 0, and it is absent from the list that follows,
        // while the two status-0 bookings appear ordered by time.
        book(bob, today, "8:00", 1);
        open();
        assertEquals(today, text(main.findViewById(R.id.btn_date_to_show_appointments)));
        assertEquals("[Bob Rye 09:05 AM, Ann Tate 03:00 PM]", rows(main.findViewById(R.id.lv_appointments)));
        assertEquals(View.GONE, main.findViewById(R.id.ll_tea_break).getVisibility());

        pickDate(main.findViewById(R.id.btn_date_to_show_appointments), 14);
        assertEquals("[]", rows(main.findViewById(R.id.lv_appointments)));
        // The tea-break panel is hidden while the chosen day has rows and shown once it has none.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_tea_break).getVisibility());

        main.findViewById(R.id.fab_new_appointment).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((TextView) form.findViewById(R.id.et_patient_name)).setText("Zed Ash");
        pickDate(form.findViewById(R.id.btn_date), 14);
        // The form refuses to book until a time is chosen, then refuses a name that matches no
        // stored patient, and only after that books Ann.
        form.findViewById(R.id.btn_add_appointment).performClick();
        assertToast(R.string.please_fill_all_fields);
        pickTime(form.findViewById(R.id.btn_time), 11, 0);
        form.findViewById(R.id.btn_add_appointment).performClick();
        assertToast(R.string.patient_does_not_exists);
        ((TextView) form.findViewById(R.id.et_patient_name)).setText("Ann Tate");
        form.findViewById(R.id.btn_add_appointment).performClick();
        assertToast(R.string.appointment_added);

        main.findViewById(R.id.fab_new_appointment).performClick();
        pickDate(form.findViewById(R.id.btn_date), 14);
        // Listing the booked appointments for the 14th shows only the one just added.
        form.findViewById(R.id.tv_view_appointment).performClick();
        assertEquals("[Ann Tate 11:00 AM]", rows(ShadowDialog.getLatestDialog().findViewById(R.id.lv_booked_appointments)));
    }

    @Test
    public void appointmentRowsOpenCallDeleteAndReschedule() {
        long cy = new Patient(app, "Cy Moor", 2001, 1, "0123456780").insertNewPatient();
        // Bookings at 9:00, 10:00 and 13:00 on the 14th give three rows in that order.
        book(ann, "2031/03/14", "9:00", 0);
        book(bob, "2031/03/14", "10:00", 0);
        book(cy, "2031/03/14", "13:00", 0);
        open();
        pickDate(main.findViewById(R.id.btn_date_to_show_appointments), 14);
        ListView list = main.findViewById(R.id.lv_appointments);
        assertEquals("[Ann Tate 09:00 AM, Bob Rye 10:00 AM, Cy Moor 01:00 PM]", rows(list));
        // The first row belongs to Ann, so the icon, call and treatment actions all carry her id.
        View row = list.getChildAt(0);
        row.findViewById(R.id.iv_patient_icon).performClick();
        assertEquals(ann + " appointments", extras(PatientsProfile.class));
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // The call and treatment buttons act in their touch listener, so they are tapped rather
        // than clicked; the call also needs CALL_PHONE to be granted first.
        AppTestSupport.tap(row.findViewById(R.id.btn_call));
        assertEquals("tel:01234567890", shadowOf(main).getNextStartedActivity().getData().toString());
        AppTestSupport.tap(row.findViewById(R.id.btn_treatment));
        assertEquals(ann + " appointments", extras(Teeth.class));

        // Deleting Ann's appointment needs the confirm dialog's positive button and an idle main
        // looper before the toast appears.
        option(list, 0, R.id.btn_delete_appointment);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertToast(R.string.appointment_deleted);
        // Rows keep their positions after the delete, so index 1 is still Bob and index 2 is still
        // Cy.
        Dialog form = option(list, 1, R.id.btn_reschedule_appointment);
        pickTime(form.findViewById(R.id.btn_time), 12, 30);
        form.findViewById(R.id.btn_add_appointment).performClick();
        assertToast(R.string.appointment_rescheduled);
        form = option(list, 2, R.id.btn_reschedule_appointment);
        // Moving Cy's appointment to the 15th takes it off the listed day and hides its row, while
        // its stored time of 13:00 is kept.
        pickDate(form.findViewById(R.id.btn_date), 15);
        form.findViewById(R.id.btn_add_appointment).performClick();
        assertEquals("[-, Bob Rye 12:30 PM, -]", rows(list));
        // After the delete, Ann's booked appointment reads back with id 0.
        assertEquals(0, new Patient(app, ann).getBookedAppointment().getAppId());
        assertEquals("2031/03/15 13:00", helper.convertTimestampToDateTime(new Patient(app, cy).getBookedAppointment().getAppDatetime()));
    }

    @Test
    public void aNoonBookingIsListedAfterTheMorningOneAsPm() {
        open();
        // Both bookings go to the 14th; that day's list shows 12:15 as PM and after 9:00, even
        // though it was booked first.
        bookFromFab("Ann Tate", 12, 15);
        bookFromFab("Bob Rye", 9, 0);
        pickDate(main.findViewById(R.id.btn_date_to_show_appointments), 14);
        assertEquals("[Bob Rye 09:00 AM, Ann Tate 12:15 PM]", rows(main.findViewById(R.id.lv_appointments)));
    }

    private void open() {
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
    }

    /** Name and time on each row of the list, "-" for a hidden row. */
    private static String rows(ListView list) {
        // populateItems makes the ListView create its child views, so getChildAt works without a
        // real layout pass.
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.tv_patient_name);
            // isShown is false when the name view or any of its parents is not visible, and the
            // test counts that as a hidden row.
            rows.add(name.isShown() ? text(name) + " " + text(list.getChildAt(i).findViewById(R.id.tv_appointment_time)) : "-");
        }
        return rows.toString();
    }

    private static Dialog option(ListView list, int row, int button) {
        rows(list);
        list.getChildAt(row).findViewById(R.id.btn_options).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private String extras(Class<?> activity) {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(activity.getName(), next.getComponent().getClassName());
        // Joins the patId and destination_top_level extras, giving for example "12 appointments"
        // for patient 12.
        return next.getStringExtra("patId") + " " + next.getStringExtra("destination_top_level");
    }

    private void bookFromFab(String name, int h, int min) {
        main.findViewById(R.id.fab_new_appointment).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.et_patient_name)).setText(name);
        pickDate(d.findViewById(R.id.btn_date), 14);
        pickTime(d.findViewById(R.id.btn_time), h, min);
        d.findViewById(R.id.btn_add_appointment).performClick();
    }

    private void book(long patId, String day, String time, int status) {
        // Stores the day as a date-only timestamp and as a timestamp of the day plus the time,
        // then sets the status before inserting.
        Appointment a = new Appointment(app, helper.convertDateStringToTimestamp(day),
                helper.convertDateTimeStringToTimestamp(day, time), patId);
        a.setStatus(status);
        a.insertNewAppointment();
    }
}
