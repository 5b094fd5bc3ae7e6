package ca.galsaren.meter;

/**
 * Tells the stream manager and the event handler how a command takes part in the exchange (see
 * the table in DisplayCommands).
 */
public class CommandClassifier {

    /**
     * True for the requests the meter answers with a report after its ACK.
     */
    public static boolean expectsReport(byte cmd) {
        switch (cmd) {
            case DisplayCommands.GET_METER_STATUS:
            case DisplayCommands.GET_TRIP_INFO:
            case DisplayCommands.GET_METER_CONFIG:
            case DisplayCommands.GET_METER_INFO:
            case DisplayCommands.GET_CURRENT_RATE:
            case DisplayCommands.GET_PRINTER_STATUS:
            case DisplayCommands.GET_DAILY_STATS:
            case DisplayCommands.GET_TOTAL_STATS:
                return true;
            default:
                return false;
        }
    }

    /**
     * True for the reports that answer such a request; each one ends the sender's wait for it.
     * A report carries the code of its request.
     */
    public static boolean releasesReportLock(byte cmd) {
        return expectsReport(cmd);
    }

    /**
     * True for the ACK frame, which has no data.
     */
    public static boolean isAcknowledgement(byte cmd, byte[] payload) {
        return cmd == DisplayCommands.ACK && (payload == null || payload.length == 0);
    }
}
