package com.velmebex.dentalassistant.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.velmebex.dentalassistant.R;
import com.velmebex.dentalassistant.model.Appointment;
import com.velmebex.dentalassistant.model.Patient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PatientsProfileTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void lastAppointmentIsTheLatestOneMarkedDone() {
        long ann = new Patient(app, "Ann Tate", 1990, 2, "01234567890").insertNewPatient();
        book(ann, 2030, 1, 10, 9, 0);
        book(ann, 2030, 5, 20, 16, 45);
        for (int i = 0; i < 2; i++) {
            Teeth teeth = Robolectric.buildActivity(Teeth.class, new Intent(app, Teeth.class)
                    .putExtra("patId", "" + ann).putExtra("destination_top_level", "appointments")).setup().get();
            shadowOf(teeth).clickMenuItem(R.id.action_done);
        }
        PatientsProfile profile = open(new Intent().putExtra("patId", "" + ann));
        assertEquals("2030/05/20, 04:45 PM", text(profile, R.id.tv_last_appointment));
    }

    private PatientsProfile open(Intent extras) {
        return Robolectric.buildActivity(PatientsProfile.class,
                extras.setClass(app, PatientsProfile.class)).setup().get();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private long book(long patId, int y, int m, int d, int h, int min) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d);
        String day = "" + c.getTimeInMillis();
        c.set(Calendar.HOUR_OF_DAY, h);
        c.set(Calendar.MINUTE, min);
        return new Appointment(app, day, "" + c.getTimeInMillis(), patId).insertNewAppointment();
    }
}
