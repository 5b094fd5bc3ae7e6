/*
 * Stores and reads a driver's bookings, the GPS points recorded during a trip, and the per-booking
 * chat messages in three SQLite tables, using static helpers that each take an open SQLiteDatabase
 * from the caller. Book objects are flattened into ContentValues by getContentValues and rebuilt
 * row by row by getFromCursor, so those two must stay in step on column names and value order.
 * Many helpers act on the trip in progress, picked out by the string "true" in the isStartTrip
 * column rather than by a booking id. The Book table has no key, so rows stay single per booking
 * id only because inserts go through an update-first step.
 */
package com.mivitra.taxidriver.client.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.maps.model.LatLng;
import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.model.book.Message;
import com.mivitra.taxidriver.client.core.payment.TripTrackingLocation;
import com.mivitra.taxidriver.client.feature.pickup.PickUpFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Database access object

 * Bookings
 */
class BookDB {

    static final String TABLE_NAME = "Book";
    private final static String BOOK_ID = "bookId";
    private final static String FLEET_ID = "fleetId";
    private final static String PSG_FLEET_ID = "psgFleetId";
    private final static String IS_ARRIVED = "isArrived";
    private final static String PICKUP_TIME = "pickUpTime";
    private final static String DURATION = "duration";
    /**
     * Holds SystemClock.elapsedRealtime() in milliseconds from the last insertDatabase or
     * updateDuration, and is read together with DURATION by getLastTimeDuration.
     */
    private final static String TIME_UPDATED_DURATION = "time_update_duration";
    private final static String CANCELED = "canceled";
    private final static String RANK = "rank";
    private final static String VEHICLE_TYPE = "vehicleType";
    private final static String NOTE = "note";
    private final static String OFFER_INTERVAL = "offerInterval";
    private final static String P_ADDRESS = "p_address";
    private final static String P_LAT = "p_lat";
    private final static String BASIC_FARE = "basicFare";
    private final static String P_LNG = "p_lng";
    private final static String P_ZIP_CODE = "p_zip_code";
    private final static String P_TIMEZONE = "p_timezone";
    private final static String PSG_NAME = "psgName";
    private final static String PSG_PHONE = "psgPhone";
    private final static String CURRENCY_ISO = "currencyISO";
    private final static String HOURLY = "hourly";
    private final static String TIP = "tip";
    private final static String TYPE = "type";
    private final static String TYPE_MODE = "typeMode";
    private final static String PRICING_TYPE = "pricingType";
    private final static String PSG_AVATAR = "psgAvatar";
    /**
     * Declared TEXT but written as an int and read back with getInt; under TEXT affinity SQLite
     * stores the int 1 as "1", which is why addListBooking compares it with the string "1".
     */
    private final static String STATUS = "status";
    private final static String PACKAGE_RATE_NAME = "packageRateName";
    private final static String BOOK_FROM = "bookFrom";
    private final static String IS_START_TRIPS = "isStartTrip";
    private final static String RESERVATION = "reservation";
    private final static String AIRLINE = "airline";
    private final static String FLIGHT_NUMBER = "flightNumber";
    private final static String DEPARTURE_TIME = "departuretime";
    private final static String ARRIVAL_TIME = "arrivaltime";
    private final static String D_ADDRESS = "d_address";
    private final static String D_LAT = "d_lat";
    private final static String D_LNG = "d_lng";
    private final static String D_ZIP_CODE = "d_zip_code";
    private final static String PSG_USER_ID = "psgUserId";
    private final static String I_DENT = "ident";
    private final static String DISTANCE = "distance";
    private final static String H_ADDRESS = "h_address";
    private final static String H_LAT = "h_lat";
    private final static String H_LNG = "h_lng";
    private final static String H_ZIP_CODE = "h_zip_code";
    private static final String H_CITY = "h_city";
    private final static String LAT_PICKUP = "latPickUp";
    private final static String LON_PICKUP = "lonPickUp";
    private final static String PROMO_VALUE = "promoValue";

