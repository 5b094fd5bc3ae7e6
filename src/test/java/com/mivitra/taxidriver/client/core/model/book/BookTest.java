/*
 * Parses booking JSON as the server sends it and checks what Book's getters derive from it: the
 * status, including one the driver confirmed, the joined passenger name, addresses, first vehicle
 * type, estimated fare, trip duration and the cancel flag.
 */
package com.mivitra.taxidriver.client.core.model.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

public class BookTest {

    /**
     * Book is read only through Book.BookTypeAdapter, so each expectation below tests that
     * adapter's mapping rather than Gson's field reflection.
     */
    private final Gson gson = new GsonBuilder().registerTypeAdapter(Book.class, new Book.BookTypeAdapter()).create();

    @Test
    public void readsAServerBookingWithANullDriverCancel() {
        Book book = gson.fromJson("{\"bookId\":\"101\",\"status\":\"booked\",\"fleetId\":\"fleet1\",\"currencyISO\":\"USD\","
                + "\"request\":{\"note\":\"gate 3\",\"tip\":10,\"vehicleType\":[\"Sedan\"],"
                + "\"pickup\":{\"address\":\"1 Main St\",\"geo\":[106.70,10.77]},"
                + "\"destination\":{\"address\":\"Airport\",\"geo\":[106.66,10.81]},"
                + "\"estimate\":{\"fare\":{\"etaFare\":12.5}}},"
                + "\"psgInfo\":{\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"phone\":\"+15550100\"},"
                + "\"drvCancel\":null,\"reservation\":false}", Book.class);

        assertEquals(Book.BOOKED, book.getStatus());
        assertTrue(book.isStartTrip());
        // firstName "Ann" and lastName "Lee" come back joined by one space.
        assertEquals("Ann Lee", book.getPsgName());
        assertEquals("1 Main St", book.getPickup().getAddress());
        assertEquals("Airport", book.getDestination().getAddress());
        assertEquals("Sedan", book.getVehicleType());
        assertEquals(12.5, book.getFare(), 1e-9);
        // An explicit null drvCancel reads as 0, not canceled.
        assertEquals(0, book.getCanceled());
    }

    @Test
    public void driverConfirmAndCancelAndDroppedOffDuration() {
        Book dropped = gson.fromJson("{\"bookId\":\"102\",\"status\":\"engaged\",\"drvConfirm\":{\"status\":\"droppedOff\"},"
                + "\"time\":{\"pickUpTime\":\"2024-05-01T10:00:00.000Z\",\"droppedOff\":\"2024-05-01T10:15:30.000Z\"}}", Book.class);
        // The status field says "engaged", but drvConfirm's "droppedOff" is what getStatus
        // returns.
        assertEquals(Book.DROPPED_OFF, dropped.getStatus());
        // 10:00:00.000 to 10:15:30.000 is 15 min 30 s, which is 930 s or 930000 ms.
        assertEquals(930000, dropped.getDuration());

        Book canceled = gson.fromJson("{\"bookId\":\"103\",\"status\":\"booked\",\"drvCancel\":{\"status\":\"canceled\"}}", Book.class);
        // A drvCancel whose status is "canceled" reads as 1.
        assertEquals(1, canceled.getCanceled());
    }
}
