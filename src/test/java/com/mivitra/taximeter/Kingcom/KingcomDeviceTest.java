/*
 * Tests KingcomDevice reading meter lines from a USB accessory that Robolectric backs with a file.
 * attachMeter writes the lines and registers an attached accessory with permission granted. open
 * builds the device and starts, then resumes, its connection. The listener puts each callback into
 * a queue, which next polls with a timeout. Car reports carry the connection status and ride
 * reports carry "ride". Every test must set device, because close runs after each one and destroys
 * its connection.
 */
package com.mivitra.taximeter.Kingcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Kingcom meter over a USB accessory. Robolectric opens an attached accessory as the file
 * "usb-accessory/usb-accessory-file" in its temp directory, so the meter's lines are put there.
 */
@RunWith(RobolectricTestRunner.class)
public class KingcomDeviceTest {
    /**
     * A blocking queue lets the test thread wait for callbacks made on any thread.
     */
    private final BlockingQueue<Object[]> reports = new LinkedBlockingQueue<>();
    private KingcomDevice device;

    private final IKingcomListener listener = new IKingcomListener() {
        @Override
        public void onCarChanged(CarInfo carInfo, String status) {
            // Each entry pairs the info with its status, or with "ride" for a ride, so one queue
            // carries both kinds.
            reports.add(new Object[] {carInfo, status});
        }

        @Override
        public void onRideChanged(RideInfo rideInfo) {
            reports.add(new Object[] {rideInfo, "ride"});
        }
    };

    @After
    public void close() {
        device.destroyConnection();
    }

    @Test
    public void carStateLineReachesTheListener() throws Exception {
        // The asserts below expect money 25000, distance 3200 from the 3.2 field, and waiting time
        // 12 from this line.
        attachMeter("$DTXG,1,2024/05/06 07:08:09,3,1,106.70,10.80,40,38,25000,3.2,12,5000,0,0,0#\r\n");
        open();

        Object[] report = next();
        assertEquals(KingcomDevice.STATUS_CONNECTED, report[1]);
        CarInfo car = (CarInfo) report[0];
        assertEquals(CarInfo.IN_TRIP, car.getCarStatus());
        assertTrue(car.isEngineOn());
        assertEquals(25000, car.getMoney(), 0);
        // Distance 3.2 in the line is reported as 3200.
        assertEquals(3200, car.getDistance(), 0);
        assertEquals(12, car.getWaitingTime());
    }

    @Test
    public void tripEndAsksForTheRideInsteadOfReportingTheCar() throws Exception {
        // The first line's status makes the device ask for the ride instead of reporting the car;
        // the second line is the ride it then reads.
        Path meter = attachMeter("$DTXG,1,2024/05/06 07:08:09,5,1,106.70,10.80,0,0,25000,3.2,12,5000,0,0,0#\r\n"
                + "$DTXG,2,x,2024/05/06 06:50:00,106.60,10.70,2024/05/06 07:08:00,106.70,10.80,3.2,12,5000,25000,0,0#\r\n");
        open();

        Object[] report = next();
        assertEquals("ride", report[1]);
        RideInfo ride = (RideInfo) report[0];
        assertEquals(3200, ride.getDistance(), 0);
        // The request to the meter is written into the same accessory file, so the file must
        // contain TXG02# afterward.
        assertTrue(new String(Files.readAllBytes(meter), StandardCharsets.US_ASCII).contains("TXG02#"));
    }

    @Test
    public void noMeterIsReportedAsNotConnected() throws Exception {
        // No accessory is attached here, so the single report is a null car with
        // STATUS_NOT_CONNETED.
        device = new KingcomDevice(RuntimeEnvironment.getApplication(), listener);
        device.startConnection();
        device.resumeConnection();

        Object[] report = next();
        assertNull(report[0]);
        assertEquals(KingcomDevice.STATUS_NOT_CONNETED, report[1]);
    }

    private Path attachMeter(String lines) throws Exception {
        // The path must be the one Robolectric opens for an attached accessory, or the device
        // reads nothing.
        Path file = RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory")
                .resolve("usb-accessory-file");
        // The lines are written before the accessory is attached, so they are in the file when the
        // device opens it.
        Files.write(file, lines.getBytes(StandardCharsets.US_ASCII));
        UsbAccessory accessory = new UsbAccessory("Kingcom", "TXG", null, "1", null, "1");
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usb).setAttachedUsbAccessory(accessory);
        shadowOf(usb).grantPermission(accessory);
        return file;
    }

    private void open() {
        // as QUPService.openHardware does
        device = new KingcomDevice(RuntimeEnvironment.getApplication(), listener);
        device.startConnection();
        device.resumeConnection();
    }

    private Object[] next() throws InterruptedException {
        // poll returns null after five seconds with no report, and the assert turns that into a
        // failure with its message.
        Object[] report = reports.poll(5, TimeUnit.SECONDS);
        assertTrue("no report from the meter", report != null);
        return report;
    }
}
