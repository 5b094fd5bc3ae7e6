/*
 * Runs the signed-in driver app in an AppRun and checks two ways the server ends a session: a
 * pushed kick-out, and an error reply when the app registers again after the connection drops.
 * Both must leave the store with no user and bring up SignInActivity with a dialog.
 */
package com.mivitra.taxidriver.client.core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.host.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DriverActivityTest {

    @Test
    public void kickedOutInactiveDriverIsWipedAndSentToSignInWithItsMessage() throws Exception {
        // try-with-resources closes the run even when an assertion fails.
        try (AppRun run = new AppRun("sugucabs")) {
            run.signIn();
            assertTrue(run.host.waitFor(QUpMainActivity.class, 10000));
            // For code inActive the dialog shows the app's own user_inactivated string, not text
            // from the server.
            run.server.push("doAnything", "{\"action\":\"kickOut\",\"code\":\"inActive\"}");

            assertTrue(run.host.waitFor(SignInActivity.class, 5000));
            assertEquals(run.app.getString(R.string.user_inactivated), run.dialogText());
            assertNull(SqlPersistentStore.getInstance(run.app).getUserInfo());
        }
    }

    @Test
    public void serverMessageOnReauthorisingIsShownThenSignIn() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            run.signIn();
            assertTrue(run.host.waitFor(QUpMainActivity.class, 10000));
            // The registration reply is set before the drop, so the app's next registration gets
            // returnCode 10 with this message.
            run.server.data().putObject("registerReply").put("returnCode", 10).put("msg", "Your account is on hold");
            int port = run.server.port();
            // Restarting on the same port lets the app reconnect to the address it already knows.
            run.server.stop();
            run.host.settle(500);
            run.server.start(port);
            // Polls up to 100 times at 50 ms each, about five seconds, for the dialog to appear.
            for (int i = 0; i < 100 && run.dialogText() == null; i++) {
                run.host.settle(50);
            }

            assertEquals("Your account is on hold", run.dialogText());
            assertNull(SqlPersistentStore.getInstance(run.app).getUserInfo());
            // SignInActivity is checked on top only after the dialog is answered.
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            assertTrue(run.host.top() instanceof SignInActivity);
        }
    }
}
