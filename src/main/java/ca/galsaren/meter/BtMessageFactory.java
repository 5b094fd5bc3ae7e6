/*
 * Builds meter commands through DisplayCommands and hands the bytes to the meter service as a
 * local galsaren.sendCommand broadcast, which BtMeterService writes to the stream once connected.
 * init must be called first with a context. Until then, and while the application reports no meter
 * connection, commands are dropped. Each send also sets BtEventHandler.doBroadcast, which decides
 * whether the reply is broadcast. The two print methods store a command code and text in
 * BtEventHandler and send a meter config request with broadcasting turned off.
 */
package ca.galsaren.meter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Date;

/**
 * Taximeter messaging facade. Builds command messages and hands them to the meter service.
 */
public class BtMessageFactory {

    /*
        Special Data Constants
         */
    private static final int MAX_PARAM_LENGTH = 64;

    /**
     * This is the context that is used to communicate (locally) with the taximeter.
     */
    private static Context appContext = null;

    /**
     * The first method that needs to be called. This sets up the Context that will be used
     * during communication.
     *
     * @param context context that the communication will happen with.
     */
    public static void init(Context context) {
        // Only the reference is kept; a later call replaces it.
        appContext = context;
    }

    /**
     * Sends a message to the meter and lets the event handler broadcast the reply.
     */
    private static void send(byte[] msg) {
        // Every command except the two print methods goes through here, so their replies are
        // broadcast.
        sendMessage(msg, true);
    }

    private static void sendMessage(byte[] msg, boolean doBroadcast) {
        // This static flag stays as set until the next send, so a reply that arrives after a later
        // command is judged by that later command's flag.
        BtEventHandler.doBroadcast = doBroadcast;
        Intent sendIntent = new Intent("galsaren.sendCommand");
        sendIntent.putExtra("MSG", msg);
        broadcastIfConnected(sendIntent);
    }

    private static void broadcastIfConnected(Intent sendIntent) {
        // Nothing is queued: a command issued before init or while disconnected is lost, and the
        // caller gets no sign of it.
        if (appContext != null && BtMeterApplication.getAppInstance().isMeterConnected()) {
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(sendIntent);
        }
    }

    // commands

    public static void ackIt() {
        send(DisplayCommands.buildAckIt());
    }

    public static void clearDailyStats() {
        send(DisplayCommands.buildClearDailyStats());
    }

    public static void disableMeter() {
        send(DisplayCommands.buildDisableMeter());
    }

    public static void enableMeter() {
        send(DisplayCommands.buildEnableMeter());
    }

    public static void getCurrentRate() {
        send(DisplayCommands.buildGetCurrentRate());
    }

    public static void getDailyStats() {
        send(DisplayCommands.buildGetDailyStats());
    }

    public static void getMeterConfig() {
        send(DisplayCommands.buildGetMeterConfig());
    }

    public static void getMeterInfo() {
        send(DisplayCommands.buildGetMeterInfo());
    }

    public static void getMeterStatus() {
        send(DisplayCommands.buildGetMeterStatus());
    }

    public static void getPrinterStatus() {
        send(DisplayCommands.buildGetPrinterStatus());
    }

    public static void getTotalStats() {
        send(DisplayCommands.buildGetTotalStats());
    }

    public static void getTripInfo() {
        send(DisplayCommands.buildGetTripInfo());
    }

    public static void goVacant() {
        send(DisplayCommands.buildGoVacant());
    }

    public static void printLine(String line) {
        // Truncation keeps the first 64 characters, e.g. a 100-character line passes on characters
        // 0–63.
        if (line.length() > MAX_PARAM_LENGTH){
            line = line.substring(0, MAX_PARAM_LENGTH);
        }
        // The code and text are stored before the request goes out. Broadcasting is turned off, so
        // the config reply only refreshes the printer width in BtEventHandler.
        BtEventHandler.nextCommand = 69;
        BtEventHandler.nextParameter = line;
        sendMessage(DisplayCommands.buildGetMeterConfig(), false);
    }

    public static void printLargeBlock(String block) {
        // Unlike printLine, the block is not truncated to MAX_PARAM_LENGTH.
        BtEventHandler.nextCommand = 100;
        BtEventHandler.nextParameter = block;
        sendMessage(DisplayCommands.buildGetMeterConfig(), false);
    }

    public static void setDateTime(Date date) {
        send(DisplayCommands.buildSetDateTime(date));
    }

    public static void setExtras(int value) {
        send(DisplayCommands.buildSetExtras(value));
    }

    public static void setMeterConfiguration(boolean mdtValidation, boolean reportCurrentFare, boolean enablePing, int heartbeat) {
        send(DisplayCommands.buildSetMeterConfiguration(mdtValidation, reportCurrentFare, enablePing, heartbeat));
    }

    public static void setMeterRate(int rate) {
        send(DisplayCommands.buildSetMeterRate(rate));
    }

    public static void setMeterState(int state) {
        send(DisplayCommands.buildSetMeterState(state));
    }

    public static void setNegotiatedFare(int value) {
        send(DisplayCommands.buildSetNegotiatedFare(value));
    }
}
