/*
 * Drives a serial device by polling it with text commands and turning its replies into CarInfo and
 * RideInfo updates for an IKingcomListener. A WriteThread sends the current-ride command every
 * interval milliseconds, or the last-ride command after a stopped or ended trip is reported. The
 * receive listener built in initUartListener parses the replies and switches currentCommand back.
 * The write thread also watches the time of the last reply and restarts the whole connection after
 * more than 20 seconds of silence.
 */
package com.mivitra.taximeter.Kingcom;

import android.app.Activity;
import android.content.Context;

import com.mivitra.taximeter.ILogger;
import com.mivitra.taximeter.IUartDeviceListener;
import com.mivitra.taximeter.UartDevice;

public class KingcomDevice extends UartDevice{
	protected static final String TAG = "KingcomDevice";
	protected volatile boolean enableWriteThread = true;
	/**
	 * 0 polls with the current-ride command and 1 with the last-ride command; the receive callback
	 * writes it and the write thread reads it.
	 */
	protected int currentCommand = 0;	
	protected long interval = DEFAULT_INTERVAL;
	protected final static String GET_CURRENT_RIDE_INFO_COMMAND = "TXG01#";
	protected final static String GET_LAST_RIDE_INFO_COMMAND = "TXG02#";
	/**
	 * Milliseconds without a framed reply before the write thread reports disconnection and
	 * reopens the hardware.
	 */
	protected static final int TIME_RESET_HARDWARE = 20000;
	
	
	public static final String STATUS_CONNECTED = "txghw_c" ;
	public static final String STATUS_NOT_CONNETED = "txghw_not_c";
	
	protected IKingcomListener kingcomListener;
	protected CarInfo carInfo;
	protected RideInfo rideInfo;

	protected static final int DEFAULT_INTERVAL = 1500;
	protected static final String DATA_PREFIX = "$";
	protected static final String DATA_SUFFIX = "#"; 
	protected volatile WriteThread writeThread;
	/**
	 * Set on every framed reply and whenever a write thread is created; the write thread measures
	 * silence against it.
	 */
	private long lastTimeReceiveData;
    long timeNoResponse;

	public KingcomDevice(Activity activity)
	{
		super(activity);
		// With no listener, replies are still parsed but no callbacks fire, and the ride branch
		// never sets currentCommand back to 0.
		kingcomListener = null;
		initUartListener();
	}

	public KingcomDevice(Context context, IKingcomListener carListener) {
		super(context);
		kingcomListener = carListener;
		initUartListener();
	}

    public KingcomDevice(Context context, IKingcomListener carListener, ILogger logger) {
        super(context);
        this.logger = logger;
        kingcomListener = carListener;
        initUartListener();
    }

