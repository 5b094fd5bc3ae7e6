/*
 * Persists a single working-state record and two reference lists in SQLite through static helpers
 * that each take an already open SQLiteDatabase supplied by the caller. The Operation table is
 * treated as one row: every write updates with no WHERE clause, and the upsert helpers insert only
 * when that update touched nothing. The VehiclePlate and Vehicle tables are wiped and refilled as
 * whole lists. The per-type flag lookups join the two sides by matching the Operation row's stored
 * vehicle type against the ty column of the Vehicle table, so addVehicleType should run before
 * those lookups can return true.
 */
package com.mivitra.taxidriver.client.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.mivitra.taxidriver.client.core.model.setting.Operation;
import com.mivitra.taxidriver.client.core.model.setting.PlateNumber;
import com.mivitra.taxidriver.client.core.model.setting.Shift;
import com.mivitra.taxidriver.client.core.model.setting.Vehicle;
import com.mivitra.taxidriver.client.core.model.setting.VehicleType;

import java.util.ArrayList;
import java.util.List;

class OperationDB {
    /**
     * Package-visible table names; other classes in this package can refer to them, and clear and
     * the delete calls here use them to wipe whole tables.
     */
    static final String TABLE_OPERATION = "Operation";
    static final String TABLE_VEHICLE = "Vehicle";
    static final String TABLE_VEHICLE_PLATE = "VehiclePlate";
    /**
     * Column names of the one-row Operation table; V_ columns hold the selected vehicle, written
     * together by getContentValues.
     */
    private static final String STATUS = "STATUS";
    private static final String LIKED = "LIKED";
    private static final String DISLIKED = "DISLIKED";
    private static final String V_VEHICLE_ID = "V_VEHICLE_ID";
    private static final String V_TYPE = "V_TYPE";
    private static final String V_PLATE_NUMBER = "V_PLATE_NUMBER";
    private static final String V_VEHICLE_NUMBER = "V_VEHICLE_NUMBER";
    private static final String V_HW_METER = "V_HW_METER";
    private static final String TIME_ZONE = "TIME_ZONE";

    /**
     * Shift columns of the Operation row, written by addOperation and read back by getShift;
     * s_full holds 1 or 0.
     */
    private static final String S_SHIFT_ID = "s_shiftId";
    private static final String S_S_NAME = "s_name";
    private static final String S_FULL = "s_full";
    private static final String S_MON = "s_Mon";
    private static final String S_TUE = "s_Tue";
    private static final String S_WED = "s_Wed";
    private static final String S_THU = "s_Thu";
    private static final String S_FRI = "s_Fri";
    private static final String S_SAT = "s_Sat";
    private static final String S_SUN = "s_Sun";
    /**
     * Queue and timing columns; TIME and TIME_UPDATED_DURATION are written by addTime and
     * updateDuration and read together by getTime.
     */
    private static final String QUEUE_ID = "queueId";
    private static final String IS_JOINED_QUEUE = "joined_queue";
    private static final String TIME = "time";
    private static final String TIME_UPDATED_DURATION = "time_update_duration";
    private static final String POSITION = "position";
    // vehicle plate table
    private static final String VP_ID = "vp_id";
    private static final String VP_PLATE_NUMBER = "vp_plate_number";
    private static final String VP_TYPE = "vp_type";
    private static final String VP_VEHICLE_NUMBER = "VP_VEHICLE_NUMBER";

    // vehicle type table
    private static final String VEHICLE_TYPE = "ty";
    private static final String HIDE_DES_RV = "hideDesRV";
    private static final String CAR_HAILING = "carHailing";
    private static final String HIDE_DES_OD = "hideDesOD";
    private static final String ETA_BEFORE_ACCEPT = "etaBeforeAccept";
    private static final String ETA_AFTER_ACCEPT = "etaAfterAccept";
    private static final String HIDE_PRICE = "hp";
    /**
     * Every flag column is TEXT holding the literal "true" or "false"; the readers treat any other
     * value, including NULL, as false.
     */
    static final String CREATE_TABLE_VEHICLE = "CREATE TABLE " + OperationDB.TABLE_VEHICLE + "(" +
            VEHICLE_TYPE + " TEXT, " +
            HIDE_DES_RV + " TEXT, " +
            CAR_HAILING + " TEXT, " +
            ETA_BEFORE_ACCEPT + " TEXT, " +
            ETA_AFTER_ACCEPT + " TEXT, " +
            HIDE_DES_OD + " TEXT, " +
            HIDE_PRICE + " TEXT)";


