package com.mivitra.taxidriver.client.feature.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.model.CreditBalance;
import com.mivitra.taxidriver.client.feature.receipt.InputCCActivity;
import com.mivitra.taxidriver.client.feature.receipt.ReceiptRuns;
import com.mivitra.taxidriver.host.AppRun;

import IDTech.MSR.uniMag.uniMagReader;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreditFragmentTest {

    /** A fleet that deducts from its drivers' credit: the driver signs in and opens Credit. */
    private static ListView openCredit(AppRun run) {
        ((ObjectNode) run.server.data().withArray("fleets").get(0).get("fleetInfo")).put("driverDeposit", true);
        run.signIn();
        assertTrue(run.host.waitFor(QUpMainActivity.class, 30000));
        run.drawer(9);
        assertTrue(run.host.until(() -> run.host.top().findViewById(R.id.lvCredit) != null, 10000));
        ListView balances = run.host.top().findViewById(R.id.lvCredit);
        assertTrue(run.host.until(() -> balances.getAdapter().getCount() > 0, 10000));
        return balances;
    }

    private static double balance(ListView balances) {
        return ((CreditBalance) balances.getAdapter().getItem(0)).getValue();
    }

    /** On the top-up screen: the amount, Next, and the saved cards' dialog. */
    private static void askToTopUp(AppRun run, String amount) {
        run.type(R.id.edtAmount, amount);
        run.tap(R.id.btnNext);
        assertTrue(run.host.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.lvCards) != null, 10000));
    }

    @Test
    public void balanceToppedUpFromASavedCardThenShownInTheHistory() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            ListView balances = openCredit(run);
            assertEquals(44.5, balance(balances), 0.001);
            assertEquals(run.app.getString(R.string.description_credit), ((TextView) run.host.top().findViewById(R.id.tvDescription)).getText().toString());

            run.tap(R.id.btnTopUp);
            assertTrue(run.host.waitFor(TopUpActivity.class, 5000));
            askToTopUp(run, "20");
            ListView cards = ShadowDialog.getLatestDialog().findViewById(R.id.lvCards);
            assertEquals(1, cards.getAdapter().getCount());
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            assertTrue(run.host.waitFor(QUpMainActivity.class, 10000));
            JsonNode topUp = run.server.received("topupDriverBalance").get(0);
            assertEquals("card_4242", topUp.path("localToken").asText());
            assertEquals("USD", topUp.path("currencyISO").asText());
            assertTrue(run.host.until(() -> balances.getAdapter().getCount() > 0 && balance(balances) == 64.5, 10000));
            assertEquals(run.app.getString(R.string.your_balance_updated), run.dialogText());
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);

            shadowOf(run.host.top()).clickMenuItem(R.id.action_history);
            assertTrue(run.host.waitFor(CreditHistoryActivity.class, 5000));
            ListView history = run.host.top().findViewById(R.id.lvTransaction);
            assertTrue(run.host.until(() -> history.getAdapter().getCount() == 4, 10000));
        }
    }

    @Test
    public void refusedTopUpsASavedCardDeletedAndANewOneDeclinedByTheGatewayLeaveTheBalanceAsItWas() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            ListView balances = openCredit(run);
            run.tap(R.id.btnTopUp);
            assertTrue(run.host.waitFor(TopUpActivity.class, 5000));
            run.tap(R.id.btnNext);
            assertEquals(run.app.getString(R.string.error_input_amount), ShadowToast.getTextOfLatestToast());
            // an amount the server refuses: its reason is shown and the screen stays
            askToTopUp(run, "0");
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            String refused = run.app.getString(R.string.error_payment_failed) + " (Invalid amount)";
            assertTrue(run.host.until(() -> refused.equals(run.dialogText()), 10000));
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            assertTrue(run.host.top() instanceof TopUpActivity);

            askToTopUp(run, "20");
            // the saved card deleted, then a new one entered
            ListView cards = ShadowDialog.getLatestDialog().findViewById(R.id.lvCards);
            cards.getAdapter().getView(0, null, cards).findViewById(R.id.btnDelete).performClick();
            assertTrue(run.host.until(() -> run.server.data().withArray("cards").size() == 0, 10000));
            assertEquals("card_4242", run.server.received("deleteListCreditToken").get(0).path("listCard").get(0).path("localToken").asText());
            assertEquals(0, cards.getAdapter().getCount());
            ShadowDialog.getLatestDialog().findViewById(R.id.tvAddNewCard).performClick();
            assertTrue(run.host.waitFor(InputCCActivity.class, 5000));
            run.type(R.id.edtCardHolder, "Sam Rivera");
            run.type(R.id.edtCardNumber, "4242424242424242");
            run.type(R.id.edtExpDate, "12/30");
            run.type(R.id.edtCVV, "123");
            // the billing address a top-up asks for
            run.type(R.id.edtAddress, "50 Massachusetts Ave NE");
            run.type(R.id.editCity, "Washington");
            run.type(R.id.edtPostalCode, "20002");
            run.type(R.id.spnCountry, "United States");
            shadowOf(run.host.top()).clickMenuItem(R.id.actionDone);
            assertTrue(run.host.until(() -> "Your card was declined.".equals(run.dialogText()), 5000));
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            run.host.back();
            run.host.back();
            assertTrue(run.host.waitFor(QUpMainActivity.class, 5000));
            assertEquals(1, run.server.received("topupDriverBalance").size());
            assertEquals(44.5, balance(balances), 0.001);
        }
    }

    /** A fleet whose card gateway takes swipes: a card swiped on the new-card screen is a top-up, not a trip's payment. */
    @Test
    public void aCardSwipedForATopUpIsSentAsTheTopUp() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            ((ObjectNode) ReceiptRuns.fleetInfo(run).withArray("paymentClearanceHouses").get(1)).put("gateway", "Britebex");
            ListView balances = openCredit(run);
            run.tap(R.id.btnTopUp);
            assertTrue(run.host.waitFor(TopUpActivity.class, 5000));
            askToTopUp(run, "20");
            ShadowDialog.getLatestDialog().findViewById(R.id.tvAddNewCard).performClick();
            assertTrue(run.host.waitFor(InputCCActivity.class, 5000));
            run.grantAsked();
            run.app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
            ReceiptRuns.wait(run, 600);
            ReceiptRuns.wait(run, 600);
            assertEquals(run.app.getString(R.string.ready_for_card), ReceiptRuns.text(run, R.id.tvStatus));
            assertTrue(uniMagReader.swipe("\u0002\u0085%B4111********1111^RIVERA/SAM^3012*********?\u00aa\u0003".getBytes(StandardCharsets.ISO_8859_1)));

            String declined = run.app.getString(R.string.author_failed) + " (Your card was declined.)";
            assertTrue(run.host.until(() -> declined.equals(run.dialogText()), 10000));
            assertEquals(4, run.server.received("topupDriverBalance").get(0).path("paymentType").asInt());
            assertTrue(run.server.received("complete").isEmpty());
            assertEquals(44.5, balance(balances), 0.001);
        }
    }

    @Test
    public void aTransactionOfAnotherTypeIsListedWithoutAStatus() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            run.server.data().withArray("transactions").insertObject(0).put("dateAndTime", "2026-12-16T10:00:00.000Z")
                    .put("type", 3).put("amount", 5.0).put("currency", "USD").put("reason", "Refund");
            openCredit(run);
            shadowOf(run.host.top()).clickMenuItem(R.id.action_history);
            assertTrue(run.host.waitFor(CreditHistoryActivity.class, 5000));
            ListView history = run.host.top().findViewById(R.id.lvTransaction);
            assertTrue(run.host.until(() -> history.getAdapter().getCount() == 4, 10000));
            View row = history.getAdapter().getView(0, null, history);
            assertEquals("", ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());
        }
    }
}
