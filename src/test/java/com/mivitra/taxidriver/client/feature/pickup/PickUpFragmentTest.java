package com.mivitra.taxidriver.client.feature.pickup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import com.fasterxml.jackson.databind.JsonNode;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.feature.drop.DropOffFragment;
import com.mivitra.taxidriver.client.feature.report.ReportFragment;
import com.mivitra.taxidriver.client.feature.request.Jobs;
import com.mivitra.taxidriver.host.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PickUpFragmentTest {

    @Test
    public void driverArrivesAndPicksThePassengerUpOnToTheDropOffScreen() throws Exception {
        try (AppRun run = Jobs.onMainScreen(38.8510, -77.0400)) {
            Jobs.offer(run, "rqJob", "1003");
            Jobs.accept(run);

            run.tap(R.id.btnArrived);
            run.host.settle(500);
            JsonNode arrive = run.server.received("arrive").get(0);
            assertEquals(-77.04, arrive.path("geo").get(0).asDouble(), 1e-9);
            JsonNode position = run.server.received("f1").get(run.server.received("f1").size() - 1);
            assertEquals("1003", position.get(2).asText());
            assertTrue(SqlPersistentStore.getInstance(run.app).getBook().isArrived());

            run.tap(R.id.btnPickUp);
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            run.host.settle(800);
            assertTrue(Jobs.screen(run) instanceof DropOffFragment);
            assertEquals("engaged", run.server.data().path("bookings").get(2).path("status").asText());
            assertEquals(3, SqlPersistentStore.getInstance(run.app).getBook().getStatus());
        }
    }

    @Test
    public void cancelOnTheWayWaitsForTheDispatcherWhoseCancelIsShownFromItsNotification() throws Exception {
        try (AppRun run = Jobs.onMainScreen(38.8895, -77.0353)) {
            Jobs.offer(run, "rqJob", "1003");
            Jobs.accept(run);

            run.tap(R.id.actionNoShow);
            shadowOf(run.app).getLatestPopupWindow().getContentView().findViewById(R.id.btnCancel).performClick();
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            run.host.settle(800);
            assertEquals("1003", run.server.received("cancel").get(0).path("bookId").asText());
            assertEquals(1, SqlPersistentStore.getInstance(run.app).getBooking("1003").getCanceled());
            assertTrue(Jobs.screen(run) instanceof PickUpFragment);

            run.server.push("cancel", "{\"id\": \"n7\", \"info\": {\"bookId\": \"1003\", \"canceller\": \"CC\"}}");
            run.host.settle(800);
            assertFalse(SqlPersistentStore.getInstance(run.app).hasBook("1003"));
            assertEquals("n7", run.server.received("ack").get(0).asText());
            NotificationManager notifications = (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification shown = shadowOf(notifications).getAllNotifications().get(0);
            shown.contentIntent.send();
            run.host.settle(500);
            assertTrue(Jobs.screen(run) instanceof ReportFragment);
            assertEquals("Booking #1003 at 1 Aviation Cir, Arlington, VA 22202 was cancelled by the operator.", run.dialogText());
        }
    }
}
