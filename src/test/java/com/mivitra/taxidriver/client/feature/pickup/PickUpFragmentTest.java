/*
 * Three scenarios check the pick-up screen after job 1003 has been offered and accepted at a given
 * map position. The first marks the driver as arrived and then picks the passenger up, which leads
 * on to the drop-off screen. The second cancels twice: once before any cancellation exists, and
 * once after the server's copy of the next job already reads "canceled". The third opens the
 * flight info, the meet-and-greet sign, a phone call and navigation. Each scenario drives the
 * screen through taps, dialogs and popups, then waits with Jobs.until before checking the server's
 * request logs and SqlPersistentStore. The third test starts GoogleApisResponder before the run
 * and stops it in a finally block, so it is stopped even when the test fails.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.model.Marker;
import com.mivitra.mapprovider.map.QUpMarker;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.feature.drop.DropOffFragment;
import com.mivitra.taxidriver.client.feature.drop.NavigationActivity;
import com.mivitra.taxidriver.client.feature.report.ReportFragment;
import com.mivitra.taxidriver.client.feature.request.Jobs;
import com.mivitra.taxidriver.client.feature.trips.MyTripsFragment;
import com.mivitra.taxidriver.host.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.googleapis.GoogleApisResponder;

@RunWith(RobolectricTestRunner.class)
public class PickUpFragmentTest {

    @Test
    public void driverArrivesAndPicksThePassengerUpOnToTheDropOffScreen() throws Exception {
        try (AppRun run = Jobs.onMainScreen(38.8510, -77.0400)) {
            Jobs.offer(run, "rqJob", "1003");
            Jobs.accept(run);

            // The count of "f1" messages before the tap lets the wait below tell a position sent
            // with the arrive from one sent earlier.
            int positions = run.server.received("f1").size();
            run.tap(R.id.btnArrived);
            // the position goes with the arrive, without awaiting an answer
            Jobs.until(run, () -> SqlPersistentStore.getInstance(run.app).getBook().isArrived() && run.server.received("f1").size() > positions);
            JsonNode arrive = run.server.received("arrive").get(0);
            // The arrive's geo array holds the longitude first: geo[0] must equal -77.04, the
            // longitude given to onMainScreen (-77.0400), within 1e-9.
            assertEquals(-77.04, arrive.path("geo").get(0).asDouble(), 1e-9);
            // The newest "f1" message is the one sent with the arrive, and its element at index 2
            // must be the booking id.
            JsonNode position = run.server.received("f1").get(run.server.received("f1").size() - 1);
            assertEquals("1003", position.get(2).asText());
            assertTrue(SqlPersistentStore.getInstance(run.app).getBook().isArrived());
            // the fleet sets no arrive limit: the button stays off once pressed
            assertFalse(run.host.top().findViewById(R.id.btnArrived).isClickable());

            run.tap(R.id.btnPickUp);
            // The pick-up only goes ahead once its confirmation dialog is answered with the
            // positive button.
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            Jobs.until(run, () -> Jobs.screen(run) instanceof DropOffFragment);
            assertTrue(Jobs.screen(run) instanceof DropOffFragment);
            // The server's entry at index 2 turns "engaged", and the local booking's status must
            // then read 3.
            assertEquals("engaged", run.server.data().path("bookings").get(2).path("status").asText());
            assertEquals(3, SqlPersistentStore.getInstance(run.app).getBook().getStatus());
        }
    }

    @Test
    public void cancelOnTheWayWaitsForTheDispatcherAndACancelAfterTheCustomersIsExplained() throws Exception {
        try (AppRun run = Jobs.onMainScreen(38.8895, -77.0353)) {
            Jobs.offer(run, "rqJob", "1003");
            Jobs.accept(run);

            // The same action opens the popup that holds both the no-show and the cancel buttons;
            // this time cancel is clicked.
            run.tap(R.id.actionNoShow);
            shadowOf(run.app).getLatestPopupWindow().getContentView().findViewById(R.id.btnCancel).performClick();
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            // The cancel request only marks the local booking as canceled (1), and the screen
            // stays on PickUpFragment until the server's own cancel push arrives.
            Jobs.until(run, () -> SqlPersistentStore.getInstance(run.app).getBooking("1003").getCanceled() == 1);
            assertEquals("1003", run.server.received("cancel").get(0).path("bookId").asText());
            assertEquals(1, SqlPersistentStore.getInstance(run.app).getBooking("1003").getCanceled());
            assertTrue(Jobs.screen(run) instanceof PickUpFragment);

            // The pushed cancel carries its own id, n7, apart from the booking id inside "info";
            // the dialog expected further down says the operator cancelled.
            run.server.push("cancel", "{\"id\": \"n7\", \"info\": {\"bookId\": \"1003\", \"canceller\": \"CC\"}}");
            NotificationManager notifications = (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
            // the push is acknowledged before it is handled, so the test waits for its notification,
            // and for the stand-in to have the ack, which the app sends without awaiting an answer
            Jobs.until(run, () -> !shadowOf(notifications).getAllNotifications().isEmpty() && !run.server.received("ack").isEmpty());
            assertFalse(SqlPersistentStore.getInstance(run.app).hasBook("1003"));
            // This ack is the bare id string, read with asText on the element itself, while the
            // chat test reads an object with id and bookId fields.
            assertEquals("n7", run.server.received("ack").get(0).asText());
            Notification shown = shadowOf(notifications).getAllNotifications().get(0);
            // Sending the notification's content intent stands for the driver tapping it, which
            // must open ReportFragment with the explanation dialog.
            shown.contentIntent.send();
            Jobs.until(run, () -> Jobs.screen(run) instanceof ReportFragment);
            assertTrue(Jobs.screen(run) instanceof ReportFragment);
            assertEquals("Booking #1003 at 1 Aviation Cir, Arlington, VA 22202 was cancelled by the operator.", run.dialogText());

            // the next job's customer has cancelled already when the driver cancels it
            Jobs.offer(run, "rqJob", "1005");
            Jobs.accept(run);
            ((ObjectNode) run.server.data().path("bookings").get(4)).put("status", "canceled");
            run.tap(R.id.actionNoShow);
            shadowOf(run.app).getLatestPopupWindow().getContentView().findViewById(R.id.btnCancel).performClick();
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            // The dialog text is null until a dialog appears, so the null check keeps the poll
            // from throwing while the cancel is still under way.
            Jobs.until(run, () -> run.dialogText() != null && run.dialogText().contains("customer"));
            assertEquals("This booking was cancelled by the customer.", run.dialogText());
            assertFalse(SqlPersistentStore.getInstance(run.app).hasBook("1005"));
            // Confirming the customer-cancel dialog takes the driver to MyTripsFragment, and the
            // booking is by then gone from the store.
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            Jobs.until(run, () -> Jobs.screen(run) instanceof MyTripsFragment);
            assertTrue(Jobs.screen(run) instanceof MyTripsFragment);
        }
    }

    @Test
    public void onTheWayTheDriverSeesTheFlightShowsTheSignCallsAndNavigates() throws Exception {
        // The responder must be running before the app starts so that the later map API requests
        // get an answer.
        GoogleApisResponder.start();
        try (AppRun run = Jobs.onMainScreen(38.8650, -77.0450)) {
            Jobs.offer(run, "rqJob", "1003");
            Jobs.accept(run);

            run.tap(R.id.imvInfo);
            // Flight info arrives asynchronously: the poll waits until a dialog exists and holds
            // the gate view, because getLatestDialog may still be null or an earlier dialog.
            Jobs.until(run, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_gate_departure) != null);
            assertEquals("SKY512", run.server.received("getFlightInfo").get(0).path("ident").asText());
            Dialog flight = ShadowDialog.getLatestDialog();
            // The gate text joins two values with " - ", as in "B - B12".
            assertEquals("B - B12", ((TextView) flight.findViewById(R.id.tv_gate_departure)).getText().toString());
            flight.dismiss();

            run.tap(R.id.btnMeetGreat);
            assertTrue(run.host.waitFor(MeetGreatActivity.class, 3000));
            assertEquals("Maya Ortiz", ((TextView) run.host.top().findViewById(R.id.tvFullName)).getText().toString());
            run.host.back();

            run.tap(R.id.btnCall);
            // The call needs a confirmation and then Jobs.allowAsked before the newest external
            // intent is the call.
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            Jobs.allowAsked(run);
            Intent call = run.host.external.get(run.host.external.size() - 1);
            assertEquals(Intent.ACTION_CALL, call.getAction());
            // The expected data keeps a space after "tel:".
            assertEquals("tel: +12025550199", call.getData().toString());

            run.tap(R.id.btnNavigation);
            assertTrue(run.host.waitFor(NavigationActivity.class, 3000));
            // The private polyRoutes field is read by reflection and stays null until the
            // directions response has been drawn.
            Jobs.until(run, () -> ReflectionHelpers.getField(run.host.top(), "polyRoutes") != null);
            JsonNode route = run.server.received("api/mapProvider/directions").get(0);
            // The origin is the starting position 38.8650, -77.0450 printed without trailing
            // zeros, as "38.865,-77.045".
            assertEquals("38.865,-77.045", route.path("origin").get(0).asText());
            assertEquals("38.8512,-77.0402", route.path("destination").get(0).asText());
            assertEquals("Sedan", run.server.received("getIconMapAndFactor").get(0).path("vehicleType").asText());
            // The car marker is also private; its title must show the time text "2 mins".
            QUpMarker<?> car = ReflectionHelpers.getField(run.host.top(), "carMarker");
            assertEquals("2 mins", ((Marker) car.getObject()).getTitle());
        } finally {
            GoogleApisResponder.stop();
        }
    }
}
