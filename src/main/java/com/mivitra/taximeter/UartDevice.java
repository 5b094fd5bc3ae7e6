/*
 * Adapts UartDeviceBase to a string listener: received text goes to an IUartDeviceListener, and
 * startConnection, resumeConnection and destroyConnection map onto the base UART lifecycle. Three
 * constructors fix the link at 115200 baud, 8 data bits, 1 stop bit, parity 0 and flow control 0,
 * with a loop sleep of 0; the first accepts every setting.
 */
package com.mivitra.taximeter;

import android.app.Activity;
import android.content.Context;

public class UartDevice extends UartDeviceBase{
	protected static final int BAUD_RATE = 115200;
	protected static final byte STOP_BIT = 1;
	protected static final byte DATA_BIT = 8;
	protected static final byte PARITY = 0;
    protected static final byte FLOW_CONTROL = 0;
    protected IUartDeviceListener uartListener;

    public UartDevice(int baudRate, byte stopBit, byte dataBit, byte parity, byte flowControl,
                      int threadLoopSleepTime, Activity activity, IUartDeviceListener uartListener, ILogger logger) {
        super(baudRate, stopBit, dataBit, parity, flowControl, threadLoopSleepTime, activity, logger);
        this.uartListener = uartListener;
    }

    public UartDevice(Activity activity, IUartDeviceListener uartListener, ILogger logger){
        super(BAUD_RATE, STOP_BIT, DATA_BIT, PARITY, FLOW_CONTROL, 0, activity, logger);
        this.uartListener = uartListener;
    }

    public UartDevice(Activity activity, IUartDeviceListener uartListener) {
        super(BAUD_RATE, STOP_BIT, DATA_BIT, PARITY, FLOW_CONTROL, 0, activity, null);
        this.uartListener = uartListener;
    }

    public UartDevice(Context context){
        super(BAUD_RATE, STOP_BIT, DATA_BIT, PARITY, FLOW_CONTROL, 0, context, null);
        // Starts with no listener; subclasses such as KingcomDevice assign uartListener after
        // construction.
        this.uartListener = null;
    }

    public void setLogger(ILogger logger){
        this.logger = logger;
    }

    public void setUartListener(IUartDeviceListener uartListener) {
        this.uartListener = uartListener;
    }

    public void startConnection(){
        startUartConnection();
    }

    public void resumeConnection(){
        resumeUartConnection();
    }

    public void destroyConnection(){
        destroyUartConnection();
    }

    @Override
    protected void readString(String value) {
        // Received text is dropped while no listener is set.
        if(uartListener != null){
            uartListener.onReceiveData(value);
        }
    }

    public void write(String message){
        writeString(message);
    }
}
