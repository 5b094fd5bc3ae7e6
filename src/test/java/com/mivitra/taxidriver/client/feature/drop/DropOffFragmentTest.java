package com.mivitra.taxidriver.client.feature.drop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.fasterxml.jackson.databind.JsonNode;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.feature.receipt.PendingReceiptFragment;
import com.mivitra.taxidriver.client.feature.request.Jobs;
import com.mivitra.taxidriver.host.AppRun;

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

    @Test
    public void dropOffSendsTheGeocodedPlaceAndTheRouteAndOpensThePendingReceipt() throws Exception {
        try (AppRun run = Jobs.onBoard(new AppRun("sugucabs").signedIn())) {
            Jobs.launch(run, 38.8990, -77.0319);
            assertTrue(Jobs.screen(run) instanceof DropOffFragment);

            run.tap(R.id.btnDropOff);
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            for (int i = 0; i < 50 && !(Jobs.screen(run) instanceof PendingReceiptFragment); i++) run.host.settle(100);

            assertTrue(Jobs.screen(run) instanceof PendingReceiptFragment);
            // Google's web API denies a client with no key; the dispatch server's map provider answers
            assertTrue(run.server.actions().containsAll(java.util.Arrays.asList("api/mapProvider/geoCoding", "api/mapProvider/directions")));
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
