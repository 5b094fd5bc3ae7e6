/*
 * Adapts a booking's chat list into rows, choosing a send or receive layout per message and
 * marking outgoing messages as sent or retryable from their status. Rows cache their views in a
 * ViewHolder. The retry icon carries its Message as a tag, and its click hands that message back
 * to MessagesActivity. The context must be that activity, since rows are inflated through it and
 * the retry click casts to it.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.model.book.Message;

class MessageAdapter extends ArrayAdapter<Message>
{
    private Context mContext;

    MessageAdapter(Context context)
    {
        super(context, 0);
        mContext = context;
    }

    @Override
    public int getViewTypeCount()
    {
        // Two types let ListView recycle a row only into a message of the same kind, so a reused
        // row always has the matching layout and holder.
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        Message message = getItem( position );
        assert message != null;
        // Sender messages are type 0 and received ones type 1; this must agree with the layout
        // choice in getView.
        return message.isSender() ? 0 : 1;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent)
    {
        View row = convertView;
        ViewHolder viewHolder;
        Message message = getItem( position );
        assert message != null;
        if( row == null )
        {
            viewHolder = new ViewHolder();
            if( message.isSender() )
            {
                row = ((Activity) mContext).getLayoutInflater().inflate( R.layout.message_item_send, parent, false );
                viewHolder.imRetry = row.findViewById( R.id.imRetry );
                viewHolder.mMessage = row.findViewById( R.id.tvMessageSend );
                viewHolder.mTime = row.findViewById( R.id.tvTimeSend );
                viewHolder.ivSent = row.findViewById( R.id.iv_mess_sent );
                // The tag and listener are set on every bind, because a recycled row must point at
                // its current message, not the one it first showed.
                viewHolder.imRetry.setTag( message );

                viewHolder.imRetry.setOnClickListener(new ReSendClickListener());
            }
            else
            {
                row = ((Activity) mContext).getLayoutInflater().inflate( R.layout.message_item_receiver, parent, false );
                viewHolder.mMessage = row.findViewById( R.id.tvMessageReceiver );
                // Receiver rows leave imRetry and ivSent null; the null checks below rely on that
                // to skip status handling.
                viewHolder.mTime = row.findViewById( R.id.tvTimeReceiver );
            }
            row.setTag( viewHolder );
        }
        else
        {
            viewHolder = (ViewHolder) row.getTag();
            if( viewHolder.imRetry != null )
            {
                viewHolder.imRetry.setTag( message );
                viewHolder.imRetry.setOnClickListener( new ReSendClickListener() );
            }

        }
        viewHolder.mTime.setText( message.getTime() );
        viewHolder.mMessage.setText( message.getMessage() );
        if( viewHolder.ivSent != null )
        {
            // Status 1 shows the sent mark, status 2 hides both icons, and any other value shows
            // the retry button; MessagesActivity creates outgoing messages with status 2.
            if( message.getStatus() == 1 )
            {
                viewHolder.imRetry.setVisibility( View.GONE );
                viewHolder.ivSent.setVisibility( View.VISIBLE );
            }
            else if( message.getStatus() == 2 )
            {
                viewHolder.imRetry.setVisibility( View.GONE );
                viewHolder.ivSent.setVisibility( View.GONE );
            }
            else
            {
                viewHolder.ivSent.setVisibility( View.GONE );
                viewHolder.imRetry.setVisibility( View.VISIBLE );
            }
        }

        return row;
    }

    private class ViewHolder
    {
        TextView mMessage;
        TextView mTime;
        ImageView imRetry;
        ImageView ivSent;
    }

    private class ReSendClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v) {
            // Hidden at once so that one tap triggers a single resend; the icon only returns when
            // the row is bound again with a status other than 1 or 2.
            v.setVisibility(View.GONE);
            ((MessagesActivity) mContext).reSendMessage((Message) v.getTag());
        }
    }
}
