/*
 * Signs in, clicks the exit entry of the navigation drawer, and checks that exactly one logout
 * request reaches the server, the stored user is gone, and SignInActivity comes up.
 */
package com.mivitra.taxidriver.client.core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.menu.MenuAdapter;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.host.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QUpMainActivityTest {

    @Test
    public void exitInTheDrawerLogsOutToSignInWithTheStoreWiped() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            run.signIn();
            assertTrue(run.host.waitFor(QUpMainActivity.class, 10000));
            ListView drawer = run.host.top().findViewById(R.id.left_drawer);
            // The exit entry is found by its menu id 8, so the row position follows the adapter's
            // order. The click passes no view, and that position as both position and id.
            int exit = ((MenuAdapter) drawer.getAdapter()).getPositionById(8);
            drawer.performItemClick(null, exit, exit);

            assertTrue(run.host.waitFor(SignInActivity.class, 5000));
            assertEquals(1, run.server.received("logout").size());
            assertNull(SqlPersistentStore.getInstance(run.app).getUserInfo());
        }
    }
}
