package com.mivitra.taxidriver.client.feature.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.feature.home.HomeFragment;
import com.mivitra.taxidriver.client.feature.pickup.PickUpFragment;
import com.mivitra.taxidriver.host.AppRun;

import dispatch.TripActions;

import java.time.Instant;
import java.util.function.BooleanSupplier;

/** Steps of a job that the trip tests share: the driver on the main screen, an offer, the screen shown. */
public final class Jobs {

    private Jobs() {
    }

    /** The stored driver relaunches the app to the main screen, at the given place. */
    public static AppRun onMainScreen(double lat, double lng) throws Exception {
        return launch(new AppRun("sugucabs").signedIn(), lat, lng);
    }

    /** The run's app starts and reaches the main screen, at the given place. */
    public static AppRun launch(AppRun run, double lat, double lng) {
        run.launch();
        assertTrue(run.host.waitFor(QUpMainActivity.class, 15000));
        until(run, () -> screen(run) != null);
        // the home screen asks for the calendar, for reservation reminders
        if (screen(run) instanceof HomeFragment) allowAsked(run);
        moveTo(run, lat, lng);
        return run;
    }

    /** The stand-in holds the driver's job 1003 with the passenger on board for ten minutes. */
    public static AppRun onBoard(AppRun run) {
        ObjectNode book = (ObjectNode) run.server.data().path("bookings").get(2);
        book.put("status", "engaged").put("driverId", "drv1").put("pickedUpTime", Instant.now().minusSeconds(600).toString());
        run.server.data().with("driver").put("currentBookId", "1003");
        return run;
    }

    /**
     * The driver allows what the system's permission dialog asks, answered as the system answers
     * (Android lets an activity ask one set of permissions at a time until the answer comes).
     */
    public static void allowAsked(AppRun run) {
        Intent asked = null;
        for (Intent intent : run.host.external) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) asked = intent;
        }
        String[] names = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(run.app).grantPermissions(names);
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]);
        Activity activity = run.host.top();
        final Intent request = asked;
        run.host.covered(() -> shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer));
    }

    /** The device reports GPS fixes at the given place until the stand-in has it as the driver's position. */
    public static void moveTo(AppRun run, double lat, double lng) {
        for (int i = 0; i < 20; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf((LocationManager) run.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            run.host.settle(250);
            JsonNode at = run.server.data().path("driver").path("position");
            if (at.size() == 2 && Math.abs(at.get(0).asDouble() - lat) < 1e-6 && Math.abs(at.get(1).asDouble() - lng) < 1e-6) return;
        }
        throw new AssertionError("the position did not reach the dispatch stand-in");
    }

    /** The stand-in offers one of its bookings (rqJob, rqJobPre for a reservation); the offer screen shows. */
    public static RequestActivity offer(AppRun run, String event, String bookId) {
        assertEquals(1, run.server.push(event, TripActions.offer(run.server, bookId)));
        assertTrue(run.host.waitFor(RequestActivity.class, 5000));
        return (RequestActivity) run.host.top();
    }

    /** The driver accepts the offer on screen and the main screen opens on the job's pick-up. */
    public static void accept(AppRun run) {
        run.tap(R.id.btnAcceptJob);
        assertTrue(run.host.waitFor(QUpMainActivity.class, 5000));
        until(run, () -> screen(run) instanceof PickUpFragment && screen(run).isResumed());
    }

    /** Lets the app and the stand-in run until the condition holds (5 s at most). */
    public static void until(AppRun run, BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) run.host.settle(50);
    }

    /** The screen shown in the main activity. */
    public static Fragment screen(AppRun run) {
        return ((AppCompatActivity) run.host.top()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
