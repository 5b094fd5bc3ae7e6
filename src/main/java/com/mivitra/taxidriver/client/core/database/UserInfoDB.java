/*
 * Stores the signed-in user's profile in the User table of a SQLite database passed in by the
 * caller, and reads it back whole or one field at a time. addDriverInfo writes every column. It
 * updates all existing rows and inserts only when none were updated, so a table that starts empty
 * holds a single row. Each reader takes the first row its query returns. On an empty table the
 * readers return null or false, except getDeviceToken, which returns an empty string. The password
 * goes through Base64.encrypt on write and Base64.decrypt on read, so these two calls must stay
 * paired.
 */
package com.mivitra.taxidriver.client.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivitra.taxidriver.client.core.model.user.CompanyInfo;
import com.mivitra.taxidriver.client.core.model.user.DriverInfo;
import com.mivitra.taxidriver.client.core.model.user.PhoneFormat;
import com.mivitra.taxidriver.client.core.model.user.UserInfo;
import com.mivitra.taxidriver.client.core.utils.Base64;

import java.util.HashMap;

class UserInfoDB {
    private final static String USER_ID = "userId";
    private final static String FLEET_ID = "fleetId";
    private final static String FULL_PHONE = "fullPhone";
    private final static String PHONE = "phone";
    private final static String COUNTRY_PCODE = "countryPCode";
    private final static String LAST_NAME = "lastName";
    private final static String FIST_NAME = "firstName";
    private final static String EMAIL = "email";
    /**
     * Column that holds the encrypted password. The column name differs from the Java constant
     * name, so SQL and ContentValues must always go through this constant.
     */
    private final static String PASSWORD = "mk";
    private final static String AVATAR = "avatar";
    private final static String DEVICE_TOKEN = "deviceToken";
    private final static String COMPANY_NAME = "companyName";
    private final static String DRIVER_LICENSE_NUMBER = "driverLicenseNumber";
    private final static String FORCE_METER = "forceMeter";

    @SuppressWarnings({"unused", "WeakerAccess"})
    final static String TABLE_USER = "User";

    /**
     * Comma-separated column definitions for the User table. Every column is TEXT except
     * forceMeter, an INTEGER that addDriverInfo writes as 1 or 0.
     */
    static String DATA_USER = USER_ID + " TEXT,"
            + FIST_NAME + " TEXT,"
            + LAST_NAME + " TEXT,"
            + PASSWORD + " TEXT,"
            + PHONE + " TEXT,"
            + COUNTRY_PCODE + " TEXT,"
            + FULL_PHONE + " TEXT,"
            + EMAIL + " TEXT,"
            + AVATAR + " TEXT,"
            + DEVICE_TOKEN + " TEXT,"
            + DRIVER_LICENSE_NUMBER + " TEXT,"
            + COMPANY_NAME + " TEXT,"
            + FLEET_ID + " TEXT,"
            + FORCE_METER + " INTEGER";

    /**
     * Builds a full UserInfo from the first row, finding each column by name so the column order
     * of SELECT * does not matter. The phone parts go into a PhoneFormat. The licence, company
     * name and forceMeter go into a DriverInfo, where forceMeter is true for any stored value
     * above zero. Returns null when the table has no row.
     */
    static UserInfo getUserInfo(SQLiteDatabase database){
        UserInfo userInfo = null;
        String QUERY_USER = "SELECT * FROM "+ TABLE_USER;
        Cursor cursor = database.rawQuery(QUERY_USER, null);
        if (cursor.moveToFirst()) {
            userInfo = new UserInfo();
            String countryCode =   cursor.getString(cursor.getColumnIndex(UserInfoDB.COUNTRY_PCODE));
            String number =  cursor.getString(cursor.getColumnIndex(UserInfoDB.PHONE));
            String full =  cursor.getString(cursor.getColumnIndex(UserInfoDB.FULL_PHONE));
            PhoneFormat phoneFormat = new PhoneFormat(countryCode,number,full);
            userInfo.setPhoneFormat(phoneFormat);
            userInfo.setPassword(Base64.decrypt(cursor.getString(cursor.getColumnIndex(UserInfoDB.PASSWORD))));
            userInfo.setUserId(cursor.getString(cursor.getColumnIndex(UserInfoDB.USER_ID)));
            userInfo.setLastName(cursor.getString(cursor.getColumnIndex(UserInfoDB.LAST_NAME)));
            userInfo.setFirstName(cursor.getString(cursor.getColumnIndex(UserInfoDB.FIST_NAME)));
            userInfo.setAvatar(cursor.getString(cursor.getColumnIndex(UserInfoDB.AVATAR)));
            userInfo.setEmail(cursor.getString(cursor.getColumnIndex(UserInfoDB.EMAIL)));
            userInfo.setDeviceToken(cursor.getString(cursor.getColumnIndex(UserInfoDB.DEVICE_TOKEN)));
            userInfo.setFleetId(cursor.getString(cursor.getColumnIndex(UserInfoDB.FLEET_ID)));
            DriverInfo driverInfo = new DriverInfo(cursor.getString(cursor.getColumnIndex(UserInfoDB.DRIVER_LICENSE_NUMBER)),
                    new CompanyInfo(cursor.getString(cursor.getColumnIndex(UserInfoDB.COMPANY_NAME))),cursor.getInt(cursor.getColumnIndex(UserInfoDB.FORCE_METER))>0);
            userInfo.setDriverInfo(driverInfo);
        }
        // The cursor is closed whether or not a row was found. The database itself stays open for
        // the caller.
        cursor.close();
        return userInfo;
    }

