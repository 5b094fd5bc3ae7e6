/*
 * Drives the driver's inbox screen from start to finish under Robolectric. Each test seeds the
 * server's inbox with 25 messages, signs in and opens the inbox from the drawer, then works the
 * list the way a driver would. Paging, reading, searching, deleting, push delivery,
 * pull-to-refresh and saved state are each checked three ways: the adapter count on screen, the
 * requests the server received, and the unread counter kept in SqlPersistentStore. Private widget
 * fields are reached through ReflectionHelpers where the screen has no public hook, and the
 * positions asserted depend on the seeding order below.
 */
package com.mivitra.taxidriver.client.feature.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.gson.Gson;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.menu.MenuAdapter;
import com.mivitra.taxidriver.client.core.model.Inbox;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.core.utils.DateUtils;
import com.mivitra.taxidriver.host.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class InboxFragmentTest {

    /** The driver has 25 messages, the newest two unread; the sign-in tells the app of those two. */
    private static void twentyFiveMessages(AppRun run) {
        // withArray returns the existing inbox array or creates it. removeAll drops whatever the
        // run started with, so every total below starts from exactly 25.
        ArrayNode inbox = run.server.data().withArray("inbox");
        inbox.removeAll();
        // Counting down adds m25 first, so the array runs newest first: m25 is at list position 0
        // and m24 at position 1. Only i = 25 and i = 24 fail the test i < 24, which gives the two
        // unread messages.
        for (int i = 25; i >= 1; i--) {
            // Only i = 24 gets a subject containing "surge", which the search step relies on to
            // match a single row.
            inbox.addObject().put("_id", "m" + i).put("subject", i == 24 ? "Holiday surge pricing" : "Fleet notice " + i)
                    .put("content", "<p>Notice " + i + "</p>").put("createdDate", DateUtils.formatDatePickUpTime(new Date()))
                    .put("read", i < 24);
        }
        ((ObjectNode) run.server.data().get("rvsSetting")).put("inbox", 2);
    }

    /**
     * Signs in, waits up to 30 s for the main activity and picks drawer entry 5. It then polls up
     * to 10 s until the content frame holds an InboxFragment whose list has an adapter, so callers
     * never see an empty list.
     */
    private static InboxFragment openInbox(AppRun run) {
        run.signIn();
        assertTrue(run.host.waitFor(QUpMainActivity.class, 30000));
        run.drawer(5);
        assertTrue(run.host.until(() -> fragment(run) instanceof InboxFragment && list(run).getAdapter() != null, 10000));
        return (InboxFragment) fragment(run);
    }

    /**
     * Returns whatever fragment fills the main activity's content frame; the cast assumes
     * QUpMainActivity is on top.
     */
    private static Object fragment(AppRun run) {
        return ((QUpMainActivity) run.host.top()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static ListView list(AppRun run) {
        return run.host.top().findViewById(R.id.lvInbox);
    }

    /**
     * The unread count as the app stores it locally, which the read and delete steps are expected
     * to lower.
     */
    private static int unread(AppRun run) {
        return SqlPersistentStore.getInstance(run.app).getInboxNumber();
    }

    @Test
    public void messagesPagedReadSearchedAndDeleted() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            twentyFiveMessages(run);
            InboxFragment inbox = openInbox(run);
            ListView list = list(run);
            // One page of 20 of the 25 messages is shown first, with the two seeded unread
            // messages counted.
            assertEquals(20, list.getAdapter().getCount());
            assertEquals(2, unread(run));

            // at the end of the first page the next one is asked for
            list.setSelection(19);
            // Row 19 ends the first page, so the remaining 5 arrive and the count reaches 25. The
            // second getListInbox request (index 1) must start at offset 20, the number of rows
            // already shown.
            assertTrue(run.host.until(() -> list.getAdapter().getCount() == 25, 10000));
            assertEquals(20, run.server.received("getListInbox").get(1).path("start").asInt());

            // an unread message opened: read on the server, one fewer unread
            list.performItemClick(null, 1, 1);
            // Position 1 is m24, which is unread. The poll waits for both the readInbox request
            // and the local count dropping from 2 to 1.
            assertTrue(run.host.until(() -> !run.server.received("readInbox").isEmpty() && unread(run) == 1, 10000));
            // The request names the message by its _id.
            assertEquals("m24", run.server.received("readInbox").get(0).path("id").asText());
            assertEquals(1, unread(run));
            // Opening a message replaces the list with its detail view.
            assertTrue(run.host.top().findViewById(R.id.tvContent).isShown());
            Toolbar toolbar = run.host.top().findViewById(R.id.toolbar);
            // The navigation button is a private field of the support Toolbar. Clicking it goes
            // back from the detail view to the list, and settle(0) runs the queued UI work before
            // the check.
            ReflectionHelpers.<View>getField(toolbar, "mNavButtonView").performClick();
            run.host.settle(0);
            assertTrue(list.isShown());

            // The fragment's SearchView is held in a private field and reached by reflection.
            SearchView search = ReflectionHelpers.getField(inbox, "mSearchView");
            // "SURGE" in capitals matches only "Holiday surge pricing", so the filter must ignore
            // case. Submit is false, so only the text change drives it.
            search.setQuery("SURGE", false);
            assertTrue(run.host.until(() -> list.getAdapter().getCount() == 1, 5000));
            // Clearing the query brings back all 25 loaded rows, not only the first page.
            search.setQuery("", false);
            assertTrue(run.host.until(() -> list.getAdapter().getCount() == 25, 5000));

            // the newest, still unread, picked with a long press and deleted
            list.setItemChecked(0, true);
            // Checking row 0 (m25) starts the list's choice action mode, which ListView keeps in a
            // private field. Its delete item is then passed straight to the fragment's action
            // callback.
            ActionMode picked = ReflectionHelpers.getField(list, "mChoiceActionMode");
            inbox.onActionItemClicked(picked, picked.getMenu().findItem(R.id.actionDelete));
            // listInbox in the request carries the ids to delete, here only m25, and the list
            // drops to 24 rows.
            assertTrue(run.host.until(() -> !run.server.received("deleteListInbox").isEmpty() && list.getAdapter().getCount() == 24, 5000));
            assertEquals("m25", run.server.received("deleteListInbox").get(0).path("listInbox").get(0).asText());
            assertEquals(24, list.getAdapter().getCount());
            // m25 was the last unread message, so deleting it also takes the stored count from 1
            // to 0.
            assertEquals(0, unread(run));
        }
    }

    @Test
    public void aPushedMessageRaisesTheBadgeAndOpensFromItsNotificationThenThePulledDownList() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            twentyFiveMessages(run);
            openInbox(run);
            // insertObject(0) puts m26 ahead of m25 on the server, so later loads see 26 messages
            // with m26 newest.
            ObjectNode message = run.server.data().withArray("inbox").insertObject(0).put("_id", "m26")
                    .put("subject", "Shift swap open").put("content", "<p>Swap your Sunday shift.</p>")
                    .put("createdDate", DateUtils.formatDatePickUpTime(new Date())).put("read", false);
            // The pushed copy gets an id of its own. The readInbox check below still expects m26,
            // the _id.
            run.server.push("newInbox", message.deepCopy().put("id", "push-m26"));
            // The count rises from the seeded 2 to 3 once the push is handled.
            assertTrue(run.host.until(() -> unread(run) == 3, 10000));
            ListView drawer = run.host.top().findViewById(R.id.left_drawer);
            // getPositionById(5) finds the inbox row by the same id openInbox passes to drawer.
            // getView builds a new row from the adapter, so the badge is read as the adapter
            // currently renders it.
            int item = ((MenuAdapter) drawer.getAdapter()).getPositionById(5);
            TextView badge = drawer.getAdapter().getView(item, null, drawer).findViewById(R.id.tvNumberInbox);
            assertEquals("3", badge.getText().toString());

            NotificationManager notifications = (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue(run.host.until(() -> !shadowOf(notifications).getAllNotifications().isEmpty(), 5000));
            // Sending the first recorded notification's content intent acts as the driver's tap
            // and opens the pushed message.
            shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
            // size() == 1 also checks that the message is marked read only once.
            assertTrue(run.host.until(() -> run.server.received("readInbox").size() == 1 && unread(run) == 2, 10000));
            assertEquals("m26", run.server.received("readInbox").get(0).path("id").asText());
            assertEquals(2, unread(run));
            InboxFragment inbox = (InboxFragment) fragment(run);
            assertTrue(run.host.top().findViewById(R.id.tvContent).isShown());

            // back to the list, which is loaded now
            Toolbar toolbar = run.host.top().findViewById(R.id.toolbar);
            ReflectionHelpers.<View>getField(toolbar, "mNavButtonView").performClick();
            ListView list = list(run);
            // Back at the list, the first page is loaded anew: 20 of the 26 server messages.
            assertTrue(run.host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20, 10000));
            list.setSelection(19);
            // Row 19 again ends the first page, and the next page brings all 26.
            assertTrue(run.host.until(() -> list.getAdapter().getCount() == 26, 10000));

            // pulled down, the list starts again from its first page; a rotation keeps that list
            SwipeRefreshLayout pull = run.host.top().findViewById(R.id.swipe_refresh_list);
            // The refresh listener is private in SwipeRefreshLayout. Calling onRefresh directly
            // does not show the spinner, so setRefreshing(true) comes first, and the poll waits
            // for the fragment to turn it off.
            SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(pull, "mListener");
            pull.setRefreshing(true);
            refresh.onRefresh();
            assertTrue(run.host.until(() -> !pull.isRefreshing(), 10000));
            Bundle rotated = new Bundle();
            // The list is saved as a JSON array under INBOX_DATA, and its length must match what
            // the adapter holds after the refresh.
            inbox.onSaveInstanceState(rotated);
            Inbox[] kept = new Gson().fromJson(rotated.getString(InboxFragment.INBOX_DATA), Inbox[].class);
            assertEquals(list.getAdapter().getCount(), kept.length);

            // the server gone, the request waits unanswered until the service gives up on it
            run.server.stop();
            // Waits until QUPService reports the connection lost before the next refresh.
            assertTrue(run.host.until(() -> !QUPService.getInstance().isConnectToServer(), 10000));
            pull.setRefreshing(true);
            refresh.onRefresh();
            // With no server to answer, the test hands the fragment an error response for
            // getListInbox itself. After settle(0) lets it handle that, the spinner must be off.
            inbox.onSocketAbstractResponse("getListInbox", AppResponse.error("getListInbox", "Socket timeout"));
            run.host.settle(0);
            assertFalse(pull.isRefreshing());
        }
    }

    @Test
    public void aMessageDeletedFromTheFirstPageLeavesTheRestToLoadAndIsNotKeptForARotation() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            twentyFiveMessages(run);
            InboxFragment inbox = openInbox(run);
            ListView list = list(run);
            list.setItemChecked(0, true);
            ActionMode picked = ReflectionHelpers.getField(list, "mChoiceActionMode");
            // m25 is deleted from the first page without waiting for the server.
            inbox.onActionItemClicked(picked, picked.getMenu().findItem(R.id.actionDelete));
            // The row leaves the adapter at once, going from 20 to 19, before the deleteListInbox
            // request is even checked.
            assertEquals(19, list.getAdapter().getCount());
            Bundle rotated = new Bundle();
            inbox.onSaveInstanceState(rotated);
            // The saved state already holds 19 entries, so a rotation would not bring m25 back.
            assertEquals(19, new Gson().fromJson(rotated.getString(InboxFragment.INBOX_DATA), Inbox[].class).length);
            assertTrue(run.host.until(() -> !run.server.received("deleteListInbox").isEmpty(), 5000));

            // at the end of the list the rest of the messages come, none of them twice
            list.setSelection(18);
            // Row 18 is now the last row. The 19 shown plus the 5 still on the server give 24.
            assertTrue(run.host.until(() -> list.getAdapter().getCount() == 24, 10000));
            // The second request starts at 19, the count after the deletion, not at the page size
            // of 20, so no message is loaded twice.
            assertEquals(19, run.server.received("getListInbox").get(1).path("start").asInt());
        }
    }
}
