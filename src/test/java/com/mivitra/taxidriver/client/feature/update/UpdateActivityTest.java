/*
 * Tests the update screen a signed-in driver reaches on launch. A newer current revision from the
 * server offers an update that can be put off. Return code 7 in the register reply forces the
 * update and hides both buttons that would skip it.
 */
package com.mivitra.taxidriver.client.feature.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.host.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

    @Test
    public void newerRevisionIsOfferedThenRemindLaterGoesOnAndIsNotAskedAgain() throws Exception {
        try (AppRun run = new AppRun("sugucabs").signedIn()) {
            // This revision counts as newer than the installed one, so launch must open
            // UpdateActivity.
            run.server.data().put("currentRev", "4.7.0");
            run.launch();
            assertTrue(run.host.waitFor(UpdateActivity.class, 15000));

            run.tap(R.id.btn_update_now);
            // The update button sends an intent out of the app; the host keeps such intents in
            // external, and the last one must be the store link.
            assertEquals("market://details?id=com.mivitra.taxidriver",
                    run.host.external.get(run.host.external.size() - 1).getDataString());

            run.tap(R.id.btn_remind);
            assertTrue(run.host.waitFor(QUpMainActivity.class, 5000));
            // Putting the update off is recorded in DeviceDB as reminded.
            assertTrue(DeviceDB.getInstance(run.app).isUpdateAppReminded());
        }
    }

    @Test
    public void forcedUpdateOffersOnlyTheUpdate() throws Exception {
        try (AppRun run = new AppRun("sugucabs").signedIn()) {
            run.server.data().putObject("registerReply").put("returnCode", 7);
            run.launch();
            assertTrue(run.host.waitFor(UpdateActivity.class, 15000));

            assertEquals(View.GONE, run.host.top().findViewById(R.id.btn_remind).getVisibility());
            assertEquals(View.GONE, run.host.top().findViewById(R.id.btn_no).getVisibility());
        }
    }
}
