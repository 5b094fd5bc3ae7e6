package com.mivitra.taximeter;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the vendor's USB-accessory UART driver library, which is not here. The meter's
 * USB-serial bridge is reached as an Android USB accessory through the platform API: the first
 * attached accessory is opened and read line by line. The platform API cannot set baud rate, stop
 * and data bits, parity or flow control, which the bridge's own driver would do; they are kept
 * as given. With no accessory attached (or no permission yet) nothing is opened and writeString
 * returns false.
 */
public abstract class UartDeviceBase {
    private static final String ACTION_USB_PERMISSION = "com.mivitra.taximeter.USB_PERMISSION";

    protected final int baudRate;
    protected final byte stopBit;
    protected final byte dataBit;
    protected final byte parity;
    protected final byte flowControl;
    protected final int threadLoopSleepTime;
    protected final Context context;
    protected ILogger logger;

    private UsbManager usbManager;
    private UsbAccessory accessory;
    private ParcelFileDescriptor fileDescriptor;
    private FileInputStream inputStream;
    private FileOutputStream outputStream;
    private Thread readThread;

    public UartDeviceBase(int baudRate, byte stopBit, byte dataBit, byte parity, byte flowControl,
                          int threadLoopSleepTime, Context context, ILogger logger) {
        this.baudRate = baudRate;
        this.stopBit = stopBit;
        this.dataBit = dataBit;
        this.parity = parity;
        this.flowControl = flowControl;
        this.threadLoopSleepTime = threadLoopSleepTime;
        this.context = context;
        this.logger = logger;
    }

    /**
     * Each line read from the UART, without its line end.
     */
    protected abstract void readString(String value);

    /**
     * Finds the attached accessory and asks the user for permission to use it if needed.
     */
    public void startUartConnection() {
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbAccessory[] accessories = usbManager == null ? null : usbManager.getAccessoryList();
        accessory = accessories == null || accessories.length == 0 ? null : accessories[0];
        if (accessory != null && !usbManager.hasPermission(accessory)) {
            usbManager.requestPermission(accessory, PendingIntent.getBroadcast(context, 0,
                    new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()),
                    Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
        }
        log("start " + (accessory == null ? "no accessory" : accessory.getModel()));
    }

    /**
     * Opens the accessory found by startUartConnection, once permitted, and starts reading.
     */
    public synchronized void resumeUartConnection() {
        if (outputStream != null || accessory == null || !usbManager.hasPermission(accessory)) {
            return;
        }
        fileDescriptor = usbManager.openAccessory(accessory);
        if (fileDescriptor == null) {
            return;
        }
        inputStream = new FileInputStream(fileDescriptor.getFileDescriptor());
        outputStream = new FileOutputStream(fileDescriptor.getFileDescriptor());
        readThread = new Thread(this::readLoop, "UartRead");
        readThread.start();
        log("opened " + accessory.getModel() + " at " + baudRate);
    }

    public synchronized void destroyUartConnection() {
        if (readThread != null) {
            readThread.interrupt();
            readThread = null;
        }
        try {
            if (fileDescriptor != null) {
                fileDescriptor.close();
            }
        } catch (IOException e) {
            log("close " + e.getMessage());
        }
        fileDescriptor = null;
        inputStream = null;
        outputStream = null;
    }

    /**
     * @return false when nothing is open or the write fails
     */
    public boolean writeString(String value) {
        FileOutputStream out = outputStream;
        if (out == null) {
            return false;
        }
        try {
            out.write(value.getBytes(StandardCharsets.US_ASCII));
            return true;
        } catch (IOException e) {
            log("write " + e.getMessage());
            destroyUartConnection();
            return false;
        }
    }

    private void readLoop() {
        FileInputStream in = inputStream;
        byte[] buffer = new byte[1024];
        StringBuilder line = new StringBuilder();
        try {
            int count;
            while (!Thread.currentThread().isInterrupted() && (count = in.read(buffer)) >= 0) {
                for (int i = 0; i < count; i++) {
                    char c = (char) (buffer[i] & 0xFF);
                    if (c == '\n') {
                        readString(line.toString());
                        line.setLength(0);
                    } else {
                        line.append(c);
                    }
                }
                if (threadLoopSleepTime > 0) {
                    Thread.sleep(threadLoopSleepTime);
                }
            }
        } catch (IOException | InterruptedException e) {
            log("read " + e.getMessage());
        }
        // The accessory was detached or closed.
        if (readThread == Thread.currentThread()) {
            destroyUartConnection();
        }
    }

    private void log(String msg) {
        if (logger != null) {
            logger.log("UART", msg);
        }
    }
}
