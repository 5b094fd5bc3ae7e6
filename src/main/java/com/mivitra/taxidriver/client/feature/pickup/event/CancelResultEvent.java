package com.mivitra.taxidriver.client.feature.pickup.event;

/**
 * The result code of a cancel request.
 */
public class CancelResultEvent {

    private int code;

    public CancelResultEvent(int code) {
        this.code = code;
    }

    public Object getObject() {
        return code;
    }
}