    /**
     * There is no primary key or unique constraint, so nothing in the schema stops two rows
     * sharing a bookId; insertDatabase prevents that by updating before it inserts. IS_ARRIVED,
     * IS_START_TRIPS and RESERVATION hold the text "true" or "false".
     */
    static final String CREATE_TABLE_INFO = "CREATE TABLE "
            + TABLE_NAME + "("
            + BOOK_ID + " TEXT,"
            + FLEET_ID + " TEXT,"
            + PSG_FLEET_ID + " TEXT,"
            + IS_ARRIVED + " TEXT,"
            + PICKUP_TIME + " TEXT,"
            + DURATION + " LONG,"
            + TIME_UPDATED_DURATION + " LONG,"
            + CANCELED  + " INTEGER,"
            + RANK  + " INTEGER,"
            + VEHICLE_TYPE  + " TEXT,"
            + NOTE  + " TEXT,"
            + OFFER_INTERVAL  + " TEXT,"
            + P_ADDRESS  + " TEXT,"
            + P_LAT  + " DOUBLE,"
            + BASIC_FARE  + " DOUBLE,"
            + P_LNG  + " DOUBLE,"
            + P_ZIP_CODE  + " TEXT,"
            + P_TIMEZONE  + " TEXT,"
            + PSG_NAME  + " TEXT,"
            + PSG_PHONE  + " TEXT,"
            + CURRENCY_ISO  + " TEXT,"
            + HOURLY  + " INTEGER,"
            + TIP  + " DOUBLE,"
            + TYPE  + " INTEGER,"
            + TYPE_MODE  + " INTEGER,"
            + PRICING_TYPE  + " INTEGER,"
            + PSG_AVATAR  + " TEXT,"
            + STATUS  + " TEXT,"
            + PACKAGE_RATE_NAME  + " TEXT,"
            + BOOK_FROM  + " TEXT,"
            + IS_START_TRIPS  + " TEXT,"
            + RESERVATION  + " TEXT,"
            + AIRLINE  + " TEXT,"
            + FLIGHT_NUMBER  + " TEXT,"
            + DEPARTURE_TIME  + " LONG,"
            + ARRIVAL_TIME  + " LONG,"
            + D_ADDRESS +" TEXT,"
            + D_LAT  + " DOUBLE,"
            + D_LNG  + " DOUBLE,"
            + D_ZIP_CODE  + " TEXT,"
            + PSG_USER_ID  + " TEXT,"
            + I_DENT  + " TEXT,"
            + DISTANCE  + " DOUBLE,"
            + H_ADDRESS  + " TEXT,"
            + H_LAT  + " DOUBLE,"
            + H_LNG  + " DOUBLE,"
            + H_ZIP_CODE  + " TEXT,"
            + H_CITY  + " TEXT,"
            + LAT_PICKUP  + " DOUBLE,"
            + LON_PICKUP  + " DOUBLE,"
            + PROMO_VALUE + " TEXT"
            + ")"
    ;

    //Table tracking GPS location
    private final static String TRACKING_BOOK_ID = "trackingBookId";
    /**
     * Each of these constants is used both to write and to read its coordinate
     * (addTrackingLocation and getListWayPoints1), so a latitude always comes back as a latitude
     * whatever the column is called.
     */
    private final static String TRACKING_LOCATION_LAT = "trackingLocationLon";
    private final static String TRACKING_LOCATION_LON = "trackingLocationLat";
    static final String TABLE_LOCATION_TRACK = "LocationTrack";
    /**
     * Gives only the column definitions of the tracking table, with no CREATE TABLE wrapper around
     * them.
     */
    static final String LOCATION_DATA = TRACKING_BOOK_ID + " TEXT, " + TRACKING_LOCATION_LON + " DOUBLE, " + TRACKING_LOCATION_LAT + " DOUBLE";

    //Table message
    static final String TABLE_NAME_MESSAGE = "Message";
    private final static String M_MESSAGE_ID = "messageID";
    /**
     * Also used as a map key by deleteBook, together with M_TIME, when it resets
     * PickUpFragment.pressArriveTime.
     */
    private final static String M_BOOK_ID = "bookId";
    private final static String M_CONTENT = "message";
    private final static String M_IS_SENDER = "isSender";
    private final static String M_STATUS = "m_status";
    private final static String M_TIME = "time";
    static final String CREATE_TABLE_MESSAGE = "CREATE TABLE "+ TABLE_NAME_MESSAGE
            + "("
            + M_BOOK_ID +" TEXT,"
            + M_MESSAGE_ID  + " TEXT,"
            + M_CONTENT  + " TEXT,"
            + M_IS_SENDER  + " INTEGER,"
            + M_STATUS  + " INTEGER,"
            + M_TIME  + " TEXT"
            + ")";

    /**
     * Upsert keyed by bookId: the update runs first and the insert happens only if no row matched.
     * Both paths stamp TIME_UPDATED_DURATION with the current elapsed realtime.
     */
    private static void insertDatabase(SQLiteDatabase mDatabase, Book book) {

        ContentValues mContentValues = getContentValues(book);
        mContentValues.put(TIME_UPDATED_DURATION, SystemClock.elapsedRealtime());
        int number = mDatabase.update(TABLE_NAME, mContentValues, BOOK_ID + "=?",
                new String[]{book.getBookId()});
        // The update returns the number of rows it changed; zero means this bookId is not stored
        // yet, so a fresh row is added with the same values.
        if (number == 0){
            mDatabase.insert(TABLE_NAME, null, mContentValues);
        }
    }

