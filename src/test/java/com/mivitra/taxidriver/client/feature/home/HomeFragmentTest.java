/*
 * Drives the main screen through AppRun with a scripted dispatch server. It covers booking in and
 * off from the menu, standing in and leaving queues, a street hail, and the banner and deposit
 * warning after sign-in. signIn simulates a GPS fix first, so later requests carry those
 * coordinates. Each step acts, then polls with until or bookInOrOff until the stored state, the
 * server's data or a dialog has caught up, and asserts afterwards; until never fails by itself.
 * The driver status stored in SqlPersistentStore is 1 when booked in and 2 when booked off,
 * matching "bookIn" and "bookOff" on the server.
 */
package com.mivitra.taxidriver.client.feature.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.feature.credit.CreditFragment;
import com.mivitra.taxidriver.client.feature.drop.DropOffFragment;
import com.mivitra.taxidriver.client.feature.request.Jobs;
import com.mivitra.taxidriver.host.AppRun;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.googleapis.GoogleApisResponder;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /** Signs the stand-in's driver in from the launcher, standing at 700 14th St NW, Washington. */
    private static void signIn(AppRun run) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(38.9);
        fix.setLongitude(-77.03);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // Both the wall-clock time and the elapsed-realtime stamp are set to now, so the fix
        // carries current times.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Fed through the shadow LocationManager before sign-in, so the fix is there when the app
        // starts asking for location.
        shadowOf((LocationManager) run.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        run.signIn();
        assertTrue(run.host.waitFor(QUpMainActivity.class, 10000));
        run.host.settle(1000);
    }

    /** Settles until the condition holds (the server's reply has been dealt with), at most 10 s. */
    private static void until(AppRun run, BooleanSupplier condition) {
        // At most 200 rounds of 50 ms; it returns quietly on timeout, so callers assert the result
        // themselves.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            run.host.settle(50);
        }
    }

    /** The driver taps the book-in/off item of the main screen's menu. */
    private static void bookInOrOff(AppRun run) {
        // The status before the tap is kept so the wait below can tell when it has changed.
        int status = SqlPersistentStore.getInstance(run.app).getStatusDriver();
        shadowOf(run.host.top()).clickMenuItem(R.id.action_bookIn);
        // A dialog also ends the wait, because while a confirmation is open the status does not
        // change.
        until(run, () -> SqlPersistentStore.getInstance(run.app).getStatusDriver() != status || run.dialogText() != null);
    }

    /** The driver stands in the queue he picks (row of the picker); the word that he joined shows. */
    private static void joinQueue(AppRun run, int row) {
        // The count before the tap lets the wait spot the new joinQueue request.
        int joins = run.server.received("joinQueue").size();
        run.tap(R.id.btnStandQueue);
        // Waits for a dialog that has a list view, passing over any dialog without one.
        until(run, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        ListView picker = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The click is given a view built by the adapter for that row rather than null.
        picker.performItemClick(picker.getAdapter().getView(row, null, picker), row, row);
        run.answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Returns once the server has the new request and the result dialog is up, for the caller
        // to answer or read.
        until(run, () -> run.server.received("joinQueue").size() > joins && run.dialogText() != null);
    }

    private static String title(AppRun run) {
        return String.valueOf(((AppCompatActivity) run.host.top()).getSupportActionBar().getTitle());
    }

    private static String text(AppRun run, int viewId) {
        return ((TextView) run.host.top().findViewById(viewId)).getText().toString();
    }

    private static boolean shown(AppRun run, int viewId) {
        return run.host.top().findViewById(viewId).isShown();
    }

    @Test
    public void driverBooksInAndOffFromTheMenuConfirmingItWhileQueuedAndTheServerCanBookHimOff() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            signIn(run);
            assertEquals(run.app.getString(R.string.notAvailable), title(run));
            assertFalse(shown(run, R.id.llQueue));

            bookInOrOff(run);
            assertEquals(run.app.getString(R.string.available), title(run));
            assertEquals(1, SqlPersistentStore.getInstance(run.app).getStatusDriver());
            assertEquals("bookIn", run.server.data().path("driver").path("status").asText());
            assertTrue(shown(run, R.id.llQueue));

            bookInOrOff(run);
            // Not being in a queue, booking off asks nothing.
            assertNull(run.dialogText());
            assertEquals(run.app.getString(R.string.notAvailable), title(run));
            assertEquals(2, SqlPersistentStore.getInstance(run.app).getStatusDriver());
            assertEquals("bookOff", run.server.data().path("driver").path("status").asText());
            assertFalse(shown(run, R.id.llQueue));

            // in a queue, booking off is asked first
            bookInOrOff(run);
            joinQueue(run, 0);
            // Dismisses the dialog saying he joined.
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            bookInOrOff(run);
            assertEquals(run.app.getString(R.string.confirm_book_off), run.dialogText());
            // Negative keeps him booked in, so the bookOff count stays at the one sent earlier.
            run.answerDialog(DialogInterface.BUTTON_NEGATIVE);
            run.host.settle(500);
            assertEquals(1, run.server.received("bookOff").size());
            assertEquals(run.app.getString(R.string.available), title(run));
            bookInOrOff(run);
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            // Positive books off: a second bookOff request, and the queue panel goes away, with
            // the queue id cleared on both sides.
            until(run, () -> run.server.received("bookOff").size() == 2 && !shown(run, R.id.llQueue));
            assertEquals(run.app.getString(R.string.notAvailable), title(run));
            assertFalse(SqlPersistentStore.getInstance(run.app).isJoinedQueue());
            assertFalse(run.server.data().path("driver").has("queueId"));

            // the server books him off: quietly when unavailable, with a word at the end of his shift
            bookInOrOff(run);
            // A null payload; the status drops to 2 with no toast, which the zero count checks.
            run.server.push("unavailable", null);
            until(run, () -> SqlPersistentStore.getInstance(run.app).getStatusDriver() == 2);
            run.host.settle(300);
            assertEquals(run.app.getString(R.string.notAvailable), title(run));
            assertEquals(2, SqlPersistentStore.getInstance(run.app).getStatusDriver());
            assertEquals(0, ShadowToast.shownToastCount());
            bookInOrOff(run);
            // endShift also books him off, this time with the end_shift toast.
            run.server.push("endShift", null);
            until(run, () -> ShadowToast.shownToastCount() > 0);
            assertEquals(run.app.getString(R.string.end_shift), ShadowToast.getTextOfLatestToast());
            assertEquals(run.app.getString(R.string.notAvailable), title(run));
            assertEquals(2, SqlPersistentStore.getInstance(run.app).getStatusDriver());
            assertFalse(shown(run, R.id.llQueue));
        }
    }

    @Test
    public void driverJoinsTheQueueHePicksFollowsHisPlaceAndLeavesItOrIsTakenOut() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            signIn(run);
            bookInOrOff(run);
            // The queues are removed and an empty array put in, so the picker has nothing and the
            // app says so; the saved node is put back afterwards.
            ArrayNode queues = (ArrayNode) run.server.data().remove("queues");
            run.server.data().putArray("queues");
            run.tap(R.id.btnStandQueue);
            until(run, () -> run.dialogText() != null);
            assertEquals(run.app.getString(R.string.list_queue_empty), run.dialogText());
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);

            run.server.data().set("queues", queues);
            ((ObjectNode) queues.get(1)).put("waiting", 2);
            joinQueue(run, 1);
            assertEquals("q2", run.server.received("joinQueue").get(0).path("queueId").asText());
            assertEquals(run.app.getString(R.string.join_queue_ok, "3"), run.dialogText());
            assertEquals(run.app.getString(R.string.position, "3"), text(run, R.id.tvPosition));
            assertEquals(run.app.getString(R.string.leave_queue), text(run, R.id.btnStandQueue));
            assertEquals("q2", SqlPersistentStore.getInstance(run.app).getQueueId());

            // the driver moves up while he is away from the app
            run.server.data().with("driver").put("queuePosition", "2");
            // Only the server's position changes; leaving and coming back makes the app ask again
            // with getPosition for q2 and show 2.
            run.host.awayAndBack();
            until(run, () -> text(run, R.id.tvPosition).equals(run.app.getString(R.string.position, "2")));
            assertEquals(run.app.getString(R.string.position, "2"), text(run, R.id.tvPosition));
            assertEquals("q2", run.server.received("getPosition").get(run.server.received("getPosition").size() - 1).path("queueId").asText());

            run.tap(R.id.btnStandQueue);
            // Leaving asks for confirmation straight after the tap.
            assertEquals(run.app.getString(R.string.confirm_leave_queue), run.dialogText());
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            until(run, () -> !shown(run, R.id.tvPosition));
            assertEquals(run.app.getString(R.string.stand_in_queue), text(run, R.id.btnStandQueue));
            assertFalse(run.server.data().path("driver").has("queueId"));
            assertFalse(SqlPersistentStore.getInstance(run.app).isJoinedQueue());

            joinQueue(run, 0);
            assertEquals("q1", run.server.data().path("driver").path("queueId").asText());
            assertTrue(SqlPersistentStore.getInstance(run.app).isJoinedQueue());
            // the dispatcher takes him out of the queue
            run.server.data().with("driver").remove("queueId");
            run.server.push("kickOutQueue", "{}");
            until(run, () -> !shown(run, R.id.tvPosition));
            assertEquals(run.app.getString(R.string.stand_in_queue), text(run, R.id.btnStandQueue));
            assertFalse(shown(run, R.id.tvPosition));
            assertFalse(SqlPersistentStore.getInstance(run.app).isJoinedQueue());
        }
    }

    @Test
    public void streetHailStartsATripWithThePassengerOnBoardOnlyWhenBookedIn() throws Exception {
        // Started before AppRun and stopped in finally, which runs after the run has closed.
        GoogleApisResponder.start();
        try (AppRun run = new AppRun("sugucabs")) {
            signIn(run);
            run.tap(R.id.btnHailing);
            assertEquals(run.app.getString(R.string.confirm_cab_hailing), run.dialogText());
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            // While booked off, the hail is refused after the confirmation and no booking is
            // stored.
            until(run, () -> run.app.getString(R.string.driver_is_book_off).equals(run.dialogText()));
            assertEquals(run.app.getString(R.string.driver_is_book_off), run.dialogText());
            assertNull(SqlPersistentStore.getInstance(run.app).getBook());
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);

            bookInOrOff(run);
            run.tap(R.id.btnHailing);
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            // Once booked in, the hail opens the drop-off screen with a booking in status 3, the
            // driver's current booking on the server.
            until(run, () -> Jobs.screen(run) instanceof DropOffFragment);
            assertTrue(Jobs.screen(run) instanceof DropOffFragment);
            Book book = SqlPersistentStore.getInstance(run.app).getBook();
            assertEquals(3, book.getStatus());
            assertEquals(run.server.data().path("driver").path("currentBookId").asText(), book.getBookId());
            // The pickup address comes from geocoding the fix set in signIn; the request's latlng
            // is "38.9,-77.03", latitude first.
            assertEquals("700 14th St NW, Washington, DC 20005", book.getPickup().getAddress());
            assertEquals("38.9,-77.03", run.server.received("api/mapProvider/geoCoding").get(0).path("latlng").get(0).asText());
        } finally {
            GoogleApisResponder.stop();
        }
    }

    @Test
    public void bannerShowsAndClosesAndALowDepositWarningLeadsToTheCreditScreen() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            ObjectNode fleet = (ObjectNode) run.server.data().withArray("fleets").get(0);
            // One banner whose action opens a link; tapping it below must start that link as an
            // external intent.
            fleet.putArray("banners").addObject().put("url", "/images/ads1.png")
                    .put("action", "Link to website").put("txtAction", "https://www.example.com/offer");
            ((ObjectNode) fleet.get("fleetInfo")).put("driverDeposit", true).put("minDeposit", 10);
            run.server.data().with("driver").putArray("deposit").addObject().put("currencyISO", "USD").put("value", 3.5);
            signIn(run);
            until(run, () -> run.dialogText() != null
                    && ((ImageView) run.host.top().findViewById(R.id.imvAds)).getDrawable() != null);

            assertTrue(shown(run, R.id.imvAds));
            // The banner image was fetched from the server.
            assertTrue(run.server.actions().contains("images/ads1.png"));
            run.tap(R.id.imvAds);
            Intent link = run.host.external.get(run.host.external.size() - 1);
            assertEquals("https://www.example.com/offer", link.getDataString());
            run.tap(R.id.btnClose);
            // After closing, the banner view is either gone from the layout or hidden.
            assertFalse(run.host.top().findViewById(R.id.imvAds) != null && shown(run, R.id.imvAds));

            // The balance check sends geo with longitude first, so element 0 is -77.03.
            assertEquals(-77.03, run.server.received("checkDriverBalance").get(0).path("geo").get(0).asDouble(), 1e-9);
            assertEquals(run.app.getString(R.string.cash_run_out, "$3.50"), run.dialogText());
            // Accepting the warning leads to the credit screen.
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            until(run, () -> Jobs.screen(run) instanceof CreditFragment);
            assertTrue(Jobs.screen(run) instanceof CreditFragment);
        }
    }
}
