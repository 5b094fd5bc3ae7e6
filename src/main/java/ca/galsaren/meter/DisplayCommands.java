package ca.galsaren.meter;

import ca.galsaren.meter.util.Utils;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds the frames the app sends to the meter (STX, command, length, data, BCC, ETX, see
 * {@link Utils#buildCommand}). Numbers travel as zero-padded ASCII decimals and flags as '0'/'1',
 * the same way the meter's replies carry them.
 * <p>
 * Command table (code: request, data → reply the meter sends back, parsed by BtEventHandler):
 * <pre>
 *  'J' 74  get meter status       -            → 'J' active, failure and working state
 *  'K' 75  get trip info          -            → 'K' fare, tax, extras, net total, distance
 *  'c' 99  get meter config       -            → 'c' firmware, printer columns, serial number
 *  'e' 101 get meter info         -            → 'e' serial, customer id, run number, sizes
 *  'b' 98  get current rate       -            → 'b' rate
 *  'F' 70  get printer status     -            → 'F' printer status
 *  'R' 82  get daily statistics   -            → 'R' totals of the day
 *  'O' 79  get total statistics   -            → 'O' totals since installation
 *  'r' 114 clear daily statistics -            → ACK
 *  'G' 71  enable meter           -            → ACK
 *  'D' 68  disable meter          -            → ACK
 *  'V' 86  go vacant              -            → ACK
 *  'T' 84  set date and time      yyMMddHHmmss → ACK
 *  'X' 88  set extras             4 digits     → ACK
 *  'S' 83  set meter configuration  MDT validation, report current fare, enable ping flags,
 *                                 3-digit heartbeat → ACK
 *  'L' 76  set meter rate         2 digits     → ACK
 *  'M' 77  set meter state        1 digit      → ACK
 *  'N' 78  set negotiated fare    8 digits     → ACK
 *  'E' 69  print a line           text         → ACK   (DisplayInterpreter)
 *  'd' 100 print a block          '2' + text   → ACK   (DisplayInterpreter)
 *  'Z' 90  ACK                    -            (both ways: every frame but an ACK is answered
 *                                              with one)
 * </pre>
 * The meter also sends, unasked, 'A' meter state, 'B' failure state, 'C' card data,
 * 'h' running fare and 'p' ping.
 */
public class DisplayCommands {

    static final byte GET_METER_STATUS = 'J';
    static final byte GET_TRIP_INFO = 'K';
    static final byte GET_METER_CONFIG = 'c';
    static final byte GET_METER_INFO = 'e';
    static final byte GET_CURRENT_RATE = 'b';
    static final byte GET_PRINTER_STATUS = 'F';
    static final byte GET_DAILY_STATS = 'R';
    static final byte GET_TOTAL_STATS = 'O';
    static final byte CLEAR_DAILY_STATS = 'r';
    static final byte ENABLE_METER = 'G';
    static final byte DISABLE_METER = 'D';
    static final byte GO_VACANT = 'V';
    static final byte SET_DATE_TIME = 'T';
    static final byte SET_EXTRAS = 'X';
    static final byte SET_METER_CONFIGURATION = 'S';
    static final byte SET_METER_RATE = 'L';
    static final byte SET_METER_STATE = 'M';
    static final byte SET_NEGOTIATED_FARE = 'N';
    static final byte PRINT_LINE = 'E';
    static final byte PRINT_BLOCK = 'd';
    static final byte ACK = 'Z';

    private static byte[] build(byte command) {
        return Utils.buildCommand(command, new byte[0]);
    }

    static byte[] build(byte command, String data) {
        return Utils.buildCommand(command, data.getBytes(StandardCharsets.US_ASCII));
    }

    private static String digits(int value, int width) {
        return String.format(Locale.US, "%0" + width + "d", value);
    }

    private static String flag(boolean value) {
        return value ? "1" : "0";
    }

    public static byte[] buildAckIt() {
        return build(ACK);
    }

    public static byte[] buildClearDailyStats() {
        return build(CLEAR_DAILY_STATS);
    }

    public static byte[] buildDisableMeter() {
        return build(DISABLE_METER);
    }

    public static byte[] buildEnableMeter() {
        return build(ENABLE_METER);
    }

    public static byte[] buildGetCurrentRate() {
        return build(GET_CURRENT_RATE);
    }

    public static byte[] buildGetDailyStats() {
        return build(GET_DAILY_STATS);
    }

    public static byte[] buildGetMeterConfig() {
        return build(GET_METER_CONFIG);
    }

    public static byte[] buildGetMeterInfo() {
        return build(GET_METER_INFO);
    }

    public static byte[] buildGetMeterStatus() {
        return build(GET_METER_STATUS);
    }

    public static byte[] buildGetPrinterStatus() {
        return build(GET_PRINTER_STATUS);
    }

    public static byte[] buildGetTotalStats() {
        return build(GET_TOTAL_STATS);
    }

    public static byte[] buildGetTripInfo() {
        return build(GET_TRIP_INFO);
    }

    public static byte[] buildGoVacant() {
        return build(GO_VACANT);
    }

    public static byte[] buildSetDateTime(Date date) {
        return build(SET_DATE_TIME, new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(date));
    }

    public static byte[] buildSetExtras(int value) {
        return build(SET_EXTRAS, digits(value, 4));
    }

    public static byte[] buildSetMeterConfiguration(boolean mdtValidation, boolean reportCurrentFare,
                                                    boolean enablePing, int heartbeat) {
        return build(SET_METER_CONFIGURATION, flag(mdtValidation) + flag(reportCurrentFare)
                + flag(enablePing) + digits(heartbeat, 3));
    }

    public static byte[] buildSetMeterRate(int rate) {
        return build(SET_METER_RATE, digits(rate, 2));
    }

    public static byte[] buildSetMeterState(int state) {
        return build(SET_METER_STATE, digits(state, 1));
    }

    public static byte[] buildSetNegotiatedFare(int value) {
        return build(SET_NEGOTIATED_FARE, digits(value, 8));
    }
}