    /**
     * Builds values only for the columns a Book carries. TIME_UPDATED_DURATION, the h_ columns,
     * DISTANCE, latPickUp and lonPickUp are never put here, so an update with these values leaves
     * those columns as they are.
     */
    private static ContentValues getContentValues(Book book){
        ContentValues mContentValues = new ContentValues();
        mContentValues.put(BOOK_ID, book.getBookId());
        mContentValues.put(FLEET_ID, book.getFleetId());
        mContentValues.put(PSG_FLEET_ID, book.getPsgFleetId());
        mContentValues.put(PICKUP_TIME, book.getPickUpTime());
        mContentValues.put(NOTE, book.getNote());
        mContentValues.put(PROMO_VALUE, book.getPromoValue());
        mContentValues.put(OFFER_INTERVAL, book.getOfferInterval());
        mContentValues.put(PSG_NAME, book.getPsgName());
        mContentValues.put(PSG_PHONE, book.getPsgPhone());
        mContentValues.put(PSG_USER_ID, book.getPsgUserId());
        mContentValues.put(PSG_AVATAR, book.getPsgAvatar());
        mContentValues.put(VEHICLE_TYPE, book.getVehicleType());
        mContentValues.put(STATUS, book.getStatus());
        mContentValues.put(DURATION, book.getDuration());
        mContentValues.put(BOOK_FROM, book.getBookFrom());
        mContentValues.put(FLIGHT_NUMBER, book.getFlightNumber());
        mContentValues.put(AIRLINE, book.getAirline());
        mContentValues.put(HOURLY, book.getHourly());
        mContentValues.put(PACKAGE_RATE_NAME, book.getPackageRateName());
        mContentValues.put(CURRENCY_ISO, book.getCurrencyISO());
        mContentValues.put(I_DENT, book.getIdent());
        mContentValues.put(TYPE, book.getType());
        mContentValues.put(TYPE_MODE, book.getTypeMode());
        mContentValues.put(PRICING_TYPE, book.getPricingType());
        mContentValues.put(TIP, book.getTip());
        // Booleans become the text "true" or "false"; getFromCursor turns them back by comparing
        // with "true".
        mContentValues.put(IS_START_TRIPS, String.valueOf(book.isStartTrip()));
        mContentValues.put(RESERVATION, String.valueOf(book.isReservation()));
        mContentValues.put(IS_ARRIVED, String.valueOf(book.isArrived()));
        mContentValues.put(CANCELED, book.getCanceled());
        mContentValues.put(RANK, book.getRank());
        mContentValues.put(BASIC_FARE, book.getFare());
        mContentValues.put(DEPARTURE_TIME, book.getDepartureTime());
        mContentValues.put(ARRIVAL_TIME, book.getArrivalTime());

        //Pickup
        try{
            mContentValues.put(P_ADDRESS, book.getPickup().getAddress());
            // Geo is stored as longitude first, then latitude, and getFromCursor rebuilds the
            // array in that same order. A missing pickup skips all pickup fields, and a short geo
            // array the remaining ones, leaving them unset.
            mContentValues.put(P_LNG, book.getPickup().getGeo()[0]);
            mContentValues.put(P_LAT, book.getPickup().getGeo()[1]);
            mContentValues.put(P_TIMEZONE, book.getPickup().getTimezone());
            mContentValues.put(P_ZIP_CODE, book.getPickup().getZipCode());
        }catch (Exception ignore){
            //pickup data invalid
        }

        //Destination
        BookingLocation destination = book.getDestination();
        // A destination with no address writes no d_ columns at all: an insert leaves them null,
        // and an update keeps whatever they held before.
        if (destination != null && !TextUtils.isEmpty(destination.getAddress())){
            mContentValues.put(D_ADDRESS, destination.getAddress());
            mContentValues.put(D_ZIP_CODE, destination.getZipCode());
            try{
                mContentValues.put(D_LNG, destination.getGeo()[0]);
                mContentValues.put(D_LAT, destination.getGeo()[1]);
            }catch (Exception ignore){
                //data invalid
            }
        }
        return mContentValues;
    }

