/*
 * Static handlers for server push messages about bookings, the inbox and flights. Most of them
 * read the booking id from the JSON payload and look the booking up in SqlPersistentStore. They
 * then delete, add or update it, remove or add its calendar reminder, and hand UpdateBookEvent and
 * TripEvent objects to QUpNotificationManager for the UI. Cancellation texts accumulate in a
 * static history so that each cancellation notification lists every earlier one until clear or
 * reset empties it. The calendar helpers act only when the matching calendar permission is
 * granted.
 */
package com.mivitra.taxidriver.client.core.service;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.Inbox;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.model.setting.Operation;
import com.mivitra.taxidriver.client.core.utils.DateUtils;
import com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxidriver.client.feature.pickup.event.TripEvent;
import com.mivitra.taxidriver.client.feature.pickup.event.UpdateBookEvent;
import com.mivitra.taxidriver.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxidriver.client.feature.request.RequestActivity;
import com.mivitra.taxidriver.library.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class HandleServerAction {
    /**
     * The key under which cancellation messages gather in history.
     */
    public final static int CANCEL_ID = 8721;

    /**
     * Process-wide message log keyed by an id. Only CANCEL_ID is written here, and its list grows
     * until clear or reset removes it.
     */
    private static SparseArray<List<String>> history = new SparseArray<>();

    /**
     * Removes a locally stored booking that someone else cancelled and sends a notification naming
     * who cancelled it. Unknown booking ids are ignored.
     */
    public static void onCancelJob(JSONObject bookInfo, Context context, QUpNotificationManager mNotificationManager) {
        try {
            String bookId = bookInfo.getString("bookId");
            Book book = SqlPersistentStore.getInstance(context).getBooking(bookId);
            if (book != null) {
                SqlPersistentStore.getInstance(context).deleteBook(bookId);
                String canceler = bookInfo.getString("canceller");
                String add = book.getPickup().getAddress();
                String message = context.getString(R.string.inform_job_cancel_as_customer, bookId, add);
                // An unrecognised canceller keeps the customer-cancel message set above.
                if (canceler.equals("webBooking")) {
                    message = context.getString(R.string.wb_cancel_request, bookId, add);
                } else if (canceler.equals("Partner")) {
                    message = context.getString(R.string.inform_job_cancel_as_partner, bookId, add);
                } else if (canceler.equals("CorpAD")) {
                    message = context.getString(R.string.corpo_cancel_request, bookId, add);
                } else if (canceler.equals("CC")) {
                    message = context.getString(R.string.operator_cancel_request, bookId, add);
                } else if (canceler.equals("mDispatcher")) {
                    message = context.getString(R.string.inform_job_cancel_as_mDispatcher, bookId, add);
                }
                book.setUpdateStatus(Book.REMOVE);
                deleteRemind(context, bookId);
                // finish is sent as true only when the booking's status was NONE or OFFERED.
                boolean finish = book.getStatus() == Book.NONE || book.getStatus() == Book.OFFERED;

                // Adds this message to the shared log, so the notification text repeats every
                // cancellation since the last clear(CANCEL_ID) or reset().
                StringBuilder buffer = getStringBuilder(message);

                JSONObject object = new JSONObject();
                object.put("message", message);
                object.put("finish", finish);
                object.put("bookId", bookId);
                object.put("isStarted", book.isStartTrip());
                TripEvent tripEvent = new TripEvent(object.toString(), 1);
                UpdateBookEvent bookEvent = new UpdateBookEvent(book);
                mNotificationManager.pushNotificationToReceipt(buffer.toString(), tripEvent, bookEvent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    private static StringBuilder getStringBuilder(String message) {
        // Example: with the log holding "A" and the message "B", the returned text is "A\nB".
        List<String> messages = HandleServerAction.history.get(HandleServerAction.CANCEL_ID);
        if (messages == null) {
            messages = new ArrayList<>();
        }
        messages.add(message);
        HandleServerAction.history.put(HandleServerAction.CANCEL_ID, messages);

        StringBuilder buffer = new StringBuilder();
        int i = 0;
        int size = messages.size();
        for (String s : messages) {
            buffer.append(s);
            // A newline goes between entries only, never after the last one.
            if (i != size - 1) {
                buffer.append("\n");
            }
            i++;
        }
        return buffer;
    }

    /**
     * Handles a booking the server finished without payment: it drops the booking and its
     * reminder, then notifies the home screen with TripEvent type 3.
     */
    public static void onIncident(JSONObject bookInfo, Context context, QUpNotificationManager mNotificationManager) {
        try {
            String bookId = bookInfo.getString("bookId");
            Book book = SqlPersistentStore.getInstance(context).getBooking(bookId);
            if (book != null) {
                SqlPersistentStore.getInstance(context).deleteBook(bookId);
                String message = context.getString(R.string.receipt_complete_without_payment);
                book.setUpdateStatus(Book.REMOVE);
                deleteRemind(context, bookId);
                UpdateBookEvent event = new UpdateBookEvent(book);
                mNotificationManager.pushNotificationToHome(message, new TripEvent(message, 3), event);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces a booking after a wrong-passenger report. The old booking is removed if it is
     * stored locally, and a replacement is added from the nested "bookInfo" object when one is
     * present.
     */
    public static void onWrongPax(JSONObject bookInfo, Context context, QUpNotificationManager manager) {
        try {
            String bookId = bookInfo.getString("bookId");
            Book book = SqlPersistentStore.getInstance(context).getBooking(bookId);
            UpdateBookEvent eventRemove = null;
            if (book != null) {
                book.setUpdateStatus(Book.REMOVE);
                eventRemove = new UpdateBookEvent(book);
                SqlPersistentStore.getInstance(context).deleteBook(bookId);
            }
            UpdateBookEvent eventAdd = null;
            // getJSONObject throws if "bookInfo" holds something other than an object; by then the
            // old booking is already deleted and no notification follows.
            if (bookInfo.has("bookInfo")
                    && bookInfo.getJSONObject("bookInfo").length() > 0) {
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(Book.class, new Book.BookTypeAdapter())
                        .create();
                // The nested object's JSON text is parsed with the booking's own type adapter,
                // stored, and then marked ADD for the event.
                Book bookNew = gson.fromJson(bookInfo.getString("bookInfo"), Book.class);
                SqlPersistentStore.getInstance(context).addBook(bookNew);
                bookNew.setUpdateStatus(Book.ADD);
                eventAdd = new UpdateBookEvent(bookNew);
            }
            String message = context.getString(R.string.inform_wrong_psg);
            // The notification is sent even when both events are null, for example with an unknown
            // bookId and no replacement.
            manager.pushNotificationToHome(message, new TripEvent(message, 5), eventRemove, eventAdd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the app name into the new-inbox text, parses the payload's toString() as an Inbox
     * and passes true to updateInboxNumber before notifying.
     */
    public static void handelPushNewInbox(Object arg, Context context, QUpNotificationManager mNotificationManager) {
        String mes = String.format(context.getString(R.string.new_inbox), context.getString(R.string.app_name));
        Inbox inbox = new Gson().fromJson(arg.toString(), Inbox.class);
        SqlPersistentStore.getInstance(context).updateInboxNumber(true);
        mNotificationManager.pushNotificationNewInbox(inbox, mes);
    }

    /**
     * Handles a payment completed from the server side. The booking id comes from the nested
     * "ticket" object, and the booking and stored receipts are removed before the payment screen
     * opens with the whole payload.
     */
    public static void onCompleteCC(JSONObject bookInfo, Context context, QUpNotificationManager mNotificationManager) {
        try {
            JSONObject ticket = bookInfo.getJSONObject("ticket");
            String bookId = ticket.getString("bookId");
            SqlPersistentStore.getInstance(context).deleteBook(bookId);
            SqlPersistentStore.getInstance(context).clearReceipt();
            Intent intent = new Intent(context, PaymentCompletedActivity.class);
            // setFlags replaces any earlier flags before NEW_TASK is added. Android requires
            // NEW_TASK when an activity is started from a non-activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("completeFrom", true);
            intent.putExtra("receipt_payment", bookInfo.toString());
            context.startActivity(intent);
            try {
                // This has its own try block, so a failure while moving the driver off shift
                // cannot undo the steps above. Status 2 is both stored and posted only when
                // "onShift" is present and false.
                if (bookInfo.has("onShift") && !bookInfo.getBoolean("onShift")) {
                    SqlPersistentStore.getInstance(context).updateStatusDriver(2);
                    mNotificationManager.getBus().post(new Operation(2));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores a booking the server has let continue: it applies the new status, sets canceled to
     * 0, stores both and marks the booking REMOVE_ADD. JSONException is thrown to the caller here,
     * not caught.
     */
    public static void onContinueBook(JSONObject object, Context context, QUpNotificationManager mNotificationManager) throws JSONException {
        String bookId = object.getString("bookId");
        Book book = SqlPersistentStore.getInstance(context).getBooking(bookId);
        if (book != null) {
            String status = object.getString("status");
            book.setStatus(status);
            book.setCanceled(0);
            book.setUpdateStatus(Book.REMOVE_ADD);
            SqlPersistentStore.getInstance(context).updateStatusAndCancel(book.getBookId(), book.getStatus(), book.getCanceled());
            UpdateBookEvent event = new UpdateBookEvent(book);
            event.setIsContinue(0);
            mNotificationManager.getBus().post(event);
            // The bus event serves a visible app; otherwise a system notification is posted.
            if (!DeviceUtils.isAppVisible(mNotificationManager.getContext())) {
                onContinue(context, book);
            }
        }
    }

    /**
     * Posts a notification with two actions, one to call the stored phone number and one to
     * continue the trip, and a tap on the notification body also continues the trip.
     */
    public static void onContinue(Context context, Book book) {
        //show screen continue
        Intent intent = new Intent(context, QUpMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("event", new FragmentEvent(4));
        Intent continueTrip = new Intent(context, QUpMainActivity.class);
        continueTrip.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        continueTrip.putExtra("event", new FragmentEvent(3, book));
        // Both PendingIntents use request code 0 with FLAG_CANCEL_CURRENT, so each call replaces
        // any earlier PendingIntent matching the same intent.
        PendingIntent continueTripIntent = PendingIntent.getActivity(context, 0, continueTrip, PendingIntent.FLAG_CANCEL_CURRENT);
        String phone = SqlPersistentStore.getInstance(context).getPhone();
        String url = "tel: " + phone;
        Intent call = new Intent(Intent.ACTION_CALL, Uri.parse(url));
        PendingIntent callIntent = PendingIntent.getActivity(context, 0, call, PendingIntent.FLAG_CANCEL_CURRENT);
        String msg = context.getString(R.string.inform_job_cannot_cancel);
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                .setBigContentTitle(context.getString(R.string.app_name))
                .bigText(msg);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, QUpNotificationManager.channel(context))
                .setTicker(msg)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(msg)
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setLights(Color.RED, 3000, 3000)
                .setSound(uri)
                .setStyle(bigTextStyle)
                .addAction(android.R.color.transparent, context.getString(R.string.call), callIntent)
                .addAction(android.R.color.transparent, context.getString(R.string.continue_ride), continueTripIntent)
                .setContentIntent(continueTripIntent);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification this app has shown is cleared before this one is posted.
        nm.cancelAll();
        // The notification id is the booking id parsed as an int; a non-numeric id makes
        // Integer.parseInt throw NumberFormatException, and nothing here catches it.
        nm.notify("direct_tag", Integer.parseInt(book.getBookId()), builder.build());
    }

    /**
     * Removes a booking that the server reports was taken by another driver.
     */
    public static void onAccepted(JSONObject object, Context context, QUpNotificationManager mNotificationManager) {
        try {
            String bookId = object.getString("bookId");
            Book book = SqlPersistentStore.getInstance(context).getBooking(bookId);
            if (book != null) {
                book.setUpdateStatus(Book.REMOVE);
                SqlPersistentStore.getInstance(context).deleteBook(book.getBookId());
                deleteRemind(context, object.getString("bookId"));
                UpdateBookEvent event = new UpdateBookEvent(book);
                String message;
                // For a NONE booking the text depends on whether the manager's context is a
                // RequestActivity, and isContinue is 2; for any other status the text reports a
                // reassignment and isContinue is 3.
                if (book.getStatus() == Book.NONE) {
                    if (mNotificationManager.getContext() != null && mNotificationManager.getContext() instanceof RequestActivity) {
                        message = context.getString(R.string.inform_job_accepted_as_other_driver);
                    } else {
                        message = context.getString(R.string.inform_job_cancel_as_other_driver_accepted);
                    }
                    event.setIsContinue(2);
                } else {
                    message = context.getString(R.string.inform_cc_assign_other_driver, event.getBook().getBookId(), event.getBook().getPickup().getAddress());
                    event.setIsContinue(3);
                }
                mNotificationManager.pushNotificationToHome(message, new TripEvent(-1), event);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the whole payload as a booking assigned by the server, marks it assigned, adds its
     * calendar reminder, stores it and notifies the trips screen. Whatever addRemind returns, the
     * booking is still stored.
     */
    public static void onAssignedJob(JSONObject object, Context context, QUpNotificationManager mNotificationManager) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Book.class, new Book.BookTypeAdapter())
                .create();
        Book book = gson.fromJson(object.toString(), Book.class);
        if (book != null) {
            book.setAssignedJob(true);
            addRemind(context, book);
            SqlPersistentStore.getInstance(context).addBook(book);
            String message = context.getString(R.string.assigned_job_by_cc, book.getBookId());
            book.setUpdateStatus(Book.ADD);
            UpdateBookEvent eventAdd = new UpdateBookEvent(book);
            mNotificationManager.pushNotificationToMyTrip(message, eventAdd);
        }
    }

    /**
     * Finds calendar events whose title equals the reminder title built for this booking id.
     * Nothing happens without READ_CALENDAR.
     */
    public static void deleteRemind(Context context, String bookId) {
        final String[] EVENT_PROJECTION = new String[]{
                CalendarContract.Calendars._ID
        };
        ContentResolver cr = context.getContentResolver();
        Uri uri = CalendarContract.Events.CONTENT_URI;
        String selection = "((" + CalendarContract.Events.TITLE + " = ?))";
        String[] selectionArgs = new String[]{context.getString(R.string.title_reminder, bookId)};
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            Cursor cur = cr.query(uri, EVENT_PROJECTION, selection, selectionArgs, null);
            if (cur != null) {
                // Only the first matching event is deleted.
                if (cur.moveToFirst()) {
                    long id = cur.getLong(cur.getColumnIndex(CalendarContract.Events._ID));
                    Uri deleteUri;
                    deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
                    context.getContentResolver().delete(deleteUri, null, null);
                }
                cur.close();
            }
        }
    }


    /**
     * Inserts a zero-duration calendar event at the pickup time, parsed in the pickup's time zone,
     * with a reminder attached. It returns false only when WRITE_CALENDAR is not granted.
     */
    public static boolean addRemind(Context context, Book book) {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        boolean granted = true;
        values.put(CalendarContract.Events.DTSTART, DateUtils.parseDate(book.getPickUpTime(), book.getPickup().getTimezone()).getTime());
        values.put(CalendarContract.Events.TITLE, context.getString(R.string.title_reminder, book.getBookId()));
        values.put(CalendarContract.Events.DESCRIPTION, book.getNote());
        values.put(CalendarContract.Events.EVENT_LOCATION, book.getPickup().getAddress());
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // Events always go to calendar id 1.
        values.put(CalendarContract.Events.CALENDAR_ID, 1);
        values.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
        values.put(CalendarContract.Events.DURATION, "+P0H");
        values.put(CalendarContract.Events.HAS_ALARM, true);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
            // The driver alert value times 60, truncated to whole minutes: 0.5 gives 30 and 1.25
            // gives 75.
            int time = (int) (SqlPersistentStore.getInstance(context).getDriverAppAlert() * 60.0);
            if (uri != null) {
                try {
                    // The new event's id is the last path segment of the returned URI. Any failure
                    // while adding the reminder is dropped, and the method still returns true.
                    long eventID = Long.parseLong(uri.getLastPathSegment());
                    ContentValues reminders = new ContentValues();
                    reminders.put(CalendarContract.Reminders.EVENT_ID, eventID);
                    reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                    reminders.put(CalendarContract.Reminders.MINUTES, time);

                    cr.insert(CalendarContract.Reminders.CONTENT_URI, reminders);
                } catch (Exception e) {

                }

            }
        } else granted = false;

        return granted;
    }

    /**
     * Drops the message log for one key; clear(CANCEL_ID) starts the cancellation list afresh.
     */
    public static void clear(int ID) {
        history.remove(ID);
    }

    public static void reset() {
        history.clear();
    }

    /**
     * Notifies about a flight event for a locally stored booking; unknown booking ids are ignored.
     */
    public static void onNotificationFlight(JSONObject object, Context context, QUpNotificationManager manager) {
        try {
            String bookId = object.getString("bookId");
            Book book = SqlPersistentStore.getInstance(context).getBooking(bookId);
            if (book != null) {
                int msg = R.string.flight_change;
                // An absent or unlisted event code keeps the flight_change text.
                if (object.has("eventcode")) {
                    String eventCode = object.getString("eventcode");
                    switch (eventCode) {
                        case "filed":
                            msg = R.string.flight_filed;
                            break;
                        case "departure":
                            msg = R.string.flight_departure;
                            break;
                        case "arrival":
                            msg = R.string.flight_arrive;
                            break;
                        case "cancelled":
                            msg = R.string.flight_canceled;
                            break;
                        case "minutes_out":
                            msg = R.string.flight_minutes_out;
                            break;
                        case "diverted":
                            msg = R.string.flight_diverted;
                            break;
                        case "change":
                            msg = R.string.flight_change;
                            break;
                    }
                }

                String air = book.getAirline();
                String flight = book.getFlightNumber();
                String add = book.getPickup().getAddress();
                // The format arguments are airline, flight number, booking id, pickup address and
                // the raw event code, which optString gives as an empty string when the key is
                // absent.
                String content = context.getString(msg, air, flight, bookId, add, object.optString("eventcode"));
                manager.pushNotificationBook(content);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
