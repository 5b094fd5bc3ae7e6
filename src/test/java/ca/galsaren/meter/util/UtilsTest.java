/*
 * Checks Utils.buildCommand's layout: start byte 2, command, data length, data, an XOR of every
 * byte from the start byte through the data, then end byte 3. Empty data gives the acknowledgement
 * frame.
 */
package ca.galsaren.meter.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void buildCommandFramesDataWithLengthAndXorCheck() {
        byte[] frame = Utils.buildCommand((byte) 'J', new byte[] {'1', '2'});
        byte bcc = (byte) (2 ^ 'J' ^ 2 ^ '1' ^ '2');
        assertArrayEquals(new byte[] {2, 'J', 2, '1', '2', bcc, 3}, frame);
    }

    @Test
    public void buildCommandWithoutDataIsTheAckFrame() {
        assertArrayEquals(new byte[] {2, 'Z', 0, 0x58, 3}, Utils.buildCommand((byte) 'Z', new byte[0]));
    }
}