    /**
     * No key or uniqueness constraint, so duplicate plates in the input list are stored as
     * duplicates.
     */
    static final String CREATE_TABLE_VEHICLE_PLATE = "CREATE TABLE " + OperationDB.TABLE_VEHICLE_PLATE + "(" +
            VP_ID + " TEXT, " +
            VP_PLATE_NUMBER + " TEXT, " +
            VP_TYPE + " TEXT," +
            VP_VEHICLE_NUMBER + " TEXT)";

    /**
     * No primary key, so one row is kept only by the update-then-insert pattern of the writers.
     * The declared type LONG has numeric affinity in SQLite, and getLong reads the stored values
     * back as numbers.
     */
    static final String CREATE_TABLE_INFO = "CREATE TABLE " + OperationDB.TABLE_OPERATION + "(" +
            TIME_ZONE + " TEXT," +
            STATUS + " INTEGER," +
            LIKED + " INTEGER," +
            DISLIKED + " INTEGER," +
            V_TYPE + " TEXT," +
            V_VEHICLE_ID + " TEXT," +
            V_PLATE_NUMBER + " TEXT," +
            V_HW_METER + " TEXT, " +
            S_SHIFT_ID + " TEXT," +
            S_S_NAME + " TEXT," +
            S_FULL + " INTEGER," +
            S_MON + " TEXT," +
            S_TUE + " TEXT," +
            S_WED + " TEXT," +
            S_THU + " TEXT," +
            S_FRI + " TEXT," +
            S_SAT + " TEXT," +
            S_SUN + " TEXT," +
            QUEUE_ID + " TEXT," +
            IS_JOINED_QUEUE + " TEXT," +
            POSITION + " TEXT," +
            TIME + " LONG," +
            TIME_UPDATED_DURATION + " LONG," +
            V_VEHICLE_NUMBER + " TEXT)";

    /**
     * Only the first row is read and only timezone, liked, disliked and status are filled; vehicle
     * and shift come from getVehicle and getShift. Returns null when the table is empty.
     */
    static Operation getOperation(SQLiteDatabase sqLiteDatabase){
        Operation operation = null;
        String queryCheck = "SELECT * FROM " + OperationDB.TABLE_OPERATION;
        Cursor queryCheckCursor = sqLiteDatabase.rawQuery(queryCheck, null);

        if (queryCheckCursor.moveToFirst()) {
            operation = new Operation();
            operation.setTimezone(queryCheckCursor.getString(queryCheckCursor.getColumnIndex(TIME_ZONE)));
            operation.setLiked(queryCheckCursor.getInt(queryCheckCursor.getColumnIndex(LIKED)));
            operation.setDisLiked(queryCheckCursor.getInt(queryCheckCursor.getColumnIndex(DISLIKED)));
            operation.setStatus(queryCheckCursor.getInt(queryCheckCursor.getColumnIndex(STATUS)));
            operation.setStatus(queryCheckCursor.getInt(queryCheckCursor.getColumnIndex(STATUS)));
        }
        queryCheckCursor.close();

        return operation;
    }

    /**
     * Returns 2 when the Operation table has no row. It does not insert a default row.
     */
    static int getStatusDriver(SQLiteDatabase sqLiteDatabase){
        int status = 2;

        String queryCheck = "SELECT " + STATUS + " FROM " + OperationDB.TABLE_OPERATION;
        Cursor queryCheckCursor = sqLiteDatabase.rawQuery(queryCheck, null);

        if (queryCheckCursor.moveToFirst()) {
            status = queryCheckCursor.getInt(queryCheckCursor.getColumnIndex(STATUS));
            queryCheckCursor.close();
        }else{
            queryCheckCursor.close();
        }
        return status;
    }

    /**
     * Update only: with no Operation row this changes nothing, so the status stays unset and
     * getStatusDriver keeps returning 2.
     */
    static void updateStatusDriver(SQLiteDatabase sqLiteDatabase, int status){
        ContentValues newValues = new ContentValues();
        newValues.put(STATUS, status);
        sqLiteDatabase.update(TABLE_OPERATION, newValues, null, null);
    }

