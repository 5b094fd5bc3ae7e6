/*
 * Opens the driver's closed receipts from the report screen, opens one receipt's detail and emails
 * it from the detail's menu. It checks the list request the server got, the single listed row, the
 * detail's status, total and customer, and then the mail request and its toast.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.host.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReceiptFragmentTest {

    /** Without a meter the detail's menu hides print (it used to rebuild itself without end, so the screen never settled). */
    @Test
    public void receiptsAreListedAndOneIsMailedFromItsDetail() throws Exception {
        // Unlike the pending receipt tests, this one needs no trip set up: the listed receipt
        // comes from the server's default data.
        try (AppRun run = new AppRun("sugucabs")) {
            run.signIn();
            assertTrue(run.host.waitFor(QUpMainActivity.class, 10000));
            // Menu id 4 is the drawer item that ReportFragmentTest opens with run.drawer(4); its
            // tvReceipt link leads to ReceiptActivity.
            ReceiptRuns.drawer(run, 4);
            run.tap(R.id.tvReceipt);
            assertTrue(run.host.waitFor(ReceiptActivity.class, 5000));
            run.host.settle(500);
            // The list is asked for the signed-in driver drv1 with status 1.
            JsonNode asked = run.server.received("listTicketsByUserAndStatus").get(0);
            assertEquals("drv1", asked.path("userId").asText());
            assertEquals(1, asked.path("status").asInt());
            ListView list = run.host.top().findViewById(R.id.lvReceipts);
            assertEquals(1, list.getAdapter().getCount());
            // getView with a null convertView inflates a fresh row, so the book id is read as the
            // adapter renders it.
            assertEquals("990", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvBookIdReceipt)).getText().toString());

            // performItemClick with a null view, position 0 and id 0 is enough to open the detail
            // for the first receipt.
            list.performItemClick(null, 0, 0);
            assertTrue(run.host.waitFor(ReceiptDetailActivity.class, 5000));
            assertEquals(run.app.getString(R.string.completed_cash), ReceiptRuns.text(run, R.id.tvStatus));
            assertEquals("$17.10", ReceiptRuns.text(run, R.id.tvTotalCloseReceipt));
            assertEquals("Lee Chen", ReceiptRuns.text(run, R.id.tvCustomer));

            shadowOf(run.host.top()).clickMenuItem(R.id.action_email_receipt);
            ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edtEmailTo)).setText("lee.chen@mail.example");
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            run.host.settle(500);
            JsonNode mail = run.server.received("sendMailApp").get(0);
            // Mailing a receipt is sent with type 2 and manual true, while the report's mail in
            // ReportFragmentTest uses type 3.
            assertEquals(2, mail.path("type").asInt());
            assertTrue(mail.path("manual").asBoolean());
            assertEquals("990", mail.path("bookId").asText());
            // The success toast is the send_receipt_ok string formatted with the address that was
            // typed.
            assertEquals(run.app.getString(R.string.send_receipt_ok, "lee.chen@mail.example"), ShadowToast.getTextOfLatestToast());
        }
    }
}
