/*
 * Tests the Bluetooth connector on Robolectric's shadow Bluetooth stack. The test's main-looper
 * handler records every message the connector posts, in arrival order. Each step then waits for
 * the running total and checks the newest entries: the link, bytes fed on the shadow socket, a
 * written command and the disconnect.
 */
package com.mivitra.taxidriver.client.feature.hardwaremeter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

// A plain Application until the app's own one starts under Robolectric.
@RunWith(RobolectricTestRunner.class)
public class BluetoothDeviceConnectorTest {

    private static final String ADDRESS = "00:11:22:33:44:55";

    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The looper recycles a message once handleMessage returns, so a copy is kept for the
            // later checks on what and obj.
            messages.add(Message.obtain(msg));
        }
    };

    /** Runs the main looper until the connector has sent count messages in all. */
    private void awaitMessages(int count) throws InterruptedException {
        // Polls for at most 500 rounds of 10 ms; count is the running total, and the equality
        // check also fails if more messages came than expected.
        for (int i = 0; i < 500 && messages.size() < count; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, messages.size());
    }

    @Test
    public void linksToThePairedMeterAndReportsItsCommands() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Pulsar");
        // Built before connect so the test can reach the socket's feeder and sink; the checks
        // below rely on the connector reading and writing these streams.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));

        BluetoothDeviceConnector connector = new BluetoothDeviceConnector(new MessageHandlerImpl(handler), ADDRESS);
        connector.connect();
        // A link posts two messages: code 11, then code 12 carrying the device name, after which
        // getState reports 3.
        awaitMessages(2);
        assertEquals(11, messages.get(0).what);
        assertEquals(12, messages.get(1).what);
        assertEquals("Pulsar", messages.get(1).obj);
        assertEquals(3, connector.getState());

        // Commands follow one another, or end at a line end.
        OutputStream meter = shadowOf(socket).getInputStreamFeeder();
        // Three commands come out of this: "|AK" ends where the next "|" starts, "|PA" ends at CR
        // LF, and "|PP" ends at the last line end, with the line ends dropped.
        meter.write("|AK|PA\r\n|PP\r\n".getBytes("US-ASCII"));
        meter.flush();
        awaitMessages(5);
        assertEquals(21, messages.get(2).what);
        assertEquals("|AK", messages.get(2).obj);
        assertEquals("|PA", messages.get(3).obj);
        assertEquals("|PP", messages.get(4).obj);

        connector.sendAsciiMessage("|CE");
        awaitMessages(6);
        assertEquals(22, messages.get(5).what);
        byte[] written = new byte[3];
        assertEquals(3, shadowOf(socket).getOutputStreamSink().read(written));
        assertArrayEquals("|CE".getBytes("US-ASCII"), written);

        connector.disconnect();
        awaitMessages(7);
        // Disconnect posts code 13 and the state drops back to 0.
        assertEquals(13, messages.get(6).what);
        assertEquals(0, connector.getState());
    }
}
