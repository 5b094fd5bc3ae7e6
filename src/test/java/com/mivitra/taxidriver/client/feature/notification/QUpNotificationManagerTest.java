/*
 * Checks how the "No connection to the server." notification sits alongside other notices while
 * the app cannot reach its server. After sign-in, RxJava's computation scheduler is swapped for a
 * TestScheduler, so the app's timed work runs only as the test moves the clock forward 100 s at a
 * time. The swap is undone in finally. One test follows the notice as it is replaced, raised again
 * and cleared on reconnect. The other checks that an earlier notice still opens its screen once
 * the connection notice is shown.
 */
package com.mivitra.taxidriver.client.feature.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.feature.trips.MyTripsFragment;
import com.mivitra.taxidriver.host.AppRun;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QUpNotificationManagerTest {

    private static final String NO_CONNECTION = "No connection to the server.";

    /**
     * Collects the texts of all recorded notifications, asserting that each is posted on a channel
     * that exists.
     */
    private static List<String> shown(AppRun run) {
        NotificationManager manager = (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> texts = new ArrayList<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
            texts.add(notification.extras.getString(Notification.EXTRA_TEXT));
        }
        return texts;
    }

    /** The app keeps failing to reach the server while 100 s pass at a time, until it says so. */
    private static void offlineUntilNoticed(AppRun run, TestScheduler clock) {
        // Runs at most 60 rounds, or 6000 s of test-clock time. settle(250) runs pending
        // main-thread work, advanceTimeBy fires the timers that fall due, and settle(0) handles
        // what they posted. The loop stops once the notice appears but does not assert it, so
        // callers do.
        for (int i = 0; i < 60 && !shown(run).contains(NO_CONNECTION); i++) {
            run.host.settle(250);
            clock.advanceTimeBy(100, TimeUnit.SECONDS);
            run.host.settle(0);
        }
    }

    @Test
    public void lostConnectionWhileHiddenIsNotifiedAgainAfterOtherNoticesAndClearedWhenBack() throws Exception {
        TestScheduler clock = new TestScheduler();
        try (AppRun run = new AppRun("sugucabs")) {
            run.signIn();
            assertTrue(run.host.waitFor(QUpMainActivity.class, 30000));
            // Set only after sign-in, so sign-in uses the real scheduler. From here on, work on
            // Schedulers.computation() waits for the TestScheduler.
            RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
            // The port is kept so the server can restart at the same address.
            int port = run.server.port();
            run.server.stop();
            offlineUntilNoticed(run, clock);
            // Only the connection notice is up at this point.
            assertEquals(1, shown(run).size());
            assertEquals(NO_CONNECTION, shown(run).get(0));

            // another notice replaces every notification; the connection is still down
            String book = run.server.data().withArray("bookings").get(0).toString().replace("1001", "2001");
            run.app.startService(new Intent(run.app, NotificationService.class).putExtra("action", "assignedJob").putExtra("data", book));
            run.host.settle(300);
            // The assignedJob notice leaves one notification, so the connection notice went when
            // it was posted.
            assertEquals(1, shown(run).size());
            offlineUntilNoticed(run, clock);
            // Moving the clock on again brings the connection notice back beside the job notice.
            assertEquals(2, shown(run).size());
            assertTrue(shown(run).contains(NO_CONNECTION));

            run.server.start(port);
            // Polls up to 600 times 50 ms of real time, not the TestScheduler, for the notice to
            // clear after the server is back.
            for (int i = 0; i < 600 && shown(run).contains(NO_CONNECTION); i++) {
                run.host.settle(50);
            }
            // connected again: only the other notice is left
            assertEquals(1, shown(run).size());
        } finally {
            // RxJavaPlugins is global, so the handler is reset even when an assertion fails.
            // Otherwise the TestScheduler would carry over into other tests.
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }

    @Test
    public void noticeShownBeforeTheConnectionNoticeStillOpensItsScreen() throws Exception {
        TestScheduler clock = new TestScheduler();
        try (AppRun run = new AppRun("sugucabs")) {
            run.signIn();
            assertTrue(run.host.waitFor(QUpMainActivity.class, 30000));
            RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
            String book = run.server.data().withArray("bookings").get(0).toString().replace("1001", "2001");
            // The job notice is posted while the server is still up, so it comes before the
            // connection notice.
            run.app.startService(new Intent(run.app, NotificationService.class).putExtra("action", "assignedJob").putExtra("data", book));
            run.host.settle(300);
            run.server.stop();
            offlineUntilNoticed(run, clock);
            assertEquals(2, shown(run).size());

            NotificationManager manager = (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Every notification except the connection notice is tapped, which here is only the
            // job notice.
            for (Notification notification : shadowOf(manager).getAllNotifications()) {
                if (!NO_CONNECTION.equals(notification.extras.getString(Notification.EXTRA_TEXT))) {
                    notification.contentIntent.send();
                }
            }
            run.host.settle(500);
            // The job notice still opens My Trips after the connection notice was posted.
            assertTrue(((FragmentActivity) run.host.top()).getSupportFragmentManager()
                    .findFragmentById(R.id.content_frame) instanceof MyTripsFragment);
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }
}
