/*
 * Drives one accepted job through the chat screen and then a no-show report, checking both what
 * the server received and what the local store holds. Job 1003 is offered and accepted, the
 * messages screen is opened and a typed message is sent, and the test waits until the stored
 * copy's status turns 1 before reading the server's "chat" log. A pushed chat message must then
 * show as a second row and be acknowledged with its id and booking. Finally the driver goes back
 * and reports a no-show, which must lead to the home screen, a "noShow" request, an updated server
 * booking and the booking's removal from the store.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.book.Message;
import com.mivitra.taxidriver.client.feature.home.HomeFragment;
import com.mivitra.taxidriver.client.feature.request.Jobs;
import com.mivitra.taxidriver.host.AppRun;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagesActivityTest {

    @Test
    public void driverChatsWithThePassengerBothWaysThenReportsANoShow() throws Exception {
        // The try-with-resources closes the run when the test ends, also when an assertion fails
        // inside it.
        try (AppRun run = Jobs.onMainScreen(38.8895, -77.0353)) {
            Jobs.offer(run, "rqJob", "1003");
            Jobs.accept(run);
            run.tap(R.id.btnMessage);
            // The waitFor result is asserted, so a screen that never opens fails here rather than
            // at a later view lookup.
            assertTrue(run.host.waitFor(MessagesActivity.class, 3000));

            run.type(R.id.edtContentMessage, "Five minutes away");
            run.tap(R.id.btnSendMessage);
            // Sending is asynchronous: the first stored message of booking 1003 must reach status
            // 1 before the server log is read, so get(0) on the "chat" list finds the sent
            // message.
            Jobs.until(run, () -> SqlPersistentStore.getInstance(run.app).getMessages("1003").get(0).getStatus() == 1);
            JsonNode sent = run.server.received("chat").get(0);
            assertEquals("1003", sent.path("bookId").asText());
            assertEquals("Five minutes away", sent.path("body").asText());
            assertEquals("psg3", sent.path("userId").asText());
            List<Message> stored = SqlPersistentStore.getInstance(run.app).getMessages("1003");
            // delivered: the stand-in acknowledged it
            assertEquals(1, stored.get(0).getStatus());

            // The pushed message carries id m1, which the acknowledgement checked below must echo
            // back together with the booking id.
            run.server.push("chat", "{\"bookId\": \"1003\", \"body\": \"At door 4\", \"id\": \"m1\"}");
            // The list view is looked up once; the lambda below reads its adapter again on every
            // poll.
            ListView list = run.host.top().findViewById(R.id.lvMessage);
            // Both the second row and the ack are awaited, because showing the message and
            // acknowledging it are separate steps and either could finish first.
            Jobs.until(run, () -> list.getAdapter().getCount() == 2 && !run.server.received("ack").isEmpty());
            assertEquals(2, list.getAdapter().getCount());
            // Row 1 is the pushed message because the driver's own message fills row 0.
            assertEquals("At door 4", ((Message) list.getAdapter().getItem(1)).getMessage());
            JsonNode ack = run.server.received("ack").get(0);
            assertEquals("m1", ack.path("id").asText());
            assertEquals("1003", ack.path("bookId").asText());

            // the passenger never comes: back on the pick-up screen the driver reports a no-show
            run.host.back();
            run.tap(R.id.actionNoShow);
            // The no-show button sits in a popup window that the action opens, so it is reached
            // through Robolectric's latest popup rather than through the screen.
            shadowOf(run.app).getLatestPopupWindow().getContentView().findViewById(R.id.btnNoShow).performClick();
            run.answerDialog(DialogInterface.BUTTON_POSITIVE);
            Jobs.until(run, () -> Jobs.screen(run) instanceof HomeFragment);
            assertEquals("1003", run.server.received("noShow").get(0).path("bookId").asText());
            // Entry 2 of the server's bookings array must now read "noShow".
            assertEquals("noShow", run.server.data().path("bookings").get(2).path("status").asText());
            assertFalse(SqlPersistentStore.getInstance(run.app).hasBook("1003"));
            assertTrue(Jobs.screen(run) instanceof HomeFragment);
        }
    }
}
