package com.mivitra.taxidriver.client.feature.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.feature.pickup.PickUpFragment;
import com.mivitra.taxidriver.host.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestActivityTest {

    @Test
    public void acceptedOfferOpensThePickUpScreen() throws Exception {
        try (AppRun run = Jobs.onMainScreen(38.8895, -77.0353)) {
            RequestActivity offer = Jobs.offer(run, "rqJob", "1003");
            run.host.settle(300);
            assertEquals("1003", run.server.received("received").get(0).path("bookId").asText());
            assertEquals("1 Aviation Cir, Arlington, VA 22202", ((TextView) offer.findViewById(R.id.tvAddressFromRequest)).getText().toString());

            Jobs.accept(run);
            assertTrue(Jobs.screen(run) instanceof PickUpFragment);
            assertEquals("booked", run.server.data().path("bookings").get(2).path("status").asText());
            assertEquals(2, SqlPersistentStore.getInstance(run.app).getBook().getStatus());
        }
    }
}
