/*
 * On each received broadcast, unregisters the call-state listener left by the previous broadcast
 * and registers a new one. When the phone goes off-hook, the new listener looks up the call's
 * number through Patient.patientNumberExists. A nonzero id opens PatientsProfile with the number
 * in the INCOMING_NUMBER extra. The static field carries the current listener across receiver
 * instances, which is what lets the next broadcast remove it.
 */
package com.velmebex.dentalassistant.supportclasses;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.velmebex.dentalassistant.controller.PatientsProfile;
import com.velmebex.dentalassistant.model.Patient;

public class IncomingCallBroadcastReceiver extends BroadcastReceiver {
    // Each broadcast makes a new receiver, so the listener it leaves is kept here and the next
    // broadcast unregisters it before registering its own.
    private static PhoneStateListener listener;

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.i("ALERT", "CALLING ... ");
        TelephonyManager telephony = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without this step, every broadcast would add another listener, and a single off-hook
        // change would open the profile once per listener.
        if (listener != null)
            telephony.listen(listener, PhoneStateListener.LISTEN_NONE);
        // The anonymous listener keeps this broadcast's context for its later callbacks, including
        // the lookup and the activity start.
        telephony.listen(listener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {

                super.onCallStateChanged(state, incomingNumber);

                // Only the off-hook state opens a profile. Every other state, ringing included,
                // just writes the IDLE log line.
                if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    long patId = 0;
                    Log.i("alert", "OFFHOOK");
                    Patient patient = new Patient(context);
                    patId = patient.patientNumberExists(incomingNumber);

                    Log.i("alert", "Calling Patient Number:"+incomingNumber);
                    Log.i("alert", "Calling Patient ID:"+patId);

                    // An id of 0 from the lookup is treated as an unknown number, so no screen
                    // opens.
                    if (patId !=0){
                        Log.i("alert", "Launch Activity:"+patId);
                        Intent patientIntent = new Intent();
                        patientIntent.setClass(context, PatientsProfile.class);
                        // NEW_TASK is needed because this context is not an Activity. CLEAR_TOP
                        // brings an existing PatientsProfile up instead of stacking another one.
                        patientIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        patientIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        patientIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        patientIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        patientIntent.putExtra("INCOMING_NUMBER", incomingNumber);
                        patientIntent.setAction("android.intent.action.MAIN");
                        patientIntent.addCategory("android.intent.category.LAUNCHER");
                        context.startActivity(patientIntent);
                    }

                }
                else
                    Log.i("alert", "IDLE");
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);
    }
}
