package com.mivitra.taximeter;

/**
 * Receives each line of text read from the UART.
 */
public interface IUartDeviceListener {
    void onReceiveData(String data);
}
