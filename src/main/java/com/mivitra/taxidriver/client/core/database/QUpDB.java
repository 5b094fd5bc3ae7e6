/*
 * Owns the SQLite file QUp.db at schema version 5 and defines its tables: swipe config, banners,
 * bookings, messages, fleet info, payment methods, currencies, operation, vehicles, plates, the
 * two revision setting tables and receipts, plus User and LocationTrack. Building the helper with
 * only a Context also deletes a set of older database files. On first open onCreate builds all of
 * these tables. On any version change, up or down, the other tables are dropped and rebuilt empty,
 * while User and LocationTrack are rebuilt with their rows copied across. The read and write
 * accessors open a fresh handle by path when the inherited one comes back closed.
 */
package com.mivitra.taxidriver.client.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.List;

class QUpDB extends SQLiteOpenHelper {

    /**
     * File name and schema version handed to SQLiteOpenHelper; a stored file whose version differs
     * from 5 triggers onUpgrade or onDowngrade the next time it is opened.
     */
    private static final String dbName = "QUp.db";
    private static final int dbVersion = 5;

    /**
     * Lets a caller choose the file name, cursor factory and version, and unlike the Context-only
     * constructor it deletes no older files.
     */
    QUpDB(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version){
        super(context, dbName, factory, version);

    }
    /**
     * The older files are deleted every time the helper is constructed; Context.deleteDatabase
     * just returns false when a file is not there, so repeated construction does no harm.
     */
    QUpDB(Context context) {
        super(context, dbName, null, dbVersion);

        // remove legacy database files that are no longer used
        context.deleteDatabase("booking.db");
        context.deleteDatabase("banner.db");
        context.deleteDatabase("driver_info.db");
        context.deleteDatabase("fleet_info.db");
        context.deleteDatabase("revision_setting.db");
        context.deleteDatabase("fare_location.db");
        context.deleteDatabase("fare_normal.db");
        context.deleteDatabase("fleet_fare.db");
        context.deleteDatabase("recentlocation.db");
        context.deleteDatabase("receipt.db");
        context.deleteDatabase("autoConfig.db");

        context.deleteDatabase("operation.db");
    }
    @Override
    public void onCreate(SQLiteDatabase database) {
        // createAllTables covers every table except User and LocationTrack, which are created only
        // here; the upgrade paths handle these two differently.
        createAllTables(database);
        database.execSQL("CREATE TABLE User(" + UserInfoDB.DATA_USER + ")");
        database.execSQL("CREATE TABLE LocationTrack(trackingBookId TEXT, trackingLocationLat DOUBLE, trackingLocationLon DOUBLE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Dropping must come first, because apart from SwipeConfig the statements in
        // createAllTables have no IF NOT EXISTS and would fail on tables still present. Rows in
        // those tables are lost, while User and LocationTrack go through updateUserTable to keep
        // theirs.
        deleteAllTables(database);
        createAllTables(database);
        updateUserTable(database, "User", UserInfoDB.DATA_USER);
        updateUserTable(database, "LocationTrack", "trackingBookId TEXT, trackingLocationLat DOUBLE, trackingLocationLon DOUBLE");
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        deleteAllTables(database);
        createAllTables(database);
        updateUserTable(database, "User", UserInfoDB.DATA_USER);
        updateUserTable(database, "LocationTrack", "trackingBookId TEXT, trackingLocationLat DOUBLE, trackingLocationLon DOUBLE");
    }

    /**
     * Rebuilds a table to a new column definition while keeping its rows: it renames the old table
     * to name_backup, creates the new one, copies only the columns returned by
     * DBHelperUtil.getTableColumns, then drops the backup. New columns that are not copied are
     * left NULL, and the table must already exist for the rename to succeed. For example,
     * LocationTrack comes back with the same three columns and the same rows.
     */
    private void updateUserTable(SQLiteDatabase db, String tableName, String tableColumns) {
        List<String> columns = DBHelperUtil.getTableColumns(db, tableName, tableColumns);
        String cols = TextUtils.join(", ", columns);
        db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tableName + "_backup");
        db.execSQL("CREATE TABLE " + tableName + "(" + tableColumns + ")");
        db.execSQL("INSERT INTO " + tableName + "(" + cols + ") SELECT " + cols + " FROM " + tableName + "_backup");
        db.execSQL("DROP TABLE " + tableName + "_backup");
    }

