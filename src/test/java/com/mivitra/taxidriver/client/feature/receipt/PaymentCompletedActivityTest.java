package com.mivitra.taxidriver.client.feature.receipt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.fasterxml.jackson.databind.JsonNode;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.host.AppRun;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentCompletedActivityTest {

    @Test
    public void receiptIsMailedPrintWantsAMeterAndTheSignatureIsSent() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            // a fleet whose cars carry a meter shows the print button
            ReceiptRuns.fleetInfo(run).put("hardwareMeter", true);
            ReceiptRuns.signInDroppedOff(run);
            ReceiptRuns.payCash(run);
            run.host.settle(300);
            JsonNode mail = run.server.received("sendMailApp").get(0);
            assertEquals(2, mail.path("type").asInt());
            assertEquals("ana.lopez@mail.example", mail.path("email").asText());
            assertEquals("1001", mail.path("bookId").asText());

            run.tap(R.id.btnPrint);
            assertEquals(run.app.getString(R.string.hw_connect_failed), run.dialogText());
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);

            run.tap(R.id.btnTravelerSignature);
            assertTrue(run.host.waitFor(SignatureActivity.class, 5000));
            run.tap(R.id.btnSave);
            assertTrue(run.host.waitFor(PaymentCompletedActivity.class, 5000));
            JsonNode signature = run.server.received("addSignature").get(0);
            assertEquals("1001", signature.path("bookId").asText());
            assertEquals("png", signature.path("type").asText());
            byte[] kept = Files.readAllBytes(new File(run.app.getCacheDir(), "1001").toPath());
            assertArrayEquals(kept, Base64.getMimeDecoder().decode(signature.path("data").asText()));
        }
    }
}
