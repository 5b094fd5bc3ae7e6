/*
 * Drives the meter service end to end over Robolectric's Bluetooth shadows. Setup stores a meter
 * address, waits for the service to connect, then takes the shadow socket's piped streams so each
 * test can play the meter's side. Requests the service sends are read back whole with readFrame,
 * and meter replies are written into the feeder stream. Frames the service hands on appear as
 * started BtEventHandler intents, which handle runs by hand to catch the local broadcast it sends.
 * Every wait polls in 10 ms steps with a ten-second limit, because the service reads and writes on
 * its own threads.
 */
package ca.galsaren.meter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import ca.galsaren.meter.util.Utils;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * The Galsaren meter over Robolectric's Bluetooth socket: BtMeterService connects to the stored
 * meter, BtMessageFactory's frames go out through BtStreamManager, and the meter's frames come
 * back through BtStreamManager and BtEventHandler as local broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class BtMeterServiceTest {
    /**
     * Stored as the chosen meter, and also used to look up the remote device whose socket the test
     * takes over.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * Acknowledgement frame in the layout checked in UtilsTest, with an empty data field; its
     * check byte is 2 XOR 'Z' (0x5A) XOR 0, which gives 0x58.
     */
    private static final byte[] ACK = {2, 'Z', 0, 0x58, 3};

    private BtMeterApplication app;
    private PipedOutputStream fromMeter;
    private PipedInputStream toMeter;
    private ServiceController<BtMeterService> service;

    @Before
    public void connect() throws Exception {
        // Permissions, an enabled adapter and the stored address are all set before the service is
        // created, because creating the service is what starts the connection the loop below waits
        // for.
        app = (BtMeterApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        app.setStoredMeterAddress(ADDRESS);
        // The factory's static senders used by the tests need this init first.
        BtMessageFactory.init(app);
        service = Robolectric.buildService(BtMeterService.class).create();
        // The connection completes asynchronously, so isMeterConnected is polled every 10 ms until
        // the deadline passes.
        long end = System.currentTimeMillis() + 10000;
        while (!app.isMeterConnected()) {
            assertTrue("meter not connected", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        // The test relies on a socket requested for the same device and service UUID being the
        // shadow socket the service is using. Its feeder stream then carries the meter's bytes to
        // the service, and its sink carries the service's bytes to the meter.
        ShadowBluetoothSocket socket = Shadow.extract(device().createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
        fromMeter = socket.getInputStreamFeeder();
        toMeter = socket.getOutputStreamSink();
        // Runs main-looper work queued during connection, so each test starts from a settled
        // state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopService() {
        // LocalBroadcastManager outlives the test, so the service's receivers must go with it.
        service.destroy();
    }

    @Test
    public void requestIsSentAndReplyIsBroadcast() throws Exception {
        // The request only reaches the socket once the main looper runs, hence the idle before
        // reading.
        BtMessageFactory.getMeterStatus();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(DisplayCommands.buildGetMeterStatus(), readFrame());

        // The meter first acknowledges the request, then answers with a 'J' frame of three digits;
        // the service must acknowledge that reply in turn.
        fromMeter.write(ACK);
        fromMeter.write(Utils.buildCommand((byte) 'J', "012".getBytes()));
        assertArrayEquals(ACK, readFrame());
        // Each reply digit becomes one int extra in order: '0' gives ACTIVE_STATE 0, '1' gives
        // FAILURE_STATE 1, '2' gives WORKING_STATE 2.
        Intent reply = handle(nextHandlerIntent(), "galsaren.receivedMeterStatus");
        assertEquals(0, reply.getIntExtra("ACTIVE_STATE", -1));
        assertEquals(1, reply.getIntExtra("FAILURE_STATE", -1));
        assertEquals(2, reply.getIntExtra("WORKING_STATE", -1));
    }

    @Test
    public void printBlockWaitsForConfigAndUsesItsColumns() throws Exception {
        // 300 characters exceed one 240-character block, so the text must be sent in two blocks.
        char[] text = new char[300];
        Arrays.fill(text, 'x');
        BtMessageFactory.printLargeBlock(new String(text));
        shadowOf(Looper.getMainLooper()).idle();
        // Printing first asks for the meter config, because the block size depends on the
        // printer's columns.
        assertArrayEquals(DisplayCommands.buildGetMeterConfig(), readFrame());

        fromMeter.write(ACK);
        // byte 19 '1': a 24-column printer, so blocks of 240 characters
        fromMeter.write(Utils.buildCommand((byte) 'c', "0123456789012345678123456".getBytes()));
        assertArrayEquals(ACK, readFrame());
        // The config reply is consumed to size the pending print, and it sends no broadcast on
        // this action.
        assertNull(handle(nextHandlerIntent(), "galsaren.receivedMeterConfig"));

        // The first 'd' block has a length byte of 241, one more than its 240 characters. It is
        // read unsigned because 241 does not fit a signed byte.
        byte[] first = readFrame();
        assertEquals('d', first[1]);
        assertEquals(241, first[2] & 0xFF);
        // The second block waits for the meter's acknowledgement. It carries the remaining 300 -
        // 240 = 60 characters, so its length byte is 61.
        fromMeter.write(ACK);
        assertEquals(61, readFrame()[2]);
    }

    @Test
    public void pingIsAcknowledgedAndBroadcast() throws Exception {
        // An unprompted ping with data "1" is acknowledged, then broadcast with ACTIVE_STATE 1.
        fromMeter.write(Utils.buildCommand((byte) 'p', "1".getBytes()));
        assertArrayEquals(ACK, readFrame());
        Intent ping = handle(nextHandlerIntent(), "galsaren.receivedPing");
        assertEquals(1, ping.getIntExtra("ACTIVE_STATE", -1));
    }

    @Test
    public void parserDropsBadFramesLeavesAcksAndTakesLongFrames() throws Exception {
        byte[] bad = Utils.buildCommand((byte) 'J', "012".getBytes());
        // In a frame with three data bytes, index 6 is the XOR check, so flipping its low bit
        // makes the frame fail its check.
        bad[6] ^= 1;
        // A 200-byte payload has a length byte above 127, which the parser must read unsigned.
        byte[] card = new byte[200];
        Arrays.fill(card, (byte) '7');
        // The stream mixes a corrupt frame, a stray acknowledgement, the long 'C' frame and an 'F'
        // frame, in that order.
        fromMeter.write(bad);
        fromMeter.write(ACK);
        fromMeter.write(Utils.buildCommand((byte) 'C', card));
        fromMeter.write(Utils.buildCommand((byte) 'F', "2".getBytes()));

        // Exactly one acknowledgement goes back for each valid frame. The corrupt frame and the
        // incoming ACK get none, which is why the sink is empty at the end.
        assertArrayEquals(ACK, readFrame());
        assertArrayEquals(ACK, readFrame());
        Intent first = nextHandlerIntent();
        assertEquals('C', first.getByteExtra("CMD", (byte) 0));
        assertEquals(200, first.getByteArrayExtra("DATA").length);
        assertEquals('F', nextHandlerIntent().getByteExtra("CMD", (byte) 0));
        // Only the 'C' and 'F' frames are handed on.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, toMeter.available());
    }

    @Test
    public void connectWhileConnectedKeepsTheChosenMeter() {
        // A connect broadcast for the already-chosen device, sent while connected, must leave the
        // stored address unchanged.
        Intent connect = new Intent("galsaren.connect").putExtra(BluetoothDevice.EXTRA_DEVICE, device());
        LocalBroadcastManager.getInstance(app).sendBroadcast(connect);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ADDRESS, app.getStoredMeterAddress());
    }

    private BluetoothDevice device() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
    }

    private Intent nextHandlerIntent() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        Intent intent;
        // The service hands frames on by starting BtEventHandler; the shadow application records
        // each start, and this loop polls for one until the deadline.
        while ((intent = shadowOf(app).getNextStartedService()) == null) {
            assertTrue("no frame handed on", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        assertEquals(BtEventHandler.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs BtEventHandler on the intent and returns the broadcast it sends, or null. */
    private Intent handle(Intent intent, String action) {
        final List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        // onHandleIntent runs on the test thread. LocalBroadcastManager delivers broadcasts
        // through the main looper, so the idle is what fills the list.
        Robolectric.buildService(BtEventHandler.class).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return received.isEmpty() ? null : received.get(0);
    }

    private byte[] readFrame() throws Exception {
        // A frame is start, command and length byte, followed by that many data bytes plus the
        // check and end bytes. An ACK with length 0 therefore reads 2 more bytes, 5 in all.
        byte[] head = read(3);
        byte[] rest = read((head[2] & 0xFF) + 2);
        byte[] frame = Arrays.copyOf(head, 3 + rest.length);
        System.arraycopy(rest, 0, frame, 3, rest.length);
        return frame;
    }

    private byte[] read(int count) throws Exception {
        byte[] bytes = new byte[count];
        long end = System.currentTimeMillis() + 10000;
        int got = 0;
        while (got < count) {
            // Checking available first keeps the piped read from blocking past the deadline.
            if (toMeter.available() > 0) {
                got += toMeter.read(bytes, got, count - got);
            } else {
                assertTrue("nothing sent to the meter", System.currentTimeMillis() < end);
                Thread.sleep(10);
            }
        }
        return bytes;
    }
}
