package ca.galsaren.meter;

import ca.galsaren.meter.util.Utils;

/**
 * Builds the print frames for the meter's printer (codes in DisplayCommands). BtStreamManager
 * cuts the text to the printer width or to block size before it comes here.
 */
public class DisplayInterpreter {

    public static byte[] buildLineCommand(String line) {
        return DisplayCommands.build(DisplayCommands.PRINT_LINE, line);
    }

    public static byte[] buildBlockCommand(String block) {
        return DisplayCommands.build(DisplayCommands.PRINT_BLOCK, Utils.getTextBlock(block));
    }
}
