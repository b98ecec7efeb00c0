/*
 * Checks the incoming-call path under Robolectric. Phone-state broadcasts leave the receiver's
 * listener on the shadow telephony manager, and ringing alone opens nothing. Going off hook with a
 * stored patient's number starts PatientsProfile with that number as INCOMING_NUMBER, and the
 * profile built from that intent shows the patient. The test also checks that repeated broadcasts
 * leave a single listener reacting to a state change.
 */
package com.velmebex.dentalassistant.supportclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.velmebex.dentalassistant.R;
import com.velmebex.dentalassistant.controller.PatientsProfile;
import com.velmebex.dentalassistant.model.Patient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallBroadcastReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aTakenCallFromAStoredNumberOpensThatPatientsProfile() {
        new Patient(app, "Ann Tate", 1990, 2, "01234567890").insertNewPatient();
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "01234567890");
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        shadowOf(Looper.getMainLooper()).idle();
        // Ringing alone starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        // A call sends several broadcasts; each leaves one listener, in place of the one before.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the log makes the count below cover only the state change on the next line.
        ShadowLog.clear();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "01234567890");
        // Exactly one alert entry means only one listener reacted after two broadcasts.
        assertEquals(1, ShadowLog.getLogsForTag("alert").size());

        // Robolectric's setCallState drops the number for any state but RINGING; Android passes it
        // with OFFHOOK too, so the receiver's own listener gets the off-hook state as Android sends it.
        PhoneStateListener listener = shadowOf(telephony).getListener();
        // An off-hook call from a number no patient has opens nothing.
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, "0999999999");
        assertNull(shadowOf(app).getNextStartedActivity());
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, "01234567890");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PatientsProfile.class.getName(), opened.getComponent().getClassName());
        assertEquals("01234567890", opened.getStringExtra("INCOMING_NUMBER"));

        // Building the profile from the started intent shows the stored patient's name and the
        // teeth button, so the call led to Ann Tate's profile.
        PatientsProfile profile = Robolectric.buildActivity(PatientsProfile.class, opened).setup().get();
        assertEquals("Ann Tate", ((TextView) profile.findViewById(R.id.tv_patient_name)).getText().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_view_patients_teeth).getVisibility());
    }
}