    /**
     * Expects the cursor to sit on a row fetched with every column (null projection), because each
     * value is found by name through getColumnIndex.
     */
    private static Book getFromCursor(Cursor c){
        Book book = new Book();
        book.setBookId(c.getString(c.getColumnIndex(BOOK_ID)));
        book.setFleetId(c.getString(c.getColumnIndex(FLEET_ID)));
        book.setPsgFleetId(c.getString(c.getColumnIndex(PSG_FLEET_ID)));
        book.setPickUpTime(c.getString(c.getColumnIndex(PICKUP_TIME)));
        book.setNote(c.getString(c.getColumnIndex(NOTE)));
        book.setPromoValue(c.getString(c.getColumnIndex(PROMO_VALUE)));
        book.setOfferInterval(c.getString(c.getColumnIndex(OFFER_INTERVAL)));
        book.setPsgName(c.getString(c.getColumnIndex(PSG_NAME)));
        book.setPsgPhone(c.getString(c.getColumnIndex(PSG_PHONE)));
        book.setPsgUserId(c.getString(c.getColumnIndex(PSG_USER_ID)));
        book.setPsgAvatar(c.getString(c.getColumnIndex(PSG_AVATAR)));
        book.setVehicleType(c.getString(c.getColumnIndex(VEHICLE_TYPE)));
        book.setBookFrom(c.getString(c.getColumnIndex(BOOK_FROM)));
        book.setFlightNumber(c.getString(c.getColumnIndex(FLIGHT_NUMBER)));
        book.setAirline(c.getString(c.getColumnIndex(AIRLINE)));
        book.setPackageRateName(c.getString(c.getColumnIndex(PACKAGE_RATE_NAME)));
        book.setCurrencyISO(c.getString(c.getColumnIndex(CURRENCY_ISO)));
        book.setIdent(c.getString(c.getColumnIndex(I_DENT)));
        book.setHourly(c.getInt(c.getColumnIndex(HOURLY)));
        book.setType(c.getInt(c.getColumnIndex(TYPE)));
        book.setTypeMode(c.getInt(c.getColumnIndex(TYPE_MODE)));
        book.setPricingType(c.getInt(c.getColumnIndex(PRICING_TYPE)));
        book.setTip(c.getDouble(c.getColumnIndex(TIP)));
        book.setStatus(c.getInt(c.getColumnIndex(STATUS)));
        // DURATION is stored as a long but read back here through getInt.
        book.setDuration(c.getInt(c.getColumnIndex(DURATION)));
        book.setCanceled(c.getInt(c.getColumnIndex(CANCELED)));
        book.setRank(c.getInt(c.getColumnIndex(RANK)));
        book.setFare(c.getDouble(c.getColumnIndex(BASIC_FARE)));
        book.setDepartureTime(c.getLong(c.getColumnIndex(DEPARTURE_TIME)));
        book.setArrivalTime(c.getLong(c.getColumnIndex(ARRIVAL_TIME)));
        // Anything other than the exact text "true", including null, reads as false.
        book.setIsStartTrip("true".equals(c.getString(c.getColumnIndex(IS_START_TRIPS))));
        book.setIsReservation("true".equals(c.getString(c.getColumnIndex(RESERVATION))));
        book.setIsArrived("true".equals(c.getString(c.getColumnIndex(IS_ARRIVED))));

        //Pickup
        BookingLocation pickup = new BookingLocation();
        pickup.setAddress(c.getString(c.getColumnIndex(P_ADDRESS)));
        pickup.setGeo(new double[]{c.getDouble(c.getColumnIndex(P_LNG)), c.getDouble(c.getColumnIndex(P_LAT))});
        pickup.setZipCode(c.getString(c.getColumnIndex(P_ZIP_CODE)));
        pickup.setTimezone(c.getString(c.getColumnIndex(P_TIMEZONE)));
        book.setPickup(pickup);

        //Destination
        String destinationAddress = c.getString(c.getColumnIndex(D_ADDRESS));
        // The destination is rebuilt only when d_address is non-empty, matching the rule used on
        // write. Its distanceTour comes from the DISTANCE column, which only
        // updateDestinationAndDistanceHardware fills.
        if (!TextUtils.isEmpty(destinationAddress)){
            BookingLocation destination = new BookingLocation();
            destination.setAddress(c.getString(c.getColumnIndex(D_ADDRESS)));
            destination.setGeo(new double[]{c.getDouble(c.getColumnIndex(D_LNG)), c.getDouble(c.getColumnIndex(D_LAT))});
            destination.setZipCode(c.getString(c.getColumnIndex(D_ZIP_CODE)));
            destination.setDistanceTour(c.getDouble(c.getColumnIndex(DISTANCE)));
            book.setDestination(destination);
        }

        return book;
    }

    /**
     * Sets status and the canceled flag for one booking in a single update; with no matching
     * bookId nothing changes.
     */
    static void updateStatusAndCancel(SQLiteDatabase mDatabase, String bookId, int status, int canceled) {
        ContentValues mContentValues = new ContentValues();
        mContentValues.put(STATUS, status);
        mContentValues.put(CANCELED, canceled);
        mDatabase.update(TABLE_NAME, mContentValues, BOOK_ID + "=?", new String[]{bookId});
    }

    /**
     * Returns TIME_UPDATED_DURATION minus DURATION for the booking, or 0 if the row is missing or
     * DURATION is not positive. For example, time_update_duration 90000 and duration 30000 give
     * 60000.
     */
    static long getLastTimeDuration(SQLiteDatabase mDatabase, String bookId) {
        Cursor c = mDatabase.query(TABLE_NAME, new String[]{DURATION, TIME_UPDATED_DURATION},
                BOOK_ID + "=?", new String[]{bookId}, null, null, null);
        long time = 0;
        // Column 0 is DURATION and column 1 is TIME_UPDATED_DURATION, following the projection
        // order above.
        if (c.moveToFirst() && c.getInt(0) > 0){
            time = c.getLong(1) - c.getLong(0);
        }
        c.close();
        return time;
    }

    /**
     * Returns the stored DURATION, or 0 when no row has this bookId.
     */
    static long getDuration(SQLiteDatabase mDatabase, String bookId) {
        Cursor c = mDatabase.query(TABLE_NAME, new String[]{DURATION},
                BOOK_ID + "=?", new String[]{bookId}, null, null, null);
        long time = 0;
        if (c.moveToFirst()){
            time = c.getLong(0);
        }
        c.close();
        return time;
    }

    /**
     * Returns the full booking for this id, or null when no row matches; only the first matching
     * row is read.
     */
    static Book getBooking(SQLiteDatabase mDatabase, String bookId) {
        Book book = null;
        Cursor cursor = mDatabase.query(TABLE_NAME, null, BOOK_ID + "=?",
                new String[]{bookId}, null, null, null);
        if (cursor.moveToFirst()){
            book = getFromCursor(cursor);
        }
        cursor.close();
        return book;
    }

