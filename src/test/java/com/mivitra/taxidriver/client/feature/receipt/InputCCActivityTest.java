package com.mivitra.taxidriver.client.feature.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.host.AppRun;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import IDTech.MSR.uniMag.uniMagReader;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputCCActivityTest {

    /** The fleet lets drivers enter cards, through the given gateway; the driver opens the card form. */
    private static void openCardForm(AppRun run, String gateway) {
        ObjectNode fleetInfo = ReceiptRuns.fleetInfo(run);
        fleetInfo.put("showEnterCard", true);
        ((ObjectNode) fleetInfo.withArray("paymentClearanceHouses").get(1)).put("gateway", gateway);
        ReceiptRuns.signInDroppedOff(run);
        run.tap(R.id.btnInput);
        assertTrue(run.host.waitFor(InputCCActivity.class, 5000));
    }

    private static void typeCard(AppRun run) {
        run.type(R.id.edtCardHolder, "Ana Lopez");
        run.type(R.id.edtCardNumber, "4242424242424242");
        run.type(R.id.edtExpDate, String.format("12%02d", (Calendar.getInstance().get(Calendar.YEAR) + 2) % 100));
        run.type(R.id.edtCVV, "123");
        shadowOf(run.host.top()).clickMenuItem(R.id.actionDone);
        run.host.settle(500);
    }

    @Test
    public void scannedCardFillsTheNumberAndStripeDeclinesTheCard() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            openCardForm(run, "Stripe");
            // the scanner is asked for the number only, and hands back the card it read
            run.tap(R.id.btnScanCard);
            Intent scan = run.host.external.get(run.host.external.size() - 1);
            assertEquals(CardIOActivity.class.getName(), scan.getComponent().getClassName());
            assertFalse(scan.getBooleanExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true));
            Intent read = new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, new CreditCard("4000056655665556", 0, 0, null, null, null));
            Activity form = run.host.top();
            run.host.covered(() -> shadowOf(form).receiveResult(scan, CardIOActivity.RESULT_CARD_INFO, read));
            assertEquals("4000056655665556", ReceiptRuns.text(run, R.id.edtCardNumber).replace(" ", ""));

            typeCard(run);
            assertEquals("Your card was declined.", run.dialogText());
            assertTrue(run.host.top() instanceof InputCCActivity);
            assertTrue(run.server.received("complete").isEmpty());
            assertEquals("droppedOff", ReceiptRuns.trip(run).path("status").asText());
        }
    }

    @Test
    public void typedAndSwipedCardsGoToTheServerWhichDeclinesThem() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            openCardForm(run, "Britebex");
            typeCard(run);
            String declined = run.app.getString(R.string.author_failed) + " (Your card was declined.)";
            assertEquals(declined, run.dialogText());
            List<JsonNode> sent = run.server.received("complete");
            assertEquals(2, sent.get(0).path("paymentType").asInt());
            assertEquals("4242424242424242", sent.get(0).path("cardNumber").asText());
            assertEquals("Ana Lopez", sent.get(0).path("cardHolder").asText());
            assertEquals("123", sent.get(0).path("cvv").asText());
            assertEquals(33.35, sent.get(0).path("total").asDouble(), 1e-9);

            // the audio-jack reader: allowed the microphone, plugged in, set up, then a card swiped
            run.grantAsked();
            run.app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
            ReceiptRuns.wait(run, 600);
            ReceiptRuns.wait(run, 600);
            assertEquals(run.app.getString(R.string.ready_for_card), ReceiptRuns.text(run, R.id.tvStatus));
            byte[] encrypted = "\u0002\u0085%B4111********1111^RIVERA/SAM^3012*********?\u00aa\u0003".getBytes(StandardCharsets.ISO_8859_1);
            assertTrue(uniMagReader.swipe(encrypted));
            run.host.settle(500);
            assertEquals(declined, run.dialogText());
            JsonNode swiped = run.server.received("complete").get(1);
            assertEquals(4, swiped.path("paymentType").asInt());
            assertTrue(swiped.path("cardTracks").asText().startsWith("Shuttle:MagSwipe:0285254234313131"));
            assertEquals("droppedOff", ReceiptRuns.trip(run).path("status").asText());
        }
    }

    /** The stored gateway's letter case differs from the app's literal: the payment still goes at once, without the form. */
    @Test
    public void expresspayInOtherLetterCaseIsPaidWithoutTheForm() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            openCardForm(run, "expresspay");
            run.host.settle(500);
            List<JsonNode> sent = run.server.received("complete");
            assertEquals(1, sent.size());
            assertEquals(2, sent.get(0).path("paymentType").asInt());
            assertFalse(sent.get(0).has("cardNumber"));
            assertEquals(run.app.getString(R.string.author_failed) + " (Your card was declined.)", run.dialogText());
        }
    }
}
