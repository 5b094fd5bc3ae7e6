package ca.galsaren.meter;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * This class manages the raw Bluetooth communication, including connecting and disconnecting. While Bluetooth can be
 * set on and off (adapter), SPP will hold only one connection at a time.
 */
public class BtMeterService extends Service {

    public static final String DEVICE_NAME = "device_name";
    // Debugging
    private static final String TAG = "BtMeterService";
    // Serial Port Profile UUID
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public class LocalBinder extends Binder {

    }
    // Member fields
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    // this provides a common communication interface
    private final IBinder binder = new LocalBinder();
    // runs the connection attempt
    private Thread connectThread;
    // used to receive data asynchronously
    private Thread ioThread;
    // used to read write to the meter
    private BtStreamManager streamManager;
    // reference to the given device
    private BluetoothDevice device;
    // address of the meter to connect to
    private String meterAddress = "";

    // streams of the connected socket
    private InputStream inputStream;
    private BluetoothSocket socket;
    // used for sending commands
    private OutputStream outputStream;
    /**
     * This receives a connection request from the controller, and attempts to connect to the stored device.
     */
    private final BroadcastReceiver connectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Both branches connect; with an unbonded device the system pairing dialog is expected
            // to appear during socket.connect().
            if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                // the device appears to have paired with us before
                connect();
            } else {
                Toast.makeText(context, "Initiating pairing request", Toast.LENGTH_LONG).show();
                connect();
            }
        }
    };

    /**
     * Receiver for disconnection - this will terminate the connection.
     */
    private final BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A disconnect asked for while connected also forgets the stored meter, so the next
            // connect() has no device to use until one is chosen again.
            if (getState() == 2) {
                BtMeterApplication.getAppInstance().setStoredMeterAddress("");
                BtMeterApplication.getAppInstance().setStoredDeviceName("");
            }
            disconnect();
        }
    };
    /**
     * Receives notification that the communication channel is down, and indicates it to the application.
     */
    private final BroadcastReceiver disconnectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sets state 0, which also marks the meter as not connected in the application.
            setState(0);
        }
    };
    /**
     * Sends a byte array to the meter via IO stream.
     */
    private final BroadcastReceiver sendCommandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] msg = intent.getByteArrayExtra("MSG");
            writeBytes(msg);
        }
    };
    // current connection state
    private int state;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // set up the intents
        registerLocalReceiver(connectReceiver, new IntentFilter("galsaren.connect"));
        registerLocalReceiver(disconnectReceiver, new IntentFilter("galsaren.disconnect"));
        registerLocalReceiver(disconnectedReceiver, new IntentFilter("galsaren.disconnected"));
        registerLocalReceiver(sendCommandReceiver, new IntentFilter("galsaren.sendCommand"));
        // this should have been checked before
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth is not available!", Toast.LENGTH_LONG).show();
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                // enable() is asynchronous, so connect() below may still find the adapter off and
                // show a failure toast.
                bluetoothAdapter.enable();
            }

            // If the application already considers the meter connected, no new connection is
            // attempted.
            if (!BtMeterApplication.getAppInstance().isMeterConnected()) {
                connect();
            }
        }
    }

    @Override
    public void onDestroy() {
        unregisterLocalReceiver(connectReceiver);
        unregisterLocalReceiver(disconnectReceiver);
        unregisterLocalReceiver(disconnectedReceiver);
        unregisterLocalReceiver(sendCommandReceiver);
        disconnect();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky so the system restarts the service after it is killed, re-running onCreate and
        // the connection attempt.
        return START_STICKY;
    }

    /**
     * This is intended to stay the same, in case re-wiring of the code ever becomes necessary.
     *
     * @param receiver     broadcast receiver that will be used and called
     * @param intentFilter filter that the broadcast receiver will work with.
     */
    public void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    /**
     * Cleans up the registration for the specified receiver.
     *
     * @param receiver broadcast receiver to be unregistered.
     */
    public void unregisterLocalReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * Sends commands to the meter through the stream manager.
     *
     * @param msg byte to be sent to the taximeter.
     */
    private void writeBytes(byte[] msg) {
        // streamManager is only set after a connection succeeds; a send before that is dropped.
        BtStreamManager manager = streamManager;
        if (manager != null) {
            manager.write(msg);
        }
    }

    public void connect() {
        // Any previous connection attempt is torn down first so only one SPP socket is held.
        disconnect();
        Log.i(TAG, "Attempting to connect...");
        // State 1 is "connecting"; 2 is connected and 0 disconnected, as set by setState.
        setState(1);
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Toast.makeText(this, "Unable to enable Bluetooth!", Toast.LENGTH_LONG).show();
        } else {
            meterAddress = BtMeterApplication.getAppInstance().getStoredMeterAddress();
            if (meterAddress.length() > 0 && BluetoothAdapter.checkBluetoothAddress(meterAddress)) {
                // socket.connect() blocks, so it runs on its own thread instead of the caller's.
                connectThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            runConnection();
                        } catch (IOException | InterruptedException e) {
                            Log.e(TAG, "Connection attempt failed...", e);
                            setState(0);
                        }
                    }
                });
                connectThread.start();
            } else {
                // no usable meter address stored
                if (meterAddress.length() == 0) {
                    Toast.makeText(this, "No Bluetooth Meter Chosen", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "Invalid Bluetooth Address!", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Opens the RFCOMM socket to the stored meter and starts streaming.
     */
    private void runConnection() throws IOException, InterruptedException {
        if (!bluetoothAdapter.isEnabled()) {
            // Runs off the main thread, where Toast needs a Looper.
            Toast.makeText(this, "Bluetooth is not enabled!", Toast.LENGTH_LONG).show();
        }

        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(meterAddress);
        if (!BtMeterApplication.getAppInstance().isMeterConnected()) {

            // Discovery slows RFCOMM connection, so it is cancelled before connecting.
            bluetoothAdapter.cancelDiscovery();
            // safely close the current connection
            if (socket != null) {
                socket.close();
                socket = null;
            }

            // Get a BluetoothSocket for a connection with the given BluetoothDevice
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // Initiate the Bluetooth device connection
            try {

                socket.connect();
                if (socket.isConnected()) {
                    setState(2);
                    startStreaming();
                } else {
                    throw new IOException();
                }
            } catch (IOException e) {
                Log.e(TAG, "Connection attempt failed...", e);

                // A one-second pause before reporting state 0.
                Thread.sleep(1000);
                setState(0);
            }
        }
    }

    private void startStreaming() throws IOException {
        Log.i(TAG, "Connected to meter");
        // we should now be able to do something with the socket!
        inputStream = socket.getInputStream();
        outputStream = socket.getOutputStream();

        // begin the async stuff!
        streamManager = new BtStreamManager(BtMeterService.this, inputStream, outputStream);
        ioThread = new Thread(streamManager);
        ioThread.start();
        broadcast(new Intent("galsaren.connected"));
    }

    private void broadcast(Intent intent) {
        // this sends the intent to whatever is awaiting it locally.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Stores the connection state and broadcasts the change to the clients.
     *
     * @param state new connection state
     */
    private void setState(int state) {
        this.state = state;

        BtMeterApplication.getAppInstance().setConnectionState(state);
        // The application's connected flag is derived only here: true exactly for state 2.
        BtMeterApplication.getAppInstance().setMeterConnected(state == 2);
        Intent intent = new Intent("galsaren.connectionChanged");
        intent.putExtra("CONNECTION_STATE", state);
        broadcast(intent);
    }

    public synchronized int getState() {
        return state;
    }

    /**
     * Finally, disconnects from the taximeter and cleans up a bit.
     */
    public synchronized void disconnect() {
        Log.i(TAG, "disconnect");
        if (connectThread != null) {
            if (socket != null) {
                // When a socket exists and the state is not 2, the socket is closed and the method
                // returns at once, keeping the stored address.
                while (getState() != 2) {
                    try {
                        socket.close();
                        socket = null;
                        return;
                    } catch (IOException e) {

                    }
                }
            } else {
                return;
            }
            try {
                socket.close();
                socket = null;
                ioThread.interrupt();
            } catch (IOException e) {

            }
        }
    }
}
