/*
 * Stores and loads the revision setting model across two tables. UserSetting is written as one row
 * holding user-level revision numbers, a version and the inbox count, and FleetSetting holds one
 * row per fleet id with its fare and info revision numbers. The CREATE statements are exported for
 * QUpDB to run, and the same column constants are used by those statements and by the queries, so
 * the names stay in step. Each method takes an already open SQLiteDatabase. getRVSSetting joins
 * the user row with all fleet rows, addRVSSetting upserts both parts and then closes the handle,
 * and the inbox methods read and adjust the inbox column in place.
 */
package com.mivitra.taxidriver.client.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivitra.taxidriver.client.core.model.fleet.FleetRevision;
import com.mivitra.taxidriver.client.core.model.setting.RVSSetting;

import java.util.ArrayList;
import java.util.List;

class RVSSettingDB {
    /**
     * Every column except fleetId is INTEGER, and getFleetRevisions reads all of them back with
     * getInt, vehicleType included.
     */
    static final String CREATE_TABLE_FLEET_SETTING = "CREATE TABLE FleetSetting(" +
            RVSSettingDB.FLEET_ID + " TEXT," +
            RVSSettingDB.VEHICLE_TYPE + " INTEGER," +
            RVSSettingDB.FARE_FLAT + " INTEGER," +
            RVSSettingDB.FLEET_FARE + " INTEGER," +
            RVSSettingDB.FLEET_INFO + " INTEGER," +
            RVSSettingDB.FARE_LOCATION + " INTEGER," +
            RVSSettingDB.FARE_NORMAL + " INTEGER)";

    static final String TABLE_FLEET_SETTING = "FleetSetting";
    private static final String FLEET_ID = "fleetId";
    private static final String VEHICLE_TYPE = "vehicleType";
    private static final String FARE_FLAT = "fareFlat";
    private static final String FLEET_FARE = "fleetFare";
    private static final String FLEET_INFO = "fleetInfo";
    private static final String FARE_LOCATION = "fareLocation";
    private static final String FARE_NORMAL = "fareNormal";

    /**
     * version is the only TEXT column, and getRVSSetting reads the other four with getInt.
     */
    static final String CREATE_TABLE_USER_SETTING = "CREATE TABLE UserSetting(" +
            RVSSettingDB.USER_INFO + " INTEGER," +
            RVSSettingDB.OPERATION + " INTEGER," +
            RVSSettingDB.MASKED_PHONE_NUMBER + " INTEGER," +
            RVSSettingDB.VERSION + " TEXT," +
            RVSSettingDB.INBOX + " INTEGER)";
    static final String TABLE_USER_SETTING = "UserSetting";
    private static final String USER_INFO = "userInfo";
    private static final String OPERATION = "operation";
    private static final String MASKED_PHONE_NUMBER = "maskedPhoneNumber";
    private static final String VERSION = "version";
    private static final String INBOX = "inbox";

