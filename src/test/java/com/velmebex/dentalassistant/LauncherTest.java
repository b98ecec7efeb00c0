/*
 * Checks that the package's launcher activity is Welcome, and that starting it with the launcher
 * intent shows the master-key field and the login button.
 */
package com.velmebex.dentalassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as a launcher would, on a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherOpensWelcomeWithTheMasterKeyField() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first matching activity, so the test fails with an exception if the
        // package declares none.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        assertEquals("com.velmebex.dentalassistant.controller.Welcome", launcher.activityInfo.name);

        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        // The class is loaded from the resolved name rather than referenced directly, so the test
        // starts whatever activity the package resolves.
        Activity welcome = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        assertNotNull(welcome.findViewById(R.id.et_master_key));
        assertNotNull(welcome.findViewById(R.id.btn_login));
    }
}
