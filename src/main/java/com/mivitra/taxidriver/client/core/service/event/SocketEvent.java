package com.mivitra.taxidriver.client.core.service.event;

/**
 * A change of the socket session (reconnecting, disconnect, reconnect, duplicatedAccount,
 * doAnything, serverMsg, ...) with an optional text or code.
 */
public class SocketEvent {

    public String status;
    private String data;
    private int code;

    public SocketEvent(String status) {
        this.status = status;
    }

    public SocketEvent(String status, String data) {
        this.status = status;
        this.data = data;
    }

    public SocketEvent(String status, int code) {
        this.status = status;
        this.code = code;
    }

    public String getData() {
        return data;
    }

    public int getCode() {
        return code;
    }
}
