/*
 * Keeps the last known coordinates and a China flag in a SQLite table, accessed through a lazily
 * created singleton helper. Each setter updates every row and inserts only when nothing was
 * updated, so these methods never create more than one row. Whichever setter inserts first fills
 * only its own columns and leaves the others empty. The readers take the first row: a 0,0
 * coordinate pair reads as no location, and a non-positive flag reads as false. An upgrade
 * rebuilds the table and copies across only the columns still named in data.
 */
package com.mivitra.mapprovider.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class LocationDB extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "location.db";
    private static final String TABLE_NAME = "location";

    private final String IS_IN_CHINA = "isInChina";
    private final String LAST_LOCATION_LAT = "lat";
    private final String LAST_LOCATION_LNG = "lng";

    /**
     * onCreate, onUpgrade and getTableColumns all parse this text by splitting on ", " and then on
     * a space. Each entry must therefore keep the "name TYPE" form.
     */
    private String data = IS_IN_CHINA + " TEXT, "
            + LAST_LOCATION_LAT + " DOUBLE, "
            + LAST_LOCATION_LNG + " DOUBLE";


    private static LocationDB instance;

    /**
     * Returns the cached helper or constructs one. The constructor stores itself in instance, so
     * later calls reuse it. The method is synchronized so that two threads cannot both construct a
     * helper.
     */
    public static synchronized LocationDB getInstance(Context context) {
        return(instance == null ? new LocationDB(context) : instance);
    }

    /**
     * Private constructor; use getInstance.
     */
    private LocationDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        instance = this;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + "(" +
                data +
                ")");
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Column names are gathered before the rename. For example, an old table with isInChina,
        // lat and an extra column keeps only isInChina and lat.
        List<String> updatedTableColumns = getTableColumns(db, TABLE_NAME);
        String columns = TextUtils.join(", ", updatedTableColumns);
        // Renaming first frees the table name for the new schema while keeping the old rows
        // readable for the copy.
        db.execSQL("ALTER TABLE " + TABLE_NAME + " RENAME TO " + TABLE_NAME + "_backup");
        // Create the new table before copying the kept columns back
        db.execSQL("CREATE TABLE " + TABLE_NAME + "(" +
                data +
                ")");
        // Only the shared columns are copied. Columns new to the schema start as null in every
        // copied row.
        db.execSQL("INSERT INTO " + TABLE_NAME + "(" + columns + ") SELECT " + columns + " FROM " + TABLE_NAME + "_backup");
        db.execSQL("DROP TABLE " + TABLE_NAME + "_backup");
    }
    /**
     * Returns the columns of the given table that also exist in the current schema.
     */
    private List<String> getTableColumns(SQLiteDatabase db, String tableName) {
        ArrayList<String> columns = new ArrayList<String>();
        String cmd = "pragma table_info(" + tableName + ");";
        Cursor cur = db.rawQuery(cmd, null);
        String[] localData = data.split(", ");
        while (cur.moveToNext()) {
            String value = cur.getString(cur.getColumnIndex("name"));
            for(String s: localData) {
                // The first word of each definition is the column name; for example, "lat DOUBLE"
                // gives "lat".
                String compare = s.split(" ")[0];
                if(value.equals(compare)) {
                    columns.add(value);
                    break;
                }
            }
        }
        cur.close();
        return columns;
    }

    public void addLastKnowLocation(Location location) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(LAST_LOCATION_LAT, location.getLatitude());
        values.put(LAST_LOCATION_LNG, location.getLongitude());

        // A null where clause updates every row, and the result counts them. The count is zero
        // only when the table is empty; then a row is inserted holding just lat and lng.
        int result = db.update(TABLE_NAME, values, null, null);

        if (result == 0) {
            db.insert(TABLE_NAME, null, values);
        }
    }

    public Location getLastKnowLocation() {
        Location location = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select lat,lng from location";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            // A stored 0,0 pair is treated as unset and returns null, the same as an empty table.
            if (cursor.getDouble(0) != 0 || cursor.getDouble(1) != 0) {
                location = new Location("");
                location.setLatitude(cursor.getDouble(0));
                location.setLongitude(cursor.getDouble(1));
            }
            cursor.close();
        } else {
            cursor.close();
        }

        return location;
    }

    public void setIsInChina(boolean  isInChina) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The flag is stored as 1 or -1, and isInChina reads it back with getInt.
        values.put(IS_IN_CHINA, isInChina? 1: -1);

        int result = db.update(TABLE_NAME, values, null, null);

        if (result == 0) {
            db.insert(TABLE_NAME, null, values);
        }
    }

    public boolean isInChina() {
        boolean  isInChina = false;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "select isInChina from location";
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                // Only a positive value counts as true, so -1 reads as false. Any exception while
                // reading is printed and also gives false.
                isInChina = cursor.getInt(0) > 0;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isInChina;
    }
}