    /**
     * Returns null, not an empty list, when VehiclePlate has no rows, so callers must check for
     * null. Rows come back in the order the cursor yields them.
     */
    static List<PlateNumber> getPlateNumbers(SQLiteDatabase sqLiteDatabase){
        List<PlateNumber> plateNumbers = null;

        String queryCheck = "SELECT * FROM " + OperationDB.TABLE_VEHICLE_PLATE;
        Cursor queryCheckCursor = sqLiteDatabase.rawQuery(queryCheck, null);
        queryCheckCursor.moveToFirst();
        if (queryCheckCursor.moveToFirst()) {
            plateNumbers = new ArrayList<>();
            // Walks the cursor until it passes the last row; moveToNext at the end of the loop
            // body advances it, and without that call the loop would never end.
            while (!queryCheckCursor.isAfterLast()) {
                PlateNumber plateNumber = new PlateNumber();
                plateNumber.set_id(queryCheckCursor.getString(queryCheckCursor.getColumnIndex(VP_ID)));
                plateNumber.setPlateNumber(queryCheckCursor.getString(queryCheckCursor.getColumnIndex(VP_PLATE_NUMBER)));
                plateNumber.setType(queryCheckCursor.getString(queryCheckCursor.getColumnIndex(VP_TYPE)));
                plateNumber.setVhcId(queryCheckCursor.getString(queryCheckCursor.getColumnIndex(VP_VEHICLE_NUMBER)));
                plateNumbers.add(plateNumber);
                queryCheckCursor.moveToNext();
            }
        }
        queryCheckCursor.close();
        return plateNumbers;
    }

    /**
     * Replaces the whole plate list: the "1" WHERE clause matches every row. plateNumbers must be
     * non-null, because the for-each loop dereferences it; an empty list leaves the table empty.
     */
    static void addPlateNumbers(SQLiteDatabase sqLiteDatabase, List<PlateNumber> plateNumbers){
        sqLiteDatabase.delete(TABLE_VEHICLE_PLATE, "1", null);
        for (PlateNumber plateNumber : plateNumbers) {
            ContentValues values = new ContentValues();
            values.put(VP_ID, plateNumber.get_id());
            values.put(VP_PLATE_NUMBER, plateNumber.getPlateNumber());
            // A plate without a type is stored with an empty string rather than NULL, so
            // getPlateNumbers reads "" for it.
            if (plateNumber.getType() != null) {
                values.put(VP_TYPE, plateNumber.getType().getName());
            } else {
                values.put(VP_TYPE, "");
            }
            values.put(VP_VEHICLE_NUMBER, plateNumber.getVhcId());
            sqLiteDatabase.insert(TABLE_VEHICLE_PLATE, null, values);
        }
    }

    /**
     * Replaces the whole type table. A null or empty list leaves it empty, and the check that
     * follows then clears any stored selection.
     */
    static void addVehicleType(SQLiteDatabase sqLiteDatabase, List<VehicleType> plateNumbers){
        sqLiteDatabase.delete(TABLE_VEHICLE, "1", null);
        if (plateNumbers != null && !plateNumbers.isEmpty()) {
            for (VehicleType plateNumber : plateNumbers) {
                ContentValues values = new ContentValues();
                values.put(VEHICLE_TYPE, plateNumber.getTy());
                // Each boolean is written as "true" or "false" text, which is the form the is*
                // readers compare against.
                values.put(HIDE_DES_RV, plateNumber.isHideDesRV() ? "true" : "false");
                values.put(CAR_HAILING, plateNumber.isCh() ? "true" : "false");
                values.put(HIDE_DES_OD, plateNumber.isHideDesOD() ? "true" : "false");
                values.put(ETA_BEFORE_ACCEPT, plateNumber.isEb() ? "true" : "false");
                values.put(ETA_AFTER_ACCEPT, plateNumber.isEa() ? "true" : "false");
                values.put(HIDE_PRICE, plateNumber.isHp() ? "true" : "false");
                sqLiteDatabase.insert(TABLE_VEHICLE, null, values);
            }
        }

        // clear the selected vehicle type if it no longer exists
        String queryCheck = "SELECT " + V_TYPE + " FROM " + TABLE_OPERATION;
        // Re-checks the Operation row's selected type against the freshly written table. For
        // example, with V_TYPE "A" and a new list holding only "B", no row matches and V_TYPE is
        // set to "". An empty or NULL selection is left untouched.
        Cursor queryCheckCursor = sqLiteDatabase.rawQuery(queryCheck, null);
        if (queryCheckCursor.moveToFirst()) {
            String vhcTy = queryCheckCursor.getString(0);
            if (!TextUtils.isEmpty(vhcTy)) {
                String[] selectionArgs = {vhcTy};
                // The first cursor is closed before the variable is reused for the lookup, so it
                // is not left open.
                queryCheckCursor.close();
                queryCheck = "select * from " + OperationDB.TABLE_VEHICLE + " where " + VEHICLE_TYPE + "= ?";
                queryCheckCursor = sqLiteDatabase.rawQuery(queryCheck, selectionArgs);
                if (!queryCheckCursor.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put(V_TYPE, "");
                    sqLiteDatabase.update(TABLE_OPERATION, values, null, null);
                }
                queryCheckCursor.close();
            }
        }
        queryCheckCursor.close();
    }

