/*
 * A driver the server marks as not yet agreed sees the agreement screen after sign-in. Tapping
 * Agree sends the agreement, books the driver in once, stores the driver id and closes the
 * agreement screen on the way to the main screen.
 */
package com.mivitra.taxidriver.client.feature.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.host.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {

    @Test
    public void driverWhoAgreesIsBookedInAndReachesTheMainScreen() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            // Set in the server data before sign-in, so sign-in's answer leads to the agreement
            // screen.
            run.server.data().with("driver").put("isAgreement", false);
            run.signIn();
            assertTrue(run.host.waitFor(AgreementActivity.class, 10000));
            // Kept so its finishing state can be checked after the main screen is on top.
            AgreementActivity agreement = (AgreementActivity) run.host.top();
            run.tap(R.id.btnAgree);

            assertTrue(run.host.waitFor(QUpMainActivity.class, 10000));
            assertEquals(1, run.server.received("agreement").size());
            assertEquals(1, run.server.received("bookIn").size());
            assertEquals("drv1", SqlPersistentStore.getInstance(run.app).getUserId());
            assertTrue(agreement.isFinishing());
        }
    }
}
