/*
 * Exercises the pending receipt that the main screen shows after a drop-off, through three ways of
 * closing the trip: cash, QR code after the fare is edited, and direct billing after a prepaid
 * balance falls short. Each test starts an AppRun for the fleet "sugucabs" and edits the server's
 * data before signing in wherever the trip or the fleet must differ. It then reaches the receipt
 * through ReceiptRuns.signInDroppedOff. The tests check totals both on screen and in the JSON
 * bodies the server received, so what the driver sees and what is charged are compared. Amounts
 * are typed in cents: "500" becomes 5.00.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.feature.drop.NavigationActivity;
import com.mivitra.taxidriver.client.feature.home.HomeFragment;
import com.mivitra.taxidriver.host.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PendingReceiptFragmentTest {

    /**
     * True only for View.VISIBLE, so INVISIBLE and GONE both count as hidden. It looks the view up
     * in the top activity, so it fails with a NullPointerException when that activity has no such
     * view.
     */
    private static boolean shows(AppRun run, int viewId) {
        return run.host.top().findViewById(viewId).getVisibility() == View.VISIBLE;
    }

    @Test
    public void droppedOffFareIsTakenInCashAndTheDriverIsBackHome() throws Exception {
        // The try-with-resources closes the run, and with it the app and the server, even when an
        // assertion fails.
        try (AppRun run = new AppRun("sugucabs")) {
            ReceiptRuns.signInDroppedOff(run);
            // fare 24.50 + tax 10 % 2.45 + tip 20 % 4.90 + tech fee 1.50
            assertEquals("$33.35", ReceiptRuns.text(run, R.id.tvTotalReceipt));
            // Typing 500 sets the tip to 5.00 instead of the 20 % tip of 4.90: 24.50 + 2.45 + 5.00
            // + 1.50 = 33.45.
            run.type(R.id.editTip, "500");
            assertEquals("$33.45", ReceiptRuns.text(run, R.id.tvTotalReceipt));

            ReceiptRuns.payCash(run);
            // The body of the first complete request carries the typed tip and the same total as
            // the screen, checked to within 1e-9.
            JsonNode paid = run.server.received("complete").get(0);
            assertEquals(0, paid.path("paymentType").asInt());
            assertEquals("1001", paid.path("bookId").asText());
            assertEquals(5, paid.path("tip").asDouble(), 1e-9);
            assertEquals(33.45, paid.path("total").asDouble(), 1e-9);
            assertEquals(run.app.getString(R.string.you_get_paid_by_cash), ReceiptRuns.text(run, R.id.tvPaymentMethod));
            assertEquals("$33.45", ReceiptRuns.text(run, R.id.tvTotal));
            assertEquals("completed", ReceiptRuns.trip(run).path("status").asText());
            // Once payment is complete, the receipt stored for the trip is gone from the local
            // store.
            assertNull(SqlPersistentStore.getInstance(run.app).getReceipt());

            run.tap(R.id.btnDone);
            // Done leaves PaymentCompletedActivity for the main activity; settling for 200 ms lets
            // the fragment transaction run before the shown fragment is read.
            assertTrue(run.host.waitFor(QUpMainActivity.class, 5000));
            run.host.settle(200);
            assertTrue(ReceiptRuns.shown(run) instanceof HomeFragment);
            // the rating is sent without awaiting an answer
            assertTrue(run.host.until(() -> !run.server.received("rating").isEmpty(), 5000));
            JsonNode rating = run.server.received("rating").get(0);
            // The test never picks a rating, yet the request is sent with like true for the
            // passenger of the trip.
            assertTrue(rating.path("like").asBoolean());
            assertEquals("psg1", rating.path("passengerId").asText());
        }
    }

    @Test
    public void fareEntryKeepsTheMinimumRefusesAZeroFareAndAddsTollsAndExtras() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            // The fleet settings are changed before sign-in so that the app reads an active QRCode
            // clearing house when it loads them; the test later pays with btnQRcode.
            ReceiptRuns.fleetInfo(run).withArray("paymentClearanceHouses").addObject().put("type", "QRCode").put("gateway", "").put("isActive", true);
            ReceiptRuns.signInDroppedOff(run);
            // My Job again shows the receipt stored on the way in, without asking the server again
            ReceiptRuns.drawer(run, 2);
            ReceiptRuns.drawer(run, 1);
            ReceiptRuns.pendingReceipt(run);
            assertEquals(1, run.server.received("ticketDetail").size());
            assertEquals("$33.35", ReceiptRuns.text(run, R.id.tvTotalReceipt));

            // a fare below the fleet's minimum of 8.00 is charged as the minimum
            run.type(R.id.editBasicFare, "500");
            // 5.00 is below the minimum, so the subtotal becomes 8.00 and the minimum label shows.
            // The total is 8.00 + tax 0.80 + tip 1.60 + fee 1.50 = 11.90, since tax and tip follow
            // the raised subtotal.
            assertEquals("$8.00", ReceiptRuns.text(run, R.id.tvSubTotal));
            assertTrue(shows(run, R.id.tvSubTotalMinimum));
            assertEquals("$11.90", ReceiptRuns.text(run, R.id.tvTotalReceipt));

            // no fare at all is refused before anything is sent
            run.type(R.id.editBasicFare, "0");
            // The payment is confirmed, and the zero fare is refused only after that: a toast
            // appears and no complete request reaches the server.
            run.tap(R.id.btnQRcode);
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            assertEquals(run.app.getString(R.string.error_total_less_than), ShadowToast.getTextOfLatestToast());
            assertTrue(run.server.received("complete").isEmpty());

            // the breakdown: fare 20.00, other fee 1.00 and toll 2.50
            run.tap(R.id.imEdiSubTotal);
            ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edtFare)).setText("2000");
            ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edtOtherFee)).setText("100");
            ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edtTollFee)).setText("250");
            // The dialog sums its own fields before it is confirmed: 20.00 + 1.00 + 2.50 = 23.50.
            assertEquals("$23.50", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvSubTotal)).getText().toString());
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            assertEquals("$23.50", ReceiptRuns.text(run, R.id.tvSubTotal));
            // 23.50 is above the minimum of 8.00, so the minimum label hides and isMinimum is
            // later sent as 0.
            assertFalse(shows(run, R.id.tvSubTotalMinimum));
            // 23.50 + tax 2.35 + tip 4.70 + fee 1.50 = 32.05, so the toll and the other fee are
            // taxed and tipped like the fare.
            assertEquals("$32.05", ReceiptRuns.text(run, R.id.tvTotalReceipt));

            run.tap(R.id.btnQRcode);
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            assertTrue(run.host.waitFor(PaymentCompletedActivity.class, 10000));
            JsonNode paid = run.server.received("complete").get(0);
            // The QR payment goes out with paymentType 9, and the fare, fees and toll are sent as
            // separate fields rather than only as their sum.
            assertEquals(9, paid.path("paymentType").asInt());
            assertEquals(20, paid.path("fare").asDouble(), 1e-9);
            assertEquals(1, paid.path("otherFees").asDouble(), 1e-9);
            assertEquals(2.5, paid.path("tollFee").asDouble(), 1e-9);
            assertEquals(0, paid.path("isMinimum").asInt());
            assertEquals(32.05, paid.path("total").asDouble(), 1e-9);
            assertEquals(run.app.getString(R.string.you_get_paid_by_qr_code), ReceiptRuns.text(run, R.id.tvPaymentMethod));
        }
    }

    @Test
    public void prepaidShortOfTheFareOffersDirectBilling() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            // A trip booked with paymentType 7 and a prepaid balance of 10, below the 33.35 total,
            // shows only the prepaid button.
            ReceiptRuns.trip(run).with("request").put("paymentType", 7);
            ReceiptRuns.trip(run).put("prepaidBalance", 10);
            ReceiptRuns.signInDroppedOff(run);
            assertTrue(shows(run, R.id.btnPrePaid));
            assertFalse(shows(run, R.id.btnCash));
            assertFalse(shows(run, R.id.btnDirectBilling));

            // the trip's track log opens on the map from the menu's popup
            shadowOf(run.host.top()).clickMenuItem(R.id.actionNoShow);
            ReceiptRuns.wait(run, 50);
            shadowOf(run.app).getLatestPopupWindow().getContentView().findViewById(R.id.btnTrackLog).performClick();
            assertTrue(run.host.waitFor(NavigationActivity.class, 5000));
            assertEquals(run.app.getString(R.string.track_log), run.host.top().getTitle().toString());
            // Going back from the map must land on the main activity again before the payment
            // buttons are tapped.
            run.host.back();
            assertTrue(run.host.waitFor(QUpMainActivity.class, 5000));

            run.tap(R.id.btnPrePaid);
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            run.host.settle(500);
            // Confirming the prepaid payment brings up the not-enough dialog, and dismissing it
            // swaps the prepaid button for direct billing.
            assertEquals(run.app.getString(R.string.pre_paid_not_enough), run.dialogText());
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            assertTrue(shows(run, R.id.btnDirectBilling));
            assertFalse(shows(run, R.id.btnPrePaid));

            run.tap(R.id.btnDirectBilling);
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            assertTrue(run.host.waitFor(PaymentCompletedActivity.class, 10000));
            // Index 1 is read because the refused prepaid attempt is the first complete request
            // the server received; the direct billing one is sent with paymentType 6.
            assertEquals(6, run.server.received("complete").get(1).path("paymentType").asInt());
            assertEquals(run.app.getString(R.string.you_get_paid_by_direct_billing), ReceiptRuns.text(run, R.id.tvPaymentMethod));
        }
    }
}
