/*
 * Keeps this device's settings in one SQLite table: server and map addresses, fleet code, password
 * flag and encoded password, hardware address and type, vehicle details, map token with its save
 * time, and an update-reminder flag. Writers run an UPDATE with no WHERE clause and INSERT only
 * when it touched no row, so the table holds a single row. Every reader takes the first cursor
 * row. Several getters fall back to built-in defaults when the table is empty or a value is blank.
 * The column list in data drives both table creation and the rebuild on version changes.
 */
package com.mivitra.taxidriver.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mivitra.taxidriver.client.core.model.setting.Vehicle;
import com.mivitra.taxidriver.client.core.utils.Base64;

import java.util.List;

public class DeviceDB extends QUpDB {
	private static final String DATABASE_NAME = "device.db";
	/**
	 * Raising this number makes onUpgrade rebuild the table from data. Lowering it makes
	 * onDowngrade do the same.
	 */
	private static final int DATABASE_VERSION = 21;

	private static final String DEVICE_TABLE_NAME = "device";
	/**
	 * Set by the constructor, so any construction, including a direct new DeviceDB, replaces the
	 * shared object.
	 */
	private static DeviceDB instance;
	//fields database
	private final String SERVER = "server";
	private final String SERVER_LOCATION = "server_location";
	private final String SERVER_IMAGE = "server_image";
	/**
	 * Column names are the stored SQL names and must stay as they are. Renaming one here orphans
	 * the existing column, and the rebuild would not carry its data over.
	 */
	private final String REMINDED = "remided";
	private final String APP_REVISION_REMIND = "app_rv_rm";
	private final String FLEET_ID = "fleetId";
	private final String VEHICLE_ID = "vehicle_id";
    private final String VEHICLE_TYPE = "vehicle_type";
    private final String PLATE_NUMER = "plate_numer";
    private final String VEHICLE_NUMER = "vehicle_numer";
	private final String PHONE_NUMBER = "phone_number";
	private final String COUNTRY = "country";
	private final String SWITCH_STATUS = "swStatus";
	private final String HW_ADDRESS = "hw_address";
	private final String HW_TYPE = "hw_type";
	private final String HW_GALSAREN = "hw_galsaren";
	private final String P_SETTING = "p_setting";
	/**
	 * Holds the string returned by Base64.encrypt, not the plain password.
	 */
	private final String PASSWORD = "mk";
	private final String TOKEN_MAP = "tokenMapProvider";
	private final String TOKEN_MAP_EXPIRED = "expiredToken";
	private final String IS_CHANGE = "isChange";

	private String data;

