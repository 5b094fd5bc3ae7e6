/*
 * Turns replies from the taximeter into local broadcasts. Each incoming intent carries a command
 * byte and its payload. onHandleIntent picks a parser by command. The parser checks the payload
 * length, slices fixed-width fields and puts them as extras on a new action, and the result is
 * sent through LocalBroadcastManager. A parser returns null when the payload is too short, and
 * then nothing is broadcast. Static fields here are written by BtMessageFactory before it sends a
 * command, and commands that CommandClassifier marks wake the threads waiting on the report lock.
 */
package ca.galsaren.meter;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import ca.galsaren.meter.util.Utils;

/**
 * Handles parsing of incoming data from the taximeter. This class should refrain from any direct interaction with the taximeter.
 */
public class BtEventHandler extends IntentService {

    public static final String TAG = BtEventHandler.class.getName();

    /**
     * Set by BtMessageFactory on every send. When it is false, parseMeterConfig still updates
     * numberOfColumns but returns no intent. The flag keeps its last value until the next send
     * changes it.
     */
    protected static boolean doBroadcast = true;
    /**
     * Command code and text stored by BtMessageFactory.printLine and printLargeBlock just before
     * they request the meter config.
     */
    protected static int nextCommand = 0;
    /**
     * Printer width in columns, set to 24 or 32 by each config reply of 20 bytes or more.
     */
    protected static int numberOfColumns = 24;
    protected static String nextParameter = "";

    /**
     * Used to name the worker thread, important only for debugging.
     */
    public BtEventHandler() {
        super("BtEventHandler service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService runs this on its single worker thread, one intent at a time, so the
        // parsers never run at the same time. -1 marks a missing CMD extra, so a real command byte
        // of 0xFF would be handled the same way.
        byte cmd = intent.getByteExtra("CMD", (byte) -1);
        byte[] data = intent.getByteArrayExtra("DATA");
        if (cmd != -1 && data != null) {
            Intent broadcastIntent = null;
            // command codes are ASCII characters
            switch (cmd) {
                case 65:
                    broadcastIntent = parseMeterState(data);
                    break;
                case 66:
                    broadcastIntent = parseFailureState(data);
                    break;
                case 67:
                    broadcastIntent = parseCreditCardData(data);
                    break;
                case 70:
                    broadcastIntent = parsePrinterStatus(data);
                    break;
                case 74:
                    broadcastIntent = parseMeterStatus(data);
                    break;
                case 75:
                    broadcastIntent = parseTripInfo(data);
                    break;
                case 79:
                    // Commands 79 and 82 share one parser; the second argument becomes the TYPE
                    // extra, 1 for 79 and 0 for 82.
                    broadcastIntent = parseMeterStatistics(data, 1);
                    break;
                case 82:
                    broadcastIntent = parseMeterStatistics(data, 0);
                    break;
                case 98:
                    broadcastIntent = parseCurrentRate(data);
                    break;
                case 99:
                    broadcastIntent = parseMeterConfig(data);
                    break;
                case 101:
                    broadcastIntent = parseMeterInfo(data);
                    break;
                case 104:
                    broadcastIntent = parseRunningFare(data);
                    break;
                case 112:
                    broadcastIntent = parsePing(data);
                    break;
                default:
                    // An unknown command gives no broadcast but still reaches the report-lock
                    // check below.
                    Log.w(TAG, "Unknown Message!" + String.format("%02x", cmd) + " : " + Utils.convertToString(data));
                    break;
            }

            // The literal "RPT_LOCK" is interned, so this monitor is the same object as every
            // other "RPT_LOCK" literal in the app. notifyAll may only be called while holding that
            // monitor, hence the synchronized block. The release also happens when parsing
            // returned null.
            if (CommandClassifier.releasesReportLock(cmd)) {
                synchronized ("RPT_LOCK") {
                    "RPT_LOCK".notifyAll();
                }
            }

            // Null here means a short payload, an unknown command or a config reply whose
            // broadcast was turned off.
            if (broadcastIntent != null) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
            }
        } else {
            Log.w(TAG, "null data in onHandleIntent");
        }
    }

