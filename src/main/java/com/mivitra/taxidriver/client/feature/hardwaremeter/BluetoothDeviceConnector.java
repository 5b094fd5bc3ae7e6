package com.mivitra.taxidriver.client.feature.hardwaremeter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * The Bluetooth link to a Pulsar meter: an RFCOMM socket on the Serial Port Profile to the paired
 * device at the given address. The meter speaks ASCII commands of a '|' and two letters, some
 * followed by text (e.g. "|CE", "|AK", "|CP" + text). Every state change, every command received
 * and every message written is reported through the MessageHandlerImpl.
 */
public class BluetoothDeviceConnector {

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final Charset ASCII = Charset.forName("US-ASCII");

    private final MessageHandlerImpl handler;
    private final String address;
    private String name;
    private volatile int state = STATE_NONE;
    private BluetoothSocket socket;
    private OutputStream outputStream;

    public BluetoothDeviceConnector(MessageHandlerImpl handler, String address) {
        this.handler = handler;
        this.address = address;
    }

    /**
     * Connects on its own thread, then keeps reading the meter's commands until the link ends.
     */
    public synchronized void connect() {
        if (state != STATE_NONE) {
            return;
        }
        state = STATE_CONNECTING;
        new Thread(this::run, "pulsar-meter").start();
    }

    private void run() {
        BluetoothSocket connected;
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = adapter.getRemoteDevice(address);
            name = device.getName();
            handler.send(MessageHandlerImpl.STATE_CONNECTING, name);
            adapter.cancelDiscovery();
            connected = device.createRfcommSocketToServiceRecord(SPP_UUID);
            synchronized (this) {
                if (state != STATE_CONNECTING) {
                    // disconnect() was called meanwhile.
                    connected.close();
                    return;
                }
                socket = connected;
            }
            connected.connect();
            synchronized (this) {
                if (state != STATE_CONNECTING) {
                    return;
                }
                outputStream = connected.getOutputStream();
                state = STATE_CONNECTED;
            }
            handler.send(MessageHandlerImpl.STATE_CONNECTED, name);
            read(connected.getInputStream());
        } catch (IOException | RuntimeException e) {
            // Failed to connect, or the link was lost; a requested disconnect has already reported.
            boolean failed;
            synchronized (this) {
                failed = state != STATE_NONE;
                close();
            }
            if (failed) {
                handler.send(MessageHandlerImpl.CONNECTION_FAILED, null);
            }
        }
    }

    /**
     * Splits the stream into commands: each starts at a '|' and ends before the next '|' or a line
     * end.
     */
    private void read(InputStream in) throws IOException {
        StringBuilder command = new StringBuilder();
        int b;
        while ((b = in.read()) != -1) {
            char c = (char) b;
            if (c == '|' || c == '\r' || c == '\n') {
                report(command);
            }
            if (c != '\r' && c != '\n') {
                command.append(c);
            }
        }
        report(command);
        throw new IOException("Meter closed the link");
    }

    private void report(StringBuilder command) {
        if (command.length() > 0) {
            handler.send(MessageHandlerImpl.COMMAND_RECEIVED, command.toString());
            command.setLength(0);
        }
    }

    public void disconnect() {
        synchronized (this) {
            if (state == STATE_NONE) {
                return;
            }
            close();
        }
        handler.send(MessageHandlerImpl.STATE_DISCONNECTED, null);
    }

    private void close() {
        state = STATE_NONE;
        outputStream = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }

    /**
     * Writes the message as ASCII; nothing is sent while not connected.
     */
    public void sendAsciiMessage(String message) {
        OutputStream out;
        synchronized (this) {
            out = outputStream;
        }
        if (out == null) {
            return;
        }
        byte[] bytes = message.getBytes(ASCII);
        try {
            out.write(bytes);
            out.flush();
            handler.send(MessageHandlerImpl.BYTES_WRITTEN, bytes);
        } catch (IOException e) {
            disconnectLost();
        }
    }

    private void disconnectLost() {
        synchronized (this) {
            if (state == STATE_NONE) {
                return;
            }
            close();
        }
        handler.send(MessageHandlerImpl.CONNECTION_FAILED, null);
    }

    public int getState() {
        return state;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }
}