    /**
     * Reads one flag for the given type, and vhcType must be non-null because rawQuery will not
     * bind a null argument. It is true only when a matching row exists and its text is exactly
     * "true"; an unknown type gives false. If several rows share the type, the first row the
     * cursor returns decides.
     */
    static boolean isHideDesRV(SQLiteDatabase sqLiteDatabase, String vhcType){
        String[] selectionArgs = {vhcType};
        String queryCheck = "select " + HIDE_DES_RV + " from " + OperationDB.TABLE_VEHICLE + " where " + VEHICLE_TYPE + "= ?";
        Cursor queryCheckCursor = sqLiteDatabase.rawQuery(queryCheck, selectionArgs);
        boolean isHide = false;
        if(queryCheckCursor.moveToFirst()) {
            isHide = "true".equals(queryCheckCursor.getString(0));
        }
        queryCheckCursor.close();
        return isHide;
    }

    /**
     * Same lookup pattern as isHideDesRV, reading the etaAfterAccept column; vhcType must be
     * non-null.
     */
    static boolean isEa(SQLiteDatabase sqLiteDatabase, String vhcType){
        String[] selectionArgs = {vhcType};
        String queryCheck = "select " + ETA_AFTER_ACCEPT + " from " + OperationDB.TABLE_VEHICLE + " where " + VEHICLE_TYPE + "= ?";
        Cursor queryCheckCursor = sqLiteDatabase.rawQuery(queryCheck, selectionArgs);
        boolean isHide = false;
        if(queryCheckCursor.moveToFirst()) {
            isHide = "true".equals(queryCheckCursor.getString(0));
        }
        queryCheckCursor.close();
        return isHide;
    }

    /**
     * Same lookup pattern, reading the etaBeforeAccept column; vhcType must be non-null.
     */
    static boolean isEb(SQLiteDatabase sqLiteDatabase, String vhcType){
        String[] selectionArgs = {vhcType};
        String queryCheck = "select " + ETA_BEFORE_ACCEPT + " from " + OperationDB.TABLE_VEHICLE + " where " + VEHICLE_TYPE + "= ?";
        Cursor queryCheckCursor = sqLiteDatabase.rawQuery(queryCheck, selectionArgs);
        boolean isHide = false;
        if(queryCheckCursor.moveToFirst()) {
            isHide = "true".equals(queryCheckCursor.getString(0));
        }
        queryCheckCursor.close();
        return isHide;
    }

    /**
     * Same lookup pattern, reading the hideDesOD column; vhcType must be non-null.
     */
    static boolean isHideDesOD(SQLiteDatabase sqLiteDatabase, String vhcType){
        String[] selectionArgs = {vhcType};
        String queryCheck = "select " + HIDE_DES_OD + " from " + OperationDB.TABLE_VEHICLE + " where " + VEHICLE_TYPE + "= ?";
        Cursor queryCheckCursor = sqLiteDatabase.rawQuery(queryCheck, selectionArgs);
        boolean isHide = false;
        if(queryCheckCursor.moveToFirst()) {
            isHide = "true".equals(queryCheckCursor.getString(0));
        }
        queryCheckCursor.close();
        return isHide;
    }

    /**
     * Same lookup pattern, reading the hp column; the overload below supplies the type from the
     * Operation row instead of the caller.
     */
    static boolean isHidePrice(SQLiteDatabase sqLiteDatabase, String vhcType){
        String[] selectionArgs = {vhcType};
        String queryCheck = "select " + HIDE_PRICE + " from " + OperationDB.TABLE_VEHICLE + " where " + VEHICLE_TYPE + "= ?";
        Cursor queryCheckCursor = sqLiteDatabase.rawQuery(queryCheck, selectionArgs);
        boolean isHide = false;
        if(queryCheckCursor.moveToFirst()) {
            isHide = "true".equals(queryCheckCursor.getString(0));
        }
        queryCheckCursor.close();
        return isHide;
    }