    /**
     * Parses credit card data reported by the taximeter.
     */
    private Intent parseCreditCardData(byte[] data) {
        Intent result = null;
        // The fields lie back to back: account at bytes 0–18, additional data at 19–51 and fare at
        // 52–59. That makes 60 bytes the minimum, and anything shorter gives no broadcast.
        if (data.length >= 60) {
            byte[] account = Utils.copyRange(data, 0, 19);
            byte[] additionalFields = Utils.copyRange(data, 19, 33);
            byte[] fare = Utils.copyRange(data, 52, 8);
            result = new Intent("galsaren.receivedCreditCardData");
            result.putExtra("ACCOUNT_NUMBER", new String(account));
            result.putExtra("ADDITIONAL_DATA_FIELDS", new String(additionalFields));
            result.putExtra("TOTAL_FARE", Utils.byteArrayToInt(fare));
            // An optional 10-byte distance sits at bytes 60–69. When it is absent, TOTAL_DISTANCE
            // is 0, so receivers always find the extra.
            if (data.length >= 70) {
                byte[] distance = Utils.copyRange(data, 60, 10);
                result.putExtra("TOTAL_DISTANCE", Utils.byteArrayToInt(distance));
            } else {
                result.putExtra("TOTAL_DISTANCE", 0);
            }
        }

        return result;
    }

    /**
     * Obtains the current rate number.
     */
    private Intent parseCurrentRate(byte[] data) {
        Intent result = null;
        if (data.length >= 1) {
            int r = 0;
            // Subtracting 48 turns an ASCII digit into its value, e.g. '3' (51) gives 3. A
            // non-digit byte gives a value outside 0–9.
            int pos = data[0];
            // only able to get singular rate
            r = pos - 48;
            // With 4 or more bytes, the two-digit field at bytes 2–3 replaces the single digit, so
            // a rate such as 12 can be reported.
            if (data.length >= 4) {
                // able to get 1 or 2 digit rate
                byte[] temp = Utils.copyRange(data, 2, 2);
                r = Utils.byteArrayToInt(temp);
            }
            result = new Intent("galsaren.receivedCurrentRate");
            result.putExtra("RATE", r);
        }
        return result;
    }

    /**
     * The failure state of the taximeter.
     */
    private Intent parseFailureState(byte[] data) {
        if (data.length < 1) {
            return null;
        }
        Intent result = new Intent("galsaren.receivedFailureState");
        // An empty payload is not broadcast.
        result.putExtra("FAILURE_STATE", data[0] - 48);
        return result;
    }

    /**
     * Some general information contained in the taximeter configuration info.
     */
    private Intent parseMeterConfig(byte[] data) {
        Intent result = null;
        if (data.length >= 20) {
            // Every config reply of 20 or more bytes sets the width to 32 unless byte 19 is '1'
            // (49), which selects 24. This runs even when doBroadcast is false, so the config
            // query behind a print request still refreshes the width.
            numberOfColumns = 32;
            int cols = data[19];
            if (cols == 49) {
                numberOfColumns = 24;
            }
            if (doBroadcast) {
                result = new Intent("galsaren.receivedMeterConfig");
                // Checksum is bytes 1–4 and version is bytes 5–13, both decoded with the platform
                // default charset.
                String firmwareChecksum = new String(Utils.copyRange(data, 1, 4));
                String firmwareVersion = new String(Utils.copyRange(data, 5, 9));
                result.putExtra("FIRMWARE_CHECKSUM", firmwareChecksum);
                result.putExtra("FIRMWARE_VERSION", firmwareVersion);
                result.putExtra("PRINTER_COLUMNS", numberOfColumns);

                // only present in longer messages
                if (data.length >= 25) {
                    // Serial number is bytes 20–24; shorter replies report 0.
                    byte[] serialNumber = Utils.copyRange(data, 20, 5);
                    result.putExtra("SERIAL_NUMBER", Utils.byteArrayToInt(serialNumber));
                } else {
                    result.putExtra("SERIAL_NUMBER", 0);
                }
            }
        }

        return result;
    }

