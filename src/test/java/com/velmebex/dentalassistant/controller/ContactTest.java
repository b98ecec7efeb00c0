/*
 * Drives the contact screens against VendorServer, which is started for each test on a free port
 * and writes the mails it receives to a file in a temporary folder. Each test fills in the e-mail
 * form, sends it and waits on the main looper for the result, then reads the outbox file to check
 * the headers and body. Calls and the website are checked through the next started activity, with
 * CALL_PHONE granted or denied first.
 */
package com.velmebex.dentalassistant.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velmebex.dentalassistant.AppTestSupport;
import com.velmebex.dentalassistant.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import vendorserver.VendorServer;

/** KeyMakers and the Info tab: calls, the website and the e-mail form. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Path outbox;
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        outbox = folder.getRoot().toPath().resolve("outbox.txt");
        // Port 0 lets the system pick a free port, and pointAt then aims the app's server address
        // at it.
        server = VendorServer.start(0, outbox);
        AppTestSupport.pointAt(server);
    }

    @After
    public void stopServer() {
        // Stops the server with no wait time, so the next test can start its own.
        server.stop(0);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * A successful send shows the success text, hides the form, clears the subject and raises the
     * msg_sent toast; waitFor polls because the reply arrives from a background thread.
     */
    private static void waitForSuccess(Activity screen, int successText) throws InterruptedException {
        TextView message = screen.findViewById(R.id.tv_mail_msg);
        AppTestSupport.waitFor(() -> message.getText().toString().equals(screen.getString(successText)));
        assertEquals(View.GONE, screen.findViewById(R.id.ll_email_container).getVisibility());
        assertEquals("", ((EditText) screen.findViewById(R.id.et_subject)).getText().toString());
        assertEquals(screen.getString(R.string.msg_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keyMakersCallsOpensTheSiteAndMailsSales() throws Exception {
        KeyMakers screen = Robolectric.buildActivity(KeyMakers.class).setup().get();

        // With CALL_PHONE denied, the first call button starts nothing; once the permission is
        // granted, the second button starts an ACTION_CALL to its number.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        screen.findViewById(R.id.btn_call_1).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        screen.findViewById(R.id.btn_call_2).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + screen.getString(R.string.monis_contact_number), call.getDataString());

        screen.findViewById(R.id.btn_visit_website).performClick();
        Intent site = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.vendor.example", site.getDataString());

        type(screen, R.id.et_customer_email, "ada@clinic.example");
        type(screen, R.id.et_subject, "A licence key");
        // The message body is still empty, so the send is refused with the fill-all-fields toast.
        screen.findViewById(R.id.btn_send_email).performClick();
        assertEquals(screen.getString(R.string.please_fill_all_fields), ShadowToast.getTextOfLatestToast());

        type(screen, R.id.et_msg, "Two seats, please.");
        screen.findViewById(R.id.btn_send_email).performClick();
        waitForSuccess(screen, R.string.email_success_msg_sales);
        String mail = Files.readString(outbox);
        // On this screen the customer's address is used as both the sender name and the sender
        // address.
        assertTrue(mail, mail.contains("From: ada@clinic.example <ada@clinic.example>\nTo: sales@brightline.example\n"
                + "Subject: A licence key\n\nTwo seats, please."));
    }

    @Test
    public void infoTabMailsSupportFromTheStoredUser() throws Exception {
        AppTestSupport.seedActivatedUser(RuntimeEnvironment.getApplication());
        // viewPage "2" opens MainActivity on the Info tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("viewPage", "2")).setup().get();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.findViewById(R.id.btn_call_1).performClick();
        assertEquals("tel:" + main.getString(R.string.ibraheem_contact_number),
                shadowOf(main).getNextStartedActivity().getDataString());

        type(main, R.id.et_subject, "Backup");
        type(main, R.id.et_msg, "How do I back up?");
        main.findViewById(R.id.btn_send_email).performClick();
        waitForSuccess(main, R.string.email_success_msg_support);
        String mail = Files.readString(outbox);
        // Here the sender's name and address come from the user stored by seedActivatedUser, and
        // the body goes on after the message with further lines separated by <br>.
        assertTrue(mail, mail.startsWith("From: Dr Lane <lane@clinic.example>\nTo: support@brightline.example\n"
                + "Subject: Backup\n\nHow do I back up?<br>"));
        // The stored user id 7 appears in the body.
        assertTrue(mail, mail.contains("Customer ID:           7<br>"));
    }

    @Test
    public void aReplyThatComesAfterTheInfoTabIsGoneIsDropped() throws Exception {
        AppTestSupport.seedActivatedUser(RuntimeEnvironment.getApplication());
        // The activity is destroyed while the send is still waiting in the held AsyncTask queue,
        // so its reply arrives after the tab is gone; the mail must still reach the server.
        AppTestSupport.whileTasksWait(() -> {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                    new Intent().putExtra("viewPage", "2")).setup();
            type(main.get(), R.id.et_subject, "Backup");
            type(main.get(), R.id.et_msg, "How do I back up?");
            main.get().findViewById(R.id.btn_send_email).performClick();
            main.pause().stop().destroy();
        });
        assertTrue(Files.readString(outbox).contains("Subject: Backup"));
    }

    @Test
    public void aFailedSendKeepsTheForm() throws Exception {
        server.stop(0);
        // A server that answers "-1" makes the send look like a failed connection, since that is
        // the reply ServerRequests gives when it cannot connect.
        server = AppTestSupport.serve("-1", new AtomicInteger());
        AppTestSupport.pointAt(server);
        KeyMakers screen = Robolectric.buildActivity(KeyMakers.class).setup().get();
        type(screen, R.id.et_customer_email, "ada@clinic.example");
        type(screen, R.id.et_subject, "A licence key");
        type(screen, R.id.et_msg, "Two seats, please.");
        screen.findViewById(R.id.btn_send_email).performClick();
        // Waits for any toast, then checks that it is the connection message and that the form is
        // still visible.
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.check_your_internet_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_email_container).getVisibility());
    }
}