    /**
     * Looks up hide-price for the vehicle type stored in the Operation row. When there is no row,
     * or the row has no type, the result is false.
     */
    static boolean isHidePrice(SQLiteDatabase sqLiteDatabase){
        String vhcType = null;
        String queryCheck = "SELECT " + V_TYPE + " FROM " + OperationDB.TABLE_OPERATION;
        Cursor queryCheckCursor = sqLiteDatabase.rawQuery(queryCheck, null);
        if(queryCheckCursor.moveToFirst()) {
            vhcType = queryCheckCursor.getString(0);
        }
        queryCheckCursor.close();
        // An empty-string type is not caught here; it goes on to the query, matches no row and
        // still gives false.
        if (vhcType == null) {
            return false;
        }
        // rawQuery binds this argument as the value compared to the type column; it refuses a null
        // argument, so a missing type has already returned false above.
        String[] selectionArgs = {vhcType};
        queryCheck = "select " + HIDE_PRICE + " from " + OperationDB.TABLE_VEHICLE + " where " + VEHICLE_TYPE + "= ?";
        queryCheckCursor = sqLiteDatabase.rawQuery(queryCheck, selectionArgs);
        boolean isHide = false;
        if(queryCheckCursor.moveToFirst()) {
            isHide = "true".equals(queryCheckCursor.getString(0));
        }
        queryCheckCursor.close();
        return isHide;
    }

    /**
     * Update only; without an existing Operation row the plate is not stored.
     */
    static void updatePlateNumber(SQLiteDatabase sqLiteDatabase, String plateNumber) {
        ContentValues newValues = new ContentValues();
        newValues.put(V_PLATE_NUMBER, plateNumber);
        sqLiteDatabase.update(TABLE_OPERATION, newValues, null, null);
    }

    /**
     * The increment runs inside SQL, so no separate read is needed. If the column is NULL, as it
     * is in a row created by addVehicle or addTime, NULL + 1 stays NULL. With no row, nothing
     * changes.
     */
    static void updateLike(SQLiteDatabase sqLiteDatabase, boolean isLike) {
        if (isLike) {
            String UPDATE_TABLE = "UPDATE " + TABLE_OPERATION + " SET " + LIKED + " = " + LIKED + " +1 ";
            sqLiteDatabase.execSQL(UPDATE_TABLE);
        } else {
            String UPDATE_TABLE = "UPDATE " + TABLE_OPERATION + " SET " + DISLIKED + " = " + DISLIKED + " +1 ";
            sqLiteDatabase.execSQL(UPDATE_TABLE);
        }
    }

    /**
     * Builds the vehicle from the first Operation row, or returns null when there is none;
     * hwMetered is true only for the stored text "true".
     */
    static Vehicle getVehicle(SQLiteDatabase sqLiteDatabase){
        Vehicle vehicle = null;
        String queryCheck = "SELECT * FROM " + OperationDB.TABLE_OPERATION;
        Cursor queryCheckCursor = sqLiteDatabase.rawQuery(queryCheck, null);
        if (queryCheckCursor.moveToFirst()) {
            vehicle = new Vehicle();
            vehicle.setVehicleId(queryCheckCursor.getString(queryCheckCursor.getColumnIndex(V_VEHICLE_ID)));
            vehicle.setType(queryCheckCursor.getString(queryCheckCursor.getColumnIndex(V_TYPE)));
            vehicle.setPlateNumber(queryCheckCursor.getString(queryCheckCursor.getColumnIndex(V_PLATE_NUMBER)));
            vehicle.setVhcId(queryCheckCursor.getString(queryCheckCursor.getColumnIndex(V_VEHICLE_NUMBER)));
            vehicle.setHwMetered("true".equals(queryCheckCursor.getString(queryCheckCursor.getColumnIndex(V_HW_METER))));
        }
        queryCheckCursor.close();
        return vehicle;
    }

    /**
     * Two-step lookup: it reads V_TYPE from the Operation row, then that type's carHailing flag.
     * It returns false when there is no row, the type is NULL or unknown, or the flag is not
     * "true".
     */
    static boolean getCarHailing(SQLiteDatabase sqLiteDatabase) {
        String vhcType = null;
        String queryCheck = "SELECT " + V_TYPE + " FROM " + OperationDB.TABLE_OPERATION;
        Cursor queryCheckCursor = sqLiteDatabase.rawQuery(queryCheck, null);
        if(queryCheckCursor.moveToFirst()) {
            vhcType = queryCheckCursor.getString(0);
        }
        queryCheckCursor.close();
        if (vhcType == null) {
            return false;
        }
        String[] selectionArgs = {vhcType};
        queryCheck = "select " + CAR_HAILING + " from " + OperationDB.TABLE_VEHICLE + " where " + VEHICLE_TYPE + "= ?";
        queryCheckCursor = sqLiteDatabase.rawQuery(queryCheck, selectionArgs);
        boolean isHide = false;
        if(queryCheckCursor.moveToFirst()) {
            isHide = "true".equals(queryCheckCursor.getString(0));
        }
        queryCheckCursor.close();
        return isHide;
    }

