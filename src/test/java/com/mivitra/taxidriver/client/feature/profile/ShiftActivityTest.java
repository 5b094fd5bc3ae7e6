/*
 * Signs in, opens the profile through the navigation drawer, then opens the shift screen and
 * checks the hours shown for individual weekdays before going back. The profile's drawer position
 * is looked up through MenuAdapter by its id, 0, rather than hard-coded. The text helper reads a
 * TextView on whichever activity is on top.
 */
package com.mivitra.taxidriver.client.feature.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.menu.MenuAdapter;
import com.mivitra.taxidriver.host.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShiftActivityTest {

    private static String text(AppRun run, int viewId) {
        return ((TextView) run.host.top().findViewById(viewId)).getText().toString();
    }

    @Test
    public void profileOpensTheDriversShiftWithTheHoursOfEachDay() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            run.signIn();
            assertTrue(run.host.waitFor(QUpMainActivity.class, 10000));
            ListView drawer = run.host.top().findViewById(R.id.left_drawer);
            // The position comes from the adapter, so the test keeps working if the drawer's order
            // changes.
            int profile = ((MenuAdapter) drawer.getAdapter()).getPositionById(0);
            drawer.performItemClick(null, profile, profile);
            // The settle gives the profile fragment time to show before its shift row is tapped.
            run.host.settle(1000);
            run.tap(R.id.llShiftProfile);

            assertTrue(run.host.waitFor(ShiftActivity.class, 5000));
            assertEquals("07:00 - 15:00", text(run, R.id.tvMon));
            assertEquals("07:00 - 13:00", text(run, R.id.tvFri));
            // A day without shift hours shows an empty string rather than a placeholder.
            assertEquals("", text(run, R.id.tvSun));
            run.host.back();
            // Back from the shift screen must return straight to the main activity.
            assertTrue(run.host.top() instanceof QUpMainActivity);
        }
    }
}
