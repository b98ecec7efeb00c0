/*
 * Robolectric tests drive the registration screen against a local HTTP server and check what a
 * successful or failed registration leaves behind. The first test starts VendorServer with an
 * outbox file in a temporary folder and points the app at it. It then submits an incomplete form
 * and a complete one, and waits until UserLocalStore reports a registered user whose fields match
 * the form. The second test makes failing servers, and then no server at all, and expects only the
 * connection message, with no stored user. Each test must assign `server` before it ends, because
 * the @After hook stops it.
 */
package com.velmebex.dentalassistant.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.velmebex.dentalassistant.AppTestSupport;
import com.velmebex.dentalassistant.R;
import com.velmebex.dentalassistant.model.User;
import com.velmebex.dentalassistant.model.UserLocalStore;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

import vendorserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class PatientBasicInfoTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by each test and stopped by stopServer, so a test that never assigns it would fail in
     * the hook.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Builds a new activity through its full lifecycle on every call, so no text or toast from an
     * earlier screen carries over into the four fields typed here.
     */
    private PatientBasicInfo fill(String name, String email, String phone, String address) {
        PatientBasicInfo screen = Robolectric.buildActivity(PatientBasicInfo.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_username)).setText(name);
        ((EditText) screen.findViewById(R.id.et_user_email)).setText(email);
        ((EditText) screen.findViewById(R.id.et_user_phone_no)).setText(phone);
        ((EditText) screen.findViewById(R.id.et_user_workplace_address)).setText(address);
        return screen;
    }

    @Test
    public void registersWithTheIdTheServerGivesAndOpensMain() throws Exception {
        // a device has an ANDROID_ID, which the registration sends as deviceid
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Port 0 lets the OS choose a free port, so runs never clash over a fixed one.
        server = VendorServer.start(0, folder.getRoot().toPath().resolve("outbox.txt"));
        AppTestSupport.pointAt(server);

        // The empty email alone is enough to refuse the form.
        PatientBasicInfo screen = fill("Dr Okafor", "", "5550123", "2 Elm Road");
        AppTestSupport.tap(screen.findViewById(R.id.btn_register));
        assertEquals(screen.getString(R.string.please_fill_all_fields), ShadowToast.getTextOfLatestToast());

        screen = fill("Dr Okafor", "okafor@clinic.example", "5550123", "2 Elm Road");
        AppTestSupport.tap(screen.findViewById(R.id.btn_register));
        // Registration finishes asynchronously, so the test polls userIsRegistered through waitFor
        // rather than checking right after the tap.
        UserLocalStore store = new UserLocalStore(screen);
        AppTestSupport.waitFor(store::userIsRegistered);

        User user = store.getUser();
        assertEquals(1, user.getUserId()); // the empty form sent nothing
        assertEquals("Dr Okafor", user.getUsername());
        assertEquals("okafor@clinic.example", user.getUserEmail());
        assertEquals("5550123", user.getUserPhoneNumber());
        assertEquals("2 Elm Road", user.getUserWorkplaceAddress());
        assertEquals("9774d56d682e549c", user.getDeviceNumber());
        assertEquals(screen.getString(R.string.welcome_to_dental_assistant), ShadowToast.getTextOfLatestToast());
        // A successful registration ends by starting MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failureRepliesAndNoServerShowTheConnectionMessage() throws Exception {
        // Two negative numeric replies and one non-numeric reply must all be treated as a failed
        // registration.
        for (String reply : new String[]{"-1", "-5", "error"}) {
            // A fresh server per reply, each with its own counter, so no reply leaks into the next
            // round.
            server = AppTestSupport.serve(reply, new AtomicInteger());
            AppTestSupport.pointAt(server);
            PatientBasicInfo screen = fill("Dr Okafor", "okafor@clinic.example", "5550123", "2 Elm Road");
            // Clearing the toast first lets waitFor see only the toast raised by this tap.
            ShadowToast.reset();
            AppTestSupport.tap(screen.findViewById(R.id.btn_register));
            AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(reply, screen.getString(R.string.check_your_internet_connection), ShadowToast.getTextOfLatestToast());
            // No failure may leave a registered user behind.
            assertFalse(new UserLocalStore(screen).userIsRegistered());
            server.stop(0);
        }
        // no server at all: nothing listens on a port just freed
        int freePort;
        // Binding to port 0 takes a free port; closing the socket in try-with-resources releases
        // it, so a later connection to it finds no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        // Sets the server address property directly to a loopback URL on that freed port.
        System.setProperty("dentalassistant.server", "http://127.0.0.1:" + freePort + "/asnan/");
        PatientBasicInfo screen = fill("Dr Okafor", "okafor@clinic.example", "5550123", "2 Elm Road");
        ShadowToast.reset();
        AppTestSupport.tap(screen.findViewById(R.id.btn_register));
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.check_your_internet_connection), ShadowToast.getTextOfLatestToast());
        // A failed registration must not open any next screen.
        assertTrue(shadowOf(screen).getNextStartedActivity() == null);
    }
}