    /**
     * Returns the stored tip, or 0 when the booking is missing.
     */
    static double getTip(SQLiteDatabase mDatabase, String bookId){
        Cursor c = mDatabase.query(TABLE_NAME, new String[]{TIP},
                BOOK_ID + "=?", new String[]{bookId}, null, null, null);
        double tip = 0;
        if (c.moveToFirst()){
            tip = c.getDouble(0);
        }
        c.close();
        return tip;
    }

    /**
     * Replaces the list of waiting bookings: first it deletes rows that are not a started trip,
     * then it upserts every booking in the list. A started trip, or a row whose status is 1,
     * survives the delete and is updated in place if the list contains its id.
     */
    static void addListBooking(SQLiteDatabase mDatabase, List<Book> listBooking) {
        //remove all bookings not start yet
        mDatabase.delete(TABLE_NAME, IS_START_TRIPS + "!=? and " + STATUS + "!=?", new String[]{"true", "1"});
        //add new list
        for (Book book : listBooking) {
            insertDatabase(mDatabase, book);
        }
    }

    /**
     * Builds a partial Book for payment from the started trip: only id, status, and a destination
     * made from the h_ columns written by updateDestinationAndDistanceHardware. Returns null when
     * no trip is started.
     */
    static Book getBookingForPayment(SQLiteDatabase mDatabase){
        Book book = null;
        // The cursor indexes 0 to 7 below follow this array's order, so the two must change
        // together.
        String[] fields = new String[]{BOOK_ID, STATUS, H_ADDRESS, H_LNG, H_LAT, H_ZIP_CODE, DISTANCE, H_CITY};
        Cursor cursor = mDatabase.query(TABLE_NAME, fields, IS_START_TRIPS + "=?",
                new String[]{"true"}, null, null, null);

        if(cursor.moveToFirst()){
            book = new Book();
            book.setBookId(cursor.getString(0));
            book.setStatus(cursor.getInt(1));
            String address = cursor.getString(2);
            if (!TextUtils.isEmpty(address)){
                BookingLocation destination = new BookingLocation();
                destination.setAddress(cursor.getString(2));
                // The h_ geo is stored longitude first, so the array is rebuilt as {H_LNG, H_LAT},
                // the same order updateDestinationAndDistanceHardware wrote.
                destination.setGeo(new double[]{cursor.getDouble(3), cursor.getDouble(4)});
                destination.setZipCode(cursor.getString(5));
                destination.setDistanceTour(cursor.getDouble(6));
                destination.setCity(cursor.getString(7));
                book.setDestination(destination);
            }
        }
        cursor.close();
        return book;
    }

    /**
     * Returns one Book per distinct bookId, ordered by pickUpTime, with an empty list when nothing
     * matches.
     */
    static List<Book> getListBooking(SQLiteDatabase mDatabase, int start, int end) {
        List<Book> list = new ArrayList<>();
        // pickUpTime is TEXT, so the ordering is by string comparison. SQLite reads "LIMIT a,b" as
        // offset a and count b: start 0 and end 10 return the first ten rows, while start 10 and
        // end 20 skip ten and return up to twenty.
        Cursor cursor = mDatabase.query(TABLE_NAME, null, null, null, BOOK_ID, null,
                PICKUP_TIME, start + "," + end);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Book book = getFromCursor(cursor);
                list.add(book);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }

    /**
     * True when some started trip has its canceled column set to 1.
     */
    static boolean isCancelTripOnWay(SQLiteDatabase mDatabase) {
        boolean isBooking = false;
        Cursor cursor = mDatabase.query(TABLE_NAME, null,
                IS_START_TRIPS + "=? AND " + CANCELED  + "=?",
                new String[]{"true", "1"}, null, null, null);
        if (cursor.moveToFirst()) isBooking = true;
        cursor.close();
        return isBooking;
    }

    /**
     * True when at least one stored booking is not a started trip.
     */
    static boolean isNotEmpty(SQLiteDatabase mDatabase) {
        boolean isBooking = false;
        Cursor cursor = mDatabase.query(TABLE_NAME, null, IS_START_TRIPS + "!=?",
                new String[]{"true"}, null, null, null);
        if (cursor.moveToFirst()) isBooking = true;
        cursor.close();
        return isBooking;
    }

    /**
     * True when any row has this bookId; only the id column is fetched.
     */
    static boolean hasBook(SQLiteDatabase mDatabase, String bookId) {
        boolean isBooking = false;
        Cursor cursor = mDatabase.query(TABLE_NAME, new String[]{BOOK_ID},
                BOOK_ID + "=?", new String[]{bookId}, null, null, null);
        if (cursor.moveToFirst()) isBooking = true;
        cursor.close();
        return isBooking;
    }

    /**
     * Goes through insertDatabase, so adding an id that is already stored overwrites that row
     * instead of creating a second one.
     */
    static void addBook(SQLiteDatabase mDatabase, Book book) {
        insertDatabase(mDatabase, book);
    }

