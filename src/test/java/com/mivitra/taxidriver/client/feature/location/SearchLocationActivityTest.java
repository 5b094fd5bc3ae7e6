/*
 * Checks the destination search reached from a running job. The driver edits the drop-off, types a
 * query and picks the single result. The new destination must then match in four places: on
 * screen, in SqlPersistentStore, in the updateBDestination request and in the server's booking. A
 * second test checks that opening the search screen adds exactly one SearchLocationFragment.
 * GoogleApisResponder is started before each test and stopped after it.
 */
package com.mivitra.taxidriver.client.feature.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SearchView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.feature.request.Jobs;
import com.mivitra.taxidriver.host.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.googleapis.GoogleApisResponder;

@RunWith(RobolectricTestRunner.class)
public class SearchLocationActivityTest {

    @Before
    public void googleApis() throws Exception {
        // Paired with stop() in the @After method, so no test leaves the responder running.
        GoogleApisResponder.start();
    }

    @After
    public void stopGoogleApis() {
        GoogleApisResponder.stop();
    }

    @Test
    public void driverChangesTheDestinationToAPlaceFoundBySearch() throws Exception {
        try (AppRun run = Jobs.onBoard(new AppRun("sugucabs").signedIn())) {
            Jobs.launch(run, 38.8600, -77.0400);
            // Editing the drop-off opens SearchLocationActivity, which must be on top within 3 s.
            run.tap(R.id.tvEditToDrop);
            assertTrue(run.host.waitFor(SearchLocationActivity.class, 3000));

            ((SearchView) run.host.top().findViewById(R.id.actionSearch)).setQuery("georgetown water", false);
            // the list of the search page on screen (found as the screen finds it, by its pager tag)
            Fragment page = ((FragmentActivity) run.host.top()).getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":0");
            // FragmentPagerAdapter tags the fragment at pager position 0 as
            // "android:switcher:<pager id>:0", so the search page is found the same way the screen
            // finds it.
            ListView places = page.getView().findViewById(R.id.lvLocation);
            // Results arrive later than the query. Only once at least one row is present is the
            // count checked to be exactly 1.
            Jobs.until(run, () -> places.getCount() > 0);
            assertEquals(1, places.getCount());
            // Clicking row 0 picks the place and returns to QUpMainActivity.
            places.performItemClick(null, 0, 0);
            assertTrue(run.host.waitFor(QUpMainActivity.class, 5000));
            // Waits until the server has both received updateBDestination and stored the address
            // in the request destination of booking index 2. The "3303" prefix identifies the
            // picked place.
            Jobs.until(run, () -> !run.server.received("updateBDestination").isEmpty()
                    && run.server.data().path("bookings").get(2).path("request").path("destination").path("address").asText().startsWith("3303"));

            String address = ((TextView) run.host.top().findViewById(R.id.tvAddressToPickUp)).getText().toString();
            // Passing address as the message puts the actual text in any failure report.
            // tvAddressToPickUp is the view that shows the chosen destination after the pick.
            assertTrue(address, address.startsWith("3303 Water St NW"));
            // The same string must appear in the stored booking, the sent request and the server's
            // booking, so all four copies agree.
            assertEquals(address, SqlPersistentStore.getInstance(run.app).getBook().getDestination().getAddress());
            JsonNode sent = run.server.received("updateBDestination").get(0);
            assertEquals(address, sent.path("address").asText());
            assertEquals(address, run.server.data().path("bookings").get(2).path("request").path("destination").path("address").asText());
        }
    }

    @Test
    public void theSearchPageIsMadeOnce() throws Exception {
        try (AppRun run = Jobs.onBoard(new AppRun("sugucabs").signedIn())) {
            Jobs.launch(run, 38.8600, -77.0400);
            run.tap(R.id.tvEditToDrop);
            assertTrue(run.host.waitFor(SearchLocationActivity.class, 3000));

            // Counts only SearchLocationFragment instances among the activity's fragments. More
            // than one would fail the check below.
            int pages = 0;
            for (Fragment page : ((FragmentActivity) run.host.top()).getSupportFragmentManager().getFragments()) {
                if (page instanceof SearchLocationFragment) {
                    pages++;
                }
            }
            assertEquals(1, pages);
        }
    }
}
