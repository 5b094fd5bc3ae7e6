/*
 * Covers the screen shown after a dropped-off trip has been paid in cash, with ReceiptRuns doing
 * the sign-in and the payment. The first test sets the fleet to hardware-meter cars and checks the
 * mailed receipt request and the print failure. It then saves a signature and checks that the
 * uploaded bytes equal the file kept in the cache. The second test checks that leaving with a
 * dislike needs a comment, and that the rating is sent only once one is typed.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.fasterxml.jackson.databind.JsonNode;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.host.AppRun;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentCompletedActivityTest {

    @Test
    public void receiptIsMailedPrintWantsAMeterAndTheSignatureIsSent() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            // a fleet whose cars carry a meter shows the print button
            ReceiptRuns.fleetInfo(run).put("hardwareMeter", true);
            ReceiptRuns.signInDroppedOff(run);
            ReceiptRuns.payCash(run);
            // The settle lets the receipt mail request reach the server before get(0) reads it.
            run.host.settle(300);
            JsonNode mail = run.server.received("sendMailApp").get(0);
            assertEquals(2, mail.path("type").asInt());
            assertEquals("ana.lopez@mail.example", mail.path("email").asText());
            assertEquals("1001", mail.path("bookId").asText());

            run.tap(R.id.btnPrint);
            // No meter is connected in the test, so print ends in the hardware-connect failure
            // dialog.
            assertEquals(run.app.getString(R.string.hw_connect_failed), run.dialogText());
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);

            run.tap(R.id.btnTravelerSignature);
            assertTrue(run.host.waitFor(SignatureActivity.class, 5000));
            run.tap(R.id.btnSave);
            assertTrue(run.host.waitFor(PaymentCompletedActivity.class, 5000));
            JsonNode signature = run.server.received("addSignature").get(0);
            assertEquals("1001", signature.path("bookId").asText());
            assertEquals("png", signature.path("type").asText());
            // The signature is kept in the cache directory under the booking id, and its bytes
            // must equal the decoded upload exactly.
            byte[] kept = Files.readAllBytes(new File(run.app.getCacheDir(), "1001").toPath());
            assertArrayEquals(kept, Base64.getMimeDecoder().decode(signature.path("data").asText()));
        }
    }

    /** Back with a dislike and no comment keeps the screen and sends nothing, as Done does; with the comment it sends the rating. */
    @Test
    public void backWithADislikeWaitsForTheComment() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            ReceiptRuns.signInDroppedOff(run);
            ReceiptRuns.payCash(run);
            run.host.settle(300);
            run.tap(R.id.rbDislike);
            // With a dislike and no comment, back is refused: the screen stays and a toast asks
            // for feedback.
            run.host.back();
            assertTrue(run.host.top() instanceof PaymentCompletedActivity);
            assertEquals(run.app.getString(R.string.error_input_feed_back), ShadowToast.getTextOfLatestToast());
            assertTrue(run.server.received("rating").isEmpty());

            run.type(R.id.edtComment, "Took a long way round");
            // Once a comment is typed, the same back leaves the screen and the rating goes out.
            run.host.back();
            assertTrue(run.host.waitFor(QUpMainActivity.class, 5000));
            // The rating is sent after the screen has closed, so the test polls for it rather than
            // checking at once.
            assertTrue(run.host.until(() -> !run.server.received("rating").isEmpty(), 5000));
            JsonNode rating = run.server.received("rating").get(0);
            assertFalse(rating.path("like").asBoolean());
            assertEquals("Took a long way round", rating.path("comment").asText());
        }
    }
}
