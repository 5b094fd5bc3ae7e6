/*
 * Part of the host stand-in: the device's calendar (the provider of com.android.calendar), which
 * Robolectric doesn't have and where the app keeps its reservation reminders. Events and their
 * reminders live in an in-memory database with the columns the app writes; the provider inserts,
 * queries and deletes them (an event's reminders go with it), as CalendarContract names them.
 */
package com.mivitra.taxidriver.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

public class CalendarProvider extends ContentProvider {

    private static final UriMatcher TABLES = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        TABLES.addURI(CalendarContract.AUTHORITY, "events", 1);
        TABLES.addURI(CalendarContract.AUTHORITY, "events/#", 2);
        TABLES.addURI(CalendarContract.AUTHORITY, "reminders", 3);
        TABLES.addURI(CalendarContract.AUTHORITY, "reminders/#", 4);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT,"
                + " description TEXT, eventLocation TEXT, dtstart INTEGER, duration TEXT, eventTimezone TEXT,"
                + " availability INTEGER, hasAlarm INTEGER)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, method INTEGER, minutes INTEGER)");
        return true;
    }

    private static String table(Uri uri) {
        int match = TABLES.match(uri);
        // Only events and reminders URIs are known here. Android's provider also serves calendars,
        // instances and other tables, which this stub rejects.
        if (match < 0) throw new IllegalArgumentException("Unknown URI " + uri);
        return match <= 2 ? "events" : "reminders";
    }

    /** The selection, narrowed to the row an item URI names. */
    private static String where(Uri uri, String selection) {
        return TABLES.match(uri) % 2 == 0 ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        return TABLES.match(uri) % 2 == 0
                ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{String.valueOf(ContentUris.parseId(uri))})
                : selectionArgs;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = where(uri, selection);
        String[] args = args(uri, selectionArgs);
        if (table(uri).equals("events")) {
            db.delete("reminders", "event_id IN (SELECT _id FROM events" + (where == null ? "" : " WHERE " + where) + ")", args);
        }
        return db.delete(table(uri), where, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Unlike Android's calendar provider, which updates event and reminder rows, this stub
        // refuses every update.
        throw new UnsupportedOperationException("the app updates no calendar rows");
    }

    @Override
    public String getType(Uri uri) {
        // Android's calendar provider gives a MIME type for its event and reminder URIs, while
        // this stub gives null for all of them.
        return null;
    }
}