	protected void initUartListener()
	{
		carInfo = new CarInfo();
		rideInfo = new RideInfo();
		uartListener = new IUartDeviceListener() {
			@Override
			public void onReceiveData(String data) {
				try {
					String subData = data.trim();
					// Any line framed by '$' and '#' resets the silence timer, even one that
					// neither info class recognises.
					if (subData.startsWith(DATA_PREFIX) && subData.endsWith(DATA_SUFFIX)) {
                        lastTimeReceiveData = System.currentTimeMillis();
						if (subData.startsWith(rideInfo.getDataPrefix())) {
							if (rideInfo.updateData(subData)) {
								// Polling returns to the current-ride command only when a listener
								// is set to receive the ride.
								if (kingcomListener != null) {
									currentCommand = 0;
									kingcomListener.onRideChanged(rideInfo);
								}
							}
						} else if (subData.startsWith(carInfo.getDataPrefix())) {
							if (carInfo.updateData(subData)) {
								if (kingcomListener != null) {
									// A stopped or ended trip is not reported as a car change.
									// Instead a fresh RideInfo is requested and polling stays on
									// the last-ride command until a ride reply parses.
									if (carInfo.getCarStatus() == CarInfo.STOP_TRIP || carInfo.getCarStatus() == CarInfo.END_TRIP) {
                                        //switch to lastRideInfo
                                        getRideInfo();
										currentCommand = 1;
                                    } else {
										kingcomListener.onCarChanged(carInfo, STATUS_CONNECTED);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	private void openHardware() {
        try{
            // Reconnects fully in this order: destroy disables and drops the old write thread,
            // then start and resume open the UART and leave one new write thread. It runs inside
            // the old write thread, which exits through the break that follows the call.
            destroyConnection();
            if(logger != null){
                logger.log("Trace", "KC destroyConnection");
            }
            startConnection();
            if(logger != null){
                logger.log("Trace", "KC startConnection");
            }
            resumeConnection();
            if (logger !=null){
                logger.log("Trace", "KC resumeConnection");
            }
        }
        catch (Exception ex){
            if(logger != null){
                logger.log("Trace", "KC Loi : " + ex.getMessage());
            }
            ex.printStackTrace();
        }
	}

	public void  setInterval(long interval){
		// Values below 1, such as 0 or -5, fall back to 1500 ms; a change takes effect at the
		// thread's next sleep.
		this.interval =  interval < 1 ? DEFAULT_INTERVAL : interval;
	}
	
	protected void createWriteThread()
	{
		// Creates at most one thread while writeThread is set; destroyConnection clears it so the
		// next start makes a fresh one.
		if(writeThread == null)
		{
            // Resets the silence timer so a new thread does not measure from an old reply and
            // reset at once.
            lastTimeReceiveData = System.currentTimeMillis();
			writeThread = new WriteThread();
			writeThread.start();
		}
	}
	
	public void startConnection(){
        if(logger != null){
            logger.log("Trace", "startConnection startUartConnection");
        }

        super.startConnection();
		enableWriteThread = true;
		createWriteThread();
	}
	public void resumeConnection()
	{
        if(logger != null){
            logger.log("Trace", "resumeConnection resumeUartConnection");
        }
		// Reuses the existing write thread if one is present.
		super.resumeConnection();
		enableWriteThread = true;
		createWriteThread();
	}
	
	public void destroyConnection()
	{
		super.destroyConnection();
		enableWriteThread = false;
		// Clearing the reference makes a running thread see writeThread != this after its sleep
		// and exit, even when a later start sets the flag to true again.
		writeThread = null;
	}

	class WriteThread extends Thread
	{
		@Override
		public void run() {
			
			while(enableWriteThread)
			{
				try{
					Thread.sleep(interval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Checking after the sleep lets a thread that was replaced during the sleep stop
				// instead of polling alongside its successor.
				if(!enableWriteThread || writeThread != this){
					break;
				}
                timeNoResponse = System.currentTimeMillis() - lastTimeReceiveData;
                // For example, if the last reply came 21000 ms ago, 21000 > 20000 triggers the
                // reset.
                if(timeNoResponse > TIME_RESET_HARDWARE){
                    // Reports only when a listener is set.
                    if (kingcomListener != null) {
                        kingcomListener.onCarChanged(null, STATUS_NOT_CONNETED);
                    }
                    if(logger != null){
                        logger.log("reset", "" + timeNoResponse);
                    }
                    openHardware();
                    break;
                }

				if(currentCommand == 0){
					// A failed write reports disconnection on that tick but does not reconnect;
					// only silence triggers openHardware.
					if(!writeString(GET_CURRENT_RIDE_INFO_COMMAND) && kingcomListener != null){
                        kingcomListener.onCarChanged(null, STATUS_NOT_CONNETED);
                    }
                }
				else if(currentCommand == 1){
					if (!writeString(GET_LAST_RIDE_INFO_COMMAND) && kingcomListener != null){
                        kingcomListener.onCarChanged(null, STATUS_NOT_CONNETED);
                    }
				}
			}
		}
	}


	public void getCarInfo()
	{
		// Replaces carInfo with a blank instance, then sends a single current-ride request outside
		// the polling cycle.
		carInfo = new CarInfo();
		writeString(GET_CURRENT_RIDE_INFO_COMMAND);
	}
	
	public void getRideInfo()
	{
		// The receive callback parses the next ride reply into this new instance.
		rideInfo = new RideInfo();
		writeString(GET_LAST_RIDE_INFO_COMMAND);
	}

}
