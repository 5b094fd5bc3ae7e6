/*
 * isOlderVersion returns true when its first version is higher than the second, comparing the
 * dot-separated parts from the left.
 */
package com.mivitra.taxidriver.client.core.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NumberUtilsTest {

    @Test
    public void isOlderVersionComparesFromTheLeft() {
        assertTrue(NumberUtils.isOlderVersion("4.6.1603", "4.6.1602"));
        assertTrue(NumberUtils.isOlderVersion("5.0", "4.6.1602"));
        // An extra trailing part makes an otherwise equal version higher.
        assertTrue(NumberUtils.isOlderVersion("4.6.1602.1", "4.6.1602"));
        assertFalse(NumberUtils.isOlderVersion("4.6.1602", "4.6.1602"));
        assertFalse(NumberUtils.isOlderVersion("4.5.9999", "4.6.1602"));
        assertFalse(NumberUtils.isOlderVersion("3.9", "4.6.1602"));
    }
}
