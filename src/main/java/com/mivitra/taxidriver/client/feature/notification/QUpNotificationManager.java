/*
 * Turns app events into status-bar notifications, and for most trip and inbox cases also posts the
 * matching events on the Otto bus so that open screens update first. Each public method builds an
 * intent for the target activity and hands it to one of two private builders; most of these
 * intents go to QUpMainActivity with a FragmentEvent under the "event" extra. The ordinary builder
 * clears every notification and reposts under one fixed id, so only the latest message stays
 * visible. The connection builder uses its own id and a static flag shared by all instances, so it
 * posts once until cancelConnection, or an ordinary notification's cancelAll, removes it.
 */
package com.mivitra.taxidriver.client.feature.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverApplication;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.model.Inbox;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.feature.inbox.event.InboxEvent;
import com.mivitra.taxidriver.client.feature.pickup.MessagesActivity;
import com.mivitra.taxidriver.client.feature.pickup.event.TripEvent;
import com.mivitra.taxidriver.client.feature.pickup.event.UpdateBookEvent;
import com.mivitra.taxidriver.library.util.DeviceUtils;
import com.squareup.otto.Bus;

public class QUpNotificationManager
{
    /**
     * Passed with every notify and cancel call; a notification is addressed by tag plus id, so
     * cancelConnection only finds the connection notification because both calls use this tag.
     */
    public static final String TAG = "direct_tag";
    private Bus mBus;
    private Context mContext;

    /**
     * Set while the connection notification is shown. Cleared by {@link #cancelConnection()} and by
     * the cancelAll of an ordinary notification.
     */
    private static boolean isDisconnected = false;

    public QUpNotificationManager(Context context, Bus bus)
    {
        mBus = bus;
        mContext = context;
    }

    /**
     * Get the current context for the application.
     *
     * @return Current context.
     */
    public Context getContext()
    {
        // Prefers the context the DriverApplication hands back and falls back to the stored one
        // when that is null; any other context type is returned unchanged.
        Context context = mContext;
        if (context instanceof DriverApplication)
        {
            context = ((DriverApplication) mContext).getContext();
            if (context == null)
                return mContext;
        }
        return context;
    }

    /**
     * Get the current Bus instance.
     *
     * @return The current Otto Bus instance.
     */

    public Bus getBus()
    {
        return mBus;
    }

    /**
     * Set the Otto Bus instance.
     *
     * @param bus Otto Bus instance.
     */

    public void setBus(Bus bus)
    {
        mBus = bus;
    }

    // Opens the home fragment of the main activity
    public void pushNotificationBook(String text, Book book)
    {
        if(book != null)
        {
            // Only a book whose getStatus() is 3 produces a notification; a null book or any other
            // status does nothing.
            if(book.getStatus() == Book.ENGAGED)
            {
                // FLAG_ACTIVITY_CLEAR_TOP brings a running QUpMainActivity to the front and closes
                // activities above it instead of stacking a new copy.
                final Intent intent = new Intent(getContext(), QUpMainActivity.class)
                        .putExtra("event", new FragmentEvent(1))
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                pushNotification(text, intent);
            }
        }
    }
    public void pushNotificationBook(String text)
    {
        final Intent intent = new Intent(getContext(), QUpMainActivity.class)
                .putExtra("event", new FragmentEvent(1))
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        pushNotification(text, intent);
    }

    public void pushNotificationConnection(String text) {
        final Intent intent = new Intent(getContext(), QUpMainActivity.class)
                .putExtra("event", new FragmentEvent(1))
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Must equal the id used in cancelConnection, or the cancel would miss this notification.
        final int MESSAGE_ID = 7568;
        pushNotification(text, intent, MESSAGE_ID);
    }

    public void cancelConnection() {
        // Reset before cancelling so that the next pushNotificationConnection call posts again.
        isDisconnected = false;
        final int MESSAGE_ID = 7568;
        NotificationManager nm = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(TAG, MESSAGE_ID);
    }