    /**
     * The FleetSetting and UserSetting definitions come from RVSSettingDB, so their column names
     * match what that helper reads and writes.
     */
    private void createAllTables(SQLiteDatabase db) {
        // Only this statement tolerates an existing table; the others fail if their table is
        // already there.
        db.execSQL("CREATE TABLE IF NOT EXISTS SwipeConfig( model TEXT, direction_output_wave INTEGER, input_frequency INTEGER, output_frequency INTEGER, record_buffer_size INTEGER, read_buffer_size INTEGER, wave_direction INTEGER, high_threshold INTEGER, low_threshold INTEGER, min INTEGER, max INTEGER, baud_rate INTEGER, preamble_factor INTEGER, set_default INTEGER, shuttle_channel INTEGER, headset_force_plug INTEGER, use_voice_recognizition INTEGER, volumeLevelAdjust INTEGER, strModel TEXT)");
        db.execSQL("CREATE TABLE Banner(applyTo TEXT,banners TEXT)");
        db.execSQL("CREATE TABLE Book(bookId TEXT,fleetId TEXT,psgFleetId TEXT,isArrived TEXT,pickUpTime TEXT,duration LONG,time_update_duration LONG,canceled INTEGER,rank INTEGER,vehicleType TEXT,note TEXT,offerInterval TEXT,p_address TEXT,p_lat DOUBLE,basicFare DOUBLE,p_lng DOUBLE,p_zip_code TEXT,p_timezone TEXT,psgName TEXT,psgPhone TEXT,currencyISO TEXT,hourly INTEGER,tip DOUBLE,type INTEGER,typeMode INTEGER,pricingType INTEGER,psgAvatar TEXT,status TEXT,packageRateName TEXT,bookFrom TEXT,isStartTrip TEXT,reservation TEXT,airline TEXT,flightNumber TEXT,departuretime LONG,arrivaltime LONG,d_address TEXT,d_lat DOUBLE,d_lng DOUBLE,d_zip_code TEXT,psgUserId TEXT,ident TEXT,distance DOUBLE,h_address TEXT,h_lat DOUBLE,h_lng DOUBLE,h_zip_code TEXT,h_city TEXT,latPickUp DOUBLE,lonPickUp DOUBLE,promoValue TEXT)");
        db.execSQL("CREATE TABLE Message(bookId TEXT,messageID TEXT,message TEXT,isSender INTEGER,m_status INTEGER,time TEXT)");
        db.execSQL("CREATE TABLE FleetInfo(fleetId TEXT,name TEXT,unitDistance TEXT,driverAppAlert DOUBLE,staticKeyQUp TEXT,phone TEXT,maskedPhoneNumber TEXT,licensePlate TEXT,format24Hour TEXT,staticKey TEXT,carHailing TEXT,hardwareMeter TEXT,standInQueue TEXT,editAvatar TEXT,multipleOptions INTEGER,A_value INTEGER,A_isLimited TEXT,googleAddress INTEGER,switchMap INTEGER,showEnterCard TEXT,driverSettlement TEXT,enableTransactionFee TEXT,enableDriverDeduc TEXT,showPromo INTEGER)");
        db.execSQL("CREATE TABLE PaymentMethod(P_type TEXT,P_gateway TEXT,P_isActive INTEGER)");
        db.execSQL("CREATE TABLE Currencies(C_symbol TEXT,C_iso TEXT)");
        db.execSQL("CREATE TABLE Operation(TIME_ZONE TEXT,STATUS INTEGER,LIKED INTEGER,DISLIKED INTEGER,V_TYPE TEXT,V_VEHICLE_ID TEXT,V_PLATE_NUMBER TEXT,V_HW_METER TEXT, s_shiftId TEXT,s_name TEXT,s_full INTEGER,s_Mon TEXT,s_Tue TEXT,s_Wed TEXT,s_Thu TEXT,s_Fri TEXT,s_Sat TEXT,s_Sun TEXT,queueId TEXT,joined_queue TEXT,position TEXT,time LONG,time_update_duration LONG,V_VEHICLE_NUMBER TEXT)");
        db.execSQL("CREATE TABLE Vehicle(ty TEXT, hideDesRV TEXT, carHailing TEXT, etaBeforeAccept TEXT, etaAfterAccept TEXT, hideDesOD TEXT, hp TEXT)");
        db.execSQL("CREATE TABLE VehiclePlate(vp_id TEXT, vp_plate_number TEXT, vp_type TEXT,VP_VEHICLE_NUMBER TEXT)");
        db.execSQL(RVSSettingDB.CREATE_TABLE_FLEET_SETTING);
        db.execSQL(RVSSettingDB.CREATE_TABLE_USER_SETTING);
        db.execSQL("CREATE TABLE Receipt(bookId TEXT,completedTime TEXT,total DOUBLE,distanceTour DOUBLE,fare DOUBLE,tip DOUBLE,taxValue DOUBLE,techFeeType TEXT,techFeeValue DOUBLE,airportSurcharge DOUBLE,rushHour DOUBLE,heavyTraffic DOUBLE,partnerCommissionType TEXT,partnerCommissionValue DOUBLE,promoCode TEXT,couponType TEXT,promoAmount DOUBLE,couponValue DOUBLE,paidBy TEXT,bookFrom TEXT, TEXT,createdTime TEXT,customerName TEXT,receiptComment TEXT,token TEXT,pickup TEXT,destination TEXT,currencyISO TEXT,paymentType INTEGER,airportActive INTEGER,taxActive INTEGER,bookingFeeActive INTEGER,heavyTrafficActive INTEGER,travellerSignature INTEGER,rating INTEGER,trackingLog INTEGER,editBasicFare INTEGER,editTip INTEGER,editOtherFees INTEGER,pricingType INTEGER,otherFeeActive INTEGER,otherFee DOUBLE,rushHourActive INTEGER,minimum DOUBLE,psgEmail TEXT,approvalCode TEXT,techFeeActive INTEGER,meetDriverActive INTEGER,meetDriverFee DOUBLE,tipActive INTEGER,bookingFee DOUBLE,taxFee DOUBLE,tipFee DOUBLE,actualFare INTEGER,editTax INTEGER,addNote INTEGER,tollFeeActive INTEGER,tollFee DOUBLE,qrImage TEXT,qrName TEXT)");
    }

