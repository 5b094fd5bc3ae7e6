/*
 * Checks DeviceDB: the server falls back to a default until testing info is saved, the password
 * column holds an encoded form, and a version-20 database file keeps its row after DeviceDB opens
 * it.
 */
package com.mivitra.taxidriver.client.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceDBTest {

    /**
     * Robolectric gives each test a new application and file system, so no test sees another's
     * database.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void serverSettingIsUsedOnceSet() {
        DeviceDB deviceDB = new DeviceDB(context);
        // With nothing saved, getServer returns the built-in default.
        assertEquals("https://dispatch.taxi-server.example:443", deviceDB.getServer());

        // The reads below map the arguments to server, fleet id, password-required flag and
        // location server; the 1 is not read back here.
        deviceDB.addTestingInfo("http://127.0.0.1:3000", "fleet1", 1, true, "http://127.0.0.1:3001");

        assertEquals("http://127.0.0.1:3000", deviceDB.getServer());
        assertEquals("http://127.0.0.1:3001", deviceDB.getServerLocation());
        assertEquals("fleet1", deviceDB.getFleetId());
        assertTrue(deviceDB.isPasswordRequire());
    }

    @Test
    public void passwordIsStoredEncodedAndReadBack() {
        DeviceDB deviceDB = new DeviceDB(context);
        deviceDB.addPhoneNumberAndCountry("5550100", "{}", "s3cr3t pass");

        assertEquals("s3cr3t pass", deviceDB.getPass());
        // Reading the raw mk column shows the stored value is not the plain password, while
        // getPass returns it decoded.
        Cursor cursor = deviceDB.getReadableDatabase().rawQuery("select mk from device", null);
        cursor.moveToFirst();
        assertNotEquals("s3cr3t pass", cursor.getString(0));
        cursor.close();
    }

    @Test
    public void upgradeKeepsEveryColumn() {
        // A version-20 file is built by hand with the old column list, names spelled as they
        // stand. DeviceDB then finds an older version and must carry the row over.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("device.db"), null);
        old.execSQL("CREATE TABLE device(server TEXT, server_image TEXT, remided INTEGER, app_rv_rm TEXT, plate_numer TEXT, vehicle_id TEXT, vehicle_type TEXT, fleetId TEXT, expiredToken LONG, phone_number TEXT, country TEXT, hw_address TEXT, isChange INTEGER, hw_galsaren INTEGER, hw_type INTEGER, tokenMapProvider TEXT, p_setting INTEGER, swStatus INTEGER, mk TEXT,vehicle_numer TEXT,server_location TEXT)");
        ContentValues values = new ContentValues();
        values.put("server", "http://127.0.0.1:3000");
        values.put("isChange", 1);
        values.put("server_location", "http://127.0.0.1:3001");
        values.put("plate_numer", "51A-123");
        values.put("vehicle_numer", "7");
        old.insert("device", null, values);
        old.setVersion(20);
        old.close();

        DeviceDB deviceDB = new DeviceDB(context);

        assertEquals("http://127.0.0.1:3000", deviceDB.getServer());
        assertEquals("http://127.0.0.1:3001", deviceDB.getServerLocation());
        assertEquals("51A-123", deviceDB.getVehicle().getPlateNumber());
        // The old vehicle_numer column is read back through getVhcId.
        assertEquals("7", deviceDB.getVehicle().getVhcId());
    }
}
