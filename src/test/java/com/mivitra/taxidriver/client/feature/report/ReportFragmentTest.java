/*
 * Tests the driver's report screen: the weekly earnings summary, the ticket list filtered by
 * payment type and mailed, the calendar pick of last week with the settlement history, and the
 * progress dialog when the server has stopped. Each test replaces the server's tickets with
 * completion times relative to now, so the current week holds a known set of rides. openReport
 * signs in and waits until the summary is filled in before anything is read. The text helper
 * returns an empty string for a missing view, which lets polling conditions run while screens
 * change.
 */
package com.mivitra.taxidriver.client.feature.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.model.Report;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.core.utils.DateUtils;
import com.mivitra.taxidriver.host.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ReportFragmentTest {

    /** Signs the driver in and opens the Report item of the drawer, until the earnings show. */
    private static void openReport(AppRun run) {
        // The 30000 ms wait allows for a slow first sign-in; the summary is ready once
        // tvTotalRides is no longer empty.
        run.signIn();
        assertTrue(run.host.waitFor(QUpMainActivity.class, 30000));
        run.drawer(4);
        assertTrue(run.host.until(() -> !text(run, R.id.tvTotalRides).isEmpty(), 10000));
    }

    private static String text(AppRun run, int id) {
        TextView view = run.host.top().findViewById(id);
        // An empty string for a missing view keeps the until polls from failing while another
        // activity is on top.
        return view == null ? "" : view.getText().toString();
    }

    @Test
    public void weekEarningsThenTheTicketsOfOnePaymentTypeMailedToTheDriver() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            // two rides completed just now, one paid cash and one by card
            String now = DateUtils.formatDatePickUpTime(new Date());
            ArrayNode tickets = run.server.data().withArray("tickets");
            tickets.removeAll();
            tickets.addObject().put("bookId", "2001").put("paidBy", "Cash").put("currencyISO", "USD").put("completedTime", now)
                    .put("fare", 18).put("tip", 2).put("total", 21).put("ridePayment", 19).put("netEarning", 19);
            tickets.addObject().put("bookId", "B2002").put("paidBy", "Credit").put("currencyISO", "USD").put("completedTime", now)
                    .put("fare", 30).put("tip", 5).put("total", 36.5).put("ridePayment", 31.5).put("netEarning", 33);
            openReport(run);

            assertEquals(run.app.getString(R.string.this_week), text(run, R.id.tvWhatDate));
            assertEquals("2", text(run, R.id.tvTotalRides));
            // Net earnings add up as 19 + 33 = 52.00. Cash received is 21.00, the total of the
            // cash ride rather than its ridePayment of 19.
            assertEquals("$52.00", text(run, R.id.tvTotalNetEarnings));
            assertEquals("$21.00", text(run, R.id.tvCashReceived));

            run.tap(R.id.tvBookingDetails);
            assertTrue(run.host.waitFor(ReportActivity.class, 5000));
            ((Spinner) run.host.top().findViewById(R.id.spnPaymentType)).setSelection(1);
            run.tap(R.id.btnView);
            assertTrue(run.host.waitFor(ReportDetailActivity.class, 10000));
            // the driver's card rides of today, asked for as the driver of the fleet
            JsonNode asked = run.server.received("listTicketsReport").get(0);
            assertEquals("drv1", asked.path("userId").asText());
            assertEquals("sugucabs", asked.path("fleetId").asText());
            ListView rows = run.host.top().findViewById(R.id.lvAllReport);
            assertEquals(1, rows.getAdapter().getCount());
            assertEquals("B2002", ((Report) rows.getAdapter().getItem(0)).getBookId());
            // The tips total shows 5.00 without a currency sign, which is only the card ride's
            // tip.
            assertEquals("5.00", text(run, R.id.tvTotalTipsAll));
            // pulled down, the list is asked again from its first row, for the same driver
            SwipeRefreshLayout pull = run.host.top().findViewById(R.id.swipe_refresh_list);
            // The refresh listener is called directly through the private mListener field, because
            // no swipe gesture is made. It is the same call a pull-down would make.
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
            // Waiting for the row count as well as the second request means the next assertion
            // reads a filled list.
            assertTrue(run.host.until(() -> run.server.received("listTicketsReport").size() == 2 && rows.getAdapter().getCount() > 0, 10000));
            assertEquals("B2002", ((Report) rows.getAdapter().getItem(0)).getBookId());

            shadowOf(run.host.top()).clickMenuItem(R.id.action_email);
            // settle(0) runs the pending main-thread work so that the email dialog exists before
            // its field is filled in.
            run.host.settle(0);
            ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edtEmailTo)).setText("sam@mail.example");
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            String sent = run.app.getString(R.string.send_report_ok, "sam@mail.example");
            // String.valueOf turns a missing toast into "null", so the comparison cannot throw
            // while the mail is still in flight.
            assertTrue(run.host.until(() -> sent.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));
            JsonNode mail = run.server.received("sendMailApp").get(0);
            assertEquals(3, mail.path("type").asInt());
            assertEquals(1, mail.path("paymentType").asInt());
            // The mail repeats the list request's startDate, so it covers the same range that was
            // shown.
            assertEquals(asked.path("startDate"), mail.path("startDate"));
        }
    }

    @Test
    public void lastWeekPickedInTheCalendarThenTheSettlementHistory() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            // one ride a week ago (always in last week), one today
            ArrayNode tickets = run.server.data().withArray("tickets");
            tickets.removeAll();
            tickets.addObject().put("bookId", "B2003").put("paidBy", "Cash").put("currencyISO", "USD").put("netEarning", 12)
                    .put("completedTime", DateUtils.formatDatePickUpTime(new Date(System.currentTimeMillis() - 7 * 86400000L)));
            tickets.addObject().put("bookId", "B2004").put("paidBy", "Cash").put("currencyISO", "USD").put("netEarning", 30)
                    .put("completedTime", DateUtils.formatDatePickUpTime(new Date()));
            openReport(run);
            assertEquals("$30.00", text(run, R.id.tvTotalNetEarnings));

            shadowOf(run.host.top()).clickMenuItem(R.id.actionCalendar);
            run.host.settle(0);
            ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.number_picker)).setValue(2);
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            assertTrue(run.host.until(() -> "$12.00".equals(text(run, R.id.tvTotalNetEarnings)), 10000));
            assertEquals(run.app.getString(R.string.last_week), text(run, R.id.tvWhatDate));

            run.tap(R.id.tvSettlement);
            assertTrue(run.host.waitFor(SettlementActivity.class, 10000));
            assertEquals(2, ((ListView) run.host.top().findViewById(R.id.lvAllSettlement)).getAdapter().getCount());
            // The settlement rows and the paid total of 216.50 come from the server's default
            // data, not from the tickets set up above.
            assertEquals("$216.50", text(run, R.id.tvTotalSettlePaid));
        }
    }

    @Test
    public void ticketsAskedWhileTheServerIsGoneLeaveNoProgressOnScreen() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            openReport(run);
            // the server gone, each request waits unanswered until the service gives up on it
            run.server.stop();
            // The service is polled until it reports itself disconnected, so the tap below goes
            // out with no connection.
            assertTrue(run.host.until(() -> !QUPService.getInstance().isConnectToServer(), 10000));

            run.tap(R.id.tvBookingDetails);
            assertTrue(run.host.waitFor(ReportActivity.class, 5000));
            ReportActivity tickets = (ReportActivity) run.host.top();
            run.tap(R.id.btnView);
            // The latest dialog right after the tap is the progress shown while the list request
            // waits.
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            // The timeout error is handed to the activity directly, so the test does not have to
            // wait for the service to give up.
            tickets.onSocketAbstractResponse("listTicketsReport", AppResponse.error("listTicketsReport", "Socket timeout"));
            run.host.settle(0);
            // Both the progress dialog and the toast are checked, so an error response has to
            // close the dialog as well as report the failure.
            assertFalse(progress.isShowing());
            assertEquals(run.app.getString(R.string.error_connection), ShadowToast.getTextOfLatestToast());
        }
    }
}