    /**
     * Changes only the d_ columns of one booking, and only when the destination has an address;
     * otherwise nothing is written. Geo index 0 goes to longitude and index 1 to latitude.
     */
    static void updateDestination(SQLiteDatabase mDatabase, String bookId, BookingLocation destination) {
        ContentValues mContentValues = new ContentValues();
        if (destination != null && !TextUtils.isEmpty(destination.getAddress())){
            mContentValues.put(D_ADDRESS, destination.getAddress());
            mContentValues.put(D_LNG, destination.getGeo()[0]);
            mContentValues.put(D_LAT, destination.getGeo()[1]);
            mContentValues.put(D_ZIP_CODE, destination.getZipCode());
            mDatabase.update(TABLE_NAME, mContentValues, BOOK_ID + "=?", new String[]{bookId});
        }
    }

    /**
     * Writes the h_ destination, its distance and its city onto every row marked as a started
     * trip, with no bookId filter. getBookingForPayment and getDestination read these values back.
     */
    static void updateDestinationAndDistanceHardware(SQLiteDatabase mDatabase, BookingLocation destination) {
        ContentValues mContentValues = new ContentValues();
        if (destination != null && !TextUtils.isEmpty(destination.getAddress())){
            mContentValues.put(H_ADDRESS, destination.getAddress());
            mContentValues.put(H_LNG, destination.getGeo()[0]);
            mContentValues.put(H_LAT, destination.getGeo()[1]);
            mContentValues.put(H_ZIP_CODE, destination.getZipCode());
            mContentValues.put(DISTANCE, destination.getDistanceTour());
            mContentValues.put(H_CITY, destination.getCity());
            mDatabase.update(TABLE_NAME, mContentValues, IS_START_TRIPS + "=?", new String[]{"true"});
        }
    }

    /**
     * Unlike insertDatabase, this leaves TIME_UPDATED_DURATION alone and never inserts: an unknown
     * bookId changes nothing.
     */
    static void updateBook(SQLiteDatabase mDatabase, Book book) {
        ContentValues mContentValues = getContentValues(book);
        mDatabase.update(TABLE_NAME, mContentValues, BOOK_ID + "=?", new String[]{book.getBookId()});
    }

    /**
     * Sets the status of every started trip rather than of one booking id.
     */
    static void updateStatus(SQLiteDatabase mDatabase, int status) {
        ContentValues mContentValues = new ContentValues();
        mContentValues.put(STATUS, status);
        mDatabase.update(TABLE_NAME, mContentValues, IS_START_TRIPS + "=?", new String[]{"true"});
    }

    /**
     * Marks the booking as the started trip. From then on the isStartTrip-based getters find it,
     * and addListBooking no longer deletes it.
     */
    static void updateStatusAndStartTrip(SQLiteDatabase mDatabase, String bookId, int status) {
        ContentValues mContentValues = new ContentValues();
        mContentValues.put(STATUS, status);
        mContentValues.put(IS_START_TRIPS, "true");
        mDatabase.update(TABLE_NAME, mContentValues, BOOK_ID + "=?", new String[]{bookId});
    }

    static void updateStatus(SQLiteDatabase mDatabase, String bookId, int status) {
        ContentValues mContentValues = new ContentValues();
        mContentValues.put(STATUS, status);
        mDatabase.update(TABLE_NAME, mContentValues, BOOK_ID + "=?", new String[]{bookId});
    }

    /**
     * Despite the shared name, this overload writes only isArrived, as the text "true" or "false",
     * and leaves status untouched.
     */
    static void updateStatus(SQLiteDatabase mDatabase, String bookId, boolean isArrived) {
        ContentValues mContentValues = new ContentValues();
        mContentValues.put(IS_ARRIVED, String.valueOf(isArrived));
        mDatabase.update(TABLE_NAME, mContentValues, BOOK_ID + "=?", new String[]{bookId});
    }

    /**
     * Stores the duration and the elapsed-realtime stamp together, which getLastTimeDuration later
     * subtracts from each other.
     */
    static void updateDuration(SQLiteDatabase mDatabase, long time, long timePrepare, String bookId) {
        ContentValues mContentValues = new ContentValues();
        mContentValues.put(DURATION, time);
        mContentValues.put(TIME_UPDATED_DURATION, timePrepare);
        mDatabase.update(TABLE_NAME, mContentValues, BOOK_ID + "=?", new String[]{bookId});
    }

    static void deleteBook(SQLiteDatabase mDatabase, String bookId) {
        // If the shared pressArriveTime map belongs to this booking, its time entry is reset to
        // "0" before the row is removed.
        if (PickUpFragment.pressArriveTime!= null && bookId.equals(PickUpFragment.pressArriveTime.get(M_BOOK_ID))){
            PickUpFragment.pressArriveTime.put(M_TIME, "0");
        }
        mDatabase.delete(TABLE_NAME, BOOK_ID + "=?", new String[]{bookId});
    }

