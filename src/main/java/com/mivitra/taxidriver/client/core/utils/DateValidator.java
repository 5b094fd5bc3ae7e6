/*
 * Checks card-expiry strings of the form MM/YY or MM/YYYY against the current month and year, read
 * from one Calendar created when the class is initialised. Years are compared as two-digit values.
 * A year is accepted if it is up to 20 years ahead, and a smaller two-digit year counts as the
 * next century when that falls inside the same 20-year window.
 */
package com.mivitra.taxidriver.client.core.utils;

import android.text.TextUtils;

import java.util.Calendar;

public class DateValidator {

    private static final int MAXIMUM_VALID_YEAR_DIFFERENCE = 20;

    private static final DateValidator INSTANCE =
            new DateValidator(Calendar.getInstance());

    private final Calendar mCalendar;

    private DateValidator(Calendar calendar) {
        mCalendar = calendar;
    }

    /**
     * Makes sure that {@code dateString} is a valid credit card expiration
     * date. Accepts four and two digit years
     */
    public static boolean isValid(String dateString) {
        return INSTANCE.isValidHelper(dateString);
    }

    /**
     * A null string throws from contains. The input must split into exactly two pieces, since
     * split drops a trailing empty piece and "12/" therefore fails. Only digits and '/' may
     * appear, the month must be 1..12 and the year must have 2 or 4 digits.
     */
    private boolean isValidHelper(String dateString) {
        if (!dateString.contains("/")) {
            return false;
        }

        String[] pieces = dateString.split("/");
        if (pieces.length != 2) {
            return false;
        }

        String monthString = pieces[0];
        String yearString = pieces[1];

        for (char ch  : dateString.toCharArray()) {
            if (ch != '/' && !Character.isDigit(ch)) {
                return false;
            }
        }

        if (TextUtils.isEmpty(monthString)) {
            return false;
        }

        int month = Integer.parseInt(monthString);
        if (month < 1 || month > 12) {
            return false;
        } else {
            int currentYear = getCurrentTwoDigitYear();
            int year;

            int yearLength = yearString.length();
            if (yearLength == 4) {
                year = Integer.parseInt(yearString);
                // A four-digit year keeps only its last two digits, so 2031 is compared as 31.
                year = year % 100;
            } else if (yearLength == 2) {
                year = Integer.parseInt(yearString);
            } else {
                return false;
            }

            if (year == currentYear && month < getCurrentMonth()) {
                return false;
            }

            // With current year 30 and month 7: 06/30 fails, 07/30 passes, 12/50 passes (20
            // ahead), 12/51 fails (21 ahead) and 12/29 fails (99 ahead after wrapping). With
            // current year 90, 05 passes as 15 ahead.
            if (year < currentYear && (year + 100) - currentYear >
                    MAXIMUM_VALID_YEAR_DIFFERENCE) {
                return false;
            }

            if (year > currentYear && year - currentYear > MAXIMUM_VALID_YEAR_DIFFERENCE) {
                return false;
            }
        }
        return true;
    }

    private int getCurrentMonth() {
        return mCalendar.get(Calendar.MONTH) + 1;
    }

    /**
     * Returns the year modulo 100, e.g.: 2013 returns 13
     */
    private int getCurrentTwoDigitYear() {
        return this.mCalendar.get(Calendar.YEAR) % 100;
    }
}
