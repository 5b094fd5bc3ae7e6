/*
 * Reads bytes one at a time from a stream on the thread that calls run and parses them with a
 * shared state machine into frames of STX, command, length, payload, XOR check byte and ETX. A
 * valid acknowledgement wakes the sender waiting on ACK_LOCK. Any other valid frame is answered
 * with an ACK and passed to the BtEventHandler service. Outgoing frames go through write into
 * mSendQueue, and a single-thread executor writes them in order, waiting for an acknowledgement
 * after each. run must be called to start sending, since it sets mAlive and calls startSending. On
 * a read error or end of stream, sending stops and a disconnect broadcast is sent.
 */
package ca.galsaren.meter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import ca.galsaren.meter.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class BtStreamManager implements Runnable {
	
	private static final String TAG = BtStreamManager.class.getSimpleName();
	private static final int MAX_PAYLOAD_SIZE = 254;
	private static final boolean DEBUG = false;
	private static final int MIN_FRAME_SIZE = 5;
	private static final int ACK_TIMEOUT_MS = 2000;
	
    /**
     * Each state names the byte the parser expects next; the numbers are readable only through
     * getValue, and GOT_DATA and GOT_BCC share 4.
     */
    enum ParseState {
    	GOT_STX(1),
    	GOT_CMD(2),
    	GOT_SIZE(3),
    	GOT_DATA(4),
    	GOT_BCC(4),
    	GOT_ETX(5);

    	private int value;    

    	private ParseState(int value) {
    		this.value=value;
    	}

    	public final int getValue() {
    		return value;
    	}
    }
	
	/**
	 * Holds the payload of the frame being parsed; it is cleared when a nonzero length byte
	 * arrives and copied into the payload array on a good ETX.
	 */
	protected LinkedList <Byte> mDataBuffer = null;
	/**
	 * Raw bytes appended by run and consumed from the front by processReceiveBuffer, both on the
	 * reading thread.
	 */
	protected LinkedList <Byte> mReceiveBuffer = null;
    protected boolean mAlive;
        
    private static byte command = 0;
    private static int size = 0;
    private static byte bcc = 0;
	/**
	 * Parser state is static, so every instance shares one frame in progress; the constructor
	 * resets it so a new instance starts at a frame boundary.
	 */
	private static int expectedLength = MIN_FRAME_SIZE;
	private static int runningXor = 0;
    private static ParseState state = ParseState.GOT_STX;
    
    /**
     * String literals are interned, so every instance locks and waits on the same object; in this
     * class it is notified by a received acknowledgement or by disconnect handling.
     */
    protected final String ACK_LOCK = "ACK_LOCK";
    protected final String RPT_LOCK = "RPT_LOCK";
	
    private InputStream inputStream;
    private OutputStream outputStream;
    
	protected LinkedBlockingQueue<byte[]> mSendQueue = null;
    protected ExecutorService mSendExecutor;
    
    private WeakReference<Context> contextRef;
    
    public BtStreamManager(Context context, InputStream inputStream, OutputStream outputStream) {
        this.inputStream = inputStream;
    	this.outputStream = outputStream;
    	
    	mDataBuffer = new LinkedList<Byte>();
    	mReceiveBuffer = new LinkedList<Byte>();
    	expectedLength = MIN_FRAME_SIZE;
    	state = ParseState.GOT_STX;
    	
    	this.contextRef = new WeakReference<Context>(context);
		mSendQueue = new LinkedBlockingQueue<byte[]>();
	    mSendExecutor = Executors.newSingleThreadExecutor();
    }
    
    public void doWrite(byte[] data) throws IOException, InterruptedException {

        // Locked on the stream because the reading thread writes ACKs while the sender thread
        // writes queued frames, which keeps their bytes from interleaving.
        synchronized (outputStream) {
            outputStream.write(data);
            outputStream.flush();
        }
    }
    
	/**
	 * Drops bytes until an STX, then walks the frame; after a nonzero length it returns early so
	 * run can wait until the data, BCC and ETX are buffered.
	 */
	private void processReceiveBuffer() throws IOException, InterruptedException {
		byte payload[] = null;
		byte current = 0;

		while (!mReceiveBuffer.isEmpty()) {
			current = mReceiveBuffer.pollFirst();
	        switch (state) {
		    case GOT_STX:
		    	// STX
		    	if (current == 2) {
	            	state = ParseState.GOT_CMD;
	        	}
		    	break;
		    case GOT_CMD:
		    	command = current;
	            state = ParseState.GOT_SIZE;
		    	break;
		    case GOT_SIZE:
		    	size = current & 0xFF;
	            // Worked example: frame 02 06 00 04 03 gives 6 ^ 2 ^ 0 = 4 here, which matches the
	            // BCC 04, so the frame is accepted.
	            runningXor = command ^ 2 ^ size;
	            // A zero size has no data, so the loop reads BCC and ETX from the five bytes
	            // already buffered.
	            if (size == 0) {
					state = ParseState.GOT_BCC;
				} else {
	            	// Size plus 2 counts the data bytes, BCC and ETX still to come; with size 10,
	            	// run calls back once 12 bytes are buffered.
	            	expectedLength = size + MIN_FRAME_SIZE - 3;
	            	state = ParseState.GOT_DATA;	            	
	            	mDataBuffer.clear();
	            	// wait until the rest of the frame is buffered
	            	return;
	            }
	            break;
		    case GOT_DATA:
	            runningXor ^= current;
	            mDataBuffer.add(current);
	            if (mDataBuffer.size() == size) {
	    			state = ParseState.GOT_BCC;
	            	break;
	    		}
	            break;
		    case GOT_BCC:
	            bcc = current;
	            state = ParseState.GOT_ETX;
		    	break;
		    case GOT_ETX:
				// checksum must match and frame must end with ETX
				if (bcc == (byte) runningXor && current == 3) {

					// With no data, the handler gets a null DATA extra rather than an empty array.
					if (size > 0) {                    		
						payload = Utils.convertToByteArray(mDataBuffer);
					} else {	
						payload = null;
					}           		

					// An acknowledgement only wakes the waiting sender; any other valid frame is
					// acknowledged first and then sent to BtEventHandler with CMD and DATA extras.
					if (CommandClassifier.isAcknowledgement(command, payload)) {

						synchronized (ACK_LOCK) {
							ACK_LOCK.notifyAll();
						}
					} else {

						sendACK();

						Context context = contextRef.get();
						if (context != null) {
							Intent handlerIntent = new Intent(context,
									BtEventHandler.class);
							handlerIntent.putExtra("CMD", command);
							
							handlerIntent.putExtra("DATA", payload);
							context.startService(handlerIntent);
						}
					}
				}
	        	// Runs whether or not the checks passed, so a bad frame is dropped and parsing
	        	// restarts at the next STX.
	        	expectedLength = MIN_FRAME_SIZE;
	        	state = ParseState.GOT_STX;
	        	break;
	        }
		}
	}
    
	@Override
	public void run() {

		Log.i(TAG, "Start run");

		byte[] elementRead = new byte[1];
	    int availableBytes;

	    // Must be set before startSending, because the sender loop exits as soon as it sees mAlive
	    // false.
	    mAlive = true;

		startSending();

		while (mAlive) {
		    try {

		    	availableBytes = inputStream.read(elementRead);    
		    	// End of stream is treated as a read error and goes through the same disconnect
		    	// path.
		    	if (availableBytes == -1) {
		    		throw new IOException();
		    	}

				mReceiveBuffer.add(elementRead[0]);	                      

				if (mReceiveBuffer.size() >= expectedLength) {
					processReceiveBuffer();
				}
			} catch (IOException e) {
            	// Stops the sender, tells local listeners, ends the loop and wakes any thread
            	// waiting on ACK_LOCK so it does not sit out the full timeout.
            	Log.e(TAG, "disconnected", e);
            	mSendExecutor.shutdownNow();
            	sendLocalBroadcast(new Intent("galsaren.disconnected"));
            	mAlive = false;
            	synchronized (ACK_LOCK) {
					ACK_LOCK.notifyAll();
				}
            } catch (InterruptedException e) {
            	Log.e(TAG, "disconnected", e);
            	mSendExecutor.shutdownNow();
            	sendLocalBroadcast(new Intent("galsaren.disconnected"));
            	mAlive = false;
            	synchronized (ACK_LOCK) {
					ACK_LOCK.notifyAll();
				}            	
            }
		}
	}  
	
    protected void sendACK() throws IOException, InterruptedException {

		byte ack[] = Utils.buildCommand(DisplayCommands.ACK, new byte[0]);		
    	doWrite(ack);	
	}
    
	protected boolean sendLocalBroadcast(Intent intent) {
		
		Context context = contextRef.get();
		if (context != null) {

			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
		// Returns false in every case, whether or not a context was available.
		return false;
	}
	
	private void sendPendingCommand() {

		// Zero means nothing is pending; the fields are cleared afterwards, so each pending
		// command is sent once, and codes other than 100 and 69 are cleared without sending.
		if (BtEventHandler.nextCommand != 0) {

			switch (BtEventHandler.nextCommand) {

			case 100:
				
				// The chunk is the largest multiple of the column count not over 254, so each
				// block holds whole rows: with 40 columns, 254 / 40 = 6 and chunks are 240
				// characters.
				String [] parts = Utils.SplitIntoChunks(BtEventHandler.nextParameter, 
						MAX_PAYLOAD_SIZE / BtEventHandler.numberOfColumns * BtEventHandler.numberOfColumns);
				for ( int i = 0; i < parts.length; i++) {
					write(DisplayInterpreter.buildBlockCommand(parts[i]));
				}
				break;
			case 69:							

				String line = BtEventHandler.nextParameter;
				if (line.length() > BtEventHandler.numberOfColumns) {
					line = line.substring(0, BtEventHandler.numberOfColumns);
				}
				write(DisplayInterpreter.buildLineCommand(line));
				break;					
			}
			BtEventHandler.nextCommand = 0;
			BtEventHandler.nextParameter = "";
		}
	}
	
    public void startSending() {    	
		// Discards the executor made by the constructor or a previous call and interrupts its
		// worker, so only one sender loop runs.
		mSendExecutor.shutdownNow();
        mSendExecutor = Executors.newSingleThreadExecutor();	    
	        
	    Runnable mRunnable = new Runnable() {

        	byte[] frame;

	    	@Override
            public void run() {

                while (mAlive) {
                	try {              
                		// Blocks until write queues a frame; the interrupt from shutdownNow ends
                		// the worker.
                		frame = mSendQueue.take();                		
                        if (frame != null) {
                    		try {                    			
                                // The write and the wait share the lock, so an acknowledgement
                                // cannot be notified before the sender starts waiting; the wait
                                // ends after 2000 ms if none comes.
                                synchronized (ACK_LOCK) {
                                	doWrite(frame);
                                	ACK_LOCK.wait(ACK_TIMEOUT_MS);
                                }	
                                // If the application reports the meter gone, the frame is dropped
                                // and the next one is taken.
                                if (!BtMeterApplication.getAppInstance().isMeterConnected()) {
                                	continue;
                                }
                                byte commandSent = 0;
								// frame[1] is the command byte in the STX, command, length layout
								// that Utils.buildCommand produces.
								if (!CommandClassifier.expectsReport(frame[1])) {
								
									commandSent = (byte)frame[1];	 
								} else {
									// Commands that expect a report wait up to another 2000 ms on
									// RPT_LOCK, then send any command BtEventHandler has queued
									// when doBroadcast is false.
									synchronized (RPT_LOCK) {
		                                RPT_LOCK.wait(ACK_TIMEOUT_MS);
		                    		}		                    		
		                    		if (BtMeterApplication.getAppInstance().isMeterConnected()) {
		                    			if (!BtEventHandler.doBroadcast) {
		                    				sendPendingCommand();
		                    			}
		                    		}
								}
                    			// Only a command 100 that expects no report gets this 250 ms
                    			// pause, since commandSent stays 0 on the report path.
                    			if (commandSent == 100) {
                        	    	try {
										Thread.sleep(250);
									} catch (InterruptedException e) {
										return;
									}
                    			}                    			
							} catch (IOException e) {
	                    	} catch (InterruptedException e) {
	                    		return;
							}
                    	}
                	} catch (InterruptedException e) {
                		return;
                	}
                }
            }
	    };
	    
	    mSendExecutor.execute(mRunnable);		    
	}
    
	public void write(byte[] command) {
				
		// Only queues the frame; the sender loop writes frames one at a time in arrival order.
		mSendQueue.add(command);				
	}
}
