/*
 * Chat screen for the current booking: it loads the booking and its stored messages, shows them
 * through MessageAdapter, and sends new text over the socket. Outgoing messages are added to the
 * list and stored with status 2 before the socket request goes out. Status changes and incoming
 * messages arrive later through the Otto subscriber, which patches or appends list entries.
 * Retries from the adapter come back through reSendMessage with the original id. When no booking
 * exists, or the screen was not opened for a result, it routes the driver back to QUpMainActivity.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.model.book.Message;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.utils.DateUtils;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;

import javax.inject.Inject;

import org.json.JSONObject;

public class MessagesActivity extends DriverActivity
{
    private MessageAdapter adapter;
    private Book mBook;

    @Inject ActionBar mActionBar;

    @BindView(R.id.lvMessage) ListView mListViewMessage;
    @BindView(R.id.btnSendMessage) ImageButton btnSendMessage;
    @BindView(R.id.edtContentMessage) EditText edtContentMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {    
        super.onCreate(savedInstanceState);
        startServiceNotRunning();

        // After a restore, the booking is reloaded by the id saved in onSaveInstanceState; a fresh
        // start takes whatever getBook returns.
        if(savedInstanceState != null)
        {
            String bookId = savedInstanceState.getString("book");
            mBook = SqlPersistentStore.getInstance(this).getBooking(bookId);
        }else
        {
            mBook = SqlPersistentStore.getInstance(this).getBook();
        }

        // Without a booking the main activity opens and this one finishes; the early return keeps
        // initAdapter and the title line from dereferencing the null book.
        if(mBook == null)
        {
            startActivity(QUpMainActivity.class, new FragmentEvent(1, false));
            finish();
            return;
        }
        initAdapter();
        mActionBar.setTitle(mBook.getPsgName());
    }    

    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
       // Saved so that a recreated activity reloads this same booking rather than whatever getBook
       // returns then.
       outState.putString("book", mBook.getBookId());
       super.onSaveInstanceState(outState);
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.messages_activity;
    }
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

    }

    private void initAdapter()
    {
        adapter = new MessageAdapter( this );
        ArrayList<Message> messages = SqlPersistentStore.getInstance(this).getMessages(mBook.getBookId());

        // A null list just leaves the chat empty.
        if(messages != null)
        {
            adapter.addAll(messages);
        }
        mListViewMessage.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @OnTextChanged(R.id.edtContentMessage)
    void onTextChanged(CharSequence text)
    {
        // Only swaps the icon; onSendClick still checks for empty text itself.
        btnSendMessage.setImageResource(TextUtils.isEmpty(text) ? R.drawable.ic_action_un_send : R.drawable.ic_action_send);
    }

    @Subscribe
    public void updateMessage(Message message)
    {
        // A sender message updates the status of the matching list entry, found through
        // ArrayAdapter.getPosition and therefore Message.equals, and an unmatched one is dropped;
        // any other message is appended.
        if(message.isSender())
        {
            if(adapter.getPosition(message) != -1)
            {
                adapter.getItem(adapter.getPosition(message)).setStatus(message.getStatus());
            }
        }else
        {
            adapter.add(message);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // getCallingActivity is null unless the screen was started for a result, as with
                // the notification intent, so the main activity is opened first to leave a screen
                // behind this one.
                if (getCallingActivity() == null)
                    startActivity(QUpMainActivity.class);
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed()
    {
        if(getCallingActivity() == null)
            startActivity(QUpMainActivity.class);
        finish();
    }

    @OnClick(R.id.btnSendMessage)
    void onSendClick()
    {
        String content = edtContentMessage.getText().toString();
        if(!TextUtils.isEmpty(content))
        {
            String dateUTC = DateUtils.formatDatePickUpTime(new Date());
            String hour = DateUtils.formatDate(dateUTC, this);
            // The id joins the booking id and the send time in milliseconds; for example, booking
            // "B1" at 12345 ms gives "chat-B1-12345", and the same id is reused on resend.
            String messId = "chat-" + mBook.getBookId() + "-" + (System.currentTimeMillis());

            // Status 2 makes the adapter hide both status icons until an update arrives.
            Message mess = new Message(messId, true, content, hour, 2);
            adapter.add(mess);
            adapter.notifyDataSetChanged();
            // Stored before the socket call, so the message is kept even if sending fails.
            SqlPersistentStore.getInstance(this).addMessageSend(mess, mBook.getBookId());
            JSONObject dataSend = ServiceUtils.getJSONSendMessage(mBook.getPsgUserId(),
                    mBook.getPsgFleetId(), mBook.getBookId(), mBook.getPsgPhone(), content, messId, mBook.getBookFrom());
            RequestEvent evt = new RequestEvent(dataSend, "chat", this);
            evt.setMode(RequestEvent.WITH_OUT_ON);
            callSocket(evt);
            edtContentMessage.getText().clear();
        }
    }

    public void reSendMessage(Message mess)
    {
        try
        {
            // Rebuilds the same payload as onSendClick from the stored text and id, so the resent
            // request carries the original message id.
            JSONObject dataSend = ServiceUtils.getJSONSendMessage(mBook.getPsgUserId(),
                    mBook.getPsgFleetId(), mBook.getBookId(), mBook.getPsgPhone(), mess.getMessage(), mess.getId(), mBook.getBookFrom());
            RequestEvent msgEvt = new RequestEvent(dataSend, "chat", this);
            msgEvt.setMode(RequestEvent.WITH_OUT_ON);
            callSocket(msgEvt);

        }catch (Exception ex)
        {
            // Failures are only logged; the retry icon that the adapter already hid stays hidden
            // until that row is bound again.
            ex.printStackTrace();
        }
    }

    @Override
    protected void onSocketResponse(String action, AppResponse response) {

    }
}