    /**
     * This contains information about the taximeter that may prove handy later.
     */
    private Intent parseMeterInfo(byte[] data) {
        Intent result = null;
        // Byte 26 is the last one read, so 27 bytes is the minimum.
        if (data.length >= 27) {
            byte[] serialNumber = Utils.copyRange(data, 0, 5);
            byte[] customerID = Utils.copyRange(data, 5, 10);
            // Bytes 15–18; byte 19 is read on its own as the micro size flag.
            byte[] runNumber = Utils.copyRange(data, 15, 4);

            result = new Intent("galsaren.receivedMeterInfo");

            int eeSize = 256;
            // A flag byte of 1 selects the smaller size. Any other value, including 0, gives 256.
            if (data[20] == 1) {
                eeSize = 64;
            }
            result.putExtra("EE_SIZE", eeSize);
            result.putExtra("FRAM_SIZE", 2);
            // This is stored as a byte extra, so receivers must read it with getByteExtra.
            result.putExtra("HARDWARE_REVISION", data[22]);
            int microSize = 256;
            // Same rule with byte 19: 1 gives 128, anything else gives 256.
            if (data[19] == 1) {
                microSize = 128;
            }
            result.putExtra("MICRO_SIZE", microSize);
            result.putExtra("RUN_NUMBER", Utils.byteArrayToInt(runNumber));
            result.putExtra("SERIAL_NUMBER", Utils.byteArrayToInt(serialNumber));
            result.putExtra("CUSTOMER_ID", new String(customerID));

            // Bytes 25 and 26 are formatted as two numbers joined by a dot, e.g. 2 and 7 give
            // "2.7".
            String spmVersion = String.format("%d.%d", data[25], data[26]);
            result.putExtra("SPM_VERSION", spmVersion);
        }
        return result;
    }

    /**
     * Handles parsing of the taximeter state.
     */
    private Intent parseMeterState(byte[] data) {
        if (data.length < 1) {
            return null;
        }
        Intent result = new Intent("galsaren.receivedMeterState");
        // An empty payload is not broadcast, while a 1-byte payload still broadcasts
        // the state alone.
        int state = data[0] - 48;
        result.putExtra("ACTIVE_STATE", state);

        // Fare, extras and tax need the full 15 bytes: rate digit at byte 1, fare at 2–6, extras
        // at 7–10 and tax at 11–14.
        if (data.length >= 15) {
            byte[] totalFare = Utils.copyRange(data, 2, 5);
            byte[] extras = Utils.copyRange(data, 7, 4);
            byte[] mtaTax = Utils.copyRange(data, 11, 4);
            byte rateNumber = data[1];
            byte[] goCommand = null;
            // A reply of 17 or more bytes carries a two-byte rate at bytes 15–16 that overrides
            // the digit at byte 1. For example, byte 1 of '2' gives rate 2 only when those bytes
            // are absent.
            if (data.length >= 17) {
                goCommand = Utils.copyRange(data, 15, 2);
            }

            int number = rateNumber - 48;
            if (goCommand != null) {
                number = Utils.byteArrayToInt(goCommand);
            }

            result.putExtra("RATE", number);
            result.putExtra("TOTAL_FARE", Utils.byteArrayToInt(totalFare));
            result.putExtra("EXTRAS", Utils.byteArrayToInt(extras));
            result.putExtra("MTA_TAX", Utils.byteArrayToInt(mtaTax));
        }

        return result;
    }

    /**
     * This parses out the taximeter statistics - either daily or total, as given by the type flag passed in.
     */
    private Intent parseMeterStatistics(byte[] data, int type) {
        Intent result = null;
        // One unit byte plus six 10-byte totals, starting at offsets 1, 11, 21, 31, 41 and 51, end
        // at byte 60, so 61 bytes is the minimum.
        if (data.length >= 61) {
            byte[] totalFare = Utils.copyRange(data, 1, 10);
            byte[] totalExtras = Utils.copyRange(data, 11, 10);
            byte[] totalTax = Utils.copyRange(data, 21, 10);
            byte[] totalDistance = Utils.copyRange(data, 31, 10);
            byte[] totalPaidDistance = Utils.copyRange(data, 41, 10);
            byte[] totalTrips = Utils.copyRange(data, 51, 10);

            result = new Intent("galsaren.receivedMeterStatistics");
            result.putExtra("TYPE", type);
            // The unit is a digit character, converted the same way as the state fields.
            result.putExtra("DISTANCE_UNIT", data[0] - 48);
            result.putExtra("TOTAL_FARE", Utils.byteArrayToInt(totalFare));
            result.putExtra("TOTAL_EXTRAS", Utils.byteArrayToInt(totalExtras));
            result.putExtra("TOTAL_TAX", Utils.byteArrayToInt(totalTax));
            result.putExtra("TOTAL_DISTANCE", Utils.byteArrayToInt(totalDistance));
            result.putExtra("TOTAL_PAID_DISTANCE", Utils.byteArrayToInt(totalPaidDistance));
            result.putExtra("TOTAL_TRIPS", Utils.byteArrayToInt(totalTrips));

            // only present in longer messages
            if (data.length >= 71) {
                byte[] totalMTATax = Utils.copyRange(data, 61, 10);
                result.putExtra("TOTAL_MTA_TAX", Utils.byteArrayToInt(totalMTATax));
            } else {
                result.putExtra("TOTAL_MTA_TAX", 0);
            }
        }

        return result;
    }