    /**
     * Reads only the three driver columns. Indexes 0, 1 and 2 follow the order of the SELECT list,
     * so reordering that list changes which value lands in which field. Returns null when there is
     * no row.
     */
    static DriverInfo getDriverInfo(SQLiteDatabase database){
        DriverInfo driverInfo = null;
        String QUERY_DRIVER_INFO = "SELECT " + UserInfoDB.DRIVER_LICENSE_NUMBER +
                ", " + UserInfoDB.COMPANY_NAME + ", " + UserInfoDB.FORCE_METER +
                " FROM "+ TABLE_USER;
        Cursor cursor = database.rawQuery(QUERY_DRIVER_INFO,null);
        if (cursor.moveToFirst()) {
            driverInfo = new DriverInfo(cursor.getString(0),
                    new CompanyInfo(cursor.getString(1)),cursor.getInt(2)>0);
        }
        cursor.close();
        return driverInfo;
    }

    /**
     * Returns false both when no row exists and when the stored value is 0.
     */
    static boolean isForceMeter(SQLiteDatabase database){
        boolean isForceMeter = false;
        final String QUERY_FORCE_METER =  "SELECT " + UserInfoDB.FORCE_METER+ " FROM "+ TABLE_USER;
        Cursor cursor = database.rawQuery(QUERY_FORCE_METER, null);
        if (cursor.moveToFirst()) {
            isForceMeter = cursor.getInt(0)>0;
        }
        cursor.close();
        return isForceMeter;
    }

