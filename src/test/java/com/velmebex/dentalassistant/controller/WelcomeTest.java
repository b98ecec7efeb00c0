/*
 * Tests the Welcome screen under Robolectric. A wrong or empty master key is refused with a toast
 * and leaves the app unactivated, and the contact link opens KeyMakers. An activated app moves on
 * during setup, without any click, to PatientBasicInfo or, once a user is seeded, to MainActivity.
 */
package com.velmebex.dentalassistant.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.velmebex.dentalassistant.AppTestSupport;
import com.velmebex.dentalassistant.R;
import com.velmebex.dentalassistant.model.UserLocalStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Test
    public void wrongOrEmptyKeyIsRefusedAndContactUsOpensKeyMakers() {
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        EditText key = welcome.findViewById(R.id.et_master_key);

        key.setText("");
        welcome.findViewById(R.id.btn_login).performClick();
        assertEquals(welcome.getString(R.string.wrong_key), ShadowToast.getTextOfLatestToast());
        // Clears the first toast so the next assertion can only pass on a toast from the second
        // click.
        ShadowToast.reset();
        key.setText("0badkey0");
        welcome.findViewById(R.id.btn_login).performClick();
        assertEquals(welcome.getString(R.string.wrong_key), ShadowToast.getTextOfLatestToast());
        assertFalse(new UserLocalStore(welcome).appIsActivated());
        // A refused key starts no activity.
        assertNull(shadowOf(welcome).getNextStartedActivity());

        welcome.findViewById(R.id.tv_contact_us).performClick();
        assertEquals(KeyMakers.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void activatedAppMovesOnToMainOrRegistration() {
        UserLocalStore store = new UserLocalStore(RuntimeEnvironment.getApplication());
        store.activateApp();
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        // Activated but with no seeded user, Welcome forwards to PatientBasicInfo as soon as it is
        // set up.
        assertEquals(PatientBasicInfo.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        AppTestSupport.seedActivatedUser(RuntimeEnvironment.getApplication());
        welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        // After seeding, a new Welcome goes to MainActivity instead.
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
