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
import android.support.v4.app.Fragment;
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
import com.mivitra.taxidriver.host.AppRun;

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
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) run.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        run.signIn();
        assertTrue(run.host.waitFor(QUpMainActivity.class, 10000));
        run.host.settle(1000);
    }

    private static void menu(AppRun run, int itemId) {
        shadowOf(run.host.top()).clickMenuItem(itemId);
        run.host.settle(1000);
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

    private static Fragment screen(AppRun run) {
        return ((AppCompatActivity) run.host.top()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void driverBooksInAndOffFromTheMenuAndTheEndOfHisShiftBooksHimOff() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            signIn(run);
            assertEquals(run.app.getString(R.string.notAvailable), title(run));
            assertFalse(shown(run, R.id.llQueue));

            menu(run, R.id.action_bookIn);
            assertEquals(run.app.getString(R.string.available), title(run));
            assertEquals(1, SqlPersistentStore.getInstance(run.app).getStatusDriver());
            assertEquals("bookIn", run.server.data().path("driver").path("status").asText());
            assertTrue(shown(run, R.id.llQueue));

            menu(run, R.id.action_bookIn);
            assertNull(run.dialogText());
            assertEquals(run.app.getString(R.string.notAvailable), title(run));
            assertEquals(2, SqlPersistentStore.getInstance(run.app).getStatusDriver());
            assertEquals("bookOff", run.server.data().path("driver").path("status").asText());
            assertFalse(shown(run, R.id.llQueue));

            menu(run, R.id.action_bookIn);
            run.server.push("endShift", null);
            run.host.settle(1000);
            assertEquals(run.app.getString(R.string.end_shift), ShadowToast.getTextOfLatestToast());
            assertEquals(run.app.getString(R.string.notAvailable), title(run));
            assertEquals(2, SqlPersistentStore.getInstance(run.app).getStatusDriver());
            assertFalse(shown(run, R.id.llQueue));
        }
    }

    @Test
    public void driverJoinsTheQueueHePicksFollowsHisPlaceLeavesItAndMustConfirmBookingOffWhileQueued() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            signIn(run);
            menu(run, R.id.action_bookIn);
            ArrayNode queues = run.server.data().withArray("queues");
            ArrayNode none = queues.deepCopy().removeAll();
            run.server.data().set("queues", none);
            run.tap(R.id.btnStandQueue);
            run.host.settle(1000);
            assertEquals(run.app.getString(R.string.list_queue_empty), run.dialogText());
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);

            run.server.data().set("queues", queues);
            ((ObjectNode) queues.get(1)).put("waiting", 2);
            run.tap(R.id.btnStandQueue);
            run.host.settle(1000);
            ListView picker = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            assertEquals(2, picker.getCount());
            picker.performItemClick(picker.getAdapter().getView(1, null, picker), 1, 1);
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            run.host.settle(1000);
            assertEquals("q2", run.server.received("joinQueue").get(0).path("queueId").asText());
            assertEquals(run.app.getString(R.string.join_queue_ok, "3"), run.dialogText());
            assertEquals(run.app.getString(R.string.position, "3"), text(run, R.id.tvPosition));
            assertEquals(run.app.getString(R.string.leave_queue), text(run, R.id.btnStandQueue));
            assertEquals("q2", SqlPersistentStore.getInstance(run.app).getQueueId());

            // the driver moves up while he is away from the app
            run.server.data().with("driver").put("queuePosition", "2");
            run.host.awayAndBack();
            run.host.settle(1000);
            assertEquals(run.app.getString(R.string.position, "2"), text(run, R.id.tvPosition));
            assertEquals("q2", run.server.received("getPosition").get(run.server.received("getPosition").size() - 1).path("queueId").asText());

            run.tap(R.id.btnStandQueue);
            assertEquals(run.app.getString(R.string.confirm_leave_queue), run.dialogText());
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            run.host.settle(1000);
            assertEquals(run.app.getString(R.string.stand_in_queue), text(run, R.id.btnStandQueue));
            assertFalse(shown(run, R.id.tvPosition));
            assertFalse(run.server.data().path("driver").has("queueId"));
            assertFalse(SqlPersistentStore.getInstance(run.app).isJoinedQueue());

            run.tap(R.id.btnStandQueue);
            run.host.settle(1000);
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            run.host.settle(1000);
            assertEquals("q1", run.server.data().path("driver").path("queueId").asText());
            menu(run, R.id.action_bookIn);
            assertEquals(run.app.getString(R.string.confirm_book_off), run.dialogText());
            run.answerDialog(DialogInterface.BUTTON_NEGATIVE);
            assertFalse(run.server.actions().contains("bookOff"));
            assertEquals(run.app.getString(R.string.available), title(run));
            menu(run, R.id.action_bookIn);
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            run.host.settle(1000);
            assertEquals(run.app.getString(R.string.notAvailable), title(run));
            assertFalse(SqlPersistentStore.getInstance(run.app).isJoinedQueue());
            assertFalse(run.server.data().path("driver").has("queueId"));
            assertFalse(shown(run, R.id.llQueue));
        }
    }

    @Test
    public void streetHailStartsATripWithThePassengerOnBoardOnlyWhenBookedIn() throws Exception {
        GoogleApisResponder.start();
        try (AppRun run = new AppRun("sugucabs")) {
            signIn(run);
            run.tap(R.id.btnHailing);
            assertEquals(run.app.getString(R.string.confirm_cab_hailing), run.dialogText());
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            run.host.settle(2000);
            assertEquals(run.app.getString(R.string.driver_is_book_off), run.dialogText());
            assertNull(SqlPersistentStore.getInstance(run.app).getBook());
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);

            menu(run, R.id.action_bookIn);
            run.tap(R.id.btnHailing);
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            for (int i = 0; i < 100 && !(screen(run) instanceof DropOffFragment); i++) {
                run.host.settle(50);
            }
            assertTrue(screen(run) instanceof DropOffFragment);
            Book book = SqlPersistentStore.getInstance(run.app).getBook();
            assertEquals(3, book.getStatus());
            assertEquals(run.server.data().path("driver").path("currentBookId").asText(), book.getBookId());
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
            fleet.putArray("banners").addObject().put("url", "/images/ads1.png")
                    .put("action", "Link to website").put("txtAction", "https://www.example.com/offer");
            ((ObjectNode) fleet.get("fleetInfo")).put("driverDeposit", true).put("minDeposit", 10);
            run.server.data().with("driver").putArray("deposit").addObject().put("currencyISO", "USD").put("value", 3.5);
            signIn(run);

            assertTrue(shown(run, R.id.imvAds));
            assertTrue(run.server.actions().contains("images/ads1.png"));
            assertTrue(((ImageView) run.host.top().findViewById(R.id.imvAds)).getDrawable() != null);
            run.tap(R.id.imvAds);
            Intent link = run.host.external.get(run.host.external.size() - 1);
            assertEquals("https://www.example.com/offer", link.getDataString());
            run.tap(R.id.btnClose);
            assertFalse(run.host.top().findViewById(R.id.imvAds) != null && shown(run, R.id.imvAds));

            assertEquals(-77.03, run.server.received("checkDriverBalance").get(0).path("geo").get(0).asDouble(), 1e-9);
            assertEquals(run.app.getString(R.string.cash_run_out, "$3.50"), run.dialogText());
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            run.host.settle(1000);
            assertTrue(screen(run) instanceof CreditFragment);
        }
    }
}