	public DeviceDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Column definitions shared by onCreate, onUpgrade and onDowngrade. A new setting needs
		// its column added here and DATABASE_VERSION raised so that existing installs get the
		// column through the rebuild.
		data = SERVER + " TEXT, "
				+ SERVER_IMAGE + " TEXT, "
				+ REMINDED + " INTEGER, "
				+ APP_REVISION_REMIND + " TEXT, "
                + PLATE_NUMER + " TEXT, "
                + VEHICLE_ID + " TEXT, "
                + VEHICLE_TYPE + " TEXT, "
                + FLEET_ID + " TEXT, "
				+ TOKEN_MAP_EXPIRED + " LONG, "
				+ PHONE_NUMBER + " TEXT, "
				+ COUNTRY + " TEXT, "
				+ HW_ADDRESS + " TEXT, "
				+ IS_CHANGE + " INTEGER, "
				+ HW_GALSAREN + " INTEGER, "
				+ HW_TYPE + " INTEGER, "
				+ TOKEN_MAP + " TEXT, "
				+ P_SETTING + " INTEGER, "
				+ SWITCH_STATUS + " INTEGER, "
				+ PASSWORD + " TEXT,"
				+ VEHICLE_NUMER + " TEXT,"
				+ SERVER_LOCATION + " TEXT";
		instance = this;
	}
	
	/**
	 * Synchronized so concurrent first calls cannot each build an object. Once any instance
	 * exists, that one is returned and the given context is ignored.
	 */
	public static synchronized DeviceDB getInstance(Context context) {
		return instance == null? new DeviceDB(context):instance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + DEVICE_TABLE_NAME + "(" + data + ")");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// if add new column
		List<String> columns = DBHelperUtil.getTableColumns(db, DEVICE_TABLE_NAME, data);
		String temp = TextUtils.join(", ", columns);
		db.execSQL("ALTER TABLE " + DEVICE_TABLE_NAME + " RENAME TO " + DEVICE_TABLE_NAME + "_backup");
		db.execSQL("CREATE TABLE " + DEVICE_TABLE_NAME + "(" + data + ")");
		db.execSQL("INSERT INTO " + DEVICE_TABLE_NAME + "(" + temp + ") SELECT " + temp + " FROM " + DEVICE_TABLE_NAME + "_backup");
		db.execSQL("DROP TABLE " + DEVICE_TABLE_NAME + "_backup");
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Same rebuild as onUpgrade, so moving to a lower version keeps the row instead of
		// failing.
		List<String> columns = DBHelperUtil.getTableColumns(db, DEVICE_TABLE_NAME, data);
		String temp = TextUtils.join(", ", columns);
		db.execSQL("ALTER TABLE " + DEVICE_TABLE_NAME + " RENAME TO " + DEVICE_TABLE_NAME + "_backup");
		db.execSQL("CREATE TABLE " + DEVICE_TABLE_NAME + "(" + data + ")");
		db.execSQL("INSERT INTO " + DEVICE_TABLE_NAME + "(" + temp + ") SELECT " + temp + " FROM " + DEVICE_TABLE_NAME + "_backup");
		db.execSQL("DROP TABLE " + DEVICE_TABLE_NAME + "_backup");
	}
	//get server
	public String getServer() {
		// The stored SERVER is used only when IS_CHANGE is 1, which only addTestingInfo writes.
		// Other paths insert the default server without IS_CHANGE, so their value is ignored here.
		String server = "https://dispatch.taxi-server.example:443";
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select "+ SERVER + ","+IS_CHANGE+" from " + DEVICE_TABLE_NAME;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			if(cursor.getInt(1)==1)
				server = cursor.getString(0);
			else
				server = "https://dispatch.taxi-server.example:443";
		}
		cursor.close();
		// Also covers a row whose SERVER is null or empty, so callers always get a non-empty
		// address.
		if(TextUtils.isEmpty(server))
			server	 = "https://dispatch.taxi-server.example:443";
		return server;
	}
	public String getServerLocation() {
		// Same IS_CHANGE rule as getServer, applied to SERVER_LOCATION with its own default.
		String server = "https://maps.taxi-server.example:443";
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select "+ SERVER_LOCATION + ","+IS_CHANGE+" from " + DEVICE_TABLE_NAME;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			if(cursor.getInt(1)==1)
				server = cursor.getString(0);
			else
				server = "https://maps.taxi-server.example:443";
		}
		cursor.close();
		if(TextUtils.isEmpty(server))
			server	 = "https://maps.taxi-server.example:443";
		return server;
	}
    public synchronized String getImageUrl() {
        String server = "https://dispatch.taxi-server.example:443";
        SQLiteDatabase db = this.getReadableDatabase();
        // Unlike getServer, there is no IS_CHANGE check. The value written by
        // addPasswordSettingAndImageUrl is returned as is, with the default used only if it is
        // empty.
        String sql = "select " + SERVER_IMAGE+ " from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            server = cursor.getString(0);
        }
        cursor.close();
        if(TextUtils.isEmpty(server))
            server  = "https://dispatch.taxi-server.example:443";
        return server;
    }
	public void setAppUpdateReminded(){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues context = new ContentValues();
		context.put(REMINDED, 1);
		context.put(APP_REVISION_REMIND, "4.6.1602");
		// An UPDATE with no WHERE clause writes every row. A result of 0 means the table is empty,
		// so the row is created, seeded with the default SERVER.
		int result = db.update(DEVICE_TABLE_NAME, context, null, null);
		if(result == 0) {
			context.put(SERVER, "https://dispatch.taxi-server.example:443");
			db.insert(DEVICE_TABLE_NAME, null, context);
		}
	}
	
	public boolean isUpdateAppReminded(){
		boolean isUpdateReminded = false;
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select "+ REMINDED + ", " + APP_REVISION_REMIND + " from " + DEVICE_TABLE_NAME;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			// Short-circuit evaluation reads the revision string only when REMINDED is 1. The
			// reminder counts only if the stored string equals the literal written by
			// setAppUpdateReminded, so changing that literal in both places makes the check false
			// again until it is set anew.
			isUpdateReminded = cursor.getInt(0) == 1 && cursor.getString(1).equals("4.6.1602");
		}
		cursor.close();
		return isUpdateReminded;
	}
	
	// empty until a fleet code is stored, so the splash can send a fresh install to the fleet-code screen
	public String getFleetId() {
		String fleetId = "";
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select " + FLEET_ID + " from " + DEVICE_TABLE_NAME;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			fleetId = cursor.getString(0);
		}
		cursor.close();
		return fleetId;
	}
	//check password required
	public boolean isPasswordRequire() {
		boolean isRequire = false;
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select " + P_SETTING + " from " + DEVICE_TABLE_NAME;
		Cursor cursor = db.rawQuery(sql, null);
		// P_SETTING uses 1 for required and -1 for not required. Only a positive value returns
		// true, so 0 or no row means not required.
		if (cursor.moveToFirst()) {
			if(cursor.getInt(0)>0)
				isRequire = true;
			else
				isRequire = false;
		}
		cursor.close();
		return isRequire;
	}
	//get status switch
	public int getSwitchStt() {
		int stt = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select " + SWITCH_STATUS + " from " + DEVICE_TABLE_NAME;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			// Returns 0 when the table has no row.
			stt = cursor.getInt(0);
		}
		cursor.close();
		return stt;
	}
	//check galsaren type
	public int getGalsarenType() {
		int type = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select " + HW_GALSAREN + " from " + DEVICE_TABLE_NAME;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			type = cursor.getInt(0);
		}
		cursor.close();
		return type;
	}
	//add galsaren
	public void addGalsarenType(int type) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues context = new ContentValues();
		context.put(HW_GALSAREN, type);
		// Same update-then-insert rule as the other writers, but no default SERVER is added to the
		// new row.
		int result = db.update(DEVICE_TABLE_NAME, context, null, null);
		if(result==0){
			db.insert(DEVICE_TABLE_NAME, null, context);
		}
	}
	//add url and fleet code
	public void addTestingInfo(String url,String fleetId,int status,boolean passwordS,String newServerLocation) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues context = new ContentValues();
		context.put(SERVER, url);
		// Setting IS_CHANGE to 1 makes getServer and getServerLocation return url and
		// newServerLocation instead of their defaults.
		context.put(IS_CHANGE, 1);
		context.put(FLEET_ID, fleetId);
		context.put(SWITCH_STATUS, status);
		// true is stored as 1 and false as -1, keeping 0 free to mean never set;
		// addPasswordToggleSetting relies on this.
		context.put(P_SETTING, (passwordS)? 1:-1);
		context.put(SERVER_LOCATION, newServerLocation);
		int result = db.update(DEVICE_TABLE_NAME, context, null, null);
		if(result==0){
			db.insert(DEVICE_TABLE_NAME, null, context);
		}
	}
	//add fleet code
	public void addFleetCode(String fleetCode) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues context = new ContentValues();
		context.put(FLEET_ID, fleetCode);
		int result = db.update(DEVICE_TABLE_NAME, context, null, null);
		if(result==0){
			context.put(SERVER, "https://dispatch.taxi-server.example:443");
			db.insert(DEVICE_TABLE_NAME, null, context);
		}
	}
	//add fleet code + password setting
	public void addFleetCodeAndPasswordSetting(String fleetCode,boolean passwordS) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues context = new ContentValues();
		context.put(FLEET_ID, fleetCode);
		context.put(P_SETTING, (passwordS)? 1:-1);
		int result = db.update(DEVICE_TABLE_NAME, context, null, null);
		if(result==0){
			context.put(SERVER, "https://dispatch.taxi-server.example:443");
			db.insert(DEVICE_TABLE_NAME, null, context);
		}
	}
	// get map token
	public synchronized String getTokenMap() {
		String token = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select " + TOKEN_MAP + " from " + DEVICE_TABLE_NAME;
		Cursor cursor = db.rawQuery(sql, null);
		// Null when the table has no row or no token was stored.
		if (cursor.moveToFirst()) {
			token = cursor.getString(0);
		}
		cursor.close();	
		return token;			
	}
	// map token counts as expired when older than 10 hours
	public boolean isTokenExpired() {
		// With no row the token is treated as expired.
		boolean isExpired = true;
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select " + TOKEN_MAP_EXPIRED + " from " + DEVICE_TABLE_NAME;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			// TOKEN_MAP_EXPIRED holds the time the token was saved. Worked example: the window is
			// 10*3600*1000 = 36,000,000 ms, which fits in int arithmetic, and a token saved 11
			// hours ago gives 39,600,000 > 36,000,000, so it is expired.
			long t = System.currentTimeMillis() - cursor.getLong(0);
			isExpired = (t>10*3600*1000);
		}
		cursor.close();
		return isExpired;
	}
	// get testing url, fleet code, location url
	public String[] getTestingInfo() {
		// Fixed positions: 0 is the server, 1 the fleet code, 2 the location server. Each default
		// is replaced only by a non-empty stored value, so fields are filled independently.
		String[] info = {"https://dispatch.taxi-server.example:443", "sugucabs", "https://maps.taxi-server.example:443"};
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select " + SERVER + ", " + FLEET_ID + ", " + SERVER_LOCATION +" from " + DEVICE_TABLE_NAME;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			if(!TextUtils.isEmpty(cursor.getString(0)))
				info[0] = cursor.getString(0);
			if(!TextUtils.isEmpty(cursor.getString(1)))
				info[1] = cursor.getString(1);
			if(!TextUtils.isEmpty(cursor.getString(2)))
				info[2] = cursor.getString(2);
		}
		cursor.close();	
		return info;	
	}
	//add PHONE_NUMBER,COUNTRY
	public void addPhoneNumberAndCountry(String phone,String country,String pass){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(PHONE_NUMBER, phone);
		values.put(COUNTRY, country);
		// getPass reads this back through Base64.decrypt, so these two calls must stay paired if
		// either changes.
		values.put(PASSWORD, Base64.encrypt(pass));
		int result = db.update(DEVICE_TABLE_NAME, values, null, null);
		if(result==0)
			db.insert(DEVICE_TABLE_NAME, null, values);
	}
	//edit password
	public void editPassword(String pass){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(PASSWORD, Base64.encrypt(pass));
		int result = db.update(DEVICE_TABLE_NAME, values, null, null);
		// Only the encoded password is written; phone number and country are left untouched on an
		// existing row.
		if(result==0)
			db.insert(DEVICE_TABLE_NAME, null, values);
	}
	//get password
	public String getPass() {
		String pass = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select " + PASSWORD + " from " + DEVICE_TABLE_NAME;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			// Null when the table has no row. Otherwise whatever Base64.decrypt returns for the
			// stored text.
			pass = Base64.decrypt(cursor.getString(0));
		}
		cursor.close();	
		return pass;	
		
	}
	//add HW_ADDRESS,HW_TYPE
	public void addHWAddress(String address,boolean isPulsar){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(HW_ADDRESS, address);
		// HW_TYPE is stored as 1 or 0; isHWPulsar treats any value above 0 as true.
		values.put(HW_TYPE, (isPulsar? 1:0));
		int result = db.update(DEVICE_TABLE_NAME, values, null, null);
		if(result==0)
			db.insert(DEVICE_TABLE_NAME, null, values);
		
	}
	//get hw address
	public String getHWAddress() {
	    String info = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select " + HW_ADDRESS + " from " + DEVICE_TABLE_NAME;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			info = cursor.getString(0);
		}
		cursor.close();	
		return info;			
	}
	//check hardware type is Pulsar
	public boolean isHWPulsar() {
		boolean is485 = false;
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select " + HW_TYPE + " from " + DEVICE_TABLE_NAME;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			if(cursor.getInt(0)>0)
				is485 = true;
			else
				is485 = false;
		}
		cursor.close();	
		return is485;		
	}
    //add VEHICLE_TYPE,VEHICLE_ID,PLATE_NUMER,VEHICLE_NUMER
    public void addVehicle(Vehicle vehicle){
        SQLiteDatabase db = this.getWritableDatabase();
        // Fills four columns and leaves the rest of the row untouched. getVehicle reads them back
        // in the order type, vehicle id, plate, vehicle number.
        ContentValues values = new ContentValues();
        values.put(PLATE_NUMER, vehicle.getPlateNumber());
        values.put(VEHICLE_ID, vehicle.getVehicleId());
        values.put(VEHICLE_TYPE, vehicle.getType());
		values.put(VEHICLE_NUMER, vehicle.getVhcId());
        int result = db.update(DEVICE_TABLE_NAME, values, null, null);
        if(result==0)
            db.insert(DEVICE_TABLE_NAME, null, values);
    }
    //get PHONE_NUMBER,COUNTRY
    public String[] getPhoneNumberAndCountry() {
    	// Stays null when the table has no row, so callers must check before indexing. Index 0 is
    	// the phone number and index 1 the country.
    	String[] pc = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select " + PHONE_NUMBER + "," + COUNTRY + " from " + DEVICE_TABLE_NAME;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			pc = new String[]{
				cursor.getString(0),
				cursor.getString(1)
			};
		}
		cursor.close();					
		return pc;				
	}
    //get vehicle information
    public Vehicle getVehicle() {
    	Vehicle vehicle = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select " + VEHICLE_TYPE + "," + VEHICLE_ID + "," + PLATE_NUMER + "," + VEHICLE_NUMER + " from " + DEVICE_TABLE_NAME;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			// Arguments follow the select order: VEHICLE_TYPE, VEHICLE_ID, PLATE_NUMER,
			// VEHICLE_NUMER. The Vehicle constructor is fed in that sequence, so reordering the
			// select changes which field gets which value.
			vehicle = new Vehicle(
				cursor.getString(0),
				cursor.getString(1), 
				cursor.getString(2),
				cursor.getString(3)
			);
		}
		cursor.close();					
		return vehicle;					
	}
    //store PASSWORD set or not
    public void addPasswordSetting(boolean passS){
    	SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(P_SETTING, (passS)? 1:-1);
		int result = db.update(DEVICE_TABLE_NAME, values, null, null);
		if(result==0){
			values.put(SERVER, "https://dispatch.taxi-server.example:443");
			db.insert(DEVICE_TABLE_NAME, null, values);
		}
    }
    //toggle PASSWORD set or not
    public void addPasswordToggleSetting(){
    	SQLiteDatabase db = this.getWritableDatabase();
		String sql = "select " + P_SETTING + " from " + DEVICE_TABLE_NAME;
		Cursor cursor = db.rawQuery(sql, null);
		// This method only flips a setting already stored. 1 becomes -1 and -1 becomes 1, while 0
		// or an empty table leaves nothing written, because no insert is attempted here.
		if (cursor.moveToFirst()){
			if(cursor.getInt(0)!=0){
				ContentValues values = new ContentValues();
				if(cursor.getInt(0)>0)
					values.put(P_SETTING, -1);
				else
					values.put(P_SETTING, 1);
				db.update(DEVICE_TABLE_NAME, values, null, null);
			}
		}
		cursor.close();
    }
    //add PASSWORD set or not,IMAGE,map token
    public void addPasswordSettingAndImageUrl(String imageUrl,boolean passS,String token){
    	SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(P_SETTING, (passS)? 1:-1);
		values.put(SERVER_IMAGE, imageUrl);
		values.put(TOKEN_MAP, token);
		// Stores the save time, not an expiry time. isTokenExpired adds the window when it checks.
		values.put(TOKEN_MAP_EXPIRED,System.currentTimeMillis());
		int result = db.update(DEVICE_TABLE_NAME, values, null, null);
		if(result==0){
			// The default SERVER is added only when a new row is created, so an existing server
			// value is never overwritten here.
			values.put(SERVER, "https://dispatch.taxi-server.example:443");
			db.insert(DEVICE_TABLE_NAME, null, values);
		}
    }
   //update map token
    public void addMapToken(String token) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues context = new ContentValues();
		context.put(TOKEN_MAP, token);
		// Refreshing the token also resets its save time, which restarts the window checked by
		// isTokenExpired.
		context.put(TOKEN_MAP_EXPIRED,System.currentTimeMillis());
		int result = db.update(DEVICE_TABLE_NAME, context, null, null);
		if(result==0)
			db.insert(DEVICE_TABLE_NAME, null, context);
	}

}
