/*
 * Types expiry dates into the month/year field and checks the slash formatting, validity against
 * the current date, the month and four-digit year read back, and that a completion event fires
 * only for a valid date. The dates are built from the current year, so the tests keep working as
 * years pass.
 */
package com.mivitra.taxidriver.client.core.payment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The app's own Application class does not compile yet.
@RunWith(RobolectricTestRunner.class)
public class MonthYearEditTextTest {

    /**
     * Read once from the default calendar; both tests build their dates from it.
     */
    private final int year = Calendar.getInstance().get(Calendar.YEAR);

    @Test
    public void typedDateIsFormattedAndReadAsMonthAndFullYear() {
        MonthYearEditText date = new MonthYearEditText(RuntimeEnvironment.getApplication(), null);
        List<Integer> full = new ArrayList<>();
        date.setFullTextListener(full::add);
        // Next year's last two digits, zero-padded so the typed text always has two.
        String yy = String.format("%02d", (year + 1) % 100);
        // a first digit above 1 is a one-digit month
        for (char c : ("4" + yy).toCharArray()) {
            date.append(String.valueOf(c));
        }
        assertEquals("04/" + yy, date.getText().toString());
        assertTrue(date.isValid());
        // The two-digit year comes back expanded to the full year.
        assertArrayEquals(new int[]{4, year + 1}, date.getExpDate());
        assertEquals("04/" + (year + 1), date.getExpDateYear());
        assertEquals(1, full.size());
    }

    @Test
    public void pastDateIsInvalidAndNotFull() {
        MonthYearEditText date = new MonthYearEditText(RuntimeEnvironment.getApplication(), null);
        List<Integer> full = new ArrayList<>();
        date.setFullTextListener(full::add);
        // December of last year is before every month of this year, so it is in the past on any
        // day the test runs.
        date.setText(String.format("12%02d", (year - 1) % 100));
        assertFalse(date.isValid());
        assertTrue(full.isEmpty());
    }
}
