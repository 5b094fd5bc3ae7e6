/*
 * Robolectric tests of where SplashActivity sends the driver on launch. The outcome depends on the
 * location permission, the saved fleet, whether a driver is signed in and what the server returns.
 * Each test sets the server data or permissions before run.launch, then waits for the expected
 * screen or dialog. awaitDialog polls instead of one settle because the splash waits before it
 * logs in.
 */
package com.mivitra.taxidriver.client.feature.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.feature.signin.FleetCodeActivity;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.host.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** The dialog text once one shows (the splash waits 3 s before it logs in). */
    static String awaitDialog(AppRun run) {
        // 150 rounds of 100 ms give the dialog up to about 15 s to appear; null is returned if
        // none shows.
        for (int i = 0; i < 150 && run.dialogText() == null; i++) {
            run.host.settle(100);
        }
        return run.dialogText();
    }

    @Test
    public void freshInstallAsksForTheLocationThenGoesToTheFleetCodeScreen() throws Exception {
        try (AppRun run = new AppRun()) {
            // With the location permission denied, the splash stays on top after its wait until
            // the asked permission is granted.
            shadowOf(run.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            run.launch();
            run.host.settle(3500);
            assertTrue(run.host.top() instanceof SplashActivity);

            run.grantAsked();
            assertTrue(run.host.waitFor(FleetCodeActivity.class, 10000));
        }
    }

    @Test
    public void savedFleetTheServerNoLongerKnowsGoesToTheFleetCodeScreen() throws Exception {
        // The saved fleet here is one the server does not know, so the splash goes back to the
        // fleet-code screen.
        try (AppRun run = new AppRun("gonecabs")) {
            run.launch();
            assertTrue(run.host.waitFor(FleetCodeActivity.class, 10000));
        }
    }

    @Test
    public void signedInDriverRelaunchesIntoTheMainScreen() throws Exception {
        try (AppRun run = new AppRun("sugucabs").signedIn()) {
            run.launch();
            // The longer wait covers both the splash delay and the login before the main screen.
            assertTrue(run.host.waitFor(QUpMainActivity.class, 15000));
        }
    }

    @Test
    public void fleetThatNowAsksForAPasswordSendsTheStoredDriverToSignIn() throws Exception {
        try (AppRun run = new AppRun("sugucabs").signedIn()) {
            ((ObjectNode) run.server.data().withArray("fleets").get(0).get("password")).put("driver", true);
            run.launch();

            assertTrue(run.host.waitFor(SignInActivity.class, 10000));
            // The splash passes password=true in the intent extras, and no register request is
            // sent before it.
            assertTrue(run.host.top().getIntent().getBooleanExtra("password", false));
            assertTrue(run.server.received("register").isEmpty());
        }
    }

    @Test
    public void tryAgainAfterAConnectionErrorLogsTheStoredDriverIn() throws Exception {
        try (AppRun run = new AppRun("sugucabs").signedIn()) {
            // socketDown in the server data makes the login fail, so the connection error dialog
            // shows.
            run.server.data().put("socketDown", true);
            run.launch();
            assertEquals(run.app.getString(R.string.error_connection), awaitDialog(run));

            run.server.data().put("socketDown", false);
            // Clearing socketDown before tapping the positive button lets the retried login
            // succeed.
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            assertTrue(run.host.waitFor(QUpMainActivity.class, 15000));
        }
    }

    @Test
    public void serverMessageIsShownOnTheSplash() throws Exception {
        try (AppRun run = new AppRun("sugucabs").signedIn()) {
            // A register reply with return code 10 shows its msg text in a dialog and keeps the
            // splash on top.
            run.server.data().putObject("registerReply").put("returnCode", 10).put("msg", "Depot closed today");
            run.launch();

            assertEquals("Depot closed today", awaitDialog(run));
            assertTrue(run.host.top() instanceof SplashActivity);
        }
    }

    @Test
    public void passwordRequiredSendsTheDriverToThePasswordSignIn() throws Exception {
        try (AppRun run = new AppRun("sugucabs").signedIn()) {
            // Return code 11 in the register reply sends the driver to sign-in in password mode.
            run.server.data().putObject("registerReply").put("returnCode", 11);
            run.launch();

            assertTrue(run.host.waitFor(SignInActivity.class, 10000));
            assertTrue(run.host.top().getIntent().getBooleanExtra("password", false));
        }
    }
}