    /**
     * get revsetting from db
     */
    static RVSSetting getRVSSetting(SQLiteDatabase db){
        // Only the first UserSetting row is read. With no row the method returns null and never
        // queries FleetSetting, so callers must handle null.
        RVSSetting rvsSetting = null;
        String query = "SELECT * FROM " + RVSSettingDB.TABLE_USER_SETTING;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            rvsSetting = new RVSSetting();
            rvsSetting.setVersion(cursor.getString(cursor.getColumnIndex(VERSION)));
            rvsSetting.setUserInfo(cursor.getInt(cursor.getColumnIndex(USER_INFO)));
            rvsSetting.setInbox(cursor.getInt(cursor.getColumnIndex(INBOX)));
            rvsSetting.setOperation(cursor.getInt(cursor.getColumnIndex(OPERATION)));
            rvsSetting.setMaskedPhoneNumber(cursor.getInt(cursor.getColumnIndex(MASKED_PHONE_NUMBER)));
            // The fleet rows come from a second query that runs while this cursor is still open.
            rvsSetting.setFleetInfo(getFleetRevisions(db));
        }
        cursor.close();
        return rvsSetting;
    }

    /**
     * get inbox number from user setting table
     */
    static synchronized int getInboxNumber(SQLiteDatabase db) {
        // Returns 0 both when the table is empty and when the stored count is 0, so callers cannot
        // tell the two cases apart.
        String query = "SELECT " + INBOX + " FROM " + RVSSettingDB.TABLE_USER_SETTING;
        Cursor cursor = db.rawQuery(query, null);
        int totalInbox = 0;
        if (!(cursor.isClosed()) && cursor.moveToFirst()) {
            totalInbox = cursor.getInt(0);
        }
        cursor.close();
        return totalInbox;
    }

    /**
     * increase or reduce inbox number
     * true : increase and false: reduce
     */
    static void updateInboxNumber(SQLiteDatabase db, boolean isCrease) {

        // Neither statement filters by row, apart from the decrement guard, so each one changes
        // the inbox value of every UserSetting row.
        if(isCrease) {
            String query = "UPDATE " + RVSSettingDB.TABLE_USER_SETTING + " SET " + INBOX + " = " + INBOX + "+1";
            db.execSQL(query);
        }
        else{
            // The WHERE inbox>0 guard keeps the count from going negative: a count of 1 becomes 0,
            // and a further decrement matches no row and leaves it at 0.
            String query = "UPDATE " + RVSSettingDB.TABLE_USER_SETTING + " SET " + INBOX + " = " + INBOX + "-1" + " WHERE " + INBOX + ">0";
            db.execSQL(query);
        }
    }

    static void addRVSSetting(SQLiteDatabase db, RVSSetting rvsSetting) {
        ContentValues values = new ContentValues();
        values.put(RVSSettingDB.USER_INFO, rvsSetting.getUserInfo());
        values.put(RVSSettingDB.INBOX, rvsSetting.getInbox());
        values.put(RVSSettingDB.OPERATION, rvsSetting.getOperation());
        values.put(RVSSettingDB.VERSION, rvsSetting.getVersion());
        values.put(RVSSettingDB.MASKED_PHONE_NUMBER, rvsSetting.getMaskedPhoneNumber());
        // updating row
        int result = db.update(RVSSettingDB.TABLE_USER_SETTING, values, null, null);
        if (result == 0) {
            db.insert(RVSSettingDB.TABLE_USER_SETTING, null, values);
        }
        // Each fleet revision is upserted by fleetId in the same way. For example, with fleet A
        // stored and A and B incoming, A is updated and B is inserted, while stored fleets missing
        // from the list stay as they were.
        for (FleetRevision fleetRevision : rvsSetting.getFleetInfo()) {
            values = new ContentValues();
            values.put(RVSSettingDB.FLEET_ID, fleetRevision.getFleetId());
            values.put(RVSSettingDB.FLEET_FARE, fleetRevision.getFleetFare());
            values.put(RVSSettingDB.FLEET_INFO, fleetRevision.getFleetInfo());
            values.put(RVSSettingDB.FARE_NORMAL, fleetRevision.getFareNormal());
            values.put(RVSSettingDB.VEHICLE_TYPE, fleetRevision.getVehicleType());
            values.put(RVSSettingDB.FARE_FLAT, fleetRevision.getFareFlat());
            values.put(RVSSettingDB.FARE_LOCATION, fleetRevision.getFareLocation());
            // updating row
            result = db.update(RVSSettingDB.TABLE_FLEET_SETTING, values, FLEET_ID + "=?", new String[]{fleetRevision.getFleetId()});
            if (result == 0) {
                db.insert(RVSSettingDB.TABLE_FLEET_SETTING, null, values);
            }
        }
        // The handle passed in is closed here, so the caller cannot run further statements on it
        // after this returns.
        db.close();
    }

    /**
     * Reads every FleetSetting row in table order into a new list, and an empty table gives an
     * empty list rather than null.
     */
    private static List<FleetRevision> getFleetRevisions(SQLiteDatabase db) {
        List<FleetRevision> fleetRevisionList = new ArrayList<>();
        String query = "SELECT * FROM " + RVSSettingDB.TABLE_FLEET_SETTING;

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                FleetRevision fleetRevision = new FleetRevision();
                fleetRevision.setFleetId(cursor.getString(cursor.getColumnIndex(FLEET_ID)));
                fleetRevision.setFareFlat(cursor.getInt(cursor.getColumnIndex(FARE_FLAT)));
                fleetRevision.setFareLocation(cursor.getInt(cursor.getColumnIndex(FARE_LOCATION)));
                fleetRevision.setFareNormal(cursor.getInt(cursor.getColumnIndex(FARE_NORMAL)));
                fleetRevision.setFleetFare(cursor.getInt(cursor.getColumnIndex(FLEET_FARE)));
                fleetRevision.setFleetInfo(cursor.getInt(cursor.getColumnIndex(FLEET_INFO)));
                fleetRevision.setVehicleType(cursor.getInt(cursor.getColumnIndex(VEHICLE_TYPE)));

                fleetRevisionList.add(fleetRevision);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return fleetRevisionList;
    }

}