    /**
     * Returns the stored plate only when V_TYPE is non-empty and either that type still exists in
     * the Vehicle table or BookDB.getBook returns non-null. Otherwise it returns null. Example:
     * plate "P1" with type "A" after addVehicleType dropped "A" leaves V_TYPE as "", so the result
     * is null.
     */
    static String getPlateNumber(SQLiteDatabase sqLiteDatabase) {
        String plateNumber = null;
        String queryCheck = "SELECT " + V_PLATE_NUMBER+ "," + V_TYPE + " FROM " + OperationDB.TABLE_OPERATION;
        Cursor queryCheckCursor = sqLiteDatabase.rawQuery(queryCheck, null);
        if (queryCheckCursor.moveToFirst()) {
            String storedPlate = queryCheckCursor.getString(0);
            String vhcType = queryCheckCursor.getString(1);
            // the plate is only returned when a vehicle type is set and known (or a booking exists)
            if (!TextUtils.isEmpty(vhcType)) {
                String[] selectionArgs = {vhcType};
                queryCheckCursor.close();
                queryCheck = "select * from " + OperationDB.TABLE_VEHICLE + " where " + VEHICLE_TYPE + "= ?";
                queryCheckCursor = sqLiteDatabase.rawQuery(queryCheck, selectionArgs);
                // The Vehicle lookup comes first, so BookDB.getBook is queried only when the type
                // is not found.
                boolean isExits = queryCheckCursor.moveToFirst() || BookDB.getBook(sqLiteDatabase) != null;
                queryCheckCursor.close();
                if (isExits) {
                    plateNumber = storedPlate;
                }
            }
        }
        queryCheckCursor.close();
        return plateNumber;
    }

    /**
     * Returns null without a row; it can return "" after addVehicleType has cleared an unknown
     * selection.
     */
    static String getVehicleType(SQLiteDatabase sqLiteDatabase){
        String vehicleType = null;
        String queryCheck = "SELECT " + V_TYPE + " FROM " + OperationDB.TABLE_OPERATION;
        Cursor queryCheckCursor = sqLiteDatabase.rawQuery(queryCheck, null);
        if (queryCheckCursor.moveToFirst()) {
            vehicleType = queryCheckCursor.getString(0);
            queryCheckCursor.close();
        }else{
            queryCheckCursor.close();
        }
        return vehicleType;
    }

    /**
     * Reads the shift columns of the first Operation row, or returns null when there is none. The
     * full flag is read back as the 1 or 0 that addOperation writes.
     */
    static Shift getShift(SQLiteDatabase sqLiteDatabase){
        Shift shift = null;
        String queryCheck = "SELECT * FROM " + OperationDB.TABLE_OPERATION;
        Cursor queryCheckCursor = sqLiteDatabase.rawQuery(queryCheck, null);

        if (queryCheckCursor.moveToFirst()) {
            shift = new Shift();
            shift.setShiftId(queryCheckCursor.getString(queryCheckCursor.getColumnIndex(S_SHIFT_ID)));
            shift.setName(queryCheckCursor.getString(queryCheckCursor.getColumnIndex(S_S_NAME)));
            shift.setFull(queryCheckCursor.getInt(queryCheckCursor.getColumnIndex(S_FULL)));
            shift.setMon(queryCheckCursor.getString(queryCheckCursor.getColumnIndex(S_MON)));
            shift.setTue(queryCheckCursor.getString(queryCheckCursor.getColumnIndex(S_TUE)));
            shift.setWed(queryCheckCursor.getString(queryCheckCursor.getColumnIndex(S_WED)));
            shift.setThu(queryCheckCursor.getString(queryCheckCursor.getColumnIndex(S_THU)));
            shift.setFri(queryCheckCursor.getString(queryCheckCursor.getColumnIndex(S_FRI)));
            shift.setSat(queryCheckCursor.getString(queryCheckCursor.getColumnIndex(S_SAT)));
            shift.setSun(queryCheckCursor.getString(queryCheckCursor.getColumnIndex(S_SUN)));
        }
        queryCheckCursor.close();
        return shift;
    }

