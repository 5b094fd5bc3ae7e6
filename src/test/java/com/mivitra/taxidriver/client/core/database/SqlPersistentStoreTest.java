/*
 * Exercises SqlPersistentStore for the signed-in driver, bookings and their trip states, the
 * pending receipt, operation settings, vehicle types and the queue. Each test clears the
 * singleton, builds model objects from JSON with Gson, using a model's own type adapter where it
 * has one, then stores them and reads them back. One test writes a version-4 database by hand to
 * check that the upgrade keeps the driver's columns.
 */
package com.mivitra.taxidriver.client.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.model.setting.Operation;
import com.mivitra.taxidriver.client.core.model.setting.VehicleType;
import com.mivitra.taxidriver.client.core.model.user.PhoneFormat;
import com.mivitra.taxidriver.client.core.model.user.UserInfo;
import com.mivitra.taxidriver.client.core.utils.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SqlPersistentStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void newStore() {
        // the store is a process-wide singleton; each test gets one on its own application
        ReflectionHelpers.setStaticField(SqlPersistentStore.class, "instance", null);
    }

    @Test
    public void driverIsStoredAtLoginAndWipedAtLogout() {
        // Nested driverInfo and company objects and the forceMeter flag come from JSON; id, fleet,
        // password and phone are set through setters.
        UserInfo user = new Gson().fromJson("{\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"email\":\"ann@mail.example\","
                + "\"driverInfo\":{\"driverLicenseNumber\":\"DL-7\",\"company\":{\"name\":\"Cabs\"},\"forceMeter\":true}}", UserInfo.class);
        user.setUserId("u1");
        user.setFleetId("fleet1");
        user.setPassword("pw 1");
        user.setPhoneFormat(new PhoneFormat("US", "5550100", "+15550100"));
        SqlPersistentStore store = SqlPersistentStore.getInstance(context);

        store.addDriverInfo(user);

        UserInfo stored = store.getUserInfo();
        // The password comes back in plain form, and the phone format keeps both the full number
        // and the country.
        assertEquals("pw 1", stored.getPassword());
        assertEquals("Ann", stored.getFirstName());
        assertEquals("+15550100", stored.getPhoneFormat().getFull());
        assertEquals("US", stored.getPhoneFormat().getCountry());
        assertEquals("DL-7", stored.getDriverInfo().getDriverLicenseNumber());
        assertEquals("Cabs", stored.getDriverInfo().getCompany().getName());
        assertTrue(store.isForceMeter());
        // getUserIdAndFleetId returns a map keyed by "fleetId".
        assertEquals("fleet1", store.getUserIdAndFleetId().get("fleetId"));

        // After reset the store reports no user data, and getUserInfo gives null.
        store.reset(context);
        assertFalse(store.isHaveUserData());
        assertNull(store.getUserInfo());
    }

    @Test
    public void upgradeKeepsTheDriversColumns() {
        // The old User table takes its columns from UserInfoDB.DATA_USER. A LocationTrack table is
        // also present, as a version-4 file would have it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("QUp.db"), null);
        old.execSQL("CREATE TABLE User(" + UserInfoDB.DATA_USER + ")");
        old.execSQL("CREATE TABLE LocationTrack(trackingBookId TEXT, trackingLocationLat DOUBLE, trackingLocationLon DOUBLE)");
        ContentValues values = new ContentValues();
        values.put("userId", "u1");
        values.put("firstName", "Ann");
        // The password is written through Base64.encrypt, the encoded form getPassword must
        // decode.
        values.put("mk", Base64.encrypt("pw 1"));
        values.put("fullPhone", "+15550100");
        values.put("fleetId", "fleet1");
        old.insert("User", null, values);
        // Version 4 makes getInstance upgrade the file before the reads below.
        old.setVersion(4);
        old.close();

        SqlPersistentStore store = SqlPersistentStore.getInstance(context);

        UserInfo stored = store.getUserInfo();
        assertEquals("u1", stored.getUserId());
        assertEquals("Ann", stored.getFirstName());
        assertEquals("pw 1", stored.getPassword());
        assertEquals("fleet1", stored.getFleetId());
        assertEquals("+15550100", store.getFullPhone());
    }

    @Test
    public void bookingGoesThroughTheTripStates() {
        Book book = new GsonBuilder().registerTypeAdapter(Book.class, new Book.BookTypeAdapter()).create()
                .fromJson("{\"bookId\":\"101\",\"status\":\"offered\",\"request\":{\"pickup\":{\"address\":\"1 Main St\","
                        + "\"geo\":[106.70,10.77]},\"destination\":{\"address\":\"Airport\",\"geo\":[106.66,10.81]}}}", Book.class);
        SqlPersistentStore store = SqlPersistentStore.getInstance(context);
        store.addBook(book);
        // A booking still in the offered state is stored, but getBook returns null for it.
        assertNull(store.getBook());

        // Moving it to BOOKED makes it the booking getBook returns, with its destination kept.
        store.updateStatusAndStartTrip("101", Book.BOOKED);
        assertEquals(Book.BOOKED, store.getBook().getStatus());
        assertEquals("Airport", store.getBook().getDestination().getAddress());
        // The id-and-boolean overload sets the arrived flag. The status-only overload below
        // changes the current booking's status.
        store.updateStatus("101", true);
        assertTrue(store.getBook().isArrived());
        store.updateStatus(Book.ENGAGED);
        assertEquals(Book.ENGAGED, store.getBook().getStatus());
        assertFalse(store.isCancelTripOnWay());

        // Cancelling with 1 as the last argument makes isCancelTripOnWay true.
        store.updateStatusAndCancel("101", Book.NONE, 1);
        assertTrue(store.isCancelTripOnWay());
        store.deleteBook("101");
        assertNull(store.getBooking("101"));
    }

    @Test
    public void bookingWithoutAPickupIsStored() {
        // The request has no pickup, and the store must still save the booking and read it back by
        // id.
        Book book = new GsonBuilder().registerTypeAdapter(Book.class, new Book.BookTypeAdapter()).create()
                .fromJson("{\"bookId\":\"102\",\"status\":\"offered\",\"request\":{\"destination\":{\"address\":\"Airport\"}}}", Book.class);
        SqlPersistentStore store = SqlPersistentStore.getInstance(context);
        store.addBook(book);
        assertEquals("Airport", store.getBooking("102").getDestination().getAddress());
    }

    @Test
    public void pendingReceiptIsKeptUntilCleared() {
        Receipt receipt = new Gson().fromJson("{\"bookId\":\"101\",\"actualFare\":true,\"fare\":20,\"airportSurcharge\":5,"
                + "\"taxActive\":true,\"taxValue\":10,\"tipActive\":true,\"tip\":15,\"techFeeActive\":true,\"techFeeValue\":2,"
                + "\"commissionType\":\"percent\",\"commissionValue\":5,\"couponType\":\"amount\",\"couponValue\":4,"
                + "\"currencyISO\":\"USD\",\"paidBy\":\"Cash\"}", Receipt.class);
        // The total is worked out before storing and compared after, with the same subtotal
        // arguments. This shows the stored receipt keeps every field the total depends on.
        double total = receipt.getTotal(receipt.getSubTotal(true, false, 0, 0));
        SqlPersistentStore store = SqlPersistentStore.getInstance(context);

        store.addReceipt(receipt);

        Receipt stored = store.getReceipt();
        assertEquals("101", stored.getBookId());
        assertEquals("Cash", stored.getPaidBy());
        assertEquals("USD", stored.getCurrencyISO());
        assertEquals(total, stored.getTotal(stored.getSubTotal(true, false, 0, 0)), 1e-9);

        store.clearReceipt();
        // After clearReceipt no pending receipt is left.
        assertNull(store.getReceipt());
    }

    @Test
    public void operationVehicleAndQueue() {
        // The operation's status "bookIn" is read back through getStatusDriver as 1. Its vehicle
        // supplies the plate number.
        Operation operation = new GsonBuilder().registerTypeAdapter(Operation.class, new Operation.OperationTypeAdapter()).create()
                .fromJson("{\"status\":\"bookIn\",\"timezone\":\"Asia/Ho_Chi_Minh\",\"liked\":12,\"disLiked\":1,"
                        + "\"vehicle\":{\"vehicleType\":\"Sedan\",\"vehicleId\":\"v1\",\"plateNumber\":\"51A-123\",\"vhcId\":\"7\"},"
                        + "\"shift\":{\"name\":\"Day\",\"full\":true,\"mon\":\"08:00-17:00\"}}", Operation.class);
        List<VehicleType> types = new Gson().fromJson("[{\"ty\":\"Sedan\",\"ch\":true}]", new TypeToken<List<VehicleType>>() {}.getType());
        SqlPersistentStore store = SqlPersistentStore.getInstance(context);
        // No plate number exists before any operation is stored.
        assertNull(store.getPlateNumber());

        store.addOperation(operation);
        store.addVehicleType(types);

        assertEquals(1, store.getStatusDriver());
        assertEquals(12, store.getOperation().getLiked());
        assertEquals("Day", store.getShift().getName());
        assertEquals("08:00-17:00", store.getShift().getMon());
        assertEquals("51A-123", store.getPlateNumber());
        // getCarHailing is true here, with the operation's vehicle type Sedan listed with ch true.
        assertTrue(store.getCarHailing());

        store.addQueueId("q1");
        assertTrue(store.isJoinedQueue());
        assertEquals("q1", store.getQueueId());
        // Storing an empty queue id means the driver is no longer in a queue.
        store.addQueueId("");
        assertFalse(store.isJoinedQueue());

        // updateStatusDriver overwrites the value that came from the operation.
        store.updateStatusDriver(2);
        assertEquals(2, store.getStatusDriver());
    }
}
