/*
 * Keeps the fleet's configuration for the driver app in SQLite: one row in the FleetInfo table,
 * plus child tables for payment methods and currencies. addFleetInfo writes the whole
 * configuration and replaces both child tables. updateConfigDrv and updateHardwareMeter rewrite
 * only some columns of the existing row. Each getter runs one SELECT, reads the first row and
 * returns a fixed default when the table is empty. Flags are stored as the text "true" or "false"
 * and read back by string comparison, and the CREATE_TABLE strings must have been executed before
 * any of these methods can work.
 */
package com.mivitra.taxidriver.client.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivitra.taxidriver.client.core.model.Currency;
import com.mivitra.taxidriver.client.core.model.fleet.FleetInfo;
import com.mivitra.taxidriver.client.core.model.user.PaymentMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * All methods are static and take the database handle from the caller; only the two update methods
 * close that handle.
 */
class FleetInfoDB {

    /**
     * Package-visible so the code that runs CREATE_TABLE_INFO and drops or upgrades tables can
     * refer to the same name.
     */
    static final String TABLE_FLEET_INFO = "FleetInfo";
    private static final String FLEET_ID = "fleetId";
    private static final String NAME = "name";
    private static final String PHONE = "phone";
    private static final String UNIT_DISTANCE = "unitDistance";
    private static final String DRIVER_APP_ALERT = "driverAppAlert";
    private static final String MASKED_PHONE_NUMBER = "maskedPhoneNumber";
    /**
     * Column that getPublicKey reads when isCrossBook is false; PUBLIC_KEY_QUP below is read when
     * it is true.
     */
    private static final String PUBLIC_KEY = "staticKey";
    private static final String PUBLIC_KEY_QUP = "staticKeyQUp";
    private static final String GOOGLE_ADDRESS = "googleAddress";
    private static final String MULTIPLE_OPTIONS = "multipleOptions";
    /**
     * Column names prefixed with A_ hold the two parts of fleetInfo.getArrive(): A_value stores
     * getValue() and A_isLimited stores isLimited().
     */
    private static final String A_VALUE = "A_value";
    private static final String CAR_HAILING = "carHailing";
    private static final String STAND_QUEUE = "standInQueue";
    private static final String HARDWARE_METER = "hardwareMeter";
    private static final String IS_LICENSE_PLATE = "licensePlate";
    private static final String EDIT_AVATAR = "editAvatar";
    private static final String A_IS_LIMIT = "A_isLimited";
    private static final String FORMAT_24HOUR = "format24Hour";
    private static final String SHOW_ENTER_CARD = "showEnterCard";
    private static final String DRIVER_SETTLEMENT = "driverSettlement";
    private static final String ENABLE_TRANSACTION = "enableTransactionFee";
    private static final String ENABLE_DRIVER_DEDUC = "enableDriverDeduc";
    private static final String SWITCH_MAP = "switchMap";
    private static final String SHOW_PROMO = "showPromo";