    // pushNotificationMessage send to MESSAGE ACTIVITY
    public void pushNotificationMessage(String text)
    {
        final Intent intent = new Intent(getContext(), MessagesActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        pushNotification(text, intent);
    }

    // Opens the inbox fragment of the main activity
    public void pushNotificationNewInbox(Inbox inbox, String text)
    {
        // Posted before the notification is built, so an open inbox refreshes at once while a
        // notification is still shown as well.
        mBus.post(new InboxEvent());
        final Intent intent = new Intent(getContext(), QUpMainActivity.class)
                .putExtra("event", new FragmentEvent(2, inbox))
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        pushNotification(text, intent);
    }

    /**
     * Push a notification to the home screen.
     *
     * @param text  Message content.
     * @param event Trip event posted on the bus.
     */

    public void pushNotificationToHome(String text, TripEvent event, UpdateBookEvent updateBookEvent)
    {
        // Both events go out on the bus first, in this order, so visible screens update; the
        // notification is only added when DeviceUtils reports the app is not visible.
        mBus.post(event);
        mBus.post(updateBookEvent);
        if(!DeviceUtils.isAppVisible(getContext()))
        {
            final Intent intent = new Intent(getContext(), QUpMainActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra("event", new FragmentEvent(1, event));

            pushNotification(text, intent);
        }

    }

    /**
     * Push a notification to the my trip screen.
     *
     * @param text  Message content.
     * @param event Booking update event posted on the bus.
     */

    public void pushNotificationToMyTrip(String text, UpdateBookEvent event)
    {
        // Unlike the home and receipt variants, this one notifies whether or not the app is
        // visible.
        mBus.post(event);

        final Intent intent = new Intent(getContext(), QUpMainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("event", new FragmentEvent(4));

        pushNotification(text, intent);

    }

    /**
     * Push a notification to pay receipt screen.
     *
     * @param text  Message content.
     * @param event Trip event posted on the bus.
     */

    public void pushNotificationToReceipt(String text, TripEvent event, UpdateBookEvent updateBookEvent)
    {
        mBus.post(event);
        mBus.post(updateBookEvent);
        if(!DeviceUtils.isAppVisible(getContext()))
        {
            final Intent intent = new Intent(getContext(), QUpMainActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra("event", new FragmentEvent(9, event));

            pushNotification(text, intent);
        }
    }

    /**
     * Same as the three-argument overload, except the two update events are optional and each is
     * posted only when non-null; event itself is always posted.
     */
    public void pushNotificationToHome(String message, TripEvent event, UpdateBookEvent updateBookEvent, UpdateBookEvent addJobEvt)
    {
        mBus.post(event);
        if(updateBookEvent != null)
            mBus.post(updateBookEvent);
        if(addJobEvt != null)
            mBus.post(addJobEvt);
        if(!DeviceUtils.isAppVisible(getContext()))
        {
            final Intent intent = new Intent(getContext(), QUpMainActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra("event", new FragmentEvent(1, event));

            pushNotification(message, intent);
        }
    }

    /**
     * Show a notification that opens the given intent, replacing all current notifications.
     *
     * @param text Message text.
     * @param intent {@link android.content.Intent} that needs to be used in this notification
     */

    private void pushNotification(String text, Intent intent)
    {
        final NotificationManager nm = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every ordinary notification uses request code 0, and PendingIntent matching ignores extras, so
        // without FLAG_CANCEL_CURRENT an older pending intent with stale FragmentEvent extras
        // would be reused; cancelling it makes the new extras take effect.
        final PendingIntent contentIntent = PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                .setBigContentTitle(getContext().getString(R.string.app_name))
                .bigText(text);

        // The vibrate array alternates wait and buzz in milliseconds: wait 1 s, buzz 1 s, wait 1
        // s, buzz 1 s, wait 1 s, which gives two one-second pulses; the light blinks red 3 s on, 3
        // s off.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), channel(getContext()))
                .setTicker(text)
                .setContentTitle(getContext().getString(R.string.app_name))
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setVibrate(new long[]{1000,1000,1000,1000,1000})
                .setLights(Color.RED,3000,3000)
                .setSound(soundUri)
                .setStyle(bigTextStyle)
                .setContentIntent(contentIntent);

        // cancelAll also removes the connection notification posted by the other builder, which
        // may then post again.
        nm.cancelAll();
        isDisconnected = false;

        // One fixed id for every ordinary notification, distinct from the connection id, so each
        // new message replaces the previous one in place.
        final int MESSAGE_ID = 5687;
        nm.notify(TAG, MESSAGE_ID, builder.build());
    }

    /**
     * The app's notification channel, made if missing: from Android 8 a notification without one
     * is not shown.
     */
    public static String channel(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(TAG, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        return TAG;
    }

    /**
     * Show the notification only once until {@link #cancelConnection()} is called.
     * @param text Message text.
     * @param intent {@link android.content.Intent} that needs to be used in this notification
     * @param messageId Notification id
     */
    private void pushNotification(String text, Intent intent, int messageId) {
        // The flag is static, so the once-only rule holds across every instance in the process,
        // not per manager.
        if (!isDisconnected) isDisconnected = true;
        else return;

        final PendingIntent contentIntent = PendingIntent.getActivity(getContext(), messageId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                .setBigContentTitle(getContext().getString(R.string.app_name))
                .bigText(text);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), channel(getContext()))
                .setTicker(text)
                .setContentTitle(getContext().getString(R.string.app_name))
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setVibrate(new long[]{1000,1000,1000,1000,1000})
                .setLights(Color.RED,3000,3000)
                .setSound(soundUri)
                .setStyle(bigTextStyle)
                .setContentIntent(contentIntent);

        NotificationManager nm = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted under the caller's id without cancelAll, so an ordinary notification already
        // shown stays alongside it.
        nm.notify(TAG, messageId, builder.build());
    }

}
