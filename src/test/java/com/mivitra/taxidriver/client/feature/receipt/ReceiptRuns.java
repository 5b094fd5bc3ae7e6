package com.mivitra.taxidriver.client.feature.receipt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.menu.MenuAdapter;
import com.mivitra.taxidriver.host.AppRun;

import java.time.Duration;

/** Steps the receipt tests share: a driver whose trip is dropped off, its cash payment, the drawer. */
public final class ReceiptRuns {

    private ReceiptRuns() {
    }

    /** 1001 in the stand-in's data, which the driver's trip uses. */
    static ObjectNode trip(AppRun run) {
        return (ObjectNode) run.server.data().withArray("bookings").get(0);
    }

    /** The stand-in's fleet settings the app reads (payment methods, card entry...). */
    public static ObjectNode fleetInfo(AppRun run) {
        return (ObjectNode) run.server.data().withArray("fleets").get(0).get("fleetInfo");
    }

    /** The driver has dropped the passenger of 1001 off and signs in: My Job shows the pending receipt. */
    static PendingReceiptFragment signInDroppedOff(AppRun run) {
        trip(run).put("status", "droppedOff");
        run.server.data().with("driver").put("currentBookId", "1001");
        run.signIn();
        assertTrue(run.host.waitFor(QUpMainActivity.class, 10000));
        return pendingReceipt(run);
    }

    /** The pending receipt on the main screen, once it shows. */
    static PendingReceiptFragment pendingReceipt(AppRun run) {
        long end = System.currentTimeMillis() + 10000;
        do {
            run.host.settle(50);
            Fragment shown = shown(run);
            if (shown instanceof PendingReceiptFragment && shown.getView() != null) return (PendingReceiptFragment) shown;
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("no pending receipt shown");
    }

    static Fragment shown(AppRun run) {
        if (!(run.host.top() instanceof QUpMainActivity)) return null;
        return ((AppCompatActivity) run.host.top()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The driver takes the fare in cash and confirms; the completion screen follows. */
    static void payCash(AppRun run) {
        run.tap(R.id.btnCash);
        run.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(run.host.waitFor(PaymentCompletedActivity.class, 10000));
    }

    /** The driver picks the drawer item of the given menu id. */
    static void drawer(AppRun run, int menuId) {
        ListView drawer = run.host.top().findViewById(R.id.left_drawer);
        int position = ((MenuAdapter) drawer.getAdapter()).getPositionById(menuId);
        drawer.performItemClick(null, position, position);
        run.host.settle(100);
    }

    /** Time passes on the device (delayed work on the main thread runs). */
    public static void wait(AppRun run, long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        run.host.settle(100);
    }

    public static String text(AppRun run, int viewId) {
        return ((TextView) run.host.top().findViewById(viewId)).getText().toString();
    }
}