    /**
     * Parses the active, failure and working state flags of the taximeter.
     */
    private Intent parseMeterStatus(byte[] data) {
        Intent result = null;
        // The three flags are single digit characters at bytes 0, 1 and 2; a shorter payload gives
        // no broadcast.
        if (data.length >= 3) {
            result = new Intent("galsaren.receivedMeterStatus");
            result.putExtra("ACTIVE_STATE", data[0] - 48);
            result.putExtra("FAILURE_STATE", data[1] - 48);
            result.putExtra("WORKING_STATE", data[2] - 48);
        }

        return result;
    }

    /**
     * Signals the heart beat of the meter.
     */
    private Intent parsePing(byte[] data) {
        // Unlike the other parsers, this one always returns an intent, so even an empty heartbeat
        // is broadcast.
        Intent result = new Intent("galsaren.receivedPing");
        if (data.length >= 1) {
            result.putExtra("ACTIVE_STATE", data[0] - 48);
        } else {
            // no state reported
            result.putExtra("ACTIVE_STATE", 0);
        }
        return result;
    }

    /**
     * Parses the printer status reported by the taximeter.
     */
    private Intent parsePrinterStatus(byte[] data) {
        if (data.length < 1) {
            return null;
        }
        Intent result = new Intent("galsaren.receivedPrinterStatus");
        // An empty payload is not broadcast.
        result.putExtra("PRINTER_STATUS", data[0] - 48);
        return result;
    }

    /**
     * The latest running fare in-progress as ticked off by the taximeter.
     */
    private Intent parseRunningFare(byte[] data) {
        Intent result = null;
        // Fare and extras take 8 bytes each, at 0 and 8. The 4-byte MTA tax at bytes 16–19 is
        // optional.
        if (data.length >= 16) {
            byte[] totalFare = Utils.copyRange(data, 0, 8);
            byte[] extras = Utils.copyRange(data, 8, 8);
            result = new Intent("galsaren.receivedRunningFare");
            result.putExtra("TOTAL_FARE", Utils.byteArrayToInt(totalFare));
            result.putExtra("EXTRAS", Utils.byteArrayToInt(extras));

            // only present in longer messages
            if (data.length >= 20) {
                byte[] mtaTax = Utils.copyRange(data, 16, 4);
                result.putExtra("MTA_TAX", Utils.byteArrayToInt(mtaTax));
            } else {
                result.putExtra("MTA_TAX", 0);
            }
        }

        return result;
    }

    /**
     * This contains the details of the trip such as the fare amount, tax, etc. that was calculated when the trip ended.
     */
    private Intent parseTripInfo(byte[] data) {
        Intent result = null;
        // Fare at 0–7, taxes at 8–15, extras at 16–19, net total at 20–27 and paid distance at
        // 28–35 make 36 bytes the minimum.
        if (data.length >= 36) {
            byte[] fare = Utils.copyRange(data, 0, 8);
            byte[] taxes = Utils.copyRange(data, 8, 8);
            byte[] extras = Utils.copyRange(data, 16, 4);
            byte[] netTotal = Utils.copyRange(data, 20, 8);
            byte[] tripMiles = Utils.copyRange(data, 28, 8);
            result = new Intent("galsaren.receivedTripInfo");
            result.putExtra("TOTAL_FARE", Utils.byteArrayToInt(fare));
            result.putExtra("TOTAL_TAX", Utils.byteArrayToInt(taxes));
            result.putExtra("EXTRAS", Utils.byteArrayToInt(extras));
            result.putExtra("NET_TOTAL", Utils.byteArrayToInt(netTotal));
            result.putExtra("PAID_DISTANCE", Utils.byteArrayToInt(tripMiles));

            // only present in longer messages
            if (data.length >= 40) {
                byte[] mtaTax = Utils.copyRange(data, 36, 4);
                result.putExtra("MTA_TAX", Utils.byteArrayToInt(mtaTax));
                // only present in even longer messages
                if (data.length >= 46) {
                    // TIME_DELAY is 6 bytes at 40–45 and is read only when the MTA tax is present
                    // too. A 38-byte reply therefore gets 0 for both.
                    result.putExtra("TIME_DELAY", Utils.byteArrayToInt(Utils.copyRange(data, 40, 6)));
                } else {
                    result.putExtra("TIME_DELAY", 0);
                }
            } else {
                result.putExtra("MTA_TAX", 0);
                result.putExtra("TIME_DELAY", 0);
            }


        }
        return result;
    }

}