    /**
     * operation.getShift() and operation.getVehicle() must be non-null, since their getters are
     * called directly. Queue, position and time columns are not in the values, so an update keeps
     * them; a fresh insert leaves them NULL.
     */
    static void addOperation(SQLiteDatabase sqLiteDatabase, Operation operation){
        ContentValues values = new ContentValues();
        values.put(DISLIKED, operation.getDisLiked());
        values.put(TIME_ZONE, operation.getTimezone());
        values.put(LIKED, operation.getLiked());
        values.put(STATUS, operation.getStatus());
        // Adds the vehicle columns into the same values object, so operation, vehicle and shift
        // fields land in one update or insert.
        values = getContentValues(operation.getVehicle(), values);
        values.put(S_SHIFT_ID, operation.getShift().getShiftId());
        values.put(S_S_NAME, operation.getShift().getName());
        values.put(S_FULL, operation.getShift().isFull() ? 1 : 0);
        values.put(S_MON, operation.getShift().getMon());
        values.put(S_TUE, operation.getShift().getTue());
        values.put(S_WED, operation.getShift().getWed());
        values.put(S_THU, operation.getShift().getThu());
        values.put(S_FRI, operation.getShift().getFri());
        values.put(S_SAT, operation.getShift().getSat());
        values.put(S_SUN, operation.getShift().getSun());
        // update the single row, or insert it if none exists
        int up = sqLiteDatabase.update(TABLE_OPERATION, values, null, null);
        if (up == 0) {
            sqLiteDatabase.insert(TABLE_OPERATION, null, values);
        }
    }

    /**
     * Writes just the vehicle columns. If no row exists it inserts one whose other columns are
     * NULL, so LIKED and DISLIKED then stay NULL under updateLike.
     */
    static void addVehicle(SQLiteDatabase sqLiteDatabase, Vehicle vehicle){
        ContentValues values = new ContentValues();
        values = getContentValues(vehicle, values);
        // update the single row, or insert it if none exists
        int up = sqLiteDatabase.update(TABLE_OPERATION, values, null, null);
        if (up == 0) {
            sqLiteDatabase.insert(TABLE_OPERATION, null, values);
        }
    }

    /**
     * A null or empty queueId marks the queue as not joined, and any other value marks it joined.
     */
    static void addQueueId(SQLiteDatabase sqLiteDatabase, String queueId){
        ContentValues values = new ContentValues();
        values.put(QUEUE_ID, queueId);
        // update the single row, or insert it if none exists
        int up = sqLiteDatabase.update(TABLE_OPERATION, values, null, null);
        if (up == 0) {
            sqLiteDatabase.insert(TABLE_OPERATION, null, values);
        }
        // Runs after the upsert because setJoinQueue only updates, so it relies on the row the
        // upsert guarantees.
        setJoinQueue(sqLiteDatabase, !TextUtils.isEmpty(queueId));
    }

    /**
     * Returns null when there is no row or no queue id has been stored.
     */
    static String getQueueId(SQLiteDatabase sqLiteDatabase) {
        String queueId = null;
        String queryCheck = "SELECT " + QUEUE_ID + " FROM " + OperationDB.TABLE_OPERATION;
        Cursor queryCheckCursor = sqLiteDatabase.rawQuery(queryCheck, null);
        if (queryCheckCursor.moveToFirst()) {
            queueId = queryCheckCursor.getString(0);
            queryCheckCursor.close();
        } else {
            queryCheckCursor.close();
        }
        return queueId;
    }

    /**
     * True only when the stored text is exactly "true"; a missing row or a NULL value reads as
     * false.
     */
    static boolean isJoinedQueue(SQLiteDatabase sqLiteDatabase) {
        boolean isJoinedQueue = false;
        String queryCheck = "SELECT " + IS_JOINED_QUEUE + " FROM " + OperationDB.TABLE_OPERATION;
        Cursor queryCheckCursor = sqLiteDatabase.rawQuery(queryCheck, null);
        if (queryCheckCursor.moveToFirst()) {
            isJoinedQueue = "true".equals(queryCheckCursor.getString(0));
        }
        queryCheckCursor.close();
        return isJoinedQueue;
    }

    /**
     * Reads the stored vehicle's hw-meter text, which getContentValues writes as "true" or
     * "false"; a missing row gives false.
     */
    static boolean isVehicleHw(SQLiteDatabase sqLiteDatabase) {
        boolean isJoinedQueue = false;
        String queryCheck = "SELECT " + V_HW_METER + " FROM " + TABLE_OPERATION;
        Cursor queryCheckCursor = sqLiteDatabase.rawQuery(queryCheck, null);
        if (queryCheckCursor.moveToFirst()) {
            isJoinedQueue = "true".equals(queryCheckCursor.getString(0));
        }
        queryCheckCursor.close();
        return isJoinedQueue;
    }

    /**
     * Update only; on an empty table the flag is lost. addQueueId calls it after making sure a row
     * exists.
     */
    static void setJoinQueue(SQLiteDatabase sqLiteDatabase, boolean isJoined){
        ContentValues values = new ContentValues();
        values.put(IS_JOINED_QUEUE, isJoined ? "true" : "false");
        sqLiteDatabase.update(TABLE_OPERATION, values, null, null);
    }

