package com.mivitra.taxidriver.client.feature.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.menu.MenuAdapter;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.feature.pickup.PickUpFragment;
import com.mivitra.taxidriver.client.feature.request.Jobs;
import com.mivitra.taxidriver.host.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyTripsFragmentTest {

    /** The driver opens My Trips from the drawer. */
    private static ListView openMyTrips(AppRun run) {
        ListView drawer = run.host.top().findViewById(R.id.left_drawer);
        int myTrips = ((MenuAdapter) drawer.getAdapter()).getPositionById(2);
        drawer.performItemClick(null, myTrips, myTrips);
        run.host.settle(800);
        assertTrue(Jobs.screen(run) instanceof MyTripsFragment);
        return run.host.top().findViewById(R.id.lvMyBook);
    }

    /** The list rows that are trips (not section headers), by booking id. */
    private static String trips(ListView list) {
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
        throw new AssertionError("no row for " + bookId);
    }

    @Test
    public void driverOpensAReservationFromMyTripsAndStartsIt() throws Exception {
        try (AppRun run = Jobs.onMainScreen(38.8895, -77.0353)) {
            ListView list = openMyTrips(run);
            assertEquals(1, run.server.received("getMyTrips").size());
            assertEquals("1001 1002", trips(list));

            int row = row(list, "1001");
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            run.host.settle(800);
            assertTrue(Jobs.screen(run) instanceof PickUpFragment);
            assertEquals(View.VISIBLE, run.host.top().findViewById(R.id.startTrip).getVisibility());

            run.tap(R.id.startTrip);
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            run.host.settle(800);
            assertEquals("1001", run.server.received("startTrip").get(0).path("bookId").asText());
            assertEquals(View.GONE, run.host.top().findViewById(R.id.startTrip).getVisibility());
            assertEquals(View.VISIBLE, run.host.top().findViewById(R.id.containPickUp).getVisibility());
            assertEquals("1001", SqlPersistentStore.getInstance(run.app).getBook().getBookId());
            assertEquals("booked", run.server.data().path("bookings").get(0).path("status").asText());
        }
    }
}
