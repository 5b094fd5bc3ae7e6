package com.mivitra.taxidriver.client.feature.pickup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.fasterxml.jackson.databind.JsonNode;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.feature.drop.DropOffFragment;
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
}