    /**
     * Reads the phone column of the first row; returns null both when the table has no row and
     * when the stored phone is null.
     */
    static String getPhone(SQLiteDatabase sqLiteDatabase) {
        String phone = null;
        String query = "SELECT " + PHONE + " FROM " + TABLE_FLEET_INFO;
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            phone = cursor.getString(0);
        }
        cursor.close();
        return phone;
    }

    /**
     * Defaults to an empty string rather than null, so callers can use the result without a null
     * check when nothing has been stored yet.
     */
    static String getUnitDistance(SQLiteDatabase sqLiteDatabase) {
        String unitDistance = "";
        String query = "SELECT " + UNIT_DISTANCE + " FROM " + TABLE_FLEET_INFO;
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            unitDistance = cursor.getString(0);
        }
        cursor.close();
        return unitDistance;
    }

    /**
     * Column is declared DOUBLE, so the value comes back as a double; 0 is returned when no row
     * exists.
     */
    static double getDriverAppAlert(SQLiteDatabase sqLiteDatabase) {
        double driverAppAlert = 0;
        String query = "SELECT " + DRIVER_APP_ALERT + " FROM " + TABLE_FLEET_INFO;
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            driverAppAlert = cursor.getDouble(0);
        }
        cursor.close();
        return driverAppAlert;
    }

    /**
     * Comparing "true".equals(value) gives false for a null column instead of throwing. The
     * switchMap column is declared INTEGER, but SQLite keeps the non-numeric text "true" as text
     * under that affinity, so getString still returns it.
     */
    static boolean isSwitchMap(SQLiteDatabase sqLiteDatabase) {
        boolean isShow = false;
        String query = "SELECT " + SWITCH_MAP + " FROM " + TABLE_FLEET_INFO;
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            String value = cursor.getString(0);
            isShow = "true".equals(value);
        }
        cursor.close();
        return isShow;
    }

    /**
     * Same column affinity as switchMap: the INTEGER column holds the text written by
     * addFleetInfo, and anything other than exactly "true" counts as false.
     */
    static boolean isShowPromo(SQLiteDatabase sqLiteDatabase) {
        boolean isShow = false;
        String query = "SELECT " + SHOW_PROMO + " FROM " + TABLE_FLEET_INFO;
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            String value = cursor.getString(0);
            isShow = "true".equals(value);
        }
        cursor.close();
        return isShow;
    }

    /**
     * Calls equals on the stored value itself, so the editAvatar column must hold text when a row
     * exists; addFleetInfo writes "true" or "false" there, and updateConfigDrv does not change it.
     */
    static boolean getAvatarEditable(SQLiteDatabase sqLiteDatabase) {
        boolean isEditable = false;
        String query = "SELECT " + EDIT_AVATAR + " FROM " + TABLE_FLEET_INFO;
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            String value = cursor.getString(0);
            isEditable = value.equals("true");
        }
        cursor.close();
        return isEditable;
    }

    /**
     * Looks the column up by name; the query selects only licensePlate, so this is the same column
     * as index 0.
     */
    static boolean getPlateNumberClickable(SQLiteDatabase sqLiteDatabase) {
        boolean isPlateClickable = false;
        String query = "SELECT " + IS_LICENSE_PLATE + " FROM " + TABLE_FLEET_INFO;
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            String value = cursor.getString(cursor.getColumnIndex(IS_LICENSE_PLATE));
            isPlateClickable = value.equals("true");
        }
        cursor.close();
        return isPlateClickable;
    }

    static boolean getStandInQueue(SQLiteDatabase sqLiteDatabase) {
        boolean isStandQueue = false;
        String query = "SELECT " + STAND_QUEUE + " FROM " + TABLE_FLEET_INFO;
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            String value = cursor.getString(0);
            isStandQueue = "true".equals(value);
        }
        cursor.close();
        return isStandQueue;
    }

    /**
     * Returns the integer stored by addFleetInfo or updateConfigDrv in googleAddress, or 0 when
     * there is no row.
     */
    static int getGoogleAddressFormat(SQLiteDatabase sqLiteDatabase) {
        int isGoogleFormat = 0;
        String query = "SELECT " + GOOGLE_ADDRESS + " FROM " + TABLE_FLEET_INFO;
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            isGoogleFormat = cursor.getInt(0);
        }
        cursor.close();
        return isGoogleFormat;
    }

    /**
     * Reads the same hardwareMeter column as isRequireHardwareMeter, so both return the same
     * value.
     */
    static boolean getHardwareMeter(SQLiteDatabase sqLiteDatabase) {
        boolean isHardwareMeter = false;
        String query = "SELECT " + HARDWARE_METER + " FROM " + TABLE_FLEET_INFO;
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            String value = cursor.getString(0);
            isHardwareMeter = "true".equals(value);
        }
        cursor.close();
        return isHardwareMeter;
    }

    static boolean getConfigEnterCard(SQLiteDatabase sqLiteDatabase) {
        boolean isShow = false;
        String query = "SELECT " + SHOW_ENTER_CARD + " FROM " + TABLE_FLEET_INFO;
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            String value = cursor.getString(0);
            isShow = "true".equals(value);
        }
        cursor.close();
        return isShow;
    }

    static boolean isShowSettlementHistory(SQLiteDatabase sqLiteDatabase) {
        boolean isShow = false;
        String query = "SELECT " + DRIVER_SETTLEMENT + " FROM " + TABLE_FLEET_INFO;
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            String value = cursor.getString(0);
            isShow = "true".equals(value);
        }
        cursor.close();
        return isShow;
    }

    static boolean isShowTransactionFee(SQLiteDatabase sqLiteDatabase) {
        boolean isShow = false;
        String query = "SELECT " + ENABLE_TRANSACTION + " FROM " + TABLE_FLEET_INFO;
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            String value = cursor.getString(0);
            isShow = "true".equals(value);
        }
        cursor.close();
        return isShow;
    }

    static boolean isShowDriverDeduc(SQLiteDatabase sqLiteDatabase) {
        boolean isShow = false;
        String query = "SELECT " + ENABLE_DRIVER_DEDUC + " FROM " + TABLE_FLEET_INFO;
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            String value = cursor.getString(0);
            isShow = "true".equals(value);
        }
        cursor.close();
        return isShow;
    }

    /**
     * Writes the boolean argument into the hardwareMeter column of every row. With a null where
     * clause, update changes all rows and inserts nothing, so an empty table stays empty.
     */
    static void updateHardwareMeter(SQLiteDatabase sqLiteDatabase, boolean isStandQueue) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(HARDWARE_METER, isStandQueue ? "true" : "false");
        sqLiteDatabase.update(TABLE_FLEET_INFO, contentValues, null, null);
        // Closes the handle that was passed in; the caller must open a new one before any further
        // query.
        sqLiteDatabase.close();
    }

    static boolean isRequireHardwareMeter(SQLiteDatabase sqLiteDatabase) {
        boolean isRequireHardwareMeter = false;
        String query = "SELECT " + HARDWARE_METER + " FROM " + TABLE_FLEET_INFO;
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            String value = cursor.getString(0);
            isRequireHardwareMeter = "true".equals(value);
        }
        cursor.close();
        return isRequireHardwareMeter;
    }

    /**
     * Returns the multipleOptions integer as stored, with 0 both for no row and for a stored 0.
     */
    static int checkMultiNavigation(SQLiteDatabase sqLiteDatabase) {
        int position = 0;
        String query = "SELECT " + MULTIPLE_OPTIONS + " FROM " + TABLE_FLEET_INFO;
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            position = cursor.getInt(0);
        }
        cursor.close();
        return position;
    }

    /**
     * Rewrites ten columns of the existing FleetInfo row: five plain flags, multipleOptions, the
     * two arrive fields, googleAddress and showEnterCard. Name, phone, keys, editAvatar and the
     * settlement, fee, map and promo flags keep their values. Nothing is inserted, so calling this
     * before addFleetInfo has created the row stores nothing.
     */
    static void updateConfigDrv(SQLiteDatabase sqLiteDatabase, boolean carHailing, boolean plateNumber,
                                boolean standInQueue, boolean hardwareMeter, int multipleOptions,
                                int valueArrive, boolean isLimit, int googleAddress,
                                boolean format24Hour, boolean showEnterCard) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(CAR_HAILING, carHailing ? "true" : "false");
        contentValues.put(IS_LICENSE_PLATE, plateNumber ? "true" : "false");
        contentValues.put(STAND_QUEUE, standInQueue ? "true" : "false");
        contentValues.put(HARDWARE_METER, hardwareMeter ? "true" : "false");
        contentValues.put(FORMAT_24HOUR, format24Hour ? "true" : "false");

        // Integer options go in as numbers, while the neighbouring booleans go in as "true" or
        // "false" text so that the string-comparing getters can read them.
        contentValues.put(MULTIPLE_OPTIONS, multipleOptions);
        contentValues.put(A_IS_LIMIT, isLimit ? "true" : "false");
        contentValues.put(A_VALUE, valueArrive);
        contentValues.put(GOOGLE_ADDRESS, googleAddress);
        contentValues.put(SHOW_ENTER_CARD, showEnterCard ? "true" : "false");
        sqLiteDatabase.update(TABLE_FLEET_INFO, contentValues, null, null);
        // Closes the caller's handle, as updateHardwareMeter does.
        sqLiteDatabase.close();
    }

    /**
     * Reads the Currencies table that addFleetInfo refills. It returns null, not an empty list,
     * when the table has no rows, so callers must check for null. Columns are looked up by name,
     * so the order in the SELECT does not matter.
     */
    static List<Currency> getCurrencies(SQLiteDatabase sqLiteDatabase) {
        List<Currency> currencies = null;
        String query = "SELECT C_iso,C_symbol FROM " + TABLE_CURRENCY;
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            currencies = new ArrayList<Currency>();
            // moveToFirst already placed the cursor on row one; the loop reads each row and stops
            // once moveToNext passes the last one.
            while (!cursor.isAfterLast()) {
                Currency currency = new Currency();
                currency.setIso(cursor.getString(cursor.getColumnIndex(C_ISO)));
                currency.setSymbol(cursor.getString(cursor.getColumnIndex(C_SYMBOL)));
                currencies.add(currency);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return currencies;
    }

    /**
     * Returns the A_value integer written from fleetInfo.getArrive().getValue(), or 0 when there
     * is no row.
     */
    static int getArriveValue(SQLiteDatabase sqLiteDatabase) {
        int arriveValue = 0;
        String query = "SELECT " + A_VALUE + " FROM " + TABLE_FLEET_INFO;
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            arriveValue = cursor.getInt(0);
        }
        cursor.close();
        return arriveValue;
    }

    /**
     * Unlike the other flag readers, this defaults to true, so an empty table is treated as
     * limited. A stored row with anything other than "true" still gives false.
     */
    static boolean isArriveLimit(SQLiteDatabase sqLiteDatabase) {
        boolean isLimited = true;
        String query = "SELECT " + A_IS_LIMIT + " FROM " + TABLE_FLEET_INFO;
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            String value = cursor.getString(0);
            isLimited = "true".equals(value);
        }
        cursor.close();
        return isLimited;
    }

    /**
     * Reads the format24Hour flag written by addFleetInfo or updateConfigDrv; it returns false
     * when no row exists.
     */
    static boolean is24h(SQLiteDatabase sqLiteDatabase) {
        boolean is24Hour = false;
        String query = "SELECT " + FORMAT_24HOUR + " FROM " + TABLE_FLEET_INFO;
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            String value = cursor.getString(0);
            is24Hour = "true".equals(value);
        }
        cursor.close();
        return is24Hour;
    }

    /**
     * Saves a complete FleetInfo. fleetInfo.getArrive(), getPaymentClearanceHouses() and
     * getCurrency() are dereferenced or iterated, so none of them may be null. Unlike the update
     * methods, this leaves the database open.
     */
    static void addFleetInfo(SQLiteDatabase db, FleetInfo fleetInfo) {
        ContentValues values = new ContentValues();
        values.put(FLEET_ID, fleetInfo.getFleetId());
        values.put(UNIT_DISTANCE, fleetInfo.getUnitDistance());
        values.put(NAME, fleetInfo.getName());
        values.put(PHONE, fleetInfo.getPhone());
        values.put(DRIVER_APP_ALERT, fleetInfo.getDriverAppAlert());
        values.put(MASKED_PHONE_NUMBER, fleetInfo.getMaskedPhoneNumber());
        values.put(PUBLIC_KEY, fleetInfo.getPublicKey());
        values.put(PUBLIC_KEY_QUP, fleetInfo.getPublicKeyQUp());
        values.put(GOOGLE_ADDRESS, fleetInfo.getGoogleAddress());
        values.put(MULTIPLE_OPTIONS, fleetInfo.getMultipleOptions());
        values.put(A_VALUE, fleetInfo.getArrive().getValue());
        values.put(CAR_HAILING, fleetInfo.isCarHailing() ? "true" : "false");
        values.put(STAND_QUEUE, fleetInfo.isStandInQueue() ? "true" : "false");
        values.put(HARDWARE_METER, fleetInfo.isHardwareMeter() ? "true" : "false");
        values.put(IS_LICENSE_PLATE, fleetInfo.isLicensePlate() ? "true" : "false");
        values.put(EDIT_AVATAR, fleetInfo.isEditAvatar() ? "true" : "false");

        values.put(A_IS_LIMIT, fleetInfo.getArrive().isLimited() ? "true" : "false");
        values.put(FORMAT_24HOUR, fleetInfo.isFormat24Hour() ? "true" : "false");
        values.put(SHOW_ENTER_CARD, fleetInfo.isShowEnterCard() ? "true" : "false");
        values.put(DRIVER_SETTLEMENT, fleetInfo.isDriverSettlement() ? "true" : "false");
        values.put(ENABLE_TRANSACTION, fleetInfo.isEnableTransactionFee() ? "true" : "false");
        // Fills the enableDriverDeduc column from isDriverDeposit(); isShowDriverDeduc reads it
        // back.
        values.put(ENABLE_DRIVER_DEDUC, fleetInfo.isDriverDeposit() ? "true" : "false");
        values.put(SWITCH_MAP, fleetInfo.isSwitchMap() ? "true" : "false");
        values.put(SHOW_PROMO, fleetInfo.isShowPromo() ? "true" : "false");

        // Update-then-insert keeps FleetInfo at one row even though the table has no key. update
        // with no where clause returns how many rows it changed; 0 means the table was empty, so
        // the same values are inserted. On a later call the existing row is overwritten instead of
        // a second one being added.
        int result = db.update(TABLE_FLEET_INFO, values, null, null);
        if (result == 0) {
            db.insert(TABLE_FLEET_INFO, null, values);
        }

        //update payment clearance houses
        db.delete(TABLE_PAYMENT_METHOD, "1", null);
        // The table was emptied first, so after this loop it holds exactly the fleet's clearance
        // houses. Active is stored as 1 or 0 to match the INTEGER column and the "= 1" filter in
        // getListPaymentMethod.
        for (PaymentMethod payment : fleetInfo.getPaymentClearanceHouses()) {
            ContentValues paymentValues = new ContentValues();
            paymentValues.put(P_TYPE, payment.getType());
            paymentValues.put(P_IS_ACTIVE, payment.isActive() ? 1 : 0);
            paymentValues.put(P_GATEWAY, payment.getGateway());
            db.insert(TABLE_PAYMENT_METHOD, null, paymentValues);
        }
        //update currencies
        db.delete(TABLE_CURRENCY, "1", null);
        // Replaces all currencies with the fleet's list; an empty list leaves the table empty, and
        // getCurrencies then returns null.
        for (Currency currency : fleetInfo.getCurrency()) {
            ContentValues currencyValues = new ContentValues();
            currencyValues.put(C_SYMBOL, currency.getSymbol());
            currencyValues.put(C_ISO, currency.getIso());
            db.insert(TABLE_CURRENCY, null, currencyValues);
        }
    }

    /**
     * Replaces the whole PaymentMethod table with the given list. It writes the same three columns
     * as the clearance-house loop in addFleetInfo, so either method can refresh the table.
     */
    static void addPaymentMethods(SQLiteDatabase db, List<PaymentMethod> paymentMethods) {
        //deleteAll PaymentMethod
        db.delete(TABLE_PAYMENT_METHOD, "1", null);
        for (PaymentMethod payment : paymentMethods) {
            ContentValues values = new ContentValues();
            values.put(P_TYPE, payment.getType());
            values.put(P_IS_ACTIVE, payment.isActive() ? 1 : 0);
            values.put(P_GATEWAY, payment.getGateway());
            db.insert(TABLE_PAYMENT_METHOD, null, values);
        }
    }

    /**
     * Only active rows are selected, which is why each result is marked active without reading
     * P_isActive. Returns null when no active method is stored.
     */
    static List<PaymentMethod> getListPaymentMethod(SQLiteDatabase sqLiteDatabase) {
        List<PaymentMethod> paymentMethods = null;
        String query = "SELECT * FROM " + TABLE_PAYMENT_METHOD + " WHERE " + P_IS_ACTIVE + " = 1";
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            paymentMethods = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                PaymentMethod payment = new PaymentMethod();
                payment.setType(cursor.getString(cursor.getColumnIndex(P_TYPE)));
                payment.setGateway(cursor.getString(cursor.getColumnIndex(P_GATEWAY)));
                payment.setActive(true);
                paymentMethods.add(payment);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return paymentMethods;
    }

    /**
     * Looks up a payment method by type, passed as a bound argument rather than joined into the
     * SQL. If several rows share the type, only the first returned is used, and null is returned
     * when none match. Active is read from the stored integer, so inactive methods are also
     * returned.
     */
    static PaymentMethod getPaymentMethods(SQLiteDatabase sqLiteDatabase, String paymentType) {
        PaymentMethod paymentMethod = null;
        String query = "SELECT * FROM " + TABLE_PAYMENT_METHOD + " WHERE " + P_TYPE + " = ?";
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(paymentType)});
        if (cursor.moveToFirst()) {
            paymentMethod = new PaymentMethod();
            paymentMethod.setType(cursor.getString(cursor.getColumnIndex(P_TYPE)));
            paymentMethod.setGateway(cursor.getString(cursor.getColumnIndex(P_GATEWAY)));
            paymentMethod.setActive(cursor.getInt(cursor.getColumnIndex(P_IS_ACTIVE)) > 0);
            // The cursor is closed in both branches before returning.
            cursor.close();
        } else {
            cursor.close();
        }
        return paymentMethod;
    }

    /**
     * isCrossBook chooses the column: staticKeyQUp when true, staticKey when false. Returns null
     * when the table is empty.
     */
    static String getPublicKey(SQLiteDatabase sqLiteDatabase, boolean isCrossBook) {
        String staticKey = null;
        String keys = isCrossBook ? PUBLIC_KEY_QUP : PUBLIC_KEY;
        String query = "SELECT " + keys + " FROM " + TABLE_FLEET_INFO;
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            staticKey = cursor.getString(0);
        }
        cursor.close();
        return staticKey;
    }

    /**
     * Declares no primary key; addFleetInfo keeps the table at one row. switchMap and showPromo
     * are declared INTEGER but receive "true" or "false" text like the other TEXT flag columns.
     */
    static final String CREATE_TABLE_INFO = "CREATE TABLE " + TABLE_FLEET_INFO + "("
            + FLEET_ID + " TEXT," + NAME + " TEXT," + UNIT_DISTANCE + " TEXT,"
            + DRIVER_APP_ALERT + " DOUBLE,"
            + PUBLIC_KEY_QUP + " TEXT," + PHONE + " TEXT,"
            + MASKED_PHONE_NUMBER + " TEXT," + IS_LICENSE_PLATE + " TEXT,"
            + FORMAT_24HOUR + " TEXT," + PUBLIC_KEY + " TEXT,"
            + CAR_HAILING + " TEXT," + HARDWARE_METER + " TEXT,"
            + STAND_QUEUE + " TEXT," + EDIT_AVATAR + " TEXT,"
            + MULTIPLE_OPTIONS + " INTEGER," + A_VALUE + " INTEGER,"
            + A_IS_LIMIT + " TEXT,"
            + GOOGLE_ADDRESS + " INTEGER,"
            + SWITCH_MAP + " INTEGER,"
            + SHOW_ENTER_CARD + " TEXT,"
            + DRIVER_SETTLEMENT + " TEXT,"
            + ENABLE_TRANSACTION + " TEXT,"
            + ENABLE_DRIVER_DEDUC + " TEXT,"
            + SHOW_PROMO + " INTEGER)";

    /**
     * Each row holds a type, a gateway and an active flag stored as 1 or 0; the table is rewritten
     * as a whole by addFleetInfo and addPaymentMethods.
     */
    static final String TABLE_PAYMENT_METHOD = "PaymentMethod";
    private static final String P_TYPE = "P_type";
    private static final String P_GATEWAY = "P_gateway";
    private static final String P_IS_ACTIVE = "P_isActive";

    /**
     * Holds symbol and ISO code pairs, cleared and refilled by addFleetInfo and read back by
     * getCurrencies.
     */
    static final String TABLE_CURRENCY = "Currencies";
    private static final String C_SYMBOL = "C_symbol";
    private static final String C_ISO = "C_iso";

    static final String CREATE_TABLE_CURRENCY = "CREATE TABLE " + TABLE_CURRENCY + "(" + C_SYMBOL + " TEXT," +
            C_ISO + " TEXT)";

    /**
     * P_isActive is INTEGER so getListPaymentMethod can filter with "= 1" and getPaymentMethods
     * can test for a value above 0.
     */
    static final String CREATE_TABLE_PAYMENT = "CREATE TABLE " + TABLE_PAYMENT_METHOD +
            "(" + P_TYPE + " TEXT," + P_GATEWAY + " TEXT," + P_IS_ACTIVE + " INTEGER)";
}
