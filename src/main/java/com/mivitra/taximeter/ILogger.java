package com.mivitra.taximeter;

/**
 * Receives the UART devices' trace lines.
 */
public interface ILogger {
    void log(String tag, String msg);
}
