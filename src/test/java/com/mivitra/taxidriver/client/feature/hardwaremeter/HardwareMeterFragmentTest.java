/*
 * Drives the whole app through AppRun, with a dispatch server the test reads and scripts
 * (run.server) and Robolectric's shadow Bluetooth adapter, to check how a paired hardware meter is
 * picked, linked, fed and unlinked. pairedMeter sets the fleet flag and the pairing before
 * sign-in, and pickMeter or relaunchWithPulsar makes the link. After that, meter() plays the
 * device's bytes on the shadow socket, while commands() and writtenUntil() read what the app
 * writes. Two protocols appear: framed commands with a letter and a length byte, answered by
 * commands(), and Pulsar's ASCII "|" commands, read raw by writtenUntil(). The server's received
 * lists show what the app reported.
 */
package com.mivitra.taxidriver.client.feature.hardwaremeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import ca.galsaren.meter.util.Utils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.gson.Gson;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.menu.MenuAdapter;
import com.mivitra.taxidriver.client.core.model.fleet.FleetInfo;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.feature.receipt.PendingReceiptFragment;
import com.mivitra.taxidriver.client.feature.request.Jobs;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.host.AppRun;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import dispatch.DispatchServer;
import standin.googleapis.GoogleApisResponder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HardwareMeterFragmentTest {

    private static final String ADDRESS = "00:11:22:33:44:55";

    /** The fleet asks for a hardware meter; the phone has Bluetooth on and the meter paired. */
    private static BluetoothDevice pairedMeter(AppRun run, String name) {
        // fleetInfo hands back the live node inside the server's data, so this flag is what the
        // app later fetches; it has to be set before signIn or launch.
        fleetInfo(run).put("hardwareMeter", true);
        shadowOf(run.app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice meter = adapter.getRemoteDevice(ADDRESS);
        shadowOf(meter).setName(name);
        // Only this device is bonded, and pickMeter taps row 0 of the device list.
        shadowOf(adapter).setBondedDevices(Collections.singleton(meter));
        return meter;
    }

    private static ObjectNode fleetInfo(AppRun run) {
        return (ObjectNode) run.server.data().withArray("fleets").get(0).get("fleetInfo");
    }

    /** The driver opens the drawer's Hardware meter screen. */
    private static void openMeterScreen(AppRun run) {
        assertTrue(run.host.waitFor(QUpMainActivity.class, 30000));
        ListView drawer = run.host.top().findViewById(R.id.left_drawer);
        // The drawer item is found by its id rather than by a fixed row, so a change in menu order
        // does not move the tap.
        int position = ((MenuAdapter) drawer.getAdapter()).getPositionById(6);
        drawer.performItemClick(null, position, position);
        run.host.settle(300);
    }

    /** Connect, then the paired meter in the list. */
    private static void pickMeter(AppRun run) {
        run.tap(R.id.btnConnectMeter);
        assertTrue(run.host.waitFor(DeviceListActivity.class, 5000));
        ((ListView) run.host.top().findViewById(R.id.lvDevices)).performItemClick(null, 0, 0);
        assertTrue(run.host.waitFor(QUpMainActivity.class, 5000));
        run.host.settle(1000);
    }

    private static String text(AppRun run, int id) {
        return ((TextView) run.host.top().findViewById(id)).getText().toString();
    }

    private static BluetoothSocket socket(BluetoothDevice meter) throws IOException {
        // The helpers rely on this call giving the socket the app connected to, whose feeder
        // carries the meter's bytes to the app and whose sink holds what the app writes.
        return meter.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    /** Lets the app's delayed work on the main thread come due. */
    private static void later(AppRun run, long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        run.host.settle(300);
    }

    /** The meter sends the bytes (at once: an unflushed pipe keeps its reader up to a second). */
    private static void meter(BluetoothDevice meter, byte[] bytes) throws IOException {
        OutputStream fromMeter = shadowOf(socket(meter)).getInputStreamFeeder();
        fromMeter.write(bytes);
        fromMeter.flush();
    }

    /**
     * The meter answers each frame the app writes with an ACK (and a status request with its
     * status: vacant, no failure, working); the frames' command letters, until a quiet second.
     */
    private static String commands(AppRun run, BluetoothDevice meter) throws IOException {
        InputStream toMeter = shadowOf(socket(meter)).getOutputStreamSink();
        StringBuilder commands = new StringBuilder();
        // The deadline moves a second ahead each time a frame is handled, so the loop ends only
        // after one full second with nothing new written; each pass settles the app for 50 ms.
        for (long quiet = System.currentTimeMillis() + 1000; System.currentTimeMillis() < quiet; run.host.settle(50)) {
            // Five bytes is the shortest frame: three header bytes, an empty payload and two
            // trailing bytes.
            if (toMeter.available() >= 5) {
                byte[] head = new byte[3];
                toMeter.read(head);
                // head[2] is the payload length, masked to 0..255; skipping it plus two drops the
                // rest of the frame, so a frame with a 4-byte payload is 3 + 4 + 2 = 9 bytes long.
                toMeter.skip((head[2] & 0xFF) + 2);
                // Only the command letter is kept, and letters come back in write order, as in
                // "GJZ".
                commands.append((char) head[1]);
                meter(meter, new byte[]{2, 'Z', 0, 0x58, 3});
                // Because of this extra reply, a 'J' can be followed in the same call by a frame
                // the app writes in answer.
                if (head[1] == 'J') {
                    meter(meter, Utils.buildCommand((byte) 'J', "001".getBytes()));
                }
                quiet = System.currentTimeMillis() + 1000;
            }
        }
        return commands.toString();
    }

    private static JsonNode last(List<JsonNode> list) {
        // Fails on an empty list, so it is used only after the server has received at least one
        // such request.
        return list.get(list.size() - 1);
    }

    @Test
    public void bluetoothMeterPickedInTheDrawerIsConnectedShownAndReported() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            pairedMeter(run, "Galsaren TX");
            run.signIn();
            openMeterScreen(run);
            assertEquals("No meter connected", text(run, R.id.tvMeterState));
            assertEquals("Meter: not connected", text(run, R.id.tvMeter));

            pickMeter(run);
            assertEquals("Connected to Bluetooth meter", text(run, R.id.tvMeterState));
            assertEquals("Meter: connected", text(run, R.id.tvMeter));
            // The latest hwMeterStatus report the app sent carries status true.
            assertTrue(last(run.server.received("hwMeterStatus")).path("status").asBoolean());
        }
    }

    @Test
    public void meterStoppedDuringATripEndsOnThePendingReceiptWithItsFareAndExtras() throws Exception {
        // a relaunch: the last session left the fleet's settings (a meter asked for) stored
        ObjectNode stored = (ObjectNode) new ObjectMapper().readTree(new File(DispatchServer.DATA_FILE)).path("fleets").get(0).get("fleetInfo");
        SqlPersistentStore.getInstance(RuntimeEnvironment.getApplication())
                .addFleetInfo(new Gson().fromJson(stored.put("hardwareMeter", true).toString(), FleetInfo.class));
        try (AppRun run = new AppRun("sugucabs")) {
            BluetoothDevice meter = pairedMeter(run, "Galsaren TX");
            // Marking the first booking engaged and making it the driver's current one puts the
            // launch inside a trip with this booking.
            ObjectNode book = (ObjectNode) run.server.data().withArray("bookings").get(0);
            book.put("status", "engaged");
            run.server.data().with("driver").put("currentBookId", book.path("bookId").asText());
            // Launches without the signIn step the other tests use.
            run.signedIn().launch();
            // Started inside the try, so the finally clause stops it even when a step fails; that
            // clause runs after the run has closed.
            GoogleApisResponder.start();
            openMeterScreen(run);
            pickMeter(run);
            // half a second after the link the meter is enabled and asked for its status (the
            // app acknowledges the status report), once
            later(run, 600);
            // Each frame is acknowledged here too, including the app's answer to the status
            // report.
            assertEquals("GJZ", commands(run, meter));

            // the meter goes vacant: state 0, rate 1, fare 38.75, extras 2.00, no tax
            meter(meter, Utils.buildCommand((byte) 'A', "010387502000000".getBytes()));
            // Drains and acknowledges whatever the app writes in answer to the report before the
            // wait for the receipt screen.
            commands(run, meter);
            // The screen counts only once its view exists, so the field check below reads an
            // inflated view.
            assertTrue(run.host.until(() -> Jobs.screen(run) instanceof PendingReceiptFragment && Jobs.screen(run).getView() != null, 10000));
            // The server's copy of the booking is now droppedOff.
            assertEquals("droppedOff", book.path("status").asText());
            Receipt receipt = SqlPersistentStore.getInstance(run.app).getReceipt();
            assertEquals(38.75, receipt.getFare(), 1e-9);
            assertEquals(2.0, receipt.getOtherFees(), 1e-9);
            assertTrue(text(run, R.id.editBasicFare).contains("38.75"));
        } finally {
            GoogleApisResponder.stop();
        }
    }

    @Test
    public void pulsarMeterPickedOnAFreshInstallIsLinkedAndEnabled() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            BluetoothDevice meter = pairedMeter(run, "Pulsar");
            run.signIn();
            openMeterScreen(run);
            ((CheckBox) run.host.top().findViewById(R.id.cbPulsar)).setChecked(true);
            run.host.settle(300);
            assertTrue(((CheckBox) run.host.top().findViewById(R.id.cbPulsar)).isChecked());

            pickMeter(run);
            // Up to 100 rounds of 50 ms for the enable command; the assertion message is
            // everything written, to show what came instead.
            String written = writtenUntil(run, meter, "|CE", 100);
            assertTrue(written, written.contains("|CE"));
            assertEquals("Connected to Pulsar", text(run, R.id.tvMeterState));
            // The choice is kept in DeviceDB as a Pulsar meter.
            assertTrue(DeviceDB.getInstance(run.app).isHWPulsar());
        }
    }

    /** What the app writes to the Pulsar meter until it ends with the command (steps of 50 ms at most). */
    private static String writtenUntil(AppRun run, BluetoothDevice meter, String command, int steps) throws IOException {
        InputStream toMeter = shadowOf(socket(meter)).getOutputStreamSink();
        StringBuilder written = new StringBuilder();
        // Stops as soon as the text read so far ends with the command, or after steps settle
        // rounds; each byte is taken as one character, which fits the ASCII commands.
        for (int i = 0; i < steps && !written.toString().endsWith(command); i++) {
            run.host.settle(50);
            while (toMeter.available() > 0) {
                written.append((char) toMeter.read());
            }
        }
        return written.toString();
    }

    /** A relaunch of a driver whose Pulsar meter was connected last session: it links again. */
    private static BluetoothDevice relaunchWithPulsar(AppRun run) throws IOException {
        BluetoothDevice meter = pairedMeter(run, "Pulsar");
        // The address stored with the Pulsar flag set is what the relaunch links to again.
        DeviceDB.getInstance(run.app).addHWAddress(ADDRESS, true);
        // as with a real link, the meter answers after the server has confirmed the status sent at
        // login (two status requests in flight would both take the first reply)
        shadowOf(socket(meter)).blockConnect();
        run.signedIn().launch();
        assertTrue(run.host.waitFor(QUpMainActivity.class, 30000));
        // The main screen's mService field is read by reflection, and connect is released only
        // once its currentHWStatus is no longer null.
        Object service = ReflectionHelpers.getField(run.host.top(), "mService");
        assertTrue(run.host.until(() -> ReflectionHelpers.getField(service, "currentHWStatus") != null, 10000));
        shadowOf(socket(meter)).unblockConnect();
        // Then waits up to 100 rounds of 50 ms for the static DriverActivity.currentHWStatus to
        // turn true; the loop never fails on timeout, so callers check the screen themselves.
        for (int i = 0; i < 100 && !DriverActivity.currentHWStatus; i++) {
            run.host.settle(50);
        }
        return meter;
    }

    @Test
    public void pulsarMeterOfTheLastSessionLinksAgainAndTheDriverDisconnectsIt() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            relaunchWithPulsar(run);
            openMeterScreen(run);
            assertEquals("Connected to Pulsar", text(run, R.id.tvMeterState));
            assertEquals("Meter: connected", text(run, R.id.tvMeter));
            assertTrue(last(run.server.received("hwMeterStatus")).path("status").asBoolean());

            run.tap(R.id.btnDisconnectMeter);
            run.host.settle(500);
            // Waits up to 5 s for the latest report to say false; the assertion below fails if it
            // never does.
            run.host.until(() -> !last(run.server.received("hwMeterStatus")).path("status").asBoolean(), 5000);
            assertEquals("No meter connected", text(run, R.id.tvMeterState));
            assertEquals("Meter: not connected", text(run, R.id.tvMeter));
            assertFalse(last(run.server.received("hwMeterStatus")).path("status").asBoolean());
        }
    }

    @Test
    public void driverMadeInactiveHasThePulsarMeterDisabledFirst() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            BluetoothDevice meter = relaunchWithPulsar(run);
            // The server pushes a kick-out for an inactive account while the Pulsar meter is
            // linked.
            run.server.push("doAnything", "{\"action\": \"kickOut\", \"code\": \"inActive\"}");
            // after enabling it ("|CE"), the app asks the meter to disable itself ("|CD") until it answers
            String written = writtenUntil(run, meter, "|CD", 200);
            // endsWith rather than contains, so nothing has been written after the disable request
            // yet.
            assertTrue(written, written.endsWith("|CD"));
            meter(meter, "|AK\r\n".getBytes("US-ASCII"));

            assertTrue(run.host.waitFor(SignInActivity.class, 10000));
            // the meter's state is reported without awaiting an answer
            assertTrue(run.host.until(() -> !run.server.received("disableMeter").isEmpty(), 5000));
            // Exactly one disableMeter report, with status true.
            assertEquals(1, run.server.received("disableMeter").size());
            assertTrue(run.server.received("disableMeter").get(0).path("status").asBoolean());
            assertEquals("Your account is inactive.", run.dialogText());
        }
    }
}