    /**
     * Returns true when the table has at least one row, even if that row's userId is null, because
     * only the move to the first row is checked.
     */
    static boolean isHaveUserData(SQLiteDatabase database){
        final String QUERY_USER_ID_EXISTS =  "SELECT " + UserInfoDB.USER_ID+ " FROM "+ TABLE_USER;
        Cursor cursor = database.rawQuery(QUERY_USER_ID_EXISTS, null);
        boolean result =  cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * Returns a map keyed by the column names userId and fleetId, or null when the table is empty.
     * As a static synchronized method it locks the UserInfoDB class, as getFullPhone does, so
     * those two never run at the same time.
     */
    static synchronized HashMap<String,String> getUserIdAndFleetId(SQLiteDatabase database){
        HashMap<String,String> result = null;
        final String QUERY_USERID = "SELECT " +UserInfoDB.USER_ID+","+ UserInfoDB.FLEET_ID +" from "+TABLE_USER;
        Cursor cursor = database.rawQuery(QUERY_USERID, null);
        if(cursor.moveToFirst()) {
            result = new HashMap<>();
            result.put(UserInfoDB.USER_ID,cursor.getString(cursor.getColumnIndex(UserInfoDB.USER_ID)));
            result.put(UserInfoDB.FLEET_ID,cursor.getString(cursor.getColumnIndex(UserInfoDB.FLEET_ID)));
        }
        cursor.close();
        return result;
    }

    /**
     * Saves the whole user. The update has no where clause, so it rewrites every existing row, and
     * a new row is inserted only when that update changed zero rows. getPhoneFormat, getDriverInfo
     * and getCompany are used without checks, so all three must be non-null.
     */
    static void addDriverInfo(SQLiteDatabase database,UserInfo driverInfo){
        ContentValues values = new ContentValues();
        values.put(UserInfoDB.PHONE, driverInfo.getPhoneFormat().getNumber());
        values.put(UserInfoDB.COUNTRY_PCODE, driverInfo.getPhoneFormat().getCountry());
        values.put(UserInfoDB.FULL_PHONE, driverInfo.getPhoneFormat().getFull());
        values.put(UserInfoDB.PASSWORD, Base64.encrypt(driverInfo.getPassword()));
        values.put(UserInfoDB.USER_ID, driverInfo.getUserId());
        values.put(UserInfoDB.LAST_NAME, driverInfo.getLastName());
        values.put(UserInfoDB.FIST_NAME, driverInfo.getFirstName());
        // Appends a suffix and the current time in milliseconds, so the stored value changes on
        // every save. For example, "a.png" saved at 1000 ms is stored as "a.png?&amp;1000".
        values.put(UserInfoDB.AVATAR, driverInfo.getAvatar() + "?&amp;" +System.currentTimeMillis());
        values.put(UserInfoDB.EMAIL,driverInfo.getEmail());
        values.put(UserInfoDB.DEVICE_TOKEN,driverInfo.getDeviceToken());
        values.put(UserInfoDB.FLEET_ID,driverInfo.getFleetId());
        values.put(UserInfoDB.DRIVER_LICENSE_NUMBER,driverInfo.getDriverInfo().getDriverLicenseNumber());
        values.put(UserInfoDB.FORCE_METER,driverInfo.getDriverInfo().isForceMeter()?1:0);
        values.put(UserInfoDB.COMPANY_NAME,driverInfo.getDriverInfo().getCompany().getName());
        int count = database.update(TABLE_USER, values, null, null);
        if (count == 0 ) database.insert(TABLE_USER, null, values);
    }

    /**
     * Rewrites the avatar on all rows with the same timestamp suffix as addDriverInfo, then closes
     * the database passed in, so the caller must not use that handle afterwards. With no row
     * present, nothing is stored.
     */
    static void updateAvatar(SQLiteDatabase database,String avatar){
        ContentValues values = new ContentValues();
        values.put(UserInfoDB.AVATAR, avatar+ "?&amp;" +System.currentTimeMillis());
        database.update(TABLE_USER, values, null, null);
        database.close();
    }

    /**
     * Returns the userId of the first row, or null when the table is empty.
     */
    static String getUserId(SQLiteDatabase database){
        String userId = null;
        final String QUERY_USERID = "SELECT " +UserInfoDB.USER_ID+" from "+UserInfoDB.TABLE_USER;
        Cursor cursor = database.rawQuery(QUERY_USERID, null);
        if(cursor.moveToFirst()){
            userId = cursor.getString(0);
        }
        cursor.close();
        return userId;
    }

    static synchronized String getFullPhone(SQLiteDatabase database){
        String fullPhone = null;
        final String QUERY_FULL_PHONE = "SELECT " + FULL_PHONE + " FROM "+ TABLE_USER;
        Cursor cursor = database.rawQuery(QUERY_FULL_PHONE, null);
        if (cursor.moveToFirst()) {
            fullPhone = cursor.getString(0);
        }
        cursor.close();
        return fullPhone;
    }

    /**
     * Unlike the other readers, returns an empty string rather than null when there is no row. A
     * stored null token still comes back as null.
     */
    static String getDeviceToken(SQLiteDatabase database){
        String tokenLast = "";
        final String QUERY_TOKEN =  "SELECT " + DEVICE_TOKEN + " FROM "+ TABLE_USER;
        Cursor cursor = database.rawQuery(QUERY_TOKEN, null);
        if (cursor.moveToFirst()) {
            tokenLast = cursor.getString(0);
        }
        cursor.close();
        return tokenLast;
    }

    /**
     * Changes the token on every existing row and never inserts one, so it has no effect until
     * addDriverInfo has created a row.
     */
    static void updateToken(SQLiteDatabase database,String token){
        ContentValues value = new ContentValues();
        value.put(UserInfoDB.DEVICE_TOKEN,token);
        database.update(TABLE_USER,value,null,null);
    }
}
