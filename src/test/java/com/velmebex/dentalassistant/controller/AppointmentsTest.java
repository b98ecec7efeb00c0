package com.velmebex.dentalassistant.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velmebex.dentalassistant.AppTestSupport;
import com.velmebex.dentalassistant.R;
import com.velmebex.dentalassistant.model.Patient;
import com.velmebex.dentalassistant.supportclasses.Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppointmentsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aNoonBookingIsListedAfterTheMorningOneAsPm() {
        new Patient(app, "Ann Tate", 1990, 2, "01234567890").insertNewPatient();
        new Patient(app, "Bob Rye", 1985, 1, "0123456789").insertNewPatient();
        MainActivity main = openMain();
        bookFromFab(main, "Ann Tate", 12, 15);
        bookFromFab(main, "Bob Rye", 9, 0);
        pickDate(main.findViewById(R.id.btn_date_to_show_appointments));
        ListView list = main.findViewById(R.id.lv_appointments);
        shadowOf(list).populateItems();
        assertEquals("Bob Rye 09:00 AM", row(list, 0));
        assertEquals("Ann Tate 12:15 PM", row(list, 1));
    }

    @Test
    public void rescheduleDialogsKeepAnUntouchedAfternoonTime() {
        long ann = new Patient(app, "Ann Tate", 1990, 2, "01234567890").insertNewPatient();
        MainActivity main = openMain();
        bookFromFab(main, "Ann Tate", 13, 30);
        pickDate(main.findViewById(R.id.btn_date_to_show_appointments));
        ListView list = main.findViewById(R.id.lv_appointments);
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.btn_options).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_reschedule_appointment).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_appointment).performClick();
        shadowOf(list).populateItems();
        assertEquals("Ann Tate 01:30 PM", row(list, 0));

        PatientsProfile profile = Robolectric.buildActivity(PatientsProfile.class,
                new Intent(app, PatientsProfile.class).putExtra("patId", "" + ann)).setup().get();
        AppTestSupport.tap(profile.findViewById(R.id.ib_reschedule_appointment));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_appointment).performClick();
        assertEquals("2031/03/14, 01:30 PM", ((TextView) profile.findViewById(R.id.tv_booked_appointment)).getText().toString());
        assertEquals("2031/03/14 13:30", new Helper().convertTimestampToDateTime(
                new Patient(app, ann).getBookedAppointment().getAppDatetime()));
        AppTestSupport.tap(profile.findViewById(R.id.ib_reschedule_appointment));
        Dialog d = ShadowDialog.getLatestDialog();
        pickTime(d.findViewById(R.id.btn_time), -1, 0);
        assertEquals("13:30", ((TextView) d.findViewById(R.id.btn_time)).getText().toString());
    }

    private MainActivity openMain() {
        AppTestSupport.seedActivatedUser(app);
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
    }

    private static String row(ListView list, int i) {
        View r = list.getChildAt(i);
        return ((TextView) r.findViewById(R.id.tv_patient_name)).getText() + " "
                + ((TextView) r.findViewById(R.id.tv_appointment_time)).getText();
    }

    private static void bookFromFab(MainActivity main, String name, int h, int min) {
        main.findViewById(R.id.fab_new_appointment).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.et_patient_name)).setText(name);
        pickDate(d.findViewById(R.id.btn_date));
        pickTime(d.findViewById(R.id.btn_time), h, min);
        d.findViewById(R.id.btn_add_appointment).performClick();
    }

    /** Picks 2031/03/14 in the date picker that the button opens. */
    private static void pickDate(View button) {
        button.performClick();
        DatePickerDialog p = (DatePickerDialog) ShadowDialog.getLatestDialog();
        p.updateDate(2031, 2, 14);
        p.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickTime(View button, int h, int min) {
        button.performClick();
        TimePickerDialog p = (TimePickerDialog) ShadowDialog.getLatestDialog();
        if (h >= 0) p.updateTime(h, min);
        p.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
