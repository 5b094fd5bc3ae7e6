/*
 * Robolectric tests of the fleet-code screen, driven through AppRun. Each test launches a fresh
 * install with no saved fleet and waits for FleetCodeActivity. It then fills the code field,
 * either by typing or through the city and fleet pickers, and taps continue. An accepted code must
 * be saved in DeviceDB and lead to SignInActivity. Refused codes must show their toast, keep the
 * screen on top and leave the stored fleet id empty.
 */
package com.mivitra.taxidriver.client.feature.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.host.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FleetCodeActivityTest {

    /**
     * Reads the code field of whatever activity is on top, so it only works while
     * FleetCodeActivity is the top screen.
     */
    private static String fleetField(AppRun run) {
        return ((TextView) run.host.top().findViewById(R.id.edtFleetCode)).getText().toString();
    }

    /** Taps continue and waits for the toast the reply gives. */
    private static String continueForToast(AppRun run) {
        // Clearing the last toast first lets the loop below tell this reply's toast from an
        // earlier one; without it, a second call in one test would return the first toast at once.
        ShadowToast.reset();
        run.tap(R.id.btnContinueFleet);
        // Polls at most 50 times with 100 ms settles, about five seconds, and returns null if no
        // toast appeared by then.
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            run.host.settle(100);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void activeFleetCodeIsStoredAndLeadsToSignIn() throws Exception {
        try (AppRun run = new AppRun()) {
            run.launch();
            assertTrue(run.host.waitFor(FleetCodeActivity.class, 10000));
            run.type(R.id.edtFleetCode, "sugucabs");
            run.tap(R.id.btnContinueFleet);

            assertTrue(run.host.waitFor(SignInActivity.class, 10000));
            // The typed code is what becomes the fleet id kept on the device.
            assertEquals("sugucabs", DeviceDB.getInstance(run.app).getFleetId());
        }
    }

    @Test
    public void pickedUnknownOrClosedFleetGetsItsToastAndStays() throws Exception {
        try (AppRun run = new AppRun()) {
            run.launch();
            assertTrue(run.host.waitFor(FleetCodeActivity.class, 10000));

            run.tap(R.id.tvSelectCity);
            ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.np)).setValue(1);
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            assertEquals("tappcar-calgary", fleetField(run));

            run.tap(R.id.tvSelectFleet);
            ListView fleets = ShadowDialog.getLatestDialog().findViewById(R.id.lvFleetCode);
            // Clicks the second row (position 1, id 1) of the fleet list in the picker dialog.
            fleets.performItemClick(fleets.getChildAt(1), 1, 1);
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            assertEquals("avisindia", fleetField(run));
            // The code chosen from the list is refused as invalid.
            assertEquals(run.app.getString(R.string.error_input_fleet_code_invalid), continueForToast(run));

            run.type(R.id.edtFleetCode, "closedcabs");
            // A code the server marks as closed gets a different toast from an unknown one.
            assertEquals(run.app.getString(R.string.fleet_inactive), continueForToast(run));

            assertTrue(run.host.top() instanceof FleetCodeActivity);
            // Neither refused code was saved, so the stored fleet id stays empty.
            assertEquals("", DeviceDB.getInstance(run.app).getFleetId());
        }
    }
}
