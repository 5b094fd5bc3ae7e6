/*
 * Feeds push messages to NotificationService the way the platform delivers them: as a started
 * service with the payload in extras. Each push is followed through to storage, the posted
 * notification and the screen its tap opens. Each test pushes one or more actions (assignedJob,
 * cancel, newInboxDrv, flightNotification) with JSON data. It then checks SqlPersistentStore, the
 * single notification Robolectric recorded, and the fragment in the main activity's content frame.
 * The last test also checks that a token refresh through QUpFirebaseInstanceIDService stores the
 * new Firebase token.
 */
package com.mivitra.taxidriver.client.feature.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.feature.inbox.InboxFragment;
import com.mivitra.taxidriver.client.feature.report.ReportFragment;
import com.mivitra.taxidriver.client.feature.trips.MyTripsFragment;
import com.mivitra.taxidriver.host.AppRun;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    /** A push reaches the phone: the host starts the messaging service with its data as extras. */
    private static void push(AppRun run, String action, String data) {
        // The extras mirror a push: the sender in "from", the action, and the JSON payload under
        // "data".
        Intent message = new Intent(run.app, NotificationService.class).putExtra("from", "standin-sender");
        // A null action is left out entirely, so the service sees no action key. A null data is
        // still put, as a null extra.
        if (action != null) {
            message.putExtra("action", action);
        }
        run.app.startService(message.putExtra("data", data));
        // settle(300) lets the service finish storing and notifying before the caller asserts.
        run.host.settle(300);
    }

    /** The one notification shown, after checking that Android would show it (on a channel of the app's). */
    private static Notification shown(AppRun run) {
        NotificationManager manager = (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Exactly one notification must be recorded, so each later call also shows that an earlier
        // one was replaced or removed.
        assertEquals(1, all.size());
        // On Android versions with notification channels, a notification posted to a channel that
        // was never created is not shown, so its channel must exist.
        assertNotNull(manager.getNotificationChannel(all.get(0).getChannelId()));
        return all.get(0);
    }

    private static String text(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TEXT);
    }

    /** The driver taps the notification; the screen it opens in the main activity. */
    private static Fragment tap(AppRun run, Notification notification) throws Exception {
        // Sending the content intent acts as the tap. The main activity must be on top within 5 s,
        // and settle(500) lets it put the target fragment in place.
        notification.contentIntent.send();
        assertTrue(run.host.waitFor(QUpMainActivity.class, 5000));
        run.host.settle(500);
        return ((FragmentActivity) run.host.top()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** A booking of the stand-in's under another id, as a push carries it. */
    private static ObjectNode booking(AppRun run, String bookId) {
        // deepCopy leaves the server's first booking untouched. Only bookId changes, so the push
        // carries a full booking under a new id.
        return ((ObjectNode) run.server.data().withArray("bookings").get(0).deepCopy()).put("bookId", bookId);
    }

    @Test
    public void assignedJobPushStoresTheBookingAndItsNotificationOpensMyTrips() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            run.signIn();
            assertTrue(run.host.waitFor(QUpMainActivity.class, 30000));
            push(run, "assignedJob", booking(run, "2001").toString());

            // The assigned booking is stored locally under its bookId.
            assertNotNull(SqlPersistentStore.getInstance(run.app).getBooking("2001"));
            Notification notification = shown(run);
            assertEquals("Booking #2001 has been assigned to you by the dispatcher.", text(notification));
            assertTrue(tap(run, notification) instanceof MyTripsFragment);
        }
    }

    @Test
    public void cancelAndInboxPushesReachTheStoreAndTheirNotificationsOpenTheirScreens() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            run.signIn();
            assertTrue(run.host.waitFor(QUpMainActivity.class, 30000));
            // Booking 1001 is present after sign-in, so the cancel has something to remove.
            assertNotNull(SqlPersistentStore.getInstance(run.app).getBooking("1001"));
            // With canceller "CC", the text below names the operator as the one who cancelled.
            push(run, "cancel", "{\"bookId\": \"1001\", \"canceller\": \"CC\"}");

            assertNull(SqlPersistentStore.getInstance(run.app).getBooking("1001"));
            // The address in the text is that of booking 1001.
            String cancelled = "Booking #1001 at 50 Massachusetts Ave NE, Washington, DC 20002 was cancelled by the operator.";
            Notification notification = shown(run);
            assertEquals(cancelled, text(notification));
            assertTrue(tap(run, notification) instanceof ReportFragment);
            // The report screen repeats the same text in a dialog.
            assertEquals(cancelled, run.dialogText());

            // The inbox push is measured against the count before it, whatever the sign-in left.
            int unread = SqlPersistentStore.getInstance(run.app).getInboxNumber();
            // newInboxDrv carries one unread message, which raises the stored count by one.
            push(run, "newInboxDrv", "{\"_id\": \"m1\", \"subject\": \"Airport rank\", \"content\": \"<p>Closed today</p>\", \"read\": false}");
            assertEquals(unread + 1, SqlPersistentStore.getInstance(run.app).getInboxNumber());
            notification = shown(run);
            assertEquals("New message in Taxi Driver.", text(notification));
            assertTrue(tap(run, notification) instanceof InboxFragment);
        }
    }

    @Test
    public void pushWithoutItsDataOrItsActionIsIgnored() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            run.signedIn();
            // One push lacks its data and the other its action. Neither may store booking 2001 or
            // post a notification.
            push(run, "assignedJob", null);
            push(run, null, booking(run, "2001").toString());

            assertNull(SqlPersistentStore.getInstance(run.app).getBooking("2001"));
            NotificationManager manager = (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        }
    }

    @Test
    public void flightPushesAreShownWithTheirEventOrAsAChangeAndTheTokenRefreshIsStored() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            run.signedIn();
            ObjectNode flight = booking(run, "3001");
            // with() creates request.moreInfo.flightInfo where it is missing. The airline and
            // flight number are what the flight texts quote.
            flight.with("request").with("moreInfo").with("flightInfo").put("airline", "AA").put("flightNumber", "1234");
            // The flight pushes refer to booking 3001, so it is stored first through an
            // assignedJob push.
            push(run, "assignedJob", flight.toString());

            // The "arrival" event gives the arrived wording, with the booking's address.
            push(run, "flightNotification", "{\"bookId\": \"3001\", \"eventcode\": \"arrival\"}");
            assertEquals("Flight AA 1234 for booking #3001 has arrived (50 Massachusetts Ave NE, Washington, DC 20002).", text(shown(run)));
            // an event without its code is a change
            push(run, "flightNotification", "{\"bookId\": \"3001\"}");
            // With no eventcode, nothing follows "changed:" before the final full stop.
            assertEquals("Flight AA 1234 for booking #3001 changed: .", text(shown(run)));

            // Google issues a new token: the host tells the instance-id service
            String old = SqlPersistentStore.getInstance(run.app).getDeviceToken();
            // Clearing the Firebase instance-id preferences drops the cached token, so the next
            // token obtained is a new one.
            run.app.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE).edit().clear().commit();
            run.app.startService(new Intent(run.app, QUpFirebaseInstanceIDService.class));
            run.host.settle(300);
            String token = SqlPersistentStore.getInstance(run.app).getDeviceToken();
            // The stored token must equal what FirebaseInstanceId now reports and must differ from
            // the one before.
            assertEquals(FirebaseInstanceId.getInstance().getToken(), token);
            assertTrue(!token.equals(old));
        }
    }
}
