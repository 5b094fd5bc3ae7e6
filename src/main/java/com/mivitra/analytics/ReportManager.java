package com.mivitra.analytics;

import android.content.Context;
import android.os.Build;

import com.mivitra.analytics.model.ReportDetails;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * Writes crash and event reports, one file each, into Constants.FILES_PATH.
 */
public class ReportManager {

    /**
     * Sets the report folder (files/reports) and the device values, and installs the crash handler
     * in front of the current one.
     */
    public static void init(Context context) {
        File folder = new File(context.getFilesDir(), "reports");
        folder.mkdirs();
        Constants.FILES_PATH = folder.getAbsolutePath();
        Constants.ANDROID_VERSION = Build.VERSION.RELEASE;
        Constants.ANDROID_BUILD = Build.DISPLAY;
        Constants.APP_PACKAGE = context.getPackageName();
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
                new WeakReference<>(context.getApplicationContext()), Thread.getDefaultUncaughtExceptionHandler()));
    }

    /**
     * An error answer to a socket action.
     */
    public static void writeEventReport(String action, Object data) {
        ReportDetails report = newReport(ReportDetails.ERROR);
        report.setUrl(action);
        report.setStacktrace(String.valueOf(data));
        write(report);
    }

    /**
     * An exception while handling an action.
     */
    public static void writeEventReport(String action, Throwable throwable) {
        ReportDetails report = newReport(ReportDetails.ERROR);
        report.setUrl(action);
        report.setStacktrace(getStackTrace(throwable));
        write(report);
    }

    /**
     * A log line of a socket action sent or received.
     */
    public static void writeEventReport(String action, String message) {
        ReportDetails report = newReport(action);
        report.setStacktrace(message);
        write(report);
    }

    /**
     * A failure while dropping off a booking.
     */
    public static void writeEventReport(String phone, String ime, String bookId, String content, Throwable throwable) {
        ReportDetails report = newReport(ReportDetails.DROP);
        report.setPhone(phone);
        report.setIme(ime);
        report.setBookId(bookId);
        report.setStacktrace(content + "\n" + getStackTrace(throwable));
        write(report);
    }

    /**
     * A connection event (connected, disconnected, rqJob) with who it happened to.
     */
    public static void writeEventReport(String event, String phone, String userId, String fleetId, String ime, String data) {
        ReportDetails report = newReport(event);
        report.setPhone(phone);
        report.setUserId(userId);
        report.setFleetId(fleetId);
        report.setIme(ime);
        report.setStacktrace(data);
        write(report);
    }

    private static ReportDetails newReport(String event) {
        ReportDetails report = new ReportDetails(UUID.randomUUID().toString());
        report.setEvent(event);
        report.setOsVersion(Constants.ANDROID_VERSION);
        report.setOsBuild(Constants.ANDROID_BUILD);
        report.setAppVersion(Constants.APP_VERSION_NAME);
        report.setFrom(Constants.APP_PACKAGE);
        return report;
    }

    private static void write(ReportDetails report) {
        if (Constants.FILES_PATH != null) {
            report.writeCrashReport();
        }
    }

    private static String getStackTrace(Throwable throwable) {
        StringWriter result = new StringWriter();
        if (throwable != null) {
            throwable.printStackTrace(new PrintWriter(result));
        }
        return result.toString();
    }
}
