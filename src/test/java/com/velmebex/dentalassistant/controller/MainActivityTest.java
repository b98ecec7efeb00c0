/*
 * Tests MainActivity's tabs and back handling, its redirect to Welcome when the app is not
 * activated, and the check-in with the server that happens when the stored last-used time is old.
 * Each test that needs a server starts its own, and the @After method stops it only if one was
 * started.
 */
package com.velmebex.dentalassistant.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.sun.net.httpserver.HttpServer;
import com.velmebex.dentalassistant.AppTestSupport;
import com.velmebex.dentalassistant.R;
import com.velmebex.dentalassistant.model.UserLocalStore;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import vendorserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Two days in milliseconds, used to set the stored last-used time more than a day back.
     */
    private static final long TWO_DAYS = 2 * 86400000L;
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    @Test
    public void threeTabsTheViewPageExtraAndBack() {
        AppTestSupport.seedActivatedUser(context);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("viewPage", "1")).setup().get();
        ViewPager pager = main.findViewById(R.id.container);
        assertEquals(3, ((TabLayout) main.findViewById(R.id.tab_layout)).getTabCount());
        // The viewPage extra "1" opens the Patients tab.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((PagerAdapter) pager.getAdapter()).getItem(0) instanceof Appointments);
        assertTrue(((PagerAdapter) pager.getAdapter()).getItem(1) instanceof Patients);
        assertTrue(((PagerAdapter) pager.getAdapter()).getItem(2) instanceof Info);

        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        assertEquals(2, pager.getCurrentItem());
        // Back from another tab returns to the first tab, and back from the first tab starts the
        // home screen.
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        main.onBackPressed();
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void withoutActivationWelcomeOpensInstead() {
        // Without seedActivatedUser the store holds no activation, so MainActivity starts Welcome.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Welcome.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dailyCheckInRefusedByTheStandInDeactivates() throws Exception {
        // VendorServer refuses the check-in, so the test waits until the store reports the app as
        // not activated and then expects Welcome to be started.
        server = VendorServer.start(0, folder.getRoot().toPath().resolve("outbox.txt"));
        AppTestSupport.pointAt(server);
        AppTestSupport.seedActivatedUser(context);
        UserLocalStore store = new UserLocalStore(context);
        // A last-used time two days in the past is what makes MainActivity contact the server.
        store.updateAppLastUsed(System.currentTimeMillis() - TWO_DAYS);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.waitFor(() -> !store.appIsActivated());
        assertEquals(Welcome.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkInOnlyOnceADayAndAnAcceptedOneIsStored() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        server = AppTestSupport.serve("1", hits);
        AppTestSupport.pointAt(server);
        AppTestSupport.seedActivatedUser(context);
        UserLocalStore store = new UserLocalStore(context);

        Robolectric.buildActivity(MainActivity.class).setup();
        // Gives any background request time to reach the server; because seeding has just set
        // last-used to now, no request should arrive.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, hits.get());

        long before = System.currentTimeMillis();
        store.updateAppLastUsed(before - TWO_DAYS);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the last-used time moves to now or later, which shows that the server's "1"
        // reply was taken as accepted.
        AppTestSupport.waitFor(() -> store.getAppLastUsed() >= before);
        assertTrue(store.appIsActivated());
        // At least one request reached the server this time.
        assertFalse(hits.get() == 0);
    }
}