    /**
     * Returns the started trip's d_ destination with distanceTour from DISTANCE, or null when no
     * trip is started or its d_address is empty.
     */
    static BookingLocation getDestination(SQLiteDatabase mDatabase) {
        BookingLocation destination = null;
        String[] fields = new String[]{D_ADDRESS, D_LNG, D_LAT, D_ZIP_CODE, DISTANCE};
        Cursor cursor = mDatabase.query(TABLE_NAME, fields, IS_START_TRIPS + "=?",
                new String[]{"true"}, null, null, null);
        if (cursor.moveToFirst()){
            String address = cursor.getString(cursor.getColumnIndex(D_ADDRESS));
            if (!TextUtils.isEmpty(address)){
                destination = new BookingLocation();
                destination.setAddress(cursor.getString(cursor.getColumnIndex(D_ADDRESS)));
                destination.setGeo(new double[]{cursor.getDouble(cursor.getColumnIndex(D_LNG)), cursor.getDouble(cursor.getColumnIndex(D_LAT))});
                destination.setZipCode(cursor.getString(cursor.getColumnIndex(D_ZIP_CODE)));
                destination.setDistanceTour(cursor.getDouble(cursor.getColumnIndex(DISTANCE)));
            }
        }
        cursor.close();
        return destination;
    }

    /**
     * Returns the started trip's vehicleType, or null when no row is marked started.
     */
    static String getVehicleType(SQLiteDatabase mDatabase) {
        String vehicleType = null;
        Cursor cursor = mDatabase.query(TABLE_NAME, new String[]{VEHICLE_TYPE},
                IS_START_TRIPS + "=?", new String[]{"true"}, null, null, null);
        if (cursor.moveToFirst()){
            vehicleType = cursor.getString(0);
        }
        cursor.close();
        return vehicleType;
    }

    /**
     * Returns the started trip's bookId, or null when none is marked started.
     */
    static String getBookId(SQLiteDatabase mDatabase) {
        String bookId = null;
        Cursor cursor = mDatabase.query(TABLE_NAME, new String[]{BOOK_ID},
                IS_START_TRIPS + "=?", new String[]{"true"}, null, null, null);
        if (cursor.moveToFirst()){
            bookId = cursor.getString(0);
        }
        cursor.close();
        return bookId;
    }

    /**
     * Returns the full started-trip booking, or null; when several rows are marked started, only
     * whichever one SQLite returns first is read.
     */
    static Book getBook(SQLiteDatabase mDatabase) {
        Book book = null;
        Cursor cursor = mDatabase.query(TABLE_NAME, null, IS_START_TRIPS + "=?",
                new String[]{"true"}, null, null, null);
        if (cursor.moveToFirst()){
           book = getFromCursor(cursor);
        }
        cursor.close();
        return book;
    }

    static void clear(SQLiteDatabase mDatabase) {
        // The where clause "1" matches every row, so both the Book and Message tables are emptied,
        // but the tracking table is not.
        mDatabase.delete(TABLE_NAME, "1", null);
        mDatabase.delete(TABLE_NAME_MESSAGE, "1", null);
    }

    static void clearBook(SQLiteDatabase mDatabase) {
        // Removes only started trips, leaving waiting bookings in place.
        mDatabase.delete(TABLE_NAME, IS_START_TRIPS + "=?", new String[]{"true"});
    }

    /**
     * Empties the tracking and message tables while the bookings stay.
     */
    static void cleanTrackingAndMessage(SQLiteDatabase mDatabase){
        mDatabase.delete(TABLE_LOCATION_TRACK, "1", null);
        mDatabase.delete(TABLE_NAME_MESSAGE, "1", null);
    }

    /**
     * Records a GPS point only if no row anywhere in the tracking table has exactly the same
     * coordinates, whatever its booking. Returns true when the point was inserted.
     */
    static boolean addTrackingLocation(SQLiteDatabase mDatabase, double lat, double lon, String bookId) {
        boolean isAdded = false;
        // The doubles are written straight into the SQL through string concatenation, so the
        // comparison is exact equality against their decimal text form.
        String queryCount = "SELECT COUNT(*) " + " FROM " + TABLE_LOCATION_TRACK
                + " WHERE " + TRACKING_LOCATION_LAT + "=" +  lat
                + " AND " + TRACKING_LOCATION_LON + "=" +  lon;
        Cursor mCursor = mDatabase.rawQuery(queryCount, null);
        mCursor.moveToFirst();
        // COUNT(*) always yields one row, so the cursor can be read right after moveToFirst; zero
        // means the point is new.
        if(mCursor.getInt(0) <= 0) {
            ContentValues mContentValues = new ContentValues();
            mContentValues.put(TRACKING_LOCATION_LAT, lat);
            mContentValues.put(TRACKING_LOCATION_LON, lon);
            mContentValues.put(TRACKING_BOOK_ID, bookId);
            mDatabase.insert(TABLE_LOCATION_TRACK, null, mContentValues);
            mCursor.close();
            isAdded = true;
        }else{
            mCursor.close();
        }
        return isAdded;
    }

