/*
 * Represents one socket request: an action name, an optional payload, a mode taken from the int
 * constants, and the QUpListener to notify. getObject stamps the payload with a request id that is
 * generated once per instance, so every read and every retry carries the same id. The retry
 * counter feeds hasRetry, isOverRetry and the random 3 to 7 second delay from getTimeRetry. The
 * instance also serves as the socket.io acknowledgement callback.
 */
package com.mivitra.taxidriver.client.core.app.event;

import android.text.TextUtils;

import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.service.QUpListener;

import io.socket.client.Ack;

import java.util.UUID;

import org.json.JSONObject;

public class RequestEvent implements Ack {

	public RequestEvent (Object object, String action, QUpListener listener) {
		this.object = object;
		this.action = action;
		this.listener = listener;
	}

	public RequestEvent (String action, int mode, QUpListener listener) {
		this.action = action;
		this.mode = mode;
		this.listener = listener;
	}

	/**
	 * Without a payload, getObject later supplies an empty JSONObject.
	 */
	public RequestEvent (String action, QUpListener listener) {
		this.action = action;
		this.listener = listener;
	}

	public static final int REGISTRATION     = 6;
	public static final int CONNECT          = 4;
	public static final int DISCONNECT       = 5;
	public static final int LOG_OUT       	 = 7;

	public static final int CONNECT_HARDWARE       = 13;
	public static final int DISCONNECT_HARDWARE    = 14;

	// request hardware
	public static final int REQUEST_HARDWARE =15;

	// connect after loading location successful
	public static final int CONNECTED_LOCATION =16;

	public static final String ACTION_CANCEL     = "cancel";
	public static final String ACTION_AGREE      = "agree";
	public static final String ACTION_DISCONNECT = "disconnect";
	public static final String ACTION_QUEUE 	 = "queue";
	public static final String ACTION_LOCATION   = "location";

	// Connect with out turn on
	public static final int WITH_OUT_ON         = 1;
	// Connect with out data
	public static final int WITH_OUT_AUTHOR     = 2;
	// Connect with out register data
	public static final int WITH_OUT_ERROR      = 3;
	// Connect after agree handle error
	public static final int AGREEMENT           = 10;
	// Connect after loading location successful
	public static final int LOCATION 			= 11;
	// Connect queue book
	public static final int CALL_QUEUE_BOOK     = 12;
	public static final int CANCEL_TIMEOUT   = 17;

	private String action;
	private Object object;
	/**
	 * The default 0 matches none of the mode constants above.
	 */
	private int mode = 0;
	private QUpListener listener;
	private int retry;
	/**
	 * Created lazily in getObject and reused for the life of the instance.
	 */
	private String uuid;

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public Object getObject() {
		if (object == null) {
			object = new JSONObject();
		}
		try {
			if(TextUtils.isEmpty(uuid)){
				uuid = UUID.randomUUID().toString();
			}
			((JSONObject)object).put("x-request-id", uuid);
		} catch (Throwable e) {

		}
		return object;
	}

	public void setRetry() {
		this.retry ++;
	}

	public QUpListener getListener() {
		return listener;
	}

	@Override
	public boolean equals(Object o) {
		// Equality uses the action alone, so events that differ only in payload, mode or listener
		// are equal; action must not be null here or in hashCode.
		if(o instanceof RequestEvent && action.equals(((RequestEvent) o).getAction())) return true;
		return false;
	}

	@Override
	public int hashCode() {
		return action.hashCode();
	}

	public boolean isOverRetry(){
		// True only after exactly two setRetry calls.
		if(retry == 2) return true;
		return false;
	}

	public boolean hasRetry(){
		if(retry > 0) return true;
		return false;
	}

	public long getTimeRetry(){
		int minimum =3;
		int maximum =5;
		// Math.random()*5 truncates to 0..4, so the delay is 3 to 7 seconds; for example 0.5 gives
		// 2, and (2+3)*1000 = 5000 ms.
		return ( (int) (Math.random()*maximum) + minimum ) * 1000L;
	}

	@Override
	public void call(Object... args) {
		// Any ack, whatever its arguments, is passed to AppResponse.error with this action and the
		// text "Socket ack".
		AppResponse.error(action, "Socket ack");
	}

}
