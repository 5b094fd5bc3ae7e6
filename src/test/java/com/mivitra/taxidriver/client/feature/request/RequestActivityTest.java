/*
 * Covers job offers from the server's push to the driver's screens: acceptance onto the pick-up
 * screen, a decline that hands over to a queued offer which then times out, a reservation stored
 * with a calendar reminder until it is cancelled, and jobs removed by an incident or by another
 * driver's acceptance. Every test starts from Jobs.onMainScreen at the same coordinates and pushes
 * events through run.server. Checks compare the server's booking data, the local
 * SqlPersistentStore, the device calendar and notifications, and the screen on top. Jobs.until
 * polls for at most 5 s and does not fail by itself, so each wait is followed by an assertion.
 */
package com.mivitra.taxidriver.client.feature.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CalendarContract;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.feature.home.HomeFragment;
import com.mivitra.taxidriver.client.feature.pickup.PickUpFragment;
import com.mivitra.taxidriver.client.feature.trips.MyTripsFragment;
import com.mivitra.taxidriver.host.AppRun;

import dispatch.TripActions;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RequestActivityTest {

    private static String text(RequestActivity offer, int id) {
        return ((TextView) offer.findViewById(id)).getText().toString();
    }

    @Test
    public void acceptedOfferOpensThePickUpScreen() throws Exception {
        try (AppRun run = Jobs.onMainScreen(38.8895, -77.0353)) {
            RequestActivity offer = Jobs.offer(run, "rqJob", "1003");
            // The app reports the offer as received before the driver answers, so the received
            // request is awaited first.
            Jobs.until(run, () -> !run.server.received("received").isEmpty());
            assertEquals("1003", run.server.received("received").get(0).path("bookId").asText());
            assertEquals("1 Aviation Cir, Arlington, VA 22202", text(offer, R.id.tvAddressFromRequest));
            // 4.3 km away in the fleet's miles, 385 s at the stand-in's 40 km/h in whole minutes
            assertEquals("2.66 mi", text(offer, R.id.tvDisFromCar));
            assertEquals("6 min", text(offer, R.id.tvTimeFromCar));

            Jobs.accept(run);
            assertTrue(Jobs.screen(run) instanceof PickUpFragment);
            assertEquals("booked", run.server.data().path("bookings").get(2).path("status").asText());
            // Accepting moves the booking to booked on the server and to status 2 in the local
            // store.
            assertEquals(2, SqlPersistentStore.getInstance(run.app).getBook().getStatus());
        }
    }

    @Test
    public void declinedOfferHandsOverToTheQueuedOneWhichTimesOutUnanswered() throws Exception {
        try (AppRun run = Jobs.onMainScreen(38.8895, -77.0353)) {
            RequestActivity first = Jobs.offer(run, "rqJob", "1003");
            run.server.push("rqJob", TripActions.offer(run.server, "1005"));
            // The second offer is stored right away but does not replace the offer on screen, so
            // the same activity stays on top.
            Jobs.until(run, () -> SqlPersistentStore.getInstance(run.app).hasBook("1005"));
            assertTrue(run.host.top() == first);

            run.tap(R.id.btnNoThanksRequest);
            assertTrue(run.host.waitFor(RequestActivity.class, 3000));
            RequestActivity second = (RequestActivity) run.host.top();
            assertNotSame(first, second);
            // the deny is sent without awaiting an answer
            Jobs.until(run, () -> !run.server.received("deny").isEmpty());
            assertEquals("50 Massachusetts Ave NE, Washington, DC 20002", text(second, R.id.tvAddressFromRequest));
            assertEquals("1003", run.server.received("deny").get(0).path("bookId").asText());
            // Declining drops 1003 from the store and opens a new RequestActivity for the queued
            // 1005.
            assertFalse(SqlPersistentStore.getInstance(run.app).hasBook("1003"));

            // the offer's 15 s run out
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
            assertTrue(run.host.waitFor(QUpMainActivity.class, 3000));
            // A timed-out offer sends no deny, so the count stays at the one sent for 1003, and
            // 1005 is still removed from the store.
            assertEquals(1, run.server.received("deny").size());
            assertFalse(SqlPersistentStore.getInstance(run.app).hasBook("1005"));
        }
    }

    /** The alerts (minutes before) of the booking's events in the device's calendar. */
    private static List<Integer> reminders(AppRun run, String bookId) {
        // The device calendar provider is queried through the app's resolver, the same one the app
        // writes its events with.
        ContentResolver calendar = run.app.getContentResolver();
        List<Integer> minutes = new ArrayList<>();
        // Events are matched only by the title "Booking #" plus the id, so events with any other
        // title are not counted. The try-with-resources closes each cursor.
        try (Cursor events = calendar.query(CalendarContract.Events.CONTENT_URI, new String[]{"_id"},
                "title = ?", new String[]{"Booking #" + bookId}, null)) {
            while (events.moveToNext()) {
                try (Cursor alerts = calendar.query(CalendarContract.Reminders.CONTENT_URI, new String[]{"minutes"},
                        "event_id = ?", new String[]{events.getString(0)}, null)) {
                    while (alerts.moveToNext()) minutes.add(alerts.getInt(0));
                }
            }
        }
        // Holds one entry per alert of every matching event; the list is empty when no event has
        // that title.
        return minutes;
    }

    @Test
    public void acceptedReservationIsKeptWithItsReminderAndShownInMyTripsUntilCancelled() throws Exception {
        try (AppRun run = Jobs.onMainScreen(38.8895, -77.0353)) {
            Jobs.offer(run, "rqJobPre", "1004");
            run.tap(R.id.btnAcceptJob);
            assertTrue(run.host.waitFor(QUpMainActivity.class, 3000));
            // A reservation is not a job to start now, so accepting it opens My Trips instead of
            // the pick-up screen.
            Jobs.until(run, () -> Jobs.screen(run) instanceof MyTripsFragment);

            assertEquals("1004", run.server.received("acceptPre").get(0).path("bookId").asText());
            assertEquals("confirmed", run.server.data().path("bookings").get(3).path("status").asText());
            // The reservation is confirmed on the server and stored with status 5.
            assertEquals(5, SqlPersistentStore.getInstance(run.app).getBooking("1004").getStatus());
            assertTrue(Jobs.screen(run) instanceof MyTripsFragment);
            // listed from the store, where the offer put it
            ListAdapter trips = ((ListView) run.host.top().findViewById(R.id.lvMyBook)).getAdapter();
            // The list holds a section row for the date followed by the trip row, so the trip sits
            // at index 1.
            assertEquals(2, trips.getCount()); // its date's section and the trip
            assertEquals("1004", ((Book) trips.getItem(1)).getBookId());
            assertTrue(run.server.received("getMyTrips").isEmpty());
            // reminded half an hour (the fleet's driverAppAlert) before the pick-up
            assertEquals(Collections.singletonList(30), reminders(run, "1004"));

            run.server.push("cancel", "{\"id\": \"n8\", \"info\": {\"bookId\": \"1004\", \"canceller\": \"CC\"}}");
            // the app deletes the booking, then its reminder, off the main thread
            Jobs.until(run, () -> !SqlPersistentStore.getInstance(run.app).hasBook("1004") && reminders(run, "1004").isEmpty());
            assertEquals(Collections.emptyList(), reminders(run, "1004"));
        }
    }

    @Test
    public void jobsTheServerTakesAwayLeaveTheDriversScreens() throws Exception {
        try (AppRun run = Jobs.onMainScreen(38.8895, -77.0353)) {
            Jobs.offer(run, "rqJob", "1003");
            Jobs.accept(run);
            run.server.push("incident", "{\"id\": \"i1\", \"info\": {\"bookId\": \"1003\"}}");
            // the push is handled, then acknowledged
            Jobs.until(run, () -> !run.server.received("ack").isEmpty() && latestNotification(run) != null);
            assertFalse(SqlPersistentStore.getInstance(run.app).hasBook("1003"));
            // The ack carries the push's id, i1, so a push counts as handled only once its ack
            // arrives.
            assertEquals("i1", run.server.received("ack").get(0).asText());
            Notification incident = latestNotification(run);
            assertEquals("The trip was completed without payment.", shadowOf(incident).getContentText().toString());
            // Sending the notification's PendingIntent stands in for the driver tapping it, which
            // returns the main screen to home.
            incident.contentIntent.send();
            Jobs.until(run, () -> Jobs.screen(run) instanceof HomeFragment);
            assertTrue(Jobs.screen(run) instanceof HomeFragment);

            // another driver gets the next offer first
            Jobs.offer(run, "rqJob", "1005");
            ((ObjectNode) run.server.data().path("bookings").get(4)).put("status", "booked").put("driverId", "drv2");
            run.server.push("accepted", "{\"id\": \"a1\", \"bookId\": \"1005\"}");
            // The second ack is the one for the accepted push; by then 1005 has been dropped from
            // the store.
            Jobs.until(run, () -> run.server.received("ack").size() == 2 && !SqlPersistentStore.getInstance(run.app).hasBook("1005"));
            assertFalse(SqlPersistentStore.getInstance(run.app).hasBook("1005"));
            run.tap(R.id.btnAcceptJob);
            assertTrue(run.host.waitFor(QUpMainActivity.class, 3000));
            // The offer screen is still up, so the accept button can be tapped, but the job is
            // gone and the app returns to the main screen with this toast.
            assertEquals("The job details have changed.", ShadowToast.getTextOfLatestToast());
        }
    }

    private static Notification latestNotification(AppRun run) {
        NotificationManager manager = (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // The most recent notification is taken to be the last one in the manager's list; null
        // means none has been posted yet.
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }
}
