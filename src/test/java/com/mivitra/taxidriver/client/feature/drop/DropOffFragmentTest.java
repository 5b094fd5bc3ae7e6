package com.mivitra.taxidriver.client.feature.drop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.feature.receipt.PendingReceiptFragment;
import com.mivitra.taxidriver.client.feature.request.Jobs;
import com.mivitra.taxidriver.host.AppRun;

import java.time.Instant;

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

    /** The stand-in holds the driver's job 1003 with the passenger on board since ten minutes ago. */
    private static void onBoard(AppRun run) {
        ObjectNode book = (ObjectNode) run.server.data().path("bookings").get(2);
        book.put("status", "engaged").put("driverId", "drv1").put("pickedUpTime", Instant.now().minusSeconds(600).toString());
        run.server.data().with("driver").put("currentBookId", "1003");
    }

    @Test
    public void dropOffSendsTheGeocodedPlaceAndTheRouteAndOpensThePendingReceipt() throws Exception {
        try (AppRun run = new AppRun("sugucabs").signedIn()) {
            onBoard(run);
            Jobs.launch(run, 38.8990, -77.0319);
            assertTrue(Jobs.screen(run) instanceof DropOffFragment);

            run.tap(R.id.btnDropOff);
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            for (int i = 0; i < 50 && !(Jobs.screen(run) instanceof PendingReceiptFragment); i++) run.host.settle(100);

            assertTrue(Jobs.screen(run) instanceof PendingReceiptFragment);
            JsonNode drop = run.server.received("drop").get(0);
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
