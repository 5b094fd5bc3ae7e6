/*
 * Runs the signed-in app against AppRun's local server and checks the socket session: what the app
 * asks for and stores at sign-in, the position and meter status it sends, and how it recovers when
 * the server drops. restartServer stops the server, waits until QUPService reports the link down,
 * runs a step while offline, then restarts on the same port and waits for the app to register
 * again. A call made in between must reach the server exactly once after that.
 */
package com.mivitra.taxidriver.client.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.fasterxml.jackson.databind.JsonNode;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.host.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QUPServiceTest {

    @Test
    public void signedInSessionHasTheDriverInfoAndTripsAndSendsPositionsAndMeterStatus() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            run.signIn();
            assertTrue(run.host.waitFor(QUpMainActivity.class, 10000));
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(38.9);
            fix.setLongitude(-77.03);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            // Robolectric's LocationManager shadow delivers the fix to the app's location
            // listeners.
            shadowOf((LocationManager) run.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            run.host.settle(1000);
            // the position is sent without awaiting an answer
            assertTrue(run.host.until(() -> !run.server.received("f1").isEmpty(), 5000));

            assertEquals("drv1", run.server.received("getDriverInfo").get(0).path("userId").asText());
            assertEquals("Rivera", SqlPersistentStore.getInstance(run.app).getUserInfo().getLastName());
            assertEquals(2, SqlPersistentStore.getInstance(run.app).getListBooking(0, 20).size());
            assertEquals(1, run.server.received("hwMeterStatus").size());
            JsonNode position = run.server.received("f1").get(0);
            // The "f1" payload is an array with latitude first, then longitude.
            assertEquals(38.9, position.get(0).asDouble(), 1e-9);
            assertEquals(-77.03, position.get(1).asDouble(), 1e-9);
        }
    }

    @Test
    public void whenTheServerIsBackTheSessionIsReauthorisedAndARequestMadeOfflineIsSentOnce() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            run.signIn();
            assertTrue(run.host.waitFor(QUpMainActivity.class, 10000));
            List<AppResponse> replies = new ArrayList<>();

            // The book-in is requested while the link is down, and its reply is collected whenever
            // it arrives.
            restartServer(run, () -> ((DriverActivity) run.host.top()).callSocket(
                    new RequestEvent(QUPService.ACTION_BOOK_IN, (action, response) -> replies.add(response))));
            // The third register the server received carries verifyCode "1".
            assertEquals("1", run.server.received("register").get(2).path("verifyCode").asText());
            // The queued book-in went out once and got exactly one successful reply.
            assertEquals(1, run.server.received("bookIn").size());
            assertEquals(1, replies.size());
            assertTrue(replies.get(0).isSuccess());

            // A second restart with nothing queued still leaves one bookIn, so the request was not
            // kept and resent.
            restartServer(run, () -> { });
            assertEquals(1, run.server.received("bookIn").size());
        }
    }

    /** Stops the dispatch stand-in, runs offline once the app sees it gone, and brings it back on its port. */
    private static void restartServer(AppRun run, Runnable offline) {
        // A count above this later means the app has registered again.
        int registers = run.server.received("register").size();
        // Kept so the server comes back at the address the app reconnects to.
        int port = run.server.port();
        run.server.stop();
        // Polls up to 100 times 50 ms, about 5 s, for the app to notice the drop.
        for (int i = 0; i < 100 && QUPService.getInstance().isConnectToServer(); i++) {
            run.host.settle(50);
        }
        assertFalse(QUPService.getInstance().isConnectToServer());
        offline.run();
        run.server.start(port);
        // Up to 200 times 50 ms, about 10 s, for a new register to arrive.
        for (int i = 0; i < 200 && run.server.received("register").size() == registers; i++) {
            run.host.settle(50);
        }
        // One more second for what the app sends after registering, such as a queued request.
        run.host.settle(1000);
    }
}
