/*
 * Robolectric tests of the sign-in screen against the DispatchServer run by AppRun, with the fleet
 * already saved so launch goes straight to SignInActivity. The helpers set up the flows.
 * askForCode sends a phone so the screen waits for the SMS code. passwordFleet edits the server's
 * fleet data so drivers need a password. openServerDialog reaches the server settings. Tests
 * change server data before launching, then check what the server received, what DeviceDB or
 * SqlPersistentStore hold and which screen, toast or dialog follows.
 */
package com.mivitra.taxidriver.client.feature.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.feature.home.SelectCarActivity;
import com.mivitra.taxidriver.host.AppRun;

import dispatch.DispatchServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    /** From the launcher of an install that knows its fleet to the code view of the sign-in screen. */
    private static void askForCode(AppRun run) {
        // With a saved fleet, the launcher path skips the fleet-code screen, so SignInActivity is
        // awaited directly.
        run.launch();
        assertTrue(run.host.waitFor(SignInActivity.class, 10000));
        run.sendPhone("2025550143");
    }

    /** The stand-in's fleet asks its drivers for a password. */
    private static void passwordFleet(AppRun run) {
        ((ObjectNode) run.server.data().withArray("fleets").get(0).get("password")).put("driver", true);
    }

    /** Long-press on the toolbar and the passcode: the server dialog, returned. */
    private static Dialog openServerDialog(AppRun run) {
        // The settings dialog sits behind a long press on the toolbar and then a passcode dialog;
        // settle(0) runs the posted work so that dialog exists before its field is filled.
        run.host.top().findViewById(R.id.toolbar).performLongClick();
        run.host.settle(0);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edtPassCode)).setText("7620");
        // Confirming the passcode opens the server settings dialog, which is then the latest
        // dialog and is returned.
        run.answerDialog(DialogInterface.BUTTON_POSITIVE);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Takes Object so that findViewById results from an activity or a dialog can be passed
     * straight in.
     */
    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void driverSignsInWithTheSmsCodeAndReachesTheMainScreen() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            askForCode(run);
            Activity signIn = run.host.top();
            // No tap follows, so typing the code alone must be enough to submit it.
            run.type(R.id.edtVerifyCode, "4321");

            assertTrue(run.host.waitFor(QUpMainActivity.class, 10000));
            // The sign-in screen must be finishing, not merely covered by the main screen.
            assertTrue(signIn.isFinishing());
            // The signed-in driver's id ends up in SqlPersistentStore.
            assertEquals("drv1", SqlPersistentStore.getInstance(run.app).getUserId());
        }
    }

    @Test
    public void wrongSmsCodeIsRefusedWithItsToast() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            askForCode(run);
            run.type(R.id.edtVerifyCode, "9999");
            // The 1.5 s settle lets the refusal reply arrive and its toast show.
            run.host.settle(1500);

            assertEquals(run.app.getString(R.string.incorrect_verify_code), ShadowToast.getTextOfLatestToast());
            assertTrue(run.host.top() instanceof SignInActivity);
            // A refused code stores no user info.
            assertNull(SqlPersistentStore.getInstance(run.app).getUserInfo());
        }
    }

    @Test
    public void passwordFleetDriverSignsInWithThePasswordAndWithoutPlateReachesSelectCar() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            // Both the password requirement and, on the next line, a driver with no vehicle are
            // set before launch. The screen therefore opens with the password field, and a
            // successful sign-in goes to SelectCarActivity instead of the main screen.
            passwordFleet(run);
            ((ObjectNode) run.server.data().get("driver")).putNull("vehicleId");
            run.launch();
            assertTrue(run.host.waitFor(SignInActivity.class, 10000));
            assertTrue(run.host.top().findViewById(R.id.edtPassword).isShown());

            run.type(R.id.edtPassword, "wrong");
            run.sendPhone("2025550143");
            // The wrong password is refused with its own toast.
            assertEquals(run.app.getString(R.string.password_incorrect), ShadowToast.getTextOfLatestToast());

            run.type(R.id.edtPassword, "drive2024");
            run.sendPhone("2025550143");
            assertTrue(run.host.waitFor(SelectCarActivity.class, 10000));
            // get(1) is the second register request, the one with the right password; the first
            // carried the wrong one, so a wrong password still reaches the server.
            assertEquals("drive2024", run.server.received("register").get(1).path("password").asText());
        }
    }

    @Test
    public void forgotPasswordAsksTheServerToSendANewOneAndReturnsToSignIn() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            passwordFleet(run);
            run.launch();
            assertTrue(run.host.waitFor(SignInActivity.class, 10000));
            // The forgot link brings up a separate form with its own phone field and submit
            // button.
            run.tap(R.id.tvForgotPass);
            run.type(R.id.edtPhoneForgot, "2025550143");
            run.tap(R.id.btnSubmitForgot);
            run.host.settle(1500);

            // The server gets the ten typed digits with the default calling code +1 in front.
            assertEquals("+12025550143", run.server.received("api/driver/resetPassword").get(0).path("phone").asText());
            assertEquals(run.app.getString(R.string.reset_password_sucess, "+12025550143"), run.dialogText());
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            // After the dialog is confirmed, the view with id l1 is shown again.
            assertTrue(run.host.top().findViewById(R.id.l1).isShown());
        }
    }

    @Test
    public void serverSettingIsCheckedStoredAndUsedByTheNextConnection() throws Exception {
        // The second server is started outside the try so the finally can stop it even when the
        // test fails; its port is typed into both port fields below.
        DispatchServer second = new DispatchServer().start();
        try (AppRun run = new AppRun("sugucabs")) {
            run.launch();
            assertTrue(run.host.waitFor(SignInActivity.class, 10000));
            Dialog dialog = openServerDialog(run);
            ((TextView) dialog.findViewById(R.id.edtPort)).setText(String.valueOf(second.port()));
            ((TextView) dialog.findViewById(R.id.edtPortLocation)).setText(String.valueOf(second.port()));
            // Saving the settings makes the app check the fleet code against the new server before
            // storing its address.
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            run.host.settle(1500);

            assertEquals("sugucabs", second.received("api/fleet/verifyFleetCode").get(0).path("fleetId").asText());
            // Both the main and the location server addresses are stored as the second server's
            // url.
            assertEquals(second.url(), DeviceDB.getInstance(run.app).getServer());
            assertEquals(second.url(), DeviceDB.getInstance(run.app).getServerLocation());
            run.sendPhone("2025550143");
            // The next sign-in goes to the second server only; the first one receives no register
            // action.
            assertEquals(1, second.received("register").size());
            assertFalse(run.server.actions().contains("register"));
        } finally {
            second.stop();
        }
    }

    @Test
    public void serverDialogShowsAnHttpsAddressWithoutPortWhole() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            // Stores https addresses for both servers before the screen is created. The dialog
            // must show each address whole and leave both port fields empty.
            DeviceDB.getInstance(run.app).addTestingInfo("https://127.0.0.1", "sugucabs", 0, false, "https://127.0.0.1");
            // Launches SignInActivity directly, not through the launcher and splash.
            run.host.launch(SignInActivity.class);
            Dialog dialog = openServerDialog(run);

            assertEquals("https://127.0.0.1", text(dialog.findViewById(R.id.edtServer)));
            assertEquals("", text(dialog.findViewById(R.id.edtPort)));
            assertEquals("https://127.0.0.1", text(dialog.findViewById(R.id.edtServerLocation)));
            assertEquals("", text(dialog.findViewById(R.id.edtPortLocation)));
        }
    }

    @Test
    public void emptyPhoneAndUntickedTermsAreRefusedBeforeAnythingIsSent() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            run.host.launch(SignInActivity.class);
            ((CheckBox) run.host.top().findViewById(R.id.cbTerm)).setChecked(true);
            run.tap(R.id.btn_send);
            assertEquals(run.app.getString(R.string.fill_phone), ShadowToast.getTextOfLatestToast());

            run.type(R.id.phone, "2025550143");
            // Tapping the terms row unticks the box again, so the second refusal is for the terms.
            run.tap(R.id.llTOU);
            run.tap(R.id.btn_send);
            run.host.settle(500);
            assertEquals(run.app.getString(R.string.check_term), run.dialogText());
            // Neither refusal sent any action to the server.
            assertTrue(run.server.actions().isEmpty());
        }
    }

    @Test
    public void countryIsGuessedFromTheSimOnceThePhonePermissionIsGrantedAndFoundBySearch() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            // The SIM line number carries the +33 code, but until the phone permission is granted
            // the screen keeps the default +1.
            shadowOf((TelephonyManager) run.app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+33142685300");
            Activity signIn = run.host.launch(SignInActivity.class);
            run.host.settle(500);
            assertEquals("+1", text(signIn.findViewById(R.id.tvCountryCode)));
            // Once the asked permission is granted, the calling code is read from the SIM line.
            run.grantAsked();
            run.host.settle(500);
            assertEquals("+33", text(signIn.findViewById(R.id.tvCountryCode)));

            run.tap(R.id.tvCountryCode);
            ((SearchView) ((Toolbar) signIn.findViewById(R.id.toolbar)).getMenu().findItem(R.id.actionSearch).getActionView())
                    .setQuery("japan", false);
            // settle(0) runs the filtering posted by the search query, so the list holds only
            // matches.
            run.host.settle(0);
            ListView list = signIn.findViewById(R.id.listCountryView);
            // The query leaves exactly one country in the list.
            assertEquals(1, list.getCount());
            // A null view with position 0 selects that single row.
            list.performItemClick(null, 0, 0);
            run.host.settle(0);
            assertEquals("+81", text(signIn.findViewById(R.id.tvCountryCode)));
            // Choosing a country also sets its flag as the background of the flag view.
            assertNotNull(signIn.findViewById(R.id.tvCountryFlag).getBackground());
        }
    }
}
