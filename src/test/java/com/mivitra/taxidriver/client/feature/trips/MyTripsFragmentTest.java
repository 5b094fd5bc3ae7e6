/*
 * Robolectric tests of the My Trips list on the main screen of a signed-in driver, using Jobs to
 * reach that screen and to poll until a condition holds. openMyTrips opens the list from the
 * drawer and waits until it shows trips. trips and row read the adapter and skip items that are
 * not Book. The tests change bookings in the server data, then check the list, the server's
 * received requests and SqlPersistentStore. They cover starting a trip, a pull-to-refresh, a
 * pushed assignment and a scroll to the next page.
 */
package com.mivitra.taxidriver.client.feature.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.menu.MenuAdapter;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.feature.notification.NotificationService;
import com.mivitra.taxidriver.client.feature.pickup.PickUpFragment;
import com.mivitra.taxidriver.client.feature.request.Jobs;
import com.mivitra.taxidriver.host.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyTripsFragmentTest {

    /** The driver opens My Trips from the drawer. */
    private static ListView openMyTrips(AppRun run) {
        // The drawer's adapter gives the position of the entry whose id is 2, so the click does
        // not depend on the order of the menu items.
        ListView drawer = run.host.top().findViewById(R.id.left_drawer);
        int myTrips = ((MenuAdapter) drawer.getAdapter()).getPositionById(2);
        drawer.performItemClick(null, myTrips, myTrips);
        // The assert after each Jobs.until is what fails the test if the condition never held.
        Jobs.until(run, () -> Jobs.screen(run) instanceof MyTripsFragment);
        assertTrue(Jobs.screen(run) instanceof MyTripsFragment);
        ListView list = run.host.top().findViewById(R.id.lvMyBook);
        // Returns only once the list shows a trip row, so callers can read rows at once.
        Jobs.until(run, () -> !trips(list).isEmpty());
        return list;
    }

    /** The list rows that are trips (not section headers), by booking id. */
    private static String trips(ListView list) {
        // Ids are joined with single spaces and trimmed; for example, rows [header, 1001, header,
        // 1002] give "1001 1002", and a list with no trips gives "".
        StringBuilder ids = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Book) ids.append(((Book) adapter.getItem(i)).getBookId()).append(' ');
        }
        return ids.toString().trim();
    }

    private static int row(ListView list, String bookId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Book && ((Book) item).getBookId().equals(bookId)) return i;
        }
        // Fails the test when no Book row has that id, instead of returning an index.
        throw new AssertionError("no row for " + bookId);
    }

    @Test
    public void driverOpensAReservationFromMyTripsAndStartsIt() throws Exception {
        try (AppRun run = Jobs.onMainScreen(38.8895, -77.0353)) {
            ListView list = openMyTrips(run);
            // Opening the list asks the server for trips exactly once.
            assertEquals(1, run.server.received("getMyTrips").size());
            assertEquals("1001 1002", trips(list));

            int row = row(list, "1001");
            // A real row view is built so the click handler gets a view, as a touch would give it.
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            Jobs.until(run, () -> Jobs.screen(run) instanceof PickUpFragment && Jobs.screen(run).isResumed());
            assertTrue(Jobs.screen(run) instanceof PickUpFragment);
            assertEquals(View.VISIBLE, run.host.top().findViewById(R.id.startTrip).getVisibility());

            run.tap(R.id.startTrip);
            // Starting the trip asks for confirmation; the positive button confirms it.
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            // The started booking is saved locally only once the reply arrives, so the test waits
            // for that.
            Jobs.until(run, () -> SqlPersistentStore.getInstance(run.app).getBook() != null);
            assertEquals("1001", run.server.received("startTrip").get(0).path("bookId").asText());
            assertEquals(View.GONE, run.host.top().findViewById(R.id.startTrip).getVisibility());
            assertEquals(View.VISIBLE, run.host.top().findViewById(R.id.containPickUp).getVisibility());
            assertEquals("1001", SqlPersistentStore.getInstance(run.app).getBook().getBookId());
            assertEquals("booked", run.server.data().path("bookings").get(0).path("status").asText());
        }
    }

    @Test
    public void pullToRefreshShowsTheTripsTheServerHasNow() throws Exception {
        try (AppRun run = Jobs.onMainScreen(38.8895, -77.0353)) {
            ListView list = openMyTrips(run);
            assertEquals("1001 1002", trips(list));
            // meanwhile the dispatcher gives the driver reservation 1004 and the customer of 1002 cancels
            ((ObjectNode) run.server.data().path("bookings").get(3)).put("status", "confirmed").put("driverId", "drv1");
            ((ObjectNode) run.server.data().path("bookings").get(1)).put("status", "canceled");

            // Calls the refresh listener through SwipeRefreshLayout's private mListener field,
            // which runs what a pull gesture would run.
            SwipeRefreshLayout swipe = run.host.top().findViewById(R.id.swipe_refresh_list);
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
            // After the refresh, 1002 must give way to 1004: the canceled trip drops out and the
            // newly confirmed one is added.
            Jobs.until(run, () -> "1001 1004".equals(trips(list)));
            assertEquals(2, run.server.received("getMyTrips").size());
            assertEquals("1001 1004", trips(list));
            // The canceled booking is also removed from the local store.
            assertFalse(SqlPersistentStore.getInstance(run.app).hasBook("1002"));
        }
    }

    @Test
    public void aTripAssignedWhileTheListIsShownDoesNotStopTheNextPage() throws Exception {
        try (AppRun run = new AppRun("sugucabs").signedIn()) {
            // the driver has 25 trips: a page of 20 and five more
            ArrayNode bookings = run.server.data().withArray("bookings");
            // Copies of the first booking, one of the driver's trips, get ids 1101 to 1123, which
            // adds 23 trips to the driver's list.
            for (int id = 1101; id <= 1123; id++) {
                bookings.add(((ObjectNode) bookings.get(0).deepCopy()).put("bookId", String.valueOf(id)));
            }
            // Launching after the data change makes the first page come from the enlarged list.
            Jobs.launch(run, 38.8895, -77.0353);
            ListView list = openMyTrips(run);
            // Only the first page of 20 trips is listed.
            assertEquals(20, trips(list).split(" ").length);

            // the dispatcher assigns one more trip, pushed to the phone while the list is shown
            String assigned = ((ObjectNode) bookings.get(0).deepCopy()).put("bookId", "2001").toString();
            // Starts NotificationService with an intent shaped like a pushed message: the
            // assignedJob action and the new booking as JSON in data.
            run.app.startService(new Intent(run.app, NotificationService.class).putExtra("from", "standin-sender")
                    .putExtra("action", "assignedJob").putExtra("data", assigned));
            Jobs.until(run, () -> trips(list).contains("2001"));
            assertTrue(trips(list).contains("2001"));

            // the driver scrolls to the end of the list: the next page comes from the server
            int rows = list.getAdapter().getCount();
            ((MyTripsFragment) Jobs.screen(run)).onScroll(list, 0, rows, rows);
            // onScroll is called with the visible rows reaching the end of the adapter, which acts
            // as a scroll to the bottom and asks for the next page.
            Jobs.until(run, () -> trips(list).contains("1123"));
            assertEquals(2, run.server.received("getMyTrips").size());
            // The second request skips 20, the trips fetched so far, not the 21 rows shown with
            // the pushed trip.
            assertEquals(20, run.server.received("getMyTrips").get(1).path("skip").asInt());
            // The last five ids, 1119 to 1123, must be present once the second page arrives.
            for (int id = 1119; id <= 1123; id++) {
                assertTrue(trips(list).contains(String.valueOf(id)));
            }
        }
    }
}
