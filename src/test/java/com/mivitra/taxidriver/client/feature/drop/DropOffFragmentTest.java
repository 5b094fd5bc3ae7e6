/*
 * Takes a signed-in driver with a trip on board to the drop-off screen, has the dispatcher change
 * the destination and then the note over the socket, and then drops off. It checks the
 * notifications and the acknowledgement those pushes cause. It also checks that the drop sent to
 * the server carries the place and route distance from the server's map provider, and the stored
 * fare and status afterwards. A local Google APIs responder runs around each test.
 */
package com.mivitra.taxidriver.client.feature.drop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.feature.receipt.PendingReceiptFragment;
import com.mivitra.taxidriver.client.feature.request.Jobs;
import com.mivitra.taxidriver.host.AppRun;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.googleapis.GoogleApisResponder;

@RunWith(RobolectricTestRunner.class)
public class DropOffFragmentTest {

    @Before
    public void googleApis() throws Exception {
        GoogleApisResponder.start();
    }

    @After
    public void stopGoogleApis() {
        GoogleApisResponder.stop();
    }

    /**
     * Every notification the app posted, as recorded by Robolectric's NotificationManager shadow.
     */
    private static List<Notification> notices(AppRun run) {
        return shadowOf((NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The text of the notification shown last. */
    private static String notice(AppRun run) {
        List<Notification> shown = notices(run);
        return shadowOf(shown.get(shown.size() - 1)).getContentText().toString();
    }

    @Test
    public void dispatcherChangesAndDropOffWithTheGeocodedPlaceAndRouteToThePendingReceipt() throws Exception {
        try (AppRun run = Jobs.onBoard(new AppRun("sugucabs").signedIn())) {
            Jobs.launch(run, 38.8990, -77.0319);
            // The launched job opens on the drop-off screen.
            assertTrue(Jobs.screen(run) instanceof DropOffFragment);

            // on the way the dispatcher moves the destination, then edits the booking's note
            run.server.push("updateDestinationMD", "{\"bookId\": \"1003\", \"destination\": {\"address\": \"3303 Water St NW, Washington, DC 20007\","
                    + " \"geo\": [-77.066, 38.9025], \"zipCode\": \"20007\"}}");
            // Waits for the first notification, which the destination push raises.
            Jobs.until(run, () -> !notices(run).isEmpty());
            assertEquals("3303 Water St NW, Washington, DC 20007", ((TextView) run.host.top().findViewById(R.id.tvAddressToPickUp)).getText().toString());
            assertEquals("The dispatcher changed the destination.", notice(run));
            run.server.push("editBooking", "{\"id\": \"e1\", \"info\": {\"bookId\": \"1003\", \"dt\": {\"request\": {\"note\": \"Gate B\"}}}}");
            // Waits for all three effects of the edit together: the stored note, a second
            // notification and the app's ack.
            Jobs.until(run, () -> "Gate B".equals(SqlPersistentStore.getInstance(run.app).getBook().getNote()) && notices(run).size() == 2
                    && !run.server.received("ack").isEmpty());
            // The ack echoes the edit's id, "e1".
            assertEquals("e1", run.server.received("ack").get(0).asText());
            assertEquals("Gate B", SqlPersistentStore.getInstance(run.app).getBook().getNote());
            assertEquals("Booking #1003 was changed by the dispatcher.", notice(run));
            // Editing the note leaves the destination the dispatcher set earlier.
            assertEquals("3303 Water St NW, Washington, DC 20007", ((TextView) run.host.top().findViewById(R.id.tvAddressToPickUp)).getText().toString());


            run.tap(R.id.btnDropOff);
            // Confirms the drop-off dialog with its positive button.
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            Jobs.until(run, () -> Jobs.screen(run) instanceof PendingReceiptFragment);

            assertTrue(Jobs.screen(run) instanceof PendingReceiptFragment);
            // Google's web API denies a client with no key; the dispatch server's map provider answers
            assertTrue(run.server.actions().containsAll(java.util.Arrays.asList("api/mapProvider/geoCoding", "api/mapProvider/directions")));
            JsonNode drop = run.server.received("drop").get(0);
            // The drop address is the geocoded place, not the destination the dispatcher pushed.
            assertEquals("700 14th St NW, Washington, DC 20005", drop.path("address").asText());
            assertEquals("1003", drop.path("bookId").asText());
            // airport to Metro Center, a straight 5.4 km
            assertEquals(5400, drop.path("distanceGG").asDouble(), 100);
            Receipt receipt = SqlPersistentStore.getInstance(run.app).getReceipt();
            assertEquals(4, SqlPersistentStore.getInstance(run.app).getBook().getStatus());
            // 3.5 + 1.4 a km over the route + 0.35 a minute for ten minutes
            assertEquals(3.5 + 1.4 * drop.path("distanceGG").asDouble() / 1000 + 3.5, receipt.getFare(), 0.2);
        }
    }
}
