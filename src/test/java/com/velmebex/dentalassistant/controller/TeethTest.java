/*
 * Robolectric tests open the teeth chart with the patId, destination_top_level and navigation
 * extras that the app's screens pass. They check the title, the 32 tooth buttons and each button's
 * background resource, which depends on the treatments recorded for that tooth. Taps and menu
 * items on the chart must start Treatment, PatientsNotes or MainActivity with the right extras,
 * and the done item must move today's booking to the last appointment. `record` stores treatment
 * entries dated a number of days back at the start of that day. `chart` builds the screen and
 * idles the main looper before returning. `tooth` and `drawn` find tooth views by their "tooth_n"
 * id names and name their backgrounds.
 */
package com.velmebex.dentalassistant.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.velmebex.dentalassistant.AppTestSupport;
import com.velmebex.dentalassistant.R;
import com.velmebex.dentalassistant.model.Appointment;
import com.velmebex.dentalassistant.model.MedicalRecordEntry;
import com.velmebex.dentalassistant.model.Patient;
import com.velmebex.dentalassistant.supportclasses.Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/** Job 11: the teeth chart, opened for a stored patient as the app's screens open it. */
@RunWith(RobolectricTestRunner.class)
public class TeethTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final Helper helper = new Helper();

    @Test
    public void chartShowsTreatedTeethOpensTreatmentAndMarksTheAppointmentDone() {
        long pat = new Patient(ctx, "Ann Lee", 1975, 2, "05550100200").insertNewPatient();
        long now = System.currentTimeMillis();
        // Converting to a numeric date and back gives the start of today, the same date part that
        // stored appointments use.
        String today = helper.convertDateStringToTimestamp(helper.convertTimestampToNumericDate("" + now));
        long app = new Appointment(ctx, today, "" + now, pat).insertNewAppointment();
        // Tooth 14 with treatment 1 must be drawn "tooth_3_top_2" and tooth 8 with treatment 7
        // "tooth_incisor_top_2_c", while untreated tooth 15 keeps its plain "tooth_3_top".
        record(pat, 14, 1, 3);
        record(pat, 8, 7, 5);
        record(pat, 34, 1, 1);

        Teeth teeth = chart(pat, "appointments", null);
        assertEquals("Ann Lee's Teeth", teeth.getTitle().toString());
        Set<View> buttons = new HashSet<>();
        // A Set counts distinct views, so 32 proves that each tooth id resolves to its own Button.
        for (int n = 1; n <= 32; n++) if (tooth(teeth, n) instanceof Button) buttons.add(tooth(teeth, n));
        assertEquals(32, buttons.size());
        assertEquals("tooth_3_top_2", drawn(teeth, 14));
        assertEquals("tooth_incisor_top_2_c", drawn(teeth, 8));
        assertEquals("tooth_3_top", drawn(teeth, 15));

        AppTestSupport.tap(tooth(teeth, 14));
        Intent treatment = shadowOf(teeth).getNextStartedActivity();
        assertEquals(Treatment.class.getName(), treatment.getComponent().getClassName());
        // A tap on the chart passes recordId "0" and second level "teeth", together with the
        // chart's own top level.
        assertEquals("" + pat + " 14 0 appointments teeth", treatment.getStringExtra("patId") + " " + treatment.getStringExtra("toothNum")
                + " " + treatment.getStringExtra("recordId") + " " + treatment.getStringExtra("destination_top_level")
                + " " + treatment.getStringExtra("destination_second_level"));

        assertTrue(((Toolbar) teeth.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_done).isVisible());
        shadowOf(teeth).clickMenuItem(R.id.action_notes);
        Intent notes = shadowOf(teeth).getNextStartedActivity();
        assertEquals(PatientsNotes.class.getName(), notes.getComponent().getClassName());
        assertEquals("" + pat, notes.getStringExtra("patId"));
        assertEquals("teeth", notes.getStringExtra("destination_second_level"));
        shadowOf(teeth).clickMenuItem(R.id.action_gingiva_treatment);
        // The gingiva item opens Treatment as tooth 33.
        assertEquals("33", shadowOf(teeth).getNextStartedActivity().getStringExtra("toothNum"));

        shadowOf(teeth).clickMenuItem(R.id.action_done);
        Intent main = shadowOf(teeth).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // After done, the patient has no booking (appId 0), and the appointment stored above
        // becomes the last one.
        assertEquals(0, new Patient(ctx, pat).getBookedAppointment().getAppId());
        assertEquals(app, new Patient(ctx, pat).getLastAppointment().getAppId());
        AppTestSupport.seedActivatedUser(ctx);
        // With an activated user seeded, the MainActivity that done opens starts nothing further.
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class, main).setup().get()).getNextStartedActivity());

        teeth.onBackPressed();
        Intent back = shadowOf(teeth).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("0", back.getStringExtra("viewPage"));
    }

    @Test
    public void doneAndBackFollowTheScreenTheChartCameFrom() {
        long pat = new Patient(ctx, "Bo Tran", 1988, 1, "05550100210").insertNewPatient();
        Teeth teeth = chart(pat, "patients", null);
        assertFalse(((Toolbar) teeth.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_done).isVisible());
        teeth.onBackPressed();
        Intent back = shadowOf(teeth).getNextStartedActivity();
        assertEquals(MainActivity.class.getName() + " 1", back.getComponent().getClassName() + " " + back.getStringExtra("viewPage"));

        teeth = chart(pat, "profile", "phone_call");
        // Done is offered only when the chart is opened from "appointments".
        assertFalse(((Toolbar) teeth.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_done).isVisible());
        // Up from a chart opened from "profile" returns to PatientsProfile and passes the
        // navigation extra back.
        shadowOf(teeth).clickMenuItem(android.R.id.home);
        back = shadowOf(teeth).getNextStartedActivity();
        assertEquals(PatientsProfile.class.getName() + " " + pat + " phone_call", back.getComponent().getClassName()
                + " " + back.getStringExtra("patId") + " " + back.getStringExtra("navigation"));
    }

    @Test
    public void everyTreatedToothIsDrawnByItsGroupAndANewerCrownStays() {
        long pat = new Patient(ctx, "Cat Moss", 1965, 2, "05550100220").insertNewPatient();
        // Built before any records exist, so its backgrounds are the plain drawing of each tooth.
        Teeth plain = chart(pat, "patients", null);
        for (int n = 1; n <= 35; n++) {
            record(pat, n, 2, 9);
            // Each tooth gets treatment 2 nine days ago and a newer one two days ago: 3 when n % 3
            // is 0, 6 when it is 1, and 7 when it is 2.
            record(pat, n, n % 3 == 0 ? 3 : n % 3 == 1 ? 6 : 7, 2);
        }
        Teeth teeth = chart(pat, "patients", null);
        for (int n = 1; n <= 32; n++) {
            // The newer treatment decides the suffix: n = 3 (treatment 3) adds "_2", n = 4
            // (treatment 6) and n = 5 (treatment 7) add "_2_c"; teeth 33 to 35 have records but no
            // button to check.
            assertEquals("tooth " + n, drawn(plain, n) + (n % 3 == 0 ? "_2" : "_2_c"), drawn(teeth, n));
        }
    }

    private void record(long pat, int tooth, int treatment, int daysAgo) {
        String day = helper.convertDateStringToTimestamp(helper.convertTimestampToNumericDate(
                "" + (System.currentTimeMillis() - daysAgo * 86400000L)));
        // Every entry uses an all-zero five-element array and an empty string.
        new MedicalRecordEntry(ctx, pat, tooth, 1, treatment, new int[5], "", day).insertMedicalRecord();
    }

    private Teeth chart(long pat, String from, String navigation) {
        Intent intent = new Intent(ctx, Teeth.class).putExtra("patId", "" + pat)
                .putExtra("destination_top_level", from).putExtra("navigation", navigation);
        Teeth teeth = Robolectric.buildActivity(Teeth.class, intent).setup().get();
        // Runs tasks the chart posted to the main looper, so backgrounds and menu state are final
        // before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return teeth;
    }

    private View tooth(Teeth teeth, int n) {
        // getIdentifier resolves the "tooth_n" id name at run time, so the 32 teeth can be looked
        // up in a loop.
        return teeth.findViewById(ctx.getResources().getIdentifier("tooth_" + n, "id", ctx.getPackageName()));
    }

    private String drawn(Teeth teeth, int n) {
        // Gives the entry name of the drawable the background was created from, such as
        // "tooth_3_top".
        return ctx.getResources().getResourceEntryName(shadowOf(tooth(teeth, n).getBackground()).getCreatedFromResId());
    }
}
