package com.mivitra.taxidriver.client.feature.hardwaremeter;

import android.os.Handler;

/**
 * Hands what a BluetoothDeviceConnector reports, from any thread, to the handler it was given
 * (QUPService's, on the main thread) as messages: 11 connecting, 12 connected (both with the
 * meter's name), 13 disconnected, 14 connection failed or lost, 21 a command received from the
 * meter (String), 22 the bytes just written to it.
 */
public class MessageHandlerImpl {

    public static final int STATE_CONNECTING = 11;
    public static final int STATE_CONNECTED = 12;
    public static final int STATE_DISCONNECTED = 13;
    public static final int CONNECTION_FAILED = 14;
    public static final int COMMAND_RECEIVED = 21;
    public static final int BYTES_WRITTEN = 22;

    private final Handler handler;

    public MessageHandlerImpl(Handler handler) {
        this.handler = handler;
    }

    public void send(int what, Object obj) {
        handler.obtainMessage(what, obj).sendToTarget();
    }
}