    /**
     * Collects the booking's points in cursor order, along with points that have no booking id,
     * and sums the straight-line distance between neighbours. With no matching rows the list is
     * null and the distance 0.
     */
    static TripTrackingLocation getListWayPoints1(SQLiteDatabase mDatabase, String bookId) {
        String queryCount = "SELECT * FROM " + TABLE_LOCATION_TRACK + " where " + TRACKING_BOOK_ID  + "=? OR " +
                TRACKING_BOOK_ID + " is null" ;
        Cursor mCursor = mDatabase.rawQuery(queryCount, new String[]{String.valueOf(bookId)});
        List<LatLng> listLatLng = null;
        float mileTravel = 0f;
        try {
            if (mCursor.moveToFirst()) {
                Location preLatLng = null;
                listLatLng = new ArrayList<>();
                while (!mCursor.isAfterLast()) {
                    Location latLng = new Location("");
                    double lan = mCursor.getDouble(mCursor.getColumnIndex(TRACKING_LOCATION_LAT));
                    double lon = mCursor.getDouble(mCursor.getColumnIndex(TRACKING_LOCATION_LON));
                    latLng.setLatitude(lan);
                    latLng.setLongitude(lon);
                    if (preLatLng != null) {
                        // Location.distanceTo returns meters, so mileTravel is a sum in meters;
                        // for example, three points 100 m and 50 m apart add up to 150.
                        float distance = preLatLng.distanceTo(latLng);
                        mileTravel += distance;
                    }
                    preLatLng = latLng;
                    listLatLng.add(new LatLng(lan, lon));
                    mCursor.moveToNext();
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        mCursor.close();
        return new TripTrackingLocation(listLatLng, mileTravel);
    }

    /**
     * The null where clause updates latPickUp and lonPickUp on every booking row, not just one.
     */
    static void  updatePickUpLocation(SQLiteDatabase mDatabase, double lat, double lon){
        ContentValues values = new ContentValues();
        values.put(LAT_PICKUP, lat);
        values.put(LON_PICKUP, lon);
        mDatabase.update(TABLE_NAME, values, null, null);
    }

    /**
     * Returns the messages stored for the booking in cursor order, or null rather than an empty
     * list when there are none.
     */
    static ArrayList<Message> getMessages(SQLiteDatabase mDatabase, String bookId) {
        Cursor mCursor = mDatabase.query(TABLE_NAME_MESSAGE, null, M_BOOK_ID + "=?",
                new String[]{bookId}, null, null, null);
        mCursor.moveToFirst();
        ArrayList<Message> result = null;
        if (mCursor.moveToFirst()) {
            result = new ArrayList<>();
            while (!mCursor.isAfterLast()) {
                // Any isSender value above 0 reads as sent by the driver; addMessageSend stores 1
                // and addMessageReceiver stores 0.
                Message model_message = new Message(mCursor.getString(mCursor.getColumnIndex(M_MESSAGE_ID)),
                        mCursor.getInt(mCursor.getColumnIndex(M_IS_SENDER)) > 0,
                        mCursor.getString(mCursor.getColumnIndex(M_CONTENT)),
                        mCursor.getString(mCursor.getColumnIndex(M_TIME)),
                        mCursor.getInt(mCursor.getColumnIndex(M_STATUS))
                );
                result.add(model_message);
                mCursor.moveToNext();
            }
        }
        mCursor.close();
        return result;
    }

    /**
     * Inserts a received message flagged isSender 0 with no status set; nothing checks whether its
     * id is already stored.
     */
    static void addMessageReceiver(SQLiteDatabase mDatabase, Message message, String bookId) {
        ContentValues mContentValues = new ContentValues();
        mContentValues.put(M_MESSAGE_ID, message.getId());
        mContentValues.put(M_TIME, message.getTime());
        mContentValues.put(M_CONTENT, message.getMessage());
        mContentValues.put(M_IS_SENDER, 0);
        mContentValues.put(M_BOOK_ID, bookId);
        mDatabase.insert(TABLE_NAME_MESSAGE, null, mContentValues);
    }

    /**
     * Inserts an outgoing message flagged isSender 1 with status 0; updateMessageStatus later
     * changes that status by message id.
     */
    static void addMessageSend(SQLiteDatabase mDatabase, Message message, String bookId) {
        ContentValues mContentValues = new ContentValues();
        mContentValues.put(M_MESSAGE_ID, message.getId());
        mContentValues.put(M_TIME, message.getTime());
        mContentValues.put(M_CONTENT, message.getMessage());
        mContentValues.put(M_IS_SENDER, 1);
        mContentValues.put(M_STATUS, 0);
        mContentValues.put(M_BOOK_ID, bookId);
        mDatabase.insert(TABLE_NAME_MESSAGE, null, mContentValues);
    }

    /**
     * Matches on the message id across every booking, so all rows sharing that id get the new
     * status.
     */
    static void updateMessageStatus(SQLiteDatabase mDatabase, String id, int status) {
        ContentValues mContentValues = new ContentValues();
        mContentValues.put(M_STATUS, status);
        mDatabase.update(TABLE_NAME_MESSAGE, mContentValues, M_MESSAGE_ID + "=?", new String[]{id});
    }

    /**
     * Overwrites only the note of one booking; an unknown bookId changes nothing.
     */
    static void updateNote(SQLiteDatabase mDatabase, String bookId, String note) {
        ContentValues mContentValues = new ContentValues();
        mContentValues.put(NOTE, note);
        mDatabase.update(TABLE_NAME, mContentValues, BOOK_ID + "=?", new String[]{bookId});
    }
}
