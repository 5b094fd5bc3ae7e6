package com.mivitra.analytics;

/**
 * Values written into every report. ReportManager.init fills them; FILES_PATH stays null until
 * then, and no report is written.
 */
public class Constants {

    public static String FILES_PATH;
    public static String ANDROID_VERSION;
    public static String ANDROID_BUILD;
    public static String APP_VERSION_NAME = "4.6.1602";
    public static String APP_PACKAGE;
}
