/*
 * Converts server timestamp strings into display text and formats durations. Most formatters go
 * through the private parseDate, which tries an ISO form with milliseconds in GMT, then a
 * space-separated form in GMT, then a slash form in the device zone. If all three fail it returns
 * the current time, so bad input shows as "now" rather than raising an error. Display methods pick
 * a 24- or 12-hour pattern from the is24h setting in SqlPersistentStore and render in the device's
 * default zone or a zone the caller passes. formatDateReport and formatDateSettlement parse one
 * format of their own instead, and the getMin overloads turn second counts or millisecond spans
 * into readable durations.
 */
package com.mivitra.taxidriver.client.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtils {
    @SuppressLint("SimpleDateFormat")
    public static String formatDatePickUpTime(Date dateSet) {
        // The literal 'Z' combined with the GMT zone makes the output UTC; the Date at epoch 0
        // gives 1970-01-01T00:00:00.000Z.
        SimpleDateFormat dateFormatServer = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        dateFormatServer.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormatServer.format(dateSet);
    }

    @SuppressLint("SimpleDateFormat")
    private static Date parseDate(String createTime) {
        Date dateReturn;
        try {
            SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            parseFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            dateReturn = parseFormat.parse(createTime);
        } catch (ParseException e) {
            try {
                SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                parseFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                dateReturn = parseFormat.parse(createTime);
            } catch (ParseException e1) {
                // last fallback format, then the current date
                try {
                    SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
                    dateReturn = parseFormat.parse(createTime);
                } catch (ParseException e2) {
                    dateReturn = new Date();
                }
            }
        }
        return dateReturn;
    }

    public static Date parseDate(String createTime, String timeZone) {
        Date date;
        try {
            // re-reads the wall-clock time in the given time zone as a local date
            SimpleDateFormat sdfFull = new SimpleDateFormat("MMM dd, yyyy h:mm aa", Locale.getDefault());
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy h:mm aa", Locale.getDefault());
            // An unknown zone id makes TimeZone.getTimeZone return GMT.
            sdfFull.setTimeZone(TimeZone.getTimeZone(timeZone));

            Date mDate = parseDate(createTime);

            // Example: an instant at 12:00Z with zone "Asia/Tokyo" prints as 9:00 PM and is read
            // back as 9:00 PM device-local time. The pattern carries no seconds, so seconds are
            // dropped.
            String strDate = sdfFull.format(mDate);
            date = sdf.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    @SuppressLint("SimpleDateFormat")
    public static String pareDateReport(String mDateCreate) {
        SimpleDateFormat dateFormatServer = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        dateFormatServer.setTimeZone(TimeZone.getDefault());
        Date mDate = parseDate(mDateCreate);

        return dateFormatServer.format(mDate);
    }
    @SuppressLint("SimpleDateFormat")
    public static String formatDate(String mDateCreate, Context context) {
        SimpleDateFormat dateFormatServer;
        boolean is24h = SqlPersistentStore.getInstance(context).is24h();
        if (is24h) {
            dateFormatServer = new SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.getDefault());
        }
        else {
            dateFormatServer = new SimpleDateFormat("MMM dd, yyyy h:mm aa", Locale.getDefault());
        }
        dateFormatServer.setTimeZone(TimeZone.getDefault());
        Date mDate = parseDate(mDateCreate);
        return dateFormatServer.format(mDate);
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatDate(String mDateCreate, String timezone, Context context) {
        SimpleDateFormat dateFormatServer;
        boolean is24h = SqlPersistentStore.getInstance(context).is24h();
        if (is24h) {
            dateFormatServer = new SimpleDateFormat("EEE - MMM dd, yyyy HH:mm", Locale.getDefault());
        }
        else {
            dateFormatServer = new SimpleDateFormat("EEE - MMM dd, yyyy h:mm aa", Locale.getDefault());
        }
        dateFormatServer.setTimeZone(TimeZone.getTimeZone(timezone));
        Date mDate = parseDate(mDateCreate);
        return dateFormatServer.format(mDate);
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatDateReport(String mDateCreate, Context context) {
        Date mDate = new Date();
        try {
            // No GMT zone is set here, unlike parseDate, so the trailing 'Z' time is read as
            // device-local. On a parse failure mDate keeps the current time.
            SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                    Locale.getDefault()
            );
            mDate = parseFormat.parse(mDateCreate);
        } catch (ParseException ignored) {}

        SimpleDateFormat sdf;
        boolean is24h = SqlPersistentStore.getInstance(context).is24h();
        // The 12-hour output uses zero-padded hh (for example 09:05 PM), unlike the h used in
        // formatDate.
        if (is24h) sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.getDefault());
        else sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm aa", Locale.getDefault());
        return sdf.format(mDate);
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatDateSettlement(String mDateCreate, Context context) {
        Date mDate = new Date();
        try {
            // Parsed in the device zone with no fallback chain; unparseable input leaves the
            // current time in mDate.
            SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault()
            );
            mDate = parseFormat.parse(mDateCreate);
        } catch (ParseException ignored) {}

        SimpleDateFormat sdf;
        boolean is24h = SqlPersistentStore.getInstance(context).is24h();
        if (is24h) sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.getDefault());
        else sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm aa", Locale.getDefault());
        return sdf.format(mDate);
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatDateGetTime(String mDateCreate, Context context) {
        SimpleDateFormat dateFormatServer;
        boolean is24h = SqlPersistentStore.getInstance(context).is24h();
        if (is24h) {
            dateFormatServer = new SimpleDateFormat("HH:mm", Locale.getDefault());
        }
        else {
            dateFormatServer = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
        }
        dateFormatServer.setTimeZone(TimeZone.getDefault());
        Date mDate = parseDate(mDateCreate);
        return dateFormatServer.format(mDate);
    }

    @SuppressLint("SimpleDateFormat")
    static String formatDateGetHourMinute(String mDateCreate, String timeZone, Context context) {
        String startWorkingTime = "";
        try {
            SimpleDateFormat sdf;
            boolean is24h = SqlPersistentStore.getInstance(context).is24h();
            if (is24h) {
                sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            } else {
                sdf = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
            }
            sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
            Date mDate = parseDate(mDateCreate);
            startWorkingTime = sdf.format(mDate);
        } catch (Exception ignored) {}
        return startWorkingTime;
    }

    @SuppressLint("SimpleDateFormat")
    static String formatDatePrinter(String mDateCreate) {
        String startWorkingTime = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getDefault());
            Date mDate = parseDate(mDateCreate);
            startWorkingTime = sdf.format(mDate);
        } catch (Exception ignored) {}
        return startWorkingTime;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatDateYY(String mDateCreate) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getDefault());
        Date mDate = parseDate(mDateCreate);
        return sdf.format(mDate);
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatDateInBox(String mDateCreate, Context context) {
        Date mDate = parseDate(mDateCreate);

        SimpleDateFormat dateFormatServer;
        if (android.text.format.DateUtils.isToday(mDate.getTime())) {
            boolean is24h = SqlPersistentStore.getInstance(context).is24h();
            if (is24h) {
                dateFormatServer = new SimpleDateFormat("HH:mm", Locale.getDefault());
            }
            else {
                dateFormatServer = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
            }
        }
        else dateFormatServer = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        dateFormatServer.setTimeZone(TimeZone.getDefault());
        return dateFormatServer.format(mDate);
    }

    /**
     * Total seconds = beginTime + increase, split into whole hours and leftover minutes, with
     * seconds dropped. For example, 3725 gives h=1, m=2 and format_hour_mins. A count of 0 or 1
     * takes the singular resource and anything above 1 the plural one; with no whole hour, only
     * minutes are shown.
     */
    public static String getMin(long beginTime, long increase, Context context) {
        beginTime += increase;
        long h = beginTime / 3600;
        long m = (beginTime % 3600) / 60;
        String sTime;
        if (h > 0) {
            if (h > 1 && m > 1) {
                sTime = context.getString(R.string.format_hours_mins, h, m);
            }
            else if (h > 1 && m <= 1) {
                sTime = context.getString(R.string.format_hours_min, h, m);
            }
            else if (h <= 1 && m > 1) {
                sTime = context.getString(R.string.format_hour_mins, h, m);
            }
            else {
                sTime = context.getString(R.string.format_hour_min, h, m);
            }
        } else if (m > 1) {
            sTime = context.getString(R.string.format_mins, m);
        }
        else {
            sTime = context.getString(R.string.format_min, m);
        }
        return sTime;
    }

    @SuppressLint("DefaultLocale")
    public static String getMin(long timeArrived) {
        String hms = "";
        if (TimeUnit.MILLISECONDS.toHours(timeArrived) > 0) {
            hms = String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(timeArrived),
                    TimeUnit.MILLISECONDS.toMinutes(timeArrived) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeArrived)),
                    TimeUnit.MILLISECONDS.toSeconds(timeArrived) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeArrived))
            );
        } else {
            hms = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(timeArrived) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeArrived)),
                    TimeUnit.MILLISECONDS.toSeconds(timeArrived) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeArrived))
            );
        }
        return hms;
    }

    // builds "HH:mm" from the reversed digit pairs at positions 4-6 and 2-4
    public static String formatHardwareTime(String timeStr){
        // Input shorter than six characters, or null, makes substring throw; the exception is
        // caught and the input is returned unchanged. For example, "xx5341" gives "14:35".
        String arrivalTime = timeStr;
        try {
            String hourStr = timeStr.substring(4, 6);
            hourStr = new StringBuilder(hourStr).reverse().toString();
            String minuteStr = timeStr.substring(2, 4);
            minuteStr = new StringBuilder(minuteStr).reverse().toString();
            arrivalTime = hourStr + ":" + minuteStr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrivalTime;
    }
}