    /**
     * Stores the given time together with SystemClock.elapsedRealtime() at the moment of the
     * write, so getTime can derive a value relative to that clock.
     */
    static void addTime(SQLiteDatabase sqLiteDatabase, long time){
        ContentValues values = new ContentValues();
        values.put(TIME, time);
        values.put(TIME_UPDATED_DURATION, SystemClock.elapsedRealtime());
        // update the single row, or insert it if none exists
        int up = sqLiteDatabase.update(TABLE_OPERATION, values, null, null);
        if (up == 0) {
            sqLiteDatabase.insert(TABLE_OPERATION, null, values);
        }
    }

    /**
     * Returns TIME_UPDATED_DURATION minus TIME when TIME is above zero, and 0 otherwise or when
     * there is no row. Example: addTime(5000) at elapsedRealtime 120000 stores 5000 and 120000,
     * and getTime then returns 115000.
     */
    static long getTime(SQLiteDatabase sqLiteDatabase) {
        long time = 0;

        String queryCheck = "SELECT " + TIME + "," +  TIME_UPDATED_DURATION + " FROM " + OperationDB.TABLE_OPERATION;
        Cursor queryCheckCursor = sqLiteDatabase.rawQuery(queryCheck, null);

        if (queryCheckCursor.moveToFirst()) {
            // The positive test reads column 0 with getInt although the full value is read with
            // getLong below.
            if (queryCheckCursor.getInt(0) > 0) {
                long lastUpdate = queryCheckCursor.getLong(1);
                time = lastUpdate - queryCheckCursor.getLong(0);
            }
        }
        queryCheckCursor.close();

        return time;
    }

    /**
     * Overwrites both timing columns with caller values instead of the clock, so later getTime
     * results are lastPause minus duration. Update only.
     */
    static void updateDuration(SQLiteDatabase sqLiteDatabase, long duration, long lastPause){
        ContentValues values = new ContentValues();
        values.put(TIME, duration);
        values.put(TIME_UPDATED_DURATION, lastPause);
        sqLiteDatabase.update(TABLE_OPERATION, values, null, null);
    }

    /**
     * Stores the position as given in a TEXT column, inserting the row if the table is empty.
     */
    static void addPosition(SQLiteDatabase sqLiteDatabase, String position){
        ContentValues values = new ContentValues();
        values.put(POSITION, position);
        // update the single row, or insert it if none exists
        int up = sqLiteDatabase.update(TABLE_OPERATION, values, null, null);
        if (up == 0) {
            sqLiteDatabase.insert(TABLE_OPERATION, null, values);
        }
    }

    /**
     * Returns null when there is no row or no position has been stored.
     */
    static String getPosition(SQLiteDatabase sqLiteDatabase) {
        String position = null;
        String queryCheck = "SELECT " + POSITION + " FROM " + OperationDB.TABLE_OPERATION;
        Cursor queryCheckCursor = sqLiteDatabase.rawQuery(queryCheck, null);
        if (queryCheckCursor.moveToFirst()) {
            position = queryCheckCursor.getString(0);
            queryCheckCursor.close();
        } else {
            queryCheckCursor.close();
        }
        return position;
    }

    /**
     * Empties Operation and VehiclePlate only; the Vehicle type table and its flags survive, so
     * the is* lookups still work once a type is stored again.
     */
    static void clear(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.delete(TABLE_OPERATION, "1", null);
        sqLiteDatabase.delete(TABLE_VEHICLE_PLATE, "1", null);
    }

    /**
     * Writes position, queue id and joined flag in one statement, so the three cannot be left
     * half-updated by separate calls; it inserts a row when the table is empty.
     */
    static void updateOperation(SQLiteDatabase sqLiteDatabase, boolean isQueue, String queueId, String position){
        ContentValues values = new ContentValues();
        values.put(POSITION, position);
        values.put(QUEUE_ID, queueId);
        values.put(IS_JOINED_QUEUE, isQueue ? "true" : "false");
        int up = sqLiteDatabase.update(TABLE_OPERATION, values, null, null);
        if (up == 0) {
            sqLiteDatabase.insert(TABLE_OPERATION, null, values);
        }
    }

    @NonNull
    private static ContentValues getContentValues(Vehicle vehicle, ContentValues values) {
        values.put(V_VEHICLE_ID, vehicle.getVehicleId());
        values.put(V_TYPE, vehicle.getType());
        values.put(V_PLATE_NUMBER, vehicle.getPlateNumber());
        values.put(V_VEHICLE_NUMBER, vehicle.getVhcId());
        values.put(V_HW_METER, vehicle.isHwMetered() ? "true" : "false");
        return values;
    }
}