    /**
     * Drops exactly the thirteen tables that createAllTables makes, and leaves User and
     * LocationTrack for updateUserTable.
     */
    private void deleteAllTables(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS SwipeConfig");
        database.execSQL("DROP TABLE IF EXISTS Banner");
        database.execSQL("DROP TABLE IF EXISTS Book");
        database.execSQL("DROP TABLE IF EXISTS Message");
        database.execSQL("DROP TABLE IF EXISTS FleetInfo");
        database.execSQL("DROP TABLE IF EXISTS PaymentMethod");
        database.execSQL("DROP TABLE IF EXISTS Currencies");
        database.execSQL("DROP TABLE IF EXISTS Operation");
        database.execSQL("DROP TABLE IF EXISTS Vehicle");
        database.execSQL("DROP TABLE IF EXISTS VehiclePlate");
        database.execSQL("DROP TABLE IF EXISTS FleetSetting");
        database.execSQL("DROP TABLE IF EXISTS UserSetting");
        database.execSQL("DROP TABLE IF EXISTS Receipt");
    }

    /**
     * Always removes QUp.db, whatever name was passed to the other constructor.
     */
    void deleteDatabaseFile(Context context) {
        context.deleteDatabase(dbName);
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {

        // When the inherited call hands back a closed handle, a new one is opened on the same
        // path; that direct open does not run onCreate or onUpgrade.
        SQLiteDatabase database = super.getReadableDatabase();
        if (!database.isOpen()) {
            database = SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        }
        return database;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // Same reopen-by-path fallback as getReadableDatabase, applied to the writable handle.
        SQLiteDatabase database = super.getWritableDatabase();
        if(!database.isOpen()){
            database = SQLiteDatabase.openOrCreateDatabase(database.getPath(),null);
        }
        return database;
    }
}
